/*
 * Runs one HTTP request off the UI thread. When the net type is 1, the request is a
 * multipart/form-data upload of form fields and at most one file. The filled-in NetDto is handed
 * to the listener on the UI thread. onPreExecute creates the PororoSdkManager that the background
 * step reads the access token from, so the task has to be started through execute. The status code
 * and body are written back into the same NetDto. If the parsed reply has an AppImages array, each
 * named image is saved through SysUtil.
 */
package kr.co.norlanex.elbevik.network;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import kr.co.norlanex.elbevik.manager.PororoSdkManager;
import kr.co.norlanex.elbevik.util.Logger;
import kr.co.norlanex.elbevik.util.SysUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetUploader extends AsyncTask<NetDto, NetDto, NetDto> {

	private Network.OnNetworkListener listener;	
	/**
	 * Created in onPreExecute, so it is null until the task has been started with execute.
	 */
	private PororoSdkManager sdkManager;
	private Context context;
	// ====================================================================
	// PUBLIC INTERFACE
	// ====================================================================
	public NetUploader(Context context){
		this.context = context;
	}	
	public void setOnNetworkListener(Network.OnNetworkListener listener){
		this.listener = listener;
	}

	// ====================================================================
	// EVENT HANDLER'S
	// ====================================================================
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		sdkManager = new PororoSdkManager(context);
	}

	@Override
	protected void onPostExecute(NetDto result) {
		super.onPostExecute(result);		
		// The listener gets the dto even when the request failed; in that case the dto's result
		// fields hold whatever they held before this task ran.
		if(listener != null){
			listener.onNetworkResult(result);
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected void onProgressUpdate(NetDto... values) {
		super.onProgressUpdate(values);
	}
	
	@Override
	protected NetDto doInBackground(NetDto... params) {
		// Only the first NetDto is processed and any others are ignored; calling with no arguments
		// throws ArrayIndexOutOfBoundsException.
		NetDto dto = params[0];
		return downLoadProcess(dto);
	}

	// ====================================================================
	// COMMON PRIVATE METHOD'S
	// ====================================================================
	private NetDto downLoadProcess(NetDto dto){
		
		try {
			String strUrl = dto.getUrl();
			Logger.net(strUrl);
			
			String accessToken = sdkManager.getAccessToken();
			URL url = new URL(strUrl);
			
			// setFollowRedirects is static, so this turns off redirects for every
			// HttpURLConnection created afterwards in the process, and a 3xx reply is read as the
			// result.
			HttpURLConnection.setFollowRedirects(false);
			HttpURLConnection conn = (HttpURLConnection)url.openConnection();			
			if(accessToken != null){
				// Without a token the request is still sent, just with no Authorization header.
				conn.addRequestProperty("Authorization", "OAuth " + accessToken);
			}
			
			conn.setConnectTimeout(60 * 1000);
			conn.setReadTimeout(60 * 1000);
			conn.setUseCaches(false);
			
			//POST
			if(dto.getNetType() == 1){				
				
				String postData = dto.getPostData();				
				Logger.net("POSTDATA :[" + postData + "]"); 

				String boundary = "*****";
				String twoHyphens = "--";
				String crlf = "\r\n";
				
				/* 업로드할 파일 */
				String fileName = dto.getFileName();
				Logger.net(fileName);
				
				conn.setDoInput(true);
				conn.setDoOutput(true);
				conn.setUseCaches(false);
				// Chunked streaming with 1 KB chunks lets the file be sent without knowing its
				// total length or holding it all in memory.
				conn.setChunkedStreamingMode(1024);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Connection", "Keep-Alive");
				conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
				
				DataOutputStream request = new DataOutputStream(conn.getOutputStream());	
				
				// postData must be non-null and made of name=value pairs joined by "&". A pair
				// with no value is sent with an empty one. For "a=b=c", only "b" is sent.
				String[] params = postData.split("&");
				
				for(String param : params){					
				
					// Each field becomes its own part, e.g. "id=7&name=x" gives parts named id and
					// name with bodies "7" and "x". The extra crlf written before the value is the
					// blank line that ends the part header.
					request.writeBytes(twoHyphens + boundary + crlf);
					String[] attribute = param.split("=");
					
					request.writeBytes("Content-Disposition: form-data; name=\"");
					byte[] data = attribute[0].getBytes("utf-8");
					request.write(data);
					request.writeBytes("\"" + crlf);
					
					data = (attribute.length > 1 ? attribute[1] : "").getBytes("utf-8");
					request.writeBytes(crlf);
					request.write(data);
					request.writeBytes(crlf);
					
				}
				
				// After the last field the delimiter either opens the file part or, with no file,
				// closes the whole body with a trailing "--".
				if(fileName != null){
					request.writeBytes(twoHyphens + boundary + crlf);					
				}else{
					request.writeBytes(twoHyphens + boundary + twoHyphens + crlf);					
				}
				
				if(fileName != null){
					// The part name is the file name up to its first dot, e.g. "photo.big.jpg"
					// gives name "photo" and filename "photo.big.jpg".
					String[] binFiles = fileName.split("\\.");
					String attachmentName = binFiles[0];
					String attachmentFileName = fileName;

					Logger.net("FILE DATA :[" + attachmentName + "][" + attachmentFileName + "]");					
					request.writeBytes("Content-Disposition: form-data; name=\"" + attachmentName + "\";filename=\"" + attachmentFileName + "\"" + crlf);
					request.writeBytes(crlf);
					
					String filePath = dto.getFileFullPath();
					File file = new File(filePath);
					Logger.net("FILE SIZE :[" + file.length() + "]");
					
					FileInputStream fis = new FileInputStream(file);						
					// The file is copied in 1024-byte reads until read reports end of file.
					int bytesAvailable = 1024;
					byte[] buffer = new byte[bytesAvailable];				
					
					int bytesRead;
					try{
						while((bytesRead = fis.read(buffer)) > 0){
							request.write(buffer, 0, bytesRead);								
						}
					}finally{
						fis.close();
					}
					// The file bytes need a crlf before the closing delimiter, which ends the
					// body.
					request.writeBytes(crlf);
					request.writeBytes(twoHyphens + boundary + twoHyphens + crlf);
				}
				
				request.flush();
				request.close();				
			}

			// For the GET path, getResponseCode is what actually sends the request.
			int responseCode = conn.getResponseCode();
			String message = conn.getResponseMessage();
			Logger.net("RESPONSE MESSAGE : [" + message + "][" + responseCode + "]");

			InputStream is;
			// Replies with codes of 400 and above are read from the error stream so the server's
			// error body still lands in resultMsg.
			if(responseCode < 400){
				is = conn.getInputStream();
			}else{
				is = conn.getErrorStream();
			}			
			BufferedInputStream bis = new BufferedInputStream(is); 

			ByteArrayOutputStream os = new ByteArrayOutputStream();
			// The whole body is collected as bytes before decoding, so a UTF-8 character split
			// across two reads still decodes correctly.
			byte[] buff = new byte[4048];
			int readCount = 0;
			try{
				while((readCount = bis.read(buff)) != -1){
					os.write(buff, 0, readCount);
				}
			}finally{
				// The connection is released and the stream closed even if reading throws.
				conn.disconnect();
				bis.close();
			}
			
			String result = new String(os.toByteArray(), "utf-8");			
			dto.setResultMsg(result);
			dto.setResultCode(responseCode);
			
			JSONObject json = dto.getResultJSon();
			Logger.debug(Logger.DEBUG.DEBUG, "RESULT : " + json);

			// A reply that does not parse to JSON, or has no AppImages key, skips image saving.
			if(json != null && json.has("AppImages")){
				imageSave(json);
			}
			
		} catch (MalformedURLException e) {
			// Errors are only logged, and the same dto is returned and still reaches the listener.
			Logger.e("UploadError", e);
		} catch (IOException e) {
			Logger.e("UploadError", e);
		}
		
		return dto;
	}
	/**
	 * Each AppImages entry is an image name passed to SysUtil.saveImage with 0. A JSON error stops
	 * the loop, and images already saved stay saved.
	 */
	protected void imageSave(JSONObject json) {
		Logger.debug(Logger.DEBUG.DEBUG, "NetUploader -> imageSave() json :" + json);

		try {
			JSONArray images = json.getJSONArray("AppImages");			
			SysUtil util = new SysUtil(context);
			for(int i=0; i<images.length(); i++){
				
				String fName = images.getString(i);
				Logger.debug(Logger.DEBUG.DEBUG, "imageSave : [" + fName + "]");
				util.saveImage(fName, 0);				
			}
			
		} catch (JSONException e) {			
			Logger.e("imageSave", e);
		}
	}

}
