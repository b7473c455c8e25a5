/*
 * Fills a ListView with coupon rows, or with one placeholder row when the coupon list is empty.
 * getCount records the real size in a field, and getView reads that field to choose between the
 * empty layout and the normal layout, so getView depends on getCount having run first. Each normal
 * row is freshly inflated and handed to a WrapperView. The WrapperView fills the row's texts and
 * image, greys out coupons that have no days left or are used, and stores the coupon as the tag of
 * the row's coupon layout. Tapping that layout reads the tag back and either opens the payment
 * page with the coupon code or follows the coupon's target link.
 */
package kr.co.norlanex.elbevik.adapter;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import kr.co.norlanex.elbevik.control.Norlanex;
import kr.co.norlanex.elbevik.global.R;
import kr.co.norlanex.elbevik.manager.PororoSdkManager;
import kr.co.norlanex.elbevik.player.BGMPlayer;
import kr.co.norlanex.elbevik.share.CouponList;
import kr.co.norlanex.elbevik.share.LoginInfo;
import kr.co.norlanex.elbevik.util.Logger;
import kr.co.norlanex.elbevik.util.SysUtil;

public class CouponListAdapter extends ArrayAdapter<CouponList> {
    /**
     * The same list object that was passed to the superclass, so getView indexes exactly the items
     * that super.getCount counts.
     */
    private List<CouponList> list = null;
    private Norlanex norlanex = null;
    private int displayH = 0;
    private Resources res = null;
    private SysUtil util = null;
    private int resource;
    private String userId = "";
    private LoginInfo loginInfo = null;
    /**
     * The real item count seen by the last getCount call. Zero makes getView inflate the
     * empty-list layout instead of reading the list.
     */
    private int count = 0;
    private PororoSdkManager sdk = null;
    private AsyncTask<String, Void, Bitmap> task;
    private View.OnClickListener listener;
    
    /**
     * Caches resources, display height, utility and login info from the Norlanex context.
     * getLoginInfo must not return null, because its email is read at the end of the constructor.
     */
    public CouponListAdapter(Norlanex norlanex, int textViewResourceId, List<CouponList> objects) {
        super(norlanex, textViewResourceId, objects);
        this.list = objects;
        this.norlanex = norlanex;
        res = norlanex.getResources();
        displayH = norlanex.getDisplayHeight();
        resource = textViewResourceId;
        util = norlanex.getUtil();
        loginInfo = norlanex.getLoginInfo();
        sdk = new PororoSdkManager(norlanex);
        userId = loginInfo.getEmail();
    }
    
    @Override
    public int getCount() {
        // Returns 1 for an empty list so the ListView still asks getView for one row, which
        // becomes the empty-list layout. Otherwise it returns the real size, e.g. 3 coupons give
        // 3.
        count = super.getCount();
        return (count == 0) ? 1 : super.getCount();
    }

    public void setOnClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    /**
     * Attaching through this method is the same as calling setAdapter with this adapter on the
     * given ListView.
     */
    public void setListView(ListView couponListView) {
        couponListView.setAdapter(this);
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is never reused: each call inflates a new view. The empty case is decided by
        // count from the last getCount call, not by position.
        View couponView = null;
        if( count == 0 ) { // Empty
            couponView = View.inflate(norlanex, R.layout.raw_coupon_empty_list, null);
        } else {  // Normal
            couponView = View.inflate(norlanex, resource, null);
            final CouponList coupon = list.get(position);
            // Writes the row index into the coupon object itself before the row is bound.
            coupon.setPos(position);
            WrapperView wraper = new WrapperView(norlanex, couponView, displayH);
            wraper.setPosition(position);
            wraper.setCoupon(coupon);
        }
        return couponView;
    }

