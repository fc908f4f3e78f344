/*
 * Picks a writable directory for image files once, in the constructor, and then checks for and
 * saves files by name inside it. If the given directory neither exists nor can be created, or
 * can't be written, a folder of the same name is used instead: under the app's external files
 * directory, or under its internal files directory when the external one is unavailable.
 */
package com.easemob.lennon.tool.net;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 图片文件缓存目录
 */
public class FileUtil {

	private String path;// 以"/"结尾

	public FileUtil(Context context, String dir) {
		File f = new File(dir);
		// 给定目录不可用(如 /sdcard/ 不存在或不可写)时，改用应用自己的目录
		if (!(f.isDirectory() || f.mkdir()) || !f.canWrite()) {
			File base = context.getExternalFilesDir(null);
			if (base == null) {
				base = context.getFilesDir();
			}
			f = new File(base, f.getName());
			f.mkdirs();
		}
		path = f.getAbsolutePath() + "/";
	}

	public String getAbsolutePath() {
		return path;
	}

	public boolean isBitmapExists(String filename) {
		return new File(path + filename).isFile();
	}

	public void saveBitmap(String filename, Bitmap bitmap) {
		try {
			FileOutputStream out = new FileOutputStream(path + filename);
			// The format follows the extension: a name ending in .png, in any case, is written as
			// PNG and any other name as JPEG at quality 100.
			bitmap.compress(filename.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG
					: Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
