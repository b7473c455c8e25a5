/*
 * Keeps app settings and small pieces of state in one SharedPreferences file named by NAME, opened
 * in private mode 0 by every accessor from the Context it is given. Each setter writes through
 * commit(), which saves before returning, and each getter supplies a fixed default for a key that
 * has never been written. Some defaults are true, such as the terms, member, network notice, BGM
 * and push alarm flags, so those features count as on until a setter turns them off. The keys are
 * private, so other classes reach this state only through these methods, or by opening NAME
 * directly.
 */
package kr.co.norlanex.elbevik.data;

import android.content.Context;
import android.content.SharedPreferences;

import kr.co.norlanex.elbevik.player.ElbeVikPlayer;

public class Preferences {
    
	/**
	 * Public so other classes can open the same preferences file; renaming it would leave all
	 * values saved under the old file name unread.
	 */
	public static final String NAME = "ElbeVik";

	/**
	 * These strings are the stored key names, so changing one makes the value already saved under
	 * the old name unreachable and the getter falls back to its default.
	 */
	private static String INTRO_PAGE = "INTRO";
	private static String MEMBER_REQUIRED_PAGE = "MEMBER_REQUIRED_PAGE";
	private static String TERMS_REQUIRE = "TERMS_REQUIRE";
	
	private static String MOBILE_AVAILABLE = "AVAILABLE";
	private static String MOBILE_BGM = "MOBILE_BGM";
	private static String MOBILE_NETWORK = "MOBILE_NETWORK";
	
	/**
	 * PUSHALRAM (the push alarm toggle) and ALRAM (the use-time alarm flag) are separate keys, so
	 * the two settings are kept apart.
	 */
	private static String MOBILE_ALRAM = "PUSHALRAM";
	private static String MOBILE_REGISTRATIONKEY = "REGISTRATIONKEY";
	
	private static String USE_ALARM = "ALRAM";
	private static String USE_TIME = "ALRAM_TIME";
	
	
	private static String PROFILE = "PROFILE";
	private static String PROFILE_IMG_PATH = "PROFILE_IMG";
	private static String PROFILE_NAME = "PROFILE_NAME";
	private static String PROFILE_ROOM = "PROFILE_ROOM";
	private static String PROFILE_BIRTH = "PROFILE_BIRTH";
	private static String PROFILE_SEX = "PROFILE_SEX";
	
	private static String PROFILE_ID = "PROFILE_ID";
	private static String PROFILE_AGE = "PROFILE_AGE";
	
	private static String DISPLAY_WIDTH = "DISPLAY_WIDTH";
	private static String DISPLAY_HEIGHT = "DISPLAY_HEIGHT";
	
	private static String IMAGE_FILE = "IMAGE_FILE";
	private static String PLAY_MODE = "PLAY_MODE";
	private static String LASTNID = "LASTNID";
	
	/**
	 * Set only by setFtu, so it moves one way, from missing (read as false) to true.
	 */
	private static String FTU_SHOWN_KEY = "ftu_shown";

	//statistics info
	private static String GUEST_ID = "GUEST_ID";
	/**
	 * Statistics values kept across launches; the start and end are longs that read as 0 until
	 * set.
	 */
	private static String DURATIONSTART = "DURATIONSTART";
	private static String DURATIONEND = "DURATIONEND";
	private static String DURATIONSESSIONID = "DURATIONSESSIONID";
	private static String LASTSTATISTICSID = "LASTSTATISTICSID";

    public static ElbeVikPlayer.PLAYMODE getPlayMode(Context context) {
        SharedPreferences pref = context.getSharedPreferences(NAME, 0);
        ElbeVikPlayer.PLAYMODE playmode;

        // A missing key reads as 2 and maps to CONTENTS_REPLAY, while a stored int outside 0 to 2,
        // for example 5, reaches the default branch and becomes NON_REPLAY.
        int sel = pref.getInt(PLAY_MODE, 2);//default 연속재생
        switch(sel){
        case 0:
            playmode = ElbeVikPlayer.PLAYMODE.NON_REPLAY;
            break;
        case 1:
            playmode = ElbeVikPlayer.PLAYMODE.CONTENT_REPLAY;
            break;
        case 2:
            playmode = ElbeVikPlayer.PLAYMODE.CONTENTS_REPLAY;
            break;
        default:
            playmode = ElbeVikPlayer.PLAYMODE.NON_REPLAY;
        }

        return playmode;
    }

