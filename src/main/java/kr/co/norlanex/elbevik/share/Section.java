/*
 * Mutable holder for one navigation section: its page, title text, images, visibility flag,
 * content list and raw profile JSON, all null or false until set. setPage returns this so it can
 * be chained right after construction.
 */
package kr.co.norlanex.elbevik.share;

import java.util.ArrayList;

import kr.co.norlanex.elbevik.view.NavigationBar;

import org.json.JSONObject;

public class Section {

	private NavigationBar.NAVIGATION page			= null;
	private String titleStr			= null;
	private String titleImg			= null;
	private String subImg			= null;
	private ArrayList<Content> contentData = null;
	private boolean gone = false;
	private JSONObject profileData  = null;
	
	public Section(){;}
	
	public Section(NavigationBar.NAVIGATION page){
		setPage(page);
	}

	public NavigationBar.NAVIGATION getPage() {
		return page;
	}

	public Section setPage(NavigationBar.NAVIGATION page) {
		this.page = page;
		return this;
	}

	public String getTitleStr() {
		return titleStr;
	}

	public void setTitleStr(String titleStr) {
		this.titleStr = titleStr;
	}

	public String getTitleImg() {
		return titleImg;
	}

	public void setTitleImg(String titleImg) {
		this.titleImg = titleImg;
	}

	public String getSubImg() {
		return subImg;
	}

	public void setSubImg(String subImg) {
		this.subImg = subImg;
	}

	public boolean isGone() {
		return gone;
	}

	public void setGone(boolean invisible) {
		this.gone = invisible;
	}

	public ArrayList<Content> getContentData() {
		// Returns a shallow copy, so callers can reorder or remove items without changing the
		// stored list while still sharing the Content objects. setContentData must have been
		// called first, or the clone call throws NullPointerException.
		return (ArrayList<Content>) contentData.clone();
	}

	public void setContentData(ArrayList<Content> contentData) {
		this.contentData = contentData;
	}

	public void setProfileData(JSONObject jsonData) {
		this.profileData = jsonData;		
	}
	
	public JSONObject getProfileData() {
		return profileData;
	}
	
	
	
}
