package com.melvovio.app.utils.images;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.melvovio.app.utils.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Fetches images off the UI thread, keeps them in the cache folder by URL and shows them.
 */
public class FastImageLoader {

	private static final ExecutorService executor = Executors.newFixedThreadPool(3);

	public void DisplayImage(String url, ImageView view) {
		DisplayImage(url, view, 0, 0);
	}

	/** Shows the image scaled down to fit maxHeight x maxWidth when they are above 0. */
	public void DisplayImage(final String url, final ImageView view, final int maxHeight, final int maxWidth) {
		view.setTag(url);
		if (url == null || url.equals(""))
			return;
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = scale(getBitmap(url), maxHeight, maxWidth);
				if (bitmap != null)
					view.post(new Runnable() {
						@Override
						public void run() {
							if (url.equals(view.getTag()))
								view.setImageBitmap(bitmap);
						}
					});
			}
		});
	}

	/** The image, from the cache or fetched into it; null when it can't be had. */
	public Bitmap getBitmap(String url) {
		File file = downloadIfNotExists(url);
		return file == null ? null : BitmapFactory.decodeFile(file.getPath());
	}

	public File downloadIfNotExists(String url) {
		File file = new File(App.act.getCacheDir(), "img" + url.hashCode());
		if (file.exists())
			return file;
		try {
			InputStream in = new URL(url).openStream();
			File part = new File(file.getPath() + ".part");
			FileOutputStream out = new FileOutputStream(part);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) > 0)
				out.write(buffer, 0, len);
			out.close();
			in.close();
			part.renameTo(file);
			return file;
		} catch (Exception e) {
			return null;
		}
	}

	private static Bitmap scale(Bitmap bitmap, int maxHeight, int maxWidth) {
		if (bitmap == null || maxHeight <= 0 || maxWidth <= 0 || bitmap.getHeight() == 0)
			return bitmap;
		float ratio = Math.min(1f, Math.min((float) maxHeight / bitmap.getHeight(), (float) maxWidth / bitmap.getWidth()));
		return ratio == 1f ? bitmap : Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * ratio)), Math.max(1, (int) (bitmap.getHeight() * ratio)), true);
	}
}
