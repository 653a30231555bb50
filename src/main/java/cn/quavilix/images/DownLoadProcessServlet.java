/*
 * Reports download progress as plain text. doPost looks up the Holder stored in the servlet
 * context under download_percent_ plus the taskid parameter. It prints the holder's code when the
 * holder's text equals that taskid, and "-1" otherwise. doGet delegates to doPost.
 */
package cn.quavilix.images;

import android.util.Log;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import cn.quavilix.images.json.Holder;

public class DownLoadProcessServlet extends BaseServlet {
	private static final long serialVersionUID = 1L;
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {		
		  resp.setCharacterEncoding("utf-8");		
		  resp.setContentType("text/html;charset=utf-8");
		  resp.setStatus(HttpServletResponse.SC_OK);
		  PrintWriter out=resp.getWriter();
		  String taskId=req.getParameter("taskid");
		  Holder perCent=(Holder)this.getServletContext().getAttribute("download_percent_"+taskId);
		  if(perCent!=null&&taskId.equals(perCent.text)){
				  Log.d("download_process", "download bizhi percent="+perCent.code);
				  out.print(perCent.code);
				  out.flush();
				  out.close();
				  // Once a code of 100 has been sent, the record is removed, so later polls for
				  // that task get "-1".
				  if(perCent.code==100){
					  this.getServletContext().removeAttribute("download_percent_"+taskId);
				  }
		  }else{
			  String respText="-1";
			  out.print(respText);
			  Log.d("download_process", "percent is null");
			  out.close();
		  }
	  }
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
    	doPost(req,resp);
    	
    }
}
