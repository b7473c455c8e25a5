/*
 * Runs the profile editing page. viewProfileLoad inflates the layout into the host's default view,
 * wires the listeners and requests the stored profile, and setProfile writes the JSON reply into
 * the fields. Gender comes from a list dialog, the birth date from a date picker and the photo
 * from a camera/album/delete menu; genDer, profileImgPath and profileImgRemove hold those choices
 * between callbacks. The complete button validates the fields and uploads them, and
 * upLoaderListener handles the reply, where a JSON failure opens a dialog that can resend the kept
 * upLoadDto. viewProfileLoad has to run first, because it binds the views that most other methods
 * use.
 */
package kr.co.norlanex.elbevik.control;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

import kr.co.norlanex.elbevik.data.Define;
import kr.co.norlanex.elbevik.data.Preferences;
import kr.co.norlanex.elbevik.global.R;
import kr.co.norlanex.elbevik.network.NetDto;
import kr.co.norlanex.elbevik.network.NetUploader;
import kr.co.norlanex.elbevik.network.Network;
import kr.co.norlanex.elbevik.player.BGMPlayer;
import kr.co.norlanex.elbevik.share.LoginInfo;
import kr.co.norlanex.elbevik.util.Logger;
import kr.co.norlanex.elbevik.util.NoticeUtil;
import kr.co.norlanex.elbevik.util.SysUtil;
import kr.co.norlanex.elbevik.view.NoticeDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class PROFILE implements View.OnClickListener, View.OnTouchListener, DatePickerDialog.OnDateSetListener {
	
	private Norlanex norlanex;
	private SysUtil util;
	private LoginInfo info;
	private LinearLayout layout;
	private TextView profileInfoMation;
	private EditText profileName;
	private EditText profileNameFirst;
	private EditText roomName;
	private ImageButton btnProfileComplete;
	private Button sexType;
	private Button birthDate;
	/**
	 * Index into the SEX_TYPE array, or -1 while no gender is chosen, which blocks registration in
	 * setProfileRegist; index 0 is sent as gender true.
	 */
	private int  genDer = -1;
	private NoticeUtil sexTypeList;
	private ImageView photoEdit;
	private TextView edtYear;
	private TextView edtMonth;
	private TextView edtDay;
	/**
	 * Longest side, in pixels, that setProfileImage aims for when it subsamples a large photo.
	 */
	private int IMAGE_MAX_SIZE = 320;
	private String profileImgPath;
	/**
	 * Set when the user picks delete in the photo menu and sent with the upload; a new non-null
	 * image path clears it again.
	 */
	private boolean profileImgRemove = false;
	
	/**
	 * Last request sent or failed, kept so the retry button in netListener can execute it again.
	 */
	NetDto upLoadDto = null;
	/**
	 * setProfile runs even when Success is false, so the fields are refreshed from whatever
	 * profile the reply carries. The progress dialog is dismissed after the try/catch, on both the
	 * success and the error path.
	 */
	private Network.OnNetworkListener upLoaderListener = new Network.OnNetworkListener(){

		@Override
		public boolean onNetworkResult(NetDto netDto) {
			String result = netDto.getResultMsg();
			try {
				if(result == null) throw new JSONException("json is Null");
				JSONObject json = new JSONObject(result);
				boolean isSuccess = json.getBoolean("Success");
				if(isSuccess) {
					util.showNoticeDone(R.string.strProfileComplete, new NoticeDialog.OnNoticeListener() {
						@Override
						public void onNoticeResult(View view) {
							util.closeDialog();
						}
					});
				}
				setProfile(result);
			} catch (JSONException e) {
				networkError(netDto);
			}
			
			util.getProgressDialog().dismiss();
			
			return false;
		}
		@Override
		public void onNetworkCancel() {}
	};
	
	private NoticeDialog noticeDialog;
	/**
	 * Handles both buttons of the network error dialog. The dialog is closed first, and only the
	 * left (retry) button does more, by resending upLoadDto through a new uploader.
	 */
	private NoticeDialog.OnNoticeListener netListener = new NoticeDialog.OnNoticeListener(){
		@Override
		public void onNoticeResult(View view) {
			if(noticeDialog != null) {
				noticeDialog.dismiss();
			}
			switch(view.getId()) {
				case R.id.noticeLeft:
					NetUploader upLoader = new NetUploader(norlanex);
					upLoader.setOnNetworkListener(upLoaderListener);
					upLoader.execute(upLoadDto);
					util.getProgressDialog().show();
					break;
			}
		}
	};
		
	/**
	 * Only caches the host's helpers and the container; no views exist until viewProfileLoad runs.
	 */
	public PROFILE(Norlanex context) {
        norlanex = context;
        util = norlanex.getUtil();
        info = norlanex.getLoginInfo();
        layout = (LinearLayout) norlanex.findViewById(R.id.defaultView);
    }

	public void setProfileImage(String imagePath) {
		Logger.debug(Logger.DEBUG.DEBUG, "profile profileImgPath : " + imagePath);
		// A null path keeps the removal flag, and the private overload then does nothing, so the
		// current image stays on screen.
		if(imagePath != null) profileImgRemove = false;
		profileImgPath = imagePath;
		setProfileImage(photoEdit, profileImgPath);
	}
	
	/**
	 * Returns this so the caller can chain. The profile request's reply fills the fields through
	 * setProfile and then hides the host's progress indicator.
	 */
	public PROFILE viewProfileLoad() {
		View view = View.inflate(norlanex, R.layout.page_profile, null);
		layout.addView(view);
		profileImgRemove = false;
        
		profileInfoMation = (TextView) view.findViewById(R.id.profileInfoMation);
		profileNameFirst  = (EditText) view.findViewById(R.id.profileNameFirst);
		profileName       = (EditText) view.findViewById(R.id.profileName);
        roomName          = (EditText) view.findViewById(R.id.roomName);
        sexType           = (Button) view.findViewById(R.id.sexType);
        photoEdit         = (ImageView) view.findViewById(R.id.photoEdit);
        birthDate         = (Button) view.findViewById(R.id.birthDate);
        btnProfileComplete= (ImageButton) view.findViewById(R.id.btnProfileComplete);
        edtYear			  = (TextView) view.findViewById(R.id.edtYear);
        edtMonth          = (TextView) view.findViewById(R.id.edtMonth);
        edtDay            = (TextView) view.findViewById(R.id.edtDay);
        
        sexTypeList = new NoticeUtil(norlanex);
        sexTypeList.setType(NoticeUtil.Notice.LIST);
        sexTypeList.setTitle(R.string.strProfileSex);
		sexTypeList.setAdapter(R.array.SEX_TYPE, android.R.layout.select_dialog_item);
		sexTypeList.setListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The list position is used directly as the gender index, so SEX_TYPE order must
				// match the 0/1 meaning used in setProfile and requestProfileRegist.
				genDer = which;
				String[] array = norlanex.getResource().getStringArray(R.array.SEX_TYPE);
				sexType.setText(array[which]);
			}
		});
		
		// Logged-in users keep the info text's space but don't see it; otherwise it takes no space
		// at all.
		profileInfoMation.setVisibility((info.isLogin()) ? View.INVISIBLE : View.GONE);
		
        btnProfileComplete.setOnClickListener(this);
        sexType.setOnClickListener(this);
        
        // The photo uses a touch listener so it can show a pressed tint; onTouch forwards the
        // release to onClick.
        photoEdit.setOnTouchListener(this);
        birthDate.setOnClickListener(this);
        edtYear.setOnClickListener(this);
        edtMonth.setOnClickListener(this);
        edtDay.setOnClickListener(this);
        
        layout.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        NetDto dto = new NetDto(NetDto.API.PROFILE);
        norlanex.httpRequest(dto,
				new Network.OnNetworkListener() {
			@Override
			public void onNetworkCancel() {}
			@Override
			public boolean onNetworkResult(NetDto netDto) {
				String result = netDto.getResultMsg();
				setProfile(result);
				norlanex.hiddenProgress();
				return false;
			}
		}, true);
        
        return this;
	}
	
	private void setProfile(String result) {
		try {
			if(result == null) throw new JSONException("json is Null");
			Logger.debug(Logger.DEBUG.JDS, "profile -> setProfile() Profile result : " + result);
			JSONObject json = new JSONObject(result);
			boolean isSuccess = json.getBoolean("Success");
			int errorCode = json.getInt("ErrorCode");
			// Only a successful reply fills the form. A failed reply shows its Errors text unless
			// ErrorCode is -404, in which case nothing is shown.
			if(isSuccess) {
				json = json.getJSONObject("Result");
				int	  id 		  = json.getInt("Id");
				Logger.debug(Logger.DEBUG.DEBUG, "PROFILE -> setProfile()  id : " + id);
				String name 	  = json.getString("FirstName");
				String lastName   = json.getString("LastName");
				String roomname   = json.getString("RoomName");
				String birthday   = json.getString("Birthday");
				boolean gender 	  = json.getBoolean("Gender");
				boolean hasImage  = json.getBoolean("HasImage");
				
				profileNameFirst.setText(lastName);
				profileName.setText(name);
				roomName.setText(roomname);
				// The date part comes before the T, e.g. "1990-05-12T00:00:00" becomes
				// "1990-05-12", and splitting on "-" gives year 1990, month 05 and day 12.
				birthday = birthday.split("T")[0];
				String[] tempBirth = birthday.split("-");
				edtYear.setText(tempBirth[0]);
				edtMonth.setText(tempBirth[1]);
				edtDay.setText(tempBirth[2]);
				
				String[] array = norlanex.getResource().getStringArray(R.array.SEX_TYPE);
				
				// The boolean maps to a list index: true is 0 and false is 1, the reverse of the
				// genDer==0 test in requestProfileRegist.
				if(gender) {
					genDer = 0;
					sexType.setText(array[0]);
				} else {
					genDer = 1;
					sexType.setText(array[1]);
				}
				
				//프로필 이미지 관련
				if(hasImage) {
					util.setMaxImgSize(Define.IMG_QUALITY, Define.IMG_QUALITY);
					// The file path is stored only for a positive id, but the local bitmap is
					// still requested under the name built from lastId either way.
					int lastId = util.getLastProfileId(id);
					if(lastId >0) {
						Preferences.setProfileFilePath(norlanex, "PROFILE_" + Integer.toString(lastId));
					}
					util.getLocalImageBitmap(photoEdit, "PROFILE_" + Integer.toString(lastId), 4);
				}
				
			} else if (errorCode != -404){
				String msg = json.getString("Errors");
				util.showNoticeDone(msg);
			}
		} catch (JSONException e) {
			// Retries go through Norlanex with its own last dto, not through this class's
			// networkError.
			norlanex.networkError(norlanex.getNetDto());
		}
	}

	/**
	 *
	 * 이미지 수정 해주는 기능 리스트
	 * @param norlanex
	 */
	private void loadImageEditTool(final Norlanex norlanex) {
		//이미지 불러오기 및 수정 및 삭제하는 기능 리스트
		String[] imgEdit = {"카메라","사진 앨범","삭제"};
		String title = norlanex.getResource().getString(R.string.strPictureEdit);
		util.showListAlert(norlanex,
			title,
			-1,
			imgEdit,
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int pos) {
					dialog.dismiss();
					// Positions follow the imgEdit array order. Camera and album results come back
					// through setProfileImage(String).
					switch(pos) {
						case 0: util.loadCamera(norlanex); break;
						case 1: util.loadAlbum(norlanex);  break;
						case 2:
							// Only the flag and the preview change here; profileImgPath keeps its
							// last value until a new path arrives.
							profileImgRemove = true;
							util.setImageResource(photoEdit, R.drawable.default_profile_myroom);
							break;
				}
			}
		}).show();
	}
	
	/**
	 * Checks the fields in a fixed order and shows the notice for the first one that fails, so the
	 * user sees one error at a time. It returns true only when every check passes.
	 */
	private boolean setProfileRegist() {
		boolean makeCheck = false;
		
		if(util.isEmptyEditText(profileNameFirst)) {
			util.showNoticeDone(R.string.strErrorName);
		} else if(util.isEmptyEditText(profileName)) {
			util.showNoticeDone(R.string.strErrorName);
		} else if(util.isEmptyEditText(roomName)) {
			util.showNoticeDone(R.string.strErrorRoomName);
		} else if(util.isEmptyEditText(edtYear)||util.isEmptyEditText(edtMonth)||util.isEmptyEditText(edtDay)) {
			util.showNoticeDone(R.string.strErrorBirth);
		// 성별이 정의되지않았을때
		} else if(genDer==-1){
			util.showNoticeDone(R.string.strErrorGenDer);
		} else {
			makeCheck = true;
		}
		return makeCheck;
	}
	
	private void requestProfileRegist() {
		//사용자 등록(회원가입)
		String imgUrl = null;
		// Only the file name after the last slash is sent as the URL, e.g. "/sdcard/pics/me.jpg"
		// gives "me.jpg", while the full path is passed alongside for the upload.
		if(profileImgPath !=null){
			imgUrl = profileImgPath.substring(profileImgPath.lastIndexOf("/")+1);
		}
		Logger.debug(Logger.DEBUG.DEBUG, "profileImgPath:[" + profileImgPath + "]");
		String birthday = edtYear.getText().toString();
		String month    = edtMonth.getText().toString();
		String day      = edtDay.getText().toString();
		// The fields are joined exactly as displayed, e.g. 1990, 05 and 12 give "1990-05-12".
		birthday = birthday + "-" + month + "-" + day;
		
		String name = profileName.getText().toString();
		String lastName = profileNameFirst.getText().toString();
		String room = roomName.getText().toString();
		
		if(upLoadDto != null) upLoadDto = null;
		// The new request replaces any earlier one, so a later retry resends this data.
		upLoadDto = new NetDto(NetDto.API.PROFILE_REGIST);
		upLoadDto.setProfileRegistData(lastName, name, room, (genDer==0), birthday, imgUrl, profileImgPath, profileImgRemove);

		//분석 태그 추가
		String gender = "none";
		// The analytics tag follows the index: 0 is "male", 1 is "female", and anything else is
		// "none".
		if(0 == genDer) gender = "male";
		else if(1 == genDer) gender = "female";
		util.setProfileSex(gender);
		util.setProfileAge(edtYear.getText().toString());

		NetUploader upLoader = new NetUploader(norlanex);
		upLoader.setOnNetworkListener(upLoaderListener);
		upLoader.execute(upLoadDto);

		util.getProgressDialog().show();
	}
	
	public void networkError(NetDto netDto) {
		/*
		 * 네트워크 에러 발생시 재시도를 위하여 Dto 를 설정하여 준다.
		 */
		if(noticeDialog != null) {
			noticeDialog.dismiss();
			noticeDialog = null;
		}
		// The failed request is stored for the retry button. With a null dto only the right button
		// is added, so the dialog can just be closed.
		upLoadDto = netDto;
		noticeDialog = new NoticeDialog(norlanex);
		noticeDialog.setText(R.string.strNetworkError);
		if(netDto != null) noticeDialog.setLeftButton(R.string.strRetry, netListener);
		noticeDialog.setRightButton(R.string.strNone, netListener);
		noticeDialog.show();
	}	
	
	private int[] getBirthDate() {
		int mYear;
		int mMonth;
		int mDay;
		
		if(!util.isEmptyEditText(edtYear) && !util.isEmptyEditText(edtMonth) && !util.isEmptyEditText(edtDay)) {
			String strYear  = edtYear.getText().toString();
			String strMonth = edtMonth.getText().toString();
			String strDay   = edtDay.getText().toString();
			mYear = Integer.parseInt(strYear);
			// DatePicker months start at zero, so "03" becomes 2, and "00" would give -1, which is
			// raised to 0.
			mMonth = Integer.parseInt(strMonth)-1;
			if(mMonth < 0) mMonth = 0;
			mDay = Integer.parseInt(strDay);
		} else {
			// If any date field is empty, the picker opens on today's date.
			final Calendar c = Calendar.getInstance();
			mYear = c.get(Calendar.YEAR);
			mMonth = c.get(Calendar.MONTH);
			mDay = c.get(Calendar.DAY_OF_MONTH);
		}
		
		int[] result = {mYear, mMonth, mDay};
		return result;
	}
	
	private Bitmap setProfileImage(ImageView imgView, String path) {
		Bitmap img = null;
		
		if(path != null) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			options.inJustDecodeBounds = false;
			// Subsampling applies only at 320×320 pixels or more. For a 1280×960 photo: 320/1280 =
			// 0.25, log(0.25)/log(0.5) = 2, so inSampleSize is 2² = 4 and the decode is 320×240.
			if(options.outHeight * options.outWidth >= IMAGE_MAX_SIZE * IMAGE_MAX_SIZE) {
				options.inSampleSize = (int) Math.pow(2.0, (int)Math.round(Math.log(IMAGE_MAX_SIZE 
						/ (double) Math.max(options.outHeight, options.outWidth)) / Math.log(0.5)));
			}
			img = BitmapFactory.decodeFile(path, options);
			if(img != null) {
				int height = img.getHeight();
				int width = img.getWidth();
				img = Bitmap.createScaledBitmap(img, width, height, true);
				if(imgView != null) imgView.setImageBitmap(img);
			}
		}
	
		return img;
	}
	
	/**********************************************************************************************/
	@Override
	public void onClick(View v) {
		BGMPlayer.eventSound(norlanex, BGMPlayer.TOUCH);
	    // A touch sound plays for every click before dispatch. The photoEdit case is reached
	    // through onTouch.
	    switch(v.getId()) {
	    	case R.id.photoEdit   : loadImageEditTool(norlanex); break;
	        case R.id.birthDate  :
			case R.id.edtYear:
			case R.id.edtMonth:
			case R.id.edtDay:
				// All four date views open the same picker, seeded from the current fields or from
				// today.
				int[] date = getBirthDate();
				util.showDataPicker(date[0], date[1], date[2], this);
	            break;
	        case R.id.sexType    : sexTypeList.show(); break;
	        case R.id.btnProfileComplete:
			if (setProfileRegist()) {
				requestProfileRegist();
			}
	            break;
	    }
	}
	
	@Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		// The picker's month is zero-based, so 1 is added. Single digits get a leading zero, e.g.
		// month 0 and day 5 become "01" and "05".
		String month = Integer.toString(monthOfYear+1);
		String day = Integer.toString(dayOfMonth);
		if(month.length() == 1) month = "0" + month;
		if(day.length() == 1) day = "0" + day;
		edtYear.setText(Integer.toString(year));
		edtMonth.setText(month);
		edtDay.setText(day);
    }
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean b = false;
		int action;
		
		switch(v.getId()) {
			case R.id.photoEdit:
				ImageView view = (ImageView) v;
				action = event.getAction();
				switch(action) {
					case MotionEvent.ACTION_DOWN:
						view.setColorFilter(norlanex.getResource().getColor(R.color.blackAlpha20), PorterDuff.Mode.SRC_ATOP);
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						view.setColorFilter(null);
						// Only a real release opens the photo menu; a cancel just clears the tint.
						if(MotionEvent.ACTION_UP == event.getAction()) onClick(v);
						break;
				}
				// Returning true consumes the whole gesture for the photo, which is why its click
				// is triggered by hand above.
				b = true;
				break;
		}
		
		return b;
	}
}
