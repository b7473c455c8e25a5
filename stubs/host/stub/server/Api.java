// Stand-in for the app's main API server (NetDto.HOST, /api/...) and portal REST server
// (NetDto.PORTAL, /api/Apps, /api/Membership, /api/Account), the ad description server read by
// JalvodexAD and the video upload service of WecanDeoUpload: JSON answers built from the stub
// server's in-memory state.
package stub.server;

import static stub.server.StubServer.fail;
import static stub.server.StubServer.login;
import static stub.server.StubServer.obj;
import static stub.server.StubServer.ok;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

@SuppressWarnings("unchecked")
final class Api {
	private Api() {
	}

	static String date(long millis) {
		return DateTimeFormatter.ISO_LOCAL_DATE_TIME.format(LocalDateTime.ofInstant(Instant.ofEpochMilli(millis), ZoneOffset.UTC).withNano(0));
	}

	static List<Object> list(StubServer s, String key) {
		return (List<Object>) s.data.get(key);
	}

	/** One page of a list by top/skip, in the shape NOTICE, HELP, PURCHASELIST and COUPONLIST share. */
	static Map<String, Object> page(StubServer.Req r, List<?> all) {
		int top = r.num("top", 10), skip = r.num("skip", 0), n = all.size();
		List<Object> items = new ArrayList<>(all.subList(Math.min(skip, n), Math.min(skip + top, n)));
		return obj("TotalCount", (long) n, "IsMore", skip + top < n, "Items", items);
	}

