/*
 * Stand-in for the app's API server, which can't be had here. It listens on 127.0.0.1:8765 and
 * answers /api/<name> and /api2/<name> with the envelope {"status":"100","result":...} (or
 * {"status":"<code>"} on a failure), serves /page/*.html, /img/*.png and the uploaded /files/*,
 * and has two control endpoints for tests: /stub/code?phone=P and /stub/balance?uid=U&money=N.
 * Start it with `mvn -q test-compile exec:java@server`, or StubServer.start() from a test.
 */
package server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class StubServer {

	/** 8765 as res/raw/config names it; -Dstub.port=N moves it (for trying the stand-in by hand). */
	public static final int PORT = Integer.getInteger("stub.port", 8765);
	public static final String BASE = "http://127.0.0.1:" + PORT;

	/** One API endpoint: returns the "result" value, or throws Fail for a failure status. */
	public interface Endpoint {
		Object call(Req r);
	}

	/** A failure answer: {"status": code}. */
	public static class Fail extends RuntimeException {
		public final String code;

		public Fail(String code) {
			super(code);
			this.code = code;
		}
	}

	/** An uploaded file part. */
	public static class Upload {
		public final String filename;
		public final byte[] data;

		Upload(String filename, byte[] data) {
			this.filename = filename;
			this.data = data;
		}
	}

	/** A request: its form/query/multipart text params, its file parts, and the caller. */
	public static class Req {
		public final Map<String, String> params = new LinkedHashMap<String, String>();
		public final Map<String, Upload> files = new LinkedHashMap<String, Upload>();
		public final Store store;

		Req(Store store) {
			this.store = store;
		}

		/** The param's value, "" when absent. */
		public String p(String name) {
			String v = params.get(name);
			return v == null ? "" : v.trim();
		}

		/** The first non-empty value among these param names. */
		public String any(String... names) {
			for (String n : names)
				if (p(n).length() > 0)
					return p(n);
			return "";
		}

		public boolean has(String name) {
			return params.containsKey(name);
		}

		/** The caller named by the "token" param, or null. */
		public Map<String, Object> user() {
			return store.userByToken(p("token"));
		}

		/** The caller; a failure "401" when the token names nobody. */
		public Map<String, Object> need() {
			Map<String, Object> u = user();
			if (u == null)
				throw new Fail("401");
			return u;
		}
	}

	private static final Map<String, Endpoint> ROUTES = new HashMap<String, Endpoint>();
	private static HttpServer server;
	private static Store store;
	private static final Map<String, byte[]> images = new HashMap<String, byte[]>();

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("Stand-in API server on " + BASE + " (Ctrl-C stops it)");
		Thread.currentThread().join();
	}

	/**
	 * Starts the server once per JVM. If the port is taken (another instance, e.g. from an earlier
	 * start in this JVM or a server started by hand) it leaves that one answering.
	 */
	public static synchronized void start() {
		if (store != null)
			return;
		System.setProperty("java.awt.headless", "true");
		Store s = new Store();
		s.load();
		AccountApi.register(ROUTES);
		HomeClubApi.register(ROUTES);
		SearchApi.register(ROUTES);
		PublishApi.register(ROUTES);
		DetailApi.register(ROUTES);
		store = s;
		if (!bind()) {
			System.out.println("StubServer: port " + PORT + " in use; using the server already running there");
			// If that one goes away (e.g. it ran in another test JVM that has ended), take over.
			Thread t = new Thread(() -> {
				while (true) {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						return;
					}
					if (bind())
						return;
				}
			}, "stub-server-standby");
			t.setDaemon(true);
			t.start();
		}
	}

	/** Binds the port and starts answering; false when the port is taken. */
	private static boolean bind() {
		try {
			HttpServer h = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 50);
			h.createContext("/", StubServer::handle);
			h.setExecutor(Executors.newFixedThreadPool(4, r -> {
				Thread t = new Thread(r, "stub-server");
				t.setDaemon(true);
				return t;
			}));
			h.start();
			server = h;
			return true;
		} catch (BindException e) {
			return false;
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public static Store store() {
		return store;
	}

	private static void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/api/") || path.startsWith("/api2/")) {
				api(ex, path.substring(path.indexOf('/', 1) + 1));
			} else if (path.startsWith("/stub/")) {
				control(ex, path.substring(6));
			} else if (path.startsWith("/page/")) {
				String html;
				synchronized (store) {
					html = store.page(path.substring(6));
				}
				if (html == null)
					send(ex, 404, "text/plain; charset=utf-8", bytes("no such page"));
				else
					send(ex, 200, "text/html; charset=utf-8", bytes(html));
			} else if (path.startsWith("/img/") && path.endsWith(".png")) {
				send(ex, 200, "image/png", image(path.substring(5, path.length() - 4)));
			} else if (path.startsWith("/files/")) {
				File f = store.file(path.substring(7));
				if (f == null)
					send(ex, 404, "text/plain; charset=utf-8", bytes("no such file"));
				else
					send(ex, 200, mime(f.getName()), Files.readAllBytes(f.toPath()));
			} else {
				send(ex, 404, "text/plain; charset=utf-8", bytes("not found"));
			}
			if (!path.startsWith("/api"))
				System.out.println("[stub] " + ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + ex.getResponseCode());
		} catch (Throwable t) {
			t.printStackTrace();
			send(ex, 500, "text/plain; charset=utf-8", bytes(String.valueOf(t)));
		} finally {
			ex.close();
		}
	}

	private static void api(HttpExchange ex, String name) throws IOException {
		Req r = new Req(store);
		parseQuery(ex.getRequestURI().getRawQuery(), r.params);
		byte[] body = readAll(ex.getRequestBody());
		String ct = ex.getRequestHeaders().getFirst("Content-Type");
		if (ct != null && ct.toLowerCase().startsWith("multipart/form-data"))
			parseMultipart(body, ct, r);
		else if (body.length > 0)
			parseQuery(new String(body, StandardCharsets.ISO_8859_1), r.params);
		Endpoint e = ROUTES.get(name);
		Map<String, Object> env = new LinkedHashMap<String, Object>();
		if (e == null) {
			env.put("status", "404");
		} else {
			try {
				Object result;
				synchronized (store) {
					result = e.call(r);
				}
				env.put("status", "100");
				env.put("result", result == null ? "" : result);
			} catch (Fail f) {
				env.put("status", f.code);
			}
		}
		String out = Json.write(env);
		String in = r.params + (r.files.isEmpty() ? "" : " files=" + r.files.keySet());
		System.out.println("[stub] " + name + " " + (in.length() > 400 ? in.substring(0, 400) + "...}" : in) + " -> "
				+ (out.length() > 300 ? out.substring(0, 300) + "..." : out));
		send(ex, e == null ? 404 : 200, "application/json; charset=utf-8", bytes(out));
	}

	private static void control(HttpExchange ex, String name) throws IOException {
		Map<String, String> q = new HashMap<String, String>();
		parseQuery(ex.getRequestURI().getRawQuery(), q);
		byte[] body = readAll(ex.getRequestBody());
		if (body.length > 0)
			parseQuery(new String(body, StandardCharsets.ISO_8859_1), q);
		String text;
		int code = 200;
		synchronized (store) {
			if (name.equals("code")) {
				text = store.lastCode(trim(q.get("phone")));
				if (text == null) {
					code = 404;
					text = "no code for this phone";
				}
			} else if (name.equals("balance")) {
				text = store.setBalance(trim(q.get("uid")), trim(q.get("money")));
				if (text == null) {
					code = 404;
					text = "no such user";
				}
			} else {
				code = 404;
				text = "unknown control";
			}
		}
		send(ex, code, "text/plain; charset=utf-8", bytes(text));
	}

	private static String trim(String s) {
		return s == null ? "" : s.trim();
	}

	/** Form/query text (one char per byte) into params; %xx and raw bytes are read as UTF-8. */
	static void parseQuery(String raw, Map<String, String> into) {
		if (raw == null || raw.length() == 0)
			return;
		for (String pair : raw.split("&")) {
			if (pair.length() == 0)
				continue;
			int eq = pair.indexOf('=');
			into.put(decode(eq < 0 ? pair : pair.substring(0, eq)), decode(eq < 0 ? "" : pair.substring(eq + 1)));
		}
	}

	private static String decode(String t) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < t.length(); i++) {
			char c = t.charAt(i);
			if (c == '+') {
				out.write(' ');
			} else if (c == '%' && i + 2 < t.length() && isHex(t.charAt(i + 1)) && isHex(t.charAt(i + 2))) {
				out.write(Integer.parseInt(t.substring(i + 1, i + 3), 16));
				i += 2;
			} else if (c < 0x100) {
				out.write(c);
			} else {
				byte[] b = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
				out.write(b, 0, b.length);
			}
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	private static boolean isHex(char c) {
		return Character.digit(c, 16) >= 0;
	}

	private static void parseMultipart(byte[] body, String ct, Req r) {
		String boundary = null;
		for (String part : ct.split(";")) {
			part = part.trim();
			if (part.startsWith("boundary="))
				boundary = part.substring(9).replace("\"", "");
		}
		if (boundary == null)
			return;
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-')
				break;
			start += 2; // CRLF after the delimiter
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headEnd < 0)
				break;
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			int next = indexOf(body, delim, headEnd + 4);
			if (next < 0)
				break;
			int dataEnd = next - 2; // CRLF before the next delimiter
			byte[] data = new byte[Math.max(0, dataEnd - (headEnd + 4))];
			System.arraycopy(body, headEnd + 4, data, 0, data.length);
			String name = headerParam(head, "name");
			String filename = headerParam(head, "filename");
			if (name != null) {
				if (filename != null) {
					r.files.put(name, new Upload(filename, data));
				} else {
					r.params.put(name, new String(data, StandardCharsets.UTF_8));
				}
			}
			pos = next;
		}
	}

	private static String headerParam(String head, String key) {
		for (String line : head.split("\r\n")) {
			if (!line.toLowerCase().startsWith("content-disposition"))
				continue;
			for (String part : line.split(";")) {
				part = part.trim();
				if (part.startsWith(key + "=")) {
					String v = part.substring(key.length() + 1);
					if (v.startsWith("\"") && v.endsWith("\"") && v.length() >= 2)
						v = v.substring(1, v.length() - 1);
					return v;
				}
			}
		}
		return null;
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer: for (int i = from; i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++)
				if (hay[i + j] != needle[j])
					continue outer;
			return i;
		}
		return -1;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0)
			out.write(buf, 0, n);
		return out.toByteArray();
	}

	private static byte[] bytes(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
		if (data.length > 0) {
			OutputStream os = ex.getResponseBody();
			os.write(data);
			os.close();
		}
	}

	/** A small solid-colour PNG; its colour and size follow from its name (banner_/ad_ are wide). */
	private static synchronized byte[] image(String name) throws IOException {
		byte[] b = images.get(name);
		if (b != null)
			return b;
		boolean wide = name.startsWith("banner") || name.startsWith("ad");
		int w = wide ? 480 : 96, h = wide ? 180 : 96;
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		int hash = name.hashCode();
		g.setColor(new Color(80 + (hash & 0x7f), 80 + ((hash >> 8) & 0x7f), 80 + ((hash >> 16) & 0x7f)));
		g.fillRect(0, 0, w, h);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		b = out.toByteArray();
		images.put(name, b);
		return b;
	}

	static String mime(String name) {
		String n = name.toLowerCase();
		if (n.endsWith(".png"))
			return "image/png";
		if (n.endsWith(".jpg") || n.endsWith(".jpeg"))
			return "image/jpeg";
		if (n.endsWith(".pdf"))
			return "application/pdf";
		if (n.endsWith(".txt"))
			return "text/plain; charset=utf-8";
		if (n.endsWith(".html"))
			return "text/html; charset=utf-8";
		return "application/octet-stream";
	}
}