	public static void setPlayMode(Context context, ElbeVikPlayer.PLAYMODE playMode) {
        // The numbers here must match the cases in getPlayMode, so NON_REPLAY is 0, CONTENT_REPLAY
        // 1 and CONTENTS_REPLAY 2, and sel keeps 0 for any mode not listed.
        int sel=0;
        switch(playMode){
            case NON_REPLAY:
                sel = 0;
                break;
            case CONTENT_REPLAY:
                sel = 1;
                break;
            case CONTENTS_REPLAY:
                sel = 2;
                break;
        }

        SharedPreferences sharedPref = context.getSharedPreferences(NAME, 0);
        sharedPref.edit().putInt(PLAY_MODE, sel).commit();
    }

	/**
	 * Returns true only after setFtu has run once, since nothing in this class writes false back.
	 */
	public static boolean isFtu(Context context) {
	    SharedPreferences pref = context.getSharedPreferences(NAME, 0);
	    return pref.getBoolean(FTU_SHOWN_KEY, false);
	}
    
	 public static void setFtu(Context context) {
	     SharedPreferences sharedPref = context.getSharedPreferences(NAME, 0);
	     sharedPref.edit().putBoolean(FTU_SHOWN_KEY, true).commit();
	 }
	 
	 
	 /**
	  * Reads as 0 until setNid has stored a value.
	  */
	 public static int getNid(Context c) {
	     SharedPreferences pref = c.getSharedPreferences(NAME, 0);
	     return pref.getInt(LASTNID, 0);
     }
	 
	 
	 public static void setNid(Context c, int nid) {
	     SharedPreferences pref = c.getSharedPreferences(NAME, 0);
         SharedPreferences.Editor edit = pref.edit();
         edit.putInt(LASTNID, nid);
         edit.commit();
        
     }
	    
	/**
	 * Returns 0 until setDisplayWidth runs, so a caller has to treat 0 as not yet measured.
	 */
	public static int getDisplayWidth(Context c) {
	     SharedPreferences pref = c.getSharedPreferences(NAME, 0);
	     return pref.getInt(DISPLAY_WIDTH, 0);
	}
    
	 public static void setDisplayWidth(Context c, int r) {
	     SharedPreferences pref = c.getSharedPreferences(NAME, 0);
         SharedPreferences.Editor edit = pref.edit();
         edit.putInt(DISPLAY_WIDTH, r);
         edit.commit();
        
     }
	 
	/**
	 * Like the width, this reads as 0 until setDisplayHeight stores a value.
	 */
	public static int getDisplayHeight(Context c) {
	     SharedPreferences pref = c.getSharedPreferences(NAME, 0);
	     return pref.getInt(DISPLAY_HEIGHT, 0);
	}
    
	 public static void setDisplayHeight(Context c, int r) {
	     SharedPreferences pref = c.getSharedPreferences(NAME, 0);
         SharedPreferences.Editor edit = pref.edit();
         edit.putInt(DISPLAY_HEIGHT, r);
         edit.commit();
        
     }
	 
	 
	 
     /**
     * 겟 이미지 버전
     */
	 public static int getImageVirsion(Context c) {
	     // Reads the IMAGE_FILE key, which is 0 until setImageVersion stores a value.
	     SharedPreferences pref = c.getSharedPreferences(NAME, 0);
	     return pref.getInt(IMAGE_FILE, 0);
     }
	 
	 
	 public static void setImageVersion(Context c, int imageVersion) {
	     SharedPreferences pref = c.getSharedPreferences(NAME, 0);
         SharedPreferences.Editor edit = pref.edit();
         edit.putInt(IMAGE_FILE, imageVersion);
         edit.commit();
        
     }


