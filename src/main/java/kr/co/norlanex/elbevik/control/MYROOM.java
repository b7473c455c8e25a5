/*
 * Builds and runs the my-room screen. It inflates the page into the host's default view, fills a
 * profile panel from server JSON, and shows a grid of tiles (favorites, downloads, event, web,
 * season, family apps and blank filler tiles) backed by infoList through MyRoomAdapter. setMyRoom
 * has to run first, because it creates the grid and adapter that the other methods refresh.
 * DownLoadManager calls back on download start and completion, and each callback re-runs
 * downLoadInvalidate to update the download tile. Tile taps are routed by item type to host pages,
 * popups or HTTP requests, and two touch listeners darken the pressed image.
 */
package kr.co.norlanex.elbevik.control;

import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;

import kr.co.norlanex.elbevik.ElbeVikPopUp;
import kr.co.norlanex.elbevik.adapter.MyRoomAdapter;
import kr.co.norlanex.elbevik.data.Define;
import kr.co.norlanex.elbevik.data.Preferences;
import kr.co.norlanex.elbevik.global.R;
import kr.co.norlanex.elbevik.manager.DownLoadManager;
import kr.co.norlanex.elbevik.manager.PororoSdkManager;
import kr.co.norlanex.elbevik.network.NetDto;
import kr.co.norlanex.elbevik.player.BGMPlayer;
import kr.co.norlanex.elbevik.share.Content;
import kr.co.norlanex.elbevik.share.DownLoad;
import kr.co.norlanex.elbevik.share.Info;
import kr.co.norlanex.elbevik.share.LoginInfo;
import kr.co.norlanex.elbevik.share.Profile;
import kr.co.norlanex.elbevik.share.Section;
import kr.co.norlanex.elbevik.util.Logger;
import kr.co.norlanex.elbevik.util.SysUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements DownLoadInterface so its DownLoadManager can report progress here; the class's own
 * onItemClick is empty, because the grid is wired to the listener field instead.
 */
