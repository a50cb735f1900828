// Stand-in for the app's back end (the JSON web service the app calls through api/WebService),
// for development and tests. It listens on 127.0.0.1:8765 and keeps its state in memory, seeded
// from stubs/server/seed.json; every answer is computed from that state and the request.
// Routes: POST /mobile.asmx/<Method>, GET /marketing.json, /img/<name>[@2x|@3x].png (generated),
// and HTML pages (/shop, /bag, /msg/<id> and the "pages" of the seed).
package com.dalbevel.stub;

import com.google.gson.*;
import com.sun.net.httpserver.*;
import java.io.*;
import java.math.BigInteger;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.zip.*;

public class BackEnd {
	/** The port of ServicesUrl in the app's res/raw/urls: the one setting that points the app here. */
	public static final int PORT = Integer.parseInt(read(find("src/main/res/raw/urls")).replaceAll("(?s).*?\"ServicesUrl\": *\"http://127\\.0\\.0\\.1:(\\d+).*", "$1"));
	static final String DT = "yyyy-MM-dd HH:mm:ss";
	static final String RULE = "The password must be at least 6 characters, can contain no spaces, and must include"
			+ " at least one uppercase, one lowercase, and either a number or a symbol.";
	// Calls that need no signed-in account.
	static final Set<String> PUBLIC = Set.of("Login", "CreateAccount", "GetStoreLocations", "GetStoreMarkets", "GetSkateSharpeningTypes");
	private static BackEnd instance;
	private static boolean verbose;
	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	private final Map<String, String> tokens = new HashMap<>(); // auth token -> account email
	private JsonObject db; // the whole state: the seed, as changed by later calls

