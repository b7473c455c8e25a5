/*
 * Holds one lazily made instance per process that screens share to record which screens are open
 * and what a cast session is playing. The screen history is an ordered list whose last entry is
 * the newest; the play state is a set of plain fields that initHistory resets together. The play
 * list is walked by finding the current Session's position on each call rather than by storing an
 * index, so it stays right when pageData or sessionData is replaced from outside.
 */
package kr.co.norlanex.elbevik.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;

import kr.co.norlanex.elbevik.share.Session;

/**
 * Process-wide cast state: the screen history (TaskInfo) and what is being cast (play id, URL,
 * position, current Session and its play list). The cast preferences live in the default
 * SharedPreferences, where the cast library's Utils.getFloatFromPreference reads them back.
 */
public class CastInfo {
	/**
	 * Keys in the default SharedPreferences; setVolumeIncrement writes the first, and
	 * isDestroyOnExit only reads the second.
	 */
	private static final String VOLUME_INCREMENT = "volume-increment";
	private static final String DESTROY_ON_EXIT = "destroy-on-exit";

	/**
	 * Created on the first getInstance call; the static synchronized method keeps two threads from
	 * each making one.
	 */
	private static CastInfo instance;

	private final ArrayList<TaskInfo> taskHistory = new ArrayList<TaskInfo>();

	private String deviceId;
	private boolean host;
	private long playId;
	private String playUrl;
	private int position;
	private Session pageData;
	private ArrayList<Session> sessionData;
	private boolean autoPlay;
	private boolean singleMode;

	private CastInfo() {
	}

	public static synchronized CastInfo getInstance() {
		if (instance == null) {
			instance = new CastInfo();
		}
		return instance;
	}

	public void setVolumeIncrement(Context context, float increment) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		// commit writes synchronously and returns only after the value is stored.
		pref.edit().putFloat(VOLUME_INCREMENT, increment).commit();
	}

	public boolean isDestroyOnExit(Context context) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		// An unset key reads as false.
		return pref.getBoolean(DESTROY_ON_EXIT, false);
	}

	public boolean isFtu(Context context) {
		return Preferences.isFtu(context);
	}

	public void setFtu(Context context) {
		Preferences.setFtu(context);
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getDeviceId() {
		return deviceId;
	}

	// 화면 히스토리
	public boolean hasTaskHistory(TaskInfo info) {
		// contains and remove go by TaskInfo.equals, so a TaskInfo added twice needs two removals.
		return taskHistory.contains(info);
	}

	public void setTaskHistory(TaskInfo info) {
		taskHistory.add(info);
	}

	public void removeTaskHistory(TaskInfo info) {
		taskHistory.remove(info);
	}

	public void removeLastTaskHistory() {
		// Guards the empty list, where size() - 1 is -1 and remove would throw.
		if (!taskHistory.isEmpty()) {
			taskHistory.remove(taskHistory.size() - 1);
		}
	}

	public void taskHistoryClear() {
		taskHistory.clear();
	}

	/**
	 * Clears the playback state; the screen history and settings stay.
	 */
	public void initHistory() {
		host = false;
		playId = 0;
		playUrl = null;
		position = 0;
		pageData = null;
		sessionData = null;
		autoPlay = false;
		singleMode = false;
	}

	public boolean hasData() {
		return pageData != null && sessionData != null;
	}

	/**
	 * Index of the current Session in the play list, matched by id since Sessions come back
	 * parcelled from other screens. -1 when absent.
	 */
	private int currentIndex() {
		if (pageData == null || sessionData == null) return -1;
		for (int i = 0; i < sessionData.size(); i++) {
			Session s = sessionData.get(i);
			if (s == pageData || (s != null && s.getId() == pageData.getId())) return i;
		}
		return -1;
	}

	public boolean hasNextSession() {
		int index = currentIndex();
		// Example: a list of three with the current Session at index 2 gives 3 < 3, false; index
		// -1 (no match, or no data) is false too, which keeps a null sessionData from being read.
		return index >= 0 && index + 1 < sessionData.size();
	}

	public Session getNextSession() {
		if (!hasNextSession()) return null;
		// Moves pageData forward, so repeated calls walk the list; currentIndex is looked up again
		// because hasNextSession does not return it.
		pageData = sessionData.get(currentIndex() + 1);
		return pageData;
	}

	public Session getPrevSession() {
		int index = currentIndex();
		// At the first entry (0) or with no match (-1), null is returned and pageData is left
		// unchanged.
		if (index <= 0) return null;
		pageData = sessionData.get(index - 1);
		return pageData;
	}

	public void setHost(boolean host) {
		this.host = host;
	}

	public void setPlayId(long playId) {
		this.playId = playId;
	}

	public long getPlayId() {
		return playId;
	}

	public void setPlayUrl(String url) {
		this.playUrl = url;
	}

	public String getPlayUrl() {
		return playUrl;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getPosition() {
		return position;
	}

	public void setPageData(Session data) {
		this.pageData = data;
	}

	public Session getPageData() {
		return pageData;
	}

	public void setSessionData(ArrayList<Session> data) {
		this.sessionData = data;
	}

	public ArrayList<Session> getSessionData() {
		return sessionData;
	}

	public void setAutoPlay(boolean autoPlay) {
		this.autoPlay = autoPlay;
	}

	public void setSingleMode(boolean single) {
		this.singleMode = single;
	}

	public boolean isSingleMode() {
		return singleMode;
	}
}