    /**
     * Binds one CouponList to one inflated row and acts as the click listener of that row's coupon
     * layout. Child views are found by id on first use and then cached in the fields below.
     */
    class WrapperView implements View.OnClickListener {
        private View convertView;
        private Norlanex norlanex;
        private Resources resource;
        private int position = -1;
        private CouponList coupon;
        private ImageView couponImg;
        private TextView couponName;
        private TextView couponProvider;
        private TextView couponDate;
        private TextView couponDay;
        private LinearLayout couponLayout;
        private TextView couponNumber;
        private TextView couponDesc;
        private SysUtil util;

        public WrapperView(Norlanex context, View convertView, int displayH) {
            this.convertView = convertView;
            this.norlanex = context;
            resource = norlanex.getResources();
            util = new SysUtil(context);
        }

        @Override
        public void onClick(View v) {
            // The touch sound plays on every click, before the view id is checked.
            BGMPlayer.eventSound(norlanex, BGMPlayer.TOUCH);
            switch( v.getId() ) {
            case R.id.couponLayout:
                // The tag holds the CouponList that setCoupon attached, the same object as the
                // coupon field, so the checks below may use either one.
                CouponList data = (CouponList)v.getTag();
                if( data != null ) {
                    Logger.debug(Logger.DEBUG.DEBUG, "couponcode onClick "+ data.getCode());
                    Logger.debug(Logger.DEBUG.DEBUG, "couponcode CouponType "+ data.getCouponType());
                    Logger.debug(Logger.DEBUG.DEBUG, "couponcode TargertLink "+ data.getTargertLink());
                    // Type 3 coupons are redeemed inside the app. With a non-empty code and, for
                    // example, remainDays 2 and unused, the payment page opens with that code.
                    // Used or zero-day coupons get the used-error notice. An empty or null code
                    // does nothing.
                    if( data.getCouponType() == 3 ) {
                        if( data.getCode() != null && !data.getCode().equals("") ) {
                            if( coupon.getRemainDays() > 0 && coupon.isiUsed() == false ) {
                                norlanex.loadPage(norlanex.PAYMENT_ACTIVITY, Norlanex.PAGE.PAYMENT_COUPON, data.getCode(), false);
                            } else {
                                util.showNoticeDone(R.string.strCouponUsedError);
                            }
                        }
                    } else if( data.getTargertLink() != null && !data.getTargertLink().equals("") ) {
                        // Links that begin with "http" lock the display first and then open
                        // through startUrl. Any other non-empty link goes to makeScheme. An empty
                        // link does nothing.
                        if( data.getTargertLink().startsWith("http") ) {
                            norlanex.setDisplayLock(true);
                            norlanex.startUrl(data.getTargertLink());
                        } else {
                            util.makeScheme(norlanex, data.getTargertLink(), null, null, null);
                        }
                    }
                }
                break;
            }
        }

        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public CouponList getCoupon() {
            return coupon;
        }

