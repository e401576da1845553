// Replacement for the app's backend server, written from the client's calls: the data it holds in memory.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/**
 * Tables of rows (column name to value, ids and flags as strings), the image store and what the
 * operator entered in seed.json. Every row gets an id from one counter, so a higher id is newer.
 */
final class Store {
	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	final String base;
	private final Map<String, List<Map<String, Object>>> tables = new LinkedHashMap<>();
	private final Map<String, byte[]> images = new LinkedHashMap<>();
	private final Map<String, int[]> sizes = new LinkedHashMap<>();
	private final Map<String, String> seedImages = new LinkedHashMap<>();
	private final Map<Double, String> ratings = new LinkedHashMap<>();
	Map<String, Object> version = new LinkedHashMap<>();
	byte[] apk = "stub apk placeholder".getBytes(StandardCharsets.UTF_8);
	private long seq = 1000;

	Store(String base) {
		this.base = base;
		System.setProperty("java.awt.headless", "true");
		for (String t : new String[] { "users", "works", "comments", "likes", "favourites", "follows", "blacklist",
				"pictures", "cookbooks", "stars", "votes", "parties", "topics", "banners", "meetmeals", "meetjoins",
				"chats", "applies", "starmessages", "restaurants" })
			tables.put(t, new ArrayList<>());
		loadSeed();
	}

	static String now() {
		return LocalDateTime.now().format(TIME);
	}

	static String s(Map<String, Object> row, String key) {
		Object v = row == null ? null : row.get(key);
		return v == null ? "" : String.valueOf(v);
	}

	static long num(Map<String, Object> row) {
		try {
			return Long.parseLong(s(row, "id"));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Newest first: the higher id was inserted later. */
	static final Comparator<Map<String, Object>> NEWEST = (a, b) -> Long.compare(num(b), num(a));

	synchronized List<Map<String, Object>> rows(String table) {
		List<Map<String, Object>> t = tables.get(table);
		if (t == null)
			throw new IllegalArgumentException("no table " + table);
		return t;
	}

	synchronized Map<String, Object> insert(String table, Map<String, Object> row) {
		String id = s(row, "id");
		if (id.isEmpty())
			row.put("id", String.valueOf(++seq));
		else if (id.matches("\\d{1,15}"))
			seq = Math.max(seq, Long.parseLong(id));
		if (!row.containsKey("createDt"))
			row.put("createDt", now());
		rows(table).add(row);
		return row;
	}

	synchronized Map<String, Object> get(String table, String id) {
		if (id == null || id.isEmpty())
			return null;
		for (Map<String, Object> r : rows(table))
			if (id.equals(s(r, "id")))
				return r;
		return null;
	}

	synchronized List<Map<String, Object>> find(String table, Predicate<Map<String, Object>> p) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> r : rows(table))
			if (p.test(r))
				out.add(r);
		return out;
	}

	synchronized Map<String, Object> first(String table, Predicate<Map<String, Object>> p) {
		for (Map<String, Object> r : rows(table))
			if (p.test(r))
				return r;
		return null;
	}

	synchronized int count(String table, Predicate<Map<String, Object>> p) {
		int n = 0;
		for (Map<String, Object> r : rows(table))
			if (p.test(r))
				n++;
		return n;
	}

	synchronized int remove(String table, Predicate<Map<String, Object>> p) {
		int n = 0;
		for (Iterator<Map<String, Object>> it = rows(table).iterator(); it.hasNext();)
			if (p.test(it.next())) {
				it.remove();
				n++;
			}
		return n;
	}

	/** Rows where each named column equals the given value (pairs of column, value). */
	static Predicate<Map<String, Object>> eq(String... kv) {
		return r -> {
			for (int i = 0; i < kv.length; i += 2)
				if (!s(r, kv[i]).equals(kv[i + 1]))
					return false;
			return true;
		};
	}

	/** A copy of a table (or of the image store as md5/width/height/size rows) for tests. */
	synchronized List<Map<String, Object>> snapshot(String table) {
		List<Map<String, Object>> out = new ArrayList<>();
		if (table.equals("images")) {
			for (Map.Entry<String, byte[]> e : images.entrySet()) {
				Map<String, Object> r = new LinkedHashMap<>();
				int[] wh = imageSize(e.getKey());
				r.put("md5", e.getKey());
				r.put("width", wh == null ? 0 : wh[0]);
				r.put("height", wh == null ? 0 : wh[1]);
				r.put("size", e.getValue().length);
				out.add(r);
			}
			return out;
		}
		for (Map<String, Object> r : rows(table))
			out.add(new LinkedHashMap<>(r));
		return out;
	}

	// ---- images

	synchronized String putImage(byte[] bytes) {
		String md5 = md5(bytes);
		images.put(md5, bytes);
		return md5;
	}

	/** md5 of an image declared in the seed's "images". */
	String seedImage(String key) {
		return seedImages.get(key);
	}

	synchronized byte[] image(String md5) {
		return images.get(md5);
	}

