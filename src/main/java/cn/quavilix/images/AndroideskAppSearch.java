/*
 * Forwards an app search to the remote search endpoint and returns the answer as JSON, with doGet
 * delegating to doPost. There is no cache and no local-file branch, so every request makes a
 * remote call. A "-1" result is replaced by a fixed one-entry fallback.
 */
package cn.quavilix.images;

import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AndroideskAppSearch extends BaseServlet {
	private static final long serialVersionUID = 1L;

	public AndroideskAppSearch() {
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
		Log.d("images", "-------AndroideskAppSearch----------");

		String keyword = request.getParameter("keyword");

		String value = "";
		// A null or empty keyword searches a fixed default keyword instead of failing.
		if (TextUtils.isEmpty(keyword)) {
			value = "http://partner.service.androidesk.com/andou/apk/search?keyword=美女";
		} else {
			// The single-argument URLEncoder.encode uses the platform default charset, so
			// non-ASCII keywords are encoded in that charset.
			value = "http://partner.service.androidesk.com/andou/apk/search?keyword="
					+ URLEncoder.encode(keyword);
		}

		Log.d("images", "outValue=" + value);
		String outJsonData = UrlFetcher.fetch(value);

		// Only the text -1 (any case) counts as failure. Other answers, including empty text, are
		// passed to the client unchanged.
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
		}

	}// end method

}// end class
