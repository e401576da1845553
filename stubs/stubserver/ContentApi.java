// Replacement for the app's backend server, written from the client's calls: works, comments, likes, favourites, menus and cookbooks, home page lists.
package stubserver;

import static stubserver.Store.eq;
import static stubserver.Store.s;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

final class ContentApi extends Api {
	/** Rows used by the bare home-page calls, which show all they get. */
	static final int HOME_ROWS = 8;

	ContentApi(Store st) {
		super(st);
	}

	@Override
	void register(Map<String, Handler> r) {
		r.put("works_add", this::worksAdd);
		r.put("works_get", this::worksGet);
		r.put("works_message", this::worksMessage);
		r.put("works_delete", this::worksDelete);
		r.put("works_commentlist", this::commentListA);
		r.put("works_addcomment", this::addComment);
		r.put("user_dianzanadd", this::like);
		r.put("user_store", this::storeList);
		r.put("user_storeadd", this::storeAdd);
		r.put("user_storedelete", this::storeDelete);
		r.put("main_getbanner", this::banners);
		r.put("main_gettopic", this::topics);
		r.put("main_gettopicmessage", this::topicWorks);
		r.put("main_popularstar", this::popularStar);
		r.put("main_newstar", this::newStar);
		r.put("main_popularworks", this::popularWorks);
		r.put("main_newworks", this::newWorks);
		r.put("menu_upload", this::menuUpload);
		r.put("menu_getlist", this::menuList);
		r.put("menu_delete", this::menuDelete);
		r.put("menu_stroelist", this::menuStoreList);
		r.put("star_cookbook_list", this::cookbookList);
		r.put("star_cookbook_detail", this::cookbookDetail);
		r.put("star_cookbook_store", this::cookbookStore);
		r.put("star_cookbook_cancle_store", this::cookbookUnstore);
		r.put("cookbook_zan", this::cookbookLike);
		r.put("cookbook_send", this::cookbookComment);
		r.put("cookbook_comments", this::cookbookComments);
	}

	// ---- works

	private Reply worksAdd(Req r) {
		String me = r.p("createU");
		if (user(me) == null)
			return err(404, "该用户不存在");
		if (!r.p("topic_id").isEmpty() && st.get("topics", r.p("topic_id")) == null)
			return gone();
		Map<String, Object> w = st.insert("works", m("proName", r.p("proName"), "proRemark", r.p("proRemark"),
				"proImg", csv(r.p("proImg")), "secId", r.p("secId"), "secName", r.p("secName"), "createU", me,
				"topicId", r.p("topic_id"), "proType", r.p("topic_id").isEmpty() ? "1" : "2", "proState", "1"));
		return ok("obj", worksItem(w));
	}

	private Reply worksGet(Req r) {
		String by = r.p("createU"), name = r.p("proName");
		List<Map<String, Object>> all = st.find("works", w -> (by.isEmpty() || s(w, "createU").equals(by))
				&& (name.isEmpty() || s(w, "proName").contains(name) || s(w, "proRemark").contains(name)));
		all.sort(Store.NEWEST);
		return ok("list", worksList(page(all, r, 15)));
	}

	private Reply worksMessage(Req r) {
		Map<String, Object> w = st.get("works", r.p("id"));
		if (w == null)
			return gone();
		String id = s(w, "id"), me = r.p("createU");
		Map<String, Object> u = user(s(w, "createU"));
		Map<String, Object> item = worksItem(w);
		Map<String, Object> obj = m("id", id, "proName", s(w, "proName"), "proRemark", s(w, "proRemark"),
				"proImg", s(w, "proImg"), "sec_id", s(w, "secId"), "sec_name", s(w, "secName"), "createDt",
				s(w, "createDt"), "create_u", s(w, "createU"), "pro_type", s(w, "proType"), "pro_state",
				s(w, "proState"), "realname", item.get("realname"), "ct", item.get("ct"), "nickName",
				s(u, "nickName"), "signatureFile", s(u, "signatureFile"));
		return ok("obj", obj, "author", author(u), "isat", flag(follows(me, s(w, "createU"))),
				"scCount", n(stores("1", id)), "plCount", n(comments("1", id)), "dzCount", n(likes("1", id)),
				"ispr", flag(!me.isEmpty() && st.count("likes", eq("kind", "1", "prProduct", id, "prUser", me)) > 0),
				"isco", flag(!me.isEmpty() && st.count("favourites", eq("kind", "1", "coMId", id, "coUser", me)) > 0));
	}

	private Reply worksDelete(Req r) {
		String id = r.p("id");
		if (st.remove("works", eq("id", id)) == 0)
			return gone();
		st.remove("comments", eq("coType", "1", "evId", id));
		st.remove("likes", eq("kind", "1", "prProduct", id));
		st.remove("favourites", eq("kind", "1", "coMId", id));
		return ok();
	}

	/** coType 1 = works, 2 = theme; count is the total. */
	private Reply commentListA(Req r) {
		String type = r.p("coType").isEmpty() ? "1" : r.p("coType"), ev = r.p("evId");
		return ok("count", comments(type, ev), "list", commentList(type, ev, r));
	}

