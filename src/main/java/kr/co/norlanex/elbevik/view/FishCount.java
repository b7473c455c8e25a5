/*
 * A horizontal badge showing the signed-in user's balance as bold text on a drop icon, next to a
 * fish icon. A signed-out user sees "-". For a signed-in user with stored tickets or purchase
 * data, the view passes them to PaymentManager; with no purchase data it makes a BALBANCE network
 * request instead. SDK replies arrive in onSdkResult and network replies in balanceListener. Both
 * check the same Success, Errors and ErrorCode fields, show a red "Error" on failure and cap the
 * displayed count at "999+". The call counter and the Handler together drive delayed retries when
 * an SDK reply cannot be parsed.
 */
package kr.co.norlanex.elbevik.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.Html;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elbevik.bean.ResponseCore;
import com.elbevik.sdk.core.Core;
import com.elbevik.sdk.core.SDKManagerTask;

import kr.co.norlanex.elbevik.control.Norlanex;
import kr.co.norlanex.elbevik.global.R;
import kr.co.norlanex.elbevik.manager.PaymentManager;
import kr.co.norlanex.elbevik.manager.PororoSdkManager;
import kr.co.norlanex.elbevik.network.NetDto;
import kr.co.norlanex.elbevik.network.Network;
import kr.co.norlanex.elbevik.share.LoginInfo;
import kr.co.norlanex.elbevik.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class FishCount extends LinearLayout implements SDKManagerTask.OnCoreListener, Runnable, Network.OnNetworkListener{
	
	private Context context;
	private PororoSdkManager sdk;
	private PaymentManager paymentManager;
	private TextView purchaseCount;
	private LoginInfo loginInfo;
	private int count = 0;
	/**
	 * Retry counter: raised by run and reset to 0 after each displayed balance, or when run finds
	 * no context.
	 */
	private int call = 0;  //콜 횟수
	/**
	 * Created along with the view, so posted retries run on the looper of the thread that built
	 * it.
	 */
	private Handler handler = new Handler();

	public FishCount(Context context) {
		super(context);

		init(context);

	}

	public FishCount(Context context, AttributeSet attrs) {
		super(context, attrs);

		init(context);

	}
	
	
	
	/**
	 * 별콘개수 표시
	 * 
	 * @param context
	 */
	private void init(Context context) {
		/**
		 *  로그인 상태에 따른 별콘 표시 (로그인 안하면 - 표시, 오류가 있으면 Error 표시) 
		 */
		call = 0;
		this.context = context;
		sdk = new PororoSdkManager(context);
		loginInfo = new LoginInfo(context);
		
		this.setOrientation(HORIZONTAL);
		purchaseCount = new TextView(context);
		purchaseCount.setBackgroundResource(R.drawable.icon_water_drop);
		purchaseCount.setTextColor(context.getResources().getColor(R.color.RGB_251308));
		purchaseCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.TEXT_M4));
		
		ImageView finshIcon = new ImageView(context);
		finshIcon.setBackgroundResource(R.drawable.icon_fish);
		//텍스트 사이즈
		
		int size = (int) context.getResources().getDimension(R.dimen.fishText);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		LinearLayout.LayoutParams paramsIcon = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		
		purchaseCount.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM);
		purchaseCount.setLayoutParams(params);
		purchaseCount.setPadding(0, 0, 0, size);
		finshIcon.setLayoutParams(paramsIcon);
		this.addView(purchaseCount);
		this.addView(finshIcon);

			//유저 아이디를 가져와야함
			if(loginInfo.isLogin()){
				String userId = loginInfo.getEmail();
				
				paymentManager = new PaymentManager(context);
				// The stored counts for this email decide which calls are made. Tickets go to
				// getPurchaseTicket with no listener set. Purchase data goes to getPurchaseData
				// with this view as the core listener. The balance is fetched directly only when
				// there is no purchase data.
				int dataSIze = paymentManager.purchaseDataSize(userId);
				int ticketSize = paymentManager.purchaseTicketSize(userId);
				if(ticketSize>0)
				{
					callTicketLoad();
				}
				if(dataSIze>0)
				{			
					callPayLoad();					
				}else{
					viewInvalidate(context);
				}
				
			}else{
				purchaseCount("-");
			}
	}
	@Override
	public void run() {
		// Each run counts one attempt, and the balance is refreshed only while the count is below
		// 3, so on runs 1 and 2. Later runs only clear pending callbacks.
		call++;
		if(call < 3)
		{
			if(context != null)
			{
				viewInvalidate(context);
			}else
			{
				call = 0;
			}
		}
		
		if(handler != null)
		{
			// Removes any further queued copies of this Runnable, so retries posted close together
			// collapse into this one.
			handler.removeCallbacks(this);
		}
	}
	
	/**
	 * 
	 *  문자열로 값을 받음
	 *  
	 */
	private void purchaseCount(String count) {

		purchaseCount.setText(Html.fromHtml("<b>" + count + "</b>"));
		
	}
	
	private void callTicketLoad()
	{
		paymentManager = new PaymentManager(context);
		String userId = loginInfo.getEmail();
		paymentManager.getPurchaseTicket(userId);
	}
	
	private void callPayLoad()
	{
		paymentManager = new PaymentManager(context);
		paymentManager.setOnCoreListener(this);
		String userId = loginInfo.getEmail();
		paymentManager.getPurchaseData(userId);
	}

	
	public void viewInvalidate(Context context){
		//로그인 상태일때만 밸런스 연결
		Logger.debug(Logger.DEBUG.DEBUG, "fishCOUNT -> viewInvalidate() start");
		if(loginInfo.isLogin())
		{
	
			NetDto dto = new NetDto(NetDto.API.BALBANCE);
			Network net = new Network(context);
			net.setOnNetworkListener(balanceListener);
			// The static attendance flag is sent with the balance request; balanceListener clears
			// it once a reply arrives.
			dto.setBalance(Norlanex.isAttendNow);
			net.execute(dto);
		}else{
			purchaseCount("-");
		}
	}
	@Override
	public void onSdkResult(ResponseCore response) {
		String contentStr = response.getResult();
		Core.SDKAPI code = response.getApiType();
		try {
			Logger.pay("SDK_RESULT : " + contentStr);
			if (contentStr == null) {
				// A missing body is treated like malformed JSON, so it takes the retry path below.
				throw new JSONException("json is Null");
			}

			JSONObject json = new JSONObject(contentStr);
			boolean isSuccess = json.getBoolean("Success");
			// The value is discarded, but a missing Errors key still throws and leads to the retry
			// path.
			json.getString("Errors");
			int resCode = json.getInt("ErrorCode");
			int count = 0;
			if (json != null) {
				// A non-zero ErrorCode or a false Success shows a red "Error" and stops, whatever
				// the API type.
				if (resCode != 0 || !isSuccess) {
					
					purchaseCount.setText("Error");
					purchaseCount.setTextColor(Color.RED);
					return;
				}
			}	
			// BALANCE replies carry Result.Balance, and both transaction types carry
			// Result.PostBalance; any other API type returns without changing the label.
			switch (code) {
			case BALANCE:
				count = json.getJSONObject("Result").getInt("Balance");
				break;
			case TRANSACTION:
			case TRANSACTIONII:
				count = json.getJSONObject("Result").getInt("PostBalance");
				break;
			default:
				return;
			}
			// Counts above 999 are capped: for example, 1500 shows "999+" while 42 shows "42".
			if(count >999){
				purchaseCount("999+");			
			}else
			{
				purchaseCount(Integer.toString(count));
			}
			
			// Restores the normal color in case an earlier failure left the label red.
			purchaseCount.setTextColor(context.getResources().getColor(R.color.RGB_251308));
			call = 0;
					
		
		} catch (JSONException e) {
			
		
			// Once the counter is above three, the label turns to a red "Error"; until then, run
			// is posted to try again 500 ms later.
			if(call > 3)
			{
				call = 0;
				purchaseCount.setText("Error");
				purchaseCount.setTextColor(Color.RED);
			}else
			{
				if(handler != null)
				{
					handler.postDelayed(this, 500);
				}
			}
				
		
		}
		
	}
	@Override
	public boolean onNetworkResult(NetDto dto) {
		return false;
	}
	@Override
	public void onNetworkCancel() {
		
	}
	
	public Network.OnNetworkListener balanceListener = new Network.OnNetworkListener() {

        @Override
        public boolean onNetworkResult(NetDto dto) {
            JSONObject obj;
            Logger.debug(Logger.DEBUG.DEBUG, "fishCOUNT -> balanceListener() start");
            String result = dto.getResultMsg();
            Logger.debug(Logger.DEBUG.DEBUG, "fishCOUNT -> balanceListener() result : " + result);
            Logger.debug(Logger.DEBUG.DEBUG, "fishCOUNT -> balanceListener() 출석 재위치");
            // Cleared before parsing, so the flag is reset even when the reply fails or is
            // malformed.
            Norlanex.isAttendNow = false;
            try {
                obj = new JSONObject(result);
                boolean isSuccess = obj.getBoolean("Success");
                obj.getString("Errors");
                int resCode = obj.getInt("ErrorCode");
                 
                int count = 0;
                if (obj == null) {
                    return false;
                }
                // A failure returns false after showing a red "Error"; a displayed balance returns
                // true and resets the retry counter.
                if (resCode != 0 || !isSuccess) {
                    
                    purchaseCount.setText("Error");
                    purchaseCount.setTextColor(Color.RED);
                    return false;
                }
                count = obj.getJSONObject("Result").getInt("Balance");
                
                if(count >999){
                    purchaseCount("999+");            
                }else
                {
                    purchaseCount(Integer.toString(count));
                }
                
                purchaseCount.setTextColor(context.getResources().getColor(R.color.RGB_251308));
                call = 0;
                return true;
            } catch (JSONException e) {
                // A malformed reply returns true and leaves the label unchanged; this path posts
                // no retry.
                return true;
            }
        }

        @Override
        public void onNetworkCancel() {
            Logger.debug(Logger.DEBUG.DEBUG, "norlanex -> attendanceListener() onNetworkCancel start");
        }
    };
 
}
