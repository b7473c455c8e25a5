/*
 * Builds a settings screen as a LinearLayout whose single child is swapped for one page at a time,
 * driven by a side ListView of row titles. A tap on a row goes through onItemClick to
 * selectPosition, which tells norlanex the position and builds a new SettingView. That constructor
 * clears the layout, records the row in pos, and inflates and wires the page for that row. Pages
 * fetch data through norlanex.httpRequest and the SDK manager, and the answers come back to the
 * same SettingView through onNetworkResult and onSdkResult. setNorlanex must run before any page
 * other than general is built, and setListView before selectPosition, since both fill fields those
 * paths read.
 */
package kr.co.norlanex.elbevik.control;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.elbevik.bean.ResponseCore;
import com.elbevik.sdk.core.Core;
import com.elbevik.sdk.core.Core.SDKAPI;
import com.elbevik.sdk.core.SDKManagerTask.OnCoreListener;

import java.util.ArrayList;
import java.util.Iterator;

import kr.co.norlanex.elbevik.GCMIntentService;
import kr.co.norlanex.elbevik.adapter.NoticeAdapter;
import kr.co.norlanex.elbevik.data.Define;
import kr.co.norlanex.elbevik.data.Preferences;
import kr.co.norlanex.elbevik.global.R;
import kr.co.norlanex.elbevik.manager.DownLoadManager;
import kr.co.norlanex.elbevik.manager.PororoSdkManager;
import kr.co.norlanex.elbevik.network.NetDto;
import kr.co.norlanex.elbevik.network.NetDto.API;
import kr.co.norlanex.elbevik.network.Network.OnNetworkListener;
import kr.co.norlanex.elbevik.payment.PayMentPlayStore;
import kr.co.norlanex.elbevik.player.BGMPlayer;
import kr.co.norlanex.elbevik.share.AppInfo;
import kr.co.norlanex.elbevik.share.LoginInfo;
import kr.co.norlanex.elbevik.share.Notice;
import kr.co.norlanex.elbevik.util.Logger;
import kr.co.norlanex.elbevik.util.SysUtil;
import kr.co.norlanex.elbevik.view.NoticeDialog.OnNoticeListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Row indices double as page indices: row n of the string array and entry n of SettingView's
 * layout table must stay in the same order, so inserting a row means updating both.
 */
public class SETTING extends LinearLayout implements OnItemClickListener {
	/**
	 * Each constant is one more than the previous, giving 0 to 5; they are static but not final,
	 * so they can't serve as case labels and are compared with == instead.
	 */
	public static int SETTING_GENERAL = 0;
	public static int SETTING_PAYMENT = SETTING_GENERAL + 1;
	public static int SETTING_NOTICE = SETTING_PAYMENT + 1;
	public static int SETTING_HELP = SETTING_NOTICE + 1;
	public static int SETTING_VERSION = SETTING_HELP + 1;
	public static int SETTING_LOGIN = SETTING_VERSION + 1;
	private Context context;
	private Norlanex norlanex;
	private ListView list;
	/**
	 * Row titles from the SETTING_PROFILE string array, loaded in init; they stay null only when
	 * no Context was given, which makes the side list empty.
	 */
	private String[] data;
	private BaseAdapter settingAdapter;
	private PororoSdkManager sdk;
	private SysUtil util;
	private Resources res;
	private LoginInfo loginInfo;
	private AppInfo appInfo;
	private ListView noticeList;
	/**
	 * Copied from norlanex in setNorlanex and cleared when the user taps a row other than the
	 * current one.
	 */
	private boolean isPageResult;
	/**
	 * The page currently shown; it is replaced wholesale on each selection, so state held in it,
	 * such as notice rows or login fields, does not survive a switch of row.
	 */
	private SettingView settingView;
	/**
	 * Selected row and index into SettingView.layout; written by the SettingView constructor, read
	 * by the adapter to highlight a row and by SettingView.onItemClick to tell which page is
	 * active.
	 */
	private int pos = 0;

