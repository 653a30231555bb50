/*
 * Accepts image files sent from a PC. doPost passes the request to PcFile2Phone.upload with
 * imagesDir as the target, then runs MediaFileScanner on each returned file name so the media
 * index can pick it up. A null list is treated as failure and answered with "-1"; otherwise the
 * reply is "1". doGet delegates to doPost.
 */
package cn.quavilix.images;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.mortbay.fileop.MediaFileScanner;
import org.mortbay.fileop.PcFile2Phone;

public class ImageFileUpload extends BaseServlet{

	private static final long serialVersionUID = 1L;

	public void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		// Must come before any read of the request body or parameters, because the servlet API
		// applies the encoding only before parsing.
		req.setCharacterEncoding("utf-8");
		resp.setContentType("text/html;charset=utf-8");
		PrintWriter out = resp.getWriter();
		
		Log.d("images", "-----ImageFileUpload-------");
		boolean utf8 = false;

		List<String> fileNames = PcFile2Phone.upload(imagesDir, req, utf8);

		if (fileNames != null) {
			Log.d("images", "file save ok");
			Log.d("images", "filePathDir="+PcFile2Phone.target_save_dir);
			Log.d("images", "fileNames="+fileNames);
			for(String fileName:fileNames){
				File file=new File(fileName);
				int i= MediaFileScanner.sanning(file, this.context) ;
				if (i == 1) {
					Log.d("images", "Re-run-media-scanner, File is [" + file.getName() + "]");
				}
			}
			out.print("1");
			out.flush();
		} else {
			out.print("-1");
			out.flush();
		}
	}

	public void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		doPost(req, resp);
	}


}
