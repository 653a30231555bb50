package cn.quavilix.images;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.commons.io.FileUtils;
import org.json.simple.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

/** The Androidesk and LoveBiZhi servlets over the catalogue stand-in, and the wallpaper download. */
public class CataloguesTest
{
	/**
	 * Prefix of the category list URLs that the dir servlets hand out and that the list servlets
	 * take back in their url parameter.
	 */
	private static final String ANDROIDESK = "http://partner.service.androidesk.com/andou/";

	/**
	 * Both test classes call WebApp.start, which is synchronized and guarded, so the host starts
	 * and the sdcard folder is wiped only once per JVM.
	 */
	@BeforeClass
	public static void start() throws Exception
	{
		WebApp.start();
	}

	/** The values of one field of the objects in one array of the servlet's answer. */
	private static List<String> values(String pathAndQuery, String array, String field) throws IOException
	{
		// PicturesTest.field returns null for a missing array, which makes the loop throw
		// NullPointerException; a field that is not a string throws ClassCastException.
		List<String> values = new ArrayList<String>();
		for (Object item : PicturesTest.field(WebApp.get(pathAndQuery), array)) {
			values.add((String) ((JSONObject) item).get(field));
		}
		return values;
	}

	private static String encode(String url)
	{
		// URLs, Chinese keywords and & must be percent-encoded so that each reaches the servlet as
		// a single parameter value.
		return URLEncoder.encode(url, UTF_8);
	}

	@Test
	public void appDirListAndSearch() throws Exception
	{
		assertEquals(List.of("系统工具", "影音播放"), values("AndroideskAppDir", "cata", "nm"));
		// Each category's url is the list path with cid= and that category's id, so the second
		// entry carries the second category's id.
		assertEquals(ANDROIDESK + "apk/list?cid=4f1d2c34c03c961d0739ccf3", values("AndroideskAppDir", "cata", "url").get(1));
		assertEquals(List.of("美女相册"), values("AndroideskAppList?cataid=4f1d2c34c03c961d0739ccf3", "mata", "aN"));
		assertEquals(List.of("文件管家", "省电助手"), values("AndroideskAppList", "mata", "aN"));
		// 电池 is not in 省电助手's name, so this match comes through the des field, which the app
		// search also tests.
		assertEquals(List.of("省电助手"), values("AndroideskAppSearch?keyword=" + encode("电池"), "mata", "aN"));
		// With no keyword the catalogue handler answers 404, yet this search yields a real app
		// rather than the fallback entry checked in the 404 test.
		assertEquals(List.of("美女相册"), values("AndroideskAppSearch", "mata", "aN"));
	}

	@Test
	public void appRankAndNewUpdate() throws Exception
	{
		// Rank sorts ascending by the numeric rank field and NewUpdate sorts descending by the dt
		// string, so the same three apps come in two orders.
		assertEquals(List.of("美女相册", "文件管家", "省电助手"), values("AndroideskAppRank", "mata", "aN"));
		assertEquals(List.of("省电助手", "美女相册", "文件管家"), values("AndroideskAppNewUpdate", "mata", "aN"));
	}

	@Test
	public void imageDirListAndSearch() throws Exception
	{
		assertEquals(List.of("风景", "人物"), values("AndroideskImageDir", "cata", "nm"));
		String url = values("AndroideskImageDir", "cata", "url").get(0);
		assertEquals(ANDROIDESK + "img/list?cid=w1", url);
		// The list servlet is given both the category id as mm and the list URL taken unchanged
		// from the dir answer.
		assertEquals(List.of("雪山", "海边日落"), values("AndroideskImageList?mm=w1&url=" + encode(url), "mata", "nm"));
		// 海 is part of 海边日落's name; a wallpaper search tests nm and tag.
		assertEquals(List.of("海边日落"), values("AndroideskImageSearch?keyword=" + encode("海"), "mata", "nm"));
		assertEquals(List.of("花园少女"), values("AndroideskImageSearch", "mata", "nm"));
	}

	@Test
	public void imageRankAndNewUpdate() throws Exception
	{
		assertEquals(List.of("海边日落", "花园少女", "雪山"), values("AndroideskImageRank", "mata", "nm"));
		assertEquals(List.of("雪山", "花园少女", "海边日落"), values("AndroideskImageNewUpdate", "mata", "nm"));
	}

