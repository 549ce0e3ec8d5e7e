package br.org.drarodor.protesteagora.utils;

import android.content.Context;
import android.util.Log;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Keeps downloaded images in the app's files folder, one file per URL. A failed download or a
 * missing file does nothing, so callers may pass any URL, "" and "null" included.
 */
public class ImageManager {

	private static String CATTAG = "ImageManager";

	public static String getPath(Context context, String url) {
		return context.getFilesDir() + "/img_" + url.replaceAll("[^A-Za-z0-9._-]", "_");
	}

	public static boolean fileExists(Context context, String url) {
		return new File(getPath(context, url)).exists();
	}

	public static void download(Context context, String url) {
		if (!url.startsWith("http")) {
			return;
		}
		File file = new File(getPath(context, url));
		File part = new File(file.getPath() + ".part");
		try {
			HttpResponse response = new DefaultHttpClient().execute(new HttpGet(url));
			if (response.getStatusLine().getStatusCode() == 200) {
				FileOutputStream out = new FileOutputStream(part);
				response.getEntity().writeTo(out);
				out.close();
				part.renameTo(file);
			}
		} catch (Exception e) {
			Log.i(CATTAG, "--[download]-- [EXCEPTION] >> " + e.toString());
			part.delete();
		}
	}

	public static void delete(Context context, String url) {
		new File(getPath(context, url)).delete();
	}
}
