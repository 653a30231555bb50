package cn.quavilix.images;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;

public class AndroideskImageList extends BaseServlet {
	private static final long serialVersionUID = 1L;

	public AndroideskImageList() {
		super();
	}

	public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
		doPost(request, response);
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
		response.setCharacterEncoding("utf-8");
		response.setContentType("application/json;charset=utf-8");
		response.setStatus(HttpServletResponse.SC_OK);

		PrintWriter out = response.getWriter();
		Log.d("images", "-------AndroideskImageList----------");

		// url is fetched only on a cache miss. mm is never checked for null, so a missing mm puts
		// the text null into file names.
		String url = request.getParameter("url");
		String mm = request.getParameter("mm");
		String fullurl = request.getRequestURL().toString();

		String filepath = Environment.getExternalStorageDirectory()
				.getAbsolutePath();

		if (fullurl.contains("127.0.0.1")) {

			Log.d("images", "from pc -- 127.0.0.1 ");
			String jsonlocalpath = filepath
					+ "/quavilix/resourcewallpaper/androidesk_wallpaper_" + mm
					+ ".json";
			// An mm holding path segments, e.g. x/../../y, resolves outside resourcewallpaper. The
			// request then fails with an IOException before anything is read.
			if (!isInsideDir(filepath + "/quavilix/resourcewallpaper", jsonlocalpath)) {
				throw new IOException("File '" + jsonlocalpath + "' does not exist");
			}
			String jsonlocaldata = FileUtils.readFileToString(new File(
					jsonlocalpath));
			Log.d("images", "jsonlocaldata=" + jsonlocaldata);
			out.print(jsonlocaldata);
			out.flush();
		} else {// 由网络数据导入
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy_MM_dd");
			Date curDate = new Date(System.currentTimeMillis());
			String date = formatter.format(curDate);
			// Because the cache key is date plus mm, two requests with the same mm but different
			// url values share one cache file for the day.
			String cacheFile = filepath
					+ "/quavilix/resourcewallpaper/androidesk_wallpaper_" + date
					+ "-" + mm + ".json";

			String jsoncachedata = "";
			// This result governs both the cache read here and the later write, so a path that
			// escapes the directory is never touched.
			boolean cacheInside = isInsideDir(filepath + "/quavilix/resourcewallpaper", cacheFile);
			if (cacheInside) {
				try {
					jsoncachedata = FileUtils
							.readFileToString(new File(cacheFile));
				} catch (IOException e) {
					Log.e("images", "jsoncachedata(" + cacheFile
							+ ") is null,pls go on to visit the web_out_api");
				}// end catch
			}
			if (!TextUtils.isEmpty(jsoncachedata) && jsoncachedata.length() > 5) {
				Log.d("images", "jsoncachedata=" + jsoncachedata);
				out.print(jsoncachedata);
				out.flush();
			} else {
				String value = url;
				Log.d("images", "outValue=" + value);
				// A URL that isCatalogueUrl rejects is never fetched. It is given the same "-1"
				// value a failed fetch would produce, so it takes the fallback branch.
				String outJsonData = isCatalogueUrl(value) ? UrlFetcher.fetch(value) : "-1";
				String jsonResult = outJsonData;

				// Both a rejected URL and a failed fetch end here. The fallback is sent to the
				// client without being cached.
				if ("-1".equalsIgnoreCase(outJsonData)) {
					Log.e("images", "NetWorker.back.value=" + outJsonData);
					outJsonData = "{\"mata\": [{\"aN\": \"样例助手\",\"apk\": \"http://www.appmaker.example/desktop/cn.appmaker2.phone.apk\",\"des\": \"样例助手，安卓手机好伴侣！\",\"dt\": \"2012-02-23\",\"ic\": \"http://www.appmaker.example/push/logo_72x72.png\",\"id\": 9999,\"lt\": \"1\",\"pN\": \"cn.quavilix.phone\",\"sz\": \"2.84MB\",\"tp\": \"日常工具\",\"vs\": \"3.3.3\"}]}";
					Log.d("images", "outJsonData=" + outJsonData);
					out.print(outJsonData);
					out.flush();
				} else {
					Log.d("images", "outJsonData=" + outJsonData);
					out.print(outJsonData);
					out.flush();

					// 缓存数据到文件
					if (cacheInside) {
						// Caching happens only when the path check passed. The fresh data has
						// already been sent either way.
						AndroideskImageListCacheWriter cw = new AndroideskImageListCacheWriter(
								cacheFile, jsonResult);
						cw.start();
					}

				}

			}// end else

		}

	}// end method

	/**
	 * The base gets a trailing separator so that a sibling directory whose name starts with
	 * resourcewallpaper fails the test. An IOException while canonicalizing counts as outside.
	 */
	private static boolean isInsideDir(String dir, String path) {
		try {
			String base = new File(dir).getCanonicalPath() + File.separator;
			return new File(path).getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

}// end class
