/*
 * Saves fetched category JSON to the dated cache file on its own thread. The category servlet
 * starts it after responding, so no request waits on the write.
 */
package cn.quavilix.images;

import android.util.Log;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

final class LoveBiZhiDirCacheWriter extends Thread
{
	private final String cacheFilePath, outJsonData;

	LoveBiZhiDirCacheWriter(String cacheFilePath, String outJsonData)
	{
		this.cacheFilePath = cacheFilePath;
		this.outJsonData = outJsonData;
	}
	@Override
	public final void run(){
        try {
        	// Makes parent folders, replaces older content, and only logs an IOException.
        	FileUtils.writeStringToFile(new File(cacheFilePath), outJsonData);
        	Log.d("images", "FileCache——OK,dir_cache_file_name="+cacheFilePath);
        	Log.d("images", "FileCache——OK,outJsonData="+outJsonData);
		} catch (IOException e) {
        	Log.e("images", "FileCache——Excepton,dir_cache_file_name="+cacheFilePath);
        	Log.e("images", "FileCache——Excepton,outJsonData="+outJsonData);
		}
	}
}
