// Replacement for the app's backend server, written from the client's calls: users, login, profile, follows, blacklist, photos, badges.
package stubserver;

import static stubserver.Store.eq;
import static stubserver.Store.s;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class UserApi extends Api {
	/** Request names that differ from the stored column. */
	private static String column(String param) {
		return param.equals("baiduId") ? "baiduid" : param.equals("channelId") ? "channelid" : param;
	}

	private static final List<String> EDITABLE = new ArrayList<>(List.of(USER_FIELDS));
	static {
		EDITABLE.addAll(List.of("password", "lat", "lng"));
	}

	UserApi(Store st) {
		super(st);
	}

	@Override
	void register(Map<String, Handler> r) {
		r.put("user_login", this::login);
		r.put("user_exist", this::exist);
		r.put("user_changemessage", this::change);
		r.put("user_get", this::get);
		r.put("user_geteventnum", this::eventNum);
		r.put("user_updatastate", this::updataState);
		r.put("user_searchpeople", this::searchPeople);
		r.put("user_signup", this::signUp);
		r.put("userpicture_get", this::pictures);
		r.put("userpicture_add", this::pictureAdd);
		r.put("userpicture_delete", this::pictureDelete);
		r.put("user_addfollow", this::follow);
		r.put("user_deletefollow", this::unfollow);
		r.put("user_fans", this::fansList);
		r.put("user_follow", this::followList);
		r.put("blacklist", this::blackList);
		r.put("blacklist_add", this::blackAdd);
		r.put("blacklist_delete", this::blackDelete);
	}

	/** Registers a user (test helper and the register flow). */
	Map<String, Object> create(String userName, String password) {
		Map<String, Object> u = m("userName", userName, "password", password, "mobilePhone",
				userName.matches("\\+?\\d{5,}") ? userName : "", "nickName", "", "isPush", "1", "point", "0",
				"status", "1");
		return st.insert("users", u);
	}

	private Map<String, Object> byName(String userName) {
		return userName.isEmpty() ? null : st.first("users", eq("userName", userName));
	}

	private Map<String, Object> byKey(String userKey) {
		return userKey.isEmpty() ? null : st.first("users", eq("userKey", userKey));
	}

	private Reply login(Req r) {
		Map<String, Object> u;
		if (r.has("userKey") && !r.has("userName"))
			u = byKey(r.p("userKey"));
		else {
			u = byName(r.p("userName"));
			if (u != null && (s(u, "password").isEmpty() || !s(u, "password").equals(r.p("password"))))
				u = null;
		}
		if (u == null)
			return err(404, "用户名或密码错误");
		for (String k : new String[] { "baiduId", "lat", "lng", "appVersion", "clientId" })
			if (!r.p(k).isEmpty())
				u.put(column(k), r.p(k));
		u.put("loginTime", Store.now());
		return ok("token", s(u, "id"), "usr", userObj(u, "", true));
	}

	private Reply exist(Req r) {
		boolean found = r.has("userKey") && !r.has("userName") ? byKey(r.p("userKey")) != null
				: byName(r.p("userName")) != null;
		return ok("flag", flag(found));
	}

	/** Register, reset, bind, edit and logout in one: with id edit that user, else match or create by userName. */
	private Reply change(Req r) {
		Map<String, Object> u;
		if (!r.p("id").isEmpty()) {
			u = user(r.p("id"));
			if (u == null)
				return Reply.json(404, GSON.toJson(m("success", false, "msg", "该用户不存在", "attributes",
						m("returnCode", 404))));
		} else {
			if (r.p("userName").isEmpty())
				return err(400, "缺少用户名");
			u = byName(r.p("userName"));
			if (u == null)
				u = create(r.p("userName"), r.p("password"));
		}
		List<String> names = new ArrayList<>();
		if (!r.p("changeName").isEmpty())
			for (String k : r.p("changeName").split(","))
				names.add(k.trim());
		else
			names.addAll(r.params.keySet());
		for (String k : names) {
			String col = column(k);
			if (r.has(k) && (EDITABLE.contains(col) || col.equals("userKey")))
				u.put(col, r.p(k));
		}
		if (names.contains("userName") && !r.p("userName").isEmpty())
			u.put("mobilePhone", r.p("userName"));
		return ok("obj", userObj(u, "", true));
	}

	private Reply get(Req r) {
		Map<String, Object> u = user(r.p("id"));
		if (u == null)
			return gone();
		String id = s(u, "id"), viewer = r.p("token");
		List<Map<String, Object>> ranking = new ArrayList<>(st.rows("users"));
		int likes = likesReceived(id), rank = 1;
		for (Map<String, Object> o : ranking)
			if (likesReceived(s(o, "id")) > likes)
				rank++;
		return ok("user", userObj(u, viewer, viewer.isEmpty() || viewer.equals(id)),
				"scCount", n(st.count("favourites", eq("coUser", id))), "fsCount", n(fans(id)), "gzCount",
				n(following(id)), "zpCount", n(st.count("works", eq("createU", id))), "dzCount", n(likes),
				"pmCount", n(rank), "isat", flag(follows(viewer, id)), "isap",
				n(st.count("applies", eq("apUser", id))), "isheblack", blocked(id, viewer) ? 1 : 0, "ismyblack",
				blocked(viewer, id) ? 1 : 0);
	}

	private Reply eventNum(Req r) {
		String id = r.p("createU");
		return ok("cbNum", st.count("cookbooks", eq("createU", id, "ckSource", "0")), "evNum",
				st.count("parties", eq("createU", id, "evType", "2")));
	}

	/** Badges from what happened since the cursor createDt; nowDate is the next cursor. */
	private Reply updataState(Req r) {
		String me = r.p("createU"), since = r.p("createDt");
		if (user(me) == null)
			return err(404, "该用户不存在");
		String nowDate = Store.now();
		int chats = st.count("chats", c -> s(c, "cTo").equals(me) && !blocked(me, s(c, "cFrom"))
				&& s(c, "createDt").compareTo(since) >= 0);
		boolean invited = st.count("meetmeals", e -> s(e, "otherUser").equals(me)
				&& s(e, "createDt").compareTo(since) >= 0) > 0;
		boolean joined = st.count("meetjoins", j -> !s(j, "userId").equals(me)
				&& s(st.get("meetmeals", s(j, "meId")), "createU").equals(me) && s(j, "createDt").compareTo(since) >= 0) > 0;
		return ok("isChat", chats, "isMeet", invited ? 1 : 0, "isBmMeet", joined ? 1 : 0,
				"isPro", news(me, "works", since, null), "isEv", news(me, "parties", since, "2"),
				"isCB", news(me, "cookbooks", since, null), "isNewMeet", news(me, "meetmeals", since, null),
				"nowDate", nowDate);
	}

	/** 1 when someone the user follows posted into the circle since the cursor. */
	private int news(String me, String table, String since, String evType) {
		return st.count(table, x -> follows(me, s(x, "createU")) && s(x, "createDt").compareTo(since) >= 0
				&& (evType == null || s(x, "evType").equals(evType))) > 0 ? 1 : 0;
	}

	private Reply searchPeople(Req r) {
		String key = r.p("nickName"), viewer = r.p("id");
		List<Map<String, Object>> all = st.find("users", u -> !s(u, "userName").isEmpty()
				&& !s(u, "id").equals(viewer) && s(u, "nickName").contains(key) && !blocked(s(u, "id"), viewer));
		all.sort(Store.NEWEST);
		return ok("list", users(page(all, r, 15), viewer));
	}

	private Reply signUp(Req r) {
		String me = r.p("apUser");
		if (user(me) == null)
			return err(404, "该用户不存在");
		if (st.count("applies", eq("apUser", me)) == 0)
			st.insert("applies", m("apUser", me));
		return ok();
	}

	private Reply pictures(Req r) {
		List<Map<String, Object>> all = st.find("pictures", eq("userId", r.p("userId")));
		all.sort(Store.NEWEST);
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, Object> p : r.has("rows") ? page(all, r, 15) : all)
			list.add(m("id", s(p, "id"), "user_id", s(p, "userId"), "user_img", s(p, "userImg"), "dis_order",
					s(p, "disOrder")));
		return ok("imgCount", all.size(), "list", list);
	}

	private Reply pictureAdd(Req r) {
		String me = r.p("userId"), img = r.p("userImg");
		if (user(me) == null || img.isEmpty())
			return err(400, "上传失败");
		st.insert("pictures", m("userId", me, "userImg", img, "disOrder",
				n(st.count("pictures", eq("userId", me)) + 1)));
		return ok();
	}

	private Reply pictureDelete(Req r) {
		int n = st.remove("pictures", eq("userId", r.p("userId"), "id", r.p("userImg")));
		return n > 0 ? ok() : err(404, "图片不存在");
	}

	/** atType 1 follows a user; atType 2 joins a corps (isck = 1 when the 30th member makes it formal). */
	private Reply follow(Req r) {
		String me = r.p("atUser"), target = r.p("atMId"), type = r.p("atType").isEmpty() ? "1" : r.p("atType");
		if (user(me) == null)
			return err(404, "该用户不存在");
		if (type.equals("2")) {
			Map<String, Object> star = st.get("stars", target);
			if (star == null)
				return gone();
			if (member(me, target))
				return err(404, "已加入");
			st.insert("follows", m("atUser", me, "atMId", target, "atType", "2"));
			int num = members(target);
			boolean formed = num == CorpsApi.FORMAL && s(star, "seType").equals("1");
			if (formed)
				star.put("seType", "2");
			return ok("isck", formed ? 1 : 0, "num", n(num));
		}
		if (user(target) == null)
			return gone();
		if (target.equals(me))
			return err(400, "不能关注自己");
		if (follows(me, target))
			return err(404, "已关注");
		st.insert("follows", m("atUser", me, "atMId", target, "atType", "1"));
		return ok();
	}

	private Reply unfollow(Req r) {
		String type = r.p("atType").isEmpty() ? "1" : r.p("atType");
		int n = st.remove("follows", eq("atUser", r.p("atUser"), "atMId", r.p("atMId"), "atType", type));
		return n > 0 ? ok() : err(404, "未关注");
	}

	/** Fans of atMId; isat relative to the viewer (token, or the owner on the own list). */
	private Reply fansList(Req r) {
		String target = r.p("atMId"), viewer = r.p("token").isEmpty() ? target : r.p("token");
		List<Map<String, Object>> rel = st.find("follows", eq("atMId", target, "atType", "1"));
		return ok("list", users(page(linked(rel, "atUser", "users"), r, 15), viewer));
	}

	private Reply followList(Req r) {
		String target = r.p("atUser"), viewer = r.p("token").isEmpty() ? target : r.p("token");
		List<Map<String, Object>> rel = st.find("follows", eq("atUser", target, "atType", "1"));
		return ok("list", users(page(linked(rel, "atMId", "users"), r, 15), viewer));
	}

	private Reply blackList(Req r) {
		String me = r.p("bkUser");
		List<Map<String, Object>> rel = st.find("blacklist", eq("bkUser", me));
		return ok("list", users(page(linked(rel, "bkMId", "users"), r, 15), me));
	}

	private Reply blackAdd(Req r) {
		String me = r.p("bkUser"), other = r.p("bkMId");
		if (user(me) == null || user(other) == null || me.equals(other))
			return err(404, "该用户不存在");
		if (!blocked(me, other))
			st.insert("blacklist", m("bkUser", me, "bkMId", other));
		return ok();
	}

	private Reply blackDelete(Req r) {
		int n = st.remove("blacklist", eq("bkUser", r.p("bkUser"), "bkMId", r.p("bkMId")));
		return n > 0 ? ok() : err(404, "不在黑名单中");
	}
}
