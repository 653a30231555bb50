/*
 * Shared base for the image servlets. Its static block creates the wallpaper, photo and
 * quavilix/images directories under external storage when they are absent. init pulls an Android
 * ContentResolver and Context from servlet-context attributes, and every query helper needs init
 * to have run first. The helpers query MediaStore's external images table to count all images,
 * count recent ones and fill one directory summary.
 */
package cn.quavilix.images;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

import cn.quavilix.images.json.ImageItem;

public class BaseServlet extends HttpServlet {
	private static final long serialVersionUID = 3203085156267153962L;
	/**
	 * Static, so every subclass instance shares the resolver set by the latest init; it is null
	 * until the first init, and helpers called earlier throw NullPointerException.
	 */
	public static ContentResolver resolver = null;   
	public Context context = null;	
	/**
	 * Index 0 is the external image table and index 1 the internal one; every query in these
	 * servlets uses index 0.
	 */
	Uri [] contentUris={MediaStore.Images.Media.EXTERNAL_CONTENT_URI,MediaStore.Images.Media.INTERNAL_CONTENT_URI};
	private  static File wallpaperDir = new File(Environment.getExternalStorageDirectory(),"wallpaper"); 
	private  static File photoDir = new File(Environment.getExternalStorageDirectory(),"photo"); 
	public static final String sdcardPath;
	public static final String imagesDir;
	static{
		if(!wallpaperDir.exists()){
			wallpaperDir.mkdir();
		}
		if(!photoDir.exists()){
			photoDir.mkdir();	
		}
		sdcardPath=Environment.getExternalStorageDirectory().getAbsolutePath();
		imagesDir =  Environment.getExternalStorageDirectory().getAbsolutePath()+"/quavilix/images";
		File directory=new File(imagesDir);
		if(!directory.exists()){
			directory.mkdir();
		}
	}
	@Override
	public void init(ServletConfig config) throws ServletException{
	    super.init(config);
	    resolver = (ContentResolver) config.getServletContext().getAttribute("org.mortbay.ijetty.contentResolver");
	    context = (Context)config.getServletContext().getAttribute("org.mortbay.ijetty.context");
	    // Dereferences the context at once, so a missing attribute makes init throw
	    // NullPointerException instead of a later request failing.
	    context.getApplicationInfo();
	  }
	public final int countAllImages() {
		Cursor localCursor = resolver.query(contentUris[0], null, null, null, null);
		int count = localCursor.getCount();
		localCursor.close();
		return count;
	}
	// counts external images added less than the given number of days ago
	public final  int countImagesWithin(String day)	{
		// parseInt on the trimmed text puts only a plain integer into the SQL: for "8" the
		// condition is day-difference < 8. Non-numeric input throws NumberFormatException.
		String selection="(julianday(date('now'))-julianday(datetime(date_added,'unixepoch','localtime')))<"+ Integer.parseInt(day.trim());
		Cursor localCursor = resolver.query(contentUris[0], null,selection, null, null);	
		int count = localCursor.getCount();
		localCursor.close();
		return count;
	}
	// a url from the client is fetched only when it points at one of the online catalogues
	static boolean isCatalogueUrl(String url) {
		// Both prefixes end in a slash, so a host that only begins with one of these names and
		// continues with more characters does not match; null yields false.
		return url != null && (url.startsWith("http://partner.service.androidesk.com/") || url.startsWith("http://partner.lovebizhi.com/"));
	}
	public final void fillDirectory(ImageItem dirInfo,String dirType){
		String[] picCols={BaseColumns._ID, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, MediaStore.Images.ImageColumns.BUCKET_ID,MediaStore.Images.ImageColumns.DATA};
		// Matches no rows, so an unknown dirType ends with num "0", an empty title and url, and
		// sdPt set to sdcardPath.
		String selection="1 = 2 ";
		Cursor localCursor=null;
		String title="";
		String urlquery="";

		if("Camera".equalsIgnoreCase(dirType)){
			selection="bucket_display_name in ('100ANDRO','Camera','100MEDIA','100MSDCF')";
			title="照相机";
			urlquery="listtype=all&value=Camera";
		}
		if("Wallpaper".equalsIgnoreCase(dirType)){
			selection=" bucket_display_name like '%wallpaper%' and _data like '%sdcard/wallpaper%' ";
			urlquery="listtype=all&value=Wallpaper";
			title="壁纸";
		}
		Log.d("images",  "selection="+selection);

		localCursor = resolver.query(contentUris[0],picCols,selection, null, null);	
	    if (localCursor != null) {
	    	if(localCursor.moveToNext()){
				dirInfo.num=""+localCursor.getCount();
				dirInfo.title=title;
				String _dataabsolutePath=localCursor.getString(3);
				// Column 3 is DATA in picCols. The first row's file path is cut at its last slash:
				// /sdcard/DCIM/Camera/a.jpg gives /sdcard/DCIM/Camera.
				_dataabsolutePath=_dataabsolutePath.substring(0,_dataabsolutePath.lastIndexOf('/'));
				dirInfo.sdPt=_dataabsolutePath;
				dirInfo.url=urlquery;
	    	}else{
	    		dirInfo.num="0";
				dirInfo.title=title;
				dirInfo.sdPt=sdcardPath;
				dirInfo.url=urlquery;
	    	}
		}
		if (localCursor != null) {
			localCursor.close();
		    localCursor=null;
		}
	}
}
