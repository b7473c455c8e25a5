/*
 * Loads images from URLs into ImageViews on background AsyncTasks, with a static LRU cache shared
 * by all loaders. While a load runs, the view is hidden and a caller-supplied progress layout
 * takes its place in the parent. Each pending task is tied to its view through a placeholder
 * drawable that holds the task: loadBitmapTo uses the image drawable and loadBackgroundBitmapTo
 * uses the background. A new request cancels the view's task when the URL differs and skips the
 * load when it matches. When a task finishes, its result is shown and cached only if the view
 * still holds that task's placeholder.
 */
package kr.co.norlanex.elbevik.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import kr.co.norlanex.elbevik.data.Define;

public class BitmapLoader {
	/**
	 * Static, so both load paths and every BitmapLoader read and fill one cache keyed by the full
	 * URL string.
	 */
	private static LRUCache<String, Bitmap> cache = new LRUCache<String, Bitmap>(50);

	private Context context;
	
	/**
	 * Each load overwrites this with the target view's layout width, and decodeBitmap uses it as
	 * the target edge length for downsampling.
	 */
	private int IMAGE_MAX_SIZE = Define.IMG_QUALITY;
	private final String tempFileName = "temp";
	/**
	 * Null means images are decoded straight from the stream. Otherwise each load rebuilds this
	 * path by plain string concatenation onto tempFileDir, so the directory must end with a
	 * separator.
	 */
	private String tempFilePath;
	private String tempFileDir;
	/**
	 * Replaced on each load; each task copies it when the task is built, so a later load does not
	 * change which layout an earlier task removes.
	 */
	private LinearLayout progress;
	
	public BitmapLoader(){}
	public BitmapLoader(String tempFilePath){
		this.tempFilePath = tempFilePath;
		this.tempFileDir = tempFilePath;
	}
	
	public BitmapLoader(String tempFilePath, Context context){
		this.tempFilePath = tempFilePath;
		this.tempFileDir = tempFilePath;
		this.context = context;
	}

	/**
	 * The progress layout takes the view's layout width and height and is added to the view's
	 * parent, which must be a ViewGroup. Because addView is used, the layout must not already have
	 * a parent.
	 */
	private void setProgressLoading(ImageView pView){
		ViewGroup viewGroup = (ViewGroup)pView.getParent();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(pView.getLayoutParams().width, pView.getLayoutParams().height);
		progress.setLayoutParams(params);
		progress.setGravity(Gravity.CENTER);
		if(pView != null)pView.setVisibility(View.GONE);
		viewGroup.addView(progress);
	}
	
	private void setImageLoad(ImageView pView){
		setImageLoad(pView, progress);
	}
	
