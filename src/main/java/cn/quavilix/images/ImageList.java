/*
 * Lists images from the MediaStore external table as JSON under mata. doPost turns listtype and
 * value into a SQL selection and adds a page window from st; queryImages runs the query and
 * converts each row into an ImageInfo. Listtype search matches display names with no paging.
 * Listtype all selects every image, a named bucket group or a recent-days window, and any other
 * listtype treats value as a list of bucket ids.
 */
package cn.quavilix.images;

import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.Formatter;
import android.util.Log;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.simple.JSONValue;

import cn.quavilix.images.json.ImageInfo;

public class ImageList extends BaseServlet {
	private static final long serialVersionUID = 1L;
	/**
	 * Sent when listtype is missing or empty.
	 */
	private static String emptyListJson="{\"mata\":[]}";
	public void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
	
		doPost(req,resp);
	}
	  public void doPost(HttpServletRequest req , HttpServletResponse resp) throws IOException{
		  resp.setCharacterEncoding("utf-8");
		  resp.setContentType("application/json;charset=utf-8");
		  resp.setStatus(HttpServletResponse.SC_OK);
		  PrintWriter out=resp.getWriter();
	  
		  Log.d("images", "-----imagesList-------");
		  String listt=req.getParameter("listtype");
		  String valuet=req.getParameter("value");
		  String requestRandom=req.getParameter("rf");
		  String page=req.getParameter("st");
		  if(TextUtils.isEmpty(page)){
			  page="0";
		  }
		  // 16 images per page
		  int p=Integer.parseInt(page);
		  // Shifting by 4 multiplies by 16: st=2 gives offset 32 and ORDER_BY "_id desc limit
		  // 32,16", newest ids first, with the limit carried inside the sort-order argument.
		  // Non-numeric st throws NumberFormatException.
		  p=p<<4;
		  String ORDER_BY="_id desc limit "+p+",16";
		  Log.d("images", "listtype="+listt+" ,value ="+valuet+",rf="+requestRandom+",ORDER_BY="+ORDER_BY);
		  if(TextUtils.isEmpty(listt)){
			  out.print(emptyListJson);
			  
		  }else{
			   if("search".equalsIgnoreCase(listt)){
					Log.d("images", "listType=search ,value"+valuet);
					List<ImageInfo> dirImages = new ArrayList<ImageInfo>();
					// Single quotes are doubled so the value stays inside the LIKE literal, so
					// it's becomes it''s. Search passes no ORDER_BY, so every match comes back
					// unpaged.
					String keyword=valuet==null?null:valuet.replace("'", "''");
					String selection="_display_name like '%"+keyword+"%' ";
					queryImages(contentUris[0],selection, dirImages,null);
					 String output = "{\"mata\":"+JSONValue.toJSONString(dirImages)+"}";
					 out.print(output);
					 out.flush();
			    }else{
			  		  List<ImageInfo> dirImages = new ArrayList<ImageInfo>();		
		  					String selection=null;
		  					if("all".equalsIgnoreCase(listt)){
		  							if("all".equalsIgnoreCase(valuet)){
		  								 // A null selection makes the query return every external
		  								 // image, one page at a time.
		  								 selection=null;
		  							}else if("Camera".equalsIgnoreCase(valuet)){
		  								selection="bucket_display_name in ('Camera','100MEDIA','100MSDCF','Pictures','Photo')";
		  							}else if("Wallpaper".equalsIgnoreCase(valuet)){
		  								selection= " bucket_display_name like '%wallpaper%' and _data like '%sdcard/wallpaper%' ";
		  							}else{
		  								// Recent-days values look like 31pic: the text before pic
		  								// becomes the day limit, so 31pic yields day-difference <
		  								// 31. A value without pic makes indexOf return -1, and
		  								// substring then throws.
		  								valuet=valuet.substring(0,valuet.indexOf("pic"));
			  							StringBuffer queryString=new StringBuffer();
			  							queryString.append("(julianday(date('now'))-julianday(datetime(date_added,'unixepoch','localtime')))<");
			  							queryString.append(Integer.parseInt(valuet.trim()));
			  							selection=queryString.toString();	
			  						}
		  					}else{
		  						// Keeps only digits, commas and minus signs, so 12,-34;x becomes
		  						// 12,-34 and the selection becomes bucket_id in (12,-34).
		  						String bucketIds=valuet==null?null:valuet.replaceAll("[^0-9,\\-]", "");
		  						StringBuffer queryString=new StringBuffer();
		  						queryString.append("bucket_id");
		  						queryString.append(" in (");
		  						queryString.append(bucketIds);
		  						queryString.append(")");
		  						selection=queryString.toString();
									}
			  			List<ImageInfo> resultList= queryImages(contentUris[0],selection, dirImages,ORDER_BY);
			  			Log.d("images", "imagesize = "+resultList.size());
			  			 String output = "{\"mata\":"+JSONValue.toJSONString(resultList)+"}";
						 out.print(output);
						 out.flush();	
					}
				}
	}
	  /**
	   * Appends rows to the caller's list and returns that same list; a null cursor leaves the
	   * list unchanged.
	   */
	  private  List<ImageInfo> queryImages(Uri uri,String selection,List<ImageInfo> imagLists,final String ORDER_BY){
			Log.d("images", "Using contenturi: ");
			String[] imagecolums={BaseColumns._ID,
		      					MediaStore.Images.ImageColumns.DATA,
		      					MediaStore.Images.ImageColumns.DISPLAY_NAME,
		      					MediaStore.Images.ImageColumns.TITLE,
		      					MediaStore.Images.ImageColumns.MIME_TYPE,
		      					MediaStore.Images.ImageColumns.SIZE,
		      					MediaStore.Images.ImageColumns.DATE_TAKEN,
		      					MediaStore.Images.ImageColumns.DATE_MODIFIED,
		      					MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
		      					MediaStore.Images.ImageColumns.BUCKET_ID};	
			Cursor localCursor = resolver.query(uri, imagecolums,selection, null, ORDER_BY);
			if (localCursor != null) {
			 Log.d("images", "cur.count: " + localCursor.getCount());
			 while(localCursor.moveToNext()){		
					ImageInfo imageinfo=new ImageInfo();
					imageinfo.id=String.valueOf(localCursor.getLong(0));
					imageinfo.title=localCursor.getString(3);
					imageinfo.mimeType=localCursor.getString(4);
					// Formatter.formatFileSize turns the byte count into a human-readable unit
					// string, using the servlet's Context.
					imageinfo.size=Formatter.formatFileSize(this.context, localCursor.getLong(5));
					// The date comes from DATE_TAKEN (column 6) as epoch milliseconds; below, icon
					// repeats the row id and url holds the file path from DATA.
					imageinfo.date=DateFormat.format("yyyy-MM-dd HH:mm:ss", localCursor.getLong(6)).toString();
					imageinfo.icon=String.valueOf(localCursor.getLong(0));
					imageinfo.url=localCursor.getString(1);//_data			
					imagLists.add(imageinfo);		
				}		
			localCursor.close();
			localCursor=null;
			}		
			return imagLists;		
		}
}
