/*
 * load runs Network, which does a GET on urlPath off the UI thread, keeps the raw body in readData
 * and stores the uppercased "type"; for IMAGE it also downloads and downsamples the "src" picture
 * into adImg. The task returns this object only when every step succeeded and returns null
 * otherwise. pareseData then builds a SLOT or plain values for that type and calls one listener
 * method, if a listener is set. A MOVIE response also hands its "adtime" array to ADLms, which
 * fires only once callLms runs.
 */
package kr.co.norlanex.elbevik.network;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import kr.co.norlanex.elbevik.util.Logger;
import kr.co.norlanex.elbevik.util.SysUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches one ad description, parses it on the UI thread and reports through OnJalvodexAdListener.
 * Tracking entries from a MOVIE response are handed to ADLms.
 */
public class JalvodexAD extends ADLms {
	public static final int REQUEST_DAWIN_AD = 0x090;
	public static final int REQUEST_MAN_AD = 0x091;
	public static final int REQUEST_IMA_AD = 0x092;
	public static final int REQUEST_VPOOL_AD = 0x093;
	private final String DESC_URL = "http://api.example";
	private final String DESC = "description_url=";
	private final String INFO = "/VideoInfo/Index/%d";

	private Context context;
	private SysUtil util;
	private Network network;
	private String type;
	private String urlPath;
	private Bitmap adImg;
	private SLOT slot;
	/**
	 * The field has the same name as the interface, and Java resolves the name to the field when
	 * it is used to call a method, so calls such as OnJalvodexAdListener.finished go to this
	 * listener instance.
	 */
	private OnJalvodexAdListener OnJalvodexAdListener;
	/**
	 * Raw response body set by the background task; pareseData reports "ERROR" while it is null.
	 */
	private String readData;
	
	public JalvodexAD(Context context) {
		this.context = context;
		util = new SysUtil(context);
	}
	
	public void load() {
		network = new Network();
		network.execute(this);
	}

	public void setUrlPath(String path) {
		this.urlPath = path;
	}

	public String getUrlPath() {
		return this.urlPath;
	}

	public SLOT getSlot() {
		return this.slot;
	}
	
	public Bitmap getAdImg() {
		return adImg;
	}

	public void setAdImg(Bitmap adImg) {
		this.adImg = adImg;
	}

