/*
 * Caches images as files in a subfolder of the app's external pictures directory, and the
 * ImageView form also displays the image. Each constructor builds the cache path, creates the
 * folder and immediately starts a background task. The ImageView form reads the address from the
 * view's tag and sets the cached file as the view's image. The String form only fills the cache. A
 * file already in the cache is reused without downloading.
 */
package com.renlavel.android.catchloc.libs;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageDownloader {

	private String cacheDirectory;

	public ImageDownloader(Context context, ImageView imageView) {
		cacheDirectory = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/catchloc";

		CommonUtil.makeDirectory(cacheDirectory);

		ImageDownloadTask task = new ImageDownloadTask();
		task.execute(imageView);
	}

	public ImageDownloader(Context context, String url) {
		cacheDirectory = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/catchloc";

		CommonUtil.makeDirectory(cacheDirectory);

		ImageDownloadTaskOnly task = new ImageDownloadTaskOnly();
		task.execute(url);
	}

    private class ImageDownloadTaskOnly extends AsyncTask <String, Integer, String> {

		private String url;

		@Override
		protected String doInBackground(String... url) {
			this.url = url[0];
			File file = new File(convertUrlToFileName(this.url));

			if (isFile(file))
				return file.toString();
			else
				return downloadFile(this.url);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}
	}

	private class ImageDownloadTask extends AsyncTask <ImageView, Integer, String> {

		private ImageView imageView;

		@Override
		protected String doInBackground(ImageView... imageView) {
			this.imageView = imageView[0];
			// The view's tag must hold the image address before construction. A view whose
			// getTag() returns null makes this call fail.
			File file = new File(convertUrlToFileName(this.imageView.getTag().toString()));

			if (isFile(file))
				return file.toString();
			else
				return downloadFile(this.imageView.getTag().toString());
		}

		@Override
		protected void onPostExecute(String fileName) {
			super.onPostExecute(fileName);

			// The image URI is rebuilt from the tag instead of using fileName. The two match
			// whenever the cache check or the download succeeded.
			Uri uri = Uri.parse(convertUrlToFileName(this.imageView.getTag().toString()));
			imageView.setImageURI(uri);
		}
	}

	/**
	 * Returns true only for an existing regular file; a directory at that path counts as absent.
	 */
	public boolean isFile(File file) {

		if (file != null && file.exists() && file.isFile())
			return true;
		else
			return false;
	}

	private String downloadFile(String myUrl) {

		String filePath = null;
		HttpURLConnection connection = null;
		InputStream input = null;
		FileOutputStream output = null;
		File cacheFile = null;
		try {
			URL url = new URL(myUrl);
			connection = (HttpURLConnection) url.openConnection();
			connection.connect();

			input = connection.getInputStream();
			byte[] buffer = new byte[1024];
			// URL 이름으로 파일 생성.
			cacheFile = new File(convertUrlToFileName(url.toString()));
			output = new FileOutputStream(cacheFile);
			while (true) {
				// read the input stream in 1 KB chunks
				// Write bytes to file
				int bytesRead = input.read(buffer);
				// read returns -1 at end of stream; the <= 0 test also ends the loop on a
				// zero-byte read.
				if (bytesRead <= 0) {
					break;
				}
				output.write(buffer, 0, bytesRead);
			}
			output.close();
			connection.disconnect();
			input.close();

			filePath = cacheFile.toString();

		} catch (Exception e) {
			try { if (output != null) output.close(); } catch (Exception ignored) { }
			try { if (input != null) input.close(); } catch (Exception ignored) { }
			if (connection != null) connection.disconnect();
			// A partly written file would be taken for the whole image by every later call.
			if (output != null) cacheFile.delete();
		}
		// Returns null when any step failed, and the cached file's path otherwise.
		return filePath;
	}

	/**
	 * The file name is everything after the last '/'. For example, ".../img/a.png" maps to
	 * cacheDirectory + "/a.png". Two addresses ending in the same name share one cache file. With
	 * no '/', lastIndex is -1 and the whole text is used.
	 */
	public String convertUrlToFileName(String url) {
		int lastIndex = url.lastIndexOf("/");
		String fileName = url.substring(lastIndex + 1);

		return cacheDirectory + "/" + fileName;
	}
}
