/*
 * Runs a one-at-a-time download queue that is kept in step with a database table and the SDK's
 * download calls. The queue, the SDK manager, the SQL manager and the current entry (realData) are
 * static, so every subclass instance works on the same state. setDownLoadStack writes a row and
 * queues an entry; downloadAutoStart picks the first waiting entry when none is active, and start
 * hands it to the SDK. Progress and end results come back through downLoadListener, which updates
 * realData and posts the error code to a handler. The handler then pauses the queue or finishes
 * the entry and starts the next one. init must be called before any method that touches the SDK,
 * database or login info.
 */
package kr.co.norlanex.elbevik.control;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.elbevik.bean.ResponseCore;
import com.elbevik.sdk.core.SDKManagerTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import kr.co.norlanex.elbevik.manager.PororoSdkManager;
import kr.co.norlanex.elbevik.manager.SqlManager;
import kr.co.norlanex.elbevik.share.Content;
import kr.co.norlanex.elbevik.share.DownLoad;
import kr.co.norlanex.elbevik.share.LoginInfo;
import kr.co.norlanex.elbevik.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

// 상태값: 0 대기, 1 다운로드 중, 2 오류, 3 완료, 4 일시정지, 5 취소
public abstract class DownLoadControl implements DownLoadInterface
{
	private static DownLoadInterface listener;
	/**
	 * The entry most recently passed to start; it stays set after that download ends and is what
	 * SDK callbacks update.
	 */
	private static DownLoad realData;
	private Context context;
	
	private static PororoSdkManager sdk;
	private static SqlManager sqlManager;
	/**
	 * Shared by all instances; entries keep their position, and downloadCancel removes by index
	 * into this list.
	 */
	protected static ArrayList<DownLoad> downLoadQue;
	private LoginInfo loginInfo;
	
	/**
	 * Creates the SDK and SQL managers only on the first call, but reattaches the static listener
	 * and rebuilds login info on every call.
	 */
	protected void init(Context activity)
	{
		this.context = activity;
		
		if( sdk == null )				sdk = new PororoSdkManager(context);
		sdk.setOnDownLoadListener( downLoadListener );
		
		if( sqlManager == null )		sqlManager = new SqlManager(context);
		loginInfo	= new LoginInfo(context);
	}
	
