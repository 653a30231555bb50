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

public class AndroideskAppNewUpdate extends BaseServlet {
	private static final long serialVersionUID = 1L;

	public AndroideskAppNewUpdate() {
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
		Log.d("images", "-------AndroideskAppTop----------");

		String fullurl = request.getRequestURL().toString();

		String filepath = Environment.getExternalStorageDirectory()
				.getAbsolutePath();

		if (fullurl.contains("127.0.0.1")) {
			Log.d("images", "from pc -- 127.0.0.1 ");
			String jsonlocalpath = filepath
					+ "/quavilix/resourceapps/androidesk_app_newupdate.json";
			String jsonlocaldata = FileUtils.readFileToString(new File(
					jsonlocalpath));
			Log.d("images", "jsonlocaldata=" + jsonlocaldata);
			out.print(jsonlocaldata);
			out.flush();
		} else {// 由网络数据导入
			// The yyyy_MM_dd stamp makes the cache a per-day file, so content refreshes with the
			// first request of each new day.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy_MM_dd");
			Date curDate = new Date(System.currentTimeMillis());
			String date = formatter.format(curDate);
			String cacheFile = filepath
					+ "/quavilix/resourceapps/androidesk_app_newupdate_" + date
					+ ".json";

			String jsoncachedata = "";
			// Read failures are logged and ignored, leaving the empty string that forces a remote
			// fetch.
			try {
				jsoncachedata = FileUtils
						.readFileToString(new File(cacheFile));
			} catch (IOException e) {
				Log.e("images", "jsoncachedata(" + cacheFile
						+ ") is null,pls go on to visit the web_out_api");
			}// end catch
			// Five characters or fewer, such as "-1" or "{}", count as no cache.
			if (!TextUtils.isEmpty(jsoncachedata) && jsoncachedata.length() > 5) {
				Log.d("images", "jsoncachedata=" + jsoncachedata);
				out.print(jsoncachedata);
				out.flush();
			} else {
				String value = "http://partner.service.androidesk.com/andou/apk/order?order=date";
				Log.d("images", "androidesk outValue=" + value);
				String outJsonData = UrlFetcher.fetch(value);
				String jsonResult = outJsonData;
				Log.d("images", "androidesk outJsonData=" + outJsonData);
				// Only the text -1, in any case, marks a failed fetch. Every other answer is
				// served and cached unchanged.
				if ("-1".equalsIgnoreCase(outJsonData)) {
					Log.e("images", "androidesk outJsonData=" + outJsonData);
					outJsonData = "{\"cata\": [{\"ic\": \"http://www.appmaker.example/push/logo_72x72.png\",\"id\": 801,\"nm\": \"样例助手圃\",\"url\": \"http://partner.service.androidesk.com/andou/img/order?order=date\"}]}";
					jsonResult = outJsonData;
					Log.d("images", "outJsonData=" + outJsonData);
					out.print(outJsonData);
					out.flush();
				} else {
					Log.d("images", "outJsonData=" + outJsonData);
					out.print(outJsonData);
					out.flush();

					// 缓存数据到文件
					AndroideskAppNewUpdateCacheWriter cw = new AndroideskAppNewUpdateCacheWriter(
							cacheFile, jsonResult);
					// The cache writer starts only after the client has its data, and only on this
					// successful path, so the fallback never becomes the day's cache.
					cw.start();

				}

			}// end else

		}

	}// end method

}// end class
