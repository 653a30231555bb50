package cn.quavilix.images;

import android.util.Log;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

final class LoveBiZhiDirCacheWriter extends Thread
{
	private LoveBiZhiDir dir;

	LoveBiZhiDirCacheWriter(LoveBiZhiDir dir)
	{
		this.dir = dir;
	}
	@Override
	public final void run(){
        try {
        	FileUtils.writeStringToFile(new File(dir.cacheFilePath), dir.outJsonData);
        	Log.d("images", "FileCache——OK,dir_cache_file_name="+dir.cacheFilePath);
        	Log.d("images", "FileCache——OK,outJsonData="+dir.outJsonData);
		} catch (IOException e) {
        	Log.e("images", "FileCache——Excepton,dir_cache_file_name="+dir.cacheFilePath);
        	Log.e("images", "FileCache——Excepton,outJsonData="+dir.outJsonData);
		}
	}
}
