// Replacement for the app's backend server, written from the client's calls: image server, static pages, app update and the restaurant (Dianping-style) API.
package stubserver;

import static stubserver.Store.s;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.imageio.ImageIO;

final class MediaApi extends Api {
	static final String APPKEY = "stubkey", SECRET = "stubsecret";

	MediaApi(Store st) {
		super(st);
	}

	@Override
	void register(Map<String, Handler> r) {
		r.put("appupdate", this::appUpdate);
	}

	private Reply appUpdate(Req r) {
		Map<String, Object> v = st.version;
		return ok("obj", m("ve_code", s(v, "ve_code"), "ve_name", s(v, "ve_name"), "ve_url", s(v, "ve_url")));
	}

	// ---- image server: img/<md5>[?w=&h=], img/info?md5=, img/upload

	Reply image(Req r, String rest) throws Exception {
		if (rest.equals("upload"))
			return upload(r);
		if (rest.equals("info")) {
			int[] wh = st.imageSize(r.p("md5"));
			return Reply.json(200, GSON.toJson(wh == null ? m("ret", false)
					: m("ret", true, "info", m("width", wh[0], "height", wh[1]))));
		}
		byte[] b = st.image(rest);
		if (b == null)
			return Reply.html(404, "<html><body><h1>404 Not Found</h1></body></html>");
		int w = (int) Math.round(r.d("w", 0)), h = (int) Math.round(r.d("h", 0));
		if (w > 0 || h > 0)
			b = resized(b, w, h);
		return new Reply(200, imageType(b), b);
	}

