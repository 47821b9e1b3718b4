package com.quasalin.tvcalendar.library.classes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.quasalin.tvcalendar.library.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows poster images in ImageViews. An image is looked up in memory, then in a file cache in the
 * app's cache folder, and only then fetched over HTTP on a background thread; meanwhile the view
 * shows the stub placeholder.
 */
public class ImageLoader {

	private static final ExecutorService executor = Executors.newFixedThreadPool(3);

	private MemoryCache memoryCache = new MemoryCache();
	private File cacheDir;
	/**
	 * The url each view wants now. Rows are recycled, so a fetched image is only set on a view that
	 * still wants its url.
	 */
	private Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private Handler handler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context) {
		cacheDir = new File(context.getCacheDir(), "images");
		cacheDir.mkdirs();
	}

	public void DisplayImage(String url, ImageView imageView) {
		imageViews.put(imageView, url);
		Bitmap bitmap = url.equals("") ? null : memoryCache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			imageView.setImageResource(R.drawable.stub);
			if (!url.equals(""))
				executor.submit(new ImageFetcher(url, imageView));
		}
	}

	private class ImageFetcher implements Runnable {
		private final String url;
		private final ImageView imageView;

		ImageFetcher(String url, ImageView imageView) {
			this.url = url;
			this.imageView = imageView;
		}

		public void run() {
			if (!url.equals(imageViews.get(imageView)))
				return;
			final Bitmap bitmap = getBitmap(url);
			if (bitmap == null)
				return;
			memoryCache.put(url, bitmap);
			handler.post(new Runnable() {
				public void run() {
					if (url.equals(imageViews.get(imageView)))
						imageView.setImageBitmap(bitmap);
				}
			});
		}
	}

	/**
	 * One fetch at a time for each image, in all loaders, as they share the cache folder: a view
	 * waiting for an image that another view is fetching reads the file once it is whole, instead
	 * of fetching it again or reading it half written.
	 */
	private Bitmap getBitmap(String url) {
		synchronized (url.intern()) {
			return fetch(url);
		}
	}

	private Bitmap fetch(String url) {
		File file = new File(cacheDir, String.valueOf(url.hashCode()));
		if (!file.exists()) {
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(30000);
				conn.setReadTimeout(30000);
				InputStream in = conn.getInputStream();
				OutputStream out = new FileOutputStream(file);
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) != -1;)
					out.write(buffer, 0, n);
				out.close();
				in.close();
			} catch (Exception e) {
				file.delete();
				return null;
			}
		}
		return BitmapFactory.decodeFile(file.getPath());
	}

	/**
	 * Recycles the bitmaps held in memory and forgets them.
	 */
	public void clear() {
		memoryCache.clear();
	}

	/**
	 * Forgets the bitmaps held in memory without recycling them.
	 */
	public void clearWithoutRecycling() {
		memoryCache.clearWithoutRecycling();
	}

	/**
	 * Empties both caches, so every image is fetched again.
	 */
	public void clearCache() {
		memoryCache.clearWithoutRecycling();
		File[] files = cacheDir.listFiles();
		if (files != null)
			for (File f : files)
				f.delete();
	}
}
