/*
 * Proxies an image keyword search to the remote catalogue and relays the JSON reply, with doGet
 * delegating to doPost. The keyword parameter picks the query: a missing or empty one is replaced
 * by a fixed default, and any other is URL-encoded first. Both branches send the fetched body
 * unless it equals "-1", in which case a fixed one-entry object under the mata key is written.
 */
package cn.quavilix.images;

import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AndroideskImageSearch extends BaseServlet {
	private static final long serialVersionUID = 1L;
		  public void doGet(HttpServletRequest req , HttpServletResponse resp) throws IOException{
			    doPost(req,resp);
		  }
		  public void doPost(HttpServletRequest req , HttpServletResponse resp) throws IOException{
			  resp.setCharacterEncoding("utf-8");
			  resp.setContentType("application/json;charset=utf-8");
			  resp.setStatus(HttpServletResponse.SC_OK);
				PrintWriter out=resp.getWriter();
			  Log.d("images", "-------AndroideskImageSearch----------");
			   String keyword =req.getParameter("keyword");
			   if(TextUtils.isEmpty(keyword)){
				   // The substituted default goes into the URL as raw text; only a caller-supplied
				   // keyword passes through URLEncoder.
				   keyword="美女";
				   String outValue="http://partner.service.androidesk.com/andou/img/search?keyword="+keyword;
				   Log.d("images", "outValue="+outValue);
				   String jsonResult=UrlFetcher.fetch(outValue);
				   if("-1".equalsIgnoreCase(jsonResult)){
					   Log.e("images", "NetWorker.back.value=-1");
					   // Unlike the rank and new-update servlets, this fallback is keyed mata and
					   // holds one app-style entry rather than a cata category.
					   jsonResult="{\"mata\": [{\"aN\": \"示例应用\",\"apk\": \"http://www.demo-app.example/desktop/demoapp.phone.apk\",\"des\": \"示例应用，安卓手机好伴侣！\",\"dt\": \"2012-02-23\",\"ic\": \"http://www.demo-app.example/push/logo_72x72.png\",\"id\": 9999,\"lt\": \"1\",\"pN\": \"cn.quavilix.phone\",\"sz\": \"2.84MB\",\"tp\": \"日常工具\",\"vs\": \"3.3.3\"}]}";
					   Log.d("images", "outJsonData="+jsonResult);
					   out.print(jsonResult);
					   out.flush();
				   }else{
					   Log.d("images", "outJsonData="+jsonResult);
					   out.print(jsonResult);
					   out.flush();  
				   }  
			   }else{ 
				    // Single-argument URLEncoder.encode uses the platform default charset; a space
				    // becomes + and characters such as & become %XX escapes, so the keyword cannot
				    // add extra query parameters.
				    String outValue="http://partner.service.androidesk.com/andou/img/search?keyword="+URLEncoder.encode(keyword);
 
				    Log.d("images", "outValue="+outValue);
				   String jsonResult=UrlFetcher.fetch(outValue);
				   if("-1".equalsIgnoreCase(jsonResult)){
					   Log.e("images", "NetWorker.back.value=-1");
					   jsonResult="{\"mata\": [{\"aN\": \"示例应用\",\"apk\": \"http://www.demo-app.example/desktop/demoapp.phone.apk\",\"des\": \"示例应用，安卓手机好伴侣！\",\"dt\": \"2012-02-23\",\"ic\": \"http://www.demo-app.example/push/logo_72x72.png\",\"id\": 9999,\"lt\": \"1\",\"pN\": \"cn.quavilix.phone\",\"sz\": \"2.84MB\",\"tp\": \"日常工具\",\"vs\": \"3.3.3\"}]}";
					   Log.d("images", "outJsonData="+jsonResult);
					   out.print(jsonResult);
					   out.flush();
				   }else{
					   Log.d("images", "outJsonData="+jsonResult);
					   out.print(jsonResult);
					   out.flush();  
				   }  
			   }

		  }
}
