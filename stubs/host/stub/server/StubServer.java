// Stand-in for every remote server the app talks to: the main API (NetDto.HOST), the portal REST API
// (NetDto.PORTAL), the portal web pages (Core.POTAL_URL), the SDK portal and download server behind
// the missing native library (/sdk/...), the ad description (JalvodexAD) and the video upload
// service (WecanDeoUpload). One com.sun.net.httpserver server on 127.0.0.1, seeded from
// /stub/data.json on the class path, keeping accounts, tokens, balances, tickets and the rest in memory.
package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings("unchecked")
public class StubServer {
	static final long ACCESS_SECONDS = 3600, REFRESH_SECONDS = 14 * 86400, REQUEST_SECONDS = 600;
	static final long DAY = 86400000L;

	private static StubServer instance;

	private final HttpServer http;
	private final String base;
	private final Map<String, byte[]> files = new HashMap<>();
	private final Object gate = new Object();
	private boolean held;

	// State, rebuilt by reset(); guarded by this.
	Map<String, Object> data;
	Map<String, Account> accounts;
	Map<String, Tok> tokens;
	Map<Long, Map<String, Object>> episodes;
	Map<String, Map<String, Object>> episodesByKey;
	Map<Long, Map<String, Object>> plays;
	Map<String, String> couponsUsed;
	Map<String, Object> tids;
	Map<String, Map<String, Object>> pushRegs;
	Map<String, List<Map<String, Object>>> received;
	Set<String> uploadTokens;
	long nextId;

	static final class Account {
		String email, password;
		long mid, balance;
		boolean emailCert;
		List<Object> favorites;
		Map<String, Object> profile;
		byte[] photo;
		final List<Map<String, Object>> purchases = new ArrayList<>(), tickets = new ArrayList<>();
		final Set<String> attended = new HashSet<>(), events = new HashSet<>();
	}

	static final class Tok {
		String email, kind, pair;
		long expires;
	}

