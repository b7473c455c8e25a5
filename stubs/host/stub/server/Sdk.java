// Stand-in for the SDK portal and download server that the missing native library
// (com.elbevik.sdk.core.ElbeVikPortal / ElbeVik natives) talks to: POST /sdk/<native method name>
// with the Java parameter names as form keys, answered with the SDK result envelope; and
// GET /sdk/downLoad returning an episode's media bytes.
package stub.server;

import static stub.server.StubServer.fail;
import static stub.server.StubServer.login;
import static stub.server.StubServer.obj;
import static stub.server.StubServer.ok;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

@SuppressWarnings("unchecked")
final class Sdk {
	private Sdk() {
	}

	static StubServer.Reply call(StubServer s, StubServer.Req r, String name) {
		if (name.equals("downLoad")) return downLoad(s, r);
		Map<String, Object> res = answer(s, r, name, r.form);
		if (res == null) return StubServer.Reply.text(404, "text/plain", "no such SDK call: " + name);
		return StubServer.Reply.text(200, "application/json", Json.write(res));
	}

	private static boolean consumer(StubServer s, Map<String, String> f) {
		Object key = ((Map<String, Object>) s.data.get("consumers")).get(f.get("appId"));
		return key != null && key.equals(f.get("secureKey"));
	}

	private static boolean password(String p) {
		return p != null && p.length() >= 6 && p.length() <= 15;
	}

	private static Map<String, Object> answer(StubServer s, StubServer.Req r, String name, Map<String, String> f) {
		StubServer.Account a = r.acct;
		long now = System.currentTimeMillis();
		switch (name) {
		case "checkDevice":
			if (!consumer(s, f)) return fail(r, -403, "This app is not registered.");
			s.record("device", obj("key", f.get("appVer")));
			return ok(r, obj("uuId", f.get("uuId")));
		case "requestToken":
			if (!consumer(s, f)) return fail(r, -403, "This app is not registered.");
			return ok(r, obj("request_token", s.issue("", "request", StubServer.REQUEST_SECONDS), "expires_in", StubServer.REQUEST_SECONDS));
		case "accessToken": {
			if (s.valid(r.token, "request") == null) return fail(r, -401, "Please request a token first.");
			StubServer.Account acc = s.accounts.get(f.getOrDefault("email", "").toLowerCase());
			if (acc == null || !acc.password.equals(f.get("password"))) return fail(r, -400, "The e-mail or password is incorrect.");
			s.tokens.remove(r.token);
			return ok(r, s.tokenPair(acc));
		}
		case "refreshToken": {
			StubServer.Tok t = s.valid(f.get("refreshToken"), "refresh");
			if (t == null) return fail(r, 401, "Please log in again.");
			s.revoke(f.get("refreshToken"));
			return ok(r, s.tokenPair(s.accounts.get(t.email)));
		}
		case "unAuthorize":
			if (a != null) s.revoke(r.token);
			return ok(r, null);
		case "isAuthorized":
			return ok(r, obj("IsAuthorized", a != null));
		case "tokenInfo":
			if (a == null) return login(r);
			return ok(r, obj("Email", a.email, "EmailCert", a.emailCert, "expires_in", (s.tokens.get(r.token).expires - now) / 1000));
		case "checkEmail":
			return ok(r, obj("IsExist", s.accounts.containsKey(f.getOrDefault("email", "").toLowerCase())));
		case "registPotal": {
			String email = f.getOrDefault("email", "").toLowerCase();
			if (!consumer(s, f)) return fail(r, -403, "This app is not registered.");
			if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return fail(r, -400, "Please enter a valid e-mail.");
			if (s.accounts.containsKey(email)) return fail(r, -400, "This e-mail is already registered.");
			if (!password(f.get("password"))) return fail(r, -400, "The password must have 6 to 15 characters.");
			return ok(r, s.tokenPair(s.newAccount(email, f.get("password"))));
		}
		case "findPassword": {
			StubServer.Account acc = s.accounts.get(f.getOrDefault("email", "").toLowerCase());
			// a refusal the page shows as is: ErrorCode 0 (MEMBER shows the system error for any other code)
			if (acc == null) return fail(r, 0, "This e-mail is not registered.");
			s.record("mail", obj("to", acc.email, "kind", "password"));
			return ok(r, null);
		}
		case "mailCert":
			if (a == null) return login(r);
			s.record("mail", obj("to", a.email, "kind", "cert"));
			return ok(r, null);
		case "resetPassword":
			if (a == null) return login(r);
			if (!a.password.equals(f.get("originPassword"))) return fail(r, -400, "The current password is incorrect.");
			if (!password(f.get("renewPassword"))) return fail(r, -400, "The password must have 6 to 15 characters.");
			a.password = f.get("renewPassword");
			return ok(r, null);
		case "Balance":
			return a == null ? login(r) : ok(r, obj("Balance", a.balance));
		case "Transaction":
		case "TransactionII": {
			if (a == null) return login(r);
			String tid = f.getOrDefault("tID", "");
			Object fish = ((Map<String, Object>) s.data.get("fish")).get(f.get("pID"));
			if (fish == null || tid.isEmpty()) return fail(r, -901, "Unknown product.");
			// The same transaction reported again (the client re-sends its queue) credits nothing more.
			if (!s.tids.containsKey(tid)) {
				a.balance += (Long) fish;
				s.tids.put(tid, obj("email", a.email, "pID", f.get("pID"), "amount", fish));
			}
			return ok(r, obj("PostBalance", a.balance, "TransactionId", tid));
		}
		case "CouponRegist":
			return a == null ? login(r) : Api.registerCoupon(s, r, a, f.getOrDefault("coupon", "").trim());
		case "ParticipateEvent": {
			if (a == null) return login(r);
			String code = f.getOrDefault("eventCode", "");
			Object title = ((Map<String, Object>) s.data.get("events")).get(code);
			long amount = Api.parse(f.get("amount"));
			if (title == null || amount < 0) return fail(r, -404, "This event is not open.");
			if (a.events.contains(code)) return fail(r, -400, "You have already joined this event.");
			if (a.balance < amount) return fail(r, -400, "Not enough fish.");
			a.balance -= amount;
			a.events.add(code);
			Map<String, Object> res = ok(r, obj("PostBalance", a.balance));
			res.put("Message", "Thank you for joining " + title + ".");
			return res;
		}
		case "pushRegist":
			if (!consumer(s, f)) return fail(r, -403, "This app is not registered.");
			s.pushRegs.put(f.get("uuId"), obj("token", f.get("token"), "type", f.get("type"), "pushS", f.get("pushS"), "email", a == null ? null : a.email));
			return ok(r, null);
		case "pushUnRegist":
			if (!consumer(s, f)) return fail(r, -403, "This app is not registered.");
			return s.pushRegs.remove(f.get("uuId")) == null ? fail(r, -404, "This device is not registered.") : ok(r, null);
		case "pushRegisted":
			s.record("push", obj("nId", f.get("nId"), "opened", now));
			return ok(r, null);
		default:
			return null;
		}
	}

