// Stands in for the missing native library libelbevik_global.so (download and local-file part of ElbeVik):
// fetches GET <elbevik.host>/sdk/downLoad into the folder set by setFilePath and keeps, per user, a JSON
// record of the files (.info_<userId>.json in that folder) for the file list, info and play calls.
package stub.sdk;

import com.elbevik.sdk.core.ElbeVik;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ElbeVik.class)
public class ShadowElbeVik {
	static volatile String userAgent;
	private static String filePath, headerPath, cachePath, playFile;
	// status of the current download; stop is set to -2 (cancel) or -3 (pause) from other threads
	private static volatile boolean downloading;
	private static volatile int errorCode, stop;
	private static volatile long size, total;

	public static void reset() {
		userAgent = filePath = headerPath = cachePath = playFile = null;
		downloading = false;
		errorCode = stop = 0;
		size = total = 0;
	}

	@Implementation
	protected void setUserAgent(String caller) {
		userAgent = caller;
	}

	@Implementation
	protected long downLoad(String videoId, String userId, String videoKey, int extStorageAvailableMB) {
		// Blocks until done, paused or cancelled: the caller (a thread of Core) reads the final status right after.
		stop = 0;
		errorCode = 0;
		size = total = 0;
		downloading = true;
		File file = new File(filePath, videoId + "_" + userId + ".mp4");
		try {
			long have = isExist(videoId, userId) ? 0 : file.length();
			// videoKey carries "&market=.." and is pasted into the query as it is
			HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("elbevik.host") + "/sdk/downLoad?videoId=" + enc(videoId) + "&videoKey=" + videoKey + "&userId=" + enc(userId)).openConnection();
			if (userAgent != null) c.setRequestProperty("User-Agent", userAgent);
			String auth = ShadowElbeVikPortal.auth;
			if (auth != null && !auth.isEmpty()) c.setRequestProperty("Authorization", "OAuth " + auth);
			if (have > 0) c.setRequestProperty("Range", "bytes=" + have + "-");
			int code = c.getResponseCode();
			if (code >= 400) {
				errorCode = -code;
			} else {
				if (code != HttpURLConnection.HTTP_PARTIAL) have = 0;
				size = have;
				total = have + c.getContentLengthLong();
				if (total / 1048576L > extStorageAvailableMB) {
					errorCode = -9;
				} else {
					String title = header(c, "X-Title", videoId);
					JSONObject entry = new JSONObject().put("file", file.getName()).put("videoid", videoId).put("userid", userId)
							.put("videokey", videoKey.split("&")[0]).put("title", title)
							.put("subtitle", header(c, "X-SubTitle", title + "||" + title))
							.put("HasInteractiveContent", Boolean.parseBoolean(header(c, "X-HasInteractiveContent", "false")))
							.put("InteractiveContentKey", header(c, "X-InteractiveContentKey", "")).put("download", false);
					file.getParentFile().mkdirs();
					save(userId, videoId, entry);
					try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(file, have > 0)) {
						byte[] buf = new byte[65536];
						int n;
						// bytes that arrive after a pause or cancel are not written: a resume asks for them again
						while ((n = in.read(buf)) > 0 && stop == 0) {
							out.write(buf, 0, n);
							size += n;
						}
					}
					if (stop == -2) remove(videoId, userId);
					else if (stop == 0) save(userId, videoId, entry.put("download", true));
					errorCode = stop;
				}
			}
		} catch (IOException | JSONException e) {
			errorCode = -1;
		}
		downloading = false;
		return size;
	}

	@Implementation
	protected String getDownLoadStatus() {
		return "{\"isdownload\":" + downloading + ",\"errorcode\":" + (downloading ? 0 : errorCode) + ",\"size\":" + size + ",\"total\":" + total + "}";
	}

	@Implementation
	protected String reqDownLoadVerified(String videoId, String videoKey, String userId, String uuId, int serviceType, int telecomType) {
		return play(videoId, userId);
	}

	@Implementation
	protected String getPlayPath(String videoId, String videoKey, String userId, String uuId, int serviceType) {
		return play(videoId, userId);
	}

	@Implementation
	protected void setFilePath(String path) {
		filePath = path;
	}

	@Implementation
	protected void setHeaderPath(String path) {
		headerPath = path;
	}

	@Implementation
	protected void setFilePathCache(String path) {
		cachePath = path;
	}

	@Implementation
	protected String getLastFileInfo(String userId) {
		JSONObject last = null;
		JSONArray list = list(userId);
		for (int i = 0; i < list.length(); i++)
			if (list.optJSONObject(i).optBoolean("download")) last = list.optJSONObject(i);
		return info(last);
	}

	@Implementation
	protected boolean isExistFile(String videoId, String userId) {
		return isExist(videoId, userId);
	}

	@Implementation
	protected String getFilePath() {
		return filePath;
	}

	@Implementation
	protected String getFilePathCache() {
		return cachePath;
	}

	@Implementation
	protected String getHeaderPath() {
		return headerPath;
	}

	@Implementation
	protected String getFileList(String userId) {
		return "{\"info\":" + list(userId) + "}";
	}

	@Implementation
	protected String getFileInfo(String videoId, String userId) {
		return info(find(videoId, userId));
	}

	@Implementation
	protected int getFileListSize(String userId) {
		int n = 0;
		JSONArray list = list(userId);
		for (int i = 0; i < list.length(); i++)
			if (list.optJSONObject(i).optBoolean("download")) n++;
		return n;
	}

	@Implementation
	protected void downloadPause() {
		if (downloading) stop = -3;
	}

	@Implementation
	protected void downloadCancel() {
		if (downloading) stop = -2;
	}

	@Implementation
	protected void removeFile(String videoId, String userId) {
		remove(videoId, userId);
	}

	@Implementation
	protected int removePlayFile() {
		int removed = playFile != null && new File(playFile).delete() ? 1 : 0;
		playFile = null;
		return removed;
	}

	@Implementation
	protected void Final() {
		downloadPause();
	}

	@Implementation
	protected void setLog(boolean TerminalLog) {
	}

	@Implementation
	protected long getFileSize(String videoId, String userId) {
		JSONObject entry = find(videoId, userId);
		return entry == null ? 0 : new File(filePath, entry.optString("file")).length();
	}

	// The play file is a copy of the download (in the cache folder, else the download folder); removePlayFile deletes it.
	private static String play(String videoId, String userId) {
		try {
			if (!isExist(videoId, userId))
				return new JSONObject().put("errorcode", -1).put("playerid", 0).put("result", "file not found").toString();
			File copy = new File(cachePath != null ? cachePath : filePath, "play_" + videoId + ".mp4");
			copy.getParentFile().mkdirs();
			Files.copy(new File(filePath, find(videoId, userId).getString("file")).toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
			playFile = copy.getPath();
			return new JSONObject().put("errorcode", 0).put("playpath", playFile).put("playerid", System.currentTimeMillis()).put("result", "OK").toString();
		} catch (IOException | JSONException e) {
			return "{\"errorcode\":-10,\"playerid\":0,\"result\":" + JSONObject.quote(String.valueOf(e)) + "}";
		}
	}

	private static String enc(String s) {
		return URLEncoder.encode(String.valueOf(s), StandardCharsets.UTF_8);
	}

	// episode details sent by the server along with the media, URL-encoded
	private static String header(HttpURLConnection c, String name, String dflt) {
		String v = c.getHeaderField(name);
		return v == null ? dflt : URLDecoder.decode(v, StandardCharsets.UTF_8);
	}

	private static String info(JSONObject entry) {
		return "{\"info\":" + (entry == null ? "null" : entry.toString()) + "}";
	}

	private static boolean isExist(String videoId, String userId) {
		JSONObject entry = find(videoId, userId);
		return entry != null && entry.optBoolean("download") && new File(filePath, entry.optString("file")).exists();
	}

	private static File record(String userId) {
		return new File(filePath, ".info_" + userId + ".json");
	}

	private static synchronized JSONArray list(String userId) {
		try {
			File f = record(userId);
			return f.exists() ? new JSONArray(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)) : new JSONArray();
		} catch (IOException | JSONException e) {
			return new JSONArray();
		}
	}

	private static JSONObject find(String videoId, String userId) {
		JSONArray list = list(userId);
		for (int i = 0; i < list.length(); i++)
			if (list.optJSONObject(i).optString("videoid").equals(videoId)) return list.optJSONObject(i);
		return null;
	}

	// replaces the user's entry for videoId (entry == null: drops it); a saved entry goes to the end of the list
	private static synchronized void save(String userId, String videoId, JSONObject entry) throws IOException {
		JSONArray list = list(userId), kept = new JSONArray();
		for (int i = 0; i < list.length(); i++)
			if (!list.optJSONObject(i).optString("videoid").equals(videoId)) kept.put(list.optJSONObject(i));
		if (entry != null) kept.put(entry);
		Files.write(record(userId).toPath(), kept.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void remove(String videoId, String userId) {
		new File(filePath, videoId + "_" + userId + ".mp4").delete();
		try {
			if (record(userId).exists()) save(userId, videoId, null);
		} catch (IOException e) {
		}
	}
}