	/** Starts the one server (once per class loader) and points elbevik.host, elbevik.portal.host, elbevik.sdk.host and elbevik.upload.host at it. */
	public static synchronized StubServer start() {
		if (instance == null) {
			try {
				instance = new StubServer(Integer.parseInt(System.getProperty("stub.port", "0")));
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		System.setProperty("elbevik.host", instance.base);
		System.setProperty("elbevik.portal.host", instance.base);
		System.setProperty("elbevik.sdk.host", instance.base);
		System.setProperty("elbevik.upload.host", instance.base);
		return instance;
	}

	public static void main(String[] args) throws InterruptedException {
		System.out.println(start().baseUrl());
		Thread.currentThread().join();
	}

	private StubServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		base = "http://127.0.0.1:" + http.getAddress().getPort();
		http.createContext("/", this::handle);
		http.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		}));
		reset();
		// Started from a daemon thread, so the server's dispatcher thread is a daemon too and never keeps a JVM alive.
		Thread starter = new Thread(http::start);
		starter.setDaemon(true);
		starter.start();
		try {
			starter.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	public String baseUrl() {
		return base;
	}

	/** Reseeds every account, token, balance, ticket and record from /stub/data.json. */
	public synchronized void reset() {
		data = (Map<String, Object>) Json.parse(new String(file("/stub/data.json"), StandardCharsets.UTF_8).replace("{host}", base));
		accounts = new LinkedHashMap<>();
		for (Object o : (List<Object>) data.get("accounts")) {
			Map<String, Object> a = (Map<String, Object>) o;
			Account acc = new Account();
			acc.email = (String) a.get("email");
			acc.password = (String) a.get("password");
			acc.mid = (Long) a.get("mid");
			acc.emailCert = Boolean.TRUE.equals(a.get("emailCert"));
			acc.favorites = (List<Object>) a.get("favorites");
			acc.profile = (Map<String, Object>) a.get("profile");
			accounts.put(acc.email, acc);
		}
		episodes = new LinkedHashMap<>();
		episodesByKey = new HashMap<>();
		for (Object c : (List<Object>) data.get("characters")) {
			Map<String, Object> ch = (Map<String, Object>) c;
			for (Object s : (List<Object>) ch.get("seasons")) {
				for (Object e : (List<Object>) ((Map<String, Object>) s).get("episodes")) {
					Map<String, Object> ep = (Map<String, Object>) e;
					ep.put("IPPrefix", ch.get("IPPrefix"));
					episodes.put((Long) ep.get("Id"), ep);
					episodesByKey.put((String) ep.get("VideoUri"), ep);
				}
			}
		}
		tokens = new HashMap<>();
		plays = new LinkedHashMap<>();
		couponsUsed = new HashMap<>();
		tids = new HashMap<>();
		pushRegs = new HashMap<>();
		received = new HashMap<>();
		uploadTokens = new HashSet<>();
		nextId = 1000;
		holdDownloads(false);
	}

	// ---- test hooks (only test code calls these) ----

	/** Adds fish to an account's balance, as a completed purchase would. */
	public synchronized void creditFish(String email, int n) {
		accounts.get(email).balance += n;
	}

	/** Gives an account a 30-day stream ticket; orderType 16 = single, 32 = monthly subscription. */
	public synchronized void grantTicket(String email, int orderType) {
		addTicket(accounts.get(email), "TEST_" + (nextId++), orderType, 1, 2);
	}

	/** Makes every token of an account expire now (the client then gets AuthInfo.IsAuth=false). */
	public synchronized void expireTokens(String email) {
		for (Tok t : tokens.values()) if (t.email.equals(email)) t.expires = 0;
	}

	/** Ends the account's tickets now, as a lapsed subscription does. */
	public synchronized void endTickets(String email) {
		for (Map<String, Object> t : accounts.get(email).tickets) t.put("End", System.currentTimeMillis() - 1);
	}

	/** From now on (until reset) the server refuses to play the video of this key. */
	public synchronized void forbid(String key) {
		episodesByKey.get(key).put("Forbidden", true);
	}

	/** From now on (until reset) the server refuses this app's consumer key: the device check fails. */
	public synchronized void refuseApp() {
		((Map<String, Object>) data.get("consumers")).clear();
	}

	/** Sets a field of the AppConfig that /api/Intro answers, as a new release of the app does. */
	public synchronized void appConfig(String field, Object value) {
		((Map<String, Object>) data.get("appConfig")).put(field, value);
	}

	/** The plays STATISTICS opened, oldest first: PlayerId, key, IsTVCast, Previous, Email, OpenedOn, ClosedOn once closed. */
	public synchronized List<Map<String, Object>> plays() {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> p : plays.values()) out.add(new LinkedHashMap<>(p));
		return out;
	}

	/** While on, each media download sends its first half and then waits until it is turned off (or reset), as a slow network would. */
	public void holdDownloads(boolean hold) {
		synchronized (gate) {
			held = hold;
			gate.notifyAll();
		}
	}

	public synchronized int balance(String email) {
		return (int) accounts.get(email).balance;
	}

	/** Records kept by kind: "question", "upload", "mail", "push", "balance" (its IsNew),
	 * "device" (the key of each device check), "main" (isScheme and popupId of each home page request). */
	public synchronized List<Map<String, Object>> received(String kind) {
		return new ArrayList<>(received.getOrDefault(kind, new ArrayList<>()));
	}

	// ---- state helpers ----

	void record(String kind, Map<String, Object> entry) {
		received.computeIfAbsent(kind, k -> new ArrayList<>()).add(entry);
	}

	String issue(String email, String kind, long seconds) {
		Tok t = new Tok();
		t.email = email;
		t.kind = kind;
		t.expires = System.currentTimeMillis() + seconds * 1000;
		String id = kind.substring(0, 3) + "_" + UUID.randomUUID().toString().replace("-", "");
		tokens.put(id, t);
		return id;
	}

	Tok valid(String token, String kind) {
		Tok t = token == null ? null : tokens.get(token);
		return t != null && t.kind.equals(kind) && t.expires > System.currentTimeMillis() ? t : null;
	}

	/** Issues an access/refresh pair and answers with the fields ACCESS_TOKEN and refreshToken read. */
	Map<String, Object> tokenPair(Account a) {
		String at = issue(a.email, "access", ACCESS_SECONDS), rt = issue(a.email, "refresh", REFRESH_SECONDS);
		tokens.get(at).pair = rt;
		tokens.get(rt).pair = at;
		return obj("access_token", at, "refresh_token", rt, "expires_in", ACCESS_SECONDS, "token_type", "bearer",
				"profile_id", a.profile == null ? 0L : a.profile.get("Id"));
	}

	Account newAccount(String email, String password) {
		Account a = new Account();
		a.email = email;
		a.password = password;
		a.mid = nextId++;
		a.favorites = new ArrayList<>();
		accounts.put(email, a);
		return a;
	}

	void revoke(String token) {
		Tok t = tokens.remove(token);
		if (t != null && t.pair != null) tokens.remove(t.pair);
	}

	Map<String, Object> addTicket(Account a, String tid, long orderType, long productType, long market) {
		String name = "Ticket";
		for (Object o : ((Map<String, Object>) data.get("tickets")).values())
			if (orderType == (Long) ((Map<String, Object>) o).get("OrderType")) name = (String) ((Map<String, Object>) o).get("Name");
		long now = System.currentTimeMillis();
		Map<String, Object> t = obj("TID", tid, "OrderType", orderType, "ProductType", productType, "Market", market,
				"Name", name, "Start", now, "End", now + 30 * DAY);
		a.tickets.add(t);
		return t;
	}

	/** The account's current ticket, or null. */
	Map<String, Object> ticket(Account a) {
		Map<String, Object> cur = null;
		if (a != null) for (Map<String, Object> t : a.tickets) if ((Long) t.get("End") > System.currentTimeMillis()) cur = t;
		return cur;
	}

	/** UsingTicket as the client reads it: OrderType + ProductType of the current ticket, else 0. */
	long usingTicket(Account a) {
		Map<String, Object> t = ticket(a);
		return t == null ? 0 : (Long) t.get("OrderType") + (Long) t.get("ProductType");
	}

	boolean purchased(Account a, String key, long productType) {
		if (a == null) return false;
		for (Map<String, Object> p : a.purchases)
			if (p.get("key").equals(key) && (Long) p.get("ProductType") == productType) return true;
		return false;
	}

	static long charge(Map<String, Object> ep, int i) {
		return (Long) ((List<Object>) ep.get("Charge")).get(i);
	}

	/** The episode as the client's Content item (ItemType 2). */
	Map<String, Object> content(Map<String, Object> ep) {
		return obj("ItemType", 2L, "Id", ep.get("Id"), "IPPrefix", ep.get("IPPrefix"), "HasThumbnail", true, "IsEmphasis", false,
				"ThumbnailUri", "/App_Content/Images/tile.png", "Title", ep.get("Title"), "SubTitle", ep.get("SubTitle"),
				"VideoUri", ep.get("VideoUri"), "TargetUri", "",
				"ChargeType", obj("StreamingChargeType", charge(ep, 0), "StreamingPrice", charge(ep, 1),
						"DownloadChargeType", charge(ep, 2), "DownloadPrice", charge(ep, 3)),
				"IsPlayAd", Boolean.TRUE.equals(ep.get("IsPlayAd")), "IsSupportTVcast", Boolean.TRUE.equals(ep.get("IsSupportTVcast")),
				"HasInteractiveContent", false, "InteractiveContentKey", "", "IsExternalVideo", Boolean.TRUE.equals(ep.get("IsExternalVideo")));
	}

	// ---- envelopes ----

	static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	static Map<String, Object> ok(Req r, Object result) {
		return obj("Success", true, "ErrorCode", 0L, "Errors", "", "AuthInfo", obj("IsAuth", r.authOk), "Result", result);
	}

	static Map<String, Object> fail(Req r, long code, String errors) {
		return obj("Success", false, "ErrorCode", code, "Errors", errors, "AuthInfo", obj("IsAuth", r.authOk), "Result", null);
	}

	static Map<String, Object> login(Req r) {
		return fail(r, -401, "Please log in first.");
	}

	// ---- HTTP ----

	static final class Req {
		String method, path, body, ctype, range, token;
		byte[] raw;
		Map<String, String> query, form;
		Account acct;
		boolean authOk;

		int num(String k, int def) {
			String v = query.get(k);
			try {
				return v == null ? def : Integer.parseInt(v.trim());
			} catch (NumberFormatException e) {
				return def;
			}
		}
	}

	static final class Reply {
		int status = 200;
		String type;
		byte[] bytes;
		final Map<String, String> headers = new LinkedHashMap<>();

		Reply(int status, String type, byte[] bytes) {
			this.status = status;
			this.type = type;
			this.bytes = bytes;
		}

		static Reply text(int status, String type, String text) {
			return new Reply(status, type + "; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
		}
	}

	/** Splits k=v&k=v on & and the first =; values are URL-decoded only when asked (the app sends them raw). */
	static Map<String, String> split(String s, boolean decode) {
		Map<String, String> m = new LinkedHashMap<>();
		if (s == null || s.isEmpty()) return m;
		for (String p : s.split("&")) {
			int e = p.indexOf('=');
			String k = e < 0 ? p : p.substring(0, e), v = e < 0 ? "" : p.substring(e + 1);
			m.put(decode ? URLDecoder.decode(k, StandardCharsets.UTF_8) : k, decode ? URLDecoder.decode(v, StandardCharsets.UTF_8) : v);
		}
		return m;
	}

	private void handle(HttpExchange ex) throws IOException {
		Reply rep;
		boolean media = false;
		try {
			Req r = new Req();
			r.method = ex.getRequestMethod();
			r.path = ex.getRequestURI().getRawPath();
			boolean decode = r.path.startsWith("/sdk/") || r.path.equals("/Member/JoinSubmit");
			if (decode) r.path = URLDecoder.decode(r.path, StandardCharsets.UTF_8);
			r.query = split(ex.getRequestURI().getRawQuery(), decode);
			r.raw = ex.getRequestBody().readAllBytes();
			r.body = new String(r.raw, StandardCharsets.UTF_8);
			r.ctype = ex.getRequestHeaders().getFirst("Content-Type");
			r.form = r.ctype != null && r.ctype.startsWith("multipart/") ? new HashMap<>() : split(r.body, decode);
			r.range = ex.getRequestHeaders().getFirst("Range");
			String auth = ex.getRequestHeaders().getFirst("Authorization");
			if (auth != null && auth.startsWith("OAuth ")) r.token = auth.substring(6).trim();
			synchronized (this) {
				Tok t = valid(r.token, "access");
				r.acct = t == null ? null : accounts.get(t.email);
				r.authOk = r.token == null || t != null || valid(r.token, "request") != null;
				rep = route(r);
			}
			media = r.path.equals("/sdk/downLoad") && rep.status < 300;
		} catch (RuntimeException e) {
			rep = Reply.text(500, "text/plain", String.valueOf(e));
		}
		for (Map.Entry<String, String> h : rep.headers.entrySet()) ex.getResponseHeaders().set(h.getKey(), h.getValue());
		ex.getResponseHeaders().set("Content-Type", rep.type);
		if (ex.getRequestMethod().equals("HEAD")) {
			ex.getResponseHeaders().set("Content-Length", String.valueOf(rep.bytes.length));
			ex.sendResponseHeaders(rep.status, -1);
		} else {
			ex.sendResponseHeaders(rep.status, rep.bytes.length == 0 ? -1 : rep.bytes.length);
			try (OutputStream out = ex.getResponseBody()) {
				int half = media ? rep.bytes.length / 2 : rep.bytes.length;
				out.write(rep.bytes, 0, half);
				out.flush();
				synchronized (gate) {
					while (media && held) gate.wait();
				}
				out.write(rep.bytes, half, rep.bytes.length - half);
			} catch (IOException | InterruptedException e) {
				// the client closed early (media players do)
			}
		}
		ex.close();
	}

	private Reply route(Req r) {
		if (r.path.startsWith("/sdk/")) return Sdk.call(this, r, r.path.substring(5));
		Object json = Api.call(this, r, r.path);
		if (json != null) return Reply.text(200, "application/json", Json.write(json));
		return Pages.call(this, r, r.path);
	}

	/** A class-path file under /stub, cached; null when absent. */
	synchronized byte[] file(String path) {
		if (path.contains("..")) return null;
		if (!files.containsKey(path)) {
			try (InputStream in = StubServer.class.getResourceAsStream(path)) {
				files.put(path, in == null ? null : in.readAllBytes());
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		return files.get(path);
	}

	/** Sends bytes whole or, for "Range: bytes=a-b", as 206 Partial Content. */
	static Reply bytes(Req r, byte[] data, String type) {
		if (data == null) return Reply.text(404, "text/plain", "not found");
		Reply rep = new Reply(200, type, data);
		rep.headers.put("Accept-Ranges", "bytes");
		Matcher m = r.range == null ? null : Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(r.range.trim());
		if (m == null || !m.matches()) return rep;
		int n = data.length, from, to = n - 1;
		if (m.group(1).isEmpty()) from = Math.max(0, n - Integer.parseInt(m.group(2)));
		else {
			from = Integer.parseInt(m.group(1));
			if (!m.group(2).isEmpty()) to = Math.min(to, Integer.parseInt(m.group(2)));
		}
		if (from >= n || from > to) {
			rep = Reply.text(416, "text/plain", "range not satisfiable");
			rep.headers.put("Content-Range", "bytes */" + n);
			return rep;
		}
		rep.status = 206;
		rep.bytes = java.util.Arrays.copyOfRange(data, from, to + 1);
		rep.headers.put("Content-Range", "bytes " + from + "-" + to + "/" + n);
		return rep;
	}

	/** Parts of a multipart/form-data body: name -> value (UTF-8), and for a file part name -> filename in "filename:"+name, bytes in "bytes:"+name. */
	static Map<String, Object> multipart(Req r) {
		Map<String, Object> m = new LinkedHashMap<>();
		Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(r.ctype);
		if (!bm.find()) return m;
		String s = new String(r.raw, StandardCharsets.ISO_8859_1);
		for (String part : s.split(Pattern.quote("--" + bm.group(1)))) {
			int h = part.indexOf("\r\n\r\n");
			if (h < 0) continue;
			String head = part.substring(0, h), val = part.substring(h + 4);
			if (val.endsWith("\r\n")) val = val.substring(0, val.length() - 2);
			Matcher name = Pattern.compile("(?<![a-z])name=\"([^\"]*)\"").matcher(head), fn = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
			if (!name.find()) continue;
			byte[] b = val.getBytes(StandardCharsets.ISO_8859_1);
			if (fn.find()) {
				m.put("filename:" + name.group(1), fn.group(1));
				m.put("bytes:" + name.group(1), b);
			} else {
				m.put(name.group(1), new String(b, StandardCharsets.UTF_8));
			}
		}
		return m;
	}
}
