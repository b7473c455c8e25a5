/*
 * Draws one tile in a grid of content items and turns taps on it into playback, download, delete
 * and purchase steps. init builds three view subtrees: a thumbnail frame, a title strip, and a
 * profile panel. onScale sizes them from the display height, and addMetroContent attaches them.
 * setDataContent then fills them from a Content and picks the status icon held in MODE, or, for an
 * animated item, replaces them with a ViewFlipper of child tiles. onTouch forwards a finished tap
 * to onClick, which branches on MODE. A paid item goes from a CHECKPURCHASE request to a balance
 * query in onSdkResult, then a confirm dialog, then a PURCHASE request handled in onNetworkResult.
 * Each step reports back to the OnMetroViewListener.
 */
package kr.co.norlanex.elbevik.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.elbevik.bean.ResponseCore;
import com.elbevik.sdk.core.Core;
import com.elbevik.sdk.core.SDKManagerTask;

import java.io.IOException;
import java.util.ArrayList;

import kr.co.norlanex.elbevik.control.DownLoadInterface;
import kr.co.norlanex.elbevik.data.Define;
import kr.co.norlanex.elbevik.data.Preferences;
import kr.co.norlanex.elbevik.global.R;
import kr.co.norlanex.elbevik.manager.DownLoadManager;
import kr.co.norlanex.elbevik.manager.PororoSdkManager;
import kr.co.norlanex.elbevik.network.NetDto;
import kr.co.norlanex.elbevik.network.Network;
import kr.co.norlanex.elbevik.player.BGMPlayer;
import kr.co.norlanex.elbevik.share.Content;
import kr.co.norlanex.elbevik.share.DownLoad;
import kr.co.norlanex.elbevik.share.PayInfo;
import kr.co.norlanex.elbevik.util.Logger;
import kr.co.norlanex.elbevik.util.SysUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class Metro extends RelativeLayout implements
		View.OnClickListener, View.OnTouchListener, SDKManagerTask.OnCoreListener,
		Network.OnNetworkListener, DownLoadInterface {

	/**
	 * Event codes passed as the first argument of OnMetroViewListener.onEvent. Several paths also
	 * pass MODE, which is a drawable resource id, as the event code, so a listener must tell these
	 * constants apart from the icon ids.
	 */
	public static final int PAYMENT = 0;
	public static final int NETWOR_ERROR = 1;
	public static final int REFRESH = 2;
	public static final int DOWLLOADLIST = 3;
	public static final int LOGIN = 4;
	public static final int EDITMODE = 5;
	public static final int SETTING = 6;

	private LinearLayout profileLayout;
	private LinearLayout profileInnerLayout;
	private TextView profileTxt;
	private ImageView profileImg;
	private ImageView profileMaskImg;
	private int displayH;
	private OnMetroViewListener listener;
	private ImageView contentView;

	private LinearLayout metroLayout;
	private ImageView editImg;

	private TextView infoView;
	private TextView infoDetail;
	private TextView infoNum;

	private LinearLayout titleLayout;
	private LinearLayout titleInnerLayout;

	private Context context;
	private Content content;
	private Resources res;

	/**
	 * Tile heights on a 480-pixel-high reference display. getMatrixHeight scales them linearly: at
	 * displayH 960 a small tile is 219.6 high and a large one 454.4.
	 */
	private final double SMALL = 109.8;
	private final double BIG = 227.2;
	/**
	 * Only MetroContentSmall and MetroContentLarge are sized by setImageStyle and rescale. With
	 * any other value, such as the 0 that getStyleAttribute returns when the XML has no style, the
	 * views keep their construction-time layout params.
	 */
	private int style = R.style.MetroContentSmall;
	private SysUtil util;
	private NoticeDialog dialog;
	private PororoSdkManager sdk;
	/**
	 * DEFAULT is the icon the tile shows outside edit mode. MODE is the icon currently shown on
	 * editImg. Both are resource ids, and the transparent colour means no visible icon. changeMode
	 * uses the test MODE == DEFAULT to tell whether the edit icon still has to be chosen, and
	 * onClick branches on both values.
	 */
	private int DEFAULT = android.R.color.transparent;
	/**
	 * Last asynchronous image load started by setImage. Each new load overwrites it, so
	 * imgLoadcancel can only cancel the most recent one.
	 */
	private AsyncTask<String, Void, Bitmap> imgTask;
	private ViewFlipper animView;
	private int MODE = DEFAULT;

	private boolean isEditMode = false;
	private DownLoadManager downLoadManager;
	/**
	 * Pixel size computed by onScale. setImage uses it as the decode size for item type 2 only.
	 */
	private int width = 0;
	private int height = 0;
	/**
	 * Set only in addMetroContent, and only if util already exists. util is created in
	 * setDataContent, so a tile whose addMetroContent runs first keeps progress null, and every
	 * use of progress checks for that.
	 */
	private ProgressDialog progress;
	private boolean isSingleMode = false;

	public Metro(Context context) {
		super(context);
		init(context);
	}

	public Metro(Context context, AttributeSet attrs) {
		super(context, attrs);
		// getStyleAttribute is read before init, so setImageStyle can size by this style once
		// onScale runs.
		style = attrs.getStyleAttribute();
		init(context);
	}

	/**
	 * Builds a white frame padded by dp1. Inside it, a FrameLayout stacks the image-plus-label row
	 * under a translucent mask. The mask starts GONE and onTouch shows it while a profile tile is
	 * pressed.
	 */
	private LinearLayout profileLayout() {
		LinearLayout profileLayout = new LinearLayout(context);

		FrameLayout maskLy = new FrameLayout(context);
		LayoutParams maskLayoutParams = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		maskLy.setLayoutParams(maskLayoutParams);

		profileMaskImg = new ImageView(context);
		profileMaskImg.setId(R.id.profileImg);
		profileMaskImg.setLayoutParams(new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		profileMaskImg.setBackgroundResource(R.color.blackAlpha20);
		profileMaskImg.setVisibility(View.GONE);

		LinearLayout bgLayout = new LinearLayout(context);

		LayoutParams backLayoutParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		bgLayout.setLayoutParams(backLayoutParams);
		bgLayout.setOrientation(LinearLayout.HORIZONTAL);
		int padding = (int) res.getDimension(R.dimen.dp1);
		bgLayout.setPadding(padding, padding, padding, padding);
		bgLayout.setBackgroundColor(res.getColor(R.color.RGB_FFFFFF));

		profileInnerLayout = new LinearLayout(context);
		profileInnerLayout.setId(R.id.profileLayout);
		profileInnerLayout.setLayoutParams(new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		profileImg = new ImageView(context);
		profileImg.setId(R.id.profileImg);
		profileImg.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.FILL_PARENT));
		profileImg.setBackgroundResource(R.drawable.metro_myroom);

		profileTxt = new TextView(context);
		profileTxt.setId(R.id.profileRoom);
		profileTxt.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));
		profileTxt.setGravity(Gravity.CENTER);
		profileTxt.setBackgroundColor(res.getColor(R.color.RGB_E37500));
		profileTxt.setTextColor(res.getColor(R.color.RGB_FFFFFF));
		profileTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				res.getDimension(R.dimen.TEXT_M1));

		profileInnerLayout.addView(profileImg);
		profileInnerLayout.addView(profileTxt);
		// The mask is added after the inner row so the FrameLayout draws it on top.
		maskLy.addView(profileInnerLayout);
		maskLy.addView(profileMaskImg);

		bgLayout.addView(maskLy);

		return bgLayout;
	}

	/**
	 * The strip is a vertical stack: a dark row with the number text and the title, followed by a
	 * subtitle line. Gravity BOTTOM pins the stack to the bottom edge once setImageStyle gives
	 * titleInnerLayout the full tile height.
	 */
	private LinearLayout titleLayout() {
		LinearLayout titleLayout = new LinearLayout(context);

		LayoutParams backLayoutParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		titleLayout.setLayoutParams(backLayoutParams);
		titleLayout.setOrientation(LinearLayout.VERTICAL);

		int padding = (int) res.getDimension(R.dimen.dp1);
		titleLayout.setPadding(padding, padding, padding, padding);

		titleInnerLayout = new LinearLayout(context);
		titleInnerLayout.setId(R.id.metro_title);
		titleInnerLayout.setLayoutParams(new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		titleInnerLayout.setOrientation(LinearLayout.VERTICAL);
		titleInnerLayout.setGravity(Gravity.BOTTOM);

		LinearLayout titleInfoLayout = new LinearLayout(context);
		titleInfoLayout.setLayoutParams(new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		titleInfoLayout.setOrientation(LinearLayout.HORIZONTAL);
		titleInfoLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		titleInfoLayout.setBackgroundColor(res
				.getColor(R.color.blackAlpha80));

		infoNum = new TextView(context);
		infoNum.setId(R.id.titleNum);
		LayoutParams infoNumParam = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		infoNum.setLayoutParams(infoNumParam);
		infoNum.setGravity(Gravity.CENTER_VERTICAL);
		padding = (int) res.getDimension(R.dimen.dp2);
		infoNum.setPadding(padding, padding, padding, padding);
		infoNum.setTextColor(res.getColor(R.color.RGB_FFEA00));
		infoNum.setSingleLine(true);
		infoNum.setEllipsize(TextUtils.TruncateAt.END);

		infoView = new TextView(context);
		infoView.setId(R.id.titleTxt);
		LayoutParams infoViewParam = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		infoView.setLayoutParams(infoViewParam);
		infoView.setGravity(Gravity.CENTER_VERTICAL);
		infoView.setTextColor(res.getColor(R.color.RGB_FFFFFF));
		infoView.setSingleLine(true);
		infoView.setEllipsize(TextUtils.TruncateAt.END);

		titleInfoLayout.addView(infoNum);
		titleInfoLayout.addView(infoView);

		infoDetail = new TextView(context);
		infoDetail.setId(R.id.subTitle);
		LayoutParams infoDetailParam = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		infoDetail.setLayoutParams(infoDetailParam);
		infoDetail.setGravity(Gravity.CENTER_VERTICAL);
		infoDetail.setSingleLine();

		titleInnerLayout.addView(titleInfoLayout);
		titleInnerLayout.addView(infoDetail);

		titleLayout.addView(titleInnerLayout);

		return titleLayout;
	}

	/**
	 * A white frame padded by dp1 around the single thumbnail view. The frame is hidden for
	 * profile tiles.
	 */
	private LinearLayout metroLayout() {
		LinearLayout metroLayout = new LinearLayout(context);

		LayoutParams backLayoutParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		metroLayout.setLayoutParams(backLayoutParams);
		metroLayout.setOrientation(LinearLayout.HORIZONTAL);
		int padding = (int) res.getDimension(R.dimen.dp1);
		metroLayout.setPadding(padding, padding, padding, padding);
		metroLayout.setBackgroundColor(res.getColor(R.color.RGB_FFFFFF));

		contentView = new ImageView(context);
		contentView.setId(R.id.metroImg);
		contentView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));
		contentView.setBackgroundResource(R.drawable.metro_myroom);

		metroLayout.addView(contentView);

		return metroLayout;
	}

	/**
	 * Builds the subtrees but does not attach them; addMetroContent adds them to this layout. The
	 * builders assign every widget field, so the findViewById lookups below are only a fallback.
	 */
	public void init(Context context) {
		this.context = context;
		res = context.getResources();

		// On a freshly built tile both contentView and infoView are still null, so this removes
		// nothing.
		removeView();
		profileLayout = profileLayout();
		titleLayout = titleLayout();
		metroLayout = metroLayout();

		if (null == profileInnerLayout)
			profileInnerLayout = (LinearLayout) profileLayout
					.findViewById(R.id.profileLayout);
		if (null == profileImg)
			profileImg = (ImageView) profileLayout.findViewById(R.id.profileImg);
		if (null == profileTxt)
			profileTxt = (TextView) profileLayout.findViewById(R.id.profileRoom);

		if (null == titleInnerLayout)
			titleInnerLayout = (LinearLayout) titleLayout
					.findViewById(R.id.metro_title);
		if (null == contentView)
			contentView = (ImageView) metroLayout.findViewById(R.id.metroImg);
		if (null == infoView)
			infoView = (TextView) titleLayout.findViewById(R.id.titleTxt);
		if (null == infoNum)
			infoNum = (TextView) titleLayout.findViewById(R.id.titleNum);
		if (null == infoDetail)
			infoDetail = (TextView) titleLayout.findViewById(R.id.subTitle);
		editImg = new ImageView(context);
		editImg.setPadding(10, 10, 0, 0);
		// The profile panel stays hidden until setDefaultImg sees item type 3.
		profileLayout.setVisibility(View.GONE);
		profileImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
		contentView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// The tile is its own touch listener. onTouch calls onClick with this view on ACTION_UP,
		// and onClick reads the Content from the tag that setDataContent sets.
		setOnTouchListener(this);

		editImg.setImageResource(MODE);
	}

	public ImageView getContentView() {
		return contentView;
	}

	public ImageView getProfileMaskView() {
		return profileMaskImg;
	}

	/**
	 * Child order sets the drawing order: thumbnail, then title strip, status icon and profile
	 * panel on top. An animated item skips this because setDataContent replaces all children with
	 * a ViewFlipper. Flipper children call this before setDataContent, while content is still
	 * null, so they always get all four subtrees and no progress dialog.
	 */
	public void addMetroContent() {
		if (null == content || false == content.isAnimation()) {
			if (null != util) {
				progress = util.getProgressDialog();
			}
			addView(metroLayout);
			addView(titleLayout);
			addView(editImg);
			addView(profileLayout);
		}
	}

	public boolean isSingleMode() {
		return isSingleMode;
	}

	public void setSingleMode(boolean isSingleMode) {
		this.isSingleMode = isSingleMode;
	}

	public ViewFlipper getFlipper() {
		return animView;
	}

	/**
	 * Creates util and sdk on every call. refreshView, changeMode, editEvent, onClick and the
	 * network callbacks all use them, so this must run first. The Content is also stored as the
	 * tag, which is where onClick reads it from.
	 */
	public void setDataContent(Content content) {
		util = new SysUtil(context);
		sdk = new PororoSdkManager(context);
		setTag(content);
		this.content = content;
		if (content.isAnimation()) {
			// Drops any subtrees an earlier addMetroContent attached, leaving only the flipper.
			removeAllViews();
			ArrayList<Content> list = content.getContentList();
			animView = new ViewFlipper(context);
			animView.setBackgroundColor(res.getColor(android.R.color.black));
			// For each child, the order is onScale, then addMetroContent, then setDataContent.
			// This way views are sized before they are attached, and the single-mode flag and
			// listener are set before the child loads its content. The listener is copied once, so
			// a later setOnMetroListner on the parent does not reach the children.
			for (Content cont : list) {
				Metro metro = new Metro(context);
				metro.setTag(cont);
				metro.onScale(displayH);
				metro.addMetroContent();
				metro.setSingleMode(isSingleMode);
				metro.setOnMetroListner(listener);
				metro.setDataContent(cont);
				animView.addView(metro);
			}
			// ViewAnimator wraps an index at or past the child count to 0, so a list with one
			// element shows that element and a longer list starts on its second.
			animView.setDisplayedChild(1);
			addView(animView);
		} else {
			// Picks the starting icon. For a streamable item the icon changes only when the
			// streaming charge type is 2, the streaming price is 0 and the user type is 0: it
			// becomes transparent if the video file exists locally, otherwise icon_a_minute. A
			// non-streamable item shows the lock unless its file is already present.
			if (isStreamable()) {
				if (null != content) {
					PayInfo info = content.getChargeType();
					if (null != info) {
						if (info.getStreamingChargeType() == 2
								&& info.getStreamingPrice() == 0) {
							// A non-zero user type leaves DEFAULT and MODE at their prior values.
							if (0 != content.getUserType()) {

							} else {
								if (sdk.isExistFile(Integer.toString(content
										.getId()))) {
									DEFAULT = android.R.color.transparent;
									MODE = DEFAULT;
								} else {
									DEFAULT = R.drawable.icon_a_minute;
									MODE = DEFAULT;
								}
							}
						}
					}
				}
			} else {
				String videoId = Integer.toString(content.getId());
				boolean isDownloaded = sdk.isExistFile(videoId);
				if (false == isDownloaded) {
					DEFAULT = R.drawable.btn_lock;
					MODE = DEFAULT;
				}
			}

			// Only item type 2 gets a DownLoadManager. refreshView and editEvent use it without a
			// null check. Types other than 2 lose the 1dp wrapper padding and grow by
			// dp2 instead.
			if (content.getItemType() == 2) {
				downLoadManager = new DownLoadManager(context);
				downLoadManager.setDownLoadView(this);
			} else if (content.getItemType() == 3) {
				String name = content.getTitle();
				// A literal "null" title is treated like an empty one and replaced by the default
				// room label.
				if (null == name || "null".equals(name) || "".equals(name)) {
					profileTxt.setText(R.string.titleStrMyRoom);
				} else {
					profileTxt.setText(name);
				}
				paddingZerro();
			} else {
				paddingZerro();
			}
			// Shows the icon chosen above. loadImg then fills the images and decides which
			// subtrees are visible.
			editImg.setImageResource(MODE);
			loadImg();
		}
	}

	/**
	 * Clears the dp1 padding on all three wrappers and grows the inner views by dp2 through
	 * rescale. For example, a 201x109 thumbnail with a dp2 of 4 pixels becomes 205x113.
	 */
	private void paddingZerro() {
		profileLayout.setPadding(0, 0, 0, 0);
		titleLayout.setPadding(0, 0, 0, 0);
		metroLayout.setPadding(0, 0, 0, 0);
		int padding = (int) res.getDimension(R.dimen.dp2);
		rescale(padding);
	}

	/**
	 * setImageStyle resizes the views first, then width and height are recomputed from style. For
	 * the small style the two differ: at displayH 480 the view width set by setImageStyle is 403/2
	 * = 201, while width holds 109.8*16/9 truncated to 195. The height is 109 in both.
	 */
	public void onScale(int displayH) {
		this.displayH = displayH;
		setImageStyle(displayH);
		height = (int) getMatrixSize(style, displayH)[1];
		width = (int) getMatrixSize(style, displayH)[0];
	}

	/**
	 * Called after a deletion so the listener can rebuild the grid.
	 */
	private void refreshLayout() {
		if (null != listener) {
			listener.onEvent(REFRESH, content, Metro.this);
		}
	}

	/**
	 * Called when a download completes. In edit mode the icon becomes delete if the file exists,
	 * otherwise "download in progress" when the id and user are still queued, otherwise download.
	 * Outside edit mode it acts only if the file now exists, clearing both DEFAULT and MODE so the
	 * tile plays normally.
	 */
	public void refreshView() {
		int id = content.getId();
		String videoId = Integer.toString(id);
		boolean isDownloaded = sdk.isExistFile(videoId);

		if (isEditMode) { // 편집 모드
			if (isDownloaded) {
				setStatusImg(R.drawable.btn_delete);
				editImg.setImageResource(MODE);
			} else { // 편집모드 구독중 , 다운로드
				if (downLoadManager.isExistDownLoadQue(content.getId(),
						content.getUserId(context))) {
					setStatusImg(R.drawable.btn_download_impossible);
					editImg.setImageResource(MODE);
				} else {
					setStatusImg(R.drawable.btn_download);
					editImg.setImageResource(MODE);
				}
			}
		} else {
			if (sdk.isExistFile(Integer.toString(content.getId()))) {
				DEFAULT = android.R.color.transparent;
				setStatusImg(DEFAULT);
				editImg.setImageResource(MODE);
			}
		}
	}

	/**
	 * Replaces any open dialog with a two-button error dialog. One listener serves both buttons
	 * and tells them apart by view id, so callers decide what Retry does.
	 */
	private void onError(NoticeDialog.OnNoticeListener listener, String strMessage) {
		// 오류시.
		if (null != dialog) {
			dialog.dismiss();
			dialog = null;
		}
		dialog = new NoticeDialog(context);
		dialog.setText(strMessage);
		dialog.setLeftButton(R.string.strRetry, listener);
		dialog.setRightButton(R.string.strNone, listener);
		dialog.show();
	}

	/**
	 * The listener dismisses whatever the dialog field holds at click time, which is this dialog
	 * unless another one has replaced it since.
	 */
	private void noticeDone(String msg) {
		NoticeDialog.OnNoticeListener listener = new NoticeDialog.OnNoticeListener() {

			@Override
			public void onNoticeResult(View v) {
				dialog.dismiss();
			}
		};
		if (null != dialog) {
			dialog.dismiss();
			dialog = null;
		}
		dialog = new NoticeDialog(context);
		dialog.setText(msg);
		dialog.setLeftButton(R.string.strDone, listener);
		dialog.show();
	}

	/**
	 * Gives DownLoadManager the Content this tile represents.
	 */
	@Override
	public Content getContent() {
		return content;
	}

	/**
	 * The parameter hides the field, so this.content is the tile's item. A completion for any
	 * other video id is ignored, and a null completion returns at once.
	 */
	@Override
	public void completeDownLoadContent(DownLoad content, int queSize) {
		Logger.debug(Logger.DEBUG.DEBUG, "[MetroView completeDownLoadContent]");
		if (null == content) {
			return;
		}
		int compId = content.getVideoId();
		if (compId == this.content.getId()) {
			refreshView();
		}
	}

	/**
	 * Runs only when session has the same id as this tile and is item type 2. An empty user id
	 * turns into a LOGIN event. A free item goes straight to the download queue. For a paid item
	 * the user is told if it is already queued; otherwise a CHECKPURCHASE request is sent, and the
	 * reply continues in onNetworkResult.
	 */
	public void editEvent(final Content session) {
		if (null == content) {
			return;
		}
		if (null == session) {
			return;
		}

		final int contentId = content.getId();
		int sessionId = session.getId();

		if (contentId == sessionId && session.getItemType() == 2) {
			final String userId = content.getUserId(context);
			if ("".equals(userId)) {
				listener.onEvent(LOGIN, content, Metro.this);
				return;
			}
			if (content.isDownloadFree()) { // 무료면 다운로드 .
				if (downLoadManager != null) {
					// Downloads are blocked when util reports a mobile network and
					// Preferences.isNetworkAvailable returns false.
					if (util.isMobileNetwork(context)
							&& !Preferences.isNetworkAvailable(context)) {
						util.showNoticeDone(R.string.strNetworkDisableNotice);
					} else {
						// 무료 바로 다운로드 .
						downLoadManager.setDownLoadStack(
								content.getUserId(context), content.getId(),
								content.getVideoKey(),
								content.getThumbnailUri(), content.getTitle(),
								Metro.this);

						// Switches to the in-progress icon right after queueing, so a second tap
						// reaches the download_impossible branch of onClick.
						setStatusImg(R.drawable.btn_download_impossible);
						editImg.setImageResource(MODE);

						NoticeDialog.OnNoticeListener listener = new NoticeDialog.OnNoticeListener() {
							@Override
							public void onNoticeResult(View v) {
								util.closeDialog();
								// Only the left (Done) button opens the download list; the right
								// button just closes the dialog.
								if (v.getId() == R.id.noticeLeft) {
									if (null != Metro.this.listener) {
										Metro.this.listener.onEvent(
												DOWLLOADLIST, null, null);
									}
								}
							}
						};
						NoticeDialog dialog = util.showNoticeDialog();
						dialog.setText(R.string.strDownLoadStart);
						dialog.setLeftButton(R.string.strDone, listener);
						dialog.setRightButton(R.string.strCancel, listener);
						dialog.show();
					}
				}
			} else { // 유료면 체크..
				// Checks the queue first, so an item already queued is not sent through the
				// purchase check a second time.
				if (downLoadManager.isExistDownLoadQue(contentId, userId)) {
					NoticeDialog.OnNoticeListener listener = new NoticeDialog.OnNoticeListener() {

						@Override
						public void onNoticeResult(View v) {
							util.closeDialog();
							if (v.getId() == R.id.noticeLeft) {
								if (null != Metro.this.listener) {
									Metro.this.listener.onEvent(DOWLLOADLIST,
											null, null);
								}
							}
						}
					};
					NoticeDialog dialog = util.showNoticeDialog();
					dialog.setText(R.string.strIsDownLoading);
					dialog.setLeftButton(R.string.strDone, listener);
					dialog.setRightButton(R.string.strCancel, listener);
					dialog.show();
				} else {
					if (util.isMobileNetwork(context)
							&& !Preferences.isNetworkAvailable(context)) {
						util.showNoticeDone(R.string.strNetworkDisableNotice);
					} else {
						// 구매여부 요청 .
						NetDto dto = new NetDto(NetDto.API.CHECKPURCHASE);
						dto.setKey(content.getVideoKey());
						dto.setPurchaseType(2);
						httpRequest(dto);
						if (null != progress) progress.show(); // a tile inside an animated tile has none
					}
				}
			}
		}
	}

	@Override
	public void onNetworkCancel() {
	}

	/**
	 * Returns true only when the reply parses and its Success field is true. A null reply or a
	 * JSON error shows a retry dialog whose left button resends the same dto. A reply with Success
	 * false shows its Errors text. The progress dialog is dismissed on every path.
	 */
	@Override
	public boolean onNetworkResult(final NetDto dto) {
		Logger.debug(Logger.DEBUG.DEBUG, "Metro -> onNetworkResult  satrt ");
		boolean res = false;
		String result = dto.getResultMsg();
		if (null == result) {
			onError(new NoticeDialog.OnNoticeListener() {

				@Override
				public void onNoticeResult(View v) {
					dialog.dismiss();
					if (R.id.noticeLeft == v.getId())
						httpRequest(dto);
				}
			}, context.getString(R.string.strNetworkError));
			if (null != progress) {
				progress.dismiss();
			}
			return false;
		}

		try {
			JSONObject net = new JSONObject(result);
			// Success is read before anything else. If the key is missing, getBoolean throws and
			// the reply goes to the retry path.
			boolean isSuccess = net.getBoolean("Success");
			if (isSuccess) {
				res = true;
				NetDto.API api = dto.getApi();
				switch (api) {
				case PURCHASE: {
					Logger.debug(Logger.DEBUG.DEBUG,
							"Metro -> onNetworkResult  case PURCHASE satrt ");
					// TransactionId and PostBalance come from the nested Result object. The
					// completion dialog shows PostBalance as the remaining balance.
					net = net.getJSONObject("Result");
					String transactionid = net.getString("TransactionId");
					int postbalance = net.getInt("PostBalance");
					content.setTransactionId(transactionid);

					purchaseDialogComplete(postbalance);

					// The item is queued for download only in edit mode; in streaming mode the
					// completion dialog's OK button plays it.
					if (false == isStreamingMode()) {
						downLoadManager.setDownLoadStack(
								content.getUserId(context), content.getId(),
								content.getVideoKey(),
								content.getThumbnailUri(), content.getTitle(),
								Metro.this);
						setStatusImg(R.drawable.btn_download_impossible);
						editImg.setImageResource(MODE);
					}
				}
					break;
				case CHECKPURCHASE: {
					Logger.debug(Logger.DEBUG.DEBUG,
							"Metro -> onNetworkResult  case CHECKPURCHASE satrt ");
					int usingType = 0;
					// UsingTicket is read from the top level, not from Result. If it is absent the
					// user type later stored is 0.
					if (net.has("UsingTicket")) {
						usingType = net.getInt("UsingTicket");
					} else {
						Logger.debug(Logger.DEBUG.DEBUG,
								"UsingTicket Error : CHECKPURCHASE");
					}

					boolean IsPurchased = net.getJSONObject("Result")
							.getBoolean("IsPurchased");
					// A purchased item is queued in edit mode; otherwise the ticket type is stored
					// and the listener receives MODE to play it. An item not yet purchased leads
					// to a balance query, whose reply comes to onSdkResult.
					if (IsPurchased) {
						if (false == isStreamingMode()) {
							downLoadManager.setDownLoadStack(
									content.getUserId(context), content.getId(),
									content.getVideoKey(),
									content.getThumbnailUri(),
									content.getTitle(), Metro.this);
							setStatusImg(R.drawable.btn_download_impossible);
							editImg.setImageResource(MODE);

							NoticeDialog.OnNoticeListener listener = new NoticeDialog.OnNoticeListener() {
								@Override
								public void onNoticeResult(View v) {
									util.closeDialog();
									if (v.getId() == R.id.noticeLeft) {
										if (null != Metro.this.listener) {
											Metro.this.listener.onEvent(
													DOWLLOADLIST, null, null);
										}
									}
								}
							};
							NoticeDialog dialog = util.showNoticeDialog();
							dialog.setText(R.string.strDownLoadStart);
							dialog.setLeftButton(R.string.strDone, listener);
							dialog.setRightButton(R.string.strCancel, listener);
							dialog.show();
						} else {
							content.setUserType(usingType);
							listener.onEvent(MODE, content, Metro.this);
						}
					} else {
						if (null != progress) progress.show(); // a tile inside an animated tile has none
						sdk.baLance(Metro.this, false);
					}
				}
					break;
				default:
					break;
				}
			} else {
				// On Success false the server's Errors text is shown in a single-button dialog
				// with no retry.
				String msg = net.getString("Errors");
				noticeDone(msg);
			}
		} catch (final JSONException e) {
			Logger.e("NET_WORK_ERROR", e);
			Logger.debug(Logger.DEBUG.DEBUG,
					"Metro -> onNetworkResult  JSONException ");
			res = false;

			onError(new NoticeDialog.OnNoticeListener() {

				@Override
				public void onNoticeResult(View v) {
					dialog.dismiss();
					if (R.id.noticeLeft == v.getId())
						httpRequest(dto);
				}
			}, context.getString(R.string.strNetworkError));
		}
		// Dismisses the progress dialog for every path that gets past the null check, including
		// the JSON-error path.
		if (null != progress) {
			progress.dismiss();
		}

		return res;
	}

	/**
	 * Errors is read unconditionally, so a reply without that key ends in the system-error notice.
	 * Work continues only when util.checkResponseCode returns false.
	 */
	@Override
	public void onSdkResult(ResponseCore core) {

		Logger.debug(Logger.DEBUG.DEBUG, "Metro -> onSdkResult  start ");
		String result = core.getResult();
		JSONObject json;
		Core.SDKAPI api = core.getApiType();

		try {
			json = new JSONObject(result);
			boolean isSuccess = json.getBoolean("Success");
			String msg = json.getString("Errors");

			if (false == util.checkResponseCode(result)) {
				if (!isSuccess) {
					util.showNoticeDone(msg);
				} else {
					switch (api) {
					case BALANCE: {
						Logger.debug(Logger.DEBUG.DEBUG,
								"Metro -> onSdkResult  case BALANCE ");
						json = json.getJSONObject("Result");
						int totalEa = json.getInt("Balance");
						// The price follows the mode: the streaming price outside edit mode, the
						// download price inside it.
						PayInfo payInfo = content.getChargeType();
						int price;
						if (isStreamingMode())
							price = payInfo.getStreamingPrice();
						else
							price = payInfo.getDownloadPrice();

						// Free streaming skips the purchase dialogs and plays at once.
						if (isStreamingMode() && 0 == price) {
							listener.onEvent(MODE, content, Metro.this);
							return;
						}
						// Shows the shortfall dialog only when the price is strictly greater than
						// the balance. With price 30 and balance 20 the user is sent toward
						// PAYMENT; with price 20 and balance 20 the confirm dialog offers the
						// purchase.
						if (price > totalEa) {
							// 구매 금액 모자름 .
							purchaseDialog(price, totalEa);
						} else {
							purchaseDialog(totalEa);
						}
					}
						break;
					default:
						break;
					}
				}
			}
		} catch (JSONException e) {
			Logger.e("JSONException", e);
			util.showNoticeDone(R.string.strSystemError);
		}
	}

	/**
	 * Edit mode stands for download; every other state counts as streaming. Purchase types, prices
	 * and dialog texts all follow this.
	 */
	private boolean isStreamingMode() {
		return !isEditMode;
	}

	/**
	 * Each request uses a new Network with this tile as listener, so its result always arrives in
	 * onNetworkResult.
	 */
	private void httpRequest(NetDto dto) {
		if (null != progress) {
			progress.show();
		}
		Network net = new Network(context);
		net.setOnNetworkListener(Metro.this);
		net.execute(dto);
	}

	/**
	 * Passing true also interrupts the task's thread if it is already running.
	 */
	public void imgLoadcancel() {
		if (null != imgTask) {
			imgTask.cancel(true);
		}
	}

	/**
	 * Below API level 15 the thumbnail bitmap is recycled to free memory. The view must get a new
	 * image before it draws again, because drawing a recycled bitmap throws. Placeholders set as
	 * backgrounds are not touched.
	 */
	public void restoreImg() {
		if (Define.ANDROID_VERSION < 15) {
			Drawable d = contentView.getDrawable();
			if (d instanceof BitmapDrawable) {
				Bitmap b = ((BitmapDrawable) d).getBitmap();
				b.recycle();
			}
		}
	}

	/**
	 * Toggles the icon. While MODE still equals DEFAULT, it picks the edit icon for this item:
	 * delete, download in progress, download, or lock when no download charge is allowed.
	 * Otherwise it recomputes DEFAULT and puts MODE back to it. downLoadManager exists only for
	 * item type 2; without it nothing counts as queued.
	 */
	public void changeMode(boolean isEditMode) {
		this.isEditMode = isEditMode;
		// When MODE differs from DEFAULT, an edit icon is showing, so the else branch restores the
		// normal icon instead.
		if (DEFAULT == MODE) {
			if (null != content) {
				int id = content.getId();
				String videoId = Integer.toString(id);
				boolean isDownloaded = sdk.isExistFile(videoId);
				if (isDownloaded) {
					setStatusImg(R.drawable.btn_delete);
				} else {
					if (isDownLoadable()) {
						if (null != downLoadManager && downLoadManager.isExistDownLoadQue(
								content.getId(), content.getUserId(context))) {
							setStatusImg(R.drawable.btn_download_impossible);
							editImg.setImageResource(MODE);
						} else {

							setStatusImg(R.drawable.btn_download);
						}
					} else {
						setStatusImg(R.drawable.btn_lock);
					}
				}
			}
		} else {
			// When no file exists and the item is streamable, DEFAULT keeps whatever
			// setDataContent chose, for example icon_a_minute.
			if (sdk.isExistFile(Integer.toString(content.getId()))) {
				DEFAULT = android.R.color.transparent;
			} else {
				if (false == isStreamable()) {
					DEFAULT = R.drawable.btn_lock;
				}
			}
			MODE = DEFAULT;
		}

		if (null != editImg)
			editImg.setImageResource(MODE);
	}

	/**
	 * Only records the id. Callers must call editImg.setImageResource(MODE) for the icon to change
	 * on screen.
	 */
	public void setStatusImg(int res) {
		MODE = res;
	}

	/**
	 * Only item type 2 can be non-streamable. A streaming charge type of 8 or 4 marks it so, and
	 * missing pay info counts as streamable.
	 */
	private boolean isStreamable() {
		if (content.getItemType() == 2) {
			// 스트리밍 결재타입이 있는지 없는지
			PayInfo info = content.getChargeType();
			if (null != info) {
				int streaming = info.getStreamingChargeType();
				if (8 == streaming || 4 == streaming) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Only item type 2 can refuse downloads, and only when its download charge type is 128.
	 */
	private boolean isDownLoadable() {
		if (content.getItemType() == 2) {
			// 다운로드 결재타입이 있는지 없는지
			PayInfo info = content.getChargeType();
			if (null != info) {
				int streaming = info.getDownloadChargeType();
				if (128 == streaming) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * The placeholder goes in the background, while setImage puts the real image in the
	 * foreground, so the placeholder shows until the load finishes. Items without a thumbnail keep
	 * only the placeholder.
	 */
	public void loadImg() {
		if (content.isEmphasis()) {
			contentView.setBackgroundResource(R.drawable.thumbnail_default_big);
		} else {
			contentView.setBackgroundResource(R.drawable.thumbnail_default_small);
		}

		// Profile items load into profileImg, and all other types load into contentView.
		if (content.getItemType() != 3 && content.isHasThumbnail()) {
			setImage(contentView, content);
		} else if (content.getItemType() == 3 && content.isHasThumbnail()) {
			Logger.debug(Logger.DEBUG.DEBUG, "PROFILE IMG");
			profileImg.setVisibility(View.VISIBLE);
			setImage(profileImg, content);
		}
		setDefaultImg(content.getItemType());
	}

	private void hiddenTitle() {
		titleLayout.setVisibility(View.GONE);
	}

	/**
	 * Only types 2, 5 and 9 keep the title strip. Type 3 swaps the thumbnail frame for the profile
	 * panel. Types 4 and 11 get a fixed foreground drawable.
	 */
	private void setDefaultImg(int itemType) {
		switch (itemType) {
		case 0:
			hiddenTitle();
			break;
		case 2:
		case 9:
			setTitle();
			break;
		case 3:
			hiddenTitle();
			profileLayout.setVisibility(View.VISIBLE);
			metroLayout.setVisibility(View.GONE);
			break;
		case 4:
			hiddenTitle();
			contentView.setImageResource(R.drawable.metro_play);
			break;
		case 5:
			setTitle();
			break;
		case 7:
		case 8:
		case 10:
			hiddenTitle();
			break;
		case 11:
			hiddenTitle();
			contentView.setImageResource(R.drawable.download_video);
			break;
		default:
			hiddenTitle();
			break;
		}
	}

	/**
	 * The subtitle goes into infoNum and the title into infoView. An empty or "null" value only
	 * makes its view INVISIBLE, so the row keeps its size. The subtitle line is always hidden.
	 */
	private void setTitle() {
		String subtitle = content.getSubTitle().trim();
		String title = content.getTitle().trim();
		if (!"".equals(subtitle)
				&& !"null".equals(subtitle)) {
			infoNum.setText(subtitle);
		} else {
			infoNum.setVisibility(View.INVISIBLE);
		}

		if (!"".equals(title) && !"null".equals(title)) {
			infoView.setText(title);
		} else {
			infoView.setVisibility(View.INVISIBLE);
		}

		// The whole strip is hidden only when both strings are empty. Two "null" strings leave an
		// empty dark strip.
		if ("".equals(subtitle) && "".equals(title)) {
			hiddenTitle();
		}

		infoDetail.setVisibility(View.GONE);
	}

	/**
	 * Chooses the image key and decode size, then picks a loader. Item type 2 decodes at the
	 * tile's size, while every other type uses a square of Define.IMG_QUALITY.
	 */
	private void setImage(ImageView imgView, Content content) {

		String img;
		int itemType = content.getItemType();
		// A profile image is looked up by a local key built from the most recent profile id for
		// this item, not by a URI.
		if (itemType == 3) { // 프로필
			img = "PROFILE_"
					+ util.getLastProfileId(content.getId());
			profileImg.setVisibility(View.VISIBLE);
		} else {
			img = content.getThumbnailUri();
		}

		if (null != img) {
			int w = width;
			int h = height;

			if (itemType != 2) {
				w = Define.IMG_QUALITY;
				h = Define.IMG_QUALITY;
			}

			// Server-relative paths are always fetched from NetDto.HOST, whatever the item type.
			if (img.startsWith("/App_Content/Images/")) {
				img = NetDto.HOST + img;
				imgTask = util.getURLResourceImg(imgView, img);
			} else {
				switch (itemType) {
				case 0:
				case 2:
				case 3: { // 동영상, 프로필, 디폴트 팝업(No Url)
					if (img != null) { // 해당 metro image width, height 값만 적용해주면 로딩할때 사용하는
						// 메모리가 줄어든다..

						Bitmap map = util.getLocalMetroImageBitmap(w, h, img);
						// A synchronous local decode is tried first. Only when it returns null
						// does an asynchronous load start and get stored in imgTask.
						if (null != map) {
							imgView.setImageBitmap(map);
						} else {
							imgTask = util.getLocalMetroImageBitmap(imgView, w,
									h, img, itemType);
						}

					}
					break;
				}
				case 5:
				case 9: { // 프리뷰 => contentview 크기대로 표시.
					imgTask = util.getURLResourceImg(imgView, img);
					break;
				}
				case 7: { // 쿠폰 => contentview 크기대로 표시.
					imgTask = util.getURLResourceImg(imgView, img);
					// Besides the thumbnail, a coupon item re-fetches its popup image from
					// getVideoUrl under a key built from the content id. Deleting that key first
					// means an older copy is never reused. An IOException is only logged.
					String couponImg = content.getVideoUrl(); // New Coupon,
					// Event pop up
					// image url

					int id = content.getId();
					util.deleteResource("EVENT_POPUP_" + id);
					try {
						util.getURLResourcePopUp(null, couponImg, "EVENT_POPUP_" + id);
					} catch (IOException e) {
						Logger.e("getURLResourceThumbNail", e);
					}
					break;
				}
				case 8: {
					imgTask = util.getURLResourceImg(imgView, img);
					String couponImg = content.getVideoUrl();
					// Type 8 keys its popup by this view's id, not by the content id.
					util.deleteResource("popup" + getId());
					try {
						util.getURLResourcePopUp(null, couponImg, "popup" + getId());
					} catch (IOException e) {
						Logger.e("getURLResourceThumbNail", e);
					}
					break;
				}
				default: {
					imgTask = util.getURLResourceImg(imgView, img);
					break;
				}
				}
			}
		}
	}

	/**
	 * Several paths call the listener without a null check, so set it before the tile gets touches
	 * or network replies.
	 */
	public void setOnMetroListner(OnMetroViewListener listener) {
		this.listener = listener;
	}

	public void setImageView(int res) {
		contentView.setImageResource(res);
	}

	public TextView getTextView() {
		return infoView;
	}

	public LinearLayout getTitleLayout() {
		return titleLayout;
	}

	/**
	 * RelativeLayout.removeView is called only for the fields that are already set.
	 */
	private void removeView() {
		if (null != contentView) {
			removeView(contentView);
		}
		if (null != infoView) {
			removeView(infoView);
		}
	}

	/**
	 * The large style gets a 16:9 box from the BIG height. The small style is half the large width
	 * at the SMALL height: at displayH 480 that gives 403x227 and 201x109. The profile image
	 * always takes half the width. Values are written into the existing LayoutParams, so onScale
	 * must run before the views are laid out.
	 */
	private void setImageStyle(int displayH) {
		if (null != contentView) {
			switch (style) {
			case R.style.MetroContentLarge:
				width = (int) getMatrixSize(style, displayH)[0];
				height = (int) getMatrixSize(style, displayH)[1];

				contentView.getLayoutParams().height = height;
				contentView.getLayoutParams().width = width;

				profileInnerLayout.getLayoutParams().height = height;
				profileInnerLayout.getLayoutParams().width = width;

				profileImg.getLayoutParams().height = height;
				profileImg.getLayoutParams().width = width / 2;

				titleInnerLayout.getLayoutParams().height = height;
				titleInnerLayout.getLayoutParams().width = width;
				break;
			case R.style.MetroContentSmall:
				// The small width is derived from the large width, not from the small height.
				width = (int) getMatrixSize(R.style.MetroContentLarge,
						displayH)[0] / 2;
				height = (int) getMatrixSize(style, displayH)[1];

				contentView.getLayoutParams().height = height;
				contentView.getLayoutParams().width = width;

				profileInnerLayout.getLayoutParams().height = height;
				profileInnerLayout.getLayoutParams().width = width;

				profileImg.getLayoutParams().height = height;
				profileImg.getLayoutParams().width = width / 2;

				titleInnerLayout.getLayoutParams().height = height;
				titleInnerLayout.getLayoutParams().width = width;
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Adds dpi to the thumbnail's current width and height and copies the result to the other
	 * views. The growth adds up, so each extra call makes the tile larger again.
	 */
	private void rescale(int dpi) {
		if (null != contentView) {
			switch (style) {
			case R.style.MetroContentLarge: {
				int height = contentView.getLayoutParams().height + dpi;
				int width = contentView.getLayoutParams().width + dpi;
				contentView.getLayoutParams().height = height;
				contentView.getLayoutParams().width = width;

				profileInnerLayout.getLayoutParams().height = height;
				profileInnerLayout.getLayoutParams().width = width;

				profileImg.getLayoutParams().height = height;
				profileImg.getLayoutParams().width = width / 2;

				titleInnerLayout.getLayoutParams().height = height;
				titleInnerLayout.getLayoutParams().width = width;
				break;
			}
			case R.style.MetroContentSmall: {
				int height = contentView.getLayoutParams().height + dpi;
				int width = contentView.getLayoutParams().width + dpi;
				contentView.getLayoutParams().height = height;
				contentView.getLayoutParams().width = width;

				profileInnerLayout.getLayoutParams().height = height;
				profileInnerLayout.getLayoutParams().width = width;

				profileImg.getLayoutParams().height = height;
				profileImg.getLayoutParams().width = width / 2;

				titleInnerLayout.getLayoutParams().height = height;
				titleInnerLayout.getLayoutParams().width = width;
				break;
			}
			default:
				break;
			}
		}
	}

	/**
	 * Returns width then height, with width set to height*16/9. For the large style at displayH
	 * 480 that is about 403.9 by 227.2.
	 */
	private double[] getMatrixSize(int type, int displayH) {

		double[] imgSize = { 0, 0 };
		imgSize[1] = getMatrixHeight(type, displayH);
		imgSize[0] = imgSize[1] * 16 / 9;

		return imgSize;
	}

	/**
	 * Any type other than MetroContentSmall uses the BIG ratio. At displayH 720 a small tile is
	 * 720*109.8/480, about 164.7 pixels high.
	 */
	private double getMatrixHeight(int type, int displayH) {
		int baseSize = 480;
		int displaySize = displayH;
		double ratio;
		if (R.style.MetroContentSmall == type)
			ratio = SMALL;
		else
			ratio = BIG;

		return (displaySize * ratio) / baseSize;
	}

	/**
	 * Used for the PAYMENT hand-off; listener must be set.
	 */
	private void event(int type) {
		listener.onEvent(type, content, this);
	}

	/**
	 * Shows the post-purchase balance. In streaming mode the single OK button hands MODE to the
	 * listener to play. In download mode OK opens the download list and the second button only
	 * closes the dialog.
	 */
	private void purchaseDialogComplete(int totalFish) {
		if (null != progress) {
			progress.dismiss();
		}
		NoticeDialog.OnNoticeListener noticeListener = new NoticeDialog.OnNoticeListener() {

			@Override
			public void onNoticeResult(View v) {
				if (null != Metro.this.dialog) {
					Metro.this.dialog.dismiss();
				}
				// Only the left button triggers follow-up work; the dialog is dismissed before the
				// button id is checked.
				switch (v.getId()) {
				case R.id.noticeLeft:
					if (null != Metro.this.listener) {
						if (isStreamingMode()) {
							Metro.this.listener.onEvent(MODE, content,
									Metro.this);
						} else {
							Metro.this.listener.onEvent(DOWLLOADLIST, null,
									null);
						}
					}
					break;
				}
			}
		};
		View layout = View.inflate(context, R.layout.layout_dialog_purchase_complete,
				null);
		TextView msgTxt = (TextView) layout.findViewById(R.id.noticeTitle);
		TextView fishEaTxt = (TextView) layout.findViewById(R.id.fishEaTxt);

		if (isStreamingMode()) {
			String compMsg = context
					.getString(R.string.strPurchaseStreamComplete);
			msgTxt.setText(util.getHtmlString(compMsg),
					TextView.BufferType.SPANNABLE);
		} else {
			String compMsg = context.getString(R.string.strPurchaseComplete);
			msgTxt.setText(util.getHtmlString(compMsg),
					TextView.BufferType.SPANNABLE);
		}

		fishEaTxt.setText(Integer.toString(totalFish));

		dialog = new NoticeDialog(context, layout);
		dialog.setLeftButton(R.string.strOk, noticeListener);
		if (isStreamingMode()) {
		} else {
			dialog.setRightButton(R.string.strNone, noticeListener);
		}
		dialog.show();
	}

	/**
	 * Shortfall dialog: it shows the price and the current balance, and Done sends PAYMENT so the
	 * listener can start a top-up.
	 */
	private void purchaseDialog(int price, int totalFish) {
		if (null != progress) {
			progress.dismiss();
		}
		NoticeDialog.OnNoticeListener noticeListener = new NoticeDialog.OnNoticeListener() {

			@Override
			public void onNoticeResult(View v) {
				if (null != Metro.this.dialog) {
					Metro.this.dialog.dismiss();
				}
				switch (v.getId()) {
				case R.id.noticeLeft:
					event(PAYMENT);
					break;
				}
			}
		};
		View layout = View.inflate(context, R.layout.layout_dialog_purchase, null);
		TextView msgTxt = (TextView) layout.findViewById(R.id.noticeTitle);
		TextView fishNeedTxt = (TextView) layout.findViewById(R.id.fishNeedTxt);
		TextView fishEaTxt = (TextView) layout.findViewById(R.id.fishEaTxt);

		String compMsg = context.getString(R.string.strNeedMoreFish);
		msgTxt.setText(util.getHtmlString(compMsg),
				TextView.BufferType.SPANNABLE);

		fishNeedTxt.setText(Integer.toString(price));
		fishEaTxt.setText(Integer.toString(totalFish));

		dialog = new NoticeDialog(context, layout);
		dialog.setLeftButton(R.string.strDone, noticeListener);
		dialog.setRightButton(R.string.strCancel, noticeListener);
		dialog.show();
	}

	/**
	 * Confirm dialog. The price is read again from the pay info for the current mode, and Done
	 * sends a PURCHASE request whose reply lands in onNetworkResult.
	 */
	private void purchaseDialog(int totalFish) {
		if (null != progress) {
			progress.dismiss();
		}
		NoticeDialog.OnNoticeListener noticeListener = new NoticeDialog.OnNoticeListener() {

			@Override
			public void onNoticeResult(View v) {
				if (null != Metro.this.dialog) {
					Metro.this.dialog.dismiss();
				}
				switch (v.getId()) {
				case R.id.noticeLeft:
					NetDto dto = new NetDto(NetDto.API.PURCHASE);
					String videoKey = content.getVideoKey();
					// 1: streaming, 2: download
					int i = isStreamingMode() ? 1 : 2;
					// The video key identifies the item to buy, and the purchase type picks the
					// streaming or download right.
					dto.setKey(videoKey);
					dto.setPurchaseType(i);
					httpRequest(dto);
					break;
				}
			}
		};
		// payInfo is not null-checked here, so callers reach this only after a successful balance
		// reply.
		PayInfo payInfo = content.getChargeType();
		String title = content.getTitle();
		int price = isStreamingMode() ? payInfo.getStreamingPrice() : payInfo.getDownloadPrice();

		View layout = View.inflate(context, R.layout.layout_dialog_purchase, null);
		TextView msgTxt = (TextView) layout.findViewById(R.id.noticeTitle);
		TextView fishNeedTxt = (TextView) layout.findViewById(R.id.fishNeedTxt);
		TextView fishEaTxt = (TextView) layout.findViewById(R.id.fishEaTxt);
		if (isStreamingMode()) {
			String compMsg = String.format(
					context.getString(R.string.strPurchaseStreamInfo), price,
					title);
			msgTxt.setText(util.getHtmlString(compMsg),
					TextView.BufferType.SPANNABLE);
		} else {
			String compMsg = String.format(
					context.getString(R.string.strPurchaseInfo), price, title);
			msgTxt.setText(util.getHtmlString(compMsg),
					TextView.BufferType.SPANNABLE);
		}
		fishNeedTxt.setText(Integer.toString(price));
		fishEaTxt.setText(Integer.toString(totalFish));

		dialog = new NoticeDialog(context, layout);
		dialog.setLeftButton(R.string.strDone, noticeListener);
		dialog.setRightButton(R.string.strCancel, noticeListener);
		dialog.show();
	}

	/**
	 * The dialog is held in a final local, so the listener dismisses exactly this one. Done
	 * removes the local file for this id and user, then asks the listener to refresh.
	 */
	private void deleteContent(final Content content) {
		final NoticeDialog dialog = util.showNoticeDialog();
		NoticeDialog.OnNoticeListener noticeListner = new NoticeDialog.OnNoticeListener() {

			@Override
			public void onNoticeResult(View v) {
				if (null != dialog) {
					dialog.dismiss();
				}
				if (v.getId() == R.id.noticeLeft) {
					sdk.elbeVikRemoveFile(
							Integer.toString(content.getId()),
							content.getUserId(context));
					refreshLayout();
				}
			}
		};
		String msg = String.format(context.getString(R.string.strDelete),
				content.getTitle());
		dialog.setText(util.getHtmlString(msg))
				.setLeftButton(R.string.strDone, noticeListner)
				.setRightButton(R.string.strCancel, noticeListner).show();
	}

	/**
	 * Plays the touch sound first, then acts only when the tag is a Content. A lock icon set as
	 * the default means the item cannot play, and the dialog's right button sends EDITMODE so the
	 * user can download. A lock icon that differs from DEFAULT came from changeMode for a
	 * non-downloadable item and only shows a notice. The delete and in-progress icons open their
	 * dialogs, and every other icon goes to the purchase check or straight to the listener.
	 */
	@Override
	public void onClick(View v) {
		BGMPlayer.eventSound(context, BGMPlayer.TOUCH);
		Object obj = v.getTag();

		Logger.debug(Logger.DEBUG.DEBUG, "Metro -> onClick  start ");
		if (obj instanceof Content) {
			Content content = (Content) obj;
			// With DEFAULT also the lock, the offer depends on isDownLoadable: two buttons with a
			// download choice, or a single Done button.
			if (MODE == R.drawable.btn_lock) {
				if (DEFAULT == MODE) {
					NoticeDialog.OnNoticeListener dialogListener = new NoticeDialog.OnNoticeListener() {
						@Override
						public void onNoticeResult(View v) {
							dialog.dismiss();
							if (v.getId() == R.id.noticeRight) {
								listener.onEvent(EDITMODE, null, Metro.this);
							}
						}
					};
					dialog = util.showNoticeDialog();

					if (isDownLoadable()) {
						dialog.setText(R.string.strContentPlayLock);
						dialog.setLeftButton(R.string.strDone, dialogListener);
						dialog.setRightButton(R.string.strDownLoad,
								dialogListener);
					} else {
						dialog.setText(R.string.strContentPlayNotUse);
						dialog.setLeftButton(R.string.strDone, dialogListener);
					}
					dialog.show();
				} else {
					// This case is reached in edit mode for an item whose download charge type is
					// 128.
					util.showNoticeDone(R.string.strContentDownLoadLock);
				}
			} else {
				if (MODE == R.drawable.btn_delete) {
					deleteContent(content);
				} else if (MODE == R.drawable.btn_download_impossible) {
					NoticeDialog.OnNoticeListener listener = new NoticeDialog.OnNoticeListener() {
						@Override
						public void onNoticeResult(View v) {
							util.closeDialog();
							if (v.getId() == R.id.noticeLeft) {
								if (null != Metro.this.listener) {
									Metro.this.listener.onEvent(DOWLLOADLIST,
											null, null);
								}
							}
						}
					};
					NoticeDialog dialog = util.showNoticeDialog();
					dialog.setText(R.string.strIsDownLoading);
					dialog.setLeftButton(R.string.strDone, listener);
					dialog.setRightButton(R.string.strCancel, listener);
					dialog.show();
				} else {
					// For example: item type 2, no local file and streaming charge type 2 go
					// through the purchase check below.
					if (content.getItemType() == 2) {
						int id = content.getId();
						String videoId = Integer.toString(id);
						boolean isDownloaded = sdk.isExistFile(videoId);
						PayInfo info = content.getChargeType();
						// With no account, a zero-price stream plays at once and a priced one asks
						// for login.
						if (!isDownloaded && null != info
								&& info.getStreamingChargeType() == 2) {
							String userId = content.getUserId(context);
							if ("".equals(userId)) { // 계정 존재하지 않음
								if (info.getStreamingPrice() == 0) {
									listener.onEvent(MODE, content, this);
									return;
								}
								listener.onEvent(LOGIN, content, this);
								return;
							}
							// 비어있지 않은경우 CheckPurchase 실행
							NetDto dto = new NetDto(NetDto.API.CHECKPURCHASE);
							// Purchase type follows the mode, 1 outside edit mode and 2 inside it.
							dto.setKey(content.getVideoKey());
							dto.setPurchaseType(isStreamingMode() ? 1 : 2);
							httpRequest(dto);
							if (null != progress) progress.show(); // a tile inside an animated tile has none
							return;
						}
					}
					// Any other case hands the current icon id to the listener as the event.
					if (null != listener) {
						listener.onEvent(MODE, content, this);
					}
				}
			}
		}
	}

	@Override
	public void startDownLoadContent(DownLoad content) {
	}

	/**
	 * Handles only Metro views and assumes setDataContent has set their content. Profile tiles
	 * show the mask overlay while pressed, and other tiles tint the thumbnail. ACTION_UP both
	 * clears the press state and calls onClick, while ACTION_CANCEL only clears it. Returning true
	 * for a Metro keeps the rest of the gesture, including ACTION_UP, coming here.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		ImageView img;
		int action = event.getAction();

		switch (v.getId()) {
		default:
			if (v instanceof Metro) {
				Metro metro = (Metro) v;

				if (metro.getContent().getItemType() == 3) {
					img = metro.getProfileMaskView();
				} else {
					img = metro.getContentView();
				}

				// Actions other than DOWN, UP and CANCEL, such as MOVE, leave the press state as
				// it is.
				switch (action) {
				case MotionEvent.ACTION_DOWN: {
					if (metro.getContent().getItemType() == 3) {
						img.setVisibility(View.VISIBLE);
					} else {
						img.setColorFilter(res
								.getColor(R.color.blackAlpha20),
								PorterDuff.Mode.SRC_ATOP);
					}
				}
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL: {
					if (metro.getContent().getItemType() == 3) {
						img.setVisibility(View.GONE);
					} else {
						img.setColorFilter(null);
					}
					if (MotionEvent.ACTION_UP == action) {
						onClick(v);
					}
				}
					break;
				}
				return true;
			}
			break;
		}
		return false;
	}

	/**
	 * The event argument is one of the constants above or a MODE icon id. DOWLLOADLIST passes null
	 * for both content and the view, and EDITMODE passes null content. No caller here uses the
	 * return value.
	 */
	public interface OnMetroViewListener {
		public boolean onEvent(int event, Content content, Metro v);
	}
}
