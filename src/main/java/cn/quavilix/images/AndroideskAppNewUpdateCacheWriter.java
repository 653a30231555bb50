/*
 * Stores a JSON result in a cache file from a background thread. The path and text are set once in
 * the constructor and used by run() after start().
 */
package cn.quavilix.images;

import android.util.Log;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

final class AndroideskAppNewUpdateCacheWriter extends Thread
{
	private final String cacheFile, jsonResult;

	AndroideskAppNewUpdateCacheWriter(String cacheFile, String jsonResult)
	{
		this.cacheFile = cacheFile;
		this.jsonResult = jsonResult;
	}
	@Override
	public final void run(){
        try {
        	// Overwrites the file, creating parent folders as needed, with the platform default
        	// charset. Errors end in a log line only.
        	FileUtils.writeStringToFile(new File(cacheFile), jsonResult);
        	Log.d("images", "FileCache——OK,dir_cache_file_name="+cacheFile);
        	Log.d("images", "FileCache——OK,outJsonData="+jsonResult);
		} catch (IOException e) {
        	Log.e("images", "FileCache——Excepton,dir_cache_file_name="+cacheFile);
        	Log.e("images", "FileCache——Excepton,outJsonData="+jsonResult);
		}
	}
}
