package cn.quavilix.images;

import android.util.Log;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

final class AndroideskAppNewUpdateCacheWriter extends Thread
{
	private AndroideskAppNewUpdate newupdate;

	AndroideskAppNewUpdateCacheWriter(AndroideskAppNewUpdate newupdate)
	{
		this.newupdate = newupdate;
	}
	@Override
	public final void run(){
        try {
        	FileUtils.writeStringToFile(new File(newupdate.cacheFile), newupdate.jsonResult);
        	Log.d("images", "FileCache——OK,dir_cache_file_name="+newupdate.cacheFile);
        	Log.d("images", "FileCache——OK,outJsonData="+newupdate.jsonResult);
		} catch (IOException e) {
        	Log.e("images", "FileCache——Excepton,dir_cache_file_name="+newupdate.cacheFile);
        	Log.e("images", "FileCache——Excepton,outJsonData="+newupdate.jsonResult);
		}
	}
}
