/*
 * Base for page controllers that lay content out in rows of up to three Metro tiles. getType picks
 * a row shape from which of the leading items is emphasized, and may reorder them. getLayoutType
 * inflates that shape, and setMetroUi fills its three slots from the front of the list, collecting
 * every slot in metroArray. The edit-mode, image and loading calls then act on that shared array.
 * Tile events arrive in onEvent, and the navigation bar's right button arrives in
 * onNavigationEvent; both turn into page or popup loads on Norlanex. Subclasses supply
 * refreshLayout.
 */
package kr.co.norlanex.elbevik.control;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import java.util.ArrayList;

import kr.co.norlanex.elbevik.ElbeVikPopUp;
import kr.co.norlanex.elbevik.chromecast.ElbeVikCastManager;
import kr.co.norlanex.elbevik.global.R;
import kr.co.norlanex.elbevik.manager.AnimationManager;
import kr.co.norlanex.elbevik.share.Content;
import kr.co.norlanex.elbevik.share.LoginInfo;
import kr.co.norlanex.elbevik.util.SysUtil;
import kr.co.norlanex.elbevik.view.Metro;
import kr.co.norlanex.elbevik.view.MetroLayout;
import kr.co.norlanex.elbevik.view.NavigationBar;
import kr.co.norlanex.elbevik.view.NoticeDialog;

