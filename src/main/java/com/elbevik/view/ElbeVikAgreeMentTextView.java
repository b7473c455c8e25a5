/*
 * A TextView that downloads agreement text from Core.POROROHOME_AGREEMENT_INFO in an AsyncTask and
 * displays it. The outcome is reported to the optional listener as a Token, with result code 3
 * when text arrived and 4 otherwise. The download starts from a Runnable posted during
 * construction.
 */
package com.elbevik.view;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.widget.TextView;

import com.elbevik.bean.Token;
import com.elbevik.sdk.core.Core;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.util.EncodingUtils;

/**
 * 이용약관 테스트뷰
 */
public class ElbeVikAgreeMentTextView extends TextView {

	private OnTextViewListener listener;

	public ElbeVikAgreeMentTextView(Context context) {
		super(context);
		init(context);
	}

	public ElbeVikAgreeMentTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public void setOnTextViewListener(OnTextViewListener listener) {
		this.listener = listener;
	}

	private void init(Context context) {

		// Posting runs the fetch after construction returns, so a listener set right after
		// creating the view is normally in place before the result is delivered.
		post(new Runnable() {

			@Override
			public void run() {
				loadTask.execute(Core.POROROHOME_AGREEMENT_INFO);

			}
		});

	}

	public interface OnTextViewListener {
		void onRecieveToken(Token token);
	}

	/**
	 * An AsyncTask can execute only once, so each view fetches the text a single time.
	 */
	AsyncTask<String, String, String> loadTask = new AsyncTask<String, String, String>() {
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Token token = new Token();
			// A null result means the request failed: an exception was thrown or the status was
			// 400 or above.
			if(result!=null)
			{
				token.setResultCode(3);
				setText(result);
				
			}else{
				token.setResultCode(4);
			}
			
			if(listener!=null)
				listener.onRecieveToken(token);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected String doInBackground(String... params) {

			String result = null;

			try {

				URL url = new URL(params[0]);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(10000);
				conn.setUseCaches(false);

				int responseCode = conn.getResponseCode();
				conn.getResponseMessage();
				InputStream is;
				// For statuses of 400 and above the error stream is read, but that body is
				// discarded at the return below.
				if (responseCode < 400) {
					is = conn.getInputStream();
				} else {
					is = conn.getErrorStream();
				}

				BufferedInputStream bis = new BufferedInputStream(is);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				int readCount = 0;

				byte[] buff = new byte[4048];
				try {
					while ((readCount = bis.read(buff)) != -1) {
						baos.write(buff, 0, readCount);
					}
				} finally {
					bis.close();
					conn.disconnect();
				}
				// The bytes are decoded as UTF-8 whatever charset the server declares.
				result = EncodingUtils.getString(baos.toByteArray(), "utf-8");

				return (responseCode < 400 ? result : null);
			} catch (Exception e) {

			}

			// Reached only after an exception, which is swallowed so that the listener receives
			// code 4.
			return null;
		}

	};

}
