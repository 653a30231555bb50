/*
 * Builds the fixed directory menu as JSON under cata: eight ImageItem entries with ids 0 to 7,
 * added in order. Entries 0 and 3 are header rows whose url is "-#-#-" and sdPt "#". Entries 1 and
 * 2 are filled by fillDirectory for the camera and wallpaper buckets. Entries 4 to 7 carry
 * MediaStore counts from countImagesWithin and countAllImages, and each url is a query string that
 * ImageList parses back into the matching selection.
 */
package cn.quavilix.images;

import android.os.Environment;
import android.util.Log;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.simple.JSONValue;

import cn.quavilix.images.json.ImageItem;

public class ImageDirList extends BaseServlet {
	private static final long serialVersionUID = 1L;
	public void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
	 	    doGet(req,resp);
	}
	public void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		
		  resp.setCharacterEncoding("utf-8");		
		  resp.setContentType("application/json;charset=utf-8");
		  resp.setStatus(HttpServletResponse.SC_OK);
		  PrintWriter out=resp.getWriter();
		  String requestRandom=req.getParameter("rf");
		  Log.d("images", "-----ImageDirList-------");

		 List<ImageItem> dirs = new ArrayList<ImageItem>();
	     ImageItem imageDir = new ImageItem();
	     imageDir.id=""+0;
	     imageDir.title="图片";
	     imageDir.num="-1";
	     imageDir.url="-#-#-";
	     imageDir.sdPt="#";
	     dirs.add(imageDir);
	
	     imageDir=new ImageItem();
	     imageDir.id=""+1;
	     fillDirectory(imageDir,"Camera");
	     dirs.add(imageDir);
	     
	     imageDir=new ImageItem();
	     imageDir.id=""+2;
	     fillDirectory(imageDir,"Wallpaper");
	     // Replaces the sdPt taken from the first matching file with the wallpaper directory that
	     // BaseServlet creates, so the path stays the same whether or not any wallpaper rows
	     // exist.
	     imageDir.sdPt=Environment.getExternalStorageDirectory().getAbsolutePath()+"/wallpaper";
	     dirs.add(imageDir);     
	     
	     imageDir=new ImageItem();
	     imageDir.id=""+3;
	     imageDir.title="图库";
	     imageDir.num="";
	     imageDir.url="-#-#-";
	     imageDir.sdPt="#";
	     dirs.add(imageDir);
	     
	     imageDir=new ImageItem();
	     imageDir.id=""+4;
	     imageDir.title="最近三天";
	     // The url value "4pic" makes ImageList strip the pic suffix and build the same
	     // day-difference < 4 condition, so this count matches the list it opens.
	     imageDir.num=""+this.countImagesWithin("4");
	     imageDir.url="listtype=all&value=4pic";
	     imageDir.sdPt=sdcardPath+"/photo";
	     dirs.add(imageDir);
	     
	     imageDir=new ImageItem();
	     imageDir.id=""+5;
	     imageDir.title="最近一周";
	     imageDir.num=""+this.countImagesWithin("8");
	     imageDir.url="listtype=all&value=8pic";
	     imageDir.sdPt=sdcardPath+"/photo";
	     dirs.add(imageDir);
	     
	     imageDir=new ImageItem();
	     imageDir.id=""+6;
	     imageDir.title="最近一月";
	     imageDir.num=""+this.countImagesWithin("31");
	     imageDir.url="listtype=all&value=31pic";
	     imageDir.sdPt=sdcardPath+"/photo";
	     dirs.add(imageDir);
	     
	    imageDir=new ImageItem();
	     imageDir.id=""+7;
	     imageDir.title="全部图片";
	     imageDir.num=""+this.countAllImages();
	     imageDir.url="listtype=all&value=all";
	     imageDir.sdPt=sdcardPath+"/photo";
	     dirs.add(imageDir);
	     
	     // json-simple serializes the ImageItem list, which is then wrapped as an object with a
	     // single cata field.
	     String output = "{\"cata\":"+JSONValue.toJSONString(dirs)+"}";
		 out.print(output);
		 out.flush();
	}
	
}
