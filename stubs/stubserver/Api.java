// Replacement for the app's backend server, written from the client's calls: requests, reply envelopes and object shapes.
package stubserver;

import static stubserver.Store.eq;
import static stubserver.Store.s;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Base of the handler groups: the request, the three reply shapes (A, Q, V) and the object shapes. */
abstract class Api {
	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	interface Handler {
		Reply handle(Req r) throws Exception;
	}

	/** Parameters from the query string and the form body, plus the raw body for uploads. */
	static final class Req {
		final String method;
		final String base;
		final Map<String, String> params;
		final byte[] body;
		final String contentType;

		Req(String method, String base, Map<String, String> params, byte[] body, String contentType) {
			this.method = method;
			this.base = base;
			this.params = params;
			this.body = body;
			this.contentType = contentType;
		}

		String p(String name) {
			String v = params.get(name);
			return v == null || v.equals("null") ? "" : v.trim();
		}

		boolean has(String name) {
			return params.containsKey(name);
		}

		int i(String name, int def) {
			try {
				return Integer.parseInt(p(name));
			} catch (NumberFormatException e) {
				return def;
			}
		}

		double d(String name, double def) {
			try {
				return Double.parseDouble(p(name));
			} catch (NumberFormatException e) {
				return def;
			}
		}
	}

	static final class Reply {
		final int status;
		final String type;
		final byte[] body;

		Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}

		static Reply json(int status, String text) {
			return new Reply(status, "application/json; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
		}

		static Reply html(int status, String text) {
			return new Reply(status, "text/html; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
		}
	}

	final Store st;

	Api(Store st) {
		this.st = st;
	}

	abstract void register(Map<String, Handler> routes);

	static Map<String, Object> m(Object... kv) {
		Map<String, Object> out = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2)
			out.put((String) kv[i], kv[i + 1]);
		return out;
	}

	// ---- envelopes

	/** A: {"success":..,"msg":..,"attributes":{"returnCode":code, kv...}}. */
	static Reply envelope(boolean success, String msg, int code, Object... kv) {
		Map<String, Object> attrs = m("returnCode", code);
		attrs.putAll(m(kv));
		return Reply.json(200, GSON.toJson(m("success", success, "msg", msg, "attributes", attrs)));
	}

	static Reply ok(Object... kv) {
		return envelope(true, "", 200, kv);
	}

	static Reply err(int code, String msg) {
		return envelope(false, msg, code);
	}

	/** Detail of a deleted or unknown item: returnCode 500 with success true, so the screens see it. */
	static Reply gone() {
		return envelope(true, "该信息已被删除", 500);
	}

	/** Q: the whole body is a JSON string literal holding {"returnCode":200,"list":[..]}, free of \ and inner ". */
	static Reply quoted(List<Map<String, Object>> list) {
		List<Object> clean = new ArrayList<>();
		for (Map<String, Object> item : list) {
			Map<String, Object> c = new LinkedHashMap<>();
			for (Map.Entry<String, Object> e : item.entrySet())
				c.put(e.getKey(), e.getValue() instanceof String ? plain((String) e.getValue()) : e.getValue());
			clean.add(c);
		}
		// The home page deletes every "[]" before parsing; "[ ]" survives that and still parses.
		String inner = GSON.toJson(m("returnCode", 200, "list", clean)).replace("[]", "[ ]");
		return Reply.json(200, GSON.toJson(inner));
	}

	private static String plain(String v) {
		StringBuilder sb = new StringBuilder();
		for (char c : v.toCharArray())
			sb.append(c == '"' ? '\'' : c == '\\' ? '/' : c < 0x20 || c == '\u2028' || c == '\u2029' ? ' ' : c);
		return sb.toString().replace("[]", "[ ]");
	}

	/** V: BaseResp with the payload {"attributes":{returnCode, kv...}} as the JSON text field jsonStr. */
	static Reply volley(int code, Object... kv) {
		Map<String, Object> attrs = m("returnCode", code);
		attrs.putAll(m(kv));
		return Reply.json(200, GSON.toJson(m("success", true, "msg", code == 200 ? "" : "失败", "attributes",
				m("returnCode", code), "jsonStr", GSON.toJson(m("attributes", attrs)))));
	}

	// ---- paging, lookups

