/*
 * Builds the views for the main pages: a selection page, a "my room" grid, and metro-tile listings
 * for favorites and content. Every builder appends to the single LinearLayout returned by
 * getLayout. getMyRoom inflates the room page and fills infoList from the section's MyRoomInfo
 * JSON through myRoomControl. If parsing fails it uses a fixed default set instead, and on success
 * setProfileData shows the profile. Download callbacks from the DownLoadManager created in the
 * constructor refresh the download tile's count and thumbnail, using sdk file queries keyed by the
 * logged-in email. Taps on buttons, metro tiles and grid items become page loads, popups or HTTP
 * requests, chosen by item type.
 */
package kr.co.norlanex.elbevik.control;

import android.view.Gravity;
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
import kr.co.norlanex.elbevik.view.Metro;
import kr.co.norlanex.elbevik.view.MetroLayout;
import kr.co.norlanex.elbevik.view.NavigationBar;
import kr.co.norlanex.elbevik.view.NoticeDialog;
import kr.co.norlanex.elbevik.view.VideoInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as a DownLoadInterface, so the download manager it creates can report start and
 * completion of downloads back to it.
 */
public class MAIN extends ViewController implements DownLoadInterface {

	/**
	 * Shared container for every builder below; no method here removes its children, so calling
	 * two builders on one instance stacks both pages.
	 */
	private LinearLayout layout;
	private Norlanex norlanex;
	
	private PororoSdkManager sdk;
	private SysUtil util;
	private LoginInfo loginInfo;
	private DownLoadManager downLoadManager;
	
	private TextView nameView;
	private ImageView photoEdit;
	private ImageView genderType;
	private TextView ageView;

	private MyRoomAdapter roomAdapter;
	/**
	 * Backing rows for the my-room grid; the item click listener reads it by grid position, so
	 * entries are added in display order.
	 */
	private ArrayList<Info> infoList = new ArrayList<>();
	private GridView myRoomList;
	
	private VideoInfo downVideo;
	
	public MAIN(Norlanex norlanex) {
		super(norlanex);
		this.norlanex = norlanex;
		
		layout = new LinearLayout(norlanex);
		
		sdk = norlanex.getSdk();
		util = norlanex.getUtil();
		loginInfo = norlanex.getLoginInfo();
		
		// The manager is given this instance as its layer so download events reach
		// startDownLoadContent and completeDownLoadContent.
		downLoadManager = new DownLoadManager(norlanex);
		downLoadManager.setDownLoadLayer(this);
	}

	public LinearLayout getLayout() {
		return layout;
	}

	public void getSelectMain() {
		View view = View.inflate(norlanex, R.layout.page_main_select, null);
		layout.addView(view);
	}

