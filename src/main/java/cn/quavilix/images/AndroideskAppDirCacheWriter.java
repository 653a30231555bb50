package cn.quavilix.images;

import android.util.Log;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

final class AndroideskAppDirCacheWriter extends Thread
{
	private AndroideskAppDir dir;

	AndroideskAppDirCacheWriter(AndroideskAppDir dir)
	{
		this.dir = dir;
	}
	@Override
	public final void run(){
        try {
        	FileUtils.writeStringToFile(new File(dir.cacheFile), dir.jsonResult);
        	Log.d("images", "FileCache——OK,dir_cache_file_name="+dir.cacheFile);
        	Log.d("images", "FileCache——OK,outJsonData="+dir.jsonResult);
		} catch (IOException e) {
        	Log.e("images", "FileCache——Excepton,dir_cache_file_name="+dir.cacheFile);
        	Log.e("images", "FileCache——Excepton,outJsonData="+dir.jsonResult);
		}
	}
}