	/** 1-based page of rows items; rows <= 0 or absent gives def. */
	static <T> List<T> page(List<T> all, Req r, int def) {
		int rows = r.i("rows", def);
		if (rows <= 0)
			rows = def;
		int page = Math.max(1, r.i("page", 1));
		long from = (long) (page - 1) * rows;
		if (from >= all.size())
			return new ArrayList<>();
		return new ArrayList<>(all.subList((int) from, (int) Math.min(all.size(), from + rows)));
	}

	Map<String, Object> user(String id) {
		return st.get("users", id);
	}

	/** The rows of table that the relations point at through key, newest relation first; gone ones skipped. */
	List<Map<String, Object>> linked(List<Map<String, Object>> rel, String key, String table) {
		rel.sort(Store.NEWEST);
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> f : rel)
			if (st.get(table, s(f, key)) != null)
				out.add(st.get(table, s(f, key)));
		return out;
	}

	/** Splits an md5 csv, dropping empty entries. */
	static String csv(String v) {
		List<String> out = new ArrayList<>();
		for (String x : v.split(","))
			if (!x.trim().isEmpty())
				out.add(x.trim());
		return String.join(",", out);
	}

	static String n(int v) {
		return String.valueOf(v);
	}

	static String flag(boolean b) {
		return b ? "1" : "0";
	}

	// ---- relations and counts

	boolean follows(String a, String b) {
		return !a.isEmpty() && st.count("follows", eq("atUser", a, "atMId", b, "atType", "1")) > 0;
	}

	boolean member(String uid, String starId) {
		return !uid.isEmpty() && st.count("follows", eq("atUser", uid, "atMId", starId, "atType", "2")) > 0;
	}

	/** a has blocked b. */
	boolean blocked(String a, String b) {
		return !a.isEmpty() && !b.isEmpty() && st.count("blacklist", eq("bkUser", a, "bkMId", b)) > 0;
	}

	int fans(String uid) {
		return st.count("follows", eq("atMId", uid, "atType", "1"));
	}

	int following(String uid) {
		return st.count("follows", eq("atUser", uid, "atType", "1"));
	}

	int members(String starId) {
		return st.count("follows", eq("atMId", starId, "atType", "2"));
	}

	/** Likes on the user's works and cookbooks. */
	int likesReceived(String uid) {
		int n = 0;
		for (Map<String, Object> w : st.find("works", eq("createU", uid)))
			n += st.count("likes", eq("kind", "1", "prProduct", s(w, "id")));
		for (Map<String, Object> c : st.find("cookbooks", eq("createU", uid)))
			n += st.count("likes", eq("kind", "2", "prProduct", s(c, "id")));
		return n;
	}

	int likes(String kind, String id) {
		return st.count("likes", eq("kind", kind, "prProduct", id));
	}

	int comments(String coType, String id) {
		return st.count("comments", eq("coType", coType, "evId", id));
	}

	int stores(String kind, String id) {
		return st.count("favourites", eq("kind", kind, "coMId", id));
	}

	// ---- object shapes

	static final String[] USER_FIELDS = { "userName", "mobilePhone", "userKey", "nickName", "realName", "sex", "birthday",
			"signatureFile", "signatureText", "area", "address", "location", "interest", "lstar", "support", "flavor",
			"cooking", "email", "officePhone", "point", "status", "signature", "browser", "activitiSync", "baiduid",
			"channelid", "isPush" };

	/** USER for UserInfo.jsonDecoder; own adds the password. ct = fans, gz = following, isat = viewer follows. */
	Map<String, Object> userObj(Map<String, Object> u, String viewer, boolean own) {
		String id = s(u, "id");
		Map<String, Object> o = m("id", id);
		for (String f : USER_FIELDS)
			o.put(f, s(u, f));
		if (own)
			o.put("password", s(u, "password"));
		o.put("isap", n(st.count("applies", eq("apUser", id))));
		o.put("isat", flag(follows(viewer, id)));
		o.put("ct", n(fans(id)));
		o.put("cts", n(likesReceived(id)));
		o.put("gz", n(following(id)));
		o.put("createDt", s(u, "createDt"));
		return o;
	}

	/**
	 * USER for Gson into UserInfo (id and userId both the user id; strings only). browser "1": this user
	 * blocked the viewer (the lists' blacklist flag).
	 */
	Map<String, Object> userGson(Map<String, Object> u, String viewer, String distance) {
		String id = s(u, "id");
		Map<String, Object> corps = st.first("follows", eq("atUser", id, "atType", "2"));
		Map<String, Object> star = corps == null ? null : st.get("stars", s(corps, "atMId"));
		return m("id", id, "userId", id, "nickName", s(u, "nickName"), "signatureFile", s(u, "signatureFile"),
				"sex", s(u, "sex"), "birthday", s(u, "birthday"), "area", s(u, "area"), "signatureText",
				s(u, "signatureText"), "distance", distance, "se_name", s(star, "seName"), "lstar", s(u, "lstar"),
				"loginTime", s(u, "loginTime").isEmpty() ? s(u, "createDt") : s(u, "loginTime"), "isat",
				flag(follows(viewer, id)), "ct", n(fans(id)), "browser", flag(blocked(id, viewer)));
	}

	List<Map<String, Object>> users(Collection<Map<String, Object>> rows, String viewer) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> u : rows)
			out.add(userObj(u, viewer, false));
		return out;
	}

	/** WORKS list item (snake keys); ct = likes. */
	Map<String, Object> worksItem(Map<String, Object> w) {
		Map<String, Object> u = user(s(w, "createU"));
		String id = s(w, "id");
		return m("id", id, "pro_name", s(w, "proName"), "pro_remark", s(w, "proRemark"), "pro_img", s(w, "proImg"),
				"sec_id", s(w, "secId"), "sec_name", s(w, "secName"), "create_dt", s(w, "createDt"), "create_u",
				s(w, "createU"), "pro_type", s(w, "proType"), "pro_state", s(w, "proState"), "realname",
				s(u, "realName"), "ct", n(likes("1", id)), "nickName", s(u, "nickName"), "signatureFile",
				s(u, "signatureFile"), "topic_id", s(w, "topicId"));
	}

	List<Map<String, Object>> worksList(Collection<Map<String, Object>> rows) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> w : rows)
			out.add(worksItem(w));
		return out;
	}

	Map<String, Object> author(Map<String, Object> u) {
		return m("id", s(u, "id"), "nickName", s(u, "nickName"), "signatureFile", s(u, "signatureFile"));
	}

	/** PARTY list item; ct = comment count; ev_title_b only when there is an image. */
	Map<String, Object> partyItem(Map<String, Object> p) {
		Map<String, Object> u = user(s(p, "createU"));
		String id = s(p, "id");
		Map<String, Object> o = m("id", id, "ev_title_a", s(p, "evTitleA"));
		if (!csv(s(p, "evTitleB")).isEmpty())
			o.put("ev_title_b", csv(s(p, "evTitleB")));
		o.putAll(m("ev_content", s(p, "evContent"), "ev_type", s(p, "evType"), "ev_state", s(p, "evState"),
				"create_dt", s(p, "createDt"), "create_u", s(p, "createU"), "update_dt", s(p, "updateDt"), "update_u",
				s(p, "updateU"), "se_id", s(p, "seId"), "nickName", s(u, "nickName"), "signatureFile",
				s(u, "signatureFile"), "ct", n(comments("2", id))));
		return o;
	}

	/** STAR (corps or vote candidate); ct = members (type 1) or votes (type 2). */
	Map<String, Object> starObj(Map<String, Object> s, String viewer) {
		String id = s(s, "id");
		boolean vote = s(s, "listType").equals("2");
		Map<String, Object> o = m("id", id, "se_name", s(s, "seName"), "se_remark", s(s, "seRemark"), "se_type",
				s(s, "seType"), "se_state", s(s, "seState"), "se_isvote", s(s, "seIsvote"), "create_dt",
				s(s, "createDt"), "create_u", s(s, "createU"), "image", s(s, "image"));
		for (int i = 1; i <= 5; i++)
			o.put("ext" + i, s(s, "ext" + i));
		o.put("ct", n(vote ? st.count("votes", eq("voMId", id)) : members(id)));
		o.put("isat", member(viewer, id) ? "1" : "");
		o.put("isvo", flag(!viewer.isEmpty() && st.count("votes", eq("voMId", id, "voUser", viewer)) > 0));
		return o;
	}

	/** COMMENT (for jsonDecoder and for Gson: id is a number). */
	Map<String, Object> commentObj(Map<String, Object> c) {
		Map<String, Object> u = user(s(c, "createU"));
		return m("id", Long.parseLong(s(c, "id")), "co_content", s(c, "coContent"), "co_terminal",
				s(c, "coTerminal"), "ev_id", s(c, "evId"), "co_type", s(c, "coType"), "ev_state", "0", "create_dt",
				s(c, "createDt"), "create_u", s(c, "createU"), "nickName", s(u, "nickName"), "signatureFile",
				s(u, "signatureFile"));
	}

	List<Map<String, Object>> commentList(String coType, String evId, Req r) {
		List<Map<String, Object>> all = st.find("comments", eq("coType", coType, "evId", evId));
		all.sort(Store.NEWEST);
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> c : page(all, r, 15))
			out.add(commentObj(c));
		return out;
	}

	/** Nickname and avatar shown for a cookbook: the chef entered by the operator, else the author. */
	String[] cookbookBy(Map<String, Object> c) {
		Map<String, Object> u = user(s(c, "createU"));
		String nick = s(c, "ckNickname").isEmpty() ? s(u, "nickName") : s(c, "ckNickname");
		String pic = s(c, "ckPic").isEmpty() ? s(u, "signatureFile") : s(c, "ckPic");
		return new String[] { nick, pic };
	}

	/** COOKBOOK for Gson into CookBookInfo: id a number, step and components as JSON text. */
	Map<String, Object> cookbookObj(Map<String, Object> c) {
		String[] by = cookbookBy(c);
		return m("id", Long.parseLong(s(c, "id")), "ck_name", s(c, "ckName"), "ck_summary", s(c, "ckSummary"),
				"ck_cover", s(c, "ckCover"), "ck_comment", s(c, "ckComment"), "ck_source", s(c, "ckSource"),
				"ck_nickname", by[0], "ck_pic", by[1], "ck_step", s(c, "ckStep"), "ck_components",
				s(c, "ckComponents"), "create_dt", s(c, "createDt"), "create_u", s(c, "createU"), "signatureFile",
				by[1], "nickName", by[0]);
	}

	/** MENU for MenusInfo.jsonDecoder. */
	Map<String, Object> menuObj(Map<String, Object> c) {
		String[] by = cookbookBy(c);
		return m("id", s(c, "id"), "ck_name", s(c, "ckName"), "ck_summary", s(c, "ckSummary"), "ck_cover",
				s(c, "ckCover"), "ck_comment", s(c, "ckComment"), "ck_step", s(c, "ckStep"), "ck_components",
				s(c, "ckComponents"), "ck_source", s(c, "ckSource"), "createDt", s(c, "createDt"), "createU",
				s(c, "createU"), "create_u", s(c, "createU"), "ckNickname", by[0], "ckPic", by[1]);
	}

	/** MEETMEAL for Gson into MeetMealInfo (id and me_cost numbers). */
	Map<String, Object> meetObj(Map<String, Object> e) {
		Map<String, Object> u = user(s(e, "createU"));
		return m("id", Long.parseLong(s(e, "id")), "me_title", s(e, "meTitle"), "me_date", s(e, "meDate"),
				"me_address", s(e, "meAddress"), "me_cost", num(s(e, "meCost")), "me_pscount", s(e, "mePscount"),
				"me_overdt", s(e, "meOverdt"), "me_state", s(e, "meState"), "store_id", s(e, "storeId"), "store_url",
				s(e, "storeUrl"), "create_dt", s(e, "createDt"), "create_u", s(e, "createU"), "nickName",
				s(u, "nickName"), "signatureFile", s(u, "signatureFile"), "sex", s(u, "sex"));
	}

	static int num(String v) {
		try {
			return Integer.parseInt(v.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Great-circle distance in metres. */
	static double metres(double lat1, double lng1, double lat2, double lng2) {
		double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
		double dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	static double dbl(Object v) {
		try {
			return Double.parseDouble(String.valueOf(v));
		} catch (NumberFormatException | NullPointerException e) {
			return Double.NaN;
		}
	}
}
