/*
 * Uploads one or more files to a video service in a background task. For each file it first
 * fetches an upload token with the file's developer key, then posts the file as a multipart form
 * to the upload address named in the token reply. doInBackground runs the loop, upLoadProc does
 * both steps for one file through getToken, and each parsed server reply is collected into a JSON
 * summary holding the file count, the reply list and a cancel flag. Cancellation is checked
 * between files, between written chunks and while reading the reply, and the cancel callbacks hand
 * a result on to onPostExecute.
 */
package kr.co.norlanex.elbevik.network;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import kr.co.norlanex.elbevik.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WecanDeoUpload extends AsyncTask<WecanDeoUploadFile, JSONObject, JSONObject>{
	/**
	 * The token host comes from the system property elbevik.upload.host and falls back to a
	 * built-in default when that property is unset.
	 */
	final String HOST = System.getProperty("elbevik.upload.host", "http://test.api.wecandeo.com");
	/**
	 * %s is filled with the file's developer key in getToken.
	 */
	final String UPLOAD_TOKEN = "/web/v3/uploadToken.json?key=%s";
	private OnUpLoadListener listener;
	/**
	 * Count of files passed to the last execute call; onCancelled() reports it in the small result
	 * it builds.
	 */
	private int file_ea = 0;

	public void setOnUpLoadListener(OnUpLoadListener listener){
		this.listener = listener;
	}
	
	@Override
	protected JSONObject doInBackground(WecanDeoUploadFile... params) {
		this.file_ea = params.length;
		// Result shape is {total, list, isCancel}. The list holds only replies from uploads that
		// threw neither IOException nor JSONException, so it can be shorter than total: for
		// example, 3 files where the second upload throws give total 3 and a list of 2.
		JSONObject obj = new JSONObject();
		try {
			obj.put("total", file_ea);
			JSONArray arr = new JSONArray();
			// The array is stored in obj before it is filled, so replies added to arr later also
			// appear in obj.
			obj.put("list", arr);
			for ( WecanDeoUploadFile u : params) {
				try {
					JSONObject resUpload = upLoadProc(u);
					arr.put(resUpload);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// Checked after each file, so a cancel stops before the next file starts; the file
				// in progress stops at its own checks in upLoadProc.
				if ( this.isCancelled() ) {
					break;
				}
			}
			obj.put("isCancel", isCancelled());
		} catch(JSONException e) {
			// A JSON failure while building the summary makes the whole result null.
			obj = null;
		}
		
		return obj;
	}
	
	/**
	 * Uploads one file. It gets a token, builds the upload URL with it, streams the text fields
	 * and then the file bytes as multipart/form-data, and finally reads the reply and parses it as
	 * JSON. It throws IOException on a network error or on a cancel during sending, and
	 * JSONException when the token or the reply is not valid JSON.
	 */
	private JSONObject upLoadProc(WecanDeoUploadFile u) throws IOException,JSONException{
		// 업로드 토큰 가져오기
		String res = getToken(u); 
		if ( res == null )
			throw new JSONException("json is Null");
		// 업로드 토큰에서 업로드할 채널 주소와 토큰 생성
		JSONObject response = new JSONObject(res);
		// All four uploadInfo keys must be present; if any one is missing, getString throws
		// JSONException and this file is skipped.
		JSONObject uploadInfo = response.getJSONObject("uploadInfo");

		String uploadUrl = uploadInfo.getString("uploadUrl");
		String uploadCancelUrl = uploadInfo.getString("uploadCancelUrl");
		String adUploadUrl = uploadInfo.getString("adUploadUrl");
		String token = uploadInfo.getString("token");
		// The token travels as a query parameter, for example the upload URL followed by
		// ?token=abc.
		uploadUrl = uploadUrl + "?token="+token;
		
		// Form fields are written as name=value pairs joined by &. Only the folder value changes
		// per file; the other values are fixed literals.
		String param = 
				"folder="+u.getFolderId()
				+"&title=타이틀"
				+"&author=원작자"
				+"&content=컨텐츠"
		;
		param = param
				+"&series=시리즈"
				+"&copyright=카피라이트"
				+"&rate=레이트"
				+"&etc=이티슈"
		;

		param = param
				+"&tag=태그"
		;

		String twoHyphens = "--";
		// The same marker goes into the Content-Type header and separates the parts. Each part
		// opens with --***** and the body closes with --*****--.
		String boundary = "*****";
		String lineEnd = "\r\n";
		
		Logger.debug(Logger.DEBUG.DEBUG, "UPLOAD URL : "+uploadInfo.getString("uploadUrl"));
		Logger.debug(Logger.DEBUG.DEBUG, "POST DATA : "+param);
		
		URL targetUrl = new URL( uploadUrl );
		// setFollowRedirects is static, so it turns off automatic redirects for every
		// HttpURLConnection created after this call in the process.
		HttpURLConnection.setFollowRedirects(false);
		HttpURLConnection conn = (HttpURLConnection)targetUrl.openConnection();
		conn.setDoInput(true);  
		conn.setDoOutput(true);  
		conn.setUseCaches(false);
		conn.setRequestMethod("POST");
		// Chunked mode with 1024-byte chunks lets the body stream out without knowing its total
		// length in advance.
		conn.setChunkedStreamingMode(1024);
		conn.setRequestProperty("Connection", "Keep-Alive");
		conn.setRequestProperty("Content-Type", "multipart/form-data;boundary="+boundary);

		DataOutputStream dos = new DataOutputStream( conn.getOutputStream() );
       
		// Each pair is split on = into a field name and a value, so every pair needs exactly one
		// =.
		String[] datas = param.split("&");
        for ( String data : datas ) {
        	// Each text part is a boundary line, a Content-Disposition line with the UTF-8 field
        	// name, a blank line, the UTF-8 value and a line end.
        	dos.writeBytes(twoHyphens + boundary + lineEnd);
        	String[] dta = data.split("=");
            dos.writeBytes("Content-Disposition: form-data; name=\""); // Parameter Name
            byte[] d = dta[0].getBytes("utf-8");
            dos.write(d);
            dos.writeBytes("\"" + lineEnd);
            d = dta[1].getBytes("utf-8");
            dos.writeBytes(lineEnd);
            dos.write(d);
            dos.writeBytes(lineEnd);
        }		

        String fileName = u.getFileName(); // 업로드 할 파일명
        // The part name is the file name up to its first dot. fileName may be a full path, so
        // /sdcard/v.mp4 gives /sdcard/v.
        String filetitle = fileName.split("\\.")[0]; // 업로드 할 파일 제목
        
		dos.writeBytes(twoHyphens + boundary + lineEnd);  
		dos.writeBytes("Content-Disposition: form-data; name=\"");
		dos.write(filetitle.getBytes("utf-8"));
		dos.writeBytes("\";filename=\"");
		dos.write(fileName.getBytes("utf-8"));
        dos.writeBytes("\""+lineEnd);		
		dos.writeBytes(lineEnd);

        // The file is opened from u's own path as a File.
        FileInputStream fileInputStream = new FileInputStream(u);
		
		// create a buffer of maximum size
		final int bufSize = 1024;
		byte[] buffer = new byte[bufSize];
		
		int bytesRead = -1;
		long totalBytes = 0;
		long totalSize = u.length();
		try {
			// Copies the file in reads of up to 1024 bytes, flushing and checking cancel after
			// each one. A cancel throws IOException, which disconnects here and is rethrown to
			// doInBackground, where that file is left out of the list.
			while( (bytesRead = fileInputStream.read(buffer)) > 0){
				int total_percent = (int)((totalBytes * 100) / totalSize ); 
				totalBytes += bytesRead;

			
				dos.write(buffer, 0, bytesRead);
			    dos.flush();
			    if ( this.isCancelled() ) {
			    	throw new IOException("upload cancelled");
			    }
			}
		} catch (IOException e) {
			// Any read error, write error or cancel drops the connection before rethrowing, and
			// the finally block still closes the file.
			conn.disconnect();
			throw e;
		} finally {
			fileInputStream.close();
		}
		
		dos.writeBytes(lineEnd);
		// The closing boundary with a trailing -- ends the multipart body. The stream is closed
		// before the response is requested.
		dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
	    dos.flush();
	    
	    dos.close();
        // 요청이 끝나면 받아온다. 
        Logger.debug(Logger.DEBUG.DEBUG, "## UPLOAD COMPLETE RESPONSE READY ##");
        
        int res_code = conn.getResponseCode();
        String res_message = conn.getResponseMessage();

        Logger.debug(Logger.DEBUG.DEBUG, "## UPLOAD ## RESPONSE MESSAGE : [" + res_message + "] RESPONSECODE : [" + res_code + "]");

        InputStream is = null;

        // For codes 400 and above the body is read from the error stream, so the server's error
        // reply is still returned and parsed.
        if (res_code < 400) {
            is = conn.getInputStream();
        } else {
            is = conn.getErrorStream();
        }

        BufferedInputStream bis = new BufferedInputStream(is);

        ByteArrayOutputStream os = new ByteArrayOutputStream();
        
        byte[] buff = new byte[4048];

        try {
            while (true) {

                final int readCount = bis.read(buff);

                if ( readCount == -1 ) {
                    break;
                }
                
                os.write(buff, 0, readCount);

                // A cancel stops reading early, so the parse below may get a partial body and
                // throw JSONException.
                if ( this.isCancelled() ) {
                   	break;
                }
            }
        } finally {
            bis.close();
            conn.disconnect();
        }
        
        String strBaf = new String(os.toByteArray(), "utf-8");
        
        Logger.debug(Logger.DEBUG.DEBUG, "NETWOR RESULT : ["+ strBaf +"]");
        
        return new JSONObject(strBaf);	
	}
	
	/**
	 * Sends a GET to the token endpoint for the file's developer key and returns the whole body as
	 * a UTF-8 string, read from the error stream when the status is 400 or above. The connect
	 * timeout is 10 seconds, and a read timeout of 0 means it waits with no limit.
	 */
	public String getToken(WecanDeoUploadFile u) throws IOException {
		String API = HOST + String.format(UPLOAD_TOKEN, u.getDevKey());
		
		URL url = new URL(API);
		HttpURLConnection.setFollowRedirects(false);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(0);
		conn.setUseCaches(false);
		
		int res_code = conn.getResponseCode();
		String res_message = conn.getResponseMessage();

		Logger.net("## TOKEN ## RESPONSE MESSAGE : [" + res_message + "] RESPONSECODE : [" + res_code + "]");

		InputStream is = null;

		if (res_code < 400) {
			is = conn.getInputStream();
		} else {
			is = conn.getErrorStream();
		}

		BufferedInputStream bis = new BufferedInputStream(is);

		ByteArrayOutputStream os = new ByteArrayOutputStream();
		
		byte[] buff = new byte[4048];

		try {
			while (true) {

				final int readCount = bis.read(buff);

				if ( readCount == -1 ) {
					break;
				}
				
				os.write(buff, 0, readCount);
			}
		} finally {
			bis.close();
			conn.disconnect();
		}
		
		String strBaf = new String(os.toByteArray(), "utf-8");
		
		return strBaf;
	}
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
		JSONObject obj = new JSONObject();
		try {
			obj.put("total", file_ea);
			obj.put("isCancel", true);
		} catch (JSONException e) {}
		onPostExecute(obj);
	}
	
	@Override
	protected void onCancelled(JSONObject result) {
		// The framework's onCancelled(Result) calls onCancelled(), so after a cancel onPostExecute
		// runs twice: first with the minimal object, then with the doInBackground result.
		super.onCancelled(result);
		onPostExecute(result);
	}
	
	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	
	@Override
	protected void onProgressUpdate(JSONObject... values) {
		super.onProgressUpdate(values);
	}
	
	/**
	 * Callback that takes a result string; setOnUpLoadListener stores it.
	 */
	public interface OnUpLoadListener {
		public abstract void result(String result);
	}
}
