/*
 * Carries the playback details of one video between Android components as a Parcelable and derives
 * playback rules from them: whether ads play, whether casting is locked, whether streaming is
 * allowed and whether a free preview applies. It also turns its title, subtitle and video key into
 * a Cast MediaInfo for a given stream URL. writeToParcel and readFromParcel must keep the same
 * field order. The four PayInfo ints follow only when hasChargeType is 1, and writeToParcel
 * recomputes that flag from chargeType before writing.
 */
package kr.co.norlanex.elbevik.share;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.common.images.WebImage;

import kr.co.norlanex.elbevik.network.NetDto;
import kr.co.norlanex.elbevik.util.Logger;

public class Session implements Parcelable {
    protected int id;
    protected String deviceId;
    protected String videoKey;
    protected String videoTitle;
    protected String videoSubTitle;
    protected int itemType;
    protected int userType = 0;
    protected int IsPlayAd = 0; // 1:TRUE 0:FALSE 
    protected int IsSupportTVcast = 0; //1:TRUE 0:FALSE 
    protected String userId="";
    protected String IPPrefix ="";
    /**
     * Only writeToParcel and readFromParcel keep this in step with chargeType, so an object made
     * with the empty constructor reports false from hasChargeType until it has been written to a
     * parcel.
     */
    private int hasChargeType = 0;
    protected PayInfo chargeType;
    protected int isInteractiveContent = 0; //0:FALSE, 1:TRUE
    protected String interactiveContentKey;
    private boolean externalVideo = false;

    public Session() {
    }

