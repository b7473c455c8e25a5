/*
 * Setters that write session fields declared in the parent Session class, letting subclasses such
 * as Content fill them from parsed data.
 */
package kr.co.norlanex.elbevik.share;

public class Controler extends Session {
		
	public void setId(int id) {	this.id = id;}
	
	public void setUserId(String userId) {this.userId = userId;}
	
	public void setDeviceId(String deviceId) {this.deviceId = deviceId;}

	public void setVideoKey(String key) {	
		this.videoKey = key;
	}
	
	public void setVideoTitle(String videoInfo) {
		this.videoTitle = videoInfo;
	}
	
	public void setVideoSubTitle(String videoInfo) {
		this.videoSubTitle = videoInfo;
	}

	public void setItemType(int itemType) {
		this.itemType = itemType;
	}
	
	/**
	 * Boolean flags are stored as ints, 1 for true and 0 for false, and the two sibling setters
	 * below follow the same convention.
	 */
	public void setIsPlayAd(boolean type){
		IsPlayAd = type?1:0;
	}
	
	public void setIsSupportTVcast(boolean type){
		IsSupportTVcast = type?1:0;
	}
	
	public void setHasInteractiveContent(boolean type){
		isInteractiveContent = type?1:0;
	}
	
	@Override
	public void setInteractiveContentKey(String key){
		interactiveContentKey = key;
	}	
}
