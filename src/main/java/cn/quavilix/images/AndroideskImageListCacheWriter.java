package cn.quavilix.images;

import android.util.Log;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

/** Writes the image list JSON to its cache file. */
final class AndroideskImageListCacheWriter extends Thread
{
	private AndroideskImageList list;

	AndroideskImageListCacheWriter(AndroideskImageList list)
	{
		this.list = list;
	}
	@Override
	public final void run(){
        try {
        	FileUtils.writeStringToFile(new File(list.cacheFile), list.jsonResult);
        	Log.d("images", "FileCache——OK,dir_cache_file_name="+list.cacheFile);
        	Log.d("images", "FileCache——OK,outJsonData="+list.jsonResult);
		} catch (IOException e) {
        	Log.e("images", "FileCache——Excepton,dir_cache_file_name="+list.cacheFile);
        	Log.e("images", "FileCache——Excepton,outJsonData="+list.jsonResult);
		}
	}	
}