	public static SDKManagerTask.OnDownLoadListener downLoadListener = new SDKManagerTask.OnDownLoadListener()
	{
		// A no-argument Handler uses the Looper of the thread that first loads this class, so the
		// follow-up work runs as a later message on that thread, after onSdkResultDownLoad has
		// returned.
		private Handler completehandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				// -3 : 일시정지
				if( msg.what == -3 )		setDataPause();
				else if( !sdk.isDownLoad() )					{ downloadFinish(); downloadAutoStart(); }
			}
		};

		// A null result, malformed JSON, a missing key or a null realData all end in the catch
		// block, which only logs, so realData is left partly updated.
		public void onSdkResultDownLoad(ResponseCore data)
		{
			String result = data.getResult();
			
			try
			{
				if( result == null )	throw new JSONException("json is Null");
				
				JSONObject json = new JSONObject(result);
				
				boolean isDownload	= json.getBoolean("isdownload");
				int errorcode		= json.getInt("errorcode");
				long size = json.getLong("size");
				long total = json.getLong("total");
				
				// The error code is stored on every callback, including progress ones, where it is
				// overwritten by the next message.
				realData.setErrorCode( errorcode );
				
				if( !isDownload )
					Logger.download("SIZE :[" + size + "] TOTAL: " + "[" + total + "]");
				
				// 다운로드 중일때 진행률 Callback
				if( isDownload )
				{
					realData.setStaus(1);
					realData.setTotalSize(total);
					realData.setSize(size);
				}
				else
				{
					// 다운로드 완료
					if( errorcode == 0 )
					{
						Logger.download("COMPLETE : [" + errorcode + "]");
						realData.setStaus(3);
						realData.setTotalSize(total);
						realData.setSize(size);
					}
					// 다운로드 취소
					else if( errorcode == -2 )
					{
						Logger.download("CANCEL : [" + errorcode + "]");
						realData.setStaus(5);
						realData.setTotalSize(total);
						realData.setSize(size);
					}
					// 다운로드 일시정지
					else if( errorcode == -3 )
					{
						Logger.download("PAUSE : [" + errorcode + "]");
						realData.setStaus(4);
						realData.setTotalSize(total);
						realData.setSize(size);
					}
					// 컨텐츠 받기중 오류 발생
					else
					{
						Logger.debug(Logger.DEBUG.DEBUG, "ERROR :" + " [" + errorcode + "]");
						realData.setStaus(2);
						realData.setTotalSize(total);
						realData.setSize(size);
					}
					
					// Only end-of-download results are posted; progress callbacks never reach the
					// handler.
					completehandler.sendEmptyMessage( errorcode );
				}
			}
			catch (Exception e)
			{
				Logger.e("Exception", e);
			}
			
		}
	};
	
	/**
	 * Counts entries waiting or downloading before resetting every non-error entry to waiting, so
	 * paused and cancelled entries become eligible again. For example, statuses [0, 1, 2] report 2
	 * and end as [0, 0, 2].
	 */
	private static void complete()
	{
		int ea = 0;
		
		for( DownLoad data : downLoadQue )
		{
			if( data.getStaus() == 0 || data.getStaus() == 1 )	ea++;
			if( data.getStaus() != 2 )										data.setStaus(0);
		}
		
		realData.complete( ea );
	}

	private static void setDataWaiting()
	{
		for( DownLoad data : downLoadQue )
		{
			if( data.getStaus() == 4 )		data.setStaus(0);
		}
	}
	
	/**
	 * Runs after the SDK confirms a pause: waiting and active entries both become paused. Statuses
	 * [1, 0, 2] report 2 and end as [4, 4, 2].
	 */
	private static void setDataPause()
	{
		int ea = 0;
		
		for( DownLoad data : downLoadQue )
			if(	data.getStaus() == 0 || data.getStaus() == 1 )
				ea++;
		
		for( DownLoad data : downLoadQue )
			if(	data.getStaus() == 0 || data.getStaus() == 1 )
				data.setStaus(4);
	
		realData.complete( ea );
	}

	/**
	 * Only one download runs at a time: if any entry is at status 1 this only logs, otherwise it
	 * starts the first waiting entry in queue order.
	 */
	public static void downloadAutoStart()
	{
		if( !isDownLoading() )
		{
			for( DownLoad data : downLoadQue )
			{
				if( data.getStaus() == 0 )
				{
					start(data);
					return;
				}
			}
		}
		else
			Logger.download("------------------[ DownLoading ]------------------");
	}

	/**
	 * 다운로드 중인 데이터가 있는지 확인한다.
	 */
	public static boolean isDownLoading()
	{
		boolean isDownLoad = false;
		
		for( DownLoad download : downLoadQue )
		{
			if( download.getStaus() == 1 )
			{
				isDownLoad = true;
				break;
			}
		}
		
		return isDownLoad;
	}

	
	/**
	 * A completed entry loses its database row and queue slot, and a cancelled one has its file
	 * removed; complete then resets the rest of the queue. A null realData, meaning nothing has
	 * started, makes this a no-op.
	 */
	public static void downloadFinish()
	{
		if( realData != null )
		{
			if( realData.getStaus() == 3 )
			{
				// DB 에서 삭제
				if( sqlManager.findVideoId(realData.getVideoId(), realData.getUserId()) > 0 )	sqlManager.deleteDownLoadData(realData.getVideoId(), realData.getUserId());
				downLoadQue.remove(realData);
			}
			else if( realData.getStaus() == 5 )				sdk.elbeVikRemoveFile( Integer.toString(realData.getVideoId()), realData.getUserId() );
			else if( realData.getStaus() == 2 )				Logger.debug(Logger.DEBUG.DEBUG, "############ [ ERROR ] ############");
			
			complete();
		}
	}
	
	private static void start( final DownLoad data )
	{
		// realData must be set before the SDK call, because the listener writes progress into
		// whatever realData holds.
		realData = data;
		
		realData.setStaus(1);
		realData.start();
		Logger.download("------------------[ DownLoad Start ]------------------");
		sdk.elbeVikDownLoad( Integer.toString( realData.getVideoId() ), realData.getUserId(), realData.getVideoKey() );
	}

	/**
	 * 다운로드 정지 기능
	 */
	public void downloadPause()
	{
		if( !isDownLoading() )
		{
			setDataWaiting();
			Logger.download("PAUSE UNLOCK");
			downloadAutoStart();
		}
		else
		{
			Logger.download("PAUSE LOCK");
			sdk.elbeVikDownloadPause();
		}
	}
	
	/**
	 * 다운로드 취소 기능
	 * @param videoId - 컨텐츠ID
	 * @param userId - 회원 email
	 * @param pos - Que 위치
	 */
	public void downloadCancel(int videoId, String userId, int pos)
	{
		// The active download is cancelled through the SDK, so its -2 result later removes the
		// file; an inactive entry has its file removed right away.
		if( realData != null && realData.getVideoId() == videoId )		sdk.elbeVikDownloadCancel();
		else sdk.elbeVikRemoveFile(Integer.toString(videoId), userId);
		
		// DataBase 에서 삭제
		if( sqlManager.findVideoId(videoId, userId) > 0 )
		{
			sqlManager.deleteDownLoadData(videoId, userId);
		}
		
		// Que 에서 삭제
		if( downLoadQue.size() > 0 )
		{
			// pos must be a valid index whenever the queue is non-empty, otherwise remove throws
			// IndexOutOfBoundsException. The removed entry is told the remaining queue size.
			DownLoad data = downLoadQue.remove(pos);
			data.complete(downLoadQue.size());
		}
	}

	/**
	 * 다운로드 Stack 의갯수 구한다.
	 * @return
	 */
	protected int getDownLoadQueWaitSize()
	{
		int size = 0;
		
		for( DownLoad data : downLoadQue )
			if( data.getStaus() == 0 || data.getStaus() == 1 )
				size++;
		
		return size;
	}
	
	/**
	 * 다운로드 Que 의 갯수 구한다.
	 * @return
	 */
	protected int getDownLoadQueSize()
	{
		int size = 0;
		
		for( DownLoad data : downLoadQue )
			if(
					data.getStaus() == 0 || data.getStaus() == 1 ||
					data.getStaus() == 4
			)
					size++;
			
		
		return size;
	}

	/**
	 * DB All Clear
	 */

	public void dbClear()
	{
		if( sqlManager != null )
		{
			// Dropping and recreating the table empties it, but the in-memory queue keeps its
			// entries.
			sqlManager.dropDownLoadTable();
			sqlManager.createDownLoadTable();
		}
	}
	

	/**
	 * DownLoad Call Back
	 * @param videoId
	 * @param listener
	 */
	protected void setDownLoadViewListener		( int videoId, DownLoadInterface listener )
	{
		// Every entry has its view, list and layout callbacks cleared, and only entries with a
		// matching videoId get the view callback back.
		for( DownLoad download : downLoadQue )
		{
			download.setDownLoadView(null);
			download.setDownLoadList(null);
			download.setDownLoadLayout(null);
		
			if( download.getVideoId() == videoId )	download.setDownLoadView(listener);
		}
	}
	
	/**
	 * The list and layout callbacks are exclusive: setting one clears the other on every entry.
	 * The count callback is never cleared here.
	 */
	protected void setDownLoadListListener		( DownLoadInterface listener )
	{
		for( DownLoad download : downLoadQue )
		{
			download.setDownLoadLayout(null);
			download.setDownLoadList(listener);
		}
	}


	/**
	 * Layout Call Back
	 * @param listener
	 */
	protected void setDownLoadLayoutListener	( DownLoadInterface listener )
	{
		for( DownLoad download : downLoadQue )
		{
			download.setDownLoadList(null);
			download.setDownLoadLayout(listener);
		}
	}
	
	/**
	 * Count Call Back
	 * @param listener
	 */
	protected void setDownLoadCountor			( DownLoadInterface listener )
	{
		for( DownLoad download : downLoadQue )			download.setDownLoadCount(listener);
	}

	/**
	 * 데이터베이스에서 다운로드 받은 자료 Que 에 로딩
	 */
	public void loadDownLoadQueToDB()
	{
		// An empty email skips loading. A bad row, such as a non-numeric videoid, ends the loop
		// through the catch, and entries added before it stay queued.
		try
		{
			String userId = loginInfo.getEmail();
			if( !"".equals(userId) )
			{
				ArrayList<HashMap<String, Object>> dataAll = sqlManager.getDownLoadData( userId );

				Logger.download("DATABASE : [" + dataAll.size() + "]");
				// ADD DownLoadQue
				for( HashMap<String, Object> info : dataAll )
				{
					String userid	= ( String )info.get("userid");
					String videoid	= ( String )info.get("videoid");
					String imgpath	= ( String )info.get("imgpath");
					String videokey	= ( String )info.get("videokey");
					String title	= ( String )info.get("title");				
					
					setDownLoadQue(userid, Integer.parseInt(videoid), videokey, imgpath, title, null);
				}
				
				Logger.download("DOWNLOAD QUE: [" + downLoadQue.size() + "]");
			}
		}
		catch (Exception e)
		{
			Logger.e("DB ERROR", e);
		}
	}
	
	/**
	 * A waiting, active or paused entry for the same video and user blocks a duplicate. An errored
	 * entry is reset to waiting by isErrorContent instead of being added again.
	 */
	private void setDownLoadQue(String userId, int videoId, String videoKey, String imgPath, String title, DownLoadInterface callback)
	{
		if( !isExistDownLoadQue(videoId, userId) )
		{
			Logger.download("(ADD >>> QUE) " + "USERID[" + userId + "] | " + "VEDIOID[" + videoId + "] | " + "VIDEOKEY[" + videoKey + "] | " + "IMGPATH[" + imgPath + "]");
			
			if( !isErrorContent(videoId, userId) )
			{
				DownLoad Que = new DownLoad(userId, videoId, videoKey, imgPath, title, callback);
				downLoadQue.add(Que);
			}
			else Logger.download("QUE IS ERROR");
		}
		else Logger.download("setDownLoadQue [HAS QUE]");

	}	

	/**
	 * This only records and queues the entry; the download itself starts only when
	 * downloadAutoStart runs.
	 */
	public void setDownLoadStack(String userId, int videoId, String videoKey, String imgPath, String title, DownLoadInterface callback)
	{
		// DB 에 없는 경우 DB 에 추가
		if( !isExistDownLoadDB(userId, videoId) )
		{
			Logger.download("(ADD >>> DB) " + "USERID[" + userId + "] | " + "VEDIOID[" + videoId + "] | " + "IMGPATH[" + imgPath + "]");
			sqlManager.downLoadData(userId, videoId, videoKey, imgPath, title);
		}
		else Logger.download("setDownLoadStack [HAS DB]");
		
		setDownLoadQue(userId, videoId, videoKey, imgPath, title, callback);
	}
	
	/**
	 * Data 에 추가된 경우 db 와 Que 에서 삭제
	 * @param videoId
	 * @param userId
	 */
	public void deleteDownLoad(int videoId, String userId)
	{
		// Download 목록에 없는경우 Que 에 있는지 확인한다.
		if( !isExistDownLoadQue(videoId, userId) )
		{
			Iterator<DownLoad> iterator = downLoadQue.iterator();
			while( iterator.hasNext() )
			{
				DownLoad data = iterator.next();
				if( data.getVideoId() == videoId && data.getUserId().equals(userId) )
				{
					iterator.remove();
				}
			}
		}
		
		// DB 에 남아 있으면 DB 도 삭제한다.
		if( isExistDownLoadDB(userId, videoId) )
		{
			sqlManager.deleteDownLoadData(videoId, userId);
		}
		
	}	

	/**
	 * 다운로드 Q 에 해당 데이터가 있는지 확인
	 * @param videoId
	 * @param userId
	 * @return
	 */
	public boolean isExistDownLoadQue(int videoId, String userId)
	{
		boolean isQueLive = false;
		
		// Statuses 0, 1 and 4 count as live; an entry that is finished, errored or cancelled does
		// not block a new one.
		for( DownLoad data : downLoadQue )
			if(
					data.getVideoId() == videoId && data.getUserId().equals(userId) &&
					( data.getStaus() == 0 || data.getStaus() == 1 || data.getStaus() == 4 )
			)
			{
				isQueLive = true;
				break;
			}
		
		return isQueLive;
	}
	
	/**
	 * 다운로드 Q 에 컨텐츠 오류가 있으면 Ready 상태로 만든다.
	 * @param videoId
	 * @param userId
	 * @return
	 */
	public boolean isErrorContent(int videoId, String userId)
	{
		boolean isError = false;
		
		// Despite its name, this changes data: the first matching errored entry is set back to
		// waiting before returning true.
		for( DownLoad data : downLoadQue )
		{
			if( data.getVideoId() == videoId && data.getUserId().equals(userId) && data.getStaus() == 2 )
			{
				data.setStaus( 0 );
				isError = true;
				break;
			}
		}
		
		return isError;
	}
	
	/**
	 * DownLoad 데이터가 DB 에 있는지 확인
	 * @param username
	 * @param videoId
	 * @return
	 */
	public boolean isExistDownLoadDB(String username, int videoId)
	{
		// The argument order here is (user, video), while findVideoId takes (video, user).
		int size = sqlManager.findVideoId(videoId, username);
		return ( size > 0 ? true : false );
	}
	
	public abstract void completeDownLoadContent(DownLoad download, int position);
	public abstract void startDownLoadContent(DownLoad download);
	public abstract Content getContent();
}
