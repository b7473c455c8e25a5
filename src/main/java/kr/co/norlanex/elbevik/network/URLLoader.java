/*
 * Wraps HttpURLConnection for blocking text requests. A URLRequest opens its connection when
 * constructed. Callers may then set headers and the method. URLLoader.load reads the whole reply
 * on the calling thread. Failures are logged, and load then returns an empty string.
 */
package kr.co.norlanex.elbevik.network;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;

import kr.co.norlanex.elbevik.util.Logger;

/* 네트워크 접근을 하기위한 래핑 클래스. */
public class URLLoader {
	
	private OnCompleteListener completeListener;
	
	public interface OnCompleteListener{
		public void onComplete(String result);
	}
	
	/**
	 * Reads one char at a time through an 8192-char buffer in the platform default charset. Any
	 * failure, including a null stream, yields "" because the result is assigned only after the
	 * loop ends.
	 */
	public String load(URLRequest request){
		StringBuffer buffer = new StringBuffer();
		String result = "";
		BufferedReader in = null;
		try {
			InputStream stream = request.getInputStream();
			InputStreamReader reader = new InputStreamReader(stream);

			in = new BufferedReader(reader, 8192);

			int c;
			while( (c = in.read()) != -1 ) {
				buffer.append((char)c);
			}

			result = buffer.toString();
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e("load : ", e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					Logger.e("load : ", e);
				}
			}
		}
		return result;		
	}
	public void load(URLRequest reuqest, OnCompleteListener listener){		
		String result = load(reuqest);
		// The listener is called synchronously on the caller's thread.
		completeListener = listener;
		if(completeListener != null){
			completeListener.onComplete(result);
		}
	}

	public static class URLRequest{
		
		private final String spec;
		private URL url;
		HttpURLConnection conn;
		
		public URLRequest(String spec){
			this.spec = spec;
			// If the URL is malformed or the connection cannot be opened, the error is logged and
			// conn is left null.
			try {
				Logger.net("URL :[" + spec + "]");
				url = new URL(spec);		
				conn = (HttpURLConnection) url.openConnection();
				
				conn.setRequestProperty("Content-type", "application/json");
				
			} catch (Exception e) {
				e.printStackTrace();
				Logger.e("set : ", e);
			}
		}
		
		/**
		 * Unlike the other constructor, this one throws on failure and sets no Content-type
		 * header.
		 */
		public URLRequest(String spec, boolean flag) throws Exception{
			this.spec = spec;
			url = new URL(spec);		
			conn = (HttpURLConnection) url.openConnection();
		}
		
		public void setRequest(String key, String value){
			conn.setRequestProperty(key, value);			
		}
		public void setMethod(String value) throws ProtocolException{
			conn.setRequestMethod(value);						
		}
		public InputStream getInputStream(){
			InputStream stream = null;
			try {										
				// getResponseCode sends the request, so headers and method must be set before
				// this. A code of 400 or more makes getInputStream throw, and null is returned.
				Logger.net("CODE : " + conn.getResponseCode() + " | MTD : " + conn.getRequestMethod() +
						" | MSG : " + conn.getResponseMessage());
				stream = conn.getInputStream();
			} catch (IOException e) {
				Logger.e("getStream : ", e);
				e.printStackTrace();
			}
			return stream;
		}
		
		public String getSpec() {
			return spec;
		}
	}
}