	@Test
	public void loveBiZhiDirAndImg() throws Exception
	{
		assertEquals(List.of("风景", "动漫"), values("LoveBiZhiDir", "category", "name"));
		String api = values("LoveBiZhiDir", "category", "api").get(1);
		// The second category's detail API URL is passed back to the Img servlet; the handler
		// answers it under data instead of mata.
		assertEquals(List.of("星空少年"), values("LoveBiZhiImg?mm=2&url=" + encode(api), "data", "name"));
	}

	@Test
	public void aCallFromThePcIsAnsweredFromTheLocalFile() throws Exception
	{
		// Each call is paired with the file under sdcard/quavilix that answers it when it comes
		// from the PC.
		String[][] cases = {
				{"AndroideskAppDir", "resourceapps/androidesk_app.json"},
				{"AndroideskAppList?cataid=c9", "resourceapps/androidesk_app_c9.json"},
				{"AndroideskAppRank", "resourceapps/androidesk_app_hot.json"},
				{"AndroideskAppNewUpdate", "resourceapps/androidesk_app_newupdate.json"},
				{"AndroideskImageDir", "resourcewallpaper/androidesk_wallpaper.json"},
				{"AndroideskImageList?mm=w9", "resourcewallpaper/androidesk_wallpaper_w9.json"},
				{"AndroideskImageRank", "resourcewallpaper/androidesk_img_hot.json"},
				{"AndroideskImageNewUpdate", "resourcewallpaper/androidesk_img_newupdate.json"},
				{"LoveBiZhiDir", "resourcewallpaper/lbz_wallpaper.json"},
				{"LoveBiZhiImg?mm=9", "resourcewallpaper/lbz_wallpaper_9.json"}};
		for (String[] c : cases) {
			// The marker names its call, so an equal answer proves it came from this very file and
			// not from the catalogue.
			String local = "{\"local\":\"" + c[0] + "\"}";
			FileUtils.writeStringToFile(new File(WebApp.SDCARD, "quavilix/" + c[1]), local, UTF_8);
			assertEquals(local, WebApp.getFromPc(c[0]));
		}
		// An mm or cataid holding .. gets status 500; call turns any non-200 status into the text
		// HTTP and the code.
		assertEquals("HTTP 500", WebApp.getFromPc("LoveBiZhiImg?mm=../9"));
		assertEquals("HTTP 500", WebApp.getFromPc("AndroideskAppList?cataid=/../../x"));
	}

	@Test
	public void anAnswerFetchedOnlineIsKeptInTodaysCacheFileAndServedFromIt() throws Exception
	{
		// Cache names use the date as yyyy_MM_dd in the default time zone, and list caches add a
		// dash and the category id.
		String today = new SimpleDateFormat("yyyy_MM_dd").format(new Date());
		String[][] cases = {
				{"AndroideskAppDir", "resourceapps/androidesk_app_" + today + ".json"},
				{"AndroideskAppList?cataid=4f9953c75ba1c65cd1000002", "resourceapps/androidesk_applist_" + today + "-4f9953c75ba1c65cd1000002.json"},
				{"AndroideskAppRank", "resourceapps/androidesk_app_hot_" + today + ".json"},
				{"AndroideskAppNewUpdate", "resourceapps/androidesk_app_newupdate_" + today + ".json"},
				{"AndroideskImageDir", "resourcewallpaper/androidesk_wallpaper_" + today + ".json"},
				{"AndroideskImageList?mm=w2&url=" + encode(ANDROIDESK + "img/list?cid=w2"), "resourcewallpaper/androidesk_wallpaper_" + today + "-w2.json"},
				{"LoveBiZhiDir", "resourcewallpaper/lbz_wallpaper_" + today + ".json"}};
		for (String[] c : cases) {
			File cache = new File(WebApp.SDCARD, "quavilix/" + c[1]);
			// Deleting the cache first forces an online fetch. The file is written after the
			// answer is sent, so the test waits up to five seconds for it.
			FileUtils.deleteQuietly(cache);
			String answer = WebApp.get(c[0]);
			assertTrue(answer, answer.startsWith("{\""));
			WebApp.await(() -> cache.exists() && FileUtils.readFileToString(cache, UTF_8).equals(answer));
			// Overwriting the cache with a marker and getting the marker back proves that a second
			// call is served from the file; the call text is the assert message.
			FileUtils.writeStringToFile(cache, "{\"cached\":1}", UTF_8);
			assertEquals(c[0], "{\"cached\":1}", WebApp.get(c[0]));
			// delete, unlike deleteQuietly, fails if the file is gone, and removing it leaves
			// later tests to fetch online.
			FileUtils.delete(cache);
		}
	}

