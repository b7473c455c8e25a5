/*
 * Moves every .mp4 file from a cache folder to a destination folder on a background thread,
 * reporting progress and the final count through ManageListener. Callers set both folders,
 * optionally a listener, and then call move, which runs the task with the two paths in that order.
 * Each file is copied through FileChannel transfers and its source is deleted afterwards. endCopy
 * receives the number of files moved, or -2 when the task is cancelled.
 */
package kr.co.norlanex.elbevik.util;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class FileCopy extends AsyncTask<String, Integer, Integer>{
	/**
	 * getCount gets the number of files moved so far and the total found; endCopy gets the final
	 * count or -2.
	 */
	public interface ManageListener {
		void getCount(int pIdx,int pTotalCnt);
		void endCopy(int pErrorCode);
	}
		
	
	private ManageListener listener;
	/**
	 * Index 0 holds the cache folder and index 1 the destination, matching how doInBackground
	 * reads its params.
	 */
	private String[] path = new String[2];
	
    /**
     * The path is stored before the null check. mkdir creates only the last directory level, so a
     * missing parent leaves the folder uncreated.
     */
    public void setCacheFoder(String pPath) throws IOException {
    	path[0] = pPath;
    	
    	if ( pPath == null ) {
    		throw new IOException();
    	}
    	
    	File file = new File(pPath);
    	
    	if (!file.exists()) {
    		file.mkdir();
    	}
    }
    
    public void setDestForder(String pPath) throws IOException{
    	path[1] = pPath;
    	
    	if ( pPath == null ) {
    		throw new IOException();
    	}

    	File file = new File(pPath);
    	
    	if ( !file.exists() ) {
    		file.mkdir();
    	}
    }
    
    public void setOnManageListener(ManageListener pListener) {
    	listener = pListener;
    }
    
    /**
     * An AsyncTask can be executed only once, so each FileCopy instance moves files a single time;
     * both folders must be set first.
     */
    public void move() { 
    	execute(path);
    }
	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		if (values[2] < 0) {}
		// values[0] is the success count and values[1] the total number of .mp4 files.
		if ( listener != null ) listener.getCount(values[0], values[1]);

		
	}
    protected void onCancelled() {
    	super.onCancelled();
    	
        onPostExecute(-2);
    }
	
	protected void onCancelled(Integer pResult) {
    	// The framework's onCancelled(Result) calls onCancelled(), which reports -2.
    	super.onCancelled(pResult);
    }
	
	protected void onPostExecute(Integer pResult) {
    	super.onPostExecute(pResult);

    	if ( listener != null ) listener.endCopy(pResult);    	
    }
    
    protected void onPreExecute() {
    	super.onPreExecute();    
    }

	@Override
	protected Integer doInBackground(String... params) {
		// params[0]: cache folder, params[1]: destination folder
		return fileCacheToDataCopy(params[0], params[1]);	
	}
	
	/**
	 * The name filter is case-sensitive, so "a.MP4" is skipped. If list returns null, for example
	 * when pOrg is not a directory, the result is 0. A failed copy publishes nothing and is not
	 * counted: with three files where the second fails, progress goes (1,3) then (2,3) and the
	 * method returns 2.
	 */
	private int fileCacheToDataCopy(String pOrg, String pDest) {
		String fPath = pOrg;
		int noSuccess = 0;
		String fName;
		Logger.debug(Logger.DEBUG.DEBUG, "fPath : " +  fPath);
		File path = new File(fPath);
	
		String[] fileList = path.list( new FilenameFilter() {
	        @Override
	        public boolean accept(File fPath, String fName) {
	        	return fName.endsWith(".mp4");
	        }
		} );
		if ( fileList != null ) {	
			int fSize = fileList.length;
			if ( fSize > 0 ) {
				Integer[] resultList = new Integer[3];			
				for ( String fpath : fileList ) {		
					fName = fpath;
					Logger.debug(Logger.DEBUG.DEBUG, "fName : " +  fName);
					try {
						copyFile(pOrg + File.separator + fName, pDest + File.separator + fName);
						noSuccess++;
						
						resultList[0] = noSuccess;
						resultList[1] = fSize;
						resultList[2] = 0; 
						publishProgress(resultList);
					} catch (IOException e) {
						resultList[0] = noSuccess;
						resultList[1] = fSize;
						resultList[2] = -1;
						Logger.e("fileWriteFail",e);
					}
				}
			}

		}
		return noSuccess;
	}
	
	/**
	 * transferTo can move fewer bytes than asked, so the loop repeats until the whole size is
	 * written, overwriting any existing destination. The source is deleted only after both streams
	 * close without an exception, so a failed file stays in the cache folder.
	 */
	private void copyFile(String pOrgFile, String pDestFile) throws IOException {
    	File orgFile = new File(pOrgFile);
    	File desFile = new File(pDestFile);
    	FileInputStream fis = new FileInputStream(orgFile);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(desFile);
            FileChannel fcin = fis.getChannel();
            FileChannel fcout = fos.getChannel();
            long size = fcin.size();
            long pos = 0;
            while (pos < size) {
                pos += fcin.transferTo(pos, size - pos, fcout);
            }
            fcout.close();
            fcin.close();
        } finally {
            try {
                if (fos != null) fos.close();
            } finally {
                fis.close();
            }
        }
        orgFile.delete(); 
	}	
}