	/** The answer for path, or null when the path is not one of these APIs. */
	static Object call(StubServer s, StubServer.Req r, String path) {
		StubServer.Account a = r.acct;
		switch (path) {
		case "/api/Intro":
			return ok(r, obj("AppConfig", s.data.get("appConfig")));
		case "/api/Main/Ver2":
			return main(s, r);
		case "/api/Member/MyMain":
			return a == null ? login(r) : myMain(s, r);
		case "/api/Season": {
			for (Object o : list(s, "characters")) {
				Map<String, Object> ch = (Map<String, Object>) o;
				if ((Long) ch.get("Id") == r.num("pid", -1)) {
					List<Object> items = new ArrayList<>();
					for (Object se : (List<Object>) ch.get("seasons")) {
						Map<String, Object> m = new java.util.LinkedHashMap<>((Map<String, Object>) se);
						m.remove("episodes");
						items.add(m);
					}
					return ok(r, obj("TitleImage", ch.get("TitleImage"), "Pid", ch.get("Id"), "Items", items));
				}
			}
			return fail(r, -404, "No such series.");
		}
		case "/api/Video": {
			for (Object o : list(s, "characters")) {
				for (Object se : (List<Object>) ((Map<String, Object>) o).get("seasons")) {
					Map<String, Object> season = (Map<String, Object>) se;
					if ((Long) season.get("Id") != r.num("sid", -1)) continue;
					List<Object> items = new ArrayList<>();
					for (Object e : (List<Object>) season.get("episodes")) items.add(s.content((Map<String, Object>) e));
					Map<String, Object> res = ok(r, obj("TitleImage", season.get("TitleImage"), "SeasonSubImage", season.get("SeasonSubImage"), "Items", items));
					res.put("UsingTicket", s.usingTicket(a));
					return res;
				}
			}
			return fail(r, -404, "No such season.");
		}
		case "/api/Video/Favorites": {
			if (a == null) return login(r);
			List<Object> items = new ArrayList<>();
			for (Object id : a.favorites) if (s.episodes.containsKey(id)) items.add(s.content(s.episodes.get(id)));
			Map<String, Object> res = ok(r, obj("Items", items));
			res.put("UsingTicket", s.usingTicket(a));
			return res;
		}
		case "/api/Notice":
		case "/api/CustomerHelp": {
			List<Object> all = new ArrayList<>(list(s, path.equals("/api/Notice") ? "notices" : "help"));
			all.sort(Comparator.comparingLong(o -> -(Long) ((Map<String, Object>) o).get("Id")));
			return ok(r, page(r, all));
		}
		case "/api/CustomerHelp/Question": {
			// The question is free text sent raw, so it may hold & and =: take it between its key and UserAgent.
			int q = r.body.indexOf("Question="), ua = r.body.lastIndexOf("&UserAgent=");
			String email = r.form.getOrDefault("Email", "");
			if (email.isEmpty() || q < 0 || ua < q) return fail(r, -400, "Please enter your e-mail and question.");
			s.record("question", obj("Email", email, "Question", r.body.substring(q + 9, ua), "UUID", r.form.get("UUID"),
					"HFP", r.form.get("HFP"), "MFP", r.form.get("MFP"), "UFE", r.form.get("UFE"), "Date", date(System.currentTimeMillis())));
			return ok(r, null);
		}
		case "/api/Video/CheckPurchase": {
			if (a == null) return login(r);
			String key = r.form.get("key");
			long type = parse(r.form.get("ProductType"));
			if (!s.episodesByKey.containsKey(key)) return fail(r, -404, "No such video.");
			Map<String, Object> res = ok(r, obj("IsPurchased", s.purchased(a, key, type) || (type == 1 && s.ticket(a) != null)));
			res.put("UsingTicket", s.usingTicket(a));
			return res;
		}
		case "/api/Video/Purchase":
			return a == null ? login(r) : purchase(s, r, a);
		case "/api/Member/CheckTicket": {
			if (a == null) return login(r);
			Map<String, Object> t = s.ticket(a);
			Map<String, Object> res = ok(r, t == null ? obj("OrderType", 0L, "ProductType", 0L, "Market", 0L)
					: obj("OrderType", t.get("OrderType"), "ProductType", t.get("ProductType"), "Market", t.get("Market")));
			res.put("UsingTicket", s.usingTicket(a));
			return res;
		}
		case "/api/Member/PurchaseTicket":
			return a == null ? login(r) : purchaseTicket(s, r, a);
		case "/api/Member/PurchaseTicketList":
		case "/api/Member/PurchaseList": {
			if (a == null) return login(r);
			boolean tickets = path.endsWith("TicketList");
			List<Object> rows = new ArrayList<>();
			List<Map<String, Object>> src = tickets ? a.tickets : a.purchases;
			for (int i = src.size() - 1; i >= 0; i--) {
				Map<String, Object> p = src.get(i);
				long start = (Long) p.get("Start");
				rows.add(obj("DisplayOrder", (long) rows.size() + 1, "HasBadge", tickets && p == s.ticket(a),
						"SubTitle", date(start) + "~" + date(tickets ? (Long) p.get("End") : start),
						"VideoKey", tickets ? "" : p.get("key"), "HasThumbnail", !tickets, "Id", (long) i + 1, "BadgeCount", 0L,
						"ContentBody", "Purchased : " + date(start).substring(0, 10),
						"Title", tickets ? p.get("Name") : p.get("Title"), "ThumbnailUri", tickets ? "" : "/App_Content/Images/tile.png"));
			}
			return ok(r, page(r, rows));
		}
		case "/api/Member/CouponRegist":
			return a == null ? login(r) : registerCoupon(s, r, a, r.form.getOrDefault("CouponCode", "").trim());
		case "/api/Coupon": {
			if (a == null) return login(r);
			List<Object> rows = new ArrayList<>();
			for (Object o : list(s, "coupons")) {
				Map<String, Object> c = (Map<String, Object>) o;
				if ((Long) c.get("Type") != r.num("couponType", 3)) continue;
				long days = ChronoUnit.DAYS.between(LocalDate.now(), LocalDateTime.parse((String) c.get("ExpiredAt")).toLocalDate());
				rows.add(obj("ImageUrl", c.get("ImageUrl"), "Title", c.get("Title"), "Issuer", c.get("Issuer"), "TargetLink", c.get("TargetLink"),
						"ExpiredAt", c.get("ExpiredAt"), "Code", c.get("Code"), "Description", c.get("Description"),
						"IsUsed", s.couponsUsed.containsKey(c.get("Code")), "RemainDays", Math.max(0, days)));
			}
			return ok(r, page(r, rows));
		}
		case "/api/Member/CheckAttendEvent":
			return a == null ? login(r) : attend(s, r, a);
		case "/api/Main/KakaoLinkUrl": {
			Map<String, Object> res = ok(r, null);
			res.put("LinkUrl", s.data.get("kakaoLinkUrl"));
			return res;
		}
		case "/api/Video/Playing":
			return playing(s, r, a);
		case "/api/Video/Played": {
			Map<String, Object> play = s.plays.get(parse(r.form.get("PlayerId")));
			if (play == null) return fail(r, -404, "No such play.");
			play.put("ClosedOn", date(System.currentTimeMillis()));
			return ok(r, null);
		}
		// ---- portal REST (NetDto.PORTAL) ----
		case "/api/Apps":
			return ok(r, obj("Items", s.data.get("familyApps")));
		case "/api/Membership/Profile":
			if (a == null) return login(r);
			return a.profile == null ? fail(r, -404, "No profile yet.") : ok(r, profile(a));
		case "/api/Membership/RegistProfile":
			return a == null ? login(r) : registProfile(s, r, a);
		case "/api/Account/Balance":
			s.record("balance", obj("IsNew", r.form.get("IsNew")));
			return a == null ? login(r) : ok(r, obj("Balance", a.balance));
		// ---- ad description (JalvodexAD) and upload (WecanDeoUpload) ----
		case "/api/Advert":
			return obj(); // no ad to serve
		case "/web/v3/uploadToken.json": {
			String token = UUID.randomUUID().toString();
			s.uploadTokens.add(token);
			String b = s.baseUrl() + "/web/v3/";
			return obj("uploadInfo", obj("uploadUrl", b + "upload", "uploadCancelUrl", b + "uploadCancel", "adUploadUrl", b + "adUpload", "token", token));
		}
		case "/web/v3/upload": {
			if (!s.uploadTokens.remove(r.query.get("token")) || r.ctype == null) return obj("result", "fail", "error", "invalid token");
			Map<String, Object> parts = StubServer.multipart(r);
			Map<String, Object> kept = obj("videoId", s.nextId++);
			for (Map.Entry<String, Object> e : parts.entrySet())
				kept.put(e.getKey(), e.getValue() instanceof byte[] ? (Object) (long) ((byte[]) e.getValue()).length : e.getValue());
			s.record("upload", kept);
			return obj("result", "success", "videoId", kept.get("videoId"));
		}
		default:
			return null;
		}
	}

