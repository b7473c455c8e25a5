package kr.co.norlanex.elbevik.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Html;
import android.text.Spanned;
import android.text.SpannedString;
import android.util.Patterns;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONException;
import org.json.JSONObject;

import kr.co.norlanex.elbevik.data.Define;
import kr.co.norlanex.elbevik.data.Preferences;
import kr.co.norlanex.elbevik.global.R;
import kr.co.norlanex.elbevik.network.NetDto;
import kr.co.norlanex.elbevik.share.LoginInfo;
import kr.co.norlanex.elbevik.view.NoticeDialog;
import kr.co.norlanex.elbevik.view.ProgressDialog;

/**
 * Screen helper bound to one context: notice and progress dialogs, device checks, input checks and
 * the local image store. Server images are kept as files named by their key ("PROFILE_<id>",
 * "popup...", a video key, an AppImages name) in <filesDir>/image, the folder ProgressDialog reads
 * the profile picture from; URL thumbnails go to the cache dir.
 */
public class SysUtil {
	public interface OnImgListener {
		void Event();
	}

	public interface OnImgPopupListener {
		void onImgPopup(Bitmap result);
	}

	private static final int CAMERA_REQUEST = 100;
	private static final int ALBUM_REQUEST = 101;
	private static final int VIDEO_REQUEST = 102;

	private Context context;
	private File imgDir;
	private NoticeDialog notice;
	private ProgressDialog progress;
	private int maxWidth = Define.IMG_QUALITY;
	private int maxHeight = Define.IMG_QUALITY;

	/**
	 * The "done" button of a notice shown without a listener just closes it.
	 */
	private NoticeDialog.OnNoticeListener closeListener = new NoticeDialog.OnNoticeListener() {
		@Override
		public void onNoticeResult(View view) {
			closeDialog();
		}
	};

	public SysUtil(Context context) {
		this(context, true);
	}

	/**
	 * isUI false is for work off the screen (Network's downloads on its worker thread): such a
	 * helper keeps the application context, so it does not hold on to the activity.
	 */
	public SysUtil(Context context, boolean isUI) {
		this.context = isUI ? context : context.getApplicationContext();
		imgDir = new File(this.context.getFilesDir(), "image");
		imgDir.mkdirs();
	}

	/* ------------------------------------------------------------ dialogs */

	/**
	 * The notice on screen, or a new empty one when none is showing, so a fresh notice never
	 * keeps the buttons of an earlier one.
	 */
	public NoticeDialog showNoticeDialog() {
		if (notice == null || !notice.isShowing()) {
			notice = new NoticeDialog(context);
		}
		return notice;
	}

	public void closeDialog() {
		if (notice != null && notice.isShowing()) {
			notice.dismiss();
		}
	}

	private NoticeDialog newNotice() {
		closeDialog();
		return showNoticeDialog();
	}

	public void showNoticeDone(int resMsg) {
		showNoticeDone(resMsg, null);
	}

	public void showNoticeDone(CharSequence msg) {
		showNoticeDone(msg, null);
	}

	public void showNoticeDone(int resMsg, NoticeDialog.OnNoticeListener listener) {
		newNotice().setText(resMsg).setLeftButton(R.string.strDone, listener == null ? closeListener : listener).show();
	}

	public void showNoticeDone(CharSequence msg, NoticeDialog.OnNoticeListener listener) {
		newNotice().setText(msg).setLeftButton(R.string.strDone, listener == null ? closeListener : listener).show();
	}

	public void showNoticeTwoBtn(int resMsg, int leftRes, int rightRes, NoticeDialog.OnNoticeListener listener) {
		newNotice().setText(resMsg).setLeftButton(leftRes, listener).setRightButton(rightRes, listener).show();
	}

	public void showNoticeTwoBtn(CharSequence msg, int leftRes, int rightRes, NoticeDialog.OnNoticeListener listener) {
		newNotice().setText(msg).setLeftButton(leftRes, listener).setRightButton(rightRes, listener).show();
	}

	/**
	 * One dialog per helper, so show() and dismiss() from different calls act on the same one.
	 */
	public ProgressDialog getProgressDialog() {
		if (progress == null) {
			progress = new ProgressDialog(context, imgDir.getPath());
		}
		return progress;
	}

