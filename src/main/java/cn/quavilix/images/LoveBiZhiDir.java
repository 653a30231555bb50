package cn.quavilix.images;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;

public class LoveBiZhiDir extends BaseServlet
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
		Log.d("images", "-------LoveBiZhiDir----------");
		
		String host = req.getRequestURL().toString();
		String LoveBiZhi_dir_file_name = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/quavilix/resourcewallpaper/lbz_wallpaper.json";
		// Requests from the PC side are answered from the local JSON file
		if(host.contains("127.0.0.1")){
			Log.d("images", "from pc -- 127.0.0.1 ");
			// A missing local file throws IOException out of doPost; this branch has no fallback.
			String jsonlocaldata = FileUtils.readFileToString(new File(LoveBiZhi_dir_file_name));
			Log.d("images", "jsonlocaldata=" + jsonlocaldata);
			out.print(jsonlocaldata);
		    out.flush();
		}else{
			// The cache name carries today's date, so each day begins uncached and files from
			// earlier days are not read here.
			String todayString = new SimpleDateFormat("yyyy_MM_dd").format(new Date(System.currentTimeMillis()));
	        String cacheFilePath = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/quavilix/resourcewallpaper/lbz_wallpaper_" + todayString + ".json";
			try {
				String jsoncachedata = FileUtils.readFileToString(new File(cacheFilePath));
				// Content of five characters or fewer, such as "{}" or "-1", counts as no cache. A
				// missing file is logged by the catch and likewise falls through to the fetch.
				if(!TextUtils.isEmpty(jsoncachedata) && jsoncachedata.length() > 5){
					Log.d("images", "jsoncachedata=" + jsoncachedata);
					out.print(jsoncachedata);
				    out.flush();
				    return;
				}
			} catch (IOException e) {
				  Log.e("images", "jsoncachedata("+cacheFilePath +") is null,pls go on to visit the web_out_api");				
			}
		    
	        String amdAPI = buildCategoryUrl();
			Log.d("images", "aibizhiAPI=" + amdAPI);
			String outJsonData = UrlFetcher.fetch(amdAPI);
			Log.d("images", "outJsonData=" + outJsonData);
			// UrlFetcher.fetch signals failure with "-1". The fallback is not cached, so the next
			// request tries the API again.
			if("-1".equalsIgnoreCase(outJsonData)){
				Log.e("images", "outJsonData=" + outJsonData);
				outJsonData = "{\"category\": [{\"name\": \"示例分类\",\"api\": \"http://partner.lovebizhi.com/quavilix.php?a=detail&model_id=100&id=1\"}]}";
				Log.d("images", "outJsonData=" + outJsonData);
				out.print(outJsonData);
			    out.flush();
			}else{
				Log.d("images", "outJsonData=" + outJsonData);
				out.print(outJsonData);
			    out.flush();
			    // The write starts only after the response is flushed, so the client never waits
			    // for it.
			    new LoveBiZhiDirCacheWriter(cacheFilePath, outJsonData).start();
			}
		}
	}
	/**
	 * Builds the category query from model, brand, manufacturer, the raw screenLayout bit field
	 * and the display's pixel size. The OS version and API level are sent as fixed values.
	 */
	private String buildCategoryUrl() {
		String model = Build.MODEL;
		String brand = Build.BRAND;
		String manufacturer = Build.MANUFACTURER;
		String ANDROID_SCREENLAYOUT = "" + context.getResources().getConfiguration().screenLayout;
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		try {
			    // getRealMetrics is reached by reflection. If it is absent or the call fails, the
			    // catch falls back to getMetrics.
			    if (Build.VERSION.SDK_INT >= 13){
			        Method mt = display.getClass().getMethod("getRealMetrics",DisplayMetrics.class);
			        mt.invoke(display, dm);
			    }
			    else{
                  display.getMetrics(dm);
			    }
		} catch (Exception e) {
			e.printStackTrace();
			display.getMetrics(dm);
		}
		int heightPixels = dm.heightPixels;
		int widthPixels = dm.widthPixels;
		String SCREEN_WIDTH = "" + widthPixels;
		String SCREEN_HEIGHT = "" + heightPixels;
		String api = "http://partner.lovebizhi.com/quavilix.php?a=category&platform=android&brand=" + brand + "&model=" + model + "&manufacturer=" + manufacturer
		+ "&os_version=2.2&android_apilevel=8&android_screenlayout=" + ANDROID_SCREENLAYOUT + "&screen_width=" + SCREEN_WIDTH + "&screen_height=" + SCREEN_HEIGHT;
		return api;
	}
}
