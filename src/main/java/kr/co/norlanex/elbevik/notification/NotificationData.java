/*
 * A notification builder that takes its text, image address and routing extras from an Intent and
 * turns them into a notification in build(). build uses a big-picture style when both an image URL
 * and a loaded bitmap are present, a big-text style when the message is longer than 30 characters,
 * and the plain layout otherwise. Either rich style also sets maximum priority. A tap action is
 * added only when a target class was set, and it opens that class with the nid and pororo extras.
 * ElbeVikNotification fills in the bitmap on a background thread before build runs.
 */
package kr.co.norlanex.elbevik.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import kr.co.norlanex.elbevik.global.R;

public class NotificationData extends NotificationCompat.Builder {
	
	private Context context;
	private Bitmap imgBitmap;
	private String ticker;
	private String pororo;
	private String imgUrl;
	private String title;
	private String summary;
	private String msg;
	private String nid;
	private String imgSummary;
	private String imgTitle;
	private Class<?> cls;
	private Uri sound;
	/**
	 * Vibration pattern in milliseconds: wait 500, vibrate 100, pause 500, vibrate 100.
	 */
	private long[] vibrate = new long[]{ 500, 100, 500, 100 };
	
	public NotificationData(Context context) {
		super(context);
		this.context = context;
		sound = Uri.parse("android.resource://"+ context.getPackageName() + "/" + R.raw.sound_01);
	}
	
	/**
	 * Every field is overwritten, so a missing extra sets its field to null. A missing image extra
	 * means hasImg is false and no download happens.
	 */
	public void setIntent(Intent intent){
		setTitle(intent.getStringExtra("title"));
		setMsg(intent.getStringExtra("msg"));
		setTicker(intent.getStringExtra("ticker"));
		setNid(intent.getStringExtra("nid"));
		setPororo(intent.getStringExtra("pororo"));
		setImgUrl(intent.getStringExtra("image"));
		setImgTitle(intent.getStringExtra("img_title"));
		setImgSummary(intent.getStringExtra("img_summary"));
		setSummary(intent.getStringExtra("summary"));
	}
	
	public boolean hasImgBitmap(){
		return imgBitmap!=null;
	}
	
	public Bitmap getImgBitmap(){
		return imgBitmap;
	}
	
	public void setImgBitmap(Bitmap bm){
		imgBitmap = bm;
	}
	
	public boolean hasImgSummary() {
		return imgSummary!=null;
	}
	
	public String getImgSummary(){
		return imgSummary;
	}
	
	public void setImgSummary(String s){
		imgSummary = s;
	}
	
	public boolean hasImgTitle() {
		return imgTitle!=null;
	}
	
	public String getImgTitle(){
		return imgTitle;
	}
	
	public void setImgTitle(String s){
		imgTitle = s;
	}
	
	public boolean hasImg() {
		return imgUrl!=null;
	}
	
	public String getImgUrl(){
		return imgUrl;
	}
	
	public void setImgUrl(String s){
		imgUrl = s;
	}
	
	public String getTitle(){
		return title;
	}
	
	public void setTitle(String s){
		title = s;
	}
	
	/**
	 * Longer than 30 characters: a 31-character message switches to big-text style, while exactly
	 * 30 stays plain.
	 */
	private boolean hasBigText(){
		return msg!=null&&msg.length()>30;
	}

	public boolean hasSummary() {
		return summary!=null;
	}
	
	public String getSummary(){
		return summary;
	}
	
	public void setSummary(String s){
		summary = s;
	}
	
	public String getMsg(){
		return msg;
	}
	
	public void setMsg(String s){
		msg = s;
	}
	
	public String getTicker(){
		return ticker;
	}

	public void setTicker(String s){
		ticker = s;
	}

	public String getNid(){
		return nid;
	}

	public void setNid(String s){
		nid = s;
	}
	
	public String getPororo(){
		return pororo;
	}

	public void setPororo(String s){
		pororo = s;
	}

	public void setClass(Class<?> cls){
		this.cls = cls;
	}

	private PendingIntent getPendingIntent() {
		Intent intent = new Intent();
		// If the target activity is already in the task, CLEAR_TOP closes the activities above it
		// instead of stacking a new copy.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setClass(context, cls);
		intent.putExtra("nid", getNid());
		intent.putExtra("pororo", getPororo());
		// Request code 0 with FLAG_UPDATE_CURRENT means notifications aimed at the same class
		// share one PendingIntent, and its nid and pororo extras are replaced by the latest build.
		return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	@Override
	public Notification build(){
		setSmallIcon(R.drawable.ic_launcher);
		super.setTicker(getTicker());
		setWhen(System.currentTimeMillis());
		setContentTitle(getTitle());
		setSound(sound);
		setVibrate(vibrate);
		setContentText(getMsg());
		setAutoCancel(true);
		
		
		// The bitmap is required too. If the download failed or decoding returned null, an image
		// notification falls back to big-text or plain.
		if ( hasImg() && hasImgBitmap() ) {
			NotificationCompat.BigPictureStyle bigStyle = new NotificationCompat.BigPictureStyle(NotificationData.this);
			if ( hasImgTitle() ) {
				bigStyle.setBigContentTitle(getImgTitle());
			}
			if ( hasImgSummary() ) {
				bigStyle.setSummaryText(getImgSummary());
			}
			bigStyle.bigPicture(getImgBitmap());
			
			setStyle(bigStyle);
			setPriority(Notification.PRIORITY_MAX);
		} else if (hasBigText()) {
			NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle(NotificationData.this);
			if ( hasSummary() ) {
				style.setSummaryText(getSummary());
			}
			style.setBigContentTitle(getTitle());
			style.bigText(getMsg());
			setStyle(style);
			setPriority(Notification.PRIORITY_MAX);
		}
		
		if ( cls != null )
			setContentIntent(getPendingIntent());

		return super.build();
	}

}
