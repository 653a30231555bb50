/*
 * Stand-in for the phone's Android app that embeds Jetty and loads this web app: Robolectric (sdk 35) is the
 * phone here. It sets the external storage to a folder named sdcard, registers the media store stand-in and
 * the media scanner's part, hands the scanner each picture already under sdcard, starts the catalogue
 * stand-in, then serves src/main/webapp with Jetty 9.4 at context path / and hands the servlet context the
 * host's two attributes. It serves until stopped.
 * Properties: host.port (8080), host.sdcard (target/sdcard), catalogue.port (8089).
 */
package org.mortbay.ijetty;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;

import catalogue.CatalogueStandIn;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HostStandIn
{
	public static void main(String[] args)
	{
		System.out.println(JUnitCore.runClasses(HostStandIn.class).getFailures());
		System.exit(1);
	}

	@Test
	public void serve() throws Exception
	{
		File sdcard = new File(System.getProperty("host.sdcard", "target/sdcard")).getAbsoluteFile();
		sdcard.mkdirs();
		ShadowEnvironment.setExternalStorageDirectory(sdcard.toPath());

		Application app = RuntimeEnvironment.getApplication();
		Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
		IntentFilter scanFile = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		scanFile.addDataScheme("file");
		MediaStoreStandIn.Scanner scanner = new MediaStoreStandIn.Scanner();
		app.registerReceiver(scanner, scanFile, Context.RECEIVER_EXPORTED);
		// the pictures already on the storage, as the phone's own scan finds them
		try (Stream<Path> files = Files.walk(sdcard.toPath())) {
			for (Path file : (Iterable<Path>) files::iterator) {
				String type = MediaStoreStandIn.Scanner.mimeType(file.getFileName().toString());
				if (Files.isRegularFile(file) && type != null && type.startsWith("image/")) {
					scanner.onReceive(app, new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file.toFile())));
				}
			}
		}

		CatalogueStandIn.start(Integer.getInteger("catalogue.port", 8089));

		Server server = new Server(Integer.getInteger("host.port", 8080));
		WebAppContext webapp = new WebAppContext("src/main/webapp", "/");
		webapp.setParentLoaderPriority(true);
		webapp.setAttribute("org.mortbay.ijetty.contentResolver", app.getContentResolver());
		webapp.setAttribute("org.mortbay.ijetty.context", app);
		server.setHandler(webapp);
		server.start();
		System.out.println("serving http://localhost:" + server.getURI().getPort() + "/ (sdcard " + sdcard + ")");

		// broadcasts reach the receiver on the main looper
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}
}
