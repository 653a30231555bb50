package cn.quavilix.images;

import android.util.Log;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

final class AndroideskAppRankCacheWriter extends Thread
{
	private AndroideskAppRank rank;

	AndroideskAppRankCacheWriter(AndroideskAppRank rank)
	{
		this.rank = rank;
	}
	@Override
	public final void run(){
        try {
        	FileUtils.writeStringToFile(new File(rank.cacheFile), rank.jsonResult);
        	Log.d("images", "FileCache——OK,dir_cache_file_name="+rank.cacheFile);
        	Log.d("images", "FileCache——OK,outJsonData="+rank.jsonResult);
		} catch (IOException e) {
        	Log.e("images", "FileCache——Excepton,dir_cache_file_name="+rank.cacheFile);
        	Log.e("images", "FileCache——Excepton,outJsonData="+rank.jsonResult);
		}
	}	
}
