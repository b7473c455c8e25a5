/*
 * Drives Chromecast playback of sessions. Before each item plays, it sends a statistics-open
 * request. The result listener reads the play URL, records the statistics id and loads the media
 * through the cast manager. Remote status and metadata callbacks update the stored position, the
 * host flag and the played flag. When an item ends, onComplete sends statistics-out for the
 * current id, then moves to the next session or clears history. The CastInfo singleton and the
 * selContent and playOpen fields tie these steps together, so loadPlay(Session) must set
 * selContent before its request's result arrives.
 */
package kr.co.norlanex.elbevik.chromecast;

import android.content.Context;
import android.widget.Toast;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;

import kr.co.norlanex.elbevik.chromecastlibrary.cast.exceptions.CastException;
import kr.co.norlanex.elbevik.chromecastlibrary.cast.exceptions.NoConnectionException;
import kr.co.norlanex.elbevik.chromecastlibrary.cast.exceptions.TransientNetworkDisconnectionException;
import kr.co.norlanex.elbevik.data.CastInfo;
import kr.co.norlanex.elbevik.global.R;
import kr.co.norlanex.elbevik.network.NetDto;
import kr.co.norlanex.elbevik.network.Network;
import kr.co.norlanex.elbevik.share.Session;
import kr.co.norlanex.elbevik.util.Logger;
import kr.co.norlanex.elbevik.util.SysUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the network listener only so it can pass itself to statistics-out requests; its own
 * callbacks ignore every result.
 */
public class ElbeVikCastProc implements Network.OnNetworkListener {

	private Context				context = null;

	private CastInfo			castInfo = null;
	private SysUtil				util = null;

	private VideoCastManager	mCastManager;

	private String				deviceId = null;

	private Network				playOpen = null;
	private Network				playOut= null;

	/**
	 * Session whose statistics-open request is pending or whose media was last loaded; both
	 * loadPlay methods and the result listener read it.
	 */
	private	Session				selContent = null;

	/**
	 * True while the remote player reports paused, buffering or playing, and false after a
	 * finished or canceled idle; onComplete uses it to decide whether to advance.
	 */
	private boolean				isPlayed = false;

	// Set when a pending statistics-open request is cancelled; cleared when a new one is sent.
	private boolean				isCacel = false;

	// 재생 통계 요청 결과 처리
	private Network.OnNetworkListener onLoadPlayListener = new Network.OnNetworkListener() {
		// While the flag is set, results delivered to this listener are skipped.
		@Override
		public void onNetworkCancel() {
			// A cancel that arrives after a newer request was sent must not skip that request.
			if (playOpen == null) {
				isCacel = true;
			}
		}

		// Handles the statistics-open reply. A null result is a network error. Success true loads
		// the returned PlayUrl. Success false skips to the next session if there is one, or else
		// stops with a play error. Returns false on every path.
		@Override
		public boolean onNetworkResult(NetDto data) {
			Logger.chromecast("ElbeVikCastProc -> OnNetworkListener onNetworkResult start");

			if (!isCacel) {
				String result = data.getResultMsg();
				Logger.play("DEBUG : " + result);
				try {
					if (result == null){
						Toast.makeText(context, R.string.strNetworkError, Toast.LENGTH_SHORT).show();

						if (mCastManager != null) {
							if (mCastManager.isRemoteMoviePlaying() || mCastManager.isRemoteMoviePaused()) {

								mCastManager.stop();
							}
							mCastManager.onFailed(R.string.strNetworkError, 4);
						}
					} else {
						// Expects an object shaped like {Success, Result:{PlayUrl, IsPreview,
						// PlayerId}}; any missing key throws JSONException and lands in the
						// network-error branch.
						JSONObject Json = new JSONObject(result);
						boolean isSuccess =  Json.getBoolean("Success");

						if (isSuccess) {

							Json = Json.getJSONObject("Result");
							String path = Json.getString("PlayUrl");
							boolean isPreview = Json.getBoolean("IsPreview");
							long statisticsId = Json.getLong("PlayerId");

							// Saved so the next statistics-open request in loadPlay(Session) sends
							// it as the last statistics id.
							util.setLastStatisticsId(statisticsId);

							try {
								loadPlay(isPreview, statisticsId, path);
							}catch(Exception e){
								Logger.e("StartError :", e);
								if(mCastManager != null) {
									mCastManager.onFailed(R.string.strPlayError, 4);
								}
							}
						} else {  // 재생 금지 별도 처리
							// Playback refused: with a next session, rebind the page data and skip
							// ahead; with none, stop any remote media and report failure.
							if (mCastManager != null) {

								if (castInfo.hasData() && castInfo.hasNextSession()) {
									if (castInfo != null) {
										if (selContent != null) {
											castInfo.setPageData(selContent);

											loadNext();
										}
									}
								} else if (!castInfo.hasNextSession()) {
									if (mCastManager.isRemoteMoviePlaying() || mCastManager.isRemoteMoviePaused()) {

										mCastManager.stop();
									}
									mCastManager.onFailed(R.string.strPlayError, 4);
								}

							}
						}
					}
				} catch (JSONException e) {
					Logger.e("JSONException ", e);

					Toast.makeText(context, R.string.strNetworkError, Toast.LENGTH_SHORT).show();

					if (mCastManager != null) {

						try {
							if (mCastManager.isRemoteMoviePlaying() || mCastManager.isRemoteMoviePaused()) {

								mCastManager.stop();
							}
						} catch (TransientNetworkDisconnectionException e1) {
						} catch (NoConnectionException e1) {
						} catch (CastException e1) {
						}

						mCastManager.onFailed(R.string.strNetworkError, 4);
					}
				} catch (TransientNetworkDisconnectionException | NoConnectionException | CastException e) {
					if(mCastManager != null) {
						mCastManager.onFailed(R.string.strPlayError, 4);
					}
				}
			}

			return false;
		}
	};

