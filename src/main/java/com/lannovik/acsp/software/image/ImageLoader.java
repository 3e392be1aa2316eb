/*
 * Loads pictures by key in three tiers. It checks a memory LRU cache first, then a file in a
 * per-loader cache folder, then an HTTP download that fills that file. The caller's Target
 * callback always runs on the main thread. load is the shared path: a memory hit answers at once,
 * and a miss is submitted to a three-thread pool. That worker calls cacheFile, which downloads
 * when needed, then decodes the file, stores the bitmap in memory and posts the result. Submitted
 * futures are kept in taskCollection so cancelAllTasks can interrupt them. Subclasses pass their
 * own folder name and key to keep separate caches.
 */
package com.lannovik.acsp.software.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

/**
 * 网络图片加载: downloads a picture on a worker thread (with the stored Bearer token), keeps it
 * in a memory cache and in a file cache under the app's cache folder, and shows it in an
 * ImageView on the main thread. The int argument of loadBitmaps is the down-sampling factor
 * (BitmapFactory inSampleSize: 0 or 1 full size, 2 half size).
 */
public class ImageLoader {
	/**
	 * Used for both the connect timeout and the read timeout, so a slow server can take up to 15 s
	 * at each stage.
	 */
	private static final int TIMEOUT = 15000;
	/** 文件缓存上限 */
	private static final long MAX_FILE_CACHE = 30 * 1024 * 1024;

	/**
	 * Only the plain loader with the "image" folder; the subclass keeps its own instance and
	 * caches.
	 */
	private static ImageLoader instance;