	static String imageType(byte[] b) {
		if (b.length > 3 && (b[0] & 0xff) == 0x89 && b[1] == 'P')
			return "image/png";
		if (b.length > 2 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8)
			return "image/jpeg";
		if (b.length > 3 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F')
			return "image/gif";
		if (b.length > 12 && b[8] == 'W' && b[9] == 'E' && b[10] == 'B')
			return "image/webp";
		return "application/octet-stream";
	}

	/** Scaled to fit w x h (either may be 0), same format; the original when it cannot be decoded. */
	private static byte[] resized(byte[] b, int w, int h) {
		try {
			BufferedImage src = ImageIO.read(new ByteArrayInputStream(b));
			if (src == null)
				return b;
			double sx = w > 0 ? (double) w / src.getWidth() : Double.MAX_VALUE;
			double sy = h > 0 ? (double) h / src.getHeight() : Double.MAX_VALUE;
			double k = Math.min(sx, sy);
			int tw = Math.max(1, (int) Math.round(src.getWidth() * k)), th = Math.max(1, (int) Math.round(src.getHeight() * k));
			BufferedImage dst = new BufferedImage(tw, th, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = dst.createGraphics();
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			g.drawImage(src, 0, 0, tw, th, null);
			g.dispose();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(dst, imageType(b).equals("image/jpeg") ? "jpg" : "png", out);
			return out.toByteArray();
		} catch (Exception e) {
			return b;
		}
	}

	/** Raw bytes, or the first file part of a multipart body; md5 of the bytes is the key. */
	private Reply upload(Req r) {
		byte[] data = r.body;
		String ct = r.contentType == null ? "" : r.contentType;
		if (ct.toLowerCase().startsWith("multipart/"))
			data = filePart(r.body, ct);
		if (data == null || data.length == 0)
			return Reply.html(400, "<html><body><h1>Upload failed: no image data.</h1></body></html>");
		String md5 = st.putImage(data);
		return Reply.html(200, "<html><body><h1>MD5: " + md5 + "</h1>Image upload successfully!</body></html>");
	}

	private static byte[] filePart(byte[] body, String ct) {
		int bi = ct.indexOf("boundary=");
		if (bi < 0)
			return null;
		String boundary = ct.substring(bi + 9).split(";")[0].trim().replace("\"", "");
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] sep = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		byte[] any = null;
		int at = indexOf(body, delim, 0);
		while (at >= 0) {
			int start = at + delim.length;
			int next = indexOf(body, delim, start);
			if (next < 0)
				break;
			int hdrEnd = indexOf(body, sep, start);
			if (hdrEnd > 0 && hdrEnd < next) {
				String headers = new String(body, start, hdrEnd - start, StandardCharsets.ISO_8859_1).toLowerCase();
				int from = hdrEnd + 4, to = next - 2;
				if (to > from) {
					byte[] part = java.util.Arrays.copyOfRange(body, from, to);
					if (headers.contains("filename="))
						return part;
					if (headers.contains("content-type:") && any == null)
						any = part;
				}
			}
			at = next;
		}
		return any;
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer: for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++)
				if (hay[i + j] != needle[j])
					continue outer;
			return i;
		}
		return -1;
	}

	// ---- static pages: share pages, download page, icon and the APK named by ve_url

	Reply page(Req r, String path) {
		if (path.equals(s(st.version, "ve_url")))
			return new Reply(200, "application/vnd.android.package-archive", st.apk);
		switch (path) {
		case "static/icon.png":
			return new Reply(200, "image/png", st.image(st.seedImage("icon")));
		case "static/download.html":
			return Reply.html(200, html("下载星厨", "<p>最新版本 " + esc(s(st.version, "ve_name")) + "</p><p><a href=\""
					+ esc(r.base + s(st.version, "ve_url")) + "\">下载安装包</a></p>"));
		case "static/share1.html": {
			Map<String, Object> w = st.get("works", r.p("id"));
			if (w == null)
				break;
			return Reply.html(200, html(s(w, "proName"), by(s(w, "createU"), s(w, "createDt")) + "<p>"
					+ esc(s(w, "proRemark")) + "</p>" + imgs(r, s(w, "proImg"))));
		}
		case "static/share2.html": {
			Map<String, Object> p = st.get("parties", r.p("id"));
			if (p == null)
				break;
			return Reply.html(200, html(s(p, "evTitleA"), by(s(p, "createU"), s(p, "createDt")) + "<p>"
					+ esc(s(p, "evContent")) + "</p>" + imgs(r, s(p, "evTitleB"))));
		}
		case "static/cookbook.html": {
			Map<String, Object> c = st.get("cookbooks", r.p("id"));
			if (c == null)
				break;
			StringBuilder sb = new StringBuilder(imgs(r, s(c, "ckCover")) + "<p>" + esc(s(c, "ckSummary")) + "</p><ol>");
			try {
				for (com.google.gson.JsonElement e : com.google.gson.JsonParser.parseString(s(c, "ckStep")).getAsJsonArray())
					sb.append("<li>").append(esc(e.getAsJsonObject().get("info").getAsString())).append("</li>");
			} catch (RuntimeException e) {
				// steps that are not the expected JSON are left out of the page
			}
			return Reply.html(200, html(s(c, "ckName"), sb.append("</ol><p>").append(esc(s(c, "ckComment")))
					.append("</p>").toString()));
		}
		default:
		}
		return Reply.html(404, html("404", "<p>页面不存在或已被删除</p>"));
	}

	private String by(String uid, String dt) {
		return "<p>" + esc(s(user(uid), "nickName")) + " " + esc(dt) + "</p>";
	}

	private static String imgs(Req r, String md5s) {
		StringBuilder sb = new StringBuilder();
		for (String m : csv(md5s).split(","))
			if (!m.isEmpty())
				sb.append("<img src=\"").append(r.base).append("img/").append(esc(m)).append("?w=640\"/><br/>");
		return sb.toString();
	}

	static String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"/><title>" + esc(title) + "</title></head><body><h1>"
				+ esc(title) + "</h1>" + body + "</body></html>";
	}

	static String esc(String v) {
		return v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	// ---- restaurants: dianping/v1/business/find_businesses, get_single_business, dianping/shop/<id>[/photos|/reviews]

	@SuppressWarnings("unchecked")
	Reply dianping(Req r, String path) throws Exception {
		if (path.startsWith("dianping/shop/"))
			return shopPage(r, path.substring("dianping/shop/".length()));
		boolean find = path.equals("dianping/v1/business/find_businesses");
		if (!find && !path.equals("dianping/v1/business/get_single_business"))
			return Reply.json(404, GSON.toJson(dpError(10001, "unknown api " + path)));
		if (!signed(r))
			return Reply.json(200, GSON.toJson(dpError(10012, "Invalid signature")));
		List<Map<String, Object>> out = new ArrayList<>();
		if (!find) {
			Map<String, Object> b = st.first("restaurants", x -> s(x, "business_id").equals(r.p("business_id")));
			if (b == null)
				return Reply.json(200, GSON.toJson(dpError(10013, "business not found")));
			out.add(business(r, b, -1));
			return Reply.json(200, GSON.toJson(m("status", "OK", "count", 1, "businesses", out)));
		}
		double lat = r.d("latitude", Double.NaN), lng = r.d("longitude", Double.NaN);
		int radius = r.i("radius", 0);
		String city = r.p("city"), cat = r.p("category"), kw = r.p("keyword");
		List<Object[]> hits = new ArrayList<>();
		for (Map<String, Object> b : st.rows("restaurants")) {
			double d = metres(lat, lng, dbl(b.get("latitude")), dbl(b.get("longitude")));
			String cats = String.join(",", categories(b));
			if (!city.isEmpty() && !s(b, "city").startsWith(city))
				continue;
			if (!cat.isEmpty() && !categories(b).contains(cat))
				continue;
			if (!kw.isEmpty() && !(s(b, "name") + s(b, "address") + cats).contains(kw))
				continue;
			if (radius > 0 && !Double.isNaN(d) && d > radius)
				continue;
			hits.add(new Object[] { b, Double.isNaN(d) ? -1 : d });
		}
		if (!Double.isNaN(lat) && !Double.isNaN(lng))
			hits.sort((a, b) -> Double.compare((Double) a[1], (Double) b[1]));
		int limit = r.i("limit", 20), page = Math.max(1, r.i("page", 1));
		if (limit <= 0)
			limit = 20;
		for (int i = (page - 1) * limit; i < hits.size() && i < page * limit; i++)
			out.add(business(r, (Map<String, Object>) hits.get(i)[0], (Double) hits.get(i)[1]));
		return Reply.json(200, GSON.toJson(m("status", "OK", "total_count", hits.size(), "count", out.size(),
				"businesses", out)));
	}

	private static Map<String, Object> dpError(int code, String msg) {
		return m("status", "ERROR", "error", m("errorCode", code, "errorMessage", msg));
	}

	/** sign = upper-case hex SHA-1 of appkey + each name+value in name order + secret. */
	private static boolean signed(Req r) throws Exception {
		if (!APPKEY.equals(r.p("appkey")))
			return false;
		StringBuilder sb = new StringBuilder(APPKEY);
		for (Map.Entry<String, String> e : new TreeMap<>(r.params).entrySet())
			if (!e.getKey().equals("appkey") && !e.getKey().equals("sign"))
				sb.append(e.getKey()).append(e.getValue());
		sb.append(SECRET);
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("SHA-1").digest(sb.toString().getBytes(StandardCharsets.UTF_8)))
			hex.append(String.format("%02X", b & 0xff));
		return hex.toString().equals(r.params.get("sign"));
	}

	@SuppressWarnings("unchecked")
	private static List<String> categories(Map<String, Object> b) {
		Object c = b.get("categories");
		return c instanceof List ? (List<String>) c : List.of(s(b, "categories"));
	}

	@SuppressWarnings("unchecked")
	private static List<String> photos(Map<String, Object> b) {
		Object c = b.get("photos");
		return c instanceof List ? (List<String>) c : new ArrayList<>();
	}

	private Map<String, Object> business(Req r, Map<String, Object> b, double d) {
		String id = s(b, "business_id"), shop = r.base + "dianping/shop/" + id;
		List<String> ph = photos(b);
		List<String> cats = new ArrayList<>(categories(b));
		if (cats.size() > 1)
			cats.remove("美食");
		Map<String, Object> o = new LinkedHashMap<>();
		o.put("business_id", num(id));
		o.put("name", s(b, "name"));
		o.put("categories", String.join(",", cats));
		o.put("city", s(b, "city"));
		o.put("avg_price", num(s(b, "avg_price")));
		o.put("avg_rating", dbl(b.get("rating")));
		o.put("distance", (int) Math.round(d));
		o.put("photo_url", ph.isEmpty() ? "" : r.base + "img/" + ph.get(0));
		o.put("rating_img_url", r.base + "img/" + st.ratingImage(dbl(b.get("rating"))));
		o.put("business_url", shop);
		o.put("telephone", s(b, "telephone"));
		o.put("address", s(b, "address"));
		o.put("review_count", num(s(b, "review_count")));
		o.put("photo_list_url", shop + "/photos");
		o.put("review_list_url", shop + "/reviews");
		o.put("latitude", dbl(b.get("latitude")));
		o.put("longitude", dbl(b.get("longitude")));
		return o;
	}

	private Reply shopPage(Req r, String rest) {
		String[] parts = rest.split("/");
		Map<String, Object> b = st.first("restaurants", x -> s(x, "business_id").equals(parts[0]));
		if (b == null)
			return Reply.html(404, html("404", "<p>商户不存在</p>"));
		String what = parts.length > 1 ? parts[1] : "";
		StringBuilder sb = new StringBuilder();
		if (what.equals("photos")) {
			for (String p : photos(b))
				sb.append("<img src=\"").append(r.base).append("img/").append(p).append("?w=640\"/><br/>");
		} else if (what.equals("reviews")) {
			sb.append("<p>评分 ").append(dbl(b.get("rating"))).append(" / 5，共 ").append(s(b, "review_count"))
					.append(" 条点评</p><img src=\"").append(r.base).append("img/").append(st.ratingImage(dbl(b.get("rating"))))
					.append("\"/>");
		} else {
			sb.append("<p>").append(esc(String.join(" ", categories(b)))).append(" 人均 ￥").append(s(b, "avg_price"))
					.append("</p><p>").append(esc(s(b, "address"))).append("</p><p>电话 ").append(esc(s(b, "telephone")))
					.append("</p>").append(imgs(r, String.join(",", photos(b))));
		}
		return Reply.html(200, html(s(b, "name"), sb.toString()));
	}
}
