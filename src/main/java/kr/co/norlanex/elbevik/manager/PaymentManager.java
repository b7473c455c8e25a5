/*
 * Keeps pending ticket and data purchases in local SQL through SqlManager, then sends them one row
 * at a time: tickets as HTTP requests through Network, data purchases through the SDK transaction
 * call. Each response handler deletes the row on success or on code -409 or -901, notifies the
 * outside listener, and then sends the next row by advancing a cursor. Rows therefore go out
 * strictly in list order, and the next row is sent only after the previous response arrives. The
 * row lists are reloaded on each purchase or getPurchase call, and sqlManager is static and shared
 * by every instance.
 */
package kr.co.norlanex.elbevik.manager;

import android.content.Context;

import com.elbevik.bean.ResponseCore;
import com.elbevik.sdk.core.Core;
import com.elbevik.sdk.core.SDKManagerTask;

import java.util.ArrayList;
import java.util.HashMap;

import kr.co.norlanex.elbevik.network.NetDto;
import kr.co.norlanex.elbevik.network.Network;
import kr.co.norlanex.elbevik.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentManager implements  SDKManagerTask.OnCoreListener, Network.OnNetworkListener {

	private PororoSdkManager sdk;
	private Context context;
	private SDKManagerTask.OnCoreListener coreListner;
	private Network.OnNetworkListener netListner;
	private static SqlManager sqlManager;
	private ArrayList<HashMap<String, Object>> purChaseData, purChaseTicket;
	
	
	/**
	 * Cursors into purChaseData and purChaseTicket; they are not reset when a run ends, only
	 * wrapped to 0 when they fall past the end of a freshly loaded list.
	 */
	private int index=0, _tindex=0;
	
	public PaymentManager(Context context) {
		init(context);
	}
	
	private void init(Context context) {
		this.context = context;
		this.sdk = new PororoSdkManager(context);
		if(sqlManager == null ) sqlManager = new SqlManager(context);
	}
	
	public void setOnCoreListener(SDKManagerTask.OnCoreListener coreListner) {
		this.coreListner = coreListner;
	}
	
	public void setOnNetworkListener(Network.OnNetworkListener netListner) {
		this.netListner = netListner;
	}
	
	public void purchaseTicket(int orderType, int producttype, String productnm, int amount, String pid, String userId, String tid, String signatrue, String pdata, String Initialize) {
		Logger.pay("sqlPurchaseTicket signature: "+signatrue+"|"+pdata+"|"+Initialize);
		// Stores the ticket first, then immediately tries to send the pending tickets for this
		// user.
		sqlManager.requestPurchaseTicket(orderType, producttype, productnm, amount, pid, tid, userId, 2, signatrue, pdata, Initialize);
		getPurchaseTicket(userId);
	}
	
	public void purchase(String productnm, int amount, String pid, String userId, String tid, String signatrue, String pdata)
	{
		Logger.pay("sqlPurchase signature: "+signatrue+"|"+pdata);
		sqlManager.requestPurchaseData(productnm, amount, pid, tid, userId, 2, signatrue, pdata);
		getPurchaseData(userId);
	}
	
	public void delete(String tid, String userId) {
		sqlManager.deletePurchaseData(tid, userId);
	}
	
	public void deleteTicket(String tid, String userId) {
		sqlManager.deletePurchaseTicket(tid, userId);
	}
	
	public int purchaseTicketSize(String userId) {
		return sqlManager.requestTicketSize(userId);
	}
	
	public int purchaseDataSize(String userId) {
		return sqlManager.requestDataSize(userId);
	}
	
	public void getPurchaseTicket(String userId) {
		purChaseTicket = sqlManager.getPurchaseTicket(userId);
		// With cursor 3 and two stored rows, the cursor wraps to 0; with no rows, nothing is sent.
		// With cursor 1 and three rows, sending starts at row 1.
		if(_tindex>purChaseTicket.size()-1){
			if(purChaseTicket.size()>0){
				_tindex=0;
			}else {
				return;
			}
		}
		HashMap<String, Object> data = purChaseTicket.get(_tindex);
		String orderType = (String) data.get("ordertype");
		String producttype = (String) data.get("producttype");
		String productnm = (String) data.get("productnm");
		String amount = (String) data.get("amount");
		String pid = (String) data.get("pid");
		String tid = (String) data.get("tid");
		String signatrue = (String) data.get("signature");
		String pdata = (String) data.get("pdata");
		String Initialize = (String) data.get("initialize");
 		
		NetDto dto = new NetDto(NetDto.API.PURCHASETICKET);
		// Values are stored as strings; a non-numeric ordertype, producttype or amount makes
		// parseInt throw.
		dto.setPurchaseTicket(Integer.parseInt(orderType), Integer.parseInt(producttype), productnm, Integer.parseInt(amount), pid, tid, signatrue, pdata, Initialize);
		httpRequest(dto);
	
	}
	
	public void httpRequest(NetDto dto) {
		// A new Network object per request reports back to onNetworkResult on this manager.
		Network net = new Network(context);
		net.setOnNetworkListener(this);
		net.execute(dto);
	}
	
	@Override
	public void onNetworkCancel() {
		
	}
	
	@Override
	public boolean onNetworkResult(NetDto dto) {
		String resultMsg=dto.getResultMsg();
		Logger.debug(Logger.DEBUG.DEBUG, "onNetworkResult : [" + resultMsg + "]");
		if(resultMsg != null) {
			try {
				JSONObject object = new JSONObject(resultMsg);
				// If Success or ErrorCode is missing, the exception skips the advance, and the
				// ticket sequence stops until the next getPurchaseTicket call.
				boolean isSuccess = object.getBoolean("Success");
				int resCode = object.getInt("ErrorCode"); 
				NetDto.API api = dto.getApi();
				switch (api) {
				
				case PURCHASETICKET:
					
					int lastIndex = purChaseTicket.size()-1;
					// _tindex still points at the row just sent, because only one request is in
					// flight at a time.
					HashMap<String, Object> data = purChaseTicket.get(_tindex);
					String orderType = (String) data.get("ordertype");
					String producttype = (String) data.get("producttype");
					String productnm = (String) data.get("productnm");
					String amount = (String) data.get("amount");
					String pid = (String) data.get("pid");
					String tid = (String) data.get("tid");
					String userId = (String) data.get("userId");
					String signatrue = (String) data.get("signature");
					String pdata = (String) data.get("pdata");
					String Initialize = (String) data.get("Initialize");
					
					if(isSuccess && resCode==0) {
						sqlManager.deletePurchaseTicket(tid, userId);
						if(netListner!=null){
							netListner.onNetworkResult(dto);
						}
					} else {
						switch (resCode) {
						// -409 and -901 delete the row and fall through to notify; other error
						// codes keep the row for a later retry.
						case -409:
						case -901:
							sqlManager.deletePurchaseTicket(tid, userId);
						default:
							if(netListner!=null){
								netListner.onNetworkResult(dto);
							}
							break;
						}
					}
					
					// With three rows, a response for row 0 sends row 1, and a response for row 1
					// sends row 2; at row 2 the sequence stops and _tindex stays 2.
					if(_tindex != lastIndex){
						_tindex++;
						HashMap<String, Object> data2 = purChaseTicket.get(_tindex);
						String orderType2 = (String) data2.get("ordertype");
						String producttype2 = (String) data2.get("producttype");
						String productnm2 = (String) data2.get("productnm");
						String amount2 = (String) data2.get("amount");
						String pid2 = (String) data2.get("pid");
						String tid2 = (String) data2.get("tid");
						String signatrue2 = (String) data2.get("signature");
						String pdata2 = (String) data2.get("pdata");
						String Initialize2 = (String) data2.get("initialize");
						NetDto dto2 = new NetDto(NetDto.API.PURCHASETICKET);
						dto2.setPurchaseTicket(Integer.parseInt(orderType2), Integer.parseInt(producttype2), productnm2,
								Integer.parseInt(amount2), pid2, tid2, signatrue2, pdata2, Initialize2);
						httpRequest(dto2);
						Logger.pay("purChaseTicket signature: "+Initialize2+"|"+signatrue2+"|"+pdata2);
					}
					break;

				default:
					break;
				}
			}
			catch (JSONException e) {
				Logger.e("NET_WORK_ERROR", e);
			}
		}
		// Always returns false, whatever the outcome.
		return false;
	}
	
	public void getPurchaseData(String userId){
		
		purChaseData = sqlManager.getPurchaseData(userId);
		
		// Uses the same wrap rule as the ticket cursor.
		if(index>purChaseData.size()-1){
			if(purChaseData.size() > 0){
				index=0;
			}
			else{
				return;
			}
		}
		HashMap<String, Object> data = purChaseData.get(index);
		String productnm = (String) data.get("productnm");
		String mount = (String) data.get("amount");
		String pid = (String) data.get("pid");
		String tid = (String) data.get("tid");
		String signatrue = (String) data.get("signature");
		String pdata = (String) data.get("pdata");
		Logger.pay("getPurchaseData signature: "+signatrue+"|"+pdata);
		// Passes this as the listener, so the SDK result arrives in onSdkResult.
		sdk.tranSaction(productnm, Integer.parseInt(mount), pid, tid, signatrue, pdata, this);
	}
	
	@Override
	public void onSdkResult(ResponseCore result) {
		// The progress indicator is closed before any check, including for results that are
		// ignored.
		if(sdk != null) sdk.closeProgress();
		// SDK results are ignored until a data purchase list has been loaded.
		if(purChaseData != null) {
			String responseMsg = result.getResult();
			Core.SDKAPI api = result.getApiType();
			if(api == null) return;
			switch (api) {
			case BALANCE:
	
				break;
	
			case TRANSACTION:
				
			case TRANSACTIONII:
				
				try {
					// A null body is turned into a JSONException so that it takes the same
					// balance-request path as unparsable JSON.
					if(responseMsg == null)
						throw new JSONException("json is Null");
					
					JSONObject json = new JSONObject(responseMsg);
					boolean isSuccess = json.getBoolean("Success");
					// A missing Errors field also throws and leads to the balance request, even
					// when the purchase succeeded.
					String message = json.getString("Errors");
					int resCode = json.getInt("ErrorCode"); 
					
					int lastIndex = purChaseData.size()-1;
					HashMap<String, Object> data = purChaseData.get(index);
					String productnm = (String) data.get("productnm");
					String mount = (String) data.get("amount");
					String pid = (String) data.get("pid");
					String tid = (String) data.get("tid");
					String userId = (String) data.get("userId");
					String signatrue = (String) data.get("signature");
					String pdata = (String) data.get("pdata");
					
					if(isSuccess && resCode == 0 ) {
						Logger.pay("####### SUCCESS [ "+userId+"] ########");
						sqlManager.deletePurchaseData(tid, userId);
						//성공했을때 처리
						if(coreListner!=null){
							coreListner.onSdkResult(result);
						}
					}else {
						switch (resCode) {
						// Unlike the ticket flow, these codes return without sending the next row.
						case -409:
						case -901:
							Logger.pay("####### FAIL [ "+resCode+"] ########");
							sqlManager.deletePurchaseData(tid, userId);
							if(coreListner!=null){
								coreListner.onSdkResult(result);
							}
							return;
						// Other failures keep the row and move on to the next one without
						// notifying coreListner.
						default:
							break;
						}
					}
	
					// Sends the next row only if the current one was not the last, so the sequence
					// ends with index on the last row.
					if(index!=lastIndex){
						index++;
						HashMap<String, Object> data2 = purChaseData.get(index);
						String productnm2 = (String) data2.get("productnm");
						String mount2 = (String) data2.get("amount");
						String pid2 = (String) data2.get("pid");
						String tid2 = (String) data2.get("tid");
						String signatrue2 = (String) data2.get("signature");
						String pdata2 = (String) data2.get("pdata");
						Logger.pay("####### NEXT DATA [ "+pid2+"] ########");
						sdk.tranSaction(productnm2, Integer.parseInt(mount2), pid2, tid2, signatrue2, pdata2, this);
					}
				}
				catch (JSONException e) {
					Logger.e("JSONException", e);
					// On any parse failure, asks the SDK for the balance, with this manager as the
					// listener.
					sdk.baLance(this, true);
				}
				break;
	
			default:
				break;
			}
		}
	}

}