public abstract class ViewController implements Metro.OnMetroViewListener,
		View.OnClickListener, NavigationBar.OnNavigationListener {
	private Norlanex norlanex;
	private SysUtil util;
	private ElbeVikCastManager mCastManager;
	protected LoginInfo loginInfo;
	/**
	 * Every tile slot added by setMetroUi, including hidden empty ones.
	 */
	protected ArrayList<Metro> metroArray;
	private ImageButton rightBtn;
	private NavigationBar navigation;
	private NoticeDialog dialog;
	/**
	 * Changed only by setEditMode, and only when a right button was found.
	 */
	private boolean isEditMode = false;
	/**
	 * Picks the right button's normal icon: delete for a local file list, download otherwise.
	 */
	private boolean isLocalFileList = false;

	private AnimationManager manager;
	
	public ViewController(Norlanex norlanex) {
		this.norlanex = norlanex;
		this.util = norlanex.getUtil();
		this.mCastManager = norlanex.getCastManager();
		this.loginInfo = norlanex.getLoginInfo();
		metroArray = new ArrayList<Metro>();
		manager = new AnimationManager(norlanex);
	}
	
	public void animationStart() {
		// stopAnimation is called before startAnimation, so each start begins from a stopped
		// manager.
		animationStop();
		
		if (manager != null)
			manager.startAnimation();
	}
	
	public void animationStop() {
		if (manager != null) {
			manager.stopAnimation();
		}
	}

	protected void clean() {
		if (metroArray != null && metroArray.size() > 0) {
			metroArray.clear();
		}
	}

	public ArrayList<Metro> getMetroArray() {
		return metroArray;
	}

	private boolean isLocalFileList() {
		return isLocalFileList;
	}

	protected void setLocalFileList(boolean isLocalFileList) {
		this.isLocalFileList = isLocalFileList;
	}

	protected void setNavigation(NavigationBar navigation) {
		this.navigation = navigation;
		if (navigation != null) {
			rightBtn = navigation.getMetroEditBtn();
		}
	}

	/**
	 * The button is taken from the navigation bar here when its menu was built after
	 * setNavigation. The Boolean tag stores the mode for onNavigationEvent to read back.
	 */
	public void setEditMode(boolean flag) {
		if (rightBtn == null && navigation != null) rightBtn = navigation.getMetroEditBtn();
		if (rightBtn != null) {
			isEditMode = flag;
			if (flag) {
				util.setImageResource(rightBtn,
						R.drawable.btn_title_navigation);
				rightBtn.setTag(flag);
			} else {
				rightBtn.setTag(flag);
				util.setImageResource(rightBtn,
						isLocalFileList() ? R.drawable.btn_delete_navigation
								: R.drawable.btn_download_navigation);
			}
		}
	}

	public boolean isEditMode() {
		return isEditMode;
	}

	/**
	 * Tiles are switched to isEditMode() rather than to editMode. If no right button exists,
	 * setEditMode leaves the flag unchanged and the tiles keep the previous mode.
	 */
	public void callEditMode(boolean editMode) {
		setEditMode(editMode);

		if (metroArray != null && metroArray.size() > 0) {
			for (Metro metro : metroArray) {
				// Only visible tiles are switched; the INVISIBLE placeholders from setMetroUi hold
				// no content.
				if (metro.getVisibility() == View.VISIBLE) {
					metro.changeMode(isEditMode());
				}
			}
		}
	}

	public void destroyMetroLayout() {
		if (metroArray != null && metroArray.size() > 0) {
			for (Metro metro : metroArray) {
				if (metro.getVisibility() == View.VISIBLE) {
					metro.restoreImg();
				}
			}
		}
		// The list is emptied of every tile, visible or not.
		metroArray.clear();
	}

	public void callImageLoadCancel() {
		if (metroArray != null && metroArray.size() > 0) {
			for (Metro metro : metroArray) {
				if (metro.getVisibility() == View.VISIBLE) {
					metro.imgLoadcancel();
				}
			}
		}
	}

	public void loadMetroView() {
		if (metroArray != null && metroArray.size() > 0) {
			for (Metro metro : metroArray) {
				// A tile that already has children has its content, so repeated calls never add
				// content twice.
				if (metro.getChildCount() == 0) {
					metro.addMetroContent();
				}
			}
		}
	}

	// -[[---------------------------------------------------------------------------
	// // 메트로 레이아웃 매치
	// -------------------------------------------------------------------------------]]-
	public void setMetroUi(LinearLayout metro, ArrayList<Content> data,
			boolean isSingle) {
		// Consumes up to three items from the front of data, so calling once per row with the same
		// list walks it in threes. Example: with five items, the first call fills A, B and C and
		// leaves two; the next call fills A and B and hides C. Hidden slots are still scaled and
		// added to metroArray.
		Metro[] layout = new Metro[] {
				(Metro) metro.findViewById(R.id.contentA),
				(Metro) metro.findViewById(R.id.contentB),
				(Metro) metro.findViewById(R.id.contentC) };

		int height = norlanex.getDisplayHeight();

		for (int i = 0; i < layout.length; i++) {
			if (data.size() > 0) {
				final Content content = data.remove(0);

				layout[i].onScale(height);
				layout[i].setOnMetroListner(this);
				layout[i].setSingleMode(isSingle);
				layout[i].setDataContent(content);

				// Animated tiles hand their flipper to the manager that animationStart and
				// animationStop drive.
				if (content.isAnimation()) {
					ViewFlipper flipper = layout[i].getFlipper();
					if (manager != null) {
						manager.setFlipper(flipper);
					}
				}
				
				metroArray.add(layout[i]);
			} else {
				layout[i].onScale(height);
				layout[i].setVisibility(View.INVISIBLE);
				metroArray.add(layout[i]);
			}
		}
	}

	/**
	 * Only the first emphasized item among the first three decides: index 0 gives L12, and index 1
	 * gives L21. Index 2 also gives L21 and is swapped into index 1. Example: [a, b, c*] returns
	 * L21 and leaves data as [a, c*, b]. With no emphasis, or an empty list, L111 is kept. This
	 * must run before setMetroUi for the same row, because that call removes the items.
	 */
	public MetroLayout.TYPE getType(ArrayList<Content> data) {
		MetroLayout.TYPE type = MetroLayout.TYPE.L111;

		for (int i = 0; i < 3; i++) {
			if (data.size() >= i + 1) {
				if (i == 0) {
					if (data.get(i).isEmphasis()) {
						type = MetroLayout.TYPE.L12;
						break;
					}
				} else if (i == 1) {
					if (data.get(i).isEmphasis()) {
						type = MetroLayout.TYPE.L21;
						break;
					}
				} else {
					if (data.get(i).isEmphasis()) {
						type = MetroLayout.TYPE.L21;
						Content bf = data.get(i - 1);
						Content af = data.get(i);
						data.set(i - 1, af);
						data.set(i, bf);
						break;
					}
				}
			}
		}

		return type;
	}

	public LinearLayout getLayoutType(MetroLayout.TYPE type) {
		LinearLayout view = new LinearLayout(norlanex);
		switch (type) {
		case L111:
			view = (LinearLayout) LinearLayout.inflate(norlanex,
					R.layout.raw_metro_a, null);
			break;
		case L21:
			view = (LinearLayout) LinearLayout.inflate(norlanex,
					R.layout.raw_metro_b, null);
			break;
		case L12:
			view = (LinearLayout) LinearLayout.inflate(norlanex,
					R.layout.raw_metro_c, null);
			break;
		// L0 fills its parent and returns before the wrap-content params below; any unlisted type
		// keeps the empty LinearLayout created above.
		case L0:
			 view = (LinearLayout) LinearLayout.inflate(norlanex,
		                R.layout.raw_metro_z, null);
		        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			return view;
		default:
			break;
		}
		view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		
		return view;
	}

	protected String getStringFormat(int res, Object...value){
		return String.format(norlanex.getResource().getString(res), value);
	}
	
	// -[[---------------------------------------------------------------------------
	// // Metro 이벤트 리스너
	// -------------------------------------------------------------------------------]]-
	@Override
	public void onClick(View V) {
	}

	@Override
	public void onNavigationEvent(View v) {
		// The tag is the Boolean written by setEditMode, so that must have run before a click; an
		// unset tag fails when unboxed. In edit mode a tap leaves edit mode. Otherwise the tap
		// opens the login popup, or the kids-lock page when logged in, and does not enter edit
		// mode here.
		switch (v.getId()) {
		case R.id.rightBtn:
			boolean flag = (Boolean) v.getTag();
			// Kept so that later setEditMode calls update the button that was actually tapped.
			rightBtn = (ImageButton) v;
			if (flag) {
				callEditMode(false);
			} else {
				if (!loginInfo.isLogin()) {
					norlanex.callRefresh(false);
					norlanex.loadPopUpPage(norlanex.POPUP_ACTIVITY, norlanex.getPageType(), ElbeVikPopUp.POPUP.LOGIN, null, false);
				} else {
					norlanex.loadResultPage(norlanex.KIDSLOCK_ACTIVITY, norlanex.getPageType(),Norlanex.KIDSLOCK_REQUEST_CODE);
				}
			}
			break;
		}
	}

	@Override
	public boolean onEvent(int mode, Content content, Metro view) {

		// Returns true for mode 4 and for a default-mode event outside edit mode. Every other path
		// returns false, including the two cast notices.
		boolean isError = false;

		switch (mode) {

		// 구독 결제 설정 페이지
		case 0:
			norlanex.callRefresh(false);
			norlanex.loadSettingPage(norlanex.SETTING_ACTIVITY,
					Norlanex.PAGE.SETTING_PAGE,
					SETTING.SETTING_PAYMENT, false, false);
			break;
		case 1:
			norlanex.networkError(norlanex.getNetDto());
			break;
		// 로딩이 끝났을 때
		case 2:
			// On the download list the subclass rebuilds the whole layout; elsewhere only the tile
			// that finished loading refreshes.
			if (norlanex.getPageType() == Norlanex.PAGE.DOWNLOAD_LIST) {
				refreshLayout();
			} else {
				view.refreshView();
			}
			break;
		case 3:
			norlanex.callRefresh(false);
			norlanex.loadPage(norlanex.DOWNLOAD_ACTIVITY,
					Norlanex.PAGE.DOWNLOAD_STATUS_PAGE, false);
			break;
		case 4:
			norlanex.callRefresh(false);
			norlanex.loadPopUpPage(norlanex.POPUP_ACTIVITY, norlanex.getPageType(),
					ElbeVikPopUp.POPUP.LOGIN, null, false);
			isError = true;
			break;
			
		// 키즈락 페이지 (비로그인 시 로그인 팝업)
		case 5:
			if (!loginInfo.isLogin()) {
				norlanex.callRefresh(false);
				norlanex.loadPopUpPage(norlanex.POPUP_ACTIVITY, norlanex.getPageType(), ElbeVikPopUp.POPUP.LOGIN, null, false);
			} else {
				norlanex.loadResultPage(norlanex.KIDSLOCK_ACTIVITY, norlanex.getPageType(),Norlanex.KIDSLOCK_REQUEST_CODE);
			}
			break;
		
		case 6:
			norlanex.callRefresh(false);
			norlanex.loadPage(norlanex.SETTING_ACTIVITY, Norlanex.PAGE.SETTING_PAGE, false);
			break;

			//편집화면 호출
		case R.drawable.btn_download:
			if (isEditMode) {
				view.editEvent(content);
			}
			break;
		default:
			// Cast checks run only while a cast session is connected. A null content counts as
			// type 0, so it passes the lock check.
			if (mCastManager != null && mCastManager.isConnected()) {
				int type = 0;
				if (content != null){
					type = content.getItemType();
				}
					
				if ((type == 2 || 
						 type == 9) 
						&& content != null
						&& content.IsCastLock()){
					util.showNoticeDone(R.string.strChromecastNoSupport);
					return false;
				}
					
				// A mode equal to this icon's drawable id is refused while casting.
				if (mode == R.drawable.icon_a_minute) {
					util.showNoticeDone(R.string.strChromecastPreview);
					return false;
				}
			}
			// Outside edit mode the event is returned as true instead of being handled here.
			if (isEditMode) {
				view.editEvent(content);
			} else {
				isError = true;
			}
			break;
		}
		return isError;
	}

	public abstract void refreshLayout();

	/**
	 * Any notice still open is dismissed first, so only one is shown. The listener reads the
	 * dialog field when tapped, and by then that field holds this new dialog.
	 */
	protected void noticeDone(String msg) {

		NoticeDialog.OnNoticeListener listener = new NoticeDialog.OnNoticeListener() {

			@Override
			public void onNoticeResult(View view) {
				dialog.dismiss();
			}
		};

		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}

		dialog = new NoticeDialog(norlanex);
		dialog.setText(msg);
		dialog.setLeftButton(R.string.strDone, listener);
		dialog.show();
	}
}
