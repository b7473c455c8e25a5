package kr.co.norlanex.elbevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;

import kr.co.norlanex.elbevik.global.R;
import kr.co.norlanex.elbevik.manager.PaymentManager;
import kr.co.norlanex.elbevik.manager.SqlManager;
import kr.co.norlanex.elbevik.payment.PayMentPlayStore;

/** J40-J47: balance and ticket, buying tickets and fish, re-sending, coupons, history, sharing. */
public class PaymentJobsTest extends AppTest {
	private static final String USER = "tester@example.com";

	@After
	public void unpaid() {
		ShadowIabHelper.orderId = null;
	}

	/** J40: the settings payment page shows balance and ticket; the store's fish count shows "-", then the count. */
	@Test
	public void balanceAndTicket() {
		server.creditFish(USER, 1500);
		server.grantTicket(USER, 32);
		home();
		subscriptions();
		assertTrue(waitFor(() -> "-".equals(fishCount())));
		back();
		back();
		login();
		paymentRow();
		assertTrue(waitFor(() -> shows(str(R.string.strStreamTickets)) && shows("1500")));
		back();
		store();
		assertTrue(waitFor(() -> "999+".equals(fishCount())));
	}

	/** J41: a monthly ticket: unpaid the store fails and nothing is sent; paid it reaches the server, once. */
	@Test
	public void buyTicket() {
		home();
		login();
		PayMentPlayStore store = subscriptions();
		String price = java.text.NumberFormat.getCurrencyInstance().format(0);
		assertTrue(waitFor(() -> ((TextView) store.findViewById(R.id.storeMaintopTxt)).getText().toString().endsWith(price + "||" + price + "||")));
		buy(1);
		assertTrue(waitFor(() -> dialogText(str(R.string.strPaymentError, 3)) != null));
		assertEquals(0, pending());
		closeDialog();
		ShadowIabHelper.orderId = "GPA.1";
		buy(1);
		assertTrue(waitFor(() -> dialogText("Your ticket is ready.") != null));
		assertEquals(0, pending());
		closeDialog();
		back();
		click(R.id.payMentTicketLayout);
		buy(1);
		assertTrue(waitFor(() -> dialogText(str(R.string.strPurchaseNoty)) != null));
	}

	/** J42: fish from the store button's hub: unpaid nothing is credited; paid the PAYMENT row goes out by TRANSACTIONII. */
	@Test
	public void buyFish() {
		home();
		login();
		store();
		click(R.id.payMentFishLayout);
		host.waitForActivity(PayMentPlayStore.class, WAIT);
		buy(0);
		assertTrue(waitFor(() -> dialogText(str(R.string.strPaymentError, 3)) != null));
		assertEquals(0, server.balance(USER));
		closeDialog();
		ShadowIabHelper.orderId = "GPA.2";
		buy(3);
		assertTrue(waitFor(() -> dialogText(str(R.string.strPayComplete)) != null));
		assertEquals(100, server.balance(USER));
		assertEquals(0, pending());
		closeDialog();
		back();
		click(R.id.payMentFishLayout);
		assertTrue(waitFor(() -> "100".equals(fishCount())));
	}

	/** J43: rows left in TICKET/PAYMENT go out when a fish count is created and are dropped when taken or refused (-901); a pending row blocks buying. */
	@Test
	public void resendUnconfirmed() {
		SqlManager sql = new SqlManager(app());
		sql.requestPurchaseTicket(32, 1, "Monthly ticket", 5900, "ticket_nope", "PLAYSTORE_OLD1", USER, 2, "sig", "{}", "1");
		sql.requestPurchaseTicket(16, 1, "30-day ticket", 9900, "ticket_streaming_30_1", "PLAYSTORE_OLD2", USER, 2, "sig", "{}", "2");
		sql.requestPurchaseData("500 fish", 500, "fish_g_a0003", "PLAYSTORE_OLD3", USER, 2, "sig", "{}");
		home();
		login();
		subscriptions();
		assertTrue(waitFor(() -> pending() == 0 && "500".equals(fishCount())));
		assertEquals(500, server.balance(USER));
		buy(1);
		assertTrue(waitFor(() -> dialogText(str(R.string.strPaymentError, 3)) != null));
		closeDialog();
		sql.requestPurchaseData("100 fish", 100, "fish_g_a0001", "PLAYSTORE_OLD4", USER, 2, "sig", "{}");
		buy(1);
		assertTrue(waitFor(() -> dialogText(str(R.string.strPaymentErrorNoty)) != null));
	}

