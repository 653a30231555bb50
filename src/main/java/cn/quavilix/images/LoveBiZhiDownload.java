/*
 * Downloads one remote image into the wallpaper folder on external storage, replying "1" on
 * success and "-1" otherwise. While reading, it updates a progress Holder keyed by the task id.
 * Afterwards, a shared-preference flag under that same id decides whether the file is deleted as
 * cancelled or passed to the media scanner.
 */
package cn.quavilix.images;

import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.mortbay.fileop.MediaFileScanner;

import cn.quavilix.images.json.Holder;

public class LoveBiZhiDownload extends BaseServlet
{
	private static final long serialVersionUID = 1L;

	@Override
	public void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException
	{
		doPost(req, resp);		
	}
	
	@Override
	public void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException
	{
		resp.setCharacterEncoding("utf-8");
		resp.setContentType("text/html;charset=utf-8");
		resp.setStatus(HttpServletResponse.SC_OK);
		PrintWriter out = resp.getWriter();
		
		String imgUrl = req.getParameter("imgUrl");
		String taskid = req.getParameter("taskid");
		Log.d("images", "-----bizhi download----imgUrl-taskid--"+imgUrl+"-----taskid=" + taskid);
		
		// Empty URLs and those failing isCatalogueUrl get "-1" before any network or file work.
		if(TextUtils.isEmpty(imgUrl) || !isCatalogueUrl(imgUrl))
		{		
			out.print("-1");
		}
		else
		{
			// The name is the text after the last '/'. A URL ending "/img/b123" gives "b123",
			// which is later saved as "b123.jpeg".
			String fileName = imgUrl.substring(imgUrl.lastIndexOf('/') + 1, imgUrl.length());
			String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/wallpaper";
			// code is the percent done, 0 until bytes arrive, and text carries the task id.
			Holder progress = new Holder();
			progress.code = 0;
			progress.text = taskid;
			// Progress holder polled by other servlets under this key
			getServletContext().setAttribute("download_percent_" + progress.text, progress);

			URL pathUrl = new URL(imgUrl);

			HttpURLConnection connection = (HttpURLConnection)pathUrl.openConnection();
			connection.setConnectTimeout(10*1000);

			InputStream inputStream = connection.getInputStream();
			long nTotalSize = connection.getContentLength();
			// getContentLength gives -1 when no length is sent. Without a total no percentage can
			// be computed, so the request fails with a RuntimeException.
			if (nTotalSize <= 0)
			{
				connection.disconnect();
				throw new RuntimeException("无法获知文件大小 ");
			}         

			if (inputStream == null)
				throw new RuntimeException("stream is null");
			
			File pathFile = new File(path);
			if (!pathFile.exists())
				pathFile.mkdirs();
			Log.d("images", "-----bizhi download----fileName--"+fileName);
			if(fileName.indexOf(".") == -1){
				fileName = fileName + ".jpeg";
			}
			File file = new File(path + "/" + fileName);				
			try (FileOutputStream fileOut = new FileOutputStream(file))
			{
				byte bytes[] = new byte[1024];
				long currSize = 0L;
				int l;

				while ((l = inputStream.read(bytes)) != -1)
				{
					fileOut.write(bytes, 0, l);
					currSize += l;
					// Computed in long so large files do not overflow; 300 of 1200 bytes gives 25.
					progress.code = (int)(100L*currSize/nTotalSize);
				}

				fileOut.flush();
				fileOut.close();
				inputStream.close();
			}
			catch (IOException ex)
			{
				// A failed read or write deletes the partial file and replies "-1".
				Log.e("ex", "inputstreamtofile .ex = " + ex);
				connection.disconnect();
				out.print("-1");
				file.delete();
				return;
			}
			
			// The flag is read only after the full download. A missing key defaults to "1", which
			// is treated as not cancelled.
			String iscancel = PreferenceManager.getDefaultSharedPreferences(context).getString(taskid, "1");
			Log.d("images", "images taskid== "+taskid+"-----iscancel=="+iscancel);
			if("USER_CANCELED".equalsIgnoreCase(iscancel)){
				out.print("-1");
			    out.flush();
			    out.close();
			    file.delete();
			}else{
				out.print("1");
				int value = MediaFileScanner.sanning(file, context);
				if(value == 1){
					Log.d("images", "Re-run-media-scanner, File is ["+file.getName()+"]");
				}
			}
		}
	}
}
