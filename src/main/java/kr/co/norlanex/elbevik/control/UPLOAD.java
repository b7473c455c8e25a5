/*
 * Drives a four-page upload wizard inside an inflated stub: network info, then event info, then
 * customer info, then a page for choosing a video, after which the form is sent. STATUS holds the
 * view id of the page on screen. findLayout is the one place that swaps pages and updates it, and
 * the shared next/previous click handler branches on it. A chosen video arrives through
 * onActivityResult as a WecanDeoUploadFile. upLoadStart copies the three text fields into that
 * file and hands it to a WecanDeoUpload. JSON given to setData before the first loadPage prefills
 * the file and the fields.
 */
package kr.co.norlanex.elbevik.control;

import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.FileNotFoundException;

import kr.co.norlanex.elbevik.global.R;
import kr.co.norlanex.elbevik.network.WecanDeoUpload;
import kr.co.norlanex.elbevik.network.WecanDeoUploadFile;
import kr.co.norlanex.elbevik.util.Logger;
import kr.co.norlanex.elbevik.util.SysUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class UPLOAD implements View.OnClickListener{

	private Norlanex norlanex;
	private SysUtil util;
	private Resources res;
	
	/**
	 * View id of the visible wizard page, or 0 before loadPage has shown any; findLayout hides the
	 * page with this id before showing the next one.
	 */
	private int STATUS = 0;
	/**
	 * JSON from setData; it is read only while loadPage inflates the layout for the first time.
	 */
	private JSONObject upLoadData;
	
	private FrameLayout upLoadLayout;
	private ViewStub upLoadStub;
	private Button nextBtn, preBtn;
	private EditText userName,subject, detail;
		
	private WecanDeoUpload uploadThread;
	private WecanDeoUploadFile upLoadFile;
	
	public WecanDeoUploadFile getUpLoadFile() {
		return upLoadFile;
	}

	public void setUpLoadFile(WecanDeoUploadFile upLoadFile) {
		this.upLoadFile = upLoadFile;
	}

	private boolean hasUploadFile(){
		return upLoadFile != null ? true : false;
	}
	
	/**
	 * Runs when next is pressed on the upload page. With no file chosen, or when prepare throws
	 * FileNotFoundException, a toast is shown and no upload task is created. A new WecanDeoUpload
	 * is made for each attempt.
	 */
	private void upLoadStart() {
		if(hasUploadFile()){
			try {
				upLoadFile.setName(userName.getText().toString());
				upLoadFile.setSubject(subject.getText().toString());
				upLoadFile.setDetail(detail.getText().toString());
				
				upLoadFile.setFolderId(305);
				upLoadFile.prepare();
			} catch (FileNotFoundException e) {
				Toast.makeText(norlanex,
						"업로드 파일을 찾을 수 없습니다.", Toast.LENGTH_SHORT).show();
				return;
			}
			uploadThread = new WecanDeoUpload();
			uploadThread.execute(upLoadFile);
		} else {
			Toast.makeText(norlanex,
					"업로드 파일을 찾을 수 없습니다.", Toast.LENGTH_SHORT).show();
		}
	}

	public UPLOAD(Norlanex norlanex) {
		this.norlanex = norlanex;
		this.util = norlanex.getUtil();
		res = norlanex.getResources();
	}

	@Override
	public void onClick(View v) {
		int Id = v.getId();
		
		switch (Id) {
			case R.id.nextBtn : 
			case R.id.preBtn :
				// Next and previous share this branch: the action depends on STATUS and on which
				// button was pressed. preBtn is hidden on the first page, so only next reaches the
				// networkInfo case there.
				switch (STATUS) {
					case R.id.networkInfo :
						loadEventInfo();
						break;
						
					case R.id.eventInfo :
						if(Id == R.id.preBtn){
							loadNetworkInfo();
						} else {
							loadCustomerInfo();
						}
						break;
						
					case R.id.customerInfo :
						if(Id == R.id.preBtn){
							loadEventInfo();
						} else {
							loadUploadPage();
						}
						break;
						
					case R.id.uploadPage :
						if(Id == R.id.preBtn){
							loadCustomerInfo();
						} else {
							// From the last page, next starts the upload instead of moving on, so
							// STATUS stays uploadPage.
							upLoadStart();
						}
						break;
				}
				break;
			
			// loadUploadPage attaches this listener; onActivityResult below reads the video Uri
			// from the returned Intent.
			case R.id.selectFile :
				util.loadFindVideo(norlanex);
				break;
		}
	}
	
	/**
	 * On a parse failure a toast is shown and upLoadData keeps its previous value.
	 */
	public void setData(String data){
		try {
			upLoadData = new JSONObject(data);
		} catch (JSONException e) {
			Toast.makeText(norlanex, "데이터 생성에 실패 하였습니다.",Toast.LENGTH_SHORT).show();
		}
	}
	
	public void loadPage(){
		
		// Inflation, view lookup and prefill run only while upLoadLayout is null. Later calls keep
		// the inflated views and whatever text they hold.
		if(upLoadLayout == null){
			
			upLoadStub = (ViewStub)norlanex.findViewById(R.id.upLoadStub);
			upLoadStub.setLayoutResource(R.layout.page_upload);
			upLoadStub.inflate();
			
			upLoadLayout = (FrameLayout) norlanex.findViewById(R.id.upLoadLayout);
			
			userName = (EditText)norlanex.findViewById(R.id.userName);
			subject = (EditText)norlanex.findViewById(R.id.subject);
			detail = (EditText)norlanex.findViewById(R.id.detail);
			preBtn = (Button) upLoadLayout.findViewById(R.id.preBtn);
			nextBtn = (Button) upLoadLayout.findViewById(R.id.nextBtn);
			
			// Each key is read in its own try block, so a missing "file" or "name" still lets the
			// other fields fill.
			if(upLoadData != null){
				
				try {
					String data = upLoadData.getString("file");
					WecanDeoUploadFile file = new WecanDeoUploadFile(data);
					setUpLoadFile(file);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				try {
					String data = upLoadData.getString("name");
					userName.setText(data);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				try {
					String data = upLoadData.getString("subject");
					subject.setText(data);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				try {
					String data = upLoadData.getString("detail");
					detail.setText(data);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} 
			
			preBtn.setOnClickListener(this);
			nextBtn.setOnClickListener(this);
		} 
		
		// The first page is shown only when nothing has been shown yet; otherwise the page left on
		// screen stays.
		if(STATUS == 0){
			loadNetworkInfo();
		}
	}
	
	/**
	 * Hides the page stored in STATUS (skipped when it is 0), records resId as the new STATUS and
	 * shows that page. Example: from eventInfo, findLayout(R.id.customerInfo) hides eventInfo and
	 * STATUS becomes customerInfo.
	 */
	private View findLayout(int resId){
		
		if(STATUS != 0){
			upLoadLayout.findViewById(STATUS).setVisibility(View.GONE);
		} 
		
		STATUS = resId;
		View view = upLoadLayout.findViewById(resId);
		view.setVisibility(View.VISIBLE);
				
		return view;
	}
	
	private void loadNetworkInfo(){
		View view = findLayout(R.id.networkInfo);
		TextView text = (TextView) view.findViewById(R.id.networkInfoTxt);
		text.setText(util.getHtmlString((res
				.getString(R.string.strNetworkInfo))));
		// The first page has no previous step, so the back button is hidden; later pages show it
		// again.
		preBtn.setVisibility(View.GONE);
		nextBtn.setText(R.string.strNext);
	}
	
	private void loadEventInfo() {
		View view = findLayout(R.id.eventInfo);
		TextView text = (TextView) view.findViewById(R.id.eventInfoTxt);
		text.setText(util.getHtmlString((res
				.getString(R.string.strEventInfo))));
		preBtn.setVisibility(View.VISIBLE);
		nextBtn.setText(R.string.strNext);
	}
	
	private void loadCustomerInfo() {
		View view = findLayout(R.id.customerInfo);
		TextView text = (TextView) view.findViewById(R.id.customerInfoTxt);
		text.setText(util.getHtmlString((res
				.getString(R.string.strCustomerInfo))));
		preBtn.setVisibility(View.VISIBLE);
		// Customer info is the last text page, so next gets the upload label instead of the plain
		// next label.
		nextBtn.setText(R.string.strUccUpload);
	}

	/**
	 * The next button keeps the label set by loadCustomerInfo.
	 */
	private void loadUploadPage() {
		View view = findLayout(R.id.uploadPage);
		Button selectFile = (Button) view.findViewById(R.id.selectFile);
		selectFile.setOnClickListener(this);
	}
	
	private void selectedFile(String filePath){
		TextView fileSelected = (TextView) norlanex.findViewById(R.id.fileSelected);
		// The label is on the upload page; if that view isn't found or the path is null, nothing
		// changes.
		if(fileSelected != null && filePath != null) {
			fileSelected.setText(filePath);
		}
	}
	
	/**
	 * Resolves the returned Uri through the media store to a database id and a file path, using
	 * only the first row. The path labels the page and becomes a new WecanDeoUploadFile, replacing
	 * any earlier one. A thumbnail path is attached when the thumbnails table has a row for that
	 * id. Both cursors are closed whether or not a row was found.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Uri videoUri = data.getData();
		
		String[] projection = { MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DATA };
		
		Cursor videoCursor= norlanex.getContentResolver().query(videoUri,
				projection, null, null, null);
		
        if (videoCursor != null
                && videoCursor.moveToNext()) {
        	
        	int videoIDCol = videoCursor
                    .getColumnIndex(MediaStore.Video.Media._ID);
        	
        	int videoPathCol = videoCursor
					.getColumnIndex(MediaStore.Video.Media.DATA);

        	long id = videoCursor.getLong(videoIDCol);
			String videoPath = videoCursor.getString(videoPathCol);

			Logger.debug(Logger.DEBUG.DEBUG, "VIDE_ID : "+ id + " | VIDEO_PATH : " +videoPath);
			
			selectedFile(videoPath);
			
			WecanDeoUploadFile file = new WecanDeoUploadFile(videoPath);
			
			String[] thumNail = { MediaStore.Video.Thumbnails.DATA,
					MediaStore.Video.Thumbnails.VIDEO_ID };
			Cursor thumbCursor = norlanex.getContentResolver().query(
					MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
					thumNail, "video_id=" + id, null, null);
			
			if (thumbCursor != null && thumbCursor.moveToFirst()) {

				int videoThumbNail = thumbCursor
						.getColumnIndex(MediaStore.Video.Thumbnails.DATA);

				String thumbPath = thumbCursor.getString(videoThumbNail);

				Logger.debug(Logger.DEBUG.DEBUG, "THUMB_NAIL : " +thumbPath);
				
				file.setThumNailPath(thumbPath);
			}
			if (thumbCursor != null) {
				thumbCursor.close();
			}
			
			setUpLoadFile(file);
		}
		if (videoCursor != null) {
			videoCursor.close();
		}
	}
}