        public void setCoupon(CouponList coupon) {
            this.coupon = coupon;
            // true when no days remain or the coupon is already used. For example, remainDays 5
            // and unused gives false, remainDays 5 and used gives true, and remainDays 0 gives
            // true.
            boolean isExpired = (coupon.getRemainDays() > 0 && coupon.isiUsed() == false) ? false : true;
            getCouponName().setText(coupon.getTitle());
            // Type 3 coupons, and coupons with no image URL, show the bundled img_fishbowl
            // drawable instead of a downloaded image.
            if( coupon.getCouponType() == 3 ) {
                getCouponImg().setImageResource(R.drawable.img_fishbowl);
            } else if( coupon.getImageUrl() != null && coupon.getImageUrl().length() > 0 ) {
                ImageView imgView = getCouponImg();
                Drawable d = imgView.getDrawable();
                // Before the URL image is requested, the view is resized to the intrinsic size of
                // the drawable it currently holds. isExpired is then passed on to
                // getURLResourceImg.
                android.view.ViewGroup.LayoutParams params = imgView.getLayoutParams();
                if( params != null ) {
                    params.width = d.getIntrinsicWidth();
                    params.height = d.getIntrinsicHeight();
                }
                imgView.setLayoutParams(params);
                util.getURLResourceImg(getCouponImg(), coupon.getImageUrl(), isExpired); 
            } else {
                getCouponImg().setImageResource(R.drawable.img_fishbowl);
            }
            getCouponProvider().setText(coupon.getIssuer());
            
            // Keeps the part before "T" and replaces dashes with dots, so "YYYY-MM-DDThh:mm"
            // becomes "YYYY.MM.DD". A value with no "T" splits into one piece and leaves the date
            // blank.
            final String[] endDateArrs = coupon.getExpiredAt().split("T");
            String addDateStr = "";
            if(endDateArrs.length > 1) {
               addDateStr = endDateArrs[0].replace("-", ".");
            }
            getCouponDate().setText(addDateStr);
            setCouponCode(getCouponNumber(), coupon.getCode(), isExpired);
            getCouponDesc().setText(coupon.getDescription());
            
            // An active coupon shows the D-day string followed by the days left. Otherwise the
            // label is set to the expired string and then to the used string. When both apply, the
            // used text wins because it is set last. The row is then greyed.
            if( coupon.getRemainDays() > 0 && coupon.isiUsed() == false ) {
                getCouponDay().setText(res.getString(R.string.strCouponDday) + Integer.toString(coupon.getRemainDays()));
            } else {
                if( coupon.getRemainDays() <= 0 ) {
                    getCouponDay().setText(res.getString(R.string.strCouponExpired));
                }
                if( coupon.isiUsed() == true ) {
                    getCouponDay().setText(res.getString(R.string.strCouponUsed));
                }
                loadExpiredLayout();
            }
            // Tag and listener are set last, after all fields are filled, so a click always reads
            // the coupon bound here.
            getCouponGroup().setTag(coupon);
            getCouponGroup().setOnClickListener(this);
        }
        
        /**
         * A null code returns at once and leaves the view's text as it was. For an active coupon
         * it builds HTML with digit runs coloured #D55E00 and other characters #000000. For
         * example, "A1B" becomes a black A, an orange 1 and a black B. An expired coupon, or a
         * missing util, shows the code as plain text.
         */
        private void setCouponCode(TextView textView, String coponNum, boolean isExpired) {
            if( coponNum == null ) return;
            if( textView != null && util != null && !isExpired ) {
                final String NUM_FORMAT = "<font color='#D55E00'>%s</font>";
                final String TEXT_START = "<font color='#000000'>";
                final String TEXT_END = "</font>";
                final String INIT = "";
                
                char c;
                String text = TEXT_START;
                String num = INIT;
                for( int i=0; i<coponNum.length(); i++ ) {
                    c = coponNum.charAt(i);
                    if( isNumberic(c) ) {
                        // A digit closes the open black span. If the code starts with a digit,
                        // text is still only the opening black tag, so that tag is dropped instead
                        // of closed.
                        if( TEXT_START.equals(text) ) {
                            text = INIT;
                        } else {
                            text = text + TEXT_END;
                        }
                        num = num + c;
                    } else {
                        // A non-digit first flushes any pending digit run as an orange span and
                        // opens a new black span before appending itself.
                        if( !"".equals(num) ) {
                            text = text + String.format(NUM_FORMAT, num);
                            num = INIT;
                            text = text + TEXT_START;
                        }
                        text = text + c;
                    }
                }
                // Otherwise the black span opened by the last non-digit is still open and is
                // closed here.
                if( !"".equals(num) ) { // 마지막 문자가 숫자인 경우
                    text = text + String.format(NUM_FORMAT, num);
                } else {
                    text = text + TEXT_END;
                }
                textView.setText(util.getHtmlString(text));
            } else {
                textView.setText(coponNum);
            }
        }
        
        private boolean isNumberic(char c) {
            // True only for the ASCII digits '0' to '9' (0x30 to 0x39). Other Unicode digits count
            // as text.
            return ( c > 0x2f && c <0x3a );
        }
        
