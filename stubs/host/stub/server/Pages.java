// Stand-in for the web pages, images and media the app's servers deliver: portal pages on
// Core.POTAL_URL (terms text, sign-up/agreement pages), help and banner pages and images on
// NetDto.HOST, profile images on NetDto.PORTAL, media bytes (with Range) and external video pages.
package stub.server;

import static stub.server.StubServer.obj;

import java.util.Map;

@SuppressWarnings("unchecked")
final class Pages {
	private Pages() {
	}

	private static StubServer.Reply html(String title, String body) {
		return StubServer.Reply.text(200, "text/html", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
				+ "</title></head><body>" + body + "</body></html>");
	}

	private static StubServer.Reply image(StubServer s, StubServer.Req r, String name) {
		if (name == null || name.contains("/")) return StubServer.Reply.text(404, "text/plain", "not found");
		byte[] b = s.file("/stub/img/" + name);
		return StubServer.bytes(r, b != null ? b : s.file("/stub/img/" + name + ".png"), "image/png");
	}

	static StubServer.Reply call(StubServer s, StubServer.Req r, String path) {
		Map<String, Object> pages = (Map<String, Object>) s.data.get("pages");
		if (pages.containsKey(path)) return html(path, (String) pages.get(path));
		if (path.startsWith("/App_Content/Images/")) return image(s, r, path.substring(20));
		if (path.startsWith("/media/")) return StubServer.bytes(r, s.file("/stub/media/" + path.substring(7)), "video/mp4");
		switch (path) {
		case "/content/documents/agreementformobile.txt":
			return StubServer.Reply.text(200, "text/plain", (String) s.data.get("terms"));
		case "/api/Image":
		case "/api/image/store":
			return image(s, r, r.query.get("nm"));
		case "/api/Image/Video":
		case "/api/Video/play": {
			Map<String, Object> ep = s.episodesByKey.get(r.query.get(path.endsWith("play") ? "key" : "Key"));
			if (ep == null) return StubServer.Reply.text(404, "text/plain", "no such video");
			return path.endsWith("play") ? StubServer.bytes(r, s.file("/stub/media/" + ep.getOrDefault("Media", "clip.mp4")), "video/mp4")
					: image(s, r, "tile.png");
		}
		case "/api/Image/Profile":
			for (StubServer.Account a : s.accounts.values())
				if (a.profile != null && a.photo != null && String.valueOf(a.profile.get("Id")).equals(r.query.get("id")))
					return new StubServer.Reply(200, "image/png", a.photo);
			return StubServer.Reply.text(404, "text/plain", "no image");
		case "/Member/JoinSubmit":
			return join(s, r);
		default:
			break;
		}
		if (path.startsWith("/embed/")) {
			Map<String, Object> ep = s.episodesByKey.get(s.baseUrl() + path);
			if (ep == null) return StubServer.Reply.text(404, "text/plain", "no such video");
			return html((String) ep.get("Title"), "<video class=\"html5-main-video\" src=\"/media/clip.mp4\"></video>"
					+ "<button class=\"ytp-large-play-button\" onclick=\"document.querySelector('video').play()\">Play</button>");
		}
		if (path.startsWith("/family/")) {
			for (Object o : (Iterable<Object>) s.data.get("familyApps")) {
				Map<String, Object> app = (Map<String, Object>) o;
				if (path.equals("/family/" + app.get("Id")))
					return html((String) app.get("AppName"), "<h1>" + app.get("AppName") + "</h1><p>installed: " + r.query.get("install") + "</p>");
			}
		}
		return StubServer.Reply.text(404, "text/plain", "not found: " + path);
	}

	/**
	 * The sign-up form's target: logs in an existing account or registers a new one, then hands the
	 * token answer (the SDK envelope, as com.elbevik.bean.Token(json, email) reads it) to the app's
	 * page bridge, if one is installed, as elbevikandroid.login(email, json).
	 */
	private static StubServer.Reply join(StubServer s, StubServer.Req r) {
		String email = r.form.getOrDefault("email", "").trim().toLowerCase(), pw = r.form.getOrDefault("password", "");
		StubServer.Account a = s.accounts.get(email);
		String error = null;
		if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) error = "Please enter a valid e-mail.";
		else if (a != null && !a.password.equals(pw)) error = "The e-mail or password is incorrect.";
		else if (a == null && (pw.length() < 6 || pw.length() > 15)) error = "The password must have 6 to 15 characters.";
		if (error != null) return html("Sign up", "<p class=\"error\">" + error + "</p>" + ((Map<String, Object>) s.data.get("pages")).get("/Member/Join"));
		if (a == null) a = s.newAccount(email, pw);
		String json = Json.write(StubServer.ok(r, s.tokenPair(a)));
		return html("Welcome", "<p>Welcome, " + email + "</p><script>if (window.elbevikandroid) elbevikandroid.login('" + email + "', '"
				+ json.replace("\\", "\\\\").replace("'", "\\'") + "');</script>");
	}
}