	@Test
	public void twoCategoriesAskedAtOnceEachGetAndCacheTheirOwnList() throws Exception
	{
		String today = new SimpleDateFormat("yyyy_MM_dd").format(new Date());
		List<String> ids = List.of("4f9953c75ba1c65cd1000002", "4f1d2c34c03c961d0739ccf3");
		List<File> caches = new ArrayList<File>();
		List<Callable<String>> calls = new ArrayList<Callable<String>>();
		for (String id : ids) {
			caches.add(new File(WebApp.SDCARD, "quavilix/resourceapps/androidesk_applist_" + today + "-" + id + ".json"));
			calls.add(() -> WebApp.get("AndroideskAppList?cataid=" + id));
		}
		ExecutorService callers = Executors.newFixedThreadPool(ids.size());
		// Twenty rounds with two threads ask for both category lists at once, to catch answers or
		// cache files crossed between concurrent requests.
		for (int round = 0; round < 20; round++) {
			caches.forEach(FileUtils::deleteQuietly);
			List<Future<String>> answers = callers.invokeAll(calls);
			for (int i = 0; i < ids.size(); i++) {
				String answer = answers.get(i).get();
				// 1 - i picks the other id, which works only because there are exactly two.
				assertTrue(answer, answer.contains("\"cid\":\"" + ids.get(i) + "\"") && !answer.contains(ids.get(1 - i)));
				File cache = caches.get(i);
				WebApp.await(() -> cache.exists() && FileUtils.readFileToString(cache, UTF_8).equals(answer));
			}
		}
		callers.shutdown();
	}

	@Test
	public void whenTheServiceAnswers404TheServletsOwnFallbackIsPrinted() throws Exception
	{
		// An unknown cid makes the handler answer 404. Both the app and image list servlets then
		// print the same fallback entry under mata with aN, while LoveBiZhiImg prints its own
		// under category with name.
		assertEquals(List.of("样例助手"), values("AndroideskAppList?cataid=unknown", "mata", "aN"));
		String unknownList = encode(ANDROIDESK + "img/list?cid=unknown");
		assertEquals(List.of("样例助手"), values("AndroideskImageList?mm=x&url=" + unknownList, "mata", "aN"));
		String unknownApi = encode("http://partner.lovebizhi.com/quavilix.php?a=detail&id=unknown");
		assertEquals(List.of("壁纸分类下的列表"), values("LoveBiZhiImg?url=" + unknownApi, "category", "name"));
	}

	@Test
	public void downloadSavesTheWallpaperAndItsProgressShowsOnce() throws Exception
	{
		String image = encode("http://partner.lovebizhi.com/wallpaper/lbz102.png");
		// The download answers 1 and saves the image under sdcard/wallpaper, named by the last
		// segment of the image URL.
		assertEquals("1", WebApp.get("LoveBiZhiDownload?taskid=t1&imgUrl=" + image));
		assertTrue(new File(WebApp.SDCARD, "wallpaper/lbz102.png").length() > 0);
		assertEquals("100", WebApp.get("DownLoadProcessServlet?taskid=t1"));
		// After the progress reads 100 once, a second read of the same task answers -1, as for an
		// unknown task.
		assertEquals("-1", WebApp.get("DownLoadProcessServlet?taskid=t1"));
		// The saved wallpaper reaches the Wallpaper folder's list only once the scanner has added
		// its row, hence the wait.
		WebApp.await(() -> WebApp.get("ImageList?listtype=all&value=Wallpaper").contains("\"tt\":\"lbz102\""));
	}

	@Test
	public void downloadWithoutAnImageAndProgressOfAnUnknownTaskAnswerMinusOne() throws Exception
	{
		// An empty imgUrl answers -1, and no progress is kept for its task.
		assertEquals("-1", WebApp.get("LoveBiZhiDownload?taskid=t2&imgUrl="));
		assertEquals("-1", WebApp.get("DownLoadProcessServlet?taskid=t2"));
	}
}