        /**
         * Greys all row texts with RGB_9E9E9E and swaps the day label and group backgrounds for
         * the grey resources. It then replaces the image with a grey copy of whatever drawable the
         * view holds at this moment.
         */
        private void loadExpiredLayout() {
            if( resource != null ) {
                int color = resource.getColor(R.color.RGB_9E9E9E);
                getCouponName().setTextColor(color);
                getCouponProvider().setTextColor(color);
                getCouponDay().setBackgroundResource(R.drawable.btn_round_gray);
                getCouponDate().setTextColor(color);
                getCouponGroup().setBackgroundResource(R.drawable.mycoupon_bg_gline);
                getCouponNumber().setTextColor(color);
                getCouponDesc().setTextColor(color);

                ImageView imgView = getCouponImg();
                Bitmap bitmap = null;
                // A BitmapDrawable yields its bitmap directly. Any other drawable is drawn onto a
                // new ARGB_8888 bitmap of its intrinsic size.
                if( imgView.getDrawable() instanceof BitmapDrawable ) {
                    bitmap = ((BitmapDrawable)imgView.getDrawable()).getBitmap();    
                } else {
                    Drawable d = imgView.getDrawable();
                    bitmap = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    d.draw(canvas);
                }
                
                if( util != null ) {
                    // The grey copy replaces the image only when changeBitmapGray returns
                    // non-null. Otherwise the coloured image stays.
                    bitmap = util.changeBitmapGray(bitmap);
                    if( bitmap != null ) {
                        imgView.setImageBitmap(bitmap);
                    }
                }
            }
        }

        /**
         * Each getter looks its id up in convertView on the first call and caches the result, so
         * later calls skip findViewById.
         */
        private ImageView getCouponImg() {
            if( couponImg == null ) {
                couponImg = (ImageView)convertView.findViewById(R.id.couponImg);
            }
            return couponImg;
        }
        
        private TextView getCouponName() {
            if( couponName == null ) {
                couponName = (TextView)convertView.findViewById(R.id.couponName);
            }
            return couponName;
        }
        
        private TextView getCouponProvider() {
            if( couponProvider == null ) {
                couponProvider = (TextView)convertView.findViewById(R.id.couponProvider);
            }
            return couponProvider;
        }
        
        private TextView getCouponDay() {
            if( couponDay == null ) {
                couponDay = (TextView)convertView.findViewById(R.id.couponDay);
            }
            return couponDay;
        }
        
        private TextView getCouponDate() {
            if( couponDate == null ) {
                couponDate = (TextView)convertView.findViewById(R.id.couponDate);
            }
            return couponDate;
        }
        
        private LinearLayout getCouponGroup() {
            if( couponLayout == null ) {
                couponLayout = (LinearLayout)convertView.findViewById(R.id.couponLayout);
            }
            return couponLayout;
        }
        
        private TextView getCouponNumber() {
            if( couponNumber == null ) {
                couponNumber = (TextView)convertView.findViewById(R.id.couponNumber);
            }
            return couponNumber;
        }
        
        private TextView getCouponDesc() {
            if( couponDesc == null ) {
                couponDesc = (TextView)convertView.findViewById(R.id.couponDesc);
            }
            return couponDesc;
        }
        
    }
    
    /**
     * Lazily finds and caches the icon, info and date views of a row, using the same look-up-once
     * pattern as WrapperView.
     */
    class TicketView {
        private View convertView;
        private ImageView icon;
        private TextView info;
        private TextView date;

        public TicketView(View convertView) {
            this.convertView = convertView;
        }

        public ImageView getIcon() {
            if (icon == null) {
                icon = (ImageView) convertView.findViewById(R.id.icon);
            }
            return icon;
        }

        public TextView getInfo() {
            if (info == null) {
                info = (TextView) convertView.findViewById(R.id.info);
            }
            return info;
        }

        public TextView getDate() {
            if (date == null) {
                date = (TextView) convertView.findViewById(R.id.date);
            }
            return date;
        }
    }
}
