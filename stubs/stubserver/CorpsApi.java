// Replacement for the app's backend server, written from the client's calls: stars and corps, votes, themes and activities, the circle feed.
package stubserver;

import static stubserver.Store.eq;
import static stubserver.Store.s;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class CorpsApi extends Api {
	/** Members a founding corps needs to become formal (se_type 1 -> 2). */
	static final int FORMAL = 30;

	CorpsApi(Store st) {
		super(st);
	}

	@Override
	void register(Map<String, Handler> r) {
		r.put("starlist", this::starList);
		r.put("starmessage", this::starMessage);
		r.put("honor", this::honor);
		r.put("search_corps", this::searchCorps);
		r.put("add_corps", this::addCorps);
		r.put("user_vote", this::vote);
		r.put("user_addstarmessage", this::addStarMessage);
		r.put("star_circle", this::circle);
		r.put("main_party", this::parties);
		r.put("party_message", this::partyMessage);
		r.put("user_addthemeandact", this::addTheme);
		r.put("user_getthemelist", this::themeList);
		r.put("user_deletetheme", this::deleteTheme);
	}

	/** type 1: corps (ct = members, isat = I am a member); type 2: vote list (ct = votes, vote = I voted). */
	private Reply starList(Req r) {
		String type = r.p("type").isEmpty() ? "1" : r.p("type"), me = r.p("createU");
		List<Map<String, Object>> all = st.find("stars", eq("listType", type));
		if (type.equals("1"))
			all.sort((a, b) -> members(s(b, "id")) - members(s(a, "id")));
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, Object> s : page(all, r, 20))
			list.add(starObj(s, me));
		if (type.equals("2"))
			return ok("list", list, "vote", flag(!me.isEmpty() && st.count("votes", eq("voUser", me)) > 0));
		return ok("list", list);
	}

	private Reply starMessage(Req r) {
		Map<String, Object> s = st.get("stars", r.p("id"));
		if (s == null)
			return gone();
		String me = r.p("createU");
		return ok("obj", starObj(s, me), "isat", flag(member(me, s(s, "id"))), "atCount", n(members(s(s, "id"))));
	}

	/** Corps members, best liked first: Q shape. */
	private Reply honor(Req r) {
		List<Map<String, Object>> us = new ArrayList<>();
		for (Map<String, Object> f : st.find("follows", eq("atMId", r.p("mId"), "atType", "2")))
			if (user(s(f, "atUser")) != null)
				us.add(user(s(f, "atUser")));
		us.sort((a, b) -> likesReceived(s(b, "id")) - likesReceived(s(a, "id")));
		return quoted(users(page(us, r, 10), r.p("id")));
	}

	private Map<String, Object> corpsObj(Map<String, Object> s, String me) {
		String id = s(s, "id");
		return m("id", id, "image", s(s, "image"), "se_name", s(s, "seName"), "isAt", flag(member(me, id)), "num",
				n(members(id)), "se_type", s(s, "seType"));
	}

	private Map<String, Object> corpsNamed(String name) {
		Map<String, Object> s = st.first("stars", eq("listType", "1", "seName", name));
		return s != null ? s : st.first("stars", x -> s(x, "listType").equals("1") && s(x, "seName").contains(name));
	}

	private Reply searchCorps(Req r) {
		String name = r.p("seName");
		Map<String, Object> s = name.isEmpty() ? null : corpsNamed(name);
		return s == null ? ok() : ok("obj", corpsObj(s, r.p("createU")));
	}

	/** Creates a founding corps (se_type 1) unless one of that name exists. */
	private Reply addCorps(Req r) {
		String me = r.p("createU"), name = r.p("seName");
		Map<String, Object> u = user(me);
		if (u == null)
			return err(404, "该用户不存在");
		if (name.isEmpty())
			return err(400, "名称为空");
		Map<String, Object> s = st.first("stars", eq("listType", "1", "seName", name));
		if (s == null)
			s = st.insert("stars", m("seName", name, "seRemark", "", "seType", "1", "seState", "1", "seIsvote",
					"0", "createU", me, "image", s(u, "signatureFile"), "listType", "1"));
		return ok("obj", corpsObj(s, me));
	}

	/** One vote per user; a second one is 404. */
	private Reply vote(Req r) {
		String me = r.p("voUser"), id = r.p("voMId");
		if (user(me) == null)
			return err(403, "请先登录");
		Map<String, Object> s = st.get("stars", id);
		if (s == null || !s(s, "listType").equals("2"))
			return gone();
		if (st.count("votes", eq("voUser", me)) > 0)
			return err(404, "您已经投过票了");
		st.insert("votes", m("voUser", me, "voMId", id));
		return ok();
	}

	private Reply addStarMessage(Req r) {
		String me = r.p("createU");
		if (user(me) == null)
			return err(404, "该用户不存在");
		if (st.get("stars", r.p("seId")) == null)
			return gone();
		st.insert("starmessages", m("stTitle", r.p("stTitle"), "stContent", r.p("stContent"), "seId", r.p("seId"),
				"createU", me, "stImage", csv(r.p("stImage"))));
		return ok();
	}

	/** Works (1), menus (2), themes (3) and meet-meals (4) of the user and of those the user follows. */
	private Reply circle(Req r) {
		String me = r.p("createU");
		List<Map<String, Object>> items = new ArrayList<>();
		String[][] kinds = { { "works", "1" }, { "cookbooks", "2" }, { "parties", "3" }, { "meetmeals", "4" } };
		for (String[] k : kinds)
			for (Map<String, Object> x : st.find(k[0], x -> (s(x, "createU").equals(me) || follows(me, s(x, "createU")))
					&& (!k[0].equals("parties") || s(x, "evType").equals("2"))
					&& (!k[0].equals("cookbooks") || s(x, "ckSource").equals("0")))) {
				Map<String, Object> u = user(s(x, "createU"));
				items.add(m("id", s(x, "id"), "p_type", Integer.parseInt(k[1]), "create_dt", s(x, "createDt"),
						"create_u", s(x, "createU"), "nickName", s(u, "nickName"), "signatureFile",
						s(u, "signatureFile")));
			}
		items.sort(Store.NEWEST);
		List<Map<String, Object>> list = page(items, r, 15);
		for (Map<String, Object> i : list)
			i.put("id", Long.parseLong(s(i, "id")));
		return volley(200, "list", list);
	}

	/** evType 1 activities / 2 themes, optionally of one corps (seId, 99 = general) or topic themes (evState 1). */
	private Reply parties(Req r) {
		String type = r.p("evType"), se = r.p("seId"), state = r.p("evState");
		List<Map<String, Object>> all = st.find("parties", p -> (type.isEmpty() || s(p, "evType").equals(type))
				&& (se.isEmpty() || s(p, "seId").equals(se)) && (state.isEmpty() || s(p, "evState").equals(state)));
		all.sort(Store.NEWEST);
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, Object> p : page(all, r, 15))
			list.add(partyItem(p));
		return ok("list", list, "listCount", all.size());
	}

	private Reply partyMessage(Req r) {
		Map<String, Object> p = st.get("parties", r.p("id"));
		if (p == null)
			return gone();
		Map<String, Object> u = user(s(p, "createU"));
		Map<String, Object> obj = m("id", s(p, "id"), "evTitleA", s(p, "evTitleA"));
		if (!csv(s(p, "evTitleB")).isEmpty())
			obj.put("evTitleB", csv(s(p, "evTitleB")));
		obj.putAll(m("evContent", s(p, "evContent"), "ev_type", s(p, "evType"), "ev_state", s(p, "evState"),
				"createDt", s(p, "createDt"), "create_u", s(p, "createU"), "update_dt", s(p, "updateDt"), "update_u",
				s(p, "updateU"), "se_id", s(p, "seId"), "nickName", s(u, "nickName"), "signatureFile",
				s(u, "signatureFile")));
		return ok("obj", obj, "author", author(u), "isat", flag(follows(r.p("createU"), s(p, "createU"))),
				"plCount", n(comments("2", s(p, "id"))));
	}

	private Reply addTheme(Req r) {
		String me = r.p("createU"), se = r.p("seId");
		if (user(me) == null)
			return err(404, "该用户不存在");
		if (!se.isEmpty() && !se.equals("99") && st.get("stars", se) == null)
			return gone();
		if (r.p("evTitleA").isEmpty())
			return err(400, "标题为空");
		st.insert("parties", m("evTitleA", r.p("evTitleA"), "evContent", r.p("evContent"), "evTitleB",
				csv(r.p("evTitleB")), "evType", r.p("evType").isEmpty() ? "2" : r.p("evType"), "evState",
				r.p("evState").isEmpty() ? "0" : r.p("evState"), "seId", se, "createU", me, "updateDt", Store.now(),
				"updateU", me));
		return ok();
	}

	private Reply themeList(Req r) {
		List<Map<String, Object>> all = st.find("parties", eq("createU", r.p("createU"), "evType", "2"));
		all.sort(Store.NEWEST);
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, Object> p : page(all, r, 15)) {
			Map<String, Object> item = partyItem(p);
			item.put("cnum", item.get("ct"));
			list.add(item);
		}
		return ok("list", list);
	}

	private Reply deleteTheme(Req r) {
		Map<String, Object> p = st.get("parties", r.p("id"));
		if (p == null)
			return gone();
		if (!s(p, "createU").equals(r.p("createU")))
			return err(403, "只能删除自己的话题");
		st.remove("parties", eq("id", s(p, "id")));
		st.remove("comments", eq("coType", "2", "evId", s(p, "id")));
		return ok();
	}
}