	/** J44: the coupon page: empty refused before any call, TV field over HTTP, the other field through the SDK, errors shown. */
	@Test
	public void registerCoupon() {
		home();
		login();
		paymentRow();
		click(R.id.btnCoupon);
		host.waitForActivity(ElbeVikPayMent.class, WAIT);
		click(R.id.btnTvSubmit);
		assertNotNull(dialogText(str(R.string.strEdtCouponError)));
		closeDialog();
		type(R.id.edtTvCoupon, "WELCOME100");
		click(R.id.btnTvSubmit);
		assertTrue(waitFor(() -> dialogText("Coupon registered: welcome stamp, no fish") != null));
		closeDialog();
		assertTrue(waitFor(() -> host.top() instanceof ElbeVikSetting));
		click(R.id.btnCoupon);
		type(R.id.edtCoupon, "WELCOME100");
		click(R.id.btnSubmit);
		assertTrue(waitFor(() -> dialogText("This coupon has already been used.") != null));
		closeDialog();
		type(R.id.edtTvCoupon, "NOPE");
		click(R.id.btnTvSubmit);
		assertTrue(waitFor(() -> dialogText("Unknown coupon code.") != null));
		closeDialog();
		type(R.id.edtCoupon, "FREEFISH50");
		click(R.id.btnSubmit);
		assertTrue(waitFor(() -> dialogText("Coupon registered: event stamp, no fish") != null));
		assertEquals(0, server.balance(USER));
	}

	/** J45: my coupons: both tabs; a valid own coupon opens the register page filled in; once used it shows the error. */
	@Test
	public void myCoupons() {
		home();
		login();
		paymentRow();
		click(R.id.btnCoupon);
		assertTrue(waitFor(() -> host.top().findViewById(R.id.edtTvCoupon) != null));
		click(R.id.btnCoupon); // the coupon page's list button
		assertTrue(waitFor(() -> host.top() instanceof ElbeVikPayMent && shows("Welcome coupon")));
		Activity list = host.top();
		click(R.id.btnOtherCoupon);
		assertTrue(waitFor(() -> shows("Partner coupon") && !shows("Welcome coupon")));
		click(R.id.btnPororoCoupon);
		assertTrue(waitFor(() -> shows("Welcome coupon")));
		click(row("Old coupon"));
		assertNotNull(dialogText(str(R.string.strCouponUsedError)));
		closeDialog();
		click(row("Welcome coupon"));
		assertTrue(waitFor(() -> host.top() != list));
		assertEquals("WELCOME100", ((EditText) host.top().findViewById(R.id.edtTvCoupon)).getText().toString());
		click(R.id.btnTvSubmit);
		assertTrue(waitFor(() -> dialogText("Coupon registered") != null));
		closeDialog();
		assertTrue(waitFor(() -> host.top() == list));
		click(R.id.btnOtherCoupon);
		click(R.id.btnPororoCoupon);
		assertTrue(waitFor(() -> shows("Welcome coupon")));
		click(row("Welcome coupon"));
		assertNotNull(dialogText(str(R.string.strCouponUsedError)));
	}