	private Reply addComment(Req r) {
		String type = r.p("coType").isEmpty() ? "1" : r.p("coType"), ev = r.p("evId"), me = r.p("createU");
		if (user(me) == null)
			return err(404, "该用户不存在");
		if (st.get(type.equals("2") ? "parties" : "works", ev) == null)
			return gone();
		if (r.p("coContent").isEmpty())
			return err(400, "评论内容为空");
		st.insert("comments", m("coType", type, "evId", ev, "coContent", r.p("coContent"), "coTerminal",
				r.p("coTerminal").isEmpty() ? "1" : r.p("coTerminal"), "createU", me));
		return ok();
	}

	private Reply like(Req r) {
		String me = r.p("prUser"), id = r.p("prProduct");
		if (user(me) == null)
			return err(404, "该用户不存在");
		if (st.get("works", id) == null)
			return gone();
		if (st.count("likes", eq("kind", "1", "prProduct", id, "prUser", me)) > 0)
			return err(404, "已经赞过了");
		st.insert("likes", m("kind", "1", "prProduct", id, "prUser", me));
		return ok();
	}

	private Reply storeList(Req r) {
		return ok("list", worksList(stored(r, "1", "works")));
	}

	private Reply storeAdd(Req r) {
		return favourite("1", "works", r.p("coUser"), r.p("coMId"), false) == 200 ? ok() : err(404, "收藏失败");
	}

	private Reply storeDelete(Req r) {
		return favourite("1", "works", r.p("coUser"), r.p("coMId"), true) == 200 ? ok() : err(404, "未收藏");
	}

	/** Adds or removes a favourite; 200, 404 (no such user / already / not there) or 500 (item gone). */
	private int favourite(String kind, String table, String me, String id, boolean remove) {
		if (user(me) == null)
			return 404;
		if (remove)
			return st.remove("favourites", eq("kind", kind, "coMId", id, "coUser", me)) > 0 ? 200 : 404;
		if (st.get(table, id) == null)
			return 500;
		if (st.count("favourites", eq("kind", kind, "coMId", id, "coUser", me)) > 0)
			return 404;
		st.insert("favourites", m("kind", kind, "coMId", id, "coUser", me));
		return 200;
	}

	// ---- home page

