/*
 * Shows a centred, long-duration toast built from the app's toast layout. The three methods do the
 * same steps and differ only in the message type: each inflates a fresh view, sets the text and
 * shows it at once.
 */
package kr.co.norlanex.elbevik.view;

import android.content.Context;
import android.text.Spanned;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import kr.co.norlanex.elbevik.global.R;

public class PororoToast extends Toast
{
	private int RES_TOAST = R.layout.layout_toast_page;
	private TextView toastMsg;
	private Context context;
	
	public PororoToast(Context context)
	{
		super(context);
		this.context = context;
	}
	
	/**
	 * A new view is inflated on every call, so toastMsg always points at the most recently shown
	 * message.
	 */
	public void loginShowMsg(Spanned msg)
	{
		View view = View.inflate(context, RES_TOAST, null);
		toastMsg = (TextView)view.findViewById(R.id.toastMsg);
		toastMsg.setText(msg);
		setView(view);
		setGravity(Gravity.CENTER, 0, 0);
		setDuration(Toast.LENGTH_LONG);
		show();
	}
	public void logoutShowMsg(Spanned msg)
	{
		View view = View.inflate(context, RES_TOAST, null);
		toastMsg = (TextView)view.findViewById(R.id.toastMsg);
		toastMsg.setText(msg);
		setView(view);
		setGravity(Gravity.CENTER, 0, 0);
		setDuration(Toast.LENGTH_LONG);
		show();
	}
	
	public void attendShowMsg(String msg)
	{
		View view = View.inflate(context, RES_TOAST, null);
		toastMsg = (TextView)view.findViewById(R.id.toastMsg);
		toastMsg.setText(msg);
		setView(view);
		setGravity(Gravity.CENTER, 0, 0);
		setDuration(Toast.LENGTH_LONG);
		show();
	}
}
