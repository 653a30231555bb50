/*
 * Removes files or directories named in one '~'-joined string, on its own thread so the caller
 * does not wait.
 */
package cn.quavilix.images;

import android.util.Log;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

/** Deletes each path of a '~'-separated list. */
final class FileDeleter extends Thread
{
	private String paths = "";
	public FileDeleter(ImageRemove remove,String paths){
		this.paths = paths;
	}

	@Override
	public final void run(){
    	String[] pathsRemove = paths.split ("~");
    	for (String path : pathsRemove)
		{
    		try
    		{
    			// forceDelete also empties and removes directories, and throws for a missing path.
    			// That failure is logged and the loop moves on to the next path.
    			FileUtils.forceDelete(new File(path));
    			Log.d("images", "-------------forceDeleteOneFile = " + path);
    		}
    		catch (IOException ex)
    		{
    			Log.e("images", "EX-------------forceDeleteOneFile = " + path + ",e="+ex);
    		}
		}
	}
}