	/**
	 * Context and the CastInfo singleton both come from the manager, so the manager must not be
	 * null.
	 */
	public ElbeVikCastProc( VideoCastManager manager ) {
		mCastManager = manager;
		castInfo = CastInfo.getInstance();
		context = mCastManager.getContext();
		util = new SysUtil(context);
	}

	/**
	 * Stores the URL, page data and id in CastInfo, then loads the media from position 0 on a
	 * connected device. A preview item is not cast: playback skips to the next session, or stops
	 * when there is none.
	 */
	private void loadPlay( boolean isPreview, long statisticsId, String path ) throws TransientNetworkDisconnectionException, NoConnectionException, CastException {
		int seekPos = 0;

		if (castInfo != null ) {
			if (selContent != null) {
				castInfo.isSingleMode();

				castInfo.setPlayUrl(path);
				castInfo.setPageData(selContent);
				castInfo.setPlayId(statisticsId);

				if (mCastManager != null && mCastManager.isConnected()) {
					if (isPreview) {
						if (castInfo.hasData() && castInfo.hasNextSession()) {
							loadNext();
							return;
						} else if (!castInfo.hasNextSession()) {
							mCastManager.stop();
							return;
						}
					}


					// Pauses the current remote movie before it is replaced by the new media.
					if (mCastManager.isRemoteMoviePlaying()) {
						mCastManager.pause();
					}

					String prefix = selContent.getIPPrefix();
					MediaInfo mSelectedMedia = selContent.getMediaInfo(prefix, path);

					mCastManager.loadMedia(mSelectedMedia, true, seekPos);

				}
			}
		}
	}

	// 콘텐츠 재생
	private void loadPlay( Session data ) {
		// Works only while connected: it remembers the session and sends statistics-open with the
		// video key, device id, network type and last statistics id; the reply goes to
		// onLoadPlayListener.
		if ( mCastManager != null && mCastManager.isConnected() ) {
			selContent = data;

			NetDto dto = new NetDto(NetDto.API.STATISTICS);

			String deviceId = castInfo.getDeviceId();

			dto.setStatistics(1, data.getVideoKey(), deviceId, util.getNetworkType(context), true, util.getLastStatisticsId());

			playOpen = new Network(context);
			playOpen.setOnNetworkListener(onLoadPlayListener);
			// Cleared before execute so that an earlier cancel does not cause this request's
			// result to be skipped.
			isCacel = false;
			playOpen.execute(dto);
		}
	}

	// 다음편
	public void loadNext(){
		Session data ;

		Logger.debug(Logger.DEBUG.DEBUG, "### [ loadNext ] ###");
		if ( castInfo != null ) {

			data = castInfo.getNextSession();
			if (data != null) {
				// Closes the statistics for the current item before opening the next one.
				sendStasticsOut(this);
				loadPlay(data);
			}
		}
	}

	// 이전편
	public void loadBack(){
		Session data ;

		Logger.debug(Logger.DEBUG.DEBUG, "### [ loadBack ] ###");
		if ( castInfo != null ) {

			data = castInfo.getPrevSession();
			if (data != null) {
				sendStasticsOut(this);
				loadPlay(data);
			}
		}
	}