	/**
	 * Inflates the room page, wires the login button and photo, builds infoList from the section's
	 * JSON and refreshes the grid once at the end.
	 */
	public void getMyRoom(final Section section) {
		View view = View.inflate(norlanex, R.layout.page_myroom, null);
		view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		
		layout.addView(view);
		
		// The login button is looked up in the activity's hierarchy, not in the inflated page, so
		// loginLayout and btnLogin must already be on screen or the cast chain fails.
		ImageButton btnLogin = (ImageButton) ((LinearLayout) norlanex
				.findViewById(R.id.loginLayout)).findViewById(R.id.btnLogin);
		btnLogin.setOnClickListener(this);
		
		LinearLayout imgPannel = (LinearLayout) view.findViewById(R.id.imgPannel);
		// The profile panel (photo, gender, name, age) is shown only while logged in.
		int visi = loginInfo.isLogin() ? View.VISIBLE : View.GONE;
		imgPannel.setVisibility(visi);
		
		photoEdit = (ImageView) view.findViewById(R.id.photoEdit);
		photoEdit.setOnClickListener(this);
		
		genderType = (ImageView) view.findViewById(R.id.gender);
		nameView = (TextView) view.findViewById(R.id.name);
		ageView = (TextView) view.findViewById(R.id.age);
		
		// Cleared so a repeated call does not append to entries from an earlier build.
		infoList.clear();
		
		norlanex.getDisplayWidth();
		int height = norlanex.getDisplayHeight();
		
		roomAdapter = new MyRoomAdapter(norlanex, R.layout.raw_profile_b, infoList);
		roomAdapter.setDisplayHeight(height);

		myRoomList = (GridView) view.findViewById(R.id.myRoomList);
		// Turns off the scrolling cache, uses a transparent cache colour hint (0) and removes the
		// fading edge.
		myRoomList.setScrollingCacheEnabled(false);
		myRoomList.setCacheColorHint(0);
		myRoomList.setFadingEdgeLength(0);
		myRoomList.setAdapter(roomAdapter);
		myRoomList.setOnItemClickListener(listener);
		
		// Default photo differs by login state; setProfileData may replace it with a stored
		// profile image.
		if(loginInfo.isLogin()){
			util.setImageResource(photoEdit, R.drawable.default_profile_myroom);
		}else{
			util.setImageResource(photoEdit, R.drawable.default_profile_myroom_login);
		}
		
		// These zero and null values only reach myRoomDefault, so the fallback favorite tile shows
		// a count of 0 and no thumbnail.
		int count = 0;
		String thumbNail = null;
		// A missing MyRoomInfo, or a failing top-level key inside myRoomControl, lands in the
		// catch. myRoomDefault then clears any partly added rows, and setProfileData is skipped.
		try {
			JSONObject json = section.getProfileData().getJSONObject("MyRoomInfo");
			myRoomControl(json);
			setProfileData(json);
		}catch (JSONException e) {
			Logger.e("JSONException", e);
			myRoomDefault(count, thumbNail);
		}
		roomAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Shows profile details only when a Profile key is present. The Profile object is built from
	 * the whole MyRoomInfo object passed in, not from the nested value. If that construction
	 * throws, nothing is shown and the stored path is left unchanged. Without a Profile key the
	 * stored profile file path is cleared to null.
	 */
	private void setProfileData(JSONObject json){
		if(!json.isNull("Profile")){
			Logger.debug(Logger.DEBUG.JDS, "main -> setProfileData() Profile data : " + json.toString());
			Profile profile = null;
			try {
				profile = new Profile(json);
			} catch (JSONException e) {
				Logger.e("JSONException", e);
			}
			if(profile != null){
				// A true isGender selects the boy icon, false the girl icon.
				util.setImageResource(genderType, profile.isGender()?
						R.drawable.icon_boy : R.drawable.icon_girl);
				
				nameView.setText(profile.getName());
				ageView.setText(String.format(norlanex.getString(R.string.strAge), profile.getAge()));
				
				// The stored path and the image name use the same key, so a last id of 7 gives
				// "PROFILE_7" for both.
				int lastId = util.getLastProfileId(profile.getId());
				Preferences.setProfileFilePath(norlanex, "PROFILE_" + Integer.toString(lastId));
				
				// The size limit is set before the load call, the same pairing used in the
				// download refresh paths.
				util.setMaxImgSize(Define.IMG_QUALITY, Define.IMG_QUALITY);
				util.getLocalImageBitmap(photoEdit, "PROFILE_" + Integer.toString(lastId), 3);
			}
		}else{
			Preferences.setProfileFilePath(norlanex, null);
		}
	}
	
	/**
	 * Turns each Items entry into an Info by ItemType and then pads the list. A JSONException
	 * inside one item logs and drops only that item. A missing FavoriteVideoCount or Items key
	 * throws out to getMyRoom's fallback. Types outside 0 to 5 leave info null and are dropped.
	 */
	private void myRoomControl(JSONObject json) throws JSONException{
		int count = json.getInt("FavoriteVideoCount");
		
		String thumbNail = null;
		if(!json.isNull("FavoriteVideoThumbnail"))
			thumbNail = json.getString("FavoriteVideoThumbnail");
		final String favThumbNail = thumbNail;
		
		JSONArray items = json.getJSONArray("Items");
		int ea = items.length();
		
		for(int i = 0 ; i < ea ; i++){
			try {
				JSONObject item = (JSONObject) items.get(i);
				int ItemType = item.getInt("ItemType");
				
				Info info = null;
				JSONObject ItemInfo = null;
				// Authentication defaults to required; it stays true when ItemInfo is absent or
				// RequireAuth cannot be read as a boolean.
				boolean isReqAuth = true;
				if(!item.isNull("ItemInfo")){
					ItemInfo = item.getJSONObject("ItemInfo");
					
					try{
						isReqAuth = ItemInfo.getBoolean("RequireAuth");
					}catch(JSONException e){
						Logger.e("RequireAuth", e);
					}
				}
				
				switch(ItemType){
				case 0: 
					info = new Info(ItemType, getStringFormat(R.string.strFavoriteList, count), favThumbNail, isReqAuth); // 즐겨찾기
					break;
				case 1: 
					// The download tile's title uses the current file count, and its thumbnail is
					// the most recent file's videokey, or null if there is none.
					info = new Info(ItemType, getStringFormat(R.string.strDownLoadList, getDownLoadList()), getRecentryFileInfo(), isReqAuth); // 다운로드
					break;
				case 2:
					// Types 2 to 5 need ItemInfo; without it info stays null and the item is
					// dropped. A missing Thumbnail, Title, Id or CouponImage throws and skips the
					// whole item.
					if(ItemInfo != null){
						// thumbNail is shared across iterations. Type 0 items use favThumbNail,
						// so they always keep FavoriteVideoThumbnail.
						thumbNail = ItemInfo.getString("Thumbnail");
						String title = ItemInfo.getString("Title");
						int id = ItemInfo.getInt("Id");
						
						String couponImg = ItemInfo.getString("CouponImage");
						info = new Info(ItemType, title, thumbNail, isReqAuth);
						info.setId(id);
						
						// Removes cached resources for this id before refetching the coupon image,
						// so id 12 removes "EVENT_12" and "EVENT_POPUP_12" and then fills
						// "EVENT_POPUP_12". An IOException is only logged and the item is still
						// added.
						util.deleteResource("EVENT_" + id);
						util.deleteResource("EVENT_POPUP_" + id);
						
						try{
							util.getURLResourcePopUp(null, couponImg, "EVENT_POPUP_" + id);
						}catch(IOException e){
							Logger.e("getURLResourceThumbNail", e);
						}
						
						info.setId(id);
						// The raw ItemInfo JSON is what the item click listener passes to the
						// EVENT popup.
						info.setItemInfo(ItemInfo.toString());
					}
					break;
				case 3:
					if(ItemInfo != null){
						thumbNail = ItemInfo.getString("Thumbnail");
						String title = ItemInfo.getString("Title");
						int id = ItemInfo.getInt("Id");
						
						info = new Info(ItemType, title, thumbNail, isReqAuth);
						info.setId(id);
						
						// LinkUrl is optional; for type 3 the click listener opens it as a web
						// page.
						if(!ItemInfo.isNull("LinkUrl")){
							String linkUrl = ItemInfo.getString("LinkUrl");
							info.setLinkUrl(linkUrl);
						}
						
						Logger.debug(Logger.DEBUG.DEBUG, "IMG_" + id);
					}
					break;
				case 4:
					if(ItemInfo != null){
						thumbNail = ItemInfo.getString("Thumbnail");
						String title = ItemInfo.getString("Title");
						int id = ItemInfo.getInt("Id");
						
						info = new Info(ItemType, title, thumbNail, isReqAuth);
						info.setId(id);
						
						// For type 4 the click listener parses LinkUrl as an integer season pid.
						if(!ItemInfo.isNull("LinkUrl")){
							String linkUrl = ItemInfo.getString("LinkUrl");
							info.setLinkUrl(linkUrl);
						}
						
						Logger.debug(Logger.DEBUG.DEBUG, "IMG_" + id);
					}
					break;
					
				case 5:
					if(ItemInfo != null){
						thumbNail = ItemInfo.getString("Thumbnail");
						String title = ItemInfo.getString("Title");
						int id = ItemInfo.getInt("Id");
						
						info = new Info(ItemType, title, thumbNail, isReqAuth);
						info.setId(id);
						
						if(!ItemInfo.isNull("LinkUrl")){
							String linkUrl = ItemInfo.getString("LinkUrl");
							info.setLinkUrl(linkUrl);
						}
						
						Logger.debug(Logger.DEBUG.DEBUG, "IMG_" + id);
					}
					break;
				}
				
				if(info != null)
					infoList.add(info);
			} catch (JSONException e) {
				Logger.e("MyRoom", e);
			}
		}
		
		// Pads short lists with ready placeholders, which the click listener ignores. Counts go
		// 0→2, 1→2, 2→4 and 3→4; four or more rows get no padding.
		ea = infoList.size();
		if(ea < 4){ // 사이즈가 4보다 작을시 빈 아이템 추가
			if(ea%2 == 0){
				infoList.add(new Info().setReady(true));
				infoList.add(new Info().setReady(true));
			}else{
				infoList.add(new Info().setReady(true));
			}
		}
	}
	
	/**
	 * Fallback list of exactly four rows: favorite and download tiles that need no login, then two
	 * placeholders.
	 */
	private void myRoomDefault(int count, String thumbNail){
		infoList.clear();
		infoList.add(new Info(0, getStringFormat(R.string.strFavoriteList, count), thumbNail, false)); // 기본 즐겨찾기
		infoList.add(new Info(1, getStringFormat(R.string.strDownLoadList, getDownLoadList()), getRecentryFileInfo(), false)); // 기본 다운로드
		infoList.add(new Info().setReady(true)); // 빈 아이템
		infoList.add(new Info().setReady(true)); // 빈 아이템
	}
	
	/**
	 * Reattaches the adapter and listener to the grid if getMyRoom has built it, then re-registers
	 * as the manager's layer. It updates downVideo when set, rewrites the title and thumbnail of
	 * every type 1 row, and notifies the adapter.
	 */
	public void downLoadInvalidate(){
		if(myRoomList != null){
			myRoomList.setAdapter(roomAdapter);
			myRoomList.setOnItemClickListener(listener);
		}
		
		
		if(downLoadManager != null){
			downLoadManager.setDownLoadLayer(this);
			
			if(downVideo != null){ // 다운로드
				// 사이즈
				util.setMaxImgSize(Define.IMG_QUALITY, Define.IMG_QUALITY);
				// 이미지
				util.getLocalImageBitmap(downVideo.getThumbImageView(), getRecentryFileInfo(), 2);
				// 클립 개수
				String strDown = getStringFormat(R.string.strDownLoadList, getDownLoadList());
				downVideo.setText(strDown);
			}
			
			if(roomAdapter != null){ // 다운로드
				for(Info info : infoList){
					if(info.getItemType() == 1){
						info.setTitle(getStringFormat(R.string.strDownLoadList, getDownLoadList()));
						info.setThumbNail(getRecentryFileInfo());
					}
				}

				roomAdapter.notifyDataSetChanged();
			}
		}
	}
	
	@Override
	public void refreshLayout() {
		
	}
	
	@Override
	public void startDownLoadContent(DownLoad content) {
		// With no downVideo, the full downLoadInvalidate refresh updates the download rows in the
		// grid instead.
		if(downVideo != null){
			// 사이즈
			util.setMaxImgSize(Define.IMG_QUALITY, Define.IMG_QUALITY);
			// 이미지
			util.getLocalImageBitmap(downVideo.getThumbImageView(), getRecentryFileInfo(), 2);
			// 클립 개수
			String strDown = getStringFormat(R.string.strDownLoadList, getDownLoadList());
			downVideo.setText(strDown);
		}else{
			downLoadInvalidate();
		}
	}
	
	@Override
	public void completeDownLoadContent(DownLoad content, int queSize) {
		// Same refresh as on start, so the count and thumbnail reflect the finished file.
		if(downVideo != null){
			// 사이즈
			util.setMaxImgSize(Define.IMG_QUALITY, Define.IMG_QUALITY);
			// 이미지
			util.getLocalImageBitmap(downVideo.getThumbImageView(), getRecentryFileInfo(), 2);
			// 클립 개수
			String strDown = getStringFormat(R.string.strDownLoadList, getDownLoadList());
			downVideo.setText(strDown);
		}else{
			downLoadInvalidate();
		}
	}
	
	@Override
	public Content getContent() {
		return null;
	}
	
	/**
	 * Number of downloaded files the sdk reports for the logged-in email.
	 */
	private int getDownLoadList(){
		int ea = sdk.getFileListSize(loginInfo.getEmail());
		return ea;
	}
	
	/**
	 * Returns info.videokey from the sdk's JSON, so {"info":{"videokey":"abc"}} gives "abc". It
	 * returns null for a null response, text that is not JSON, a null or missing info, or a
	 * missing videokey.
	 */
	private String getRecentryFileInfo(){
		String res = sdk.getRecentryFileInfo(loginInfo.getEmail());
		
		try {
			// A null response is turned into a JSONException so it shares the catch's null result.
			if(res == null)
				throw new JSONException("json is Null");
			
			JSONObject json = new JSONObject(res);
			if(json.isNull("info")){
				res = null;
			}else{
				res = json.getJSONObject("info").getString("videokey");
			}
		} catch (JSONException e) {
			Logger.e("getRecentryFileInfo", e);
			res = null;
		}
		
		return res;
	}
	
	@SuppressWarnings("static-access")
	public void getFavoriteMain(ArrayList<Content> data) {
		if (data != null) {
			layout.setGravity(Gravity.CENTER);
			layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT));

			if (data.size() == 0 && !loginInfo.isLogin()) {
				LinearLayout metro = getLayoutType(MetroLayout.TYPE.L0);
				metro.findViewById(R.id.btnLogin).setOnClickListener(this);
				layout.addView(metro);
			} else {
				int count = 0;

				while (data.size() != 0) {
					MetroLayout.TYPE type = getType(data);

					if(type == MetroLayout.TYPE.L111){
						count++;
					}else{
						count+=2;
					}
					
					LinearLayout metro = getLayoutType(type);
					setMetroUi(metro, data, false);
					layout.addView(metro);
				}
				
				count = 3 - count;
				for(int i = 0 ; i < count ; i++){
					LinearLayout metro = getLayoutType(MetroLayout.TYPE.L111);
					setMetroUi(metro, data, false);
					layout.addView(metro);
				}

				loadMetroView();
			}
		}
	}

	@SuppressWarnings("static-access")
	public void getContentMain(ArrayList<Content> data) {
		if (data != null) {
			layout.setGravity(Gravity.CENTER);
			layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT));

			while (data.size() != 0) {
				LinearLayout metro = getLayoutType(getType(data));
				setMetroUi(metro, data, true);
				layout.addView(metro);
			}

			loadMetroView();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		
		BGMPlayer.eventSound(norlanex, BGMPlayer.TOUCH);
		
		switch (v.getId()) {
		case R.id.btnLogin:
			norlanex.callRefresh(true);
			norlanex.loadSettingPage(norlanex.SETTING_ACTIVITY, Norlanex.PAGE.SETTING_PAGE, SETTING.SETTING_LOGIN, true, false);
			break;
			
		case R.id.photoEdit:
			norlanex.callRefresh(true);
			if(loginInfo.isLogin()){
				norlanex.loadPage(norlanex.SETTING_ACTIVITY, Norlanex.PAGE.SETTING_PROFILE_PAGE, false);
			}else{
				norlanex.callRefresh(true);
				norlanex.loadPopUpPage(norlanex.POPUP_ACTIVITY, norlanex.getPageType(),
						ElbeVikPopUp.POPUP.LOGIN, null, false);
			}
			break;
		}
	}
	
	@Override
	public boolean onEvent(int mode, Content content, Metro view) {
		
		boolean result = super.onEvent(mode, content, view);

		if (result) {
			if (content != null) {
				switch (content.getItemType()) {
				case 0:
					// Prefix C sets the IP without its own sound, while T and P also play their
					// character sound. eventSound(norlanex, 0) plays for every type 0 item.
					if ("C".equals(content.getIPPrefix())) {
						BGMPlayer.setIp(3);
					} else if ("T".equals(content.getIPPrefix())) {
						BGMPlayer.setIp(2);
						BGMPlayer.eventSound(norlanex, BGMPlayer.TAYO);
					} else if ("P".equals(content.getIPPrefix())) {
						BGMPlayer.setIp(1);
						BGMPlayer.eventSound(norlanex, BGMPlayer.PORORO);
					}
					
					BGMPlayer.eventSound(norlanex, 0);

					// The season request uses the tapped content's id as the pid.
					NetDto dto = new NetDto(NetDto.API.SEASON);
					dto.setPid(content.getId());
					norlanex.httpRequest(dto);
					break;
					
				case 2:
					norlanex.loadPlayMultiContent(content, view.isSingleMode() , false);
					break;
					
				case 3:
					ArrayList<Section> section = norlanex.getNavigationData();
					// Falls back to the first page (0) when no section is the MYROOM page.
					int pos = 0;
					for(int i = 0 ; i < section.size() ; i++){
						Section s = section.get(i);
						if(s.getPage() == NavigationBar.NAVIGATION.MYROOM){
							pos = i;
							break;
						}
					}
					
					norlanex.getPager().setCurrentItem(pos);
					break;
					
				case 10:
					NetDto famDto = new NetDto(NetDto.API.FAMILY_APPS);
					norlanex.httpRequest(famDto);
					break;
					
				// The favorite list needs login; otherwise the login popup opens with refresh
				// requested.
				case 4:
					if(loginInfo.isLogin()){
						NetDto favDto = new NetDto(NetDto.API.FAVORITE);
						norlanex.httpRequest(favDto);
					}else{
						norlanex.callRefresh(true);
						norlanex.loadPopUpPage(norlanex.POPUP_ACTIVITY, norlanex.getPageType(),
								ElbeVikPopUp.POPUP.LOGIN, null, false);
					}
					break;
				
				case 5:
					if(content != null && content.getVideoUrl() != null){
						norlanex.loadPage(norlanex.WEB_ACTIVITY, Norlanex.PAGE.WEB_PAGE, content.getVideoUrl(), content.getTitle(), false);
					}
					break;
					
				case 7:
					// 이벤트 팝업 노출
					if(content != null){
						// Any exception while reading the popup JSON or opening the popup shows a
						// notice with one Done button that dismisses it.
						try{
							String popup = content.getEventPopupJson();
							norlanex.setClicked(false);
							norlanex.callRefresh(false);
							norlanex.loadPopUpPage(norlanex.POPUP_ACTIVITY, norlanex.getPageType(),
									ElbeVikPopUp.POPUP.EVENT, popup, false);
						}catch (Exception e) {
							final NoticeDialog noticeDialog = norlanex.getUtil().showNoticeDialog();
							noticeDialog.setText(norlanex.getResource().getString(R.string.strPlayServiceError))
							.setLeftButton(R.string.strDone, new NoticeDialog.OnNoticeListener() {
								@Override
								public void onNoticeResult(View view) {
									if (noticeDialog != null)
										noticeDialog.dismiss();
								}
							}).show();
						}
					}
					break;
					
				case 8:
					if(content != null){
						// Same error handling as the event popup case, for the image popup.
						try{
							String popup = content.getImagePopupJson();
							norlanex.setClicked(false);
							norlanex.callRefresh(false);
							norlanex.loadPopUpPage(norlanex.POPUP_ACTIVITY, norlanex.getPageType(),
									ElbeVikPopUp.POPUP.IMAGE, popup, false);
						} catch (Exception e){
							final NoticeDialog noticeDialog = norlanex.getUtil().showNoticeDialog();
							
							noticeDialog.setText(norlanex.getResource().getString(R.string.strPlayServiceError))
							.setLeftButton(R.string.strDone, new NoticeDialog.OnNoticeListener() {
								@Override
								public void onNoticeResult(View view) {
									if (noticeDialog != null)
										noticeDialog.dismiss();
								}
							}).show();
						}
					}
					break;
				
				case 9:
					norlanex.loadPlayMultiContent(content, view.isSingleMode() , false);
					break;
					
				case 11:
					norlanex.loadPage(norlanex.DOWNLOAD_ACTIVITY, Norlanex.PAGE.DOWNLOAD_LIST, false);
					break;
				}
			}
		}

		return result;
	}
	
	/**
	 * Placeholders marked ready do nothing. Type 2 opens its event popup even when logged out. Any
	 * other row that needs auth while logged out gets the login popup, and the remaining rows act
	 * by type.
	 */
	private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
			BGMPlayer.eventSound(norlanex, BGMPlayer.TOUCH);
			
			Info item = infoList.get(pos);
			
			int type = item.getItemType();
			boolean auth = item.isRequireAuth();
			
			if(!item.isReady()){
				if(type == 2){
					norlanex.setClicked(false);
					norlanex.callRefresh(false);
					norlanex.loadPopUpPage(norlanex.POPUP_ACTIVITY, norlanex.getPageType(),
							ElbeVikPopUp.POPUP.EVENT, item.getItemInfo(), false);
				}else if(auth && !loginInfo.isLogin()){
					norlanex.callRefresh(true);
					norlanex.loadPopUpPage(norlanex.POPUP_ACTIVITY, norlanex.getPageType(),
							ElbeVikPopUp.POPUP.LOGIN, null, false);
				}else{
					switch(type){
					case 0: // 즐겨찾기
						NetDto dto = new NetDto(NetDto.API.FAVORITE);
						norlanex.httpRequest(dto);
						break;
						
					case 1: // 다운로드
						norlanex.getProgress().show();
						norlanex.loadPage(norlanex.DOWNLOAD_ACTIVITY, Norlanex.PAGE.DOWNLOAD_LIST, false);
						break;
						
					case 3: // 웹
						norlanex.loadPage(norlanex.WEB_ACTIVITY, Norlanex.PAGE.WEB_PAGE, item.getLinkUrl(), item.getTitle(), false);
						break;
						
					// LinkUrl must hold a decimal integer, so "3" becomes season pid 3; a null
					// LinkUrl does nothing.
					case 4:
						String ip = item.getLinkUrl();
						if(ip != null){
							int ipType = Integer.parseInt(ip);
							
							NetDto seasonDto = new NetDto(NetDto.API.SEASON);
							seasonDto.setPid(ipType);
							norlanex.httpRequest(seasonDto);
						}
						break;
					
					case 5:
						NetDto famDto = new NetDto(NetDto.API.FAMILY_APPS);
						norlanex.httpRequest(famDto);
						break;
					
					// Types with no case here, such as 2 (handled above) or unknown values, fall
					// back to the login popup.
					default:
						norlanex.callRefresh(true);
						norlanex.loadPopUpPage(norlanex.POPUP_ACTIVITY, norlanex.getPageType(),
								ElbeVikPopUp.POPUP.LOGIN, null, false);
						break;
					}
				}
			}
		}
	};
}