	/** Media bytes of a video the user may download: free downloads, or paid ones the user bought. */
	private static StubServer.Reply downLoad(StubServer s, StubServer.Req r) {
		String key = r.query.getOrDefault("videoKey", "");
		if (key.contains("&")) key = key.substring(0, key.indexOf('&')); // the client glues "&market=2" on
		Map<String, Object> ep = s.episodes.get(Api.parse(r.query.get("videoId")));
		if (ep == null) ep = s.episodesByKey.get(key);
		if (ep == null) return StubServer.Reply.text(404, "application/json", "{\"errorcode\":-404}");
		long type = StubServer.charge(ep, 2);
		StubServer.Account a = s.accounts.get(r.query.getOrDefault("userId", "").toLowerCase());
		if (type == 128 || a == null || (type == 32 && !s.purchased(a, (String) ep.get("VideoUri"), 2)))
			return StubServer.Reply.text(403, "application/json", "{\"errorcode\":-410}");
		StubServer.Reply rep = StubServer.bytes(r, s.file("/stub/media/" + ep.getOrDefault("Media", "clip.mp4")), "video/mp4");
		// the episode's details, which the SDK keeps in its file list (subtitle "<Title>|<IPPrefix>|<SubTitle>")
		rep.headers.put("X-Title", URLEncoder.encode(String.valueOf(ep.get("Title")), StandardCharsets.UTF_8));
		rep.headers.put("X-SubTitle", URLEncoder.encode(ep.get("Title") + "|" + ep.get("IPPrefix") + "|" + ep.get("SubTitle"), StandardCharsets.UTF_8));
		return rep;
	}
}
