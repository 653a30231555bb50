/*
 * Deletes images from the MediaStore external table; value, which holds ids, and filepathnames
 * must both be non-empty, or "-1" is printed. The ids are reduced to digits and commas and used in
 * an _ID in (...) delete. If no rows are deleted the reply is "-1"; if any are, it prints "1" and
 * then starts a FileDeleter with the path list.
 */
package cn.quavilix.images;

import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ImageRemove	extends BaseServlet {
	private static final long serialVersionUID = 1L;

	public void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
	 	    doGet(req,resp);
	}
	public void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		
		  resp.setCharacterEncoding("utf-8");		
		  resp.setContentType("application/json;charset=utf-8");
		  resp.setStatus(HttpServletResponse.SC_OK);
		  PrintWriter out=resp.getWriter();
	String deletetype = req.getParameter("deletetype");
	String id = req.getParameter("value");
	String filepathnames=req.getParameter("filepathnames");
	Log.d("images", "-------------deleteType = "+deletetype);
	Log.d("images", "-------------value = "+id);
	Log.d("images", "-------------filepathnames = "+filepathnames);
	if(!TextUtils.isEmpty(id)&&!TextUtils.isEmpty(filepathnames)){
			// Example: "12, 15;x" becomes "12,15", keeping the SQL to a numeric list.
			String idList=id.replaceAll("[^0-9,]", "");
			int i=resolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media._ID+" in ("+idList+")", null);
			if(i==0){
				out.print("-1");
				out.flush();
			}else{
				out.print("1");
				out.flush();
				// Started after "1" has been flushed, so the reply reflects only the MediaStore
				// rows, not the file removal.
				new FileDeleter(this,filepathnames).start();
			}
	}else{
		Log.d("images", "----delete image's id is null="+id+"---------filepathnames is null ="+filepathnames);
		out.print("-1");
	}
	
	}
}
