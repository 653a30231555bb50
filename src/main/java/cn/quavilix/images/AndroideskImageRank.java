package cn.quavilix.images;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;

public class AndroideskImageRank extends BaseServlet {
	private static final long serialVersionUID = 1L;
	  public void doGet(HttpServletRequest req , HttpServletResponse resp) throws IOException{
		    doPost(req,resp);
	  }
	  public void doPost(HttpServletRequest req , HttpServletResponse resp) throws IOException{
		  resp.setCharacterEncoding("utf-8");
		  resp.setContentType("application/json;charset=utf-8");
		  resp.setStatus(HttpServletResponse.SC_OK);
		  PrintWriter	out =resp.getWriter();
		  Log.d("images", "-------AndroideskImageRank----------");
		  String requestURL =req.getRequestURL().toString();
			// Held as a File so the local branch can read it directly; a missing file makes
			// readFileToString throw IOException out of doPost.
			File jsonlocalfile = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/quavilix/resourcewallpaper/androidesk_img_hot.json");
			// requests from the local PC are answered from the cached file
			if(requestURL.contains("127.0.0.1")){
				  Log.d("images", "from pc -- 127.0.0.1 ");
				   String jsonLocalData=FileUtils.readFileToString(jsonlocalfile);
				   Log.d("images", "jsonlocaldata="+jsonLocalData);
				   out.print(jsonLocalData);
				   out.flush();
			  }else{
				   String outValue="http://partner.service.androidesk.com/andou/img/order?order=rank";
				   Log.d("images", "outValue="+outValue);
				   String jsonResult=UrlFetcher.fetch(outValue);
				   Log.d("images", "outJsonData="+jsonResult);
				   // Calling equalsIgnoreCase on the literal is null-safe, so a null fetch result
				   // falls to the else branch, where print writes the text "null".
				   if("-1".equalsIgnoreCase(jsonResult)){
					   Log.e("images", "outJsonData="+jsonResult);
					   jsonResult="{\"cata\": [{\"ic\": \"http://www.demo-app.example/push/logo_72x72.png\",\"id\": 801,\"nm\": \"示例应用园\",\"url\": \""+outValue+"\"}]}";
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