	/** Starts the server once and returns it; later calls return the same instance. */
	public static synchronized BackEnd start() {
		if (instance == null) {
			try {
				BackEnd b = new BackEnd();
				b.reset();
				HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
				http.createContext("/", b::handle);
				http.start();
				instance = b;
			} catch (BindException e) { // e.g. a copy of this class in another class loader, or a running main()
				throw new IllegalStateException("127.0.0.1:" + PORT + " is already in use", e);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		return instance;
	}

	public static void main(String[] args) {
		verbose = true;
		start();
		System.out.println("Back-end stand-in on http://127.0.0.1:" + PORT + " (seed " + seedFile() + ")");
	}

	/** Reloads the seed state and forgets every sign-in. */
	public synchronized void reset() {
		db = JsonParser.parseString(read(seedFile())).getAsJsonObject();
		tokens.clear();
	}

	/** The push token last stored for an account ("" if none, null for an unknown account). */
	public synchronized String getPushToken(String email) {
		JsonObject a = account(email);
		return a == null ? null : s(a, "push_token");
	}

	/** The auth token of the account's latest sign-in (null if none). */
	public synchronized String getLastAuthToken(String email) {
		JsonObject a = account(email);
		return a == null || !a.has("last_token") ? null : s(a, "last_token");
	}

	static Path seedFile() {
		String p = System.getProperty("backend.seed");
		return p != null ? Paths.get(p) : find("stubs/server/seed.json");
	}

	static Path find(String name) {
		for (Path d = Paths.get("").toAbsolutePath(); d != null; d = d.getParent()) {
			Path f = d.resolve(name);
			if (Files.exists(f)) return f;
		}
		throw new IllegalStateException(name + " not found above " + Paths.get("").toAbsolutePath());
	}

	static String read(Path file) {
		try {
			return Files.readString(file);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	// ---- HTTP ----

	private synchronized void handle(HttpExchange x) throws IOException {
		String path = x.getRequestURI().getPath();
		if (verbose) System.out.println(x.getRequestMethod() + " " + x.getRequestURI());
		try {
			if (path.startsWith("/mobile.asmx/")) api(x, path.substring(13));
			else if (path.matches("/img/[\\w-]+(@[23]x)?\\.png")) send(x, 200, "image/png", png(path.substring(5, path.length() - 4)));
			else if (path.equals("/marketing.json")) send(x, 200, "application/json", GSON.toJson(expand(db.get("marketing"), "", base(x))));
			else page(x, path);
		} catch (Exception e) {
			e.printStackTrace();
			send(x, 500, "text/plain", e.toString());
		}
	}

	static void send(HttpExchange x, int code, String type, Object body) throws IOException {
		byte[] b = body instanceof byte[] ? (byte[]) body : body.toString().getBytes(StandardCharsets.UTF_8);
		x.getResponseHeaders().set("Content-Type", type + (body instanceof String ? "; charset=utf-8" : ""));
		x.sendResponseHeaders(code, b.length);
		x.getResponseBody().write(b);
		x.close();
	}

	static String base(HttpExchange x) {
		String h = x.getRequestHeaders().getFirst("Host");
		return "http://" + (h == null ? "127.0.0.1:" + PORT : h);
	}

	// ---- the web service: {"d": {status_code, success, goto_login, error_message, return_to_start, ...}} ----
	// status_code: 0 ok, 1 invalid input, 2 not found, 3 conflict, 4 not signed in / no API key.

	private void api(HttpExchange x, String method) throws Exception {
		if (!"POST".equals(x.getRequestMethod())) { send(x, 405, "text/plain", "POST only"); return; }
		JsonObject in;
		try {
			in = JsonParser.parseString(new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
		} catch (RuntimeException e) {
			in = new JsonObject();
		}
		JsonObject a = account(tokens.get(x.getRequestHeaders().getFirst("TH_Auth_Token")));
		JsonObject out;
		String key = x.getRequestHeaders().getFirst("TH_API_Key");
		if (key == null || key.isEmpty()) out = fail(4, "Missing API key.");
		else if (a == null && !PUBLIC.contains(method)) {
			out = fail(4, "Your session has expired. Please sign in again.");
			out.addProperty("goto_login", true);
		} else out = call(method, in, a, base(x));
		if (out == null) { send(x, 404, "text/plain", "Unknown method " + method); return; }
		send(x, 200, "application/json", GSON.toJson(put(new JsonObject(), "d", out)));
	}

	private JsonObject call(String m, JsonObject in, JsonObject a, String base) throws Exception {
		JsonObject r = ok();
		switch (m) {
		case "Login": {
			JsonObject u = account(s(in, "email").trim());
			return u != null && pswdMatches(u, s(in, "pswd")) ? signIn(u) : fail(1, "Invalid email or password.");
		}
		case "CreateAccount": {
			String email = s(in, "email").trim(), p = s(in, "pswd");
			if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return fail(1, "Please enter a valid email address.");
			if (account(email) != null) return fail(3, "An account already exists for " + email + ".");
			if (s(in, "firstName").isBlank() || s(in, "lastName").isBlank()) return fail(1, "First and last name are required.");
			if (!strong(p)) return fail(1, RULE);
			JsonObject u = put(new JsonObject(), "email", email, "pswd", md5(p), "firstName", s(in, "firstName").trim(), "lastName",
					s(in, "lastName").trim(), "addr1", "", "addr2", "", "csz", "", "phone", "", "push_token", "");
			for (String k : new String[] { "cart", "skates", "cards", "orders", "messages" }) u.add(k, new JsonArray());
			db.getAsJsonArray("accounts").add(u);
			return signIn(u);
		}
		case "UpdateAccount": {
			String np = s(in, "new_pswd");
			if (!s(a, "pswd").equals(md5(s(in, "pswd")))) return fail(1, "The current password is not correct.");
			if (!np.equals(s(in, "new_pswd_conf"))) return fail(1, "The new password and its confirmation do not match.");
			if (!strong(np)) return fail(1, RULE);
			a.addProperty("pswd", md5(np));
			return r;
		}
		case "GetAccountInfo":
			return copy(a, r, "firstName", "lastName", "email", "addr1", "addr2", "csz", "phone");
		case "GetAccountCartTotals": {
			int q = 0;
			for (JsonElement e : a.getAsJsonArray("cart")) q += n(e.getAsJsonObject(), "qty");
			return put(r, "total_items", a.getAsJsonArray("cart").size(), "total_quantity", q);
		}
		case "GetBreakAway": {
			if (!a.has("rewards")) return res(0, false, "This account has no rewards card.");
			JsonObject w = a.getAsJsonObject("rewards");
			int pts = n(w, "points");
			return put(copy(w, r, "card_tp_id", "card_tp_desc", "card_num"), "breakaway_points", "" + pts,
					"next_reward_level", "" + (300 - pts % 300), // points to the next reward
					"rewards_available", String.format(Locale.US, "%.2f", w.get("available").getAsDouble()));
		}
		case "CreateBreakAwayAccount": {
			String zip = s(in, "zipCode").trim(), ph = s(in, "phoneNumber").replaceAll("\\D", "");
			if (a.has("rewards")) return fail(3, "This account already has a rewards card.");
			if (!zip.matches("\\d{5}(-\\d{4})?")) return fail(1, "Please enter a valid zip code.");
			if (ph.length() != 10) return fail(1, "Please enter a 10-digit phone number.");
			a.add("rewards", put(new JsonObject(), "card_tp_id", 10001, "card_tp_desc", "Silver", "card_num", String.format("7700%08d", nextId()),
					"points", 0, "available", 0, "zip", zip));
			if (s(a, "phone").isEmpty()) a.addProperty("phone", ph.replaceAll("(\\d{3})(\\d{3})(\\d{4})", "($1) $2-$3"));
			return r;
		}
		case "GetOrders": {
			List<JsonObject> os = new ArrayList<>();
			for (JsonElement e : a.getAsJsonArray("orders")) {
				JsonObject o = e.getAsJsonObject(), t = copy(o, new JsonObject(), "order_id", "order_no", "order_status", "order_dt");
				double tot = 0;
				for (JsonElement i : o.getAsJsonArray("items"))
					tot += i.getAsJsonObject().get("price").getAsDouble() * n(i.getAsJsonObject(), "qty");
				t.addProperty("order_tot", Math.round(tot * 100) / 100.0);
				for (String k : new String[] { "loc_id", "order_tp", "rms_cashierid", "rms_transaction" }) t.addProperty(k, Math.max(0, n(o, k)));
				os.add(t);
			}
			os.sort((p, q) -> s(q, "order_dt").compareTo(s(p, "order_dt")));
			r.add("Orders", GSON.toJsonTree(os));
			return r;
		}
		case "GetStoreOrder":
		case "GetWebOrder": {
			boolean store = m.equals("GetStoreOrder");
			JsonObject o = null;
			for (JsonElement e : a.getAsJsonArray("orders")) {
				JsonObject c = e.getAsJsonObject();
				if (store ? n(c, "order_tp") == 2 && n(c, "loc_id") == n(in, "loc_id") && n(c, "rms_transaction") == n(in, "rms_transaction")
						&& n(c, "rms_cashierid") == n(in, "rms_cashierID") : n(c, "order_tp") == 1 && n(c, "order_id") == n(in, "order_id"))
					o = c;
			}
			if (o == null) return fail(2, "Order not found.");
			if (!store) {
				JsonArray sh = new JsonArray();
				for (JsonElement e : o.getAsJsonArray("shipments"))
					sh.add(put(copy(e.getAsJsonObject(), new JsonObject(), "ship_method", "tracking_no"), "ship_dt",
							new SimpleDateFormat("EEEE, MMMM dd, yyyy hh:mm a", Locale.US).format(new SimpleDateFormat(DT).parse(s(e.getAsJsonObject(), "ship_dt")))));
				return put(r, "OrderItems", o.get("items"), "Shipments", sh, "order_email", o.has("order_email") ? s(o, "order_email") : s(a, "email"));
			}
			JsonObject st = find(db.getAsJsonArray("stores"), "loc_id", n(o, "loc_id"));
			return put(r, "StoreItems", o.get("items"), "loc_addr1", s(st, "addr1"), "loc_addr2", s(st, "addr2"),
					"loc_csz", s(st, "city") + ", " + s(st, "state") + " " + s(st, "zip"), "loc_name", s(st, "loc_name"), "loc_phone", s(st, "phone"),
					"register", n(o, "register"), "cashier", n(o, "rms_cashierid"), "trx_no", n(o, "rms_transaction"));
		}
		case "GetSkateSharpeningTypes": {
			JsonArray ts = new JsonArray();
			for (Map.Entry<String, JsonElement> t : db.getAsJsonObject("sharpening").entrySet()) {
				JsonArray cuts = new JsonArray();
				for (Map.Entry<String, JsonElement> c : t.getValue().getAsJsonObject().entrySet())
					cuts.add(put(new JsonObject(), "skate_sharpening_cut_id", Integer.parseInt(c.getKey()), "skate_sharpening_cut_desc", c.getValue()));
				ts.add(put(new JsonObject(), "sharpening_type", t.getKey(), "SkateSharpeningCuts", cuts));
			}
			r.add("SkateSharpeningTypes", ts);
			return r;
		}
		case "GetAccountSkates": {
			JsonArray ks = new JsonArray();
			for (JsonElement e : a.getAsJsonArray("skates")) {
				JsonObject k = e.getAsJsonObject();
				String[] cut = cut(n(k, "cut"));
				ks.add(put(new JsonObject(), "prod_id", n(k, "id"), "prod_desc", s(k, "name"), "skate_sharpening_tp_desc", cut == null ? "" : cut[0],
						"skate_sharpening_cut_desc", cut == null ? "" : cut[1]));
			}
			r.add("AccountSkates", ks);
			return r;
		}
		case "CreateAccountSkate":
		case "UpdateAccountSkate": {
			JsonObject k = m.startsWith("Create") ? new JsonObject() : find(a.getAsJsonArray("skates"), "id", n(in, "skate_id"));
			String name = s(in, "skate_name").trim();
			if (k == null) return fail(2, "Skate not found.");
			if (name.isEmpty()) return fail(1, "Please enter a skate name.");
			if (cut(n(in, "skate_sharpening_cut_id")) == null) return fail(1, "Please select a skate sharpening type.");
			if (!k.has("id")) {
				k.addProperty("id", nextId());
				a.getAsJsonArray("skates").add(k);
			}
			put(k, "name", name, "cut", n(in, "skate_sharpening_cut_id"));
			return put(r, "prod_id", n(k, "id"));
		}
		case "RemoveAccountSkate":
			return a.getAsJsonArray("skates").remove(find(a.getAsJsonArray("skates"), "id", n(in, "skate_id"))) ? r : fail(2, "Skate not found.");
		case "GetStoreLocations": {
			JsonArray ss = new JsonArray();
			for (JsonElement e : db.getAsJsonArray("stores")) {
				JsonObject st = e.getAsJsonObject();
				if (!s(in, "channel_id").isEmpty() && n(st, "channel") != n(in, "channel_id")) continue;
				JsonObject t = copy(st, new JsonObject(), "loc_id", "mkt_id", "loc_name", "addr1", "addr2", "city", "state", "zip", "phone", "latitude", "longitude");
				StringBuilder h = new StringBuilder("<dl>"); // no white space between elements: Store pairs children by position
				for (JsonElement d : st.getAsJsonArray("hours"))
					h.append("<dt>").append(esc(d.getAsJsonArray().get(0).getAsString())).append("</dt><dd>").append(esc(d.getAsJsonArray().get(1).getAsString())).append("</dd>");
				ss.add(put(t, "store_hours", h.append("</dl>").toString()));
			}
			r.add("Stores", ss);
			return r;
		}
		case "GetStoreMarkets":
			r.add("Markets", db.get("markets"));
			return r;
		case "GetAccountMessagesV2": {
			List<JsonObject> ms = new ArrayList<>();
			String now = new SimpleDateFormat(DT).format(new Date());
			for (JsonElement e : a.getAsJsonArray("messages")) {
				JsonObject g = e.getAsJsonObject().deepCopy();
				if (!s(g, "exp_dt").isEmpty() && s(g, "exp_dt").compareTo(now) < 0) continue; // expired
				ms.add(put(g, "icon_url", base + "/img/msg" + n(g, "app_msg_tp_id") + ".png", "content_url", base + "/msg/" + n(g, "app_msg_id")));
			}
			ms.sort((p, q) -> s(q, "push_dt").compareTo(s(p, "push_dt")));
			r.add("Messages", GSON.toJsonTree(ms));
			return r;
		}
		case "AccountMessageRead":
		case "AccountMessageDelete": {
			JsonObject g = find(a.getAsJsonArray("messages"), "app_msg_id", n(in, "message_id"));
			if (g == null) return fail(2, "Message not found.");
			if (m.endsWith("Delete")) a.getAsJsonArray("messages").remove(g);
			else if (s(g, "view_dt").isEmpty()) g.addProperty("view_dt", new SimpleDateFormat(DT).format(new Date()));
			return r;
		}
		case "UpdateAccountPushToken":
			if (s(in, "device_push_token").isBlank()) return fail(1, "A push token is required.");
			a.addProperty("push_token", s(in, "device_push_token"));
			return r;
		case "GetAccountGiftCards": {
			JsonArray cs = new JsonArray();
			for (JsonElement e : a.getAsJsonArray("cards")) {
				JsonObject c = find(db.getAsJsonArray("cards"), "card_num", e.getAsInt());
				if (c != null) cs.add(c);
			}
			r.add("GiftCards", cs);
			return r;
		}
		case "CreateAccountGiftCard": {
			JsonObject c = find(db.getAsJsonArray("cards"), "card_num", n(in, "card_num"));
			if (c == null) return fail(2, "This card number was not found.");
			if (n(c, "is_gift_card") == 1 && n(c, "pin") != n(in, "pin")) return fail(1, "The pin does not match this gift card.");
			for (JsonElement e : db.getAsJsonArray("accounts"))
				if (e.getAsJsonObject().getAsJsonArray("cards").contains(c.get("card_num")))
					return fail(3, e == a ? "This card is already on your account." : "This card is registered to another account.");
			a.getAsJsonArray("cards").add(c.get("card_num"));
			return r;
		}
		case "RemoveAccountGiftCard":
			return a.getAsJsonArray("cards").remove(new JsonPrimitive(n(in, "card_num"))) ? r : fail(2, "This card is not on your account.");
		default:
			return null;
		}
	}

	// ---- state helpers ----

	private JsonObject account(String email) {
		if (email == null) return null;
		for (JsonElement e : db.getAsJsonArray("accounts"))
			if (s(e.getAsJsonObject(), "email").equalsIgnoreCase(email.trim())) return e.getAsJsonObject();
		return null;
	}

	private JsonObject signIn(JsonObject a) {
		String t = UUID.randomUUID().toString().replace("-", "");
		tokens.put(t, s(a, "email"));
		a.addProperty("last_token", t);
		return put(ok(), "auth_token", t);
	}

	// Login sends md5(password); the app's re-login sends the saved "hash", which after sign-up or a
	// password change is the plain password (see StartActivity, ChangePasswordActivity): accept both.
	static boolean pswdMatches(JsonObject a, String p) {
		return !p.isEmpty() && (s(a, "pswd").equalsIgnoreCase(p) || s(a, "pswd").equals(md5(p)));
	}

	static boolean strong(String p) {
		return p.length() >= 6 && !p.matches(".*\\s.*") && p.matches(".*[A-Z].*") && p.matches(".*[a-z].*") && p.matches(".*[^A-Za-z].*");
	}

	private int nextId() {
		int id = n(db, "next_id");
		db.addProperty("next_id", id + 1);
		return id;
	}

	// {type, description} of a sharpening cut id, or null.
	private String[] cut(int id) {
		for (Map.Entry<String, JsonElement> t : db.getAsJsonObject("sharpening").entrySet()) {
			JsonElement c = t.getValue().getAsJsonObject().get(String.valueOf(id));
			if (c != null) return new String[] { t.getKey(), c.getAsString() };
		}
		return null;
	}

	static JsonObject find(JsonArray arr, String key, int value) {
		for (JsonElement e : arr)
			if (n(e.getAsJsonObject(), key) == value) return e.getAsJsonObject();
		return null;
	}

	// Sets key/value pairs (strings, numbers, booleans or JSON) on o.
	static JsonObject put(JsonObject o, Object... kv) {
		for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], GSON.toJsonTree(kv[i + 1]));
		return o;
	}

	static JsonObject copy(JsonObject from, JsonObject to, String... keys) {
		for (String k : keys) to.add(k, from.has(k) ? from.get(k) : new JsonPrimitive(""));
		return to;
	}

	static JsonObject ok() { return res(0, true, ""); }

	static JsonObject fail(int code, String msg) { return res(code, false, msg); }

	static JsonObject res(int code, boolean success, String msg) {
		return put(new JsonObject(), "status_code", code, "success", success, "goto_login", false, "error_message", msg, "return_to_start", false);
	}

	static String s(JsonObject o, String k) {
		JsonElement e = o == null ? null : o.get(k);
		return e == null || !e.isJsonPrimitive() ? "" : e.getAsString();
	}

	static int n(JsonObject o, String k) {
		try {
			return (int) Double.parseDouble(s(o, k).trim());
		} catch (NumberFormatException e) {
			return Integer.MIN_VALUE;
		}
	}

	static String md5(String s) {
		try {
			return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	// Marketing JSON: "url" keys become absolute links, "end_date" stays, other strings name an
	// image and become its plain, @2x and @3x URLs (as MarketingInfo.urlForScale picks them).
	static JsonElement expand(JsonElement e, String key, String base) {
		if (e.isJsonObject()) {
			JsonObject o = new JsonObject();
			for (Map.Entry<String, JsonElement> c : e.getAsJsonObject().entrySet()) o.add(c.getKey(), expand(c.getValue(), c.getKey(), base));
			return o;
		}
		if (key.equals("end_date")) return e;
		if (key.endsWith("url")) return new JsonPrimitive(base + e.getAsString());
		JsonArray a = new JsonArray();
		for (String sfx : new String[] { "", "@2x", "@3x" }) a.add(base + "/img/" + e.getAsString() + sfx + ".png");
		return a;
	}

	// ---- pages and images ----

	private void page(HttpExchange x, String path) throws IOException {
		JsonObject a = null; // the shop's sign-in cookies, as WebViewFragment sets them
		String c = x.getRequestHeaders().getFirst("Cookie"), mail = null, hash = null;
		for (String kv : c == null ? new String[0] : c.split(";\\s*")) {
			String v = URLDecoder.decode(kv.substring(kv.indexOf('=') + 1), StandardCharsets.UTF_8);
			if (kv.startsWith("mem_loginEmail=")) mail = v;
			if (kv.startsWith("mem_md5_loginPswd=")) hash = v;
		}
		if (account(mail) != null && pswdMatches(account(mail), hash == null ? "" : hash)) a = account(mail);
		String q = x.getRequestURI().getQuery(), title, body;
		JsonArray p = db.getAsJsonObject("pages").getAsJsonArray(path);
		if (p != null) {
			title = p.get(0).getAsString();
			body = p.get(1).getAsString();
		} else if (path.equals("/shop")) {
			title = "Shop";
			StringBuilder b = new StringBuilder("<ul>");
			for (JsonElement e : db.getAsJsonArray("products")) {
				JsonObject o = e.getAsJsonObject();
				b.append(String.format(Locale.US, "<li>%s $%.2f <a href=\"/bag?add=%d\">Add to bag</a></li>", esc(s(o, "item_name")), o.get("price").getAsDouble(), n(o, "sku")));
			}
			body = b.append("</ul><a href=\"/bag\">Shopping bag</a>").toString();
		} else if (path.equals("/bag")) {
			title = "Shopping bag";
			if (a == null) body = "Please sign in to the app to see your bag.";
			else {
				JsonArray cart = a.getAsJsonArray("cart");
				JsonObject add = find(db.getAsJsonArray("products"), "sku", q != null && q.matches("add=\\d{1,9}") ? Integer.parseInt(q.substring(4)) : -1);
				if (add != null) {
					JsonObject line = find(cart, "sku", n(add, "sku"));
					if (line == null) cart.add(line = put(new JsonObject(), "sku", n(add, "sku"), "qty", 0));
					line.addProperty("qty", n(line, "qty") + 1);
				}
				StringBuilder b = new StringBuilder("<ul>");
				for (JsonElement e : cart) {
					JsonObject pr = find(db.getAsJsonArray("products"), "sku", n(e.getAsJsonObject(), "sku"));
					b.append("<li>").append(n(e.getAsJsonObject(), "qty")).append(" x ").append(pr == null ? "Item " + n(e.getAsJsonObject(), "sku") : esc(s(pr, "item_name"))).append("</li>");
				}
				body = b.append("</ul>").append(esc(s(a, "email"))).append(" &middot; <a href=\"/shop\">Keep shopping</a>").toString();
			}
		} else if (path.matches("/msg/\\d{1,9}")) {
			JsonObject g = null;
			for (JsonElement e : db.getAsJsonArray("accounts")) {
				JsonObject f = find(e.getAsJsonObject().getAsJsonArray("messages"), "app_msg_id", Integer.parseInt(path.substring(5)));
				if (f != null) g = f;
			}
			if (g == null) { send(x, 404, "text/html", html("Not found", "No such message.")); return; }
			title = s(g, "subj");
			body = esc(s(g, "short_desc")) + "<p><small>" + esc(s(g, "push_dt")) + "</small></p>";
		} else {
			send(x, 404, "text/html", html("Not found", "No page at " + esc(path) + "."));
			return;
		}
		send(x, 200, "text/html", html(title, body));
	}

	static String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta name=\"viewport\" content=\"width=device-width\"><title>" + esc(title)
				+ "</title></head><body><h1>" + esc(title) + "</h1><div>" + body + "</div></body></html>";
	}

	// A placeholder PNG: stripes in a colour taken from the name, sized from the seed's "images"
	// (48x48 if not listed), times 2 or 3 for the @2x / @3x forms.
	private byte[] png(String name) throws IOException {
		int scale = name.endsWith("@3x") ? 3 : name.endsWith("@2x") ? 2 : 1;
		String base = name.replaceAll("@\\dx$", "");
		JsonArray size = db.getAsJsonObject("images").getAsJsonArray(base);
		int w = (size == null ? 48 : size.get(0).getAsInt()) * scale, h = (size == null ? 48 : size.get(1).getAsInt()) * scale;
		int rgb = base.hashCode() | 0x404040, light = rgb | 0x808080;
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < h; y++) {
			raw.write(0); // filter: none
			for (int x = 0; x < w; x++) {
				boolean edge = x < 2 * scale || y < 2 * scale || x >= w - 2 * scale || y >= h - 2 * scale;
				int c = edge ? 0x202020 : ((x + y) / (8 * scale)) % 2 == 0 ? rgb : light;
				raw.write(c >> 16 & 255);
				raw.write(c >> 8 & 255);
				raw.write(c & 255);
			}
		}
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
			raw.writeTo(d);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream(), ihdr = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(out);
		o.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10 });
		DataOutputStream hd = new DataOutputStream(ihdr);
		hd.writeInt(w);
		hd.writeInt(h);
		hd.write(new byte[] { 8, 2, 0, 0, 0 }); // 8-bit RGB
		chunk(o, "IHDR", ihdr.toByteArray());
		chunk(o, "IDAT", z.toByteArray());
		chunk(o, "IEND", new byte[0]);
		return out.toByteArray();
	}

	static void chunk(DataOutputStream o, String type, byte[] data) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		o.writeInt(data.length);
		o.write(t);
		o.write(data);
		o.writeInt((int) crc.getValue());
	}
}