	static long parse(String v) {
		try {
			return Long.parseLong(v == null ? "" : v.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private static Map<String, Object> main(StubServer s, StubServer.Req r) {
		List<Object> tiles = new ArrayList<>();
		for (Object t : list(s, "home")) {
			List<Object> inner = new ArrayList<>();
			for (Object o : (List<Object>) t) {
				Map<String, Object> item = (Map<String, Object>) o;
				inner.add(item.containsKey("episode") ? s.content(s.episodes.get(item.get("episode"))) : item);
			}
			tiles.add(obj("InnerItems", inner));
		}
		long latest = parse(r.query.get("latestNid")), unread = 0;
		for (Object n : list(s, "notices")) if ((Long) ((Map<String, Object>) n).get("Id") > latest) unread++;
		// A pushed popup id wins; otherwise the main popup comes with the first build of the page only.
		Object popup = null;
		s.record("main", obj("isScheme", r.query.get("isScheme"), "popupId", r.query.get("popupId")));
		long pid = r.query.containsKey("popupId") ? parse(r.query.get("popupId")) : "true".equals(r.query.get("isRefresh")) ? -1 : (Long) s.data.get("mainPopup");
		for (Object p : list(s, "popups")) if ((Long) ((Map<String, Object>) p).get("Id") == pid) popup = p;
		Map<String, Object> res = ok(r, obj("UnreadNoticeCount", unread, "Section", obj("Items", tiles), "BannerInfo", s.data.get("banner"),
				"PopupInfo", popup, "AppImages", s.data.get("appImages")));
		res.put("UsingTicket", s.usingTicket(r.acct));
		res.put("VideoUrlFormat", s.data.get("videoUrlFormat"));
		return res;
	}

	private static Map<String, Object> myMain(StubServer s, StubServer.Req r) {
		StubServer.Account a = r.acct;
		Map<String, Object> p = null;
		if (a.profile != null) {
			LocalDate birth = LocalDateTime.parse((String) a.profile.get("Birthday")).toLocalDate();
			p = obj("Age", ChronoUnit.YEARS.between(birth, LocalDate.now()), "Id", a.profile.get("Id"), "Mid", a.mid,
					"Name", a.profile.get("FirstName"), "Birthday", a.profile.get("Birthday"), "Gender", a.profile.get("Gender"),
					"CreatedOn", a.profile.get("CreatedOn"), "ImagePath", a.photo == null ? "" : "PROFILE_" + a.profile.get("Id"),
					"RoomName", a.profile.get("RoomName"));
		}
		return ok(r, obj("FavoriteVideoCount", (long) a.favorites.size(), "FavoriteVideoThumbnail",
				a.favorites.isEmpty() ? null : s.episodes.get(a.favorites.get(0)).get("VideoUri"), "Items", s.data.get("myroom"), "Profile", p));
	}

	private static Map<String, Object> purchase(StubServer s, StubServer.Req r, StubServer.Account a) {
		String key = r.form.get("key");
		long type = parse(r.form.get("ProductType"));
		Map<String, Object> ep = s.episodesByKey.get(key);
		if (ep == null || (type != 1 && type != 2)) return fail(r, -404, "No such video.");
		boolean paid = type == 1 ? StubServer.charge(ep, 0) == 2 : StubServer.charge(ep, 2) == 32;
		long price = StubServer.charge(ep, type == 1 ? 1 : 3);
		if (!paid) return fail(r, -400, "This video is not for sale.");
		for (Map<String, Object> p : a.purchases)
			if (p.get("key").equals(key) && (Long) p.get("ProductType") == type) return ok(r, obj("TransactionId", p.get("TransactionId"), "PostBalance", a.balance));
		if (a.balance < price) return fail(r, -400, "Not enough fish.");
		a.balance -= price;
		String tid = "TX" + (s.nextId++);
		a.purchases.add(obj("TransactionId", tid, "key", key, "ProductType", type, "Title", ep.get("Title"), "Price", price, "Start", System.currentTimeMillis()));
		return ok(r, obj("TransactionId", tid, "PostBalance", a.balance));
	}

	private static Map<String, Object> purchaseTicket(StubServer s, StubServer.Req r, StubServer.Account a) {
		String tid = r.form.getOrDefault("TID", "");
		Map<String, Object> product = (Map<String, Object>) ((Map<String, Object>) s.data.get("tickets")).get(r.form.get("PID"));
		Map<String, Object> res;
		if (tid.isEmpty() || product == null || (Long) product.get("OrderType") != parse(r.form.get("OrderType"))) {
			res = fail(r, -901, "Unknown ticket product.");
		} else if (!r.form.getOrDefault("InitializedOn", "").matches("\\d+")) {
			res = fail(r, -400, "The purchase time is missing.");
		} else {
			// Reported again for the same transaction: answer as the first time, grant nothing more.
			if (!s.tids.containsKey(tid)) s.tids.put(tid, s.addTicket(a, tid, (Long) product.get("OrderType"), parse(r.form.get("ProductType")), 2));
			res = ok(r, null);
			res.put("Message", "Your ticket is ready.");
		}
		return res;
	}

	/** Registers a coupon code once (shared by the HTTP and the SDK coupon calls). */
	static Map<String, Object> registerCoupon(StubServer s, StubServer.Req r, StubServer.Account a, String code) {
		for (Object o : list(s, "coupons")) {
			Map<String, Object> c = (Map<String, Object>) o;
			if (!c.get("Code").equals(code)) continue;
			if (s.couponsUsed.containsKey(code)) return fail(r, -400, "This coupon has already been used.");
			if (LocalDateTime.parse((String) c.get("ExpiredAt")).isBefore(LocalDateTime.now())) return fail(r, -400, "This coupon has expired.");
			s.couponsUsed.put(code, a.email);
			a.balance += (Long) c.get("Fish");
			Map<String, Object> res = ok(r, obj("Balance", a.balance));
			res.put("Message", "Coupon registered: " + c.get("Description"));
			return res;
		}
		return fail(r, -404, "Unknown coupon code.");
	}

	private static Map<String, Object> attend(StubServer s, StubServer.Req r, StubServer.Account a) {
		Map<String, Object> ev = (Map<String, Object>) s.data.get("attendance");
		boolean open = ev != null && LocalDateTime.parse((String) ev.get("EventEndDate")).isAfter(LocalDateTime.now());
		// One stamp a day: a second visit the same day gets no popup.
		if (!open || !a.attended.add(LocalDate.now().toString())) return ok(r, null);
		String meta = Json.write(obj("AttendCount", String.valueOf(a.attended.size()), "EventEndDate", ev.get("EventEndDate")));
		return ok(r, obj("PurchaseBtn", false, "Id", ev.get("Id"), "Title", ev.get("Title"), "ImageUrl", ev.get("ImageUrl"), "MetaData", meta));
	}

	private static Map<String, Object> playing(StubServer s, StubServer.Req r, StubServer.Account a) {
		Map<String, Object> ep = s.episodesByKey.get(r.form.get("key"));
		if (ep == null) return fail(r, -404, "No such video.");
		long type = StubServer.charge(ep, 0), price = StubServer.charge(ep, 1);
		String key = (String) ep.get("VideoUri");
		if (type == 8 || type == 4) return fail(r, -403, "This video plays only after download.");
		if (Boolean.TRUE.equals(ep.get("Forbidden"))) return fail(r, -403, "This video can't be played now.");
		if (type == 2 && price > 0 && !s.purchased(a, key, 1) && s.ticket(a) == null) return fail(r, -403, "Please buy this video first.");
		long id = s.nextId++;
		boolean external = Boolean.TRUE.equals(ep.get("IsExternalVideo"));
		s.plays.put(id, obj("PlayerId", id, "key", key, "UUID", r.form.get("UUID"), "IsTVCast", r.form.get("IsTVCast"),
				"Previous", r.form.get("PlayerId"), "Email", a == null ? null : a.email, "OpenedOn", date(System.currentTimeMillis())));
		return ok(r, obj("PlayUrl", external ? key : s.baseUrl() + "/media/" + ep.getOrDefault("Media", "clip.mp4"),
				"IsPreview", type == 2 && price == 0 && s.ticket(a) == null, "PlayerId", id));
	}

	static Map<String, Object> profile(StubServer.Account a) {
		Map<String, Object> p = a.profile;
		return obj("Id", p.get("Id"), "FirstName", p.get("FirstName"), "LastName", p.get("LastName"), "RoomName", p.get("RoomName"),
				"Birthday", p.get("Birthday"), "Gender", p.get("Gender"), "HasImage", a.photo != null);
	}

	private static Map<String, Object> registProfile(StubServer s, StubServer.Req r, StubServer.Account a) {
		if (r.ctype == null || !r.ctype.startsWith("multipart/")) return fail(r, -400, "Bad request.");
		Map<String, Object> parts = StubServer.multipart(r);
		String birthday = (String) parts.get("Birthday");
		try {
			LocalDate.parse(birthday);
		} catch (RuntimeException e) {
			return fail(r, -400, "Please enter a birthday.");
		}
		if (a.profile == null) {
			long max = 0;
			for (StubServer.Account o : s.accounts.values()) if (o.profile != null) max = Math.max(max, (Long) o.profile.get("Id"));
			a.profile = obj("Id", max + 1, "CreatedOn", date(System.currentTimeMillis()));
		}
		for (String k : new String[] {"FirstName", "LastName", "RoomName"}) a.profile.put(k, parts.getOrDefault(k, ""));
		a.profile.put("Gender", "true".equals(parts.get("Gender")));
		a.profile.put("Birthday", birthday + "T00:00:00");
		if ("true".equals(parts.get("DeleteImage"))) a.photo = null;
		for (Map.Entry<String, Object> e : parts.entrySet()) if (e.getKey().startsWith("bytes:")) a.photo = (byte[]) e.getValue();
		return ok(r, profile(a));
	}
}