	/** J46: ticket history in pages of 10 with "more", and the toggle to the purchase list. */
	@Test
	public void history() {
		for (int i = 0; i < 11; i++) server.grantTicket(USER, 16);
		home();
		login();
		paymentRow();
		click(R.id.btnPurchaseList);
		assertTrue(waitFor(() -> host.top() instanceof ElbeVikPayMent && rows() == 10));
		assertTrue(shows(str(R.string.strPaymentList, 11)));
		click(R.id.isMore);
		assertTrue(waitFor(() -> rows() == 11));
		Activity tickets = host.top();
		click(R.id.payList);
		assertTrue(waitFor(() -> host.top() != tickets && shows(str(R.string.strPaymentList, 0))));
		Activity purchases = host.top();
		click(R.id.payList);
		assertTrue(waitFor(() -> host.top() != purchases && shows(str(R.string.strPaymentList, 11))));
	}

	/** J47: the share button opens the KAKAO popup; logged in, after the kids lock, KakaoTalk gets the message and link. */
	@Test
	public void share() {
		home();
		click(R.id.kakaoLink);
		assertTrue(waitFor(() -> host.top() instanceof ElbeVikPopUp && host.top().findViewById(R.id.loginBtn).isShown()));
		back();
		login();
		click(R.id.kakaoLink);
		assertTrue(waitFor(() -> host.top() instanceof ElbeVikPopUp && host.top().findViewById(R.id.kakaoBtn).isShown()));
		click(R.id.kakaoBtn);
		passKidsLock();
		assertTrue(waitFor(() -> !host.outside.isEmpty()));
		Intent share = host.outside.get(host.outside.size() - 1);
		assertEquals("com.kakao.talk", share.getPackage());
		assertEquals("Watch with me!\n" + server.baseUrl() + "/web/share", share.getStringExtra(Intent.EXTRA_TEXT));
	}

	// ---- helpers ----

	private void back() {
		host.top().onBackPressed();
		host.settle();
	}

	/** Home → settings (after the kids lock) → the Payments and Tickets row. */
	private void paymentRow() {
		click(R.id.settingBtn);
		passKidsLock();
		assertNotNull(host.waitForActivity(ElbeVikSetting.class, WAIT));
		ListView list = (ListView) host.top().findViewById(R.id.setting_list);
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertTrue(waitFor(() -> host.top().findViewById(R.id.txtBalance) != null));
	}

	/** Home → the store button → the kids lock → the store hub (fish, tickets, coupon). */
	private void store() {
		click(R.id.storeBtn);
		passKidsLock();
		assertNotNull(host.waitForActivity(kr.co.norlanex.elbevik.payment.PayMentStore.class, WAIT));
	}

	/** The hub's ticket tile: the subscription store. */
	private PayMentPlayStore subscriptions() {
		store();
		click(R.id.payMentTicketLayout);
		return host.waitForActivity(PayMentPlayStore.class, WAIT);
	}

	/** Taps the buy image of a store row and passes the kids lock. */
	private void buy(int row) {
		ViewGroup goods = (ViewGroup) host.top().findViewById(R.id.goodsLayout);
		touch(goods.getChildAt(row).findViewById(R.id.purchaseBtn));
		passKidsLock();
	}

	private String fishCount() {
		View v = host.top().findViewById(R.id.fishCount);
		return v == null ? null : ((TextView) ((ViewGroup) v).getChildAt(0)).getText().toString();
	}

	private int pending() {
		PaymentManager pm = new PaymentManager(app());
		return pm.purchaseTicketSize(USER) + pm.purchaseDataSize(USER);
	}

	private void closeDialog() {
		click(dialog().findViewById(R.id.noticeLeft));
	}

	private void type(int id, String s) {
		((EditText) host.top().findViewById(id)).setText(s);
	}

	private int rows() {
		return ((ListView) host.top().findViewById(R.id.payment_list)).getAdapter().getCount();
	}

	/** The tappable coupon group of the list row showing this title, scrolling the list to it. */
	private View row(String title) {
		ListView list = (ListView) host.top().findViewById(R.id.coupon_list);
		for (int i = 0; text(title) == null && i < list.getCount(); i++) {
			list.setSelection(i);
			host.settle();
		}
		View v = text(title);
		while (v != null && v.getId() != R.id.couponLayout) v = (View) v.getParent();
		return v;
	}
}
