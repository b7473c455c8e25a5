/*
 * Payment screen activity whose content depends on the page type from the Norlanex base. onCreate
 * only stores the type and data, and all building happens in displayLoad. displayLoad sets the
 * layout, binds the navigation bar and creates a PAYMENT view for the coupon page, purchase list,
 * ticket list, help page or coupon list. Only the ticket list registers this activity for
 * navigation events, and the right button then opens the ticket help web page.
 */
package kr.co.norlanex.elbevik;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import kr.co.norlanex.elbevik.control.Norlanex;
import kr.co.norlanex.elbevik.control.PAYMENT;
import kr.co.norlanex.elbevik.global.R;
import kr.co.norlanex.elbevik.network.NetDto;
import kr.co.norlanex.elbevik.util.Logger;
import kr.co.norlanex.elbevik.view.NavigationBar;

import org.json.JSONException;

public class ElbeVikPayMent extends Norlanex implements NavigationBar.OnNavigationListener {
    private Norlanex.PAGE pageType;
    private Intent intent;
    private String pageData;
    private PAYMENT payment;
    private ListView settingList;
    private NavigationBar navigation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug(Logger.DEBUG.DEBUG, "ElbeVikPayMent -> onCreate() start");
        
        intent = getIntent();
        pageType = getPageType(); 
        pageData = getPageData();
    }
    
    @Override
    public boolean onNetworkResult(NetDto dto) {
        boolean result = super.onNetworkResult(dto);
        hiddenProgress();
        return result;
    }

    @Override
    public void displayLoad() {
        Logger.debug(Logger.DEBUG.DEBUG, "ElbeVikPayMent -> displayLoad() start");
        Logger.debug(Logger.DEBUG.DEBUG, "ElbeVikPayMent -> displayLoad() pageType : " + pageType);
        setContentLayout(pageType);
        navigation = getNavigationBar();
        if(navigation != null) navigation.setPageType(ElbeVikPayMent.this, pageType);
        
        // Page types without a case here get only the layout and the navigation bar.
        switch(pageType) {
            
            case PAYMENT_COUPON : 
                payment = new PAYMENT(this);
                payment.viewCouponPage(pageData);
                navigation.setNavigationPage(NavigationBar.NAVIGATION.PAYMENT_COUPON);
                break;
                
            case PAYMENT_LIST : 
                payment = new PAYMENT(this);
                // A JSON error in the list data is only logged, and the navigation page is still
                // set afterwards; the same holds for the ticket and coupon lists.
                try {
                    payment.viewPaymentListLoad();
                    payment.setPurchaseList(pageData);
                } catch(JSONException e) {
                    Logger.e("JSONE", e);
                }
                navigation.setNavigationPage(NavigationBar.NAVIGATION.PAYMENT_LIST);
                break;
                
            case TICKET_LIST :
                payment = new PAYMENT(this);
                try {
                    payment.viewTicketListLoad();
                    payment.setPurchaseList(pageData);
                } catch(JSONException e) {
                    Logger.e("JSONE", e);
                }
                // Only this case registers the activity as the navigation listener, which makes
                // onNavigationEvent reachable from this screen.
                navigation.setOnNavigationListener(this);
                navigation.setNavigationPage(NavigationBar.NAVIGATION.TICKET_LIST);
                break;
                
            case PAYMENT_HELPER :
                payment = new PAYMENT(this);
                payment.viewPaymentHelp();
                navigation.setPageType(this, pageType);
                navigation.setNavigationPage(NavigationBar.NAVIGATION.TICKET_HELP);
                break;
                
            case COUPON_LIST_PAGE :
                payment = new PAYMENT(this);
                try {
                    payment.viewCouponListLoad();
                    payment.setCouponList(pageData);
                } catch(JSONException e) {
                    Logger.e("JSONE", e);
                }
                navigation.setNavigationPage(NavigationBar.NAVIGATION.PRESENT_LIST);
                break;
        }
    }

    @Override
    public void onNavigationEvent(View view) {
        // Only the right button is handled: it opens NetDto.PAYMENT_HELP_URL as a web-only page
        // titled with the ticket help string. Other ids are ignored.
        int selId = view.getId();
        switch(selId) {
            case R.id.rightBtn : // help Button 
                String title = getString(R.string.titleTicketHelp);
                loadPage(WEB_ACTIVITY, PAGE.WEB_PAGE_ONLY, NetDto.PAYMENT_HELP_URL, title, false);
                break;
        }
    }
}