	public void setSlot(SLOT slot) {
		this.slot = slot;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public OnJalvodexAdListener getOnJalvodexAdListener() {
		return OnJalvodexAdListener;
	}

	public void setOnJalvodexAdListener(OnJalvodexAdListener onJalvodexAdListener) {
		this.OnJalvodexAdListener = onJalvodexAdListener;
	}
	
	private void readAdvertData(String data) {
		readData = data;
	}
	
	/**
	 * True only when the xlarge bits are set in screenLayout, so large and smaller screens count
	 * as non-tablets.
	 */
	private boolean isTablet(Context context) {
		int xlargeBit = Configuration.SCREENLAYOUT_SIZE_XLARGE;
		Configuration config = context.getResources().getConfiguration();
	    return (config.screenLayout & xlargeBit) == xlargeBit;
	}
	
	public String getDescriptionUrl(int videoKey) throws UnsupportedEncodingException {
		String desc = URLEncoder.encode(DESC_URL + String.format(INFO, videoKey), "utf-8");
		return DESC + desc;
	}

	/**
	 * The code is chosen by screen size, not taken from the response, and is only used for the
	 * DAWIN slot.
	 */
	private String getScdCode() {
		return isTablet(context) ? "02020203" : "02020202";
	}

	/**
	 * A null result, from any failed load, or missing data gives "ERROR", an unknown type gives
	 * "OVER", and any missing required key or non-numeric time is caught below as "ERROR".
	 */
	private void pareseData(JalvodexAD result) {
		Logger.debug(Logger.DEBUG.DEBUG, "JalvodexAD -> pareseData start");
        Logger.debug(Logger.DEBUG.DEBUG, "JalvodexAD -> result" + result);

		if (OnJalvodexAdListener != null) {
			if (result == null) OnJalvodexAdListener.adVertError("ERROR");
			else {
				if (readData == null) OnJalvodexAdListener.adVertError("ERROR");
				else {
					try {
						JSONObject json = new JSONObject(readData);
						String type = result.getType();
						Logger.debug(Logger.DEBUG.DEBUG, "JalvodexAD -> parseData() type : " + type);
						String nextAd;
						if ("DAWIN".equals(type)) {
							nextAd = null;
							if (json.has("next")) nextAd = json.getString("next");
							// gcd, mcd, pcd and ccd are required; "next" is optional and stays
							// null when absent.
							json = json.getJSONObject("slot");
							slot = new SLOT();
							slot.gcd = json.getString("gcd");
							slot.mcd = json.getString("mcd");
							slot.pcd = json.getString("pcd");
							slot.ccd = json.getString("ccd");
							slot.next = nextAd;
							slot.scd = getScdCode();
							OnJalvodexAdListener.finished(result);
						} else if ("MEZZO".equals(type)) {
							nextAd = null;
							if (json.has("next")) nextAd = json.getString("next");
							json = json.getJSONObject("slot");
							slot = new SLOT();
							slot.windowId = json.getString("windowId");
							slot.appId = json.getString("appId");
						
							slot.next = nextAd;
							OnJalvodexAdListener.finished(result);
						} else if ("IMA".equals(type)) {
							Logger.debug(Logger.DEBUG.DEBUG, "TYPE : [" + type + "]");
							nextAd = null;
							if (json.has("next")) nextAd = json.getString("next");
							json = json.getJSONObject("slot");
							slot = new SLOT();
							slot.url = json.getString("url");
							slot.next = nextAd;
							OnJalvodexAdListener.finished(result);
						}  else if ("VPOOL".equals(type)) {
							Logger.debug(Logger.DEBUG.DEBUG, "TYPE : [" + type + "]");
							nextAd = null;
							if (json.has("next")) nextAd = json.getString("next");
							json = json.getJSONObject("slot");
							slot = new SLOT();
							slot.preroll = json.getString("preroll");
							slot.category_1 = json.getString("category_1");
							slot.category_2 = json.getString("category_2");
							slot.skip = json.getString("skip");
							slot.scale = json.getString("scale");
							slot.next = nextAd;
							OnJalvodexAdListener.finished(result);
						} else if ("OVERLAY".equals(type)) {
							Logger.debug(Logger.DEBUG.DEBUG, "TYPE : [" + type + "]");
							json = json.getJSONObject("slot");
							slot = new SLOT();
							slot.subType = json.getString("subType");
							slot.url = json.getString("url");
							slot.adtime = json.getString("adtime");
							JSONArray size = json.getJSONArray("size");
							JSONObject s;
							String w, h;
							// Walks the sizes in order, keeping the last one narrower than the
							// window and stopping at the first that is not; with window 1080 and
							// widths 320, 728 and 1280 it keeps 728, and if the first width
							// already reaches 1080, WIDTH and HEIGHT stay 0.
							int RWIDTH = util.getWindowWidth(), WIDTH = 0, HEIGHT = 0;
							int land, port;
							// take the largest size that is still narrower than the window
							for (int i=0; i < size.length(); i++) {
								s = (JSONObject) size.get(i);
								w = s.getString("w");
								h = s.getString("h");
								if (w != null) {
									land = Integer.parseInt(w);
									port = Integer.parseInt(h);
									if (RWIDTH <= land) break;
									Logger.debug(Logger.DEBUG.DEBUG, "WIDTH : [" + RWIDTH + "] w : [" + land + "]");
									WIDTH = land;
									HEIGHT = port;
								}
							}
							
							// The slot's adtime string becomes the skip time passed to the
							// listener.
							int skipTime = Integer.parseInt(slot.adtime);
							OnJalvodexAdListener.overLay(result, slot.subType, WIDTH, HEIGHT, skipTime);
						} else if ("MOVIE".equals(type)) {
							String strSkipTime;
							String playUrl = json.getString("src");
							String onclick = null;
							strSkipTime = json.getString("skip");
							
							if (json.has("onclick")) onclick = json.getString("onclick");

							// Only an otype of 1 opens the browser; a missing or non-numeric otype
							// keeps the default false and does not stop parsing.
							boolean showBrowser = false;
							try {
								if (Integer.parseInt(json.getString("otype"))==1) showBrowser = true;
								else showBrowser = false;
						    } catch (JSONException e) {
						    } catch (NumberFormatException e) {
						    }

							// A non-array adtime is only logged, so the video still plays, just
							// without tracking entries.
							if (!json.isNull("adtime")) {
								try {
									JSONArray adTime = json.getJSONArray( "adtime" );
									setLmsData(adTime);
						    	} catch (JSONException e) {
						    		Logger.e("JalvodexAD", e);
						    	}
							}
							
							int skipTime = Integer.parseInt(strSkipTime);
							OnJalvodexAdListener.localVideoPlay(result, playUrl, skipTime, onclick, showBrowser);
						} else if ("IMAGE".equals(type)) {
							String strSkipTime;
							String strEndTime;
							// Decoded during the background load; a failed image load makes the
							// result null, so this branch is only reached with an image.
							Bitmap adImg = getAdImg();
							strSkipTime = json.getString("skip");
							strEndTime = json.getString("end");
							String onclick = null;

							if (json.has("onclick")) onclick = json.getString("onclick");

							boolean showBrowser = false;
							try {
								if (Integer.parseInt(json.getString("otype"))==1) showBrowser = true;
								else showBrowser = false;
						    } catch (JSONException e) {
						    	Logger.e("JalvodexAD", e);
						    } catch (NumberFormatException e) {
						    }

							int skipTime = Integer.parseInt(strSkipTime);
							int endTime = Integer.parseInt(strEndTime);
							OnJalvodexAdListener.overLay(result, adImg, skipTime, endTime, onclick, showBrowser);
						} else OnJalvodexAdListener.adVertError("OVER");
					} catch (JSONException | NumberFormatException e) {
						OnJalvodexAdListener.adVertError("ERROR");
					}
				}
			}
		}
	}

	/**
	 * Runs the download in doInBackground and hands the result to pareseData on the UI thread
	 * through onPostExecute.
	 */
	class Network extends AsyncTask<JalvodexAD, JalvodexAD, JalvodexAD> {
		private JalvodexAD dtoResult = null;
		
		@Override
		protected JalvodexAD doInBackground(JalvodexAD... params) {
			try {
				JalvodexAD dto = params[0];
				String strUrl = dto.getUrlPath();
				Logger.net(strUrl);
				final URL url = new URL(strUrl);

				// The flag is static, so it also applies to connections opened later in the
				// process, including loadImg; redirects for this request are not followed.
				HttpURLConnection.setFollowRedirects(false);
		        HttpURLConnection conn = null;
		        conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(10 * 1000);
				conn.setReadTimeout(10 * 1000);
				conn.setUseCaches(false);

				int responseCode = conn.getResponseCode();
		        String message = conn.getResponseMessage();
		        Logger.net("RESPONSE MESSAGE : ["+message+"]["+responseCode+"]");

		    	InputStream is;
		    	// For codes of 400 and above the error body is read instead, so a failure body
		    	// still reaches the JSON step below.
		    	if (responseCode < 400) is = conn.getInputStream();
		    	else is = conn.getErrorStream();

		    	BufferedInputStream bis = new BufferedInputStream(is);
		    	ByteArrayOutputStream os = new ByteArrayOutputStream();
				byte[] buff = new byte[4048];
				int readCount = 0;
				try {
					while (true) {
						readCount = bis.read(buff);
						if (readCount == -1) break;
						else os.write(buff, 0, readCount);
					}
				} finally {
					try {
						bis.close();
					} finally {
						conn.disconnect();
					}
				}
				String result = new String(os.toByteArray(), "utf-8");
				Logger.debug(Logger.DEBUG.INFO, "NETWOR RESULT : [" + result + "]");
				// Stored before parsing; if parsing then fails the task returns null, and
				// pareseData reports "ERROR" without reading it.
				dto.readAdvertData(result);
				JSONObject json = new JSONObject(result);
				String type = json.getString("type").toUpperCase();
				dto.setType(type);

				if ("IMAGE".equals(type)) {
					String strImgUrl = json.getString("src");
					Bitmap img = loadImg(strImgUrl);
					// Stores the image on the outer instance, which is the same object as dto when
					// the task was started by load.
					setAdImg(img);
				}
				
				// Set only after every step, so any caught exception leaves the result null.
				dtoResult = dto;
			} catch (MalformedURLException e) {
				Logger.e("doInBackground", e);
			} catch (IOException e) {
				Logger.e("IOException", e);
			} catch (JSONException e) {
				Logger.e("JSONException", e);
			}
			
			return dtoResult;
		}
		
		/**
		 * A status of 400 or above, or an image that cannot be decoded, throws IOException, which
		 * makes the whole load fail.
		 */
		private Bitmap loadImg(String strImgUrl) throws IOException {
			URL imgUrl = new URL(strImgUrl);
			HttpURLConnection conn = (HttpURLConnection) imgUrl.openConnection();

			int size = conn.getContentLength();
			Logger.debug(Logger.DEBUG.DEBUG, "IMAGE : " + 
							"RESPONSE_MESSAGE[" + conn.getResponseMessage() + "] " + 
							"| RESPONSE_CODE : [" + conn.getResponseCode() + "] " + 
							"| CONTENT SIZE : [" + size + "]");
			
			int resCode = conn.getResponseCode();
			Bitmap map;
			try {
				if (resCode >= 400) throw new IOException();

				map = decodeBitmap(conn.getInputStream());
			} finally {
				conn.disconnect();
			}
			if (map == null) throw new IOException();

			return map;
		}

		/**
		 * Copies the stream into one fixed cache file that each load overwrites, then decodes it
		 * in two passes: bounds first, then pixels.
		 */
		private Bitmap decodeBitmap(InputStream inputStream) throws IOException {
			Bitmap bitmap = null;
			try {
				String filePath = context.getCacheDir() + File.separator + "imgCache"; 
				File file = new File(filePath);
				if (file.exists()) {
					file.delete();file.createNewFile();
				}
				
				int res = 0;
				DataInputStream di = new DataInputStream(inputStream);
				FileOutputStream fos = new FileOutputStream(file);
				byte[] buff = new byte[4048];
				int len;
				try {
					while (true) {
						len = di.read(buff);
						if (len < 0) break;
						res += len;
						fos.write(buff, 0, len);
						fos.flush();
					}
				} finally {
					try {
						fos.close();
					} finally {
						di.close();
					}
				}
				
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(filePath, options);
				
				// For a 1920x1080 image: 2073600 pixels is at least 230400, the rounded log2 of
				// 1920/640 is 2, so inSampleSize is 4 and the bitmap comes out 480x270; smaller
				// images use the default sample size.
				int size = options.outHeight * options.outWidth;
				
				// downsample large images so the longer side is about 640 pixels
				if (size >= 640 * 360) options.inSampleSize = (int)Math.pow(2, (int) Math.round(Math.log(640.0/ (double) Math.max(options.outHeight, options.outWidth)) / Math.log(0.5)));
				options.inJustDecodeBounds = false;
				
				bitmap = BitmapFactory.decodeFile(filePath, options);
				
			} catch (OutOfMemoryError e) {
				bitmap = null;
			}
			
			return bitmap;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			if (OnJalvodexAdListener != null) OnJalvodexAdListener.onLoad();
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
			
			onPostExecute(dtoResult);
		}
		
		@Override
		protected void onCancelled(JalvodexAD result) {
			super.onCancelled(result);

			onPostExecute(result);
		}
		
		@Override
		protected void onPostExecute(JalvodexAD result) {
			super.onPostExecute(result);
			pareseData(result);
		}
		
		@Override
		protected void onProgressUpdate(JalvodexAD... result) {
			super.onProgressUpdate(result);
			
			if (OnJalvodexAdListener != null) OnJalvodexAdListener.loading(result[0]);
		}
	}

	/**
	 * onLoad fires before the download; a successful load then gets finished, localVideoPlay or
	 * one of the two overLay forms, and a failure gets adVertError with "ERROR" or "OVER".
	 */
	public interface OnJalvodexAdListener {
		public void onLoad();
		public void loading(JalvodexAD result);
		public void finished(JalvodexAD result);
		public void localVideoPlay(JalvodexAD result, String urlPath, int skipTime, String clickUrl, boolean showBrowser);
		public void overLay(JalvodexAD result, Bitmap adImg, int skipTime, int endime, String clickUrl, boolean showBrowser);

		public void overLay(JalvodexAD result, String type, int width, int height, int skipTime);
		
		public void adVertError(String state);
	}

	/**
	 * Filled per type: DAWIN sets the four codes, scd and next; MEZZO sets windowId, appId and
	 * next; IMA sets url and next; VPOOL sets its five fields and next; OVERLAY sets subType, url
	 * and adtime. Other fields stay null.
	 */
	public class SLOT {
		public String gcd;				// 글로벌 CODE
		public String mcd;				// 미디어 CODE
		public String pcd;				// PUBLISHER CODE
		public String ccd;				// CHANNEL CODE
		public String scd;				// IMP CHANNEL CODE
		public String width;
		public String height;
		public String next;
		public String url;
		public String subType;
		public String adtime;			// 노출 시간
		
		public String windowId;			// mezzo
		public String appId;			// mezzo
		
		public String preroll;			// vpool
		public String category_1;		// vpool
		public String category_2;		// vpool
		public String skip;				// vpool
		public String scale;			// vpool
	}
}
