/*
 * A File that also carries the upload details that WecanDeoUpload reads: a developer key for the
 * token request, a folder id for the form, and a file name for the multipart part. Each
 * constructor sets fileName from the path form it was given. getName is overridden to return a
 * separately set name rather than the last segment of the path.
 */
package kr.co.norlanex.elbevik.network;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.net.URI;

public class WecanDeoUploadFile extends File {
	/**
	 * Holds the stream opened by prepare(); hasStreamData reports whether a stream is set.
	 */
	class StreamData {
		public DataInputStream dis;
		
		boolean hasStreamData(){
			return dis != null;
		}
	}

	private static final long serialVersionUID = 1L;
	
	private StreamData mediaData;
	
	private String aid;
	private String name;
	private String subject;
	private String detail;
	
	private String devKey = null;
	
	/**
	 * Stays 0 until setFolderId is called, and is sent as the folder form field.
	 */
	private int folderId;
	
	private String fileName;
	
	private String thumNailPath;
	
	public WecanDeoUploadFile(File dir, String fileName) {
		super(dir, fileName);
		// Absolute path: for example, directory /sdcard and name a.mp4 give /sdcard/a.mp4.
		this.fileName = getAbsolutePath();
	}

	public WecanDeoUploadFile(String fileName) {
		super(fileName);
		this.fileName = fileName;
	}

	public WecanDeoUploadFile(String folderName, String fileName) {
		super(folderName, fileName);
		this.fileName = getPath();
	}

	public WecanDeoUploadFile(URI uri) {
		super(uri);
		this.fileName = uri.toString();
	}
	
	public boolean hasDevKey() {
		return devKey!=null;
	}
	
	public String getDevKey() {
		return devKey;
	}

	public void setDevKey(String devKey) {
		this.devKey = devKey;
	}
	
	/**
	 * Opens the file and keeps the stream. If the file can't be opened, it throws
	 * FileNotFoundException and leaves mediaData set with a null stream, so hasMediaData returns
	 * false.
	 */
	public void prepare() throws FileNotFoundException {
		mediaData = new StreamData();
		mediaData.dis = new DataInputStream(new FileInputStream(this));
	}
	
	public boolean hasMediaData() {
		return ( mediaData != null && mediaData.hasStreamData() );
	}
	
	public String getFileName() {
		return fileName;
	}

	public int getFolderId() {
		return folderId;
	}

	public void setFolderId(int folderId) {
		this.folderId = folderId;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getThumNailPath() {
		return thumNailPath;
	}

	public void setThumNailPath(String thumNailPath) {
		this.thumNailPath = thumNailPath;
	}
	
	public boolean hasThumbNail() {
		return thumNailPath!=null;
	}

	public String getAid() {
		return aid;
	}

	public void setAid(String aid) {
		this.aid = aid;
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}
	
	
}