	/**
	 * iconRes -1 means no icon. The caller shows the returned builder.
	 */
	public AlertDialog.Builder showListAlert(Context context, String title, int iconRes, String[] items, DialogInterface.OnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setItems(items, listener);
		if (iconRes != -1) {
			builder.setIcon(iconRes);
		}
		return builder;
	}

	/**
	 * month is 0-based, as DatePicker uses it.
	 */
	public void showDataPicker(int year, int month, int day, DatePickerDialog.OnDateSetListener listener) {
		new DatePickerDialog(context, listener, year, month, day).show();
	}

	/* ------------------------------------------------------------ text and input */

	@SuppressWarnings("deprecation")
	public Spanned getHtmlString(String html) {
		return Html.fromHtml(html);
	}

	public boolean isEmptyEditText(TextView view) {
		return view.getText().toString().trim().length() == 0;
	}

	public int editTextLength(EditText view) {
		return view.getText().length();
	}

	/**
	 * True when the two fields differ (the password and its confirmation do not match).
	 */
	public boolean isEditTextCompare(EditText a, EditText b) {
		return !a.getText().toString().equals(b.getText().toString());
	}

	public boolean isEmail(String email) {
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
	}

	public boolean isEmailType(EditText view) {
		return isEmail(view.getText().toString());
	}

	/**
	 * Drops the leading zeros of an episode number ("03화" gives "3화", "Ep07" gives "Ep7"); the
	 * placeholders "0화", "화" and "Ep0" become "".
	 */
	public String replaceZero(String s) {
		String r = s.trim().replaceFirst("^(Ep)?0+", "$1");
		return ("화".equals(r) || "Ep".equals(r)) ? "" : r;
	}

	public boolean in_array(int[] array, int value) {
		for (int i : array) {
			if (i == value) return true;
		}
		return false;
	}

	/**
	 * Reads the digits of a UTC date ("20150131" or longer up to seconds, dots already removed)
	 * and gives the local time as yyyyMMddHHmmss. Input that is not such a date comes back as is.
	 */
	public static String convertUtcToLocal(String utc) {
		String digits = (utc.replaceAll("[^0-9]", "") + "00000000000000").substring(0, 14);
		SimpleDateFormat in = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
		in.setTimeZone(TimeZone.getTimeZone("UTC"));
		in.setLenient(false);
		try {
			return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(in.parse(digits));
		} catch (ParseException e) {
			return utc;
		}
	}

	/**
	 * yyyyMMdd... to "yyyy.MM.dd".
	 */
	public String getDateformat(String date) {
		if (date.length() < 8) return date;
		return date.substring(0, 4) + "." + date.substring(4, 6) + "." + date.substring(6, 8);
	}

	/**
	 * True for a reply the screens must not handle further: not parsable, or a failure with a
	 * server-side (500 range) error code.
	 */
	public boolean checkResponseCode(String result) {
		try {
			JSONObject json = new JSONObject(result);
			return !json.optBoolean("Success", false) && Math.abs(json.optInt("ErrorCode", 0)) >= 500;
		} catch (JSONException e) {
			return true;
		}
	}

	/**
	 * True for the attendance event: its ImageUrl holds a stamp-set code (E0012 normal, E0013
	 * ticket) instead of an image URL.
	 */
	public boolean check_attendance(String json) {
		if (json == null) return false;
		try {
			String type = new JSONObject(json).optString("ImageUrl").trim();
			return "E0012".equals(type) || "E0013".equals(type);
		} catch (JSONException e) {
			return false;
		}
	}

	/* ------------------------------------------------------------ device */