	/**
	 * Only setProfileName writes PROFILE, so storing an image path, id, sex or age alone leaves
	 * this false.
	 */
	public static boolean isExistProfile(Context c) {
	     SharedPreferences pref = c.getSharedPreferences(NAME, 0);
	     return pref.getBoolean(PROFILE, false);
	 }
	 
	 public static String getProfileFilePath(Context c) {
	     SharedPreferences pref = c.getSharedPreferences(NAME, 0);
	     // Gives null when no path has been stored, either by this class's setter or by
	     // setProfileName.
	     return pref.getString(PROFILE_IMG_PATH, null);
     }

	 public static void setProfileFilePath(Context c, String filePath) {
	     SharedPreferences pref = c.getSharedPreferences(NAME, 0);
         SharedPreferences.Editor edit = pref.edit();
         edit.putString(PROFILE_IMG_PATH, filePath);
         edit.commit();
        
     }
	 
	 
	 
	 
public static int getProfileId(Context c) {
         
	     SharedPreferences pref = c.getSharedPreferences(NAME, 0);
	     // Reads as 0 until setProfileId stores a value.
	     return pref.getInt(PROFILE_ID, 0);
     }
	 
	 
	 public static void setProfileId(Context c, int userId) {
         
	     SharedPreferences pref = c.getSharedPreferences(NAME, 0);
         SharedPreferences.Editor edit = pref.edit();
         edit.putInt(PROFILE_ID, userId);
         edit.commit();
        
     }
	 
	
	 

	 
	 /**
	  * Writes the profile flag and all five strings through one editor, so a single commit saves
	  * them together. A null argument removes that key, as Editor.putString does with null. Age
	  * and id are left unchanged.
	  */
	 public static void setProfileName(Context c, String imgPath, String name, String roomName, String birth, String sex) {
	     SharedPreferences pref = c.getSharedPreferences(NAME, 0);
         SharedPreferences.Editor edit = pref.edit();
         edit.putBoolean(PROFILE, true);
         edit.putString(PROFILE_ROOM, roomName);
         edit.putString(PROFILE_BIRTH, birth);
         edit.putString(PROFILE_SEX, sex);
         edit.putString(PROFILE_IMG_PATH, imgPath);
         edit.putString(PROFILE_NAME, name);
         edit.commit();
        
     } 
	 
	 /**
	  * Overwrites only the sex string and leaves the PROFILE flag as it is.
	  */
	 public static void setProfileSex(Context c, String sex) {
	     SharedPreferences pref = c.getSharedPreferences(NAME, 0);
         SharedPreferences.Editor edit = pref.edit();
         edit.putString(PROFILE_SEX, sex);
         edit.commit();
        
     }
	 
	 /**
	  * Age is saved as a String, and getProfileAge returns "0" until this has run.
	  */
	 public static void setProfileAge(Context c, String age) {
	     SharedPreferences pref = c.getSharedPreferences(NAME, 0);
         SharedPreferences.Editor edit = pref.edit();
         edit.putString(PROFILE_AGE, age);
         edit.commit();
        
     }
	 
	 
	 
	 
	 
	 
	 public static String getProfileSex(Context c) {
		 SharedPreferences pref = c.getSharedPreferences(NAME, 0);
		 // Gives "none" when unset, the same text as StatisticsDefine.NONE.
		 return pref.getString(PROFILE_SEX, "none");
	 }
	 
