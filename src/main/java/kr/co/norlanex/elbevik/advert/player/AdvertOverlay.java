/*
 * Shows an IMA ad inside a frame view. setTagUrl builds the ad request, and load sends it and
 * starts a hide timer. The SDK callbacks then set up and start the returned ads manager. The
 * loader is created once at construction, with this view registered for load and error callbacks.
 * An ad error, a negative skip time or the timer firing hides the view by setting it GONE. close
 * releases the timer and the ads manager, and the expected order is construct, setTagUrl, load,
 * then close.
 */
package kr.co.norlanex.elbevik.advert.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdError;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.CompanionAdSlot;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import kr.co.norlanex.elbevik.util.Logger;

public class AdvertOverlay extends FrameLayout implements
        com.google.ads.interactivemedia.v3.api.AdErrorEvent.AdErrorListener,
        com.google.ads.interactivemedia.v3.api.AdsLoader.AdsLoadedListener,
        AdEvent.AdEventListener {

    private ImaSdkFactory sdkFactory;
    private ImaSdkSettings sdkSettings;
    private AdsLoader adsLoader;
    private AdsManager adsManager;
    private AdDisplayContainer container;
    private AdsRequest request;
    /**
     * Seconds after load() before the overlay hides itself. Only setTagUrl sets it, and only for a
     * non-negative skip time, so it stays 0 if no tag was set.
     */
    private int adSkipTime;
    private Timer timer;

    private Context context;

    public AdvertOverlay(Context context) {
        super(context);
        init(context);
    }

    public AdvertOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AdvertOverlay(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @Override
    public void onAdsManagerLoaded(AdsManagerLoadedEvent event) {
        // The manager arrives asynchronously after requestAds. This view listens on it too, so
        // onAdError covers failures from both the loader and the manager. init() lets the manager
        // load the ad, and onAdEvent starts it on LOADED.
        adsManager = event.getAdsManager();
        adsManager.addAdErrorListener(this);
        adsManager.addAdEventListener(this);
        adsManager.init();
    }

    @Override
    public void onAdError(AdErrorEvent event) {
        String msg = event.getError().getMessage();
        AdError.AdErrorCode code = event.getError().getErrorCode();

        Logger.debug(Logger.DEBUG.DEBUG, "ONADERRORCODE : [" + code.toString() + "]");
        Logger.debug(Logger.DEBUG.DEBUG, "ONADERROR : " + msg);

        setVisibility(GONE);
    }

    @Override
    public void onAdEvent(AdEvent event) {
        Logger.debug(Logger.DEBUG.DEBUG, "ONADEVENT : [" + event.getType().toString() + "]");
        switch (event.getType()) {
            case LOADED:
                adsManager.start();
                break;
        }

    }

    private void init(Context context) {
        this.context = context;
        sdkFactory = ImaSdkFactory.getInstance();

        // Settings come from getImaSdkSettings, which uses sdkFactory, so the factory assignment
        // must stay above this line.
        adsLoader = sdkFactory.createAdsLoader(context, getImaSdkSettings());

        adsLoader.addAdErrorListener(this);
        adsLoader.addAdsLoadedListener(this);
    }

    protected ImaSdkSettings getImaSdkSettings(){
        if(sdkSettings == null){
            sdkSettings = sdkFactory.createImaSdkSettings();
        }
        return sdkSettings;
    }

    public void setTagUrl(String tagUrl, int width, int height, int skipTime){
        Logger.debug(Logger.DEBUG.DEBUG, "tagURL : [" + tagUrl + "] [" + skipTime + "]");

        // A negative skipTime disables the ad and leaves request null, so a later load() sends
        // nothing. A skip time of zero or more builds the request.
        if (skipTime >= 0) {
            adSkipTime = skipTime;
            container = sdkFactory.createAdDisplayContainer();
            container.setPlayer(new IMAPlayer(context));
            // The SDK gets a new FrameLayout as its ad container, which this class never adds to
            // its own layout. The companion slot below renders into this view itself.
            container.setAdContainer(new FrameLayout(context));

            request = sdkFactory.createAdsRequest();

            request.setAdTagUrl(tagUrl);

            ArrayList<CompanionAdSlot> companionAdSlots = new ArrayList<CompanionAdSlot>();

            CompanionAdSlot companionAdSlot = sdkFactory.createCompanionAdSlot();
            companionAdSlot.setContainer(this);
            Logger.debug(Logger.DEBUG.DEBUG, "W: " + width + "|" + "H: " + height);
            companionAdSlot.setSize(width, height);

            companionAdSlots.add(companionAdSlot);
            container.setCompanionSlots(companionAdSlots);

            request.setAdDisplayContainer(container);
        } else {
            if (skipTime < 0) {
                setVisibility(GONE);
            }
        }

    }

    public void load(){
        // isShown() is true only when this view and all its ancestors are visible and attached, so
        // a hidden overlay never requests ads.
        if(request != null && adsLoader != null && isShown()) {
            adsLoader.requestAds(request);

            timer = new Timer();
            // The delay is in milliseconds. A skipTime of 5 gives 5000 ms, after which overLaySkip
            // hides the view whether or not the ad has finished.
            timer.schedule(overLaySkip, adSkipTime * 1000);
        }

    }
    
    public void close () {

        if(overLaySkip != null) {
            overLaySkip.cancel();
            overLaySkip = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (adsManager != null) {
            adsManager.removeAdErrorListener(this);
            adsManager.removeAdEventListener(this);
            adsManager.destroy();
            adsManager = null;
        }
    }

    /**
     * Runs on the Timer's background thread, so the visibility change is posted to the view's UI
     * thread instead of being made here.
     */
    private TimerTask overLaySkip = new TimerTask() {
        @Override
        public void run() {
            AdvertOverlay.this.post(new Runnable() {
                @Override
                public void run() {
                    AdvertOverlay.this.setVisibility(GONE);
                }
            });
        }
    };

}
