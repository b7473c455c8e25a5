/*
 * Builds and shows an AlertDialog on the Norlanex activity through chained setters that only store
 * values; nothing is built until show(). show() first dismisses any dialog this instance still
 * holds. It then builds a plain or single-choice dialog according to the type and keeps it, so
 * close() can dismiss it later.
 */
package kr.co.norlanex.elbevik.util;

import android.app.AlertDialog;
import android.content.DialogInterface;

import kr.co.norlanex.elbevik.control.Norlanex;

public class NoticeUtil {
	
	public enum Notice {
		GENERAL, LIST
	};

	/**
	 * Set to GENERAL in the constructor; decides which builder control() uses.
	 */
	private Notice type;
	private AlertDialog popup;
	 
	private Norlanex activity;

	private String title;
	private int    resTitle;

	private String message;
	
	private int         resArray;
	private int         resLayout;
	private DialogInterface.OnClickListener listener;

	public NoticeUtil(Norlanex activity) {
		this.type     = Notice.GENERAL;
		this.resTitle = 0;

		this.resArray = 0;
		this.resLayout = 0;
		this.activity = activity;
	}
	
	public NoticeUtil setType(Notice type) {
		this.type     = type;
		return this;
	}
	
	private void control() {
		switch (type) {
			case GENERAL: 
				popup = GENERAL().show();
				break;
			case LIST: 
				popup = LIST().show();
				break;
		}
	}
	
	private AlertDialog.Builder GENERAL() {
		AlertDialog.Builder alert = new AlertDialog.Builder(activity);
		// A string title takes precedence over a resource title; a resource id of 0 means no
		// resource title was set.
		if (title != null) {
			alert.setTitle(title);
		} else if (resTitle != 0) {
			alert.setTitle(resTitle);
		}
		
		if (message != null) {
			alert.setMessage(message);
		}
		alert.create();
		return alert;
	}
	
	private AlertDialog.Builder LIST() {
		AlertDialog.Builder alert = new AlertDialog.Builder(activity);
		if (title != null) {
			alert.setTitle(title);
		} else if (resTitle != 0) {
			alert.setTitle(resTitle);
		}
		
		if (message != null) {
			alert.setMessage(message);
		}
		
		// Choice items are added only when both ids are non-zero and a listener is set; otherwise
		// the dialog shows just the title and message.
		if (resArray != 0 && resLayout != 0) {
			if (listener != null) {
				alert.setSingleChoiceItems(resArray, resLayout, listener);
			}
		}
		alert.create();
		return alert;
	}
	
	public NoticeUtil setTitle(String title) {
		this.title = title;
		return this;
	}
	
	public NoticeUtil setTitle(int resTitle) {
		this.resTitle = resTitle;
		return this;
	}
	
	public NoticeUtil setMessage(String message) {
		this.message = message;
		return this;
	}
	
	public NoticeUtil setAdapter(int resArray, int resLayout) {
		this.resArray = resArray;
		this.resLayout = resLayout;
		return this;
	}

	public NoticeUtil setListener(DialogInterface.OnClickListener listener) {
		this.listener = listener;
		return this;
	}

	public AlertDialog show() {
		// Dismissing first keeps at most one dialog per instance open when show() is called
		// repeatedly.
		close();
		control();
		return popup;
	}

	public void close() {
		if (popup != null) {
			popup.dismiss();
			popup = null;
		}
	}
}
