/*
 * Entry activity that either shuts the app down or starts the main page. onCreate shows an empty
 * layout, hides the action bar and clears the device-authority block. When launched with
 * APP_FINISH true it runs finishApp and finishes; otherwise displayLoad shows the intro layout and
 * opens the main page with this activity's page data.
 */
package kr.co.norlanex.elbevik;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;

import kr.co.norlanex.elbevik.chromecast.ElbeVikCastManager;
import kr.co.norlanex.elbevik.control.Norlanex;
import kr.co.norlanex.elbevik.data.CastInfo;
import kr.co.norlanex.elbevik.data.Define;
import kr.co.norlanex.elbevik.global.R;
import kr.co.norlanex.elbevik.manager.DeviceAuthorityErrorManager;
import kr.co.norlanex.elbevik.util.BitmapCache;

public class ElbeVikManager extends Norlanex {
    private Intent intent;
    private String pageData;
    private String titleData;
    private boolean finish;
    private ElbeVikCastManager mCastManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_empty);
        
        ActionBar actionBar = getSupportActionBar();   
        if (actionBar != null) {
            actionBar.hide();
        }       
        
        mCastManager = getCastManager();
        
        intent = getIntent();
        // A missing extra counts as false, so a plain launch leads to the main page.
        finish = intent.getBooleanExtra("APP_FINISH", false);
        
        DeviceAuthorityErrorManager.getInstance();
        DeviceAuthorityErrorManager.setBlock(false);
        
        if(finish) {
            finishApp();
            finish();
        }
    }
    
    /**
     * Resets the process-wide flags, disconnects cast when a manager exists, clears the bitmap
     * cache and the cast task history, and stops BGM.
     */
    private void finishApp() {
        // App Info init
        Define.isNotice = true;
        // Lets the next ElbeVikMain onCreate replay the start BGM and login toast.
        Define.appStated = false; 
        
        if(mCastManager != null) mCastManager.disconnect();
        BitmapCache.getInstance().remove();
        CastInfo castInfo = CastInfo.getInstance();
        castInfo.initHistory();
        castInfo.removeLastTaskHistory();
        bgmStop();
    }

    @Override
    public void displayLoad() {
        if(!finish) {
            setContentView(R.layout.layout_intro);
            pageData = this.getPageData();
            titleData = this.getTitleData();
            loadPage(MAIN_ACTIVITY, PAGE.MAIN_PAGE, pageData, false);
        }
    }
}