	public int getWindowWidth() {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public int getWindowHeight() {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public String getVersion() throws PackageManager.NameNotFoundException {
		return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
	}

	public Spanned getVerionNoHtml() {
		try {
			return new SpannedString(getVersion());
		} catch (PackageManager.NameNotFoundException e) {
			return new SpannedString("");
		}
	}

	private NetworkInfo getNetworkInfo(Context context) {
		return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
	}

	public boolean isMobileNetwork(Context context) {
		NetworkInfo info = getNetworkInfo(context);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
	}

	/**
	 * ConnectivityManager type of the active connection (TYPE_MOBILE 0, TYPE_WIFI 1), -1 when
	 * offline.
	 */
	public int getNetworkType(Context context) {
		NetworkInfo info = getNetworkInfo(context);
		return info == null ? -1 : info.getType();
	}

	public boolean isSDCARDMOUNTED() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public boolean isAppCheck(Context context, String[] packages) {
		for (String packageId : packages) {
			if (isAppCheck(context, packageId)) return true;
		}
		return false;
	}

	public boolean isAppCheck(Context context, String packageId) {
		try {
			context.getPackageManager().getPackageInfo(packageId, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public boolean isAppRunCheck(Context context, String[] packages) {
		List<ActivityManager.RunningAppProcessInfo> list = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
		if (list != null) {
			for (ActivityManager.RunningAppProcessInfo info : list) {
				for (String packageId : packages) {
					if (packageId.equals(info.processName)) return true;
				}
			}
		}
		return false;
	}

	public String getFilesCount(String path) {
		File[] files = new File(path).listFiles();
		return String.valueOf(files == null ? 0 : files.length);
	}

	/* ------------------------------------------------------------ intents */

	public boolean isAvailableIntent(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		return context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
	}

	/**
	 * Starts "intent://...#Intent;...;end" links and "app://<package>" (the app's launcher). When
	 * the target app is missing its market page opens instead. Returns false for any other link,
	 * so the caller can open it itself.
	 */
	public boolean sendSchemeUrl(Activity activity, String url) {
		Intent intent;
		String packageId;
		try {
			if (url != null && url.startsWith("intent://")) {
				intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
				packageId = intent.getPackage();
			} else if (url != null && url.startsWith("app://")) {
				packageId = Uri.parse(url).getHost();
				intent = activity.getPackageManager().getLaunchIntentForPackage(packageId);
			} else {
				return false;
			}
		} catch (URISyntaxException e) {
			Logger.e("sendSchemeUrl", e);
			return false;
		}
		if (intent == null || activity.getPackageManager().resolveActivity(intent, 0) == null) {
			if (packageId == null) return false;
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageId));
		}
		try {
			activity.startActivity(intent);
			return true;
		} catch (ActivityNotFoundException e) {
			Logger.e("sendSchemeUrl", e);
			return false;
		}
	}

	/**
	 * Opens a non-http link (a coupon target): the app schemes of sendSchemeUrl, otherwise a VIEW
	 * (or the given action) intent for it, limited to packageId and carrying extras when given.
	 */
	public void makeScheme(Activity activity, String url, String packageId, String action, Bundle extras) {
		if (sendSchemeUrl(activity, url)) return;
		Intent intent = new Intent(action == null ? Intent.ACTION_VIEW : action, Uri.parse(url));
		if (packageId != null) intent.setPackage(packageId);
		if (extras != null) intent.putExtras(extras);
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(activity, R.string.strSchemeNotify, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The camera and the album crop write the picture to this file; resultComplete hands its path
	 * back.
	 */
	private File getPickFile() {
		return new File(context.getExternalCacheDir(), "profile.jpg");
	}

	public void loadCamera(Activity activity) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getPickFile()));
		activity.startActivityForResult(intent, CAMERA_REQUEST);
	}

	public void loadAlbum(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getPickFile()));
		activity.startActivityForResult(intent, ALBUM_REQUEST);
	}

