package org.mortbay.fileop;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/** Hands a new file to the phone's media scanner, so that it shows in the media store. */
public final class MediaFileScanner
{
	public static int sanning(File file, Context context)
	{
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
		return 1;
	}
}
