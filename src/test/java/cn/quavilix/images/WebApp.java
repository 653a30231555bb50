package cn.quavilix.images;

import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.concurrent.Callable;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.runner.JUnitCore;
import org.mortbay.ijetty.HostStandIn;

/** The web app started once for all tests, as the start starts it, and called over HTTP. */
final class WebApp
{
	static final File SDCARD = new File(System.getProperty("host.sdcard")).getAbsoluteFile();
	static final LocalDateTime AFTERNOON = LocalDateTime.of(2026, 3, 14, 15, 30);
	private static final int PORT = Integer.getInteger("host.port");
	private static boolean started;

	static synchronized void start() throws Exception
	{
		if (started) {
			return;
		}
		FileUtils.deleteDirectory(SDCARD);
		// two pictures already on the phone, one taken in the afternoon
		File camera = new File(SDCARD, "DCIM/Camera");
		FileUtils.writeStringToFile(new File(camera, "IMG_1.jpg"), "1", StandardCharsets.UTF_8);
		FileUtils.writeStringToFile(new File(camera, "IMG_2.jpg"), "2", StandardCharsets.UTF_8);
		new File(camera, "IMG_2.jpg").setLastModified(
				AFTERNOON.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
		Thread host = new Thread(() -> System.err.println(JUnitCore.runClasses(HostStandIn.class).getFailures()));
		host.setDaemon(true);
		host.start();
		for (int i = 0; i < 600 && host.isAlive(); i++) {
			try (Socket socket = new Socket("localhost", PORT)) {
				started = true;
				return;
			} catch (IOException e) {
				Thread.sleep(200);
			}
		}
		fail("the host stand-in did not start");
	}

	/** A call from the phone's side of the network. */
	static String get(String pathAndQuery) throws IOException
	{
		return call("http://localhost:" + PORT + "/" + pathAndQuery, null, null);
	}

	/** A call from the PC over USB. */
	static String getFromPc(String pathAndQuery) throws IOException
	{
		return call("http://127.0.0.1:" + PORT + "/" + pathAndQuery, null, null);
	}

	/** Posts the files, given as name and content pairs, as multipart/form-data to ImageFileUpload. */
	static String upload(String... namesAndContents) throws IOException
	{
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (int i = 0; i < namesAndContents.length; i += 2) {
			body.writeBytes(("--XyZ\r\nContent-Disposition: form-data; name=\"f" + i + "\"; filename=\""
					+ namesAndContents[i] + "\"\r\nContent-Type: image/png\r\n\r\n" + namesAndContents[i + 1] + "\r\n")
					.getBytes(StandardCharsets.UTF_8));
		}
		body.writeBytes("--XyZ--\r\n".getBytes(StandardCharsets.UTF_8));
		return call("http://localhost:" + PORT + "/ImageFileUpload", "multipart/form-data; boundary=XyZ", body.toByteArray());
	}

	static String call(String url, String contentType, byte[] body) throws IOException
	{
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		if (body != null) {
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", contentType);
			connection.getOutputStream().write(body);
		}
		if (connection.getResponseCode() != 200) {
			return "HTTP " + connection.getResponseCode();
		}
		try (InputStream in = connection.getInputStream()) {
			return IOUtils.toString(in, StandardCharsets.UTF_8);
		}
	}

	/** Waits up to five seconds for what the phone does after answering (scanning, deleting, caching). */
	static void await(Callable<Boolean> condition) throws Exception
	{
		for (int i = 0; i < 100 && !condition.call(); i++) {
			Thread.sleep(50);
		}
		if (!condition.call()) {
			fail("not done in time");
		}
	}
}
