/*
 * Exercises the picture servlets over HTTP against the media store provider that the host
 * registers, using files posted through WebApp.upload. The scanner adds a file's row only after
 * the upload answers, so tests wait for the list before asserting on it. Files and rows persist
 * across tests and both classes, so the asserts look at the newest entries, search by unique
 * names, or compare counts before and after.
 */
package cn.quavilix.images;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.junit.BeforeClass;
import org.junit.Test;

/** ImageDirList, ImageList, ImageFileUpload and ImageRemove over the media store stand-in. */
public class PicturesTest
{
	/**
	 * Uploads are saved here. The hashCode of its lowercase absolute path is the bucket_id that
	 * the scanner gives these files.
	 */
	private static final File IMAGES = new File(WebApp.SDCARD, "quavilix/images");

	@BeforeClass
	public static void start() throws Exception
	{
		WebApp.start();
	}

	/**
	 * The json must be an object. The named member is cast to an array, or null when absent, and
	 * CataloguesTest uses this too.
	 */
	static JSONArray field(String json, String name)
	{
		return (JSONArray) ((JSONObject) JSONValue.parse(json)).get(name);
	}

	private static JSONArray list(String query) throws IOException
	{
		return field(WebApp.get("ImageList?" + query), "mata");
	}

	private static List<String> titles(String query) throws IOException
	{
		List<String> titles = new ArrayList<String>();
		for (Object picture : list(query)) {
			titles.add((String) ((JSONObject) picture).get("tt"));
		}
		return titles;
	}

	private static String num(int entry) throws IOException
	{
		// The num string of the folder at that index in the dir list.
		return (String) ((JSONObject) field(WebApp.get("ImageDirList"), "cata").get(entry)).get("num");
	}

	@Test
	public void uploadSavesEachFileAndTheScannerShowsItInTheList() throws Exception
	{
		assertEquals("1", WebApp.upload("up1.png", "one", "up2.png", "two"));
		assertEquals("two", FileUtils.readFileToString(new File(IMAGES, "up2.png"), UTF_8));
		WebApp.await(() -> titles("listtype=all&value=all").containsAll(List.of("up1", "up2")));
		// The newest pictures come first in both lists, so the second file uploaded heads them.
		assertEquals(List.of("up2", "up1"), titles("listtype=all&value=all").subList(0, 2));
		assertEquals(List.of("up2", "up1"), titles("listtype=all&value=4pic").subList(0, 2));
		JSONObject picture = (JSONObject) list("listtype=all&value=all").get(0);
		assertEquals(new File(IMAGES, "up2.png").getPath(), picture.get("url"));
		// url is the saved path and mt the extension, while the scanner derives mime_type from
		// that extension.
		assertEquals("png", picture.get("mt"));
	}

	@Test
	public void picturesOnThePhoneBeforeTheStartAreInTheCameraFolderWithTheirTimeTaken() throws Exception
	{
		assertEquals(Set.of("IMG_1", "IMG_2"), Set.copyOf(titles("listtype=all&value=Camera")));
		JSONObject camera = (JSONObject) field(WebApp.get("ImageDirList"), "cata").get(1);
		assertEquals("2", camera.get("num"));
		assertTrue(((String) camera.get("sd_pt")).endsWith("DCIM/Camera"));
		JSONObject afternoon = (JSONObject) list("listtype=search&value=IMG_2").get(0);
		// dt shows datetaken, which the scanner took from the file's last-modified time, set in
		// the local zone before the host started.
		assertEquals("2026-03-14 15:30:00", afternoon.get("dt"));
	}

	@Test
	public void uploadThatIsNotMultipartAnswersMinusOne() throws Exception
	{
		assertEquals("-1", WebApp.get("ImageFileUpload"));
	}

	@Test
	public void dirListGivesTheEightFoldersWithTheirCounts() throws Exception
	{
		JSONArray cata = field(WebApp.get("ImageDirList"), "cata");
		List<String> titles = new ArrayList<String>();
		for (Object folder : cata) {
			titles.add((String) ((JSONObject) folder).get("tt"));
		}
		// The folders come in a fixed order; index 7 is all pictures and index 4 the last three
		// days.
		assertEquals(List.of("图片", "照相机", "壁纸", "图库", "最近三天", "最近一周", "最近一月", "全部图片"), titles);
		assertEquals(new File(WebApp.SDCARD, "wallpaper").getPath(), ((JSONObject) cata.get(2)).get("sd_pt"));
		int all = Integer.parseInt(num(7));
		WebApp.upload("counted.png", "x");
		WebApp.await(() -> num(7).equals("" + (all + 1)));
		// Every row was scanned during this run, so after one more upload the three-day count
		// still equals the total.
		assertEquals(num(7), num(4));
	}

	@Test
	public void listPagesSixteenAtATimeAndKeepsToTheBucketIdsAsked() throws Exception
	{
		String[] files = new String[34];
		for (int i = 0; i < 17; i++) {
			files[2 * i] = String.format("page%02d.png", i);
			files[2 * i + 1] = "p";
		}
		assertEquals("1", WebApp.upload(files));
		String bucket = "" + IMAGES.getAbsolutePath().toLowerCase(Locale.ROOT).hashCode();
		WebApp.await(() -> titles("listtype=bucket&value=" + bucket).contains("page16"));
		// Seventeen new files exist, yet asking for two bucket ids returns 16, one page; 1 is no
		// bucket's id.
		assertEquals(16, list("listtype=bucket&value=1," + bucket).size());
		// st=1 is the second page, and page00, the oldest of the seventeen, opens it, which shows
		// newest-first order.
		assertEquals("page00", titles("listtype=bucket&st=1&value=" + bucket).get(0));
		assertEquals(0, list("listtype=bucket&value=1,2").size());
	}

	@Test
	public void searchMatchesPartOfTheFileNameAndNoListTypeGivesNothing() throws Exception
	{
		WebApp.upload("find-me.png", "x");
		WebApp.await(() -> titles("listtype=search&value=d-m").equals(List.of("find-me")));
		// A value holding a quote yields an empty list, not an error.
		assertEquals(0, list("listtype=search&value=it's").size());
		assertEquals("{\"mata\":[]}", WebApp.get("ImageList?value=all"));
	}

	@Test
	public void removeDeletesTheRowsThenTheFiles() throws Exception
	{
		WebApp.upload("gone1.png", "x", "gone2.png", "y");
		WebApp.await(() -> list("listtype=search&value=gone").size() == 2);
		JSONObject first = (JSONObject) list("listtype=search&value=gone").get(0);
		JSONObject second = (JSONObject) list("listtype=search&value=gone").get(1);
		String ids = first.get("id") + "," + second.get("id");
		String paths = URLEncoder.encode(first.get("url") + "~" + second.get("url"), UTF_8);
		// Remove takes comma-joined row ids and tilde-joined paths. The rows are gone when it
		// answers, but the files go later, so they are awaited.
		assertEquals("1", WebApp.get("ImageRemove?value=" + ids + "&filepathnames=" + paths));
		assertEquals(0, list("listtype=search&value=gone").size());
		WebApp.await(() -> !new File(IMAGES, "gone1.png").exists() && !new File(IMAGES, "gone2.png").exists());
		// Repeating the removal answers -1, and so does a removal without filepathnames.
		assertEquals("-1", WebApp.get("ImageRemove?value=" + ids + "&filepathnames=" + paths));
		assertEquals("-1", WebApp.get("ImageRemove?value=" + ids));
	}
}