	public void loadFindVideo(Activity activity) {
		activity.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI), VIDEO_REQUEST);
	}

	/**
	 * Path of the picture taken or picked, or null when the result is not one of ours, was
	 * cancelled or left no file.
	 */
	public String resultComplete(Activity activity, int requestCode, int resultCode) {
		File file = getPickFile();
		if (resultCode == Activity.RESULT_OK && (requestCode == CAMERA_REQUEST || requestCode == ALBUM_REQUEST) && file.exists()) {
			return file.getPath();
		}
		return null;
	}

	/* ------------------------------------------------------------ stored values */

	public void initLogin() {
		new LoginInfo(context).initLogin();
	}

	public long getLastStatisticsId() {
		return Preferences.getLastStatisticsId(context);
	}

	public void setLastStatisticsId(long id) {
		Preferences.setLastStatisticsId(context, id);
	}

	public void setProfileSex(String sex) {
		Preferences.setProfileSex(context, sex);
	}

	public void setProfileAge(String age) {
		Preferences.setProfileAge(context, age);
	}

	/**
	 * Remembers a known profile id (> 0) and returns the last one remembered, 0 when none.
	 */
	public int getLastProfileId(int id) {
		if (id > 0) {
			Preferences.setProfileId(context, id);
		}
		return Preferences.getProfileId(context);
	}

	/* ------------------------------------------------------------ animations */

	/**
	 * Slides in from height (negative: above) down to its place.
	 */
	public Animation upDownAnimation(int height) {
		return translate(height, 0);
	}

	/**
	 * Slides from its place up to height.
	 */
	public Animation downUpAnimation(int height) {
		return translate(0, height);
	}

	private Animation translate(int fromY, int toY) {
		Animation anim = new TranslateAnimation(0, 0, fromY, toY);
		anim.setDuration(300);
		anim.setFillAfter(true);
		return anim;
	}

	/* ------------------------------------------------------------ images */

	/**
	 * Catches an OutOfMemoryError of a large drawable; the view then keeps its image.
	 */
	public void setImageResource(ImageView view, int resId) {
		try {
			view.setImageResource(resId);
		} catch (OutOfMemoryError e) {
			Logger.e("setImageResource", e);
		}
	}

	/**
	 * Bounds of the next local image decodes.
	 */
	public void setMaxImgSize(int width, int height) {
		maxWidth = width;
		maxHeight = height;
	}

	public Bitmap changeBitmapGray(Bitmap bitmap) {
		try {
			Bitmap gray = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
			ColorMatrix matrix = new ColorMatrix();
			matrix.setSaturation(0);
			Paint paint = new Paint();
			paint.setColorFilter(new ColorMatrixColorFilter(matrix));
			new Canvas(gray).drawBitmap(bitmap, 0, 0, paint);
			return gray;
		} catch (OutOfMemoryError e) {
			Logger.e("changeBitmapGray", e);
			return null;
		}
	}

	/**
	 * Server address of a stored image by its type code (NetDto.NORMAL_IMG, VIDEO_IMG,
	 * PROFILE_IMG, PROFILE_IMG_NEW). Profile keys are "PROFILE_<id>".
	 */
	private String getImageUrl(String name, int type) {
		switch (type) {
			case NetDto.VIDEO_IMG:
				return NetDto.getVideoImageUrl(name);
			case NetDto.PROFILE_IMG:
				return NetDto.getProfileImgeUrl(name.replace("PROFILE_", ""));
			case NetDto.PROFILE_IMG_NEW:
				return NetDto.getProfileImgeNewUrl(name.replace("PROFILE_", ""));
			default:
				return NetDto.getImageUrl(name);
		}
	}

	public String getLastImgFileName(String url) {
		return url.substring(url.lastIndexOf("/") + 1);
	}

	/**
	 * Fetches url into file through a temporary file, so a broken transfer never leaves a
	 * half-written image under the real name.
	 */
	private void download(String url, File file) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(30000);
		conn.setReadTimeout(20000);
		conn.setUseCaches(false);
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode() + " : " + url);
			}
			File temp = new File(file.getPath() + ".tmp");
			InputStream in = conn.getInputStream();
			try {
				write(in, temp);
			} finally {
				in.close();
			}
			if (!temp.renameTo(file)) throw new IOException("rename failed : " + file);
		} finally {
			conn.disconnect();
		}
	}

	private void write(InputStream in, File file) throws IOException {
		FileOutputStream out = new FileOutputStream(file);
		try {
			byte[] buff = new byte[4096];
			for (int len; (len = in.read(buff)) != -1; ) {
				out.write(buff, 0, len);
			}
		} finally {
			out.close();
		}
	}

	/**
	 * Decodes file, sub-sampled by powers of two while both sides stay at least width x height (0
	 * = full size).
	 */
	private Bitmap readBitmap(File file, int width, int height) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 1;
		if (width > 0 && height > 0) {
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(file.getPath(), options);
			options.inJustDecodeBounds = false;
			while (options.outWidth / (options.inSampleSize * 2) >= width && options.outHeight / (options.inSampleSize * 2) >= height) {
				options.inSampleSize *= 2;
			}
		}
		FileInputStream in = new FileInputStream(file);
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
	}

	/**
	 * Worker-thread part of every loader: downloads the file when missing (or always, for
	 * refresh), then decodes it. Null on any failure.
	 */
	private Bitmap loadFile(File file, String url, boolean refresh, int width, int height) {
		try {
			if (refresh || !file.exists()) download(url, file);
			return readBitmap(file, width, height);
		} catch (IOException | OutOfMemoryError e) {
			Logger.e("SysUtil image " + url, e);
			return null;
		}
	}

	/**
	 * Runs loadFile off the UI thread and shows the result. Listeners: OnImgListener only after a
	 * successful load, OnImgPopupListener in every case (the popup then shows its close button).
	 */
	private class ImgTask extends AsyncTask<String, Void, Bitmap> {
		private ImageView view;
		private File file;
		private String url;
		private boolean refresh;
		private int width, height;
		private OnImgListener listener;
		private OnImgPopupListener popupListener;
		private BitmapCache cache;

		ImgTask(ImageView view, File file, String url, boolean refresh, int width, int height) {
			this.view = view;
			this.file = file;
			this.url = url;
			this.refresh = refresh;
			this.width = width;
			this.height = height;
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			return loadFile(file, url, refresh, width, height);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			done(result);
		}

		void done(Bitmap result) {
			if (result != null) {
				if (view != null) view.setImageBitmap(result);
				if (cache != null) cache.addBitmap(url, result);
				if (listener != null) listener.Event();
			}
			if (popupListener != null) popupListener.onImgPopup(result);
		}
	}

	/**
	 * A stored image is shown at once; a missing one is fetched in the background. With no view
	 * this only prefetches.
	 */
	private void loadImage(ImageView view, String url, File file, OnImgListener listener, OnImgPopupListener popupListener, BitmapCache cache) throws IOException {
		ImgTask task = new ImgTask(view, file, url, false, 0, 0);
		task.listener = listener;
		task.popupListener = popupListener;
		task.cache = cache;
		if (!file.exists()) {
			task.execute();
		} else if (view != null) {
			task.done(readBitmap(file, 0, 0));
		}
	}

	/**
	 * Popup images, stored under name in the image folder (KAKAO_POPUP, EVENT_POPUP_<id>,
	 * popup<file>).
	 */
	public void getURLResourcePopUp(ImageView view, String url, String name) throws IOException {
		loadImage(view, url, new File(imgDir, name), null, null, null);
	}

	public void getURLResourcePopUp(ImageView view, String url, String name, OnImgListener listener) throws IOException {
		loadImage(view, url, new File(imgDir, name), listener, null, null);
	}

	public void getURLResourcePopUp(ImageView view, String url, String name, OnImgPopupListener listener) throws IOException {
		loadImage(view, url, new File(imgDir, name), null, listener, null);
	}

	/**
	 * A URL image kept in the cache dir; with isCache also in the shared memory cache, keyed by URL.
	 */
	public void getURLCacheThumbNail(ImageView view, String url, BitmapCache cache, OnImgListener listener, boolean isCache) throws IOException {
		Bitmap map = isCache ? cache.getBitmap(url) : null;
		if (map != null) {
			view.setImageBitmap(map);
			listener.Event();
		} else {
			loadImage(view, url, new File(context.getCacheDir(), getLastImgFileName(url)), listener, null, isCache ? cache : null);
		}
	}

	public AsyncTask<String, Void, Bitmap> getURLResourceImg(ImageView view, String url) {
		return getURLResourceImg(view, url, false);
	}

	/**
	 * Loads through BitmapLoader, with the progress layout in the view's place while loading. gray
	 * shows the image in grayscale (expired coupons).
	 */
	public AsyncTask<String, Void, Bitmap> getURLResourceImg(final ImageView view, String url, boolean gray) {
		BitmapLoader loader = new BitmapLoader(context.getCacheDir().getPath() + File.separator);
		LinearLayout progressLayout = (LinearLayout) View.inflate(context, R.layout.layout_progressbar, null);
		BitmapLoader.OnCompleteListener listener = !gray ? null : new BitmapLoader.OnCompleteListener() {
			@Override
			public void onResult(Bitmap bitmap) {
				Bitmap map = bitmap == null ? null : changeBitmapGray(bitmap);
				if (map != null) view.setImageBitmap(map);
			}
		};
		return loader.loadBitmapTo(url, view, progressLayout, listener);
	}

	/**
	 * The stored image decoded at about width x height, or null when it is not stored.
	 */
	public Bitmap getLocalMetroImageBitmap(int width, int height, String name) {
		File file = new File(imgDir, name);
		try {
			return file.exists() ? readBitmap(file, width, height) : null;
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Loads the stored image in the background, fetching it by type first when missing. Type
	 * PROFILE_IMG_NEW always fetches the current picture.
	 */
	public AsyncTask<String, Void, Bitmap> getLocalMetroImageBitmap(ImageView view, int width, int height, String name, int type) {
		ImgTask task = new ImgTask(view, new File(imgDir, name), getImageUrl(name, type), type == NetDto.PROFILE_IMG_NEW, width, height);
		task.execute();
		return task;
	}

	/**
	 * A stored image at the size set by setMaxImgSize; no name (nothing downloaded yet) shows
	 * nothing.
	 */
	public void getLocalImageBitmap(ImageView view, String name, int type) {
		if (name == null) return;
		Bitmap map = type == NetDto.PROFILE_IMG_NEW ? null : getLocalMetroImageBitmap(maxWidth, maxHeight, name);
		if (map != null) {
			view.setImageBitmap(map);
		} else {
			getLocalMetroImageBitmap(view, maxWidth, maxHeight, name, type);
		}
	}

	/**
	 * Store product images: server images that AppImages replaces under the same name, loaded
	 * like any stored image.
	 */
	public void getLocalChangImageBitmap(ImageView view, String name, int type) {
		getLocalImageBitmap(view, name, type);
	}

	/**
	 * Worker thread only: the stored thumbnail of a video key, fetched when missing.
	 */
	public Bitmap loadBitMap(String videoKey, int type) {
		return loadFile(new File(imgDir, videoKey), getImageUrl(videoKey, type), false, maxWidth, maxHeight);
	}

	/**
	 * Worker thread only: stores a server image under its name (AppImages, "PROFILE_<id>").
	 */
	public void saveImage(String name, int type) {
		try {
			download(getImageUrl(name, type), new File(imgDir, name));
		} catch (IOException e) {
			Logger.e("saveImage " + name, e);
		}
	}

	/**
	 * Worker thread only: stores the image at url under name; its path, or null on failure.
	 */
	public String saveHttpImage(String url, String name) {
		File file = new File(imgDir, name);
		try {
			download(url, file);
			return file.getPath();
		} catch (IOException e) {
			Logger.e("saveHttpImage " + url, e);
			return null;
		}
	}

	/**
	 * Worker thread only: fetches the loading-image zip and unpacks its files into the image
	 * folder (folders inside the zip are flattened).
	 */
	public void downLoadLoading(String zipUrl) throws IOException {
		File zip = new File(context.getCacheDir(), "loading.zip");
		download(zipUrl, zip);
		ZipInputStream in = new ZipInputStream(new FileInputStream(zip));
		try {
			for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
				if (!entry.isDirectory()) write(in, new File(imgDir, new File(entry.getName()).getName()));
			}
		} finally {
			in.close();
			zip.delete();
		}
	}

	/**
	 * Deletes every stored image whose name starts with prefix.
	 */
	public void deleteImg(String prefix) {
		File[] files = imgDir.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.getName().startsWith(prefix)) file.delete();
			}
		}
	}

	public void deleteResource(String name) {
		new File(imgDir, name).delete();
	}
}