	/**
	 * Feeds the side list from data, highlighting the row at pos and showing the new-notice badge
	 * only on the notice row.
	 */
	class SettingAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return (data == null) ? 0 : data.length;
		}

		@Override
		public Object getItem(int pos) {
			return (data != null) ? data[pos] : null;
		}

		@Override
		public long getItemId(int index) {
			return index;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Rows are inflated once and then recycled; the Action holder travels in the view
				// tag, so a recycled row keeps its holder.
				convertView = (LinearLayout) View.inflate(context, R.layout.raw_list_setting, null);
				Action action = new Action();
				convertView.setTag(action);
			}
			Action action = (Action) convertView.getTag();
			TextView tv = (TextView) convertView.findViewById(R.id.setting_title);
			if (SETTING_NOTICE == position) {
				final ImageView newIcon = (ImageView) convertView.findViewById(R.id.setting_new);
				if (newIcon != null) {
					newIcon.setVisibility((Define.NOTICECOUNT > 0) ? View.VISIBLE : View.GONE);
				}
			} else {
				// The badge is hidden on every other row too, because a recycled view that last
				// showed the notice row could still have it visible.
				final ImageView newIcon = (ImageView) convertView.findViewById(R.id.setting_new);
				if (newIcon != null) {
					newIcon.setVisibility(View.GONE);
				}
			}
			final String text = data[position];
			try {
				// setData ignores the position and only stores the title, so display always equals
				// data[position].
				action.setData(position, text);
				// Example: with pos at 2, row 2 gets the selected background and RGB_FFF158 text
				// while the rest get the plain drawable and white text; both branches set both
				// values because the view may be recycled.
				if (position == pos) {
					convertView.setBackgroundResource(R.drawable.list_setting_s);
					tv.setTextColor(res.getColor(R.color.RGB_FFF158));
				} else {
					convertView.setBackgroundResource(R.drawable.list_setting);
					tv.setTextColor(res.getColor(R.color.RGB_FFFFFF));
				}
				tv.setText(action.getDisplay());
				convertView.setTag(action);
			} catch (Exception e) {
				Logger.e("Setting Adapter", e);
			}
			return convertView;
		}
	}

	/**
	 * Per-row holder kept in the view tag; the adapter reads only display, and type keeps its -1
	 * default here.
	 */
	class Action {
		int type = -1;
		String display = "";

		public Action() {
		}

		public void setData(int position, String data) throws Exception {
			display = data;
		}

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

		public String getDisplay() {
			return display;
		}

		public void setDisplay(String display) {
			this.display = display;
		}
	}

	public SETTING(Context context) {
		super(context);
		init(context);
	}

	public SETTING(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		if (this.context != null) {
			// Resources are cached for the adapter's colours and for the login page's formatted
			// text.
			res = this.context.getResources();
			data = res.getStringArray(R.array.SETTING_PROFILE);
			// Page 0 is built here, before setNorlanex has run. The general page reaches norlanex and
			// util only inside listeners, behind null checks.
			settingView = new SettingView(0);
		}
	}

	/**
	 * A null list is ignored and leaves the adapter unset; selectPosition calls settingAdapter, so
	 * it needs this to have run with a real list.
	 */
	public void setListView(ListView list) {
		if (list != null) {
			this.list = list;
			settingAdapter = new SettingAdapter();
			this.list.setAdapter(settingAdapter);
			this.list.setOnItemClickListener(this);
		}
	}

	/**
	 * norlanex must be non-null. Its collaborators are cached here, and every page other than
	 * general needs them before it is built.
	 */
	public void setNorlanex(Norlanex norlanex) {
		this.norlanex = norlanex;
		// Values returned here are stored as they come; the payment, notice, help, version and
		// login pages use these fields directly.
		this.sdk = this.norlanex.getSdk();
		this.util = this.norlanex.getUtil();
		this.loginInfo = this.norlanex.getLoginInfo();
		this.appInfo = this.norlanex.getAppInfo();
		this.isPageResult = this.norlanex.isPageResultRequire();
	}

	/**
	 * The adapter is told to redraw first, and the SettingView constructor updates pos before that
	 * queued redraw reads it. If setListViewPosition throws, the exception is logged and the
	 * previous page stays in place.
	 */
	public void selectPosition(int pos) {
		settingAdapter.notifyDataSetChanged();
		try {
			norlanex.setListViewPosition(pos);
			settingView = new SettingView(pos);
		} catch (Exception e) {
			Logger.e("SettingView", e);
		}
	}

	/**
	 * One instance per visible page; it is the listener for the page's buttons, list taps, SDK
	 * callbacks and network callbacks, so replies to a request land in the instance that issued
	 * it.
	 */
	class SettingView implements OnItemClickListener, OnClickListener, OnCoreListener, OnNetworkListener {
		/**
		 * Indexed by pos in the SETTING_* order; the payment slot is overridden by the login
		 * layout when nobody is logged in.
		 */
		int layout[] = { R.layout.setting_general, R.layout.setting_payment, R.layout.setting_notice, R.layout.setting_help, R.layout.setting_version, R.layout.setting_login };
		private CheckBox isUseTime;
		private EditText alarmMinute;
		private Button alarmTen;
		private Button alarmThirty;
		private Button alarmSixty;
		private ImageButton alarmReset;
		private ArrayList<Notice> noticeData;
		private NoticeAdapter noticeAdapter;
		private TextView txtBalance;
		private TextView txtTicket;
		private EditText edtEmail;
		private EditText edtPassword;
		private LinearLayout loginLayout;
		private LinearLayout logoutLayout;
		private TextView loginTitle;
		private TextView loginEmail;
		private int top = 0;

		public SettingView(int pos) {
			// Clearing first means the layout only ever holds one page.
			remove();
			SETTING.this.pos = pos;
			// The && short-circuits, so row 0 never reads loginInfo, which lets init build the
			// general page before setNorlanex. Example: row 1 while logged out shows
			// setting_login, but pos stays 1, so layout[pos] in onItemClick still reads
			// setting_payment.
			if (pos == SETTING_PAYMENT && !loginInfo.isLogin()) {
				setControler(R.layout.setting_login);
			} else {
				setControler(layout[pos]);
			}
		}

		public void remove() {
			SETTING.this.removeAllViews();
		}

		/**
		 * Expects a body shaped Result{TotalCount, IsMore, Items[]}. Bad JSON or a missing key is
		 * logged, and the list keeps the rows it had minus the more row, which is removed before
		 * the body is checked.
		 */
		private void parseDataNotice(NetDto dto) {
			String msg = dto.getResultMsg();
			try {
				// drop the trailing "more" row before the next page is appended
				Notice n;
				Iterator<Notice> sIterNt = noticeData.iterator();
				while (sIterNt.hasNext()) {
					n = sIterNt.next();
					if (n.isMore()) {
						sIterNt.remove();
					}
				}
				if (msg == null) {
					throw new JSONException("json is Null");
				}
				JSONObject json = new JSONObject(msg);
				json = json.getJSONObject("Result");
				int totalCount = json.getInt("TotalCount");
				boolean more = json.getBoolean("IsMore");
				JSONArray data = json.getJSONArray("Items");
				for (int i = 0; i < data.length(); i++) {
					// The new flag is set by index within this batch: with NOTICECOUNT at 3, items
					// 0 to 2 of the batch get it. onNetworkResult zeroes the count after this
					// runs, so batches loaded later through the more row get no flags.
					noticeData.add(new Notice(data.getJSONObject(i)).setTotalCount(totalCount).setNewIcon((i < Define.NOTICECOUNT) ? true : false));
				}
				if (noticeData != null && noticeData.size() > 0) {
					// Records the id of the first row of the whole list, which stays the first
					// item of the first batch when later batches are appended.
					appInfo.setLastNid(noticeData.get(0).getId());
				}
				// When IsMore is true, a placeholder row titled strMore is appended; tapping it
				// asks for the next batch.
				if (more) {
					Notice notice = new Notice(more);
					notice.setTitle(context.getResources().getString(R.string.strMore));
					noticeData.add(notice);
				}
				noticeAdapter.notifyDataSetChanged();
			} catch (JSONException e) {
				Logger.e("NoticeData", e);
			}
		}

		/**
		 * Same body shape and flow as parseDataNotice, but without the new flags and without
		 * updating the last notice id.
		 */
		private void parseDataHelp(NetDto dto) {
			String msg = dto.getResultMsg();
			try {
				// drop the trailing "more" row before the next page is appended
				Notice n;
				Iterator<Notice> sIterNt = noticeData.iterator();
				while (sIterNt.hasNext()) {
					n = sIterNt.next();
					if (n.isMore()) {
						sIterNt.remove();
					}
				}
				if (msg == null) {
					throw new JSONException("json is Null");
				}
				JSONObject json = new JSONObject(msg);
				json = json.getJSONObject("Result");
				int totalCount = json.getInt("TotalCount");
				boolean more = json.getBoolean("IsMore");
				JSONArray data = json.getJSONArray("Items");
				for (int i = 0; i < data.length(); i++) {
					noticeData.add(new Notice(data.getJSONObject(i)).setTotalCount(totalCount));
				}
				if (more) {
					Notice notice = new Notice(more);
					notice.setTitle(context.getResources().getString(R.string.strMore));
					noticeData.add(notice);
				}
				noticeAdapter.notifyDataSetChanged();
			} catch (JSONException e) {
				Logger.e("NoticeData", e);
			}
		}

		/**
		 * Inflates the given layout at full size, wires that page's controls, then adds it as this
		 * layout's only child. Switching on the layout id rather than on pos is what lets the
		 * payment slot render the login page.
		 */
		private void setControler(int layout) {
			LayoutParams param = null;
			View view = View.inflate(context, layout, null);
			param = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			view.setLayoutParams(param);
			switch (layout) {
			case R.layout.setting_usetime:
				alarmMinute = (EditText) view.findViewById(R.id.alarmMinute);
				alarmTen = (Button) view.findViewById(R.id.alarmTen);
				alarmThirty = (Button) view.findViewById(R.id.alarmThirty);
				alarmSixty = (Button) view.findViewById(R.id.alarmSixty);
				alarmReset = (ImageButton) view.findViewById(R.id.alarmReset);
				isUseTime = (CheckBox) view.findViewById(R.id.isUseTime);
				// Saves the on/off flag together with the minutes currently typed in alarmMinute.
				isUseTime.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton view, boolean isCheckd) {
						Preferences.setUseTime(context, isCheckd, getAlaramMinute());
						Preferences.getUseTime(context);
					}

				});
				OnClickListener listener = new OnClickListener() {

					@Override
					public void onClick(View view) {
						BGMPlayer.eventSound(context, BGMPlayer.TOUCH);
						setAlarmMinute(view.getId());
					}

				};
				// The stored time goes into the field before setChecked, because a change of the
				// box fires the listener above, which reads the field.
				textAlarmTime(Preferences.getUseTime(context));
				isUseTime.setChecked(Preferences.isUseTime(context));
				alarmTen.setOnClickListener(listener);
				alarmThirty.setOnClickListener(listener);
				alarmSixty.setOnClickListener(listener);
				alarmReset.setOnClickListener(listener);
				break;
			case R.layout.setting_general:
				CheckBox.OnCheckedChangeListener mCheckBoxClicker = new CheckBox.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton view, boolean isCheckd) {
						switch (view.getId()) {
						case R.id.isBGM:
							Preferences.setBgmAvailable(context, isCheckd);
							if (norlanex != null)
								norlanex.bgmLoad();
							break;
						}
					}
				};
				CheckBox isNetwork = (CheckBox) view.findViewById(R.id.isNetwork);
				CheckBox isAlarm = (CheckBox) view.findViewById(R.id.isAlarm);
				CheckBox isBgm = (CheckBox) view.findViewById(R.id.isBGM);
				// These listeners are attached before the setChecked calls below, so restoring a
				// stored true fires them once while the page is built; bgmLoad is skipped then if
				// norlanex is not set yet, as when init builds this page.
				isBgm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton view, boolean isCheckd) {
						Preferences.setBgmAvailable(context, isCheckd);
						if (norlanex != null)
							norlanex.bgmLoad();
					}
				});
				isNetwork.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton view, boolean isCheckd) {
						// The preference is written unless it is already on and the box is being
						// checked, so restoring a stored true neither rewrites it nor shows the
						// notice. Example: stored false and the user checks the box on a mobile
						// connection, so true is saved and strNetworkChangeNotice is shown.
						if (!(Preferences.isNetworkAvailable(context) && isCheckd)) {
							Preferences.setNetworkAvailable(context, isCheckd);
							if (util != null) {
								if (util.isMobileNetwork(context) && isCheckd) {
									util.showNoticeDone(R.string.strNetworkChangeNotice);
								}
							}
						}
					}

				});
				isAlarm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton view, boolean isCheckd) {
						// Registration follows whether a registration key is stored, so checking
						// the box while a key is present does nothing, and unchecking it without a
						// key does nothing.
						if (isCheckd) {
							if (Preferences.getRegistrationKey(context) == null) {
								GCMIntentService.registerID(context);
							}
						} else {
							if (Preferences.getRegistrationKey(context) != null) {
								GCMIntentService.unRegisterID(context);
							}
						}
					}
				});
				isNetwork.setChecked(Preferences.isNetworkAvailable(context));
				isAlarm.setChecked(Preferences.isMobileAlram(context));
				isBgm.setChecked(Preferences.isBgmAvailable(context));
				break;
			case R.layout.setting_payment:
				ImageButton btnPurchaseList = (ImageButton) view.findViewById(R.id.btnPurchaseList);
				ImageButton btnPurchase = (ImageButton) view.findViewById(R.id.btnPurchase);
				ImageButton btnCoupon = (ImageButton) view.findViewById(R.id.btnCoupon);
				txtBalance = (TextView) view.findViewById(R.id.txtBalance);
				txtTicket = (TextView) view.findViewById(R.id.txtTicket);
				btnPurchaseList.setOnClickListener(this);
				btnPurchase.setOnClickListener(this);
				btnCoupon.setOnClickListener(this);
				// Two lookups start together: the balance comes back through onSdkResult as
				// BALANCE and fills txtBalance, and the ticket comes back through onNetworkResult
				// as CHECKTICKET and fills txtTicket.
				sdk.baLance(this, true);
				NetDto dtoTicket = new NetDto(API.CHECKTICKET);
				request(dtoTicket);
				break;
			case R.layout.setting_version:
				try {
					TextView version = (TextView) view.findViewById(R.id.version);
					TextView versionUp = (TextView) view.findViewById(R.id.btnUpdateTxt);
					// util.getVersion must parse as a float; otherwise the catch below logs the
					// error and the page is added with its layout defaults. Example: a version of
					// 1.2 against an UPDATEVERSION of 1.3 shows the update button and hides the
					// text.
					float ver = Float.parseFloat(util.getVersion());
					ImageButton btnUpdate = (ImageButton) view.findViewById(R.id.btnUpdate);
					version.setText(util.getVerionNoHtml(), BufferType.SPANNABLE);
					if (ver < Define.UPDATEVERSION) {
						btnUpdate.setVisibility(View.VISIBLE);
						versionUp.setVisibility(View.GONE);
						btnUpdate.setOnClickListener(this);
					} else {
						btnUpdate.setVisibility(View.GONE);
						versionUp.setVisibility(View.VISIBLE);
						btnUpdate.setOnClickListener(null);
					}
				} catch (Exception e) {
					Logger.e("VERSION", e);
				}
				break;
			case R.layout.setting_notice:
			case R.layout.setting_help:
				// A fresh list is made on each build, so returning to this row reloads from the
				// start instead of keeping earlier batches.
				noticeData = new ArrayList<Notice>();
				noticeList = (ListView) view.findViewById(R.id.noticeList);
				noticeList.setScrollingCacheEnabled(false);
				noticeList.setCacheColorHint(0);
				noticeList.setFadingEdgeLength(0);
				noticeList.setDivider(norlanex.getResource().getDrawable(R.drawable.line));
				// The last argument is true only for the notice layout.
				noticeAdapter = new NoticeAdapter(norlanex, noticeData, (layout == R.layout.setting_notice) ? true : false);
				noticeList.setOnItemClickListener(this);
				noticeList.setAdapter(noticeAdapter);
				if (layout == R.layout.setting_help) {
					NetDto dto = new NetDto(API.HELP);
					// The list is still empty, so the first request passes 10 and a row count of
					// 0; the reply reaches onNetworkResult as HELP or NOTICE.
					dto.setRange(10, noticeData.size());
					request(dto);
				} else {
					NetDto dto = new NetDto(API.NOTICE);
					dto.setRange(10, noticeData.size());
					request(dto);
				}
				// The button may be absent from the inflated layout, hence the null check.
				ImageButton inquirBtn = (ImageButton) view.findViewById(R.id.btnInquiry);
				if (inquirBtn != null) {
					inquirBtn.setOnClickListener(this);
				}
				break;
			case R.layout.setting_account:
				Button btnLogin = (Button) view.findViewById(R.id.memeberModify);
				btnLogin.setOnClickListener(this);
				Button profileModify = (Button) view.findViewById(R.id.profileModify);
				profileModify.setOnClickListener(this);
				ImageButton signOut = (ImageButton) view.findViewById(R.id.memeberSignOut);
				signOut.setOnClickListener(this);
				break;
			case R.layout.setting_alarm:
				CheckBox isAlarm2 = (CheckBox) view.findViewById(R.id.isAlarm);
				isAlarm2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton view, boolean isCheckd) {
						if (isCheckd) {
							if (Preferences.getRegistrationKey(context) == null) {
								GCMIntentService.registerID(context);
							}
						} else {
							if (Preferences.getRegistrationKey(context) != null) {
								GCMIntentService.unRegisterID(context);
							}
						}
					}

				});
				isAlarm2.setChecked(Preferences.isMobileAlram(context));
				break;
			case R.layout.setting_network:
				CheckBox isNetwork2 = (CheckBox) view.findViewById(R.id.isNetwork);
				isNetwork2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton view, boolean isCheckd) {
						Preferences.setNetworkAvailable(context, isCheckd);
					}

				});
				isNetwork2.setChecked(Preferences.isNetworkAvailable(context));
				break;
			// Both the login form and the logged-in panel live in this layout; loginLayout below
			// shows one of them according to the current login state.
			case R.layout.setting_login:
				loginLayout = (LinearLayout) view.findViewById(R.id.loginLayout);
				logoutLayout = (LinearLayout) view.findViewById(R.id.logoutLayout);

				loginTitle = (TextView) view.findViewById(R.id.loginTitle);
				edtEmail = (EditText) view.findViewById(R.id.edtEmail);
				edtPassword = (EditText) view.findViewById(R.id.edtPassword);
				TextView findPasswd = (TextView) view.findViewById(R.id.btnFindPassword);
				TextView newLogin = (TextView) view.findViewById(R.id.btnNewLogin);
				ImageButton btnLogin2 = (ImageButton) view.findViewById(R.id.btnLogin);
				ImageButton submitLogout = (ImageButton) view.findViewById(R.id.submitLogout);
				CheckBox chkAutoLogin = (CheckBox) view.findViewById(R.id.chkAutoLogin);
				loginEmail = (TextView) view.findViewById(R.id.loginEmail);
				// Attached before setChecked, so restoring the state writes the same value back to
				// loginInfo once.
				chkAutoLogin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton chkAutoLogin, boolean isChecked) {
						loginInfo.setAutoLogin(isChecked);
					}
				});
				chkAutoLogin.setChecked(loginInfo.isAutoLogin());
				newLogin.setOnClickListener(this);
				findPasswd.setOnClickListener(this);
				btnLogin2.setOnClickListener(this);
				submitLogout.setOnClickListener(this);
				loginLayout(loginInfo.isLogin());

				Button memeberModify2 = (Button) view.findViewById(R.id.memeberModify);
				memeberModify2.setOnClickListener(this);
				Button profileModify2 = (Button) view.findViewById(R.id.profileModify);
				profileModify2.setOnClickListener(this);
				break;
			}
			SETTING.this.addView(view);
		}

		/**
		 * Converts the minutes typed in alarmMinute to milliseconds: 15 becomes 15 * 60000 =
		 * 900000. The text must be a plain integer for parseInt.
		 */
		private long getAlaramMinute() {
			String time = alarmMinute.getText().toString();
			int minute = Integer.parseInt(time);
			int SEC = 1000;
			int MIN = (60 * SEC);
			long timeL = minute * MIN;
			return timeL;
		}

		/**
		 * Inverse of getAlaramMinute, with truncation to whole minutes: 900000 ms shows 15, and
		 * 90000 ms shows 1.
		 */
		private void textAlarmTime(long timeL) {
			int SEC = 1000;
			int MIN = (60 * SEC);
			int time = (int) (timeL / MIN);
			String timer = Integer.toString(time);
			alarmMinute.setText(timer);
		}

		/**
		 * Does nothing while the use-time box is unchecked. Example: with the field at 15, tapping
		 * alarmThirty gives 15 + 30 = 45 minutes, while alarmReset sets 10 regardless of the
		 * field. The result is shown, read back from the field and saved with the stored on/off
		 * flag.
		 */
		private void setAlarmMinute(int resId) {
			if (isUseTime.isChecked()) {
				long timeL = getAlaramMinute();
				int SEC = 1000;
				int MIN = (60 * SEC);
				switch (resId) {
				case R.id.alarmTen:
					timeL += (10 * MIN);
					break;
				case R.id.alarmThirty:
					timeL += (30 * MIN);
					break;
				case R.id.alarmSixty:
					timeL += (60 * MIN);
					break;
				case R.id.alarmReset:
					timeL = (10 * MIN);
					break;
				}
				textAlarmTime(timeL);
				Preferences.setUseTime(context, Preferences.isUseTime(context), getAlaramMinute());
			}

		}

		/**
		 * Shows either the form or the logged-in panel; the email line is setting_login_info
		 * formatted with the account email and rendered through util.getHtmlString.
		 */
		private void loginLayout(boolean isLogin) {
			String msg = "";
			if (isLogin) {
				loginTitle.setText(R.string.setting_login_info_title);
				String email = loginInfo.getEmail();
				loginLayout.setVisibility(View.GONE);
				logoutLayout.setVisibility(View.VISIBLE);

				msg = String.format(res.getString(R.string.setting_login_info), email);
				loginEmail.setText(util.getHtmlString(msg), BufferType.SPANNABLE);

			} else {
				loginTitle.setText(R.string.setting_login_title);
				loginLayout.setVisibility(View.VISIBLE);
				logoutLayout.setVisibility(View.GONE);
				loginEmail.setText("");
			}
		}

		/**
		 * Every request from these pages goes through here with true as the third argument, and
		 * the reply arrives in onNetworkResult of this instance.
		 */
		private void request(NetDto dto) {
			norlanex.httpRequest(dto, this, true);
		}

		@Override
		public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
			// Switches on layout[pos], so taps act only on the help and notice pages. Example:
			// with 10 rows plus the more row, tapping more requests with 10 and 11 - 1 = 10, the
			// count of real rows.
			switch (layout[pos]) {
			case R.layout.setting_help:
			case R.layout.setting_notice:
				Notice notice = (Notice) view.getTag();
				if (notice.isMore()) {
					if (layout[pos] == R.layout.setting_help) {
						NetDto dto = new NetDto(API.HELP);
						dto.setRange(10, noticeData.size() - 1);
						request(dto);
					} else {
						NetDto dto = new NetDto(API.NOTICE);
						dto.setRange(10, noticeData.size() - 1);
						request(dto);
					}
				} else {
					// Expanding one row closes all the others first; tapping the open row closes
					// it, since isChecked is the inverse of its prior state.
					boolean isChecked = !notice.isExpand();
					noticeAdapter.allClose();
					notice.setExpand(isChecked);
					view.setTag(notice);
				}
				noticeAdapter.notifyDataSetChanged();
				break;
			}
		}

		@Override
		public void onClick(View view) {
			BGMPlayer.eventSound(context, BGMPlayer.TOUCH);
			switch (view.getId()) {
			// Login takes two SDK steps: requestToken answers as REQUEST_TOKEN, whose handler
			// calls logIn, and that answer arrives as ACCESS_TOKEN; both land in onSdkResult.
			case R.id.btnLogin:
				if (util.isEmailType(edtEmail)) {
					if (util.isEmptyEditText(edtEmail) || util.isEmptyEditText(edtPassword)) {
						util.showNoticeDone(R.string.strEdtEmailPasswordError);
					} else {
						sdk.requestToken(this);
					}
				} else {
					util.showNoticeDone(R.string.strEdtEmailError);
				}
				break;
			case R.id.submitLogout:
				// With downloads queued, the user confirms first; only the left button logs out,
				// and both buttons close the dialog.
				DownLoadManager manager = new DownLoadManager(context);
				if (manager.getDownLoadQueSize() > 0) {
					OnNoticeListener notice = new OnNoticeListener() {

						@Override
						public void onNoticeResult(View view) {
							util.closeDialog();
							if (view.getId() == R.id.noticeLeft) {
								logout();
							}
						}

					};
					util.showNoticeDialog().setText(R.string.strDownLoadLogout).setLeftButton(R.string.strOk, notice).setRightButton(R.string.strNone, notice).show();
				} else {
					logout();
				}
				break;
			case R.id.btnFindPassword:
				norlanex.loadPage(norlanex.SETTING_ACTIVITY, Norlanex.PAGE.SETTING_PASSWORD_PAGE, false);
				break;
			case R.id.memeberModify:
				// A separate listener handles this reply instead of onSdkResult. If
				// checkResponseCode flags the body, nothing is shown; otherwise a failed call
				// shows Errors and a success opens the modify page with the raw body.
				sdk.TokenInfo(new OnCoreListener() {

					@Override
					public void onSdkResult(ResponseCore core) {
						try {
							String resutStr = core.getResult();
							if (resutStr == null) {
								throw new JSONException("json is Null");
							}
							JSONObject json = new JSONObject(resutStr);
							boolean isSuccess = json.getBoolean("Success");
							String msg = json.getString("Errors");
							if (!util.checkResponseCode(resutStr)) {
								if (!isSuccess) {
									util.showNoticeDone(msg);
								} else {
									norlanex.loadPage(norlanex.SETTING_ACTIVITY, Norlanex.PAGE.SETTING_MODIFY_PAGE, resutStr, false);
								}
							}
						} catch (JSONException e) {
							Logger.e("RESULT SDK : [" + core.getResult() + "]", e);
						}
					}
				});

				break;
			case R.id.memeberSignOut:
				norlanex.loadPage(norlanex.SETTING_ACTIVITY, Norlanex.PAGE.SETTING_SIGNOUT_PAGE, false);
				break;
			case R.id.profileModify:
				norlanex.loadPage(norlanex.SETTING_ACTIVITY, Norlanex.PAGE.SETTING_PROFILE_PAGE, false);
				break;
			case R.id.btnCoupon:
				norlanex.loadPage(norlanex.PAYMENT_ACTIVITY, Norlanex.PAGE.PAYMENT_COUPON, false);
				break;
			case R.id.btnPurchase:
				norlanex.loadPage(PayMentPlayStore.class, Norlanex.PAGE.PLAYSTORE_SUBSCRIPTION, false);
				break;
			case R.id.btnInquiry:
				norlanex.loadPage(norlanex.SETTING_ACTIVITY, Norlanex.PAGE.SETTING_INQURE_PAGE, false);
				break;
			case R.id.btnUpdate:
				norlanex.updatePage(3);
				break;
			case R.id.btnNewLogin:
				norlanex.loadPage(norlanex.WEB_ACTIVITY, Norlanex.PAGE.SETTING_MEMEBER_PAGE, false);
				break;
			case R.id.btnPurchaseList:
				// The reply comes back as PURCHASETICKETLIST and opens the ticket list page with
				// the whole response.
				NetDto dto = new NetDto(API.PURCHASETICKETLIST);
				dto.setRange(10, 0);
				request(dto);
				break;
			}
		}

		private void logout() {
			// The SDK's answer arrives in onSdkResult of this instance.
			sdk.logout(this);
		}

		@Override
		public void onNetworkCancel() {

		}

		@Override
		public boolean onNetworkResult(NetDto dto) {
			Logger.debug(Logger.DEBUG.DEBUG, "setting -> onNetworkResult start");
			String result = dto.getResultMsg();
			Logger.debug(Logger.DEBUG.DEBUG, "setting -> onNetworkResult result : " + result);
			if (result == null) {
				norlanex.networkError(dto);
				norlanex.hiddenProgress();
				return false;
			}
			try {
				JSONObject net = new JSONObject(result);
				if (net.getBoolean("Success")) {
					API apiReceive = dto.getApi();
					switch (apiReceive) {
					case NOTICE:
						// The notice row's badge reads NOTICECOUNT, which is zeroed just below;
						// the redraw queued here runs after this method, so the badge goes away
						// once notices have been fetched.
						if (Define.NOTICECOUNT > 0) {
							settingAdapter.notifyDataSetChanged();
						}
						parseDataNotice(dto);
						Define.NOTICECOUNT = 0;
						break;
					case HELP:
						parseDataHelp(dto);
						break;
					case CHECKTICKET:
						if (txtTicket != null) {
							net = net.getJSONObject("Result");
							// Example: ProductType 3 with OrderType 16 shows strMultiStreamTicket,
							// ProductType 3 with any other OrderType shows strMultiStreamTickets,
							// and ProductType 2 keeps strNoTicket.
							int orderType = net.getInt("OrderType");
							int productType = net.getInt("ProductType");
							String goodsName = context.getString(R.string.strNoTicket);
							// product type 1: stream ticket, 3: multi stream ticket
							switch (productType) {
							case 1:
								if (16 == orderType) {
									goodsName = context.getString(R.string.strStreamTicket);
								} else {
									goodsName = context.getString(R.string.strStreamTickets);
								}
								txtTicket.setText(goodsName);
								break;
							case 3:
								if (16 == orderType) {
									goodsName = context.getString(R.string.strMultiStreamTicket);
								} else {
									goodsName = context.getString(R.string.strMultiStreamTickets);
								}
								txtTicket.setText(goodsName);
								break;
							default:
								txtTicket.setText(goodsName);
								break;
							}
						}
						break;
					case PURCHASELIST:
						norlanex.loadPage(norlanex.PAYMENT_ACTIVITY, Norlanex.PAGE.PAYMENT_LIST, net.toString(), false);
						break;
					case PURCHASETICKETLIST:
						norlanex.loadPage(norlanex.PAYMENT_ACTIVITY, Norlanex.PAGE.TICKET_LIST, net.toString(), false);
						break;
					}
				} else {
					Logger.debug(Logger.DEBUG.DEBUG, "setting -> onNetworkResult  else ");
					norlanex.networkError(dto);
				}
			} catch (JSONException e) {
				Logger.e("NET_WORK_ERROR", e);
				Logger.debug(Logger.DEBUG.DEBUG, "setting -> onNetworkResult  else ");
				norlanex.networkError(dto);
			}
			norlanex.hiddenProgress();
			return false;
		}

		@Override
		public void onSdkResult(ResponseCore core) {
			Logger.debug(Logger.DEBUG.DEBUG, "Setting -> onSdkResult() start");
			String result = core.getResult();
			SDKAPI api = core.getApiType();
			try {
				try {
					if (result == null) {
						throw new JSONException("json is Null");
					}
					JSONObject response = new JSONObject(result);
					boolean isSuccess = response.getBoolean("Success");
					String msg = response.getString("Errors");
					int resCode = response.getInt("ErrorCode");
					if (response == null) {
						return;
					}
					// For APIs other than UNAUTHORIZE, a 401 resets login through util and falls
					// through to the switch. Any other code is checked by checkResponseCode and
					// Success, and either failure shows a message and returns before the switch.
					// UNAUTHORIZE skips these checks.
					if (Core.SDKAPI.UNAUTHORIZE != api && resCode != 401) {
						if (util.checkResponseCode(result)) {
							if (sdk != null)
								sdk.closeProgress();
							util.showNoticeDone(R.string.strSystemError);
							return;
						}
						if (!isSuccess) {
							if (sdk != null)
								sdk.closeProgress();
							util.showNoticeDone(msg);
							return;
						}
					} else if (Core.SDKAPI.UNAUTHORIZE != api && resCode == 401) {
						util.initLogin();
					}
					settingAdapter.notifyDataSetChanged();
					JSONObject tempJS = null;
					switch (api) {
					case ACCESS_TOKEN:
						String accessEmail = edtEmail.getText().toString();
						tempJS = response.getJSONObject("Result");
						String accessToken = tempJS.getString("access_token");
						String refreshToken = tempJS.getString("refresh_token");
						int expiresIn = tempJS.getInt("expires_in");
						// profile_id is optional: if it is missing, the exception is logged and
						// login carries on. The image is saved on a background thread, while the
						// preference path is set at once without waiting for that thread.
						try {
							int profileId = tempJS.getInt("profile_id");
							if (profileId != 0) {
								String imgId = "PROFILE_" + profileId;
								new Thread(new Runnable() {

									@Override
									public void run() {
										util.saveImage(imgId, 3);
									}

								}).start();
								Preferences.setProfileFilePath(context, imgId);
							}
						} catch (Exception e) {
							Logger.e("PROFILE_IMG", e);
						}
						norlanex.setLogin(accessEmail, accessToken, refreshToken, expiresIn);
						sdk.setOAuth(accessToken);
						// Rebuilds the current row; when login started from the payment row, which
						// showed the login layout, this now shows the payment page.
						selectPosition(pos);
						NetDto.setMainRefresh(false);
						break;
					case BALANCE:
						tempJS = response.getJSONObject("Result");
						int balance = tempJS.getInt("Balance");
						txtBalance.setText(Integer.toString(balance));
						break;
					case UNAUTHORIZE:
						norlanex.initLogin(true);
						loginLayout(loginInfo.isLogin());
						break;
					case REQUEST_TOKEN:
						String email = edtEmail.getText().toString();
						// The email is lowercased, written back to the field and then used for
						// logIn, so the field and the ACCESS_TOKEN step read the same value.
						if (email != null)
							email = email.toLowerCase();
						String passwd = edtPassword.getText().toString();
						edtEmail.setText(email);
						tempJS = response.getJSONObject("Result");
						String requestToken = tempJS.getString("request_token");
						// The request token becomes the SDK's OAuth token for the logIn call;
						// ACCESS_TOKEN later replaces it with the access token.
						sdk.setOAuth(requestToken);
						sdk.logIn(email, passwd, this);
						break;
					}
				} catch (JSONException e) {
					Logger.debug(Logger.DEBUG.DEBUG, "Setting -> onSdkResult() JSONException result :" + result);
					Logger.e("SDK RESULT ERROR", e);
					if (api == Core.SDKAPI.REQUEST_TOKEN)
						sdk.closeProgress();
					util.showNoticeDone(R.string.strSystemError);
				}
			} finally {
				if (api != Core.SDKAPI.REQUEST_TOKEN)
					sdk.closeProgress();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		BGMPlayer.eventSound(context, BGMPlayer.TOUCH);
		if (pos != position) {
			isPageResult = false;
		}
		if (view instanceof TextView) {
			view.setBackgroundResource(R.drawable.list_setting_s);
			((TextView) view).setTextColor(res.getColor(R.color.RGB_FFF158));
		}
		selectPosition(position);
	}
}