public class MYROOM extends ViewController implements DownLoadInterface,
														View.OnTouchListener, AdapterView.OnItemClickListener{
	private Norlanex norlanex;
	private LinearLayout layout;
	
	private SysUtil util; 			//imageUtil
	private PororoSdkManager sdk;
	private LoginInfo loginInfo;
	
	/**
	 * Backing list for the grid; it is rebuilt in setMyRoom, myRoomControl and myRoomDefault, and
	 * each rebuild is followed by notifyDataSetChanged on roomAdapter.
	 */
	private ArrayList<Info> infoList = new ArrayList<Info>();
	private MyRoomAdapter roomAdapter;
	
	/**
	 * Stays null unless a Profile was parsed, in which case getMyRoomName falls back to the
	 * default title.
	 */
	private String myRoomName;
	private Resources res;
	
	private ImageView photoEdit;
	private ImageView genderType;
	private TextView nameView;
	private TextView ageView;
	private GridView myRoomList;
	
	/**
	 * Taken from the host and possibly null, so it is checked before playing.
	 */
	protected BGMPlayer bgmPlayer = null;
	
	private DownLoadManager downLoadManager; 
	
	
	/**
	 * Pulls the shared services from the host and registers itself as the download layer, so
	 * download callbacks arrive before any page is built.
	 */
	public MYROOM(Norlanex norlanex) {
		super(norlanex);
		
		this.norlanex = norlanex;
		layout = (LinearLayout)this.norlanex.findViewById(R.id.defaultView);
		this.util = this.norlanex.getUtil();
		this.sdk = this.norlanex.getSdk();
		this.loginInfo = this.norlanex.getLoginInfo();
		this.res = this.norlanex.getResource();
		this.bgmPlayer = this.norlanex.getBGMPlayer();
		this.downLoadManager = new DownLoadManager(norlanex);
		this.downLoadManager.setDownLoadLayer(this);
	}
	
	/**
	 * Before setMyRoom has run, myRoomList and roomAdapter are null, so this only re-registers the
	 * layer; afterwards it reattaches the adapter and listeners and refreshes the download tile.
	 */
	public void downLoadInvalidate() {
		if (myRoomList != null) {
			myRoomList.setAdapter(roomAdapter);
			myRoomList.setOnItemClickListener(listener);
			myRoomList.setOnTouchListener(touch);
		}
		
		if (downLoadManager != null) {
			downLoadManager.setDownLoadLayer(this);
			if (roomAdapter != null) {
				// Every tile of type 1 gets a fresh file count and the most recent video key, so
				// the download tile tracks finished downloads.
				for (Info info : infoList) {
					// download list item
					if (info.getItemType() == 1) {
						info.setTitle(getStringFormat(R.string.strDownLoadList,getDownLoadList()));
						info.setThumbNail(getRecentryFileInfo());
					}
				}
				roomAdapter.notifyDataSetChanged();
			}
		}
	}
	
	@Override
	public void startDownLoadContent(DownLoad content) {
		// Both callbacks ignore their arguments and just refresh the download tile.
		downLoadInvalidate();
	}
	
	@Override
	public void completeDownLoadContent(DownLoad content, int queSize) {
		downLoadInvalidate();
	}
	
	@Override
	public Content getContent() {
		return null;
	}
	
	/**
	 * Each call appends a newly inflated page to layout and rebuilds the tile list from the
	 * section's profile JSON.
	 */
	public void setMyRoom(Section section) {
		View view = View.inflate(norlanex, R.layout.page_myroom, null);
		// -1 is MATCH_PARENT, so the page fills the container in both directions.
		view.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
		layout.addView(view);
		
		
		// The login button is looked up on the host window, not in the inflated page, and is
		// routed to this class's onClick.
		LinearLayout loginLayout = (LinearLayout)norlanex.findViewById(R.id.loginLayout);
		if (loginLayout != null) {
			ImageButton btnLogin = (ImageButton)loginLayout.findViewById(R.id.btnLogin);
			btnLogin.setOnClickListener(this);
		}
		
		LinearLayout imgPannel = (LinearLayout)view.findViewById(R.id.imgPannel);
		// The profile image panel is shown only to logged-in users.
		imgPannel.setVisibility(loginInfo.isLogin()?View.VISIBLE:View.GONE);
		
		photoEdit = (ImageView)view.findViewById(R.id.photoEdit);
		photoEdit.setOnTouchListener(this);
		
		genderType = (ImageView)view.findViewById(R.id.gender);
		nameView = (TextView)view.findViewById(R.id.name);
		ageView = (TextView)view.findViewById(R.id.age);
		
		
		int width = 0;
		int height = 0;
		
		// Cleared before the new adapter is built, so tiles from an earlier call do not carry
		// over.
		infoList.clear();
		width = norlanex.getDisplayWidth();
		height = norlanex.getDisplayHeight();
		
		roomAdapter = new MyRoomAdapter(norlanex,R.layout.raw_profile_b,infoList);
		roomAdapter.setDisplayHeight(height);
		
		myRoomList = (GridView)view.findViewById(R.id.myRoomList);
		myRoomList.setScrollingCacheEnabled(false);
		myRoomList.setCacheColorHint(0x00000000);
		myRoomList.setFadingEdgeLength(0);
		
		myRoomList.setAdapter(roomAdapter);
		myRoomList.setOnItemClickListener(listener);
		myRoomList.setOnTouchListener(touch);
		
		// A placeholder image is set first; setProfileData may later replace it with the stored
		// profile bitmap.
		if(loginInfo.isLogin()) {
			util.setImageResource(photoEdit, R.drawable.default_profile_myroom);
		} else {
			util.setImageResource(photoEdit, R.drawable.default_profile_myroom_login);
		}

		// If Result or a required field is missing, myRoomDefault clears any partly added tiles
		// and shows the four default tiles with zero favorites, and setProfileData is skipped.
		try {
			JSONObject json = section.getProfileData().getJSONObject("Result");
			myRoomControl(json);
			setProfileData(json);
		}catch (JSONException e) {
			Logger.e("JSONException", e);
			myRoomDefault(0, null);
		}
		if (bgmPlayer != null)bgmPlayer.myroomPlay();
		// The grid is notified only after infoList is complete.
		roomAdapter.notifyDataSetChanged();
		
	}

	@Override
	public void onClick(View v) {
		
		// Every click plays the touch sound before routing.
		BGMPlayer.eventSound(norlanex, BGMPlayer.TOUCH);
		switch (v.getId()) {
		case R.id.btnLogin :
			norlanex.callRefresh(true);
			norlanex.loadSettingPage(norlanex.SETTING_ACTIVITY, Norlanex.PAGE.SETTING_PAGE, SETTING.SETTING_LOGIN, true, false);
			break;
			
		case R.id.photoEdit :
			norlanex.callRefresh(true);
			
			// Logged-in users open the profile settings page; others get the login popup.
			if (loginInfo.isLogin()) {
				norlanex.loadPage(norlanex.SETTING_ACTIVITY, Norlanex.PAGE.SETTING_PROFILE_PAGE, false);
			} else {
				norlanex.callRefresh(true);
				norlanex.loadPopUpPage(norlanex.POPUP_ACTIVITY, norlanex.getPageType(), ElbeVikPopUp.POPUP.LOGIN, null, false);
			}
			break;
		}
		
	}

	/**
	 * Builds four tiles, favorites and downloads followed by two ready fillers; neither real tile
	 * needs auth.
	 */
	private void myRoomDefault(int count, String thumbNail) {
		infoList.clear();
		infoList.add(new Info(0
				,getStringFormat(R.string.strFavoriteList, count),thumbNail,false));
		infoList.add(new Info(1
				,getStringFormat(R.string.strDownLoadList, getDownLoadList()),getRecentryFileInfo(),false));
		infoList.add(new Info().setReady(true));
		infoList.add(new Info().setReady(true));
	}
	
	/**
	 * The count comes from the SDK's file list for the logged-in email.
	 */
	private int getDownLoadList() {
		int ea = sdk.getFileListSize(loginInfo.getEmail());
		return ea;
	}
	
	
	/**
	 * The Profile is built from the whole Result object; if that throws, the panel widgets stay
	 * unchanged and the room name stays null.
	 */
	private void setProfileData (JSONObject json) {
		
		this.myRoomName = null;
		if (!json.isNull("Profile")) {
			
			Logger.debug(Logger.DEBUG.JDS, "myroom -> setProfileData() Profile data : " + json.toString());
			Profile profile = null;
			try {
				profile = new Profile(json);
				this.myRoomName = profile.getRoomName();
			}catch (JSONException e) {
				Logger.e("JSONException", e);
			}
			if (profile != null) {
				util.setImageResource(genderType, profile.isGender()?(R.drawable.icon_boy):(R.drawable.icon_girl));
				nameView.setText(profile.getName());
				ageView.setText(String.format(norlanex.getString(R.string.strAge),profile.getAge()));
				
				// The bitmap is read from a local resource named from the last profile id, for
				// example id 7 gives "PROFILE_7".
				int lastId = util.getLastProfileId(profile.getId());
				util.setMaxImgSize(Define.IMG_QUALITY, Define.IMG_QUALITY);
				util.getLocalImageBitmap(photoEdit
										, "PROFILE_" + Integer.toString(lastId)
										, 3);
			}
		} else {
			// Without a Profile, the stored profile file path is cleared.
			Preferences.setProfileFilePath(norlanex, null);
		}
	}
	
	public String getMyRoomName() {
		return myRoomName == null?res.getString(R.string.titleStrMyRoom):myRoomName;
	}
	
	/**
	 * Throws if FavoriteVideoCount or Items is missing; an error inside one item is logged and
	 * only that item is skipped.
	 */
	private void myRoomControl(JSONObject json) throws JSONException {
		
		int ItemType;
		int id;
		String thumbNail = null;
		String title;
				
		int count = json.getInt("FavoriteVideoCount");
		if(!json.isNull("FavoriteVideoThumbnail"))  {
			thumbNail = json.getString("FavoriteVideoThumbnail");
		}
		// Copied because thumbNail is overwritten by later event and link items.
		String favoriteThumbNail = thumbNail;
		JSONArray items = json.getJSONArray("Items");
		int ea = items.length();
		for (int i = 0; i < ea; i++) {
			try {
				JSONObject item = (JSONObject)items.get(i);
				Info info = null;
				JSONObject ItemInfo = null;
				// Auth defaults to required when ItemInfo is absent or has no readable
				// RequireAuth.
				boolean isReqAuth = true;
				ItemType = item.getInt("ItemType");
				
				if (!item.isNull("ItemInfo")) {
					ItemInfo = item.getJSONObject("ItemInfo");
					try {
						isReqAuth = ItemInfo.getBoolean("RequireAuth");
					} catch (JSONException e) {
						Logger.e("RequireAuth", e);
					}
				}
				
				switch (ItemType) {
///////////////////////////////////////--------------MyRoom Setting----------------->>	
				case 0 : // favorite list
					info = new Info(ItemType,
									getStringFormat(R.string.strFavoriteList, count),favoriteThumbNail,isReqAuth);
					break;		
				case 1 : // download list
					info = new Info(ItemType
									,getStringFormat(R.string.strDownLoadList, getDownLoadList()),getRecentryFileInfo(),isReqAuth);
					break;
					
				// Cached event images are deleted and the coupon image is fetched again under
				// EVENT_POPUP_ plus the id; the raw ItemInfo text is kept for the event popup.
				case 2 : // event
					if (ItemInfo != null) {
						thumbNail = ItemInfo.getString("Thumbnail");
						title = ItemInfo.getString("Title");
						id = ItemInfo.getInt("Id");
						
						String couponImg = ItemInfo.getString("CouponImage");
						info = new Info(ItemType,title,thumbNail,isReqAuth);
						info.setId(id);
						
						util.deleteResource("EVENT_" + id);
						util.deleteResource("EVENT_POPUP_" + id);
						try {
							util.getURLResourcePopUp(null
													, couponImg
													, "EVENT_POPUP_" + id);
						} catch (IOException e) {
							Logger.e("getURLResourceThumbNail", e);
						}
						info.setId(id);
						info.setItemInfo(ItemInfo.toString());
					}
					break;
					
				// Web, season and family-app items share this parsing; LinkUrl is optional, and
				// for season items it holds the numeric id read on tap.
				case 3 : // web
				case 5 : // family apps
				case 4 : // season
					if (ItemInfo != null) {
						thumbNail = ItemInfo.getString("Thumbnail");
						title = ItemInfo.getString("Title");
						id = ItemInfo.getInt("Id");
						info = new Info(ItemType,title,thumbNail,isReqAuth);
						info.setId(id);
						if (!ItemInfo.isNull("LinkUrl")) {
							String linkUrl = ItemInfo.getString("LinkUrl");
							info.setLinkUrl(linkUrl);
						}
						Logger.debug(Logger.DEBUG.DEBUG, "IMG_" + id);
					}
					break;
			
				}

////////////////////////////////////--------------MyRoom Setting-----------------<<
				if (info != null) infoList.add(info);
			} catch (JSONException e) {
				Logger.e("MyRoom", e);
			}
			
		}
		// Pads short lists with ready filler tiles: 3 tiles become 4, 2 become 4, 1 becomes 2 and
		// 0 becomes 2, while 4 or more are left as they are.
		ea = infoList.size();
		if (ea < 4) {
			if (ea % 2== 0) {
				infoList.add(new Info().setReady(true));
				infoList.add(new Info().setReady(true));
			}else{
				infoList.add(new Info().setReady(true));
			}
		}
	}
	
	
	/**
	 * Returns the videokey inside info, or null when the SDK returns null, info is absent or
	 * parsing fails.
	 */
	private String getRecentryFileInfo() {
		String res = sdk.getRecentryFileInfo(loginInfo.getEmail());
		
		try {
			if (res == null) {
				// A null result is turned into a JSONException so that all three failure cases
				// share one catch.
				throw new JSONException("json is Null");
			}
			JSONObject json = null;
			json = new JSONObject(res);
			if (json.isNull("info")) {
				res = null;
			} else {
				res = json.getJSONObject("info").getString("videokey");
			}
		}catch (JSONException e){
			Logger.e("getRecentryFileInfo", e);
			res = null;
		}
		return res;
	}
	
	/**
	 * Ready filler tiles ignore taps. Event tiles open their popup even when logged out, and other
	 * tiles that need auth show the login popup to guests.
	 */
	private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos,
				long id) {
			Logger.debug(Logger.DEBUG.DEBUG, "MYROOM -> onItemClick() start");
			BGMPlayer.eventSound(norlanex, BGMPlayer.TOUCH);
			
			Info item = infoList.get(pos);
			int type = item.getItemType();
			boolean auth = item.isRequireAuth();
				
			if (!item.isReady()) {
				if (type == 2) {
					norlanex.setClicked(false);//MYROOM이벤트의 경우 별도로 설정
					norlanex.callRefresh(false);
					norlanex.loadPopUpPage(norlanex.POPUP_ACTIVITY, norlanex.getPageType(), ElbeVikPopUp.POPUP.EVENT, item.getItemInfo(), false);
				} else if (auth && !loginInfo.isLogin()) {
					norlanex.callRefresh(true);
					norlanex.loadPopUpPage(norlanex.POPUP_ACTIVITY, norlanex.getPageType(), ElbeVikPopUp.POPUP.LOGIN, null, false);
				} else {
					switch (type) {
					case 1 : // download list
							// The progress dialog is shown before the download list page is
							// loaded.
							norlanex.getProgress().show();
							norlanex.loadPage(norlanex.DOWNLOAD_ACTIVITY,Norlanex.PAGE.DOWNLOAD_LIST,false);
						break;	
						
					case 0 : // favorite list
							// Favorites, season and family apps are fetched through the host's
							// httpRequest, not through a page load.
							NetDto dto = new NetDto(NetDto.API.FAVORITE);
							norlanex.httpRequest(dto);
							
						break;
						
					case 3 : { // web
						norlanex.loadPage(norlanex.WEB_ACTIVITY, Norlanex.PAGE.WEB_PAGE
								, item.getLinkUrl()
								,item.getTitle(),false);
						}
						break;
						
					case 4 : { // season
							String ip = item.getLinkUrl();
							if (ip != null) {
								// LinkUrl must be a decimal integer here, since Integer.parseInt
								// throws on anything else.
								int ipType = Integer.parseInt(ip);
								dto = new NetDto(NetDto.API.SEASON);
								dto.setPid(ipType);
								norlanex.httpRequest(dto);
							}
						}
						break;
						
					case 5 : { // family apps
							dto = new NetDto(NetDto.API.FAMILY_APPS);
							norlanex.httpRequest(dto);
						}
						break;
						
					// Any other type falls back to the login popup.
					default :
						norlanex.callRefresh(true);
						norlanex.loadPopUpPage(norlanex.POPUP_ACTIVITY, norlanex.getPageType(), ElbeVikPopUp.POPUP.LOGIN, null, false);
						break;
					}
					
				}
			}
		}
	};
	/**
	 * On ACTION_DOWN it finds the tile under the finger and keeps its thumbnail, so UP or CANCEL
	 * clears that same image; off-item touches give position -1, getChildAt returns null and
	 * nothing is tinted.
	 */
	private View.OnTouchListener touch = new View.OnTouchListener() {
		private ImageView pressedThumb;
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			Logger.debug(Logger.DEBUG.DEBUG, "MYROOM -> OnTouchListener() start");
			int action = event.getAction();
			Logger.debug(Logger.DEBUG.DEBUG, "MYROOM -> OnTouchListener() 1");
			Logger.debug(Logger.DEBUG.DEBUG, "MYROOM -> OnTouchListener() 2");
			if (action == MotionEvent.ACTION_DOWN) {
				View tile = v;
				if (v instanceof GridView) {
					GridView grid = (GridView)v;
					int pos = grid.pointToPosition((int)event.getX(), (int)event.getY());
					tile = grid.getChildAt(pos - grid.getFirstVisiblePosition());
				}
				pressedThumb = tile != null ? (ImageView)tile.findViewById(R.id.thumbNail) : null;
			}
			if (pressedThumb != null) {
				
				ImageView view = pressedThumb;
				switch (action) {
				case MotionEvent.ACTION_DOWN :
					view.setColorFilter(norlanex.getResources().getColor(R.color.blackAlpha20),PorterDuff.Mode.SRC_ATOP);
					break;
				case MotionEvent.ACTION_UP :
				case MotionEvent.ACTION_CANCEL :
					view.setColorFilter(null);
					break;
					
				}
			}

			// Returning false lets the grid still handle scrolling and item clicks.
			return false;
		}
	};
	/**
	 * The layout is built in setMyRoom, so there is nothing to refresh here.
	 */
	@Override
	public void refreshLayout() {
		
	}

	/**
	 * Consumes every photoEdit event: DOWN tints it, UP or CANCEL clears the tint, and only UP
	 * calls onClick, so that click is driven from here.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean res = false;
		int action = event.getAction();
		if (v.getId() == R.id.photoEdit) {
			res = true;
			ImageView view = ImageView.class.cast(v);
			switch (action) {
			case MotionEvent.ACTION_DOWN :
				view.setColorFilter(this.res.getColor(R.color.blackAlpha20),PorterDuff.Mode.SRC_ATOP);
				break;
			case MotionEvent.ACTION_UP :
			case MotionEvent.ACTION_CANCEL :
				view.setColorFilter(null);
				if (MotionEvent.ACTION_UP == action) {
					onClick(v);
				}
				break;
				
			}
		}
		return res;
	}

	/**
	 * The grid uses the listener field, not this method.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
	}

}