	/** Width and height of a stored image, or null when unknown or not decodable. */
	synchronized int[] imageSize(String md5) {
		byte[] b = images.get(md5);
		if (b == null)
			return null;
		if (!sizes.containsKey(md5)) {
			int[] wh = null;
			try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(b))) {
				Iterator<ImageReader> it = ImageIO.getImageReaders(in);
				if (it.hasNext()) {
					ImageReader rd = it.next();
					rd.setInput(in);
					wh = new int[] { rd.getWidth(0), rd.getHeight(0) };
					rd.dispose();
				}
			} catch (IOException | RuntimeException e) {
				wh = null;
			}
			sizes.put(md5, wh);
		}
		return sizes.get(md5);
	}

	static String md5(byte[] bytes) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(bytes))
				sb.append(String.format("%02x", x & 0xff));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** A plain PNG: background colour with a lighter band, or a rating bar filled to fill (0..1). */
	static byte[] png(int w, int h, Color c, double fill, boolean bar) {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		if (bar) {
			g.setColor(new Color(0xdddddd));
			g.fillRect(0, 0, w, h);
			g.setColor(c);
			g.fillRect(0, 0, (int) Math.round(w * fill), h);
			g.setColor(Color.WHITE);
			for (int i = 1; i < 5; i++)
				g.fillRect(w * i / 5 - 1, 0, 2, h);
		} else {
			g.setColor(c);
			g.fillRect(0, 0, w, h);
			g.setColor(c.brighter());
			g.fillRect(0, h / 3, w, h / 3);
		}
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	/** md5 of the rating image for a 0..5 rating, made once per value. */
	synchronized String ratingImage(double rating) {
		return ratings.computeIfAbsent(rating,
				k -> putImage(png(90, 16, new Color(0xff8800), Math.max(0, Math.min(5, k)) / 5.0, true)));
	}

	// ---- seed

	private void loadSeed() {
		InputStream in = Store.class.getResourceAsStream("/stubserver/seed.json");
		if (in == null)
			throw new IllegalStateException("class-path resource /stubserver/seed.json missing");
		JsonObject seed;
		try (InputStreamReader rd = new InputStreamReader(in, StandardCharsets.UTF_8)) {
			seed = JsonParser.parseReader(rd).getAsJsonObject();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("images").entrySet()) {
			JsonObject o = e.getValue().getAsJsonObject();
			seedImages.put(e.getKey(), putImage(png(o.get("w").getAsInt(), o.get("h").getAsInt(),
					Color.decode(o.get("color").getAsString()), 0, false)));
		}
		Map<String, Object> op = row(seed.getAsJsonObject("operator"));
		op.put("userName", "");
		op.put("password", "");
		insert("users", op);
		String[][] lists = { { "stars", "stars" }, { "banners", "banners" }, { "topics", "topics" },
				{ "activities", "parties" }, { "cookbooks", "cookbooks" }, { "restaurants", "restaurants" } };
		for (String[] l : lists)
			for (JsonElement e : seed.getAsJsonArray(l[0])) {
				Map<String, Object> r = row(e.getAsJsonObject());
				if (!l[0].equals("stars") && !l[0].equals("restaurants") && !r.containsKey("createU"))
					r.put("createU", s(op, "id"));
				insert(l[1], r);
			}
		version = row(seed.getAsJsonObject("version"));
	}

	/** A seed object as a row: arrays/objects become JSON text, "img:key" the image md5, "{base}" the base URL. */
	private Map<String, Object> row(JsonObject o) {
		Map<String, Object> r = new LinkedHashMap<>();
		for (Map.Entry<String, JsonElement> e : o.entrySet()) {
			JsonElement v = e.getValue();
			if (v.isJsonPrimitive()) {
				JsonPrimitive p = v.getAsJsonPrimitive();
				r.put(e.getKey(), p.isNumber() ? p.getAsNumber() : expand(p.getAsString()));
			} else if (v.isJsonArray() && allStrings(v.getAsJsonArray())) {
				List<String> l = new ArrayList<>();
				for (JsonElement x : v.getAsJsonArray())
					l.add(expand(x.getAsString()));
				r.put(e.getKey(), l);
			} else
				r.put(e.getKey(), expand(v.toString()));
		}
		return r;
	}

	private static boolean allStrings(JsonArray a) {
		for (JsonElement x : a)
			if (!x.isJsonPrimitive() || !x.getAsJsonPrimitive().isString())
				return false;
		return true;
	}

	private String expand(String v) {
		StringBuilder sb = new StringBuilder();
		int i = 0, j;
		while ((j = v.indexOf("img:", i)) >= 0) {
			sb.append(v, i, j);
			int k = j + 4;
			while (k < v.length() && (Character.isLetterOrDigit(v.charAt(k)) || v.charAt(k) == '_'))
				k++;
			String md5 = seedImages.get(v.substring(j + 4, k));
			if (md5 == null)
				throw new IllegalStateException("seed image " + v.substring(j, k) + " not declared");
			sb.append(md5);
			i = k;
		}
		return sb.append(v.substring(i)).toString().replace("{base}", base);
	}
}