	/**
	 * Holds the application context when one is available, so the singleton does not keep the
	 * caller's context.
	 */
	protected Context context;
	private final LruCache<String, Bitmap> memoryCache;
	private final File cacheDir;
	/** 加载线程(守护线程, so they never keep the process alive) */
	private final ExecutorService executor = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "ImageLoader");
			thread.setDaemon(true);
			return thread;
		}
	});
	/**
	 * Guarded by its own monitor; submit prunes finished futures and cancelAllTasks empties it.
	 */
	private final Set<Future<?>> taskCollection = new HashSet<Future<?>>();
	/**
	 * Bound to the main looper, so results posted from worker threads touch views on the UI
	 * thread.
	 */
	protected final Handler handler = new Handler(Looper.getMainLooper());

	/** 图片加载完成(bitmap为null表示失败), called on the main thread */
	interface Target {
		void onLoaded(Bitmap bitmap);
	}

	protected ImageLoader(Context context, String dirName) {
		Context app = context.getApplicationContext();
		this.context = app != null ? app : context;
		// The cache budget is in bytes, one eighth of the heap limit; for a 64 MB heap it is
		// 8,388,608 bytes.
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
		memoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Measures in bytes to match the budget; a 100×100 ARGB_8888 bitmap has 400-byte
				// rows and counts 40,000.
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		};
		// The folder is not created here; cacheFile makes it on the first download.
		cacheDir = new File(this.context.getCacheDir(), dirName);
	}

	public static synchronized ImageLoader getInstance(Context context) {
		if (instance == null) {
			instance = new ImageLoader(context, "image");
		}
		return instance;
	}

	/** 加载图片到imageView */
	public void loadBitmaps(ImageView imageView, String url, int sampleSize) {
		loadBitmaps(imageView, null, null, url, sampleSize);
	}

	/** 加载图片到imageView, 加载时显示progressBar(可为null) */
	public void loadBitmaps(ImageView imageView, ProgressBar progressBar, String url, int sampleSize) {
		loadBitmaps(imageView, null, progressBar, url, sampleSize);
	}

	/** 加载图片到imageView, 加载完成前及失败时显示defaultResId(0为不显示) */
	public void loadBitmaps(ImageView imageView, String url, int defaultResId, int sampleSize) {
		// A failed load leaves the view untouched, so the default set here stays visible.
		if (defaultResId != 0) {
			imageView.setImageResource(defaultResId);
		}
		loadBitmaps(imageView, null, null, url, sampleSize);
	}

	/**
	 * 加载大图到imageView: thumbView (the thumbnail shown meanwhile) is hidden once the picture
	 * is shown, progressBar is shown while loading; both may be null.
	 */
	public void loadBitmaps(final ImageView imageView, final ImageView thumbView,
			final ProgressBar progressBar, final String url, int sampleSize) {
		if (url == null || url.trim().length() == 0) {
			return;
		}
		if (progressBar != null) {
			progressBar.setVisibility(View.VISIBLE);
		}
		// For plain pictures the address is also the cache key.
		load(url, url, sampleSize, new Target() {
			@Override
			public void onLoaded(Bitmap bitmap) {
				if (progressBar != null) {
					progressBar.setVisibility(View.GONE);
				}
				// A view tagged with another address has been reused for another row meanwhile.
				Object tag = imageView.getTag();
				// A view with no tag, or with a non-String tag, accepts any result.
				if (bitmap == null || (tag instanceof String && !url.equals(tag))) {
					return;
				}
				imageView.setImageBitmap(bitmap);
				if (thumbView != null) {
					thumbView.setVisibility(View.GONE);
				}
			}
		});
	}

	/** 将图片移出内存缓存 */
	public void recyleMemoryCache(String url) {
		if (url != null) {
			memoryCache.remove(url);
			// Iterates a snapshot copy so entries can be removed during the loop; this also drops
			// down-sampled variants such as url@2.
			for (String cached : memoryCache.snapshot().keySet()) {
				if (cached.startsWith(url + "@")) {
					memoryCache.remove(cached);
				}
			}
		}
	}

	/** 取消所有未完成的加载 */
	public void cancelAllTasks() {
		synchronized (taskCollection) {
			for (Future<?> task : taskCollection) {
				task.cancel(true);
			}
			taskCollection.clear();
		}
	}

	/** 整理文件缓存: the oldest files are deleted while the folder holds more than 30 MB */
	public void fluchCache() {
		// Returns null when the folder does not exist yet, in which case there is nothing to trim.
		File[] files = cacheDir.listFiles();
		if (files == null) {
			return;
		}
		long total = 0;
		for (File file : files) {
			total += file.length();
		}
		// Sorts oldest first by modification time, so the least recently written files go first.
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				return Long.valueOf(a.lastModified()).compareTo(b.lastModified());
			}
		});
		// Example: 35 MB in total with oldest files of 3 MB and 4 MB. The loop deletes the 3 MB
		// file (32 MB left, still over), then the 4 MB file (28 MB left), and stops.
		for (int i = 0; i < files.length && total > MAX_FILE_CACHE; i++) {
			total -= files[i].length();
			files[i].delete();
		}
	}

	/** 保存图片到手机相册(Pictures/ACSP) */
	public void downloadUrlToNative(String url) {
		saveToNative(url, url);
	}

	/**
	 * Copies the picture (from the file cache, else downloaded) to Pictures/ACSP on a worker
	 * thread, then tells the user where it went.
	 */
	protected void saveToNative(final String key, final String url) {
		submit(new Runnable() {
			@Override
			public void run() {
				String message;
				// The copy is taken from the cache file, downloading it first when it is missing,
				// so a picture never shown can still be saved.
				File file = cacheFile(key, url);
				if (file == null) {
					message = "图片保存失败";
				} else {
					File dir = new File(Environment.getExternalStoragePublicDirectory(
							Environment.DIRECTORY_PICTURES), "ACSP");
					dir.mkdirs();
					// A millisecond timestamp in the file name keeps repeated saves of the same
					// picture from overwriting each other.
					File out = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
					if (copy(file, out)) {
						// Makes the media scanner index the new file.
						MediaScannerConnection.scanFile(context,
								new String[] { out.getAbsolutePath() }, null, null);
						message = "图片已保存到" + out.getAbsolutePath();
					} else {
						message = "图片保存失败";
					}
				}
				final String text = message;
				// Toasts have to be shown from the main thread, so the message is posted to the
				// handler.
				handler.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
	}

	/**
	 * Gets the picture for key: from the memory cache at once, else on a worker thread from the
	 * file cache or from url; target runs on the main thread.
	 */
	protected void load(final String key, final String url, final int sampleSize,
			final Target target) {
		// Bitmaps decoded at different sizes get different memory keys: key "k" with sampleSize 2
		// becomes "k@2", while 0 and 1 both decode at full size and share "k".
		final String memKey = sampleSize > 1 ? key + "@" + sampleSize : key;
		Bitmap bitmap = memoryCache.get(memKey);
		if (bitmap != null) {
			// A memory hit calls the target synchronously on the caller's thread, before load
			// returns.
			target.onLoaded(bitmap);
			return;
		}
		submit(new Runnable() {
			@Override
			public void run() {
				Bitmap result = null;
				// The file cache is keyed without the sample size, so one downloaded file serves
				// every size.
				File file = cacheFile(key, url);
				if (file != null) {
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inSampleSize = sampleSize;
					result = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
					if (result == null) {
						// An undecodable file is deleted so the next load downloads it again
						// instead of failing forever.
						file.delete();
					} else {
						memoryCache.put(memKey, result);
					}
				}
				// A task interrupted by cancelAllTasks never reaches its target.
				if (Thread.currentThread().isInterrupted()) {
					return;
				}
				final Bitmap loaded = result;
				// A null result is posted too, so the target can hide its progress bar on failure.
				handler.post(new Runnable() {
					@Override
					public void run() {
						target.onLoaded(loaded);
					}
				});
			}
		});
	}

	private void submit(Runnable runnable) {
		synchronized (taskCollection) {
			// Removes finished futures on every submit so the set holds only pending or running
			// work.
			Iterator<Future<?>> it = taskCollection.iterator();
			while (it.hasNext()) {
				if (it.next().isDone()) {
					it.remove();
				}
			}
			taskCollection.add(executor.submit(runnable));
		}
	}

	/** The cached file for key, downloading url into it first when missing; null on failure. */
	private File cacheFile(String key, String url) {
		// The file name is the MD5 of the key, which is safe as a file name whatever characters
		// the key or address contains.
		File file = new File(cacheDir, md5(key));
		if (file.exists() && file.length() > 0) {
			return file;
		}
		byte[] data = download(url);
		if (data == null) {
			return null;
		}
		cacheDir.mkdirs();
		FileOutputStream out = null;
		// The thread id keeps two workers fetching the same key from writing one temporary file.
		// The rename makes the final file appear only once it is complete.
		File tmp = new File(cacheDir, file.getName() + "." + Thread.currentThread().getId() + ".tmp");
		try {
			out = new FileOutputStream(tmp);
			out.write(data);
			out.close();
			if (!tmp.renameTo(file)) {
				tmp.delete();
				return null;
			}
			return file;
		} catch (IOException e) {
			tmp.delete();
			return null;
		} finally {
			// Runs even after the explicit close above; closing an already closed FileOutputStream
			// has no effect.
			close(out);
		}
	}

	private byte[] download(String url) {
		HttpURLConnection conn = null;
		InputStream in = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			// The token is read on every download, so a newly stored token applies to the next
			// request.
			String token = context.getSharedPreferences("oauth", Context.MODE_PRIVATE)
					.getString("access_token", "");
			conn.setRequestProperty("Authorization", "Bearer " + token);
			int status = conn.getResponseCode();
			// Any status outside 200–299 counts as failure and nothing is cached.
			if (status < 200 || status >= 300) {
				return null;
			}
			in = conn.getInputStream();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				baos.write(buf, 0, len);
			}
			// An empty body is treated as failure, matching cacheFile, which treats zero-length
			// files as missing.
			return baos.size() > 0 ? baos.toByteArray() : null;
		} catch (IOException e) {
			return null;
		} finally {
			close(in);
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private boolean copy(File from, File to) {
		FileInputStream in = null;
		FileOutputStream out = null;
		try {
			in = new FileInputStream(from);
			out = new FileOutputStream(to);
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			close(in);
			close(out);
		}
	}

	/**
	 * Close errors are ignored because the data has already been read or written by then.
	 */
	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}

	private static String md5(String key) {
		try {
			// Each of the 16 digest bytes becomes two hex digits, 32 characters in all. The & 0xff
			// turns a negative byte such as -1 into "ff" rather than a sign-extended value.
			byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// If MD5 or UTF-8 were unavailable, the key's hashCode is used as the file name
			// instead.
			return String.valueOf(key.hashCode());
		} catch (IOException e) {
			return String.valueOf(key.hashCode());
		}
	}
}