	// 현재 재생 위치 설정
	private void setCurrentPos(){
		// Stores the remote position in CastInfo only when the duration is positive; connection
		// errors leave the stored position unchanged.
		int mDuration = 0;

		if ( mCastManager != null ) {
			try {
				mDuration = (int) mCastManager.getMediaDuration();

				if(mDuration > 0) {
					int mCurrentPosition;
					try {
						mCurrentPosition = (int) mCastManager.getCurrentMediaPosition();

						if ( castInfo.hasData() ) {
							castInfo.setPosition(mCurrentPosition);
						}
					} catch (Exception e) {
						Logger.e("Failed to get current media position", e);
					}
				}
			} catch (TransientNetworkDisconnectionException e) {
			} catch (NoConnectionException e) {
			}
		}
	}

	/**
	 * Saves the position on every update. Only an idle state with reason finished or canceled ends
	 * the item; other idle reasons do nothing.
	 */
	public void onRemoteMediaPlayerStatusUpdated( int mMediaStatus, int mIdleReason ){
		setCurrentPos();

		switch (mMediaStatus) {

			case MediaStatus.PLAYER_STATE_PAUSED:	// 일시중지
				isPlayed = true;

				break;
			case MediaStatus.PLAYER_STATE_BUFFERING:// 버퍼링 중
				isPlayed = true;

				break;
			case MediaStatus.PLAYER_STATE_PLAYING:	// 재생중
				isPlayed = true;

				break;
			case MediaStatus.PLAYER_STATE_IDLE:		// 정지
				switch (mIdleReason) {
					case MediaStatus.IDLE_REASON_FINISHED:		// 재생 완료
						isPlayed = false;

						onComplete();
						break;
					case MediaStatus.IDLE_REASON_CANCELED:		// 재생 취소
						isPlayed = false;

						onComplete();
						break;
				}
				break;
			default:
				break;
		}
	}

	// Play 연결 후 첫 연결인지 판별하기 위해 MetaData 관리
	public void onRemoteMediaPlayerMetadataUpdated(){
		// Compares the URL on the device with the stored URL, ignoring case, to set the host flag;
		// a finished or canceled idle reason clears history instead.
		int mIdleReason;

		String repoteUrl = null;

		try {
			repoteUrl = mCastManager.getRemoteMovieUrl();
			String url = castInfo.getPlayUrl();

			if(repoteUrl != null && url != null) {
				mIdleReason = mCastManager.getIdleReason();
				if(mIdleReason == MediaStatus.IDLE_REASON_FINISHED || mIdleReason == MediaStatus.IDLE_REASON_CANCELED){	// 종료 처리
					castInfo.initHistory();
				} else {

					if(!url.equalsIgnoreCase(repoteUrl)){
						castInfo.setHost(false);
					} else {
						castInfo.setHost(true);
					}
				}
			}
		} catch (TransientNetworkDisconnectionException e) {
		} catch (NoConnectionException e) {
		}
	}

	// 재생 종료 시
	public void onDisconnected(){
		// Records the last position before completion handling runs.
		setCurrentPos();

		onComplete();
	}

	@Override
	public void onNetworkCancel() {

	}

	@Override
	public boolean onNetworkResult(NetDto data) {
		return false;
	}

	public void onComplete(){
		// Statistics-out is skipped only when the player is inactive and a next session exists,
		// because loadNext sends it itself. Example: isPlayed false, hasData true, hasNextSession
		// true makes the condition false, and loadNext below sends it.
		if (isPlayed || castInfo == null || !castInfo.hasData() || !castInfo.hasNextSession()) {
			sendStasticsOut(this);
		}

		// Advances only when the player is inactive; isPlayed true, as on a disconnect during
		// playback, sends statistics-out but keeps history.
		if (!isPlayed && castInfo != null) {
			if (castInfo.hasData() && castInfo.hasNextSession()) {

				loadNext();
			} else { // 모든 재생 종료 처리
				castInfo.initHistory();
			}
		}
	}

	/**
	 * With a positive play id, it sends statistics-out to the given listener and returns true.
	 * With an id of zero or less, it cancels any pending statistics-open request and returns
	 * false.
	 */
	private boolean sendStasticsOut( Network.OnNetworkListener listener ){
		boolean isResult = false;
		Logger.debug(Logger.DEBUG.DEBUG, "sendStaticsOut");
		if ( castInfo == null ) {
			castInfo = CastInfo.getInstance();
		}
		long statisticsId = castInfo.getPlayId();

		if (statisticsId <= 0) {	// 통계 아이디 없음
			if (playOpen != null) {
				playOpen.cancel(true);
				playOpen = null;
			}
		} else { // 통계 아이디 존재
			NetDto dto = new NetDto(NetDto.API.STATISTICS_OUT);
			dto.setStatisticsOut(statisticsId);

			playOut = new Network(context);
			playOut.setOnNetworkListener(listener);
			playOut.execute(dto);

			isResult = true;
		}

		return isResult;
	}
}
