// A small stand-in for the app's web backend: answers every endpoint the app calls
// (/mobile/index.php?m=...&a=... and the images) from stubs/data/content.json.
package cn.fensalin.hairstyle.stubs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class ContentServer implements HttpHandler {

	// Set while a server started in this JVM runs, seen by every class loader (Robolectric
	// sandboxes) even though each has its own static fields.
	private static final String STARTED = "cn.fensalin.hairstyle.stubs.ContentServer.started";
	private static final List<Map<String, String>> FEEDBACK = Collections
			.synchronizedList(new ArrayList<Map<String, String>>());
	// Marks a page past the last one, which is answered with an empty body.
	private static final JSONObject EMPTY = new JSONObject();
	private static HttpServer server;

	private final File dataDir;
	private final JSONObject data;

	private ContentServer(File dataDir) throws IOException, JSONException {
		this.dataDir = dataDir;
		this.data = new JSONObject(new String(readAll(new FileInputStream(new File(dataDir,
				"content.json"))), "UTF-8"));
	}

	public static synchronized void start() {
		if (server != null) {
			return;
		}
		try {
			ContentServer handler = new ContentServer(new File("stubs/data"));
			HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
			s.createContext("/mobile/", handler);
			s.start();
			server = s;
			System.setProperty(STARTED, "true");
		} catch (BindException e) {
			if (System.getProperty(STARTED) == null) {
				throw new RuntimeException(e);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
			System.clearProperty(STARTED);
		}
	}

	public static List<Map<String, String>> feedback() {
		return FEEDBACK;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			if (path.equals("/mobile/index.php")) {
				Map<String, String> params = new HashMap<String, String>();
				parseForm(exchange.getRequestURI().getRawQuery(), params);
				parseForm(new String(readAll(exchange.getRequestBody()), "UTF-8"), params);
				JSONObject answer = answer(params);
				if (answer == null) {
					exchange.sendResponseHeaders(404, -1);
				} else if (answer == EMPTY) {
					exchange.sendResponseHeaders(200, -1);
				} else {
					exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
					send(exchange, answer.toString().getBytes("UTF-8"));
				}
			} else {
				File file = new File(dataDir, path.substring("/mobile/".length()));
				if (!file.isFile()) {
					exchange.sendResponseHeaders(404, -1);
				} else {
					String type = URLConnection.guessContentTypeFromName(file.getName());
					exchange.getResponseHeaders().set("Content-Type",
							type == null ? "application/octet-stream" : type);
					send(exchange, readAll(new FileInputStream(file)));
				}
			}
		} catch (JSONException e) {
			exchange.sendResponseHeaders(500, -1);
		} finally {
			exchange.close();
		}
	}

	private JSONObject answer(Map<String, String> params) throws JSONException {
		String m = params.get("m");
		String a = params.get("a");
		String id = params.get("id");
		if ("feed".equals(m) && "add".equals(a)) {
			Map<String, String> entry = new HashMap<String, String>();
			entry.put("content", params.get("content"));
			entry.put("email", params.get("email"));
			entry.put("time", params.get("time"));
			FEEDBACK.add(entry);
			return new JSONObject().put("result", "ok");
		}
		if (!"iface".equals(m) || a == null) {
			return null;
		}
		if (a.equals("poster")) {
			return new JSONObject().put("poster", data.getJSONArray("poster"));
		} else if (a.equals("sp")) {
			return page("sp", data.getJSONArray("sp"), params);
		} else if (a.equals("cate")) {
			return page("cate", byId("cate", id), params);
		} else if (a.equals("img")) {
			return page("pics", byId("img", id), params);
		} else if (a.equals("pics")) {
			return new JSONObject().put("pics", byId("pics", id));
		} else if (a.equals("boutique")) {
			return page("boe", data.getJSONArray("boutique"), params);
		} else if (a.equals("tryhair")) {
			if (id == null || id.length() == 0 || id.equals("0")) {
				return new JSONObject().put("cate", data.getJSONArray("hairCate"));
			}
			return page("hairs", byId("hairs", id), params);
		} else if (a.equals("version")) {
			return data.getJSONObject("version");
		}
		return null;
	}

	// The list stored under data[group][id], empty when there is none.
	private JSONArray byId(String group, String id) throws JSONException {
		JSONArray list = id == null ? null : data.getJSONObject(group).optJSONArray(id);
		return list == null ? new JSONArray() : list;
	}

	private JSONObject page(String key, JSONArray all, Map<String, String> params)
			throws JSONException {
		String p = params.get("page");
		int page = p == null || p.length() == 0 ? 1 : Integer.parseInt(p.trim());
		int size = data.getInt("pageSize");
		int from = (page - 1) * size;
		if (page < 1 || from >= all.length()) {
			return EMPTY;
		}
		JSONArray part = new JSONArray();
		for (int i = from; i < all.length() && i < from + size; i++) {
			part.put(all.get(i));
		}
		return new JSONObject().put(key, part);
	}

	private static void parseForm(String form, Map<String, String> params) throws IOException {
		if (form == null || form.length() == 0) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
		}
	}

	private static void send(HttpExchange exchange, byte[] body) throws IOException {
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
