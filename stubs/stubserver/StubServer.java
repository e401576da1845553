// Replacement for the app's backend server, written from the client's calls: the HTTP server and its routing.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's own server, its image server and its restaurant API on one port, data in memory.
 * Base URL http://127.0.0.1:&lt;port&gt;/; an endpoint is the first path segment named like the
 * client's constant (user_login, main_party, ...), plus img/, static/ and dianping/. Parameters come
 * from the query string and the x-www-form-urlencoded body alike.
 *
 * For tests:
 * - {@link #start(int)}, {@link #port()}, {@link #baseUrl()}, {@link #stop()};
 * - {@link #table(String)}: a copy of one table, rows of column to value (ids and flags as strings).
 *   Tables: users, works, comments (coType 1 works, 2 theme, 3 cookbook), likes and favourites (kind 1
 *   works, 2 cookbook), follows (atType 1 user, 2 corps), blacklist, pictures, cookbooks (ckSource 0
 *   menu, 1 star cookbook), stars (listType 1 corps, 2 vote list), votes, parties (evType 1 activity,
 *   2 theme), topics, banners, meetmeals, meetjoins, chats, applies, starmessages, restaurants, and
 *   images (md5, width, height, size);
 * - {@link #addUser(String, String, String)}: registers a user and returns its id (the login token);
 * - {@link #publishVersion(int, String)}: the app version APPUPDATE offers;
 * - {@link #setAnswering(boolean)}: off, every request gets 503, as from a backend that is down.
 */
public final class StubServer {
	private final HttpServer http;
	private final ExecutorService pool;
	private final Store store;
	private final UserApi users;
	private final MediaApi media;
	private final Map<String, Api.Handler> routes = new HashMap<>();
	private volatile boolean answering = true;

	private StubServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		store = new Store("http://127.0.0.1:" + http.getAddress().getPort() + "/");
		users = new UserApi(store);
		media = new MediaApi(store);
		for (Api api : new Api[] { users, media, new ContentApi(store), new CorpsApi(store), new MeetApi(store) })
			api.register(routes);
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stubserver");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(pool);
		http.createContext("/", this::serve);
		http.start();
	}

	/** A running server on port (0 = any free port). */
	public static StubServer start(int port) {
		try {
			return new StubServer(port);
		} catch (IOException e) {
			throw new IllegalStateException("cannot start the stub server on port " + port, e);
		}
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public String baseUrl() {
		return store.base;
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	public List<Map<String, Object>> table(String name) {
		synchronized (store) {
			return store.snapshot(name);
		}
	}

	public String addUser(String phone, String password, String nickName) {
		synchronized (store) {
			Map<String, Object> u = users.create(phone, password);
			u.put("nickName", nickName);
			return Store.s(u, "id");
		}
	}

	public void publishVersion(int code, String name) {
		synchronized (store) {
			store.version.put("ve_code", String.valueOf(code));
			store.version.put("ve_name", name);
		}
	}

	public void setAnswering(boolean on) {
		answering = on;
	}

	public static void main(String[] args) {
		StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println(s.baseUrl());
	}

	// ---- HTTP

	private void serve(HttpExchange ex) throws IOException {
		try {
			byte[] body;
			try (InputStream in = ex.getRequestBody()) {
				body = in.readAllBytes();
			}
			if (!answering) {
				send(ex, Api.Reply.html(503, "<html><body>Service Unavailable</body></html>"));
				return;
			}
			String ct = ex.getRequestHeaders().getFirst("Content-Type");
			String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
			Map<String, String> params = new LinkedHashMap<>();
			parse(params, utf8(ex.getRequestURI().getRawQuery()));
			boolean upload = path.startsWith("img/");
			if (ct != null ? ct.toLowerCase().startsWith("application/x-www-form-urlencoded") : !upload && body.length > 0)
				parse(params, new String(body, StandardCharsets.UTF_8));
			String host = ex.getRequestHeaders().getFirst("Host");
			Api.Req req = new Api.Req(ex.getRequestMethod(), host == null ? store.base : "http://" + host + "/", params,
					body, ct);
			Api.Reply reply;
			synchronized (store) {
				if (path.startsWith("img/") || path.equals("img"))
					reply = media.image(req, path.length() > 4 ? path.substring(4) : "");
				else if (path.startsWith("static/"))
					reply = media.page(req, path);
				else if (path.startsWith("dianping/"))
					reply = media.dianping(req, path);
				else {
					Api.Handler h = routes.get(path.replaceFirst("/+$", ""));
					reply = h != null ? h.handle(req) : Api.Reply.json(404, Api.GSON.toJson(Api.m("success", false,
							"msg", "no such endpoint: " + path, "attributes", Api.m("returnCode", 404))));
				}
			}
			if (Boolean.getBoolean("stubserver.log"))
				System.err.println("stubserver " + ex.getRequestMethod() + " " + path + " " + params + " -> " + reply.status);
			send(ex, reply);
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, Api.Reply.json(500, Api.GSON.toJson(Api.m("success", false, "msg", String.valueOf(e),
					"attributes", Api.m("returnCode", 500)))));
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, Api.Reply reply) throws IOException {
		ex.getResponseHeaders().set("Content-Type", reply.type);
		boolean head = ex.getRequestMethod().equalsIgnoreCase("HEAD");
		ex.sendResponseHeaders(reply.status, head || reply.body.length == 0 ? -1 : reply.body.length);
		if (!head && reply.body.length > 0)
			try (OutputStream out = ex.getResponseBody()) {
				out.write(reply.body);
			}
	}

	/** Raw UTF-8 bytes in the request line arrive as Latin-1 chars; turn them back into text. */
	private static String utf8(String raw) {
		if (raw == null)
			return "";
		for (char c : raw.toCharArray())
			if (c > 0xff)
				return raw;
		return new String(raw.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
	}

	/** a=1&b=2, tolerating empty pieces ("?&a=1") and malformed escapes; later values win. */
	private static void parse(Map<String, String> into, String text) {
		for (String piece : text.split("&")) {
			if (piece.isEmpty())
				continue;
			int eq = piece.indexOf('=');
			String k = decode(eq < 0 ? piece : piece.substring(0, eq)), v = eq < 0 ? "" : decode(piece.substring(eq + 1));
			if (!k.isEmpty())
				into.put(k, v);
		}
	}

	private static String decode(String v) {
		try {
			return URLDecoder.decode(v, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return v.replace('+', ' ');
		}
	}
}