	private Reply banners(Req r) {
		List<Map<String, Object>> all = new ArrayList<>(st.rows("banners"));
		all.sort(Comparator.comparingInt(b -> num(s(b, "baOrder"))));
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, Object> b : all)
			if (!s(b, "baState").equals("0"))
				list.add(m("id", s(b, "id"), "createDt", s(b, "createDt"), "createU", s(b, "createU"), "baTitleA",
						s(b, "baTitleA"), "baImage", s(b, "baImage"), "baUrl", s(b, "baUrl"), "baTitleB",
						s(b, "baTitleB"), "baOrder", s(b, "baOrder"), "baState", s(b, "baState")));
		return ok("list", list);
	}

	private Reply topics(Req r) {
		List<Map<String, Object>> all = new ArrayList<>(st.rows("topics"));
		all.sort(Store.NEWEST);
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, Object> t : page(all, r, 15)) {
			Map<String, Object> u = user(s(t, "createU"));
			list.add(m("id", s(t, "id"), "t_title", s(t, "tTitle"), "t_content", s(t, "tContent"), "t_img",
					s(t, "tImg"), "t_type", s(t, "tType"), "create_u", s(t, "createU"), "create_dt",
					s(t, "createDt"), "signatureFile", s(u, "signatureFile"), "nickName", s(u, "nickName")));
		}
		return ok("list", list);
	}

	private Reply topicWorks(Req r) {
		List<Map<String, Object>> all = st.find("works", eq("topicId", r.p("topic_id")));
		all.sort(Store.NEWEST);
		return ok("list", worksList(page(all, r, 15)));
	}

	/** Registered users (not the operator account). */
	private List<Map<String, Object>> people() {
		return st.find("users", u -> !s(u, "userName").isEmpty());
	}

	/** Users ranked by likes received; ct = fans, gz = following. */
	private Reply popularStar(Req r) {
		List<Map<String, Object>> all = people();
		all.sort(Store.NEWEST);
		all.sort((a, b) -> likesReceived(s(b, "id")) - likesReceived(s(a, "id")));
		return quoted(users(page(all, r, HOME_ROWS), r.p("id")));
	}

	/** Newest users; ct = fans, gz = following. */
	private Reply newStar(Req r) {
		List<Map<String, Object>> all = people();
		all.sort(Store.NEWEST);
		return ok("list", users(page(all, r, HOME_ROWS), r.p("id")));
	}

	private Reply popularWorks(Req r) {
		List<Map<String, Object>> all = new ArrayList<>(st.rows("works"));
		all.sort(Store.NEWEST);
		all.sort((a, b) -> likes("1", s(b, "id")) - likes("1", s(a, "id")));
		return quoted(worksList(page(all, r, HOME_ROWS)));
	}

	private Reply newWorks(Req r) {
		List<Map<String, Object>> all = new ArrayList<>(st.rows("works"));
		all.sort(Store.NEWEST);
		return ok("list", worksList(page(all, r, HOME_ROWS)));
	}

	// ---- menus (ckSource 0) and star cookbooks (ckSource 1): one table

	private Reply menuUpload(Req r) {
		String me = r.p("createU");
		if (user(me) == null)
			return err(404, "该用户不存在");
		if (r.p("ckName").isEmpty())
			return err(400, "菜谱名称为空");
		st.insert("cookbooks", m("ckName", r.p("ckName"), "ckSummary", r.p("ckSummary"), "ckCover",
				r.p("ckCover"), "ckComment", r.p("ckComment"), "ckSource", r.p("ckSource").isEmpty() ? "0"
						: r.p("ckSource"), "ckStep", r.p("ckStep"), "ckComponents", r.p("ckComponents"), "createU", me));
		return ok();
	}

	private Reply menuList(Req r) {
		String by = r.p("createU"), src = r.p("ckSource");
		List<Map<String, Object>> all = st.find("cookbooks", c -> (by.isEmpty() || s(c, "createU").equals(by))
				&& (src.isEmpty() || s(c, "ckSource").equals(src)));
		all.sort(Store.NEWEST);
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, Object> c : page(all, r, 15))
			list.add(menuObj(c));
		return ok("list", list);
	}

	private Reply menuDelete(Req r) {
		String id = r.p("id");
		Map<String, Object> c = st.get("cookbooks", id);
		if (c == null)
			return gone();
		if (!s(c, "createU").equals(r.p("createU")))
			return err(403, "只能删除自己的菜谱");
		st.remove("cookbooks", eq("id", id));
		st.remove("comments", eq("coType", "3", "evId", id));
		st.remove("likes", eq("kind", "2", "prProduct", id));
		st.remove("favourites", eq("kind", "2", "coMId", id));
		return ok();
	}

	private Reply menuStoreList(Req r) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, Object> c : stored(r, "2", "cookbooks"))
			list.add(menuObj(c));
		return ok("list", list);
	}

	/** One page of coUser's favourites of a kind (1 works, 2 recipes), newest first. */
	private List<Map<String, Object>> stored(Req r, String kind, String table) {
		return page(linked(st.find("favourites", eq("kind", kind, "coUser", r.p("coUser"))), "coMId", table), r, 15);
	}

	private Reply cookbookList(Req r) {
		String src = r.p("ckSource").isEmpty() ? "1" : r.p("ckSource");
		List<Map<String, Object>> all = st.find("cookbooks", eq("ckSource", src));
		all.sort(Store.NEWEST);
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, Object> c : page(all, r, 15))
			list.add(cookbookObj(c));
		return volley(200, "cList", list);
	}

	private Reply cookbookDetail(Req r) {
		Map<String, Object> c = st.get("cookbooks", r.p("id"));
		if (c == null)
			return volley(500);
		String id = s(c, "id"), me = r.p("createU");
		return volley(200, "obj", cookbookObj(c),
				"ispr", me.isEmpty() ? 0 : st.count("likes", eq("kind", "2", "prProduct", id, "prUser", me)),
				"isco", me.isEmpty() ? 0 : st.count("favourites", eq("kind", "2", "coMId", id, "coUser", me)),
				"isat", follows(me, s(c, "createU")) ? 1 : 0, "dzCount", likes("2", id), "scCount", stores("2", id),
				"plCount", comments("3", id));
	}

	private Reply cookbookStore(Req r) {
		return volley(favourite("2", "cookbooks", r.p("coUser"), r.p("coMId"), false));
	}

	private Reply cookbookUnstore(Req r) {
		return volley(favourite("2", "cookbooks", r.p("coUser"), r.p("coMId"), true));
	}

	private Reply cookbookLike(Req r) {
		String me = r.p("prUser"), id = r.p("prProduct");
		if (user(me) == null)
			return volley(404);
		if (st.get("cookbooks", id) == null)
			return volley(500);
		if (st.count("likes", eq("kind", "2", "prProduct", id, "prUser", me)) > 0)
			return volley(404);
		st.insert("likes", m("kind", "2", "prProduct", id, "prUser", me));
		return volley(200);
	}

	private Reply cookbookComment(Req r) {
		String me = r.p("createU"), id = r.p("evId");
		if (user(me) == null || r.p("coContent").isEmpty())
			return volley(404);
		if (st.get("cookbooks", id) == null)
			return volley(500);
		st.insert("comments", m("coType", "3", "evId", id, "coContent", r.p("coContent"), "coTerminal",
				r.p("coTerminal"), "createU", me));
		return volley(200);
	}

	private Reply cookbookComments(Req r) {
		String id = r.p("id");
		return volley(200, "cList", commentList("3", id, r), "count", comments("3", id));
	}
}