	 public static String getProfileAge(Context c) {
		 SharedPreferences pref = c.getSharedPreferences(NAME, 0);
		 return pref.getString(PROFILE_AGE, "0");
	 }
	 
	 
	public static void setIntroPage(Context c, boolean falg){
		SharedPreferences pref = c.getSharedPreferences(NAME, 0);
        SharedPreferences.Editor edit = pref.edit();
        edit.putBoolean(INTRO_PAGE, falg);
        edit.commit();
	}
	public static boolean isIntroPage(Context c){
		SharedPreferences pref = c.getSharedPreferences(NAME, 0);
		// Reads as false until setIntroPage stores true.
		return pref.getBoolean(INTRO_PAGE, false);
	}
	
	
	public static void setTermsPage(Context c, boolean falg){
		SharedPreferences pref = c.getSharedPreferences(NAME, 0);
        SharedPreferences.Editor edit = pref.edit();
        edit.putBoolean(TERMS_REQUIRE, falg);
        edit.commit();
	}
	public static boolean isTermsPage(Context c){
		SharedPreferences pref = c.getSharedPreferences(NAME, 0);
		// Defaults to true, so the terms page counts as required until setTermsPage(c, false) is
		// called.
		return pref.getBoolean(TERMS_REQUIRE, true);
	}	
	
	
	
	
	public static void setMemberPage(Context c, boolean falg) {
		SharedPreferences pref = c.getSharedPreferences(NAME, 0);
        SharedPreferences.Editor edit = pref.edit();
        edit.putBoolean(MEMBER_REQUIRED_PAGE, falg);
        edit.commit();
     }
	public static boolean isMemberPage(Context c) {
		SharedPreferences pref = c.getSharedPreferences(NAME, 0);
		// Defaults to true, so the member page counts as required until it is turned off.
		return pref.getBoolean(MEMBER_REQUIRED_PAGE, true);
     }
	
	
	
	
	
	public static void setNetworkAvailable(Context c, boolean falg){
		SharedPreferences pref = c.getSharedPreferences(NAME, 0);
        SharedPreferences.Editor edit = pref.edit();
        edit.putBoolean(MOBILE_AVAILABLE, falg);
        edit.commit();
	}
	public static boolean isNetworkAvailable(Context c){
		 
		SharedPreferences pref = c.getSharedPreferences(NAME, 0);
		// Reads as false when no value has been stored; the null check returns the same false.
		return pref != null ? pref.getBoolean(MOBILE_AVAILABLE, false):false;
	}
	
	
	public static void setNetworkNotice(Context c, boolean falg){
		SharedPreferences pref = c.getSharedPreferences(NAME, 0);
        SharedPreferences.Editor edit = pref.edit();
        edit.putBoolean(MOBILE_NETWORK, falg);
        edit.commit();
	}
	public static boolean isNetworkNotice(Context c){
		 
		SharedPreferences pref = c.getSharedPreferences(NAME, 0);
		// Reads as true when the key is unset, but a null pref gives false.
		return pref != null ? pref.getBoolean(MOBILE_NETWORK, true):false;
	}
	
	
	public static void setBgmAvailable(Context c, boolean falg){
		SharedPreferences pref = c.getSharedPreferences(NAME, 0);
        SharedPreferences.Editor edit = pref.edit();
        edit.putBoolean(MOBILE_BGM, falg);
        edit.commit();
	}
	public static boolean isBgmAvailable(Context c){
		 
		SharedPreferences pref = c.getSharedPreferences(NAME, 0);
		// BGM is on (true) by default and reads false only through the null branch or a stored
		// false.
		return pref != null ? pref.getBoolean(MOBILE_BGM, true):false;
	}
	
	
	