    public Session(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Reads values in exactly the order writeToParcel writes them; changing one method without the
     * other shifts every later value read.
     */
    private void readFromParcel(Parcel in) {
        Logger.debug( Logger.DEBUG.DEBUG, "Session -> readFromParcel in : " + in);
        id = in.readInt();
        userId = in.readString();
        deviceId = in.readString();
        videoKey = in.readString();
        videoTitle = in.readString();
        videoSubTitle = in.readString();
        itemType = in.readInt();
        IsPlayAd = in.readInt();
        IsSupportTVcast = in.readInt();
        IPPrefix = in.readString();
        userType = in.readInt();
        hasChargeType = in.readInt();
        isInteractiveContent = in.readInt();
        interactiveContentKey = in.readString();
        // Booleans travel as ints: 1 means true and any other value means false.
        externalVideo = in.readInt() == 1;
        // The four charge ints are present only when the flag read earlier is 1, which matches the
        // conditional block at the end of writeToParcel.
        if(hasChargeType == 1) {
            chargeType = new PayInfo();
            chargeType.setStreamingChargeType(in.readInt());
            chargeType.setStreamingPrice(in.readInt());
            chargeType.setDownloadChargeType(in.readInt());
            chargeType.setDownloadPrice(in.readInt());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int pos) {
        Logger.debug(Logger.DEBUG.DEBUG, "Session -> writeToParcel pos : " + pos);
        dest.writeInt(id);
        dest.writeString(userId);
        dest.writeString(deviceId);
        dest.writeString(videoKey);
        dest.writeString(videoTitle);
        dest.writeString(videoSubTitle);
        dest.writeInt(itemType);
        dest.writeInt(IsPlayAd);
        dest.writeInt(IsSupportTVcast);
        dest.writeString(IPPrefix);
        dest.writeInt(userType);
        // Recomputed from chargeType at this point, so the flag written always matches whether the
        // charge block follows.
        hasChargeType = (chargeType != null) ? 1 : 0;
        dest.writeInt(hasChargeType);
        dest.writeInt(isInteractiveContent);
        dest.writeString(interactiveContentKey);
        dest.writeInt(externalVideo ? 1 : 0);
        if(hasChargeType == 1) {
            dest.writeInt(chargeType.getStreamingChargeType());
            dest.writeInt(chargeType.getStreamingPrice());
            dest.writeInt(chargeType.getDownloadChargeType());
            dest.writeInt(chargeType.getDownloadPrice());
        }
    }

    public boolean hasChargeType() {
        return (hasChargeType == 1);
    }

    public boolean isStreamable(){

        boolean availableFlag = true;
        int chargeType = 0;

        // Only itemType 2 with charge info can be restricted: a streaming charge type of 8 or 4
        // makes it unstreamable, and every other case, including a null PayInfo, stays streamable.
        if(getItemType() == 2 && hasChargeType()){
            PayInfo p = getChargeType();
            if(p != null){
                chargeType = p.getStreamingChargeType();
                if(8 == chargeType || 4 == chargeType){
                    availableFlag = false;
                }
            }
        }

        return availableFlag;

    }

    /**
     * Blanks the placeholder subtitles listed below and passes any other value through unchanged;
     * e.g. "Ep99" gives "" while "Ep3" gives "Ep3".
     */
    protected String subTitleParser(String subTitle) {
        String result = "";

        if("화".equals(subTitle) || "0화".equals(subTitle) || "Ep0".equals(subTitle)) {
        	result = "";
        } else if("99화".equals(subTitle) || "Ep99".equals(subTitle)){
            result = "";
        } else {
        	result = subTitle;
        }

        return result;
    }

    /**
     * 미리보기 가능한지 확인
     */
    public boolean isPreview() {
        // A preview needs all three conditions: streaming charge type 2, streaming price 0 and
        // userType 0. A null PayInfo means no preview.
        PayInfo p = getChargeType();
        if(p != null
                && p.getStreamingChargeType() == 2
                && p.getStreamingPrice() == 0
                && getUserType() == 0) {
            return true;
        }
        return false;
    }

    public boolean IsCastLock() {
        return IsSupportTVcast != 1;
    }

    public boolean IsPlayAd() {
        Logger.debug( Logger.DEBUG.DEBUG, "USER TYPE GET:" + userType + "|" + getClass().getName());
        // Ads play only for userType 0 with IsPlayAd set to 1; any other user type suppresses
        // them.
        return getUserType()==0?IsPlayAd ==1:false;
    }

    public PayInfo getChargeType() {
        return chargeType;
    }

    public String getIPPrefix() {
        return IPPrefix;
    }

    public int getUserType() {
        return userType;
    }

    public int getId() {
        return id;
    }

    public int getItemType() {
        return itemType;
    }

    public String getUserId(Context c) {
        // Reloads the email from LoginInfo on each call and caches it in userId, which is the
        // value writeToParcel sends. Until this is called, userId keeps "" or the value read from
        // a parcel.
        userId = new LoginInfo(c).getEmail();
        return userId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getVideoKey() {
        return videoKey;
    }

    public String getVideoTitle() {
        if(videoTitle == null || "null".equals(videoTitle) || "".equals(videoTitle)){
            return "";
        } else {
            return videoTitle;
        }
    }

    public String getVideoSubTitle() {
        if (videoSubTitle == null || "null".equals(videoSubTitle) || "".equals(videoSubTitle)) {
            return "";
        } else {
            // Stores the parsed value back into the field, so later reads and parcels carry the
            // blanked form.
            videoSubTitle = subTitleParser(videoSubTitle);
            return videoSubTitle;
        }
    }

    /**
     * The same image URL, derived from the video key, is used for both the small and the large
     * image.
     */
    public MediaInfo getMediaInfo(String studioName, String url){
        String title = getVideoTitle();
        String subtitle = getVideoSubTitle();
        String imgUrl = NetDto.getVideoImageUrl(getVideoKey());
        String bigImgUrl = imgUrl;
        return buildMediaInfo(title, subtitle, studioName, url, imgUrl, bigImgUrl);
    }

    private MediaInfo buildMediaInfo(String title, String subTitle,
            String studio, String url, String imgUrl, String bigImgUrl) {
        Logger.debug(Logger.DEBUG.DEBUG, "Session -> buildMediaInfo() start ");
        // Builds movie-type metadata; the stream is marked as buffered, with the video/mp4 content
        // type that getMediaType returns.
        MediaMetadata movieMetadata = new MediaMetadata(
                com.google.android.gms.cast.MediaMetadata.MEDIA_TYPE_MOVIE);
        movieMetadata.putString(com.google.android.gms.cast.MediaMetadata.KEY_SUBTITLE, subTitle);
        movieMetadata.putString(com.google.android.gms.cast.MediaMetadata.KEY_TITLE, title);
        movieMetadata.putString(com.google.android.gms.cast.MediaMetadata.KEY_STUDIO, studio);
        movieMetadata.addImage(new WebImage(Uri.parse(imgUrl)));
        movieMetadata.addImage(new WebImage(Uri.parse(bigImgUrl)));
        return new MediaInfo.Builder(url)
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .setContentType(getMediaType())
                .setMetadata(movieMetadata)
                .build();
    }

    private static String getMediaType() {
        return "video/mp4";
    }

    public boolean isInteractiveContent() {
        return isInteractiveContent == 1;
    }

    public void setHasInteractiveContent(int isInteractiveContent) {
        this.isInteractiveContent = isInteractiveContent;
    }

    public String getInteractiveContentKey() {
        return interactiveContentKey;
    }

    public void setInteractiveContentKey(String interactiveContentKey) {
        this.interactiveContentKey = interactiveContentKey;
    }

    public boolean isExternalVideo() {
        return externalVideo;
    }

    /**
     * Required by Parcelable for unparcelling: createFromParcel hands off to the Parcel
     * constructor, which calls readFromParcel.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public Session createFromParcel(Parcel in) {
            return new Session(in);
        }

        public Session[] newArray(int size) {
            return new Session[size];
        }
    };
}
