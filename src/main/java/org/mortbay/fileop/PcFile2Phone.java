package org.mortbay.fileop;

import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.io.FilenameUtils;

/** Saves the files of a multipart/form-data request from the PC into a folder of the phone. */
public final class PcFile2Phone
{
	public static String target_save_dir = "";

	/** Returns the saved files' absolute paths, or null when the request can't be parsed or a file can't be written. */
	public static List<String> upload(String dir, HttpServletRequest req, boolean utf8)
	{
		File targetDir = new File(dir);
		targetDir.mkdirs();
		target_save_dir = targetDir.getAbsolutePath();
		ServletFileUpload upload = new ServletFileUpload(new DiskFileItemFactory());
		if (utf8) {
			upload.setHeaderEncoding("UTF-8");
		}
		List<String> fileNames = new ArrayList<String>();
		try {
			for (FileItem item : upload.parseRequest(req)) {
				if (item.isFormField()) {
					continue;
				}
				File file = new File(targetDir, FilenameUtils.getName(item.getName()));
				item.write(file);
				fileNames.add(file.getAbsolutePath());
			}
		} catch (Exception e) {
			Log.e("images", "upload failed, e=" + e);
			return null;
		}
		return fileNames;
	}
}
