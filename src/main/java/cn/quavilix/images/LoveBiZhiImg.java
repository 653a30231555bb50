package cn.quavilix.images;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;

public class LoveBiZhiImg extends BaseServlet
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
		resp.setContentType("application/json;charset=utf-8");
		resp.setStatus(HttpServletResponse.SC_OK);		
		PrintWriter out = resp.getWriter();
		Log.d("images", "-------LoveBiZhiImg----------");
		
		String outValue = req.getParameter("url");
		String mm = req.getParameter("mm");
		
		String host = req.getRequestURL().toString();
		// A missing mm yields "lbz_wallpaper_null.json".
		String LoveBiZhi_dir_file_name = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/quavilix/resourcewallpaper/lbz_wallpaper_" + mm + ".json";
		// Requests from the PC side are answered from the local JSON file
		if(host.contains("127.0.0.1")){
			Log.d("images", "from pc -- 127.0.0.1 ");
			String jsonlocaldata = FileUtils.readFileToString(localWallpaperFile(LoveBiZhi_dir_file_name));
			Log.d("images", "jsonlocaldata=" + jsonlocaldata);
			out.print(jsonlocaldata);
		    out.flush();
		}else{
			Log.d("images", "outValue=" + outValue);
			// A rejected URL is handled exactly like a failed fetch, since both give "-1".
			String jsonData = isCatalogueUrl(outValue) ? UrlFetcher.fetch(outValue) : "-1";
			
			if("-1".equalsIgnoreCase(jsonData)){
				Log.e("images", "outJsonData=" + jsonData);
				String jsonError = "{\"category\": [{\"name\": \"壁纸分类下的列表\",\"api\": \"http://partner.lovebizhi.com/quavilix.php?a=detail&model_id=100&id=1\"}]}";
				out.print(jsonError);
			    out.flush();
			}else{
				Log.d("images", "outJsonData=" + jsonData);
				out.print(jsonData);
			    out.flush();
			}
		}
	}

	/**
	 * Canonical paths resolve ".." and links, and the result must sit directly in the resource
	 * folder, else IOException is thrown. For example, mm "x/../../y" resolves to quavilix/y.json
	 * and is refused, as is any file in a subfolder.
	 */
	private static File localWallpaperFile(String fileName) throws IOException
	{
		File baseDir = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/quavilix/resourcewallpaper").getCanonicalFile();
		File file = new File(fileName).getCanonicalFile();
		if (!baseDir.equals(file.getParentFile())) {
			throw new IOException("File not found: " + fileName);
		}
		return file;
	}

}