	/**
	 * Undoes setProgressLoading: the progress layout is removed from the view's parent and the
	 * view is made visible again.
	 */
	private void setImageLoad(ImageView pView, LinearLayout pProgress){
		ViewGroup viewGroup = (ViewGroup)pView.getParent();
		viewGroup.removeView(pProgress);
		if(pView != null)pView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Returns null when the image came from the cache, when the view is already loading this URL,
	 * or when starting the task threw. context.getResources is used on both the cache-hit and the
	 * completion paths, so the loader must be built with the Context constructor.
	 */
	public AsyncTask<String, Void, Bitmap> loadBackgroundBitmapTo(String urlString, ImageView imageView,LinearLayout progress){
		BitmapBLoadTask task = null;
		
		// With "/c/" and ".../a.png" this gives "/c/tempa.png". A URL with no "/" is used whole.
		if(tempFilePath != null){
			if(urlString != null){
				String fName = urlString.substring(urlString.lastIndexOf("/")+1);
				tempFilePath = tempFileDir + tempFileName + fName;
			}else{
				tempFilePath = tempFileDir + tempFileName;
			}
		}
		
		IMAGE_MAX_SIZE = imageView.getLayoutParams().width;
		this.progress = progress;
		setProgressLoading(imageView);

		Bitmap bitmap = getBitmapCache(urlString);
		// Cache hit: the progress layout is removed right away and the bitmap is set as the
		// background with no task.
		if(bitmap != null){
			setImageLoad(imageView);
			
			BitmapDrawable _bitD = new BitmapDrawable(context.getResources(), bitmap);
			
			if( Define.ANDROID_VERSION < 16 ){
				imageView.setBackgroundDrawable(_bitD);
			}else{
				imageView.setBackground(_bitD);
			}
		} else if (cancleBimapLoadBTask(urlString, imageView)) {
			try {
				task = new BitmapBLoadTask(imageView);
				// The placeholder has no bitmap; it only marks the view's background as owned by
				// this task, so later requests and the task's own completion can find it.
				DownloadBDrawable downLaodDrawable = new DownloadBDrawable(task, null);
				
				if( Define.ANDROID_VERSION < 16 ){
					imageView.setBackgroundDrawable(downLaodDrawable);
				}else{
					imageView.setBackground(downLaodDrawable);
				}
				task.execute(urlString);
			} catch (Exception e) {
				Log.e("BitmapLoader", e.toString());
			}

		}
	
		return task;
	}
	
	public AsyncTask<String, Void, Bitmap> loadBitmapTo(String urlString, ImageView imageView,LinearLayout progress) {
		return loadBitmapTo(urlString, imageView,progress, null);
	}
	
	public interface OnCompleteListener{
		public void onResult(Bitmap bitmap);
	}
	
	public AsyncTask<String, Void, Bitmap> loadBitmapTo(String urlString, ImageView imageView,LinearLayout progress, final OnCompleteListener listener) {
		BitmapLoadTask task = null;
		
		// Unlike the background variant, no "temp" prefix is added, so "/c/" and ".../a.png" give
		// "/c/a.png".
		if(tempFilePath != null){
			if(urlString != null){
				String fName = urlString.substring(urlString.lastIndexOf("/")+1);
				tempFilePath = tempFileDir + fName;
			}else{
				tempFilePath = tempFileDir + tempFileName;
			}
		}
		
		IMAGE_MAX_SIZE = imageView.getLayoutParams().width;
		this.progress = progress;
		setProgressLoading(imageView);

		Bitmap bitmap = getBitmapCache(urlString);
		// Cache hit: the listener is called synchronously with the cached bitmap, before this
		// method returns null.
		if (bitmap != null) {
			Logger.debug(Logger.DEBUG.DEBUG, "coupon loadBitmapTo bitmap != null");
			if(imageView != null){
				setImageLoad(imageView);
				imageView.setImageBitmap(bitmap);
				
				if(listener != null) listener.onResult(bitmap);
			}
			
		} else if (cancleBimapLoadTask(urlString, imageView)) {
			try {
				Logger.debug(Logger.DEBUG.DEBUG, "coupon cancleBimapLoadTask(imageView)");
				if(imageView != null){
					// The listener runs after the base completion logic and receives the result
					// even when it is null or when the view has since moved to another task.
					task = new BitmapLoadTask(imageView){
						@Override
						protected void onPostExecute(Bitmap result){
							super.onPostExecute(result);
							
							if(listener != null)listener.onResult(result);
						}
					};
					
					DownloadDrawable downLaodDrawable = new DownloadDrawable(task, null);
					
					imageView.setImageDrawable(downLaodDrawable);
					task.execute(urlString);
				}
			} catch (Exception e) {
				Log.e("BitmapLoader", e.toString());
			}

		}

		return task;
	}

	private Bitmap getBitmapCache(String urlString) {
		return cache.get(urlString);
	}

	private void addBitmapToCache(String urlString, Bitmap bitmap) {
		cache.put(urlString, bitmap);
	}

	/**
	 * Returns true when a new task should start, that is, when the view has no task or its task is
	 * for another URL, which is then cancelled with interruption. bitmapUrl is set only once
	 * doInBackground runs, so a queued task that has not started is cancelled even for the same
	 * URL.
	 */
	private boolean cancleBimapLoadTask(String urlString, ImageView imageView) {
		boolean flag = true;
		BitmapLoadTask mThumbTask = getBitmapTaskByView(imageView);
		
		if (mThumbTask != null) {
			String mUrl = mThumbTask.bitmapUrl;
			if (mUrl != null && mUrl.equals(urlString)) {
				flag = false;
			} else {
				mThumbTask.cancel(true);
			}
		}
		
		return flag;

	}
	
	private boolean cancleBimapLoadBTask(String urlString, ImageView imageView) {
		boolean flag = true;
		BitmapBLoadTask mThumbTask = getBitmapBTaskByView(imageView);
		
		if (mThumbTask != null) {
			String mUrl = mThumbTask.bitmapUrl;
			if (mUrl != null && mUrl.equals(urlString)) {
				flag = false;
			} else {
				mThumbTask.cancel(true);
			}
		}

		return flag;

	}

	/**
	 * Gets a bitmap from a 200 response, or returns null for other codes and for any IOException.
	 * Redirects are turned off for every HttpURLConnection in the process, so 301 and 302 are
	 * followed here by recursing on the Location header. A missing Location makes new URL throw,
	 * and that is caught as an IOException, so the result is null.
	 */
	private Bitmap downloadBitmap(String urlString) {
		Bitmap bitmap = null;
		InputStream is = null;
		
		try {
			URL url = new URL(urlString);
			HttpURLConnection.setFollowRedirects(false);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(20000);
			conn.setUseCaches(false);
			int resCode = conn.getResponseCode();
			if (resCode == HttpURLConnection.HTTP_OK) {
				try {
					if (resCode < HttpURLConnection.HTTP_BAD_REQUEST) {
						is = conn.getInputStream();
					} else {
						is = conn.getErrorStream();
					}
					bitmap = decodeBitmap(is);
				} finally {
					if (is != null) {
						is.close();
					}
				}
			} else {
				Logger.debug(Logger.DEBUG.DEBUG, "DOWNLOADBITMAP NOT_OK [" + resCode + "]");
				if ( resCode == HttpURLConnection.HTTP_MOVED_TEMP || resCode == HttpURLConnection.HTTP_MOVED_PERM ) {
					String location = conn.getHeaderField("Location");
					Logger.debug(Logger.DEBUG.DEBUG, "DOWNLOADBITMAP NOT_OK [" + location + "]");
					bitmap = downloadBitmap(location);             	
				}
             
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return bitmap;
	}
	
	/**
	 * Deletes any existing file at tempFilePath, then copies the whole stream into it in 4048-byte
	 * chunks until read returns -1. The stream is not closed here.
	 */
	private String saveFile(InputStream is) throws IOException{
		File file = new File(tempFilePath);
		if(file.exists()) file.delete();
		file.createNewFile();
		
		FileOutputStream outputStream = new FileOutputStream(file);
		
		try {
			int len = 0;
			byte[] buff = new byte[4048];
			
			while ((len = is.read(buff)) >= 0) {
				outputStream.write(buff, 0, len);
				outputStream.flush();
			}
		} finally {
			outputStream.close();
		}
		return tempFilePath;
	}
	
	private void removeFile(String pPath) throws IOException{
		File file = new File(pPath);
		if(file.exists()) file.delete();
	}
	
	/**
	 * With a temp file, the first decode reads only the bounds. Images whose area reaches
	 * IMAGE_MAX_SIZE squared are downsampled by a power of two near the ratio of the longest edge
	 * to the target. For example, a target of 200 and a 1600x1200 image give log(0.125)/log(0.5) =
	 * 3, so inSampleSize is 8 and the result is 200x150. A 1000-pixel edge gives about 2.32, which
	 * rounds to 2 and a sample size of 4. The temp file is removed after decoding. An
	 * OutOfMemoryError yields null, while an IOException from saveFile propagates.
	 */
	private Bitmap decodeBitmap(InputStream is) throws IOException {
		Bitmap bitmap = null;
		
		try {
			if (tempFilePath == null) {
				bitmap = BitmapFactory.decodeStream(new FlushedInputStream(is));
			} else {
				String path = saveFile(is);
				BitmapFactory.Options options = new BitmapFactory.Options();
			    options.inJustDecodeBounds = true;
			    BitmapFactory.decodeFile(path, options);
			    
			    options.inJustDecodeBounds = false;
			    
				if (options.outHeight * options.outWidth >= (IMAGE_MAX_SIZE * IMAGE_MAX_SIZE)) {
					options.inSampleSize = (int) Math.pow(
							2.0,
							(int) Math.round(Math.log((double) IMAGE_MAX_SIZE
									/ Math.max(options.outHeight, options.outWidth))
									/ Math.log(0.5)));
			    
				}
                               		
			    bitmap = BitmapFactory.decodeFile(path, options);
			    removeFile(path);
			}

		} catch (OutOfMemoryError e) {
			// decoding failed for lack of memory; no bitmap is returned
		}

		return bitmap;
	}

	/**
	 * Returns the task only when the view's current image drawable is this loader's placeholder,
	 * so any other drawable counts as no task.
	 */
	private BitmapLoadTask getBitmapTaskByView(ImageView imageView) {
		BitmapLoadTask bitmapTask = null;
		Drawable drawable = imageView.getDrawable();
		
		if (drawable instanceof DownloadDrawable) {
			DownloadDrawable downloadedDrawable = (DownloadDrawable) drawable;
			bitmapTask = downloadedDrawable.getBitmapTask();
		}
		
		return bitmapTask;
	}
	
	private BitmapBLoadTask getBitmapBTaskByView(ImageView imageView) {
		BitmapBLoadTask bitmapTask = null;
		Drawable drawable = imageView.getBackground();
		
		if (drawable instanceof DownloadBDrawable) {
			DownloadBDrawable downloadedDrawable = (DownloadBDrawable) drawable;
			bitmapTask = downloadedDrawable.getBitmapTask();
		}
		
		return bitmapTask;
	}

	/**
	 * A placeholder with a null bitmap that exists only to carry its task on the view.
	 */
	private static class DownloadDrawable extends BitmapDrawable {
		private final BitmapLoadTask mTask;

		public DownloadDrawable(BitmapLoadTask task, Bitmap bitmap) {
			super(bitmap);
			this.mTask = task;
		}

		public BitmapLoadTask getBitmapTask() {
			return mTask;
		}
	}
	
	private static class DownloadBDrawable extends BitmapDrawable {
		private final BitmapBLoadTask mTask;

		public DownloadBDrawable(BitmapBLoadTask task, Bitmap bitmap) {
			super(bitmap);
			this.mTask = task;
		}

		public BitmapBLoadTask getBitmapTask() {
			return mTask;
		}
	}

	/**
	 * Downloads on the background thread and, on the UI thread, applies the result through the
	 * view's image drawable.
	 */
	private class BitmapLoadTask extends AsyncTask<String, Void, Bitmap> {
		public String bitmapUrl;
		private final LinearLayout progress = BitmapLoader.this.progress;
	    public ImageView imageView;

		public BitmapLoadTask(ImageView imageView) {
			this.imageView = imageView;
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			bitmapUrl = params[0];
			return downloadBitmap(params[0]);
		}

		/**
		 * Only the progress layout is removed here; nothing else about the view is changed.
		 */
		@Override
		protected void onCancelled() {
			((ViewGroup) imageView.getParent()).removeView(progress);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// The progress layout is removed and the view shown unconditionally, but the bitmap is
			// applied and cached only when the view's placeholder still points at this task, so
			// stale results from replaced requests are dropped.
			setImageLoad(imageView, progress);
			
			if (this == getBitmapTaskByView(imageView)) {
				if (result != null){
					imageView.setImageBitmap(result);
					addBitmapToCache(bitmapUrl, result);
				}else{
					Logger.debug(Logger.DEBUG.DEBUG, "BITMAP NOT DOWNLOAD");
				}
			}
		}
	}
	
	/**
	 * Same flow as BitmapLoadTask, but it matches and applies through the view's background
	 * drawable.
	 */
	private class BitmapBLoadTask extends AsyncTask<String, Void, Bitmap> {
		public String bitmapUrl;
		private final LinearLayout progress = BitmapLoader.this.progress;
	    public ImageView imageView;

		public BitmapBLoadTask(ImageView imageView) {
			this.imageView = imageView;
		}

		@SuppressWarnings("deprecation")
		@Override
		protected Bitmap doInBackground(String... params) {
			bitmapUrl = params[0];
			return downloadBitmap(bitmapUrl);
		}

		@Override
		protected void onCancelled() {
			((ViewGroup) imageView.getParent()).removeView(progress);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			setImageLoad(imageView, progress);
			if (this == getBitmapBTaskByView(imageView)) {
				if (result != null){
					BitmapDrawable _bitD = new BitmapDrawable(context.getResources(), result);
					
					if( Define.ANDROID_VERSION < 16 ){
						imageView.setBackgroundDrawable(_bitD);
					}else{
						imageView.setBackground(_bitD);
					}
					
					addBitmapToCache(bitmapUrl, result);
				}
			}
		}
	}
	
	/**
	 * Used for the streamed decode path. skip keeps calling the wrapped stream until n bytes are
	 * skipped. When that returns 0, it reads a single byte to tell a stall from end of stream: a
	 * byte counts as one skipped, and -1 ends the loop early with the partial total.
	 */
	private static class FlushedInputStream extends FilterInputStream {

		public FlushedInputStream(InputStream in) {
			super(in);
		}

		@Override
		public long skip(long n) throws IOException {
			long totalBytesSkipped = 0L;

			while (totalBytesSkipped < n) {
				long bytesSkipped = in.skip(n - totalBytesSkipped);
				if (bytesSkipped == 0L) {
					int b = read();
					if (b < 0) {
						break;
					} else {
						bytesSkipped = 1;
					}
				}

				totalBytesSkipped += bytesSkipped;
			}
			return totalBytesSkipped;
		}
	}
}
