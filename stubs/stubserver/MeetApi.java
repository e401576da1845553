// Replacement for the app's backend server, written from the client's calls: meet-meals, nearby cooks and private messages (all Volley replies).
package stubserver;

import static stubserver.Store.eq;
import static stubserver.Store.s;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class MeetApi extends Api {
	MeetApi(Store st) {
		super(st);
	}

	@Override
	void register(Map<String, Handler> r) {
		r.put("meetmeal_add", this::add);
		r.put("meetmeal_getlist", this::cityList);
		r.put("meetmeal_info", this::info);
		r.put("meetmeal_users", this::users);
		r.put("meetmeal_users_list", this::usersList);
		r.put("meetmeal_join", this::join);
		r.put("meetmeal_status", this::status);
		r.put("meetmail_mylist", this::myList);
		r.put("meetmail_tomylist", this::toMyList);
		r.put("delete_meetmeal", this::delete);
		r.put("citywill_user_list", this::nearby);
		r.put("conversaion_list", this::conversations);
		r.put("message_list", this::messages);
		r.put("chat_add", this::chat);
	}

	/** The client sends "yyyy-MM-dd  HH:mm" (two spaces); it parses me_date with one. */
	private static String date(String v) {
		return v.trim().replaceAll("\\s+", " ");
	}

	private List<Map<String, Object>> meets(List<Map<String, Object>> rows, Req r) {
		rows.sort(Store.NEWEST);
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> e : page(rows, r, 15))
			out.add(meetObj(e));
		return out;
	}

	private Reply add(Req r) {
		String me = r.p("createU"), other = r.p("otherUser");
		if (user(me) == null || r.p("meTitle").isEmpty() || r.p("meDate").isEmpty())
			return volley(404);
		if (!other.isEmpty() && (user(other) == null || blocked(other, me)))
			return volley(403);
		st.insert("meetmeals", m("meTitle", r.p("meTitle"), "meDate", date(r.p("meDate")), "meOverdt",
				date(r.p("meOverdt").isEmpty() ? r.p("meDate") : r.p("meOverdt")), "meAddress", r.p("meAddress"),
				"storeId", r.p("storeId"), "storeUrl", r.p("storeUrl"), "meCost", r.p("meCost"), "mePscount",
				r.p("mePscount"), "meState", "0", "createU", me, "otherUser", other, "isShow", r.p("isShow"),
				"clientDt", date(r.p("createDt"))));
		return volley(200);
	}

	/** Meets in a city (meAddress = province + city): the creator's area or the place name matches. */
	private Reply cityList(Req r) {
		String area = r.p("meAddress");
		List<Map<String, Object>> all = st.find("meetmeals", e -> area.isEmpty()
				|| s(user(s(e, "createU")), "area").startsWith(area) || s(e, "meAddress").contains(area));
		return volley(200, "list", meets(all, r));
	}

	private Reply info(Req r) {
		Map<String, Object> e = st.get("meetmeals", r.p("id"));
		if (e == null)
			return volley(500);
		return volley(200, "obj", meetObj(e), "isheblack", blocked(s(e, "createU"), r.p("createU")) ? 1 : 0);
	}

	private List<Map<String, Object>> joiners(String meId) {
		return linked(st.find("meetjoins", eq("meId", meId)), "userId", "users");
	}

	private Reply users(Req r) {
		String meId = r.p("meId"), me = r.p("userId");
		if (st.get("meetmeals", meId) == null)
			return volley(500);
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, Object> u : joiners(meId))
			list.add(userGson(u, me, ""));
		return volley(200, "list", list, "isMeet",
				!me.isEmpty() && st.count("meetjoins", eq("meId", meId, "userId", me)) > 0 ? 1 : 0);
	}

	private Reply usersList(Req r) {
		String meId = r.p("meId");
		if (st.get("meetmeals", meId) == null)
			return volley(500);
		Map<String, Object> viewer = user(r.p("userId"));
		double lat = viewer == null ? Double.NaN : dbl(viewer.get("lat"));
		double lng = viewer == null ? Double.NaN : dbl(viewer.get("lng"));
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, Object> u : page(joiners(meId), r, 15))
			list.add(userGson(u, r.p("userId"), distance(metresTo(u, lat, lng))));
		return volley(200, "list", list);
	}

	/** Fails (500, "报名失败") for a gone or closed meet, the owner, a second sign-up or a blocked user. */
	private Reply join(Req r) {
		String me = r.p("userId"), meId = r.p("meId");
		Map<String, Object> e = st.get("meetmeals", meId);
		if (user(me) == null || e == null || s(e, "meState").equals("1") || s(e, "createU").equals(me)
				|| blocked(s(e, "createU"), me) || st.count("meetjoins", eq("meId", meId, "userId", me)) > 0)
			return volley(500);
		st.insert("meetjoins", m("meId", meId, "userId", me));
		return volley(200);
	}

	private Reply status(Req r) {
		Map<String, Object> e = st.get("meetmeals", r.p("id"));
		if (e == null)
			return volley(500);
		if (!s(e, "createU").equals(r.p("createU")))
			return volley(403);
		e.put("meState", r.p("meState").isEmpty() ? "1" : r.p("meState"));
		return volley(200);
	}

	/** 我约他: the meets the user created. */
	private Reply myList(Req r) {
		String me = r.p("createU");
		return volley(200, "list", meets(st.find("meetmeals", eq("createU", me)), r), "nowDate", Store.now());
	}

	/** 他约我: meets that invite the user or that the user signed up for. */
	private Reply toMyList(Req r) {
		String me = r.p("createU");
		List<Map<String, Object>> all = st.find("meetmeals", e -> !me.isEmpty() && !s(e, "createU").equals(me)
				&& (s(e, "otherUser").equals(me) || st.count("meetjoins", eq("meId", s(e, "id"), "userId", me)) > 0));
		return volley(200, "list", meets(all, r), "nowDate", Store.now());
	}

	private Reply delete(Req r) {
		Map<String, Object> e = st.get("meetmeals", r.p("id"));
		if (e == null)
			return volley(500);
		if (!s(e, "createU").equals(r.p("createU")))
			return volley(403);
		st.remove("meetmeals", eq("id", s(e, "id")));
		st.remove("meetjoins", eq("meId", s(e, "id")));
		return volley(200);
	}

	/**
	 * Cooks in the same area (province + city prefix), nearest first, optionally of one sex. Those who
	 * blocked the viewer are listed too, flagged by browser "1".
	 */
	private Reply nearby(Req r) {
		String me = r.p("id"), area = r.p("area"), sex = r.p("sex");
		double lat = r.d("lat", Double.NaN), lng = r.d("lng", Double.NaN);
		List<Map<String, Object>> all = st.find("users", u -> !s(u, "userName").isEmpty() && !s(u, "id").equals(me)
				&& !area.isEmpty() && s(u, "area").startsWith(area) && (sex.isEmpty() || s(u, "sex").equals(sex)));
		Map<Map<String, Object>, Double> dist = new LinkedHashMap<>();
		for (Map<String, Object> u : all)
			dist.put(u, metresTo(u, lat, lng));
		all.sort((a, b) -> Double.compare(dist.get(a), dist.get(b))); // unknown (NaN) last
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, Object> u : page(all, r, 15))
			list.add(userGson(u, me, distance(dist.get(u))));
		return volley(200, "list", list);
	}

	/** Metres from (lat, lng) to the user's stored position; NaN where either is unknown. */
	private static double metresTo(Map<String, Object> u, double lat, double lng) {
		return metres(lat, lng, dbl(u.get("lat")), dbl(u.get("lng")));
	}

	/** A distance as the lists send it: whole metres, empty where unknown. */
	private static String distance(double metres) {
		return Double.isNaN(metres) ? "" : String.valueOf(Math.round(metres));
	}

	private Map<String, Object> message(Map<String, Object> c, String id, Map<String, Object> shown) {
		return m("id", id, "cFrom", s(c, "cFrom"), "cTo", s(c, "cTo"), "cContent", s(c, "cContent"), "createDt",
				s(c, "createDt"), "nickName", s(shown, "nickName"), "signatureFile", s(shown, "signatureFile"));
	}

	/** One item per partner (id = partner's user id), the latest message first. */
	private Reply conversations(Req r) {
		String me = r.p("cTo"), since = r.p("createDt");
		List<Map<String, Object>> all = st.find("chats", c -> (s(c, "cTo").equals(me) || s(c, "cFrom").equals(me))
				&& s(c, "createDt").compareTo(since) >= 0);
		all.sort(Store.NEWEST);
		Map<String, Map<String, Object>> last = new LinkedHashMap<>();
		for (Map<String, Object> c : all) {
			String partner = s(c, "cFrom").equals(me) ? s(c, "cTo") : s(c, "cFrom");
			if (!last.containsKey(partner) && user(partner) != null)
				last.put(partner, c);
		}
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map.Entry<String, Map<String, Object>> e : last.entrySet())
			list.add(message(e.getValue(), e.getKey(), user(e.getKey())));
		return volley(200, "list", page(list, r, 15));
	}

	/** The dialogue between cFrom (partner) and cTo (the user), newest first; isheblack = partner blocked the user. */
	private Reply messages(Req r) {
		String other = r.p("cFrom"), me = r.p("cTo"), since = r.p("createDt");
		List<Map<String, Object>> all = st.find("chats", c -> (s(c, "cFrom").equals(other) && s(c, "cTo").equals(me)
				|| s(c, "cFrom").equals(me) && s(c, "cTo").equals(other)) && s(c, "createDt").compareTo(since) >= 0);
		all.sort(Store.NEWEST);
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, Object> c : page(all, r, 15))
			list.add(message(c, s(c, "id"), user(s(c, "cFrom"))));
		return volley(200, "list", list, "isheblack", blocked(other, me) ? 1 : 0);
	}

	private Reply chat(Req r) {
		String from = r.p("cFrom"), to = r.p("cTo");
		if (user(from) == null || user(to) == null || r.p("cContent").isEmpty() || from.equals(to))
			return volley(404);
		if (blocked(to, from))
			return volley(403);
		st.insert("chats", m("cFrom", from, "cTo", to, "cContent", r.p("cContent")));
		return volley(200);
	}
}