	public static void setMobileAlram(Context c, boolean falg){
		SharedPreferences pref = c.getSharedPreferences(NAME, 0);
        SharedPreferences.Editor edit = pref.edit();
        edit.putBoolean(MOBILE_ALRAM, falg);
        edit.commit();
	}
	public static boolean isMobileAlram(Context c){
		 
		SharedPreferences pref = c.getSharedPreferences(NAME, 0);
		// The push alarm reads as on until setMobileAlram stores false.
		return pref != null ? pref.getBoolean(MOBILE_ALRAM, true):false;
	}
	
	
	//사용자 설정 피니쉬타임..
	public static void setUseTime(Context c, boolean falg, long time){
		// The flag and the time go into one commit, so isUseTime and getUseTime always reflect the
		// same call.
		SharedPreferences pref = c.getSharedPreferences(NAME, 0);
        SharedPreferences.Editor edit = pref.edit();
        
        edit.putBoolean(USE_ALARM, falg);
        edit.putLong(USE_TIME, time);
        edit.commit();
	}
	public static long getUseTime(Context c){
		 
		SharedPreferences pref = c.getSharedPreferences(NAME, 0);
		// Returns 600000 both when the key is unset and when pref is null.
		return pref != null ? pref.getLong(USE_TIME, 600000L):600000L;
	}
	public static boolean isUseTime(Context c){
		 
		SharedPreferences pref = c.getSharedPreferences(NAME, 0);
		// Stays false until setUseTime stores true.
		return pref != null ? pref.getBoolean(USE_ALARM, false):false;
	}
	
	
	public static void setRegistrationKey(Context c, String registrationKey){
		SharedPreferences pref = c.getSharedPreferences(NAME, 0);
        SharedPreferences.Editor edit = pref.edit();
        edit.putString(MOBILE_REGISTRATIONKEY, registrationKey);
        edit.commit();
	}
	public static String getRegistrationKey(Context c){
		 
		SharedPreferences pref = c.getSharedPreferences(NAME, 0);
		// Gives null until a key is stored, so callers can tell there is none yet.
		return  pref.getString(MOBILE_REGISTRATIONKEY, null);
	}
	

	//get or set guestid for statistics
	public static void setGuestId(Context c, String gid){
		SharedPreferences pref = c.getSharedPreferences(NAME, 0);
        SharedPreferences.Editor edit = pref.edit();
        edit.putString(GUEST_ID, gid);
        edit.commit();
	}
	public static String getGuestId(Context c){
		 
		SharedPreferences pref = c.getSharedPreferences(NAME, 0);
		// Gives null until setGuestId runs.
		return  pref.getString(GUEST_ID, null);
	}

	//get or set duration start date for statistics
	public static void setDurationStartDate(Context c, long date){
		SharedPreferences pref = c.getSharedPreferences(NAME, 0);
        SharedPreferences.Editor edit = pref.edit();
        edit.putLong(DURATIONSTART, date);
        edit.commit();
	}
	public static long getDurationStartDate(Context c){
		 
		SharedPreferences pref = c.getSharedPreferences(NAME, 0);
		// Reads as 0 when no start has been stored.
		return  pref.getLong(DURATIONSTART, 0);
	}

	//get or set duration end date for statistics
	public static void setDurationEndDate(Context c, long date){
		SharedPreferences pref = c.getSharedPreferences(NAME, 0);
        SharedPreferences.Editor edit = pref.edit();
        edit.putLong(DURATIONEND, date);
        edit.commit();
	}
	public static long getDurationEndDate(Context c){
		 
		SharedPreferences pref = c.getSharedPreferences(NAME, 0);
		// Reads as 0 when no end has been stored.
		return  pref.getLong(DURATIONEND, 0);
	}

	//get or set duration session id for statistics
	public static void setDurationSessionId(Context c, String sessionId){
		SharedPreferences pref = c.getSharedPreferences(NAME, 0);
        SharedPreferences.Editor edit = pref.edit();
        edit.putString(DURATIONSESSIONID, sessionId);
        edit.commit();
	}
	public static String getDurationSessionId(Context c){
		 
		SharedPreferences pref = c.getSharedPreferences(NAME, 0);
		// Unset reads as an empty string rather than null, unlike the guest id and registration
		// key.
		return  pref.getString(DURATIONSESSIONID, "");
	}

    //get or set Last Statistics Id for statistics
    public static void setLastStatisticsId(Context c, long lastStatisticsId){
        SharedPreferences pref = c.getSharedPreferences(NAME, 0);
        SharedPreferences.Editor edit = pref.edit();
        edit.putLong(LASTSTATISTICSID, lastStatisticsId);
        edit.commit();
    }
    public static long getLastStatisticsId(Context c){

        SharedPreferences pref = c.getSharedPreferences(NAME, 0);
        // Reads as 0 until setLastStatisticsId stores a value.
        return  pref.getLong(LASTSTATISTICSID, 0);
    }


}
