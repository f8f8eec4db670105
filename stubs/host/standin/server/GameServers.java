// Stand-in for the game's servers (scores.example save/load, rest-api.example rest): one loopback HTTP server reached as the http proxy.
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the game's servers: start serves on a free loopback port and sets http.proxyHost
 * and http.proxyPort to it, so plain-http requests reach handle. POSTs echo their body as JSON;
 * /save and /load check a salted MD5 secret and keep coins per device in memory.
 */
public class GameServers {
	private final String m_salt;
	private final Map<String, String> m_coins = new ConcurrentHashMap<>();
	private HttpServer m_server;

	public GameServers(String salt) {
		m_salt = salt;
	}

	public void start() throws IOException {
		m_server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		m_server.createContext("/", this::handle);
		m_server.start();
		System.setProperty("http.proxyHost", m_server.getAddress().getAddress().getHostAddress());
		System.setProperty("http.proxyPort", String.valueOf(m_server.getAddress().getPort()));
	}

	public void stop() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		m_server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		if ("POST".equals(exchange.getRequestMethod())) {
			exchange.getResponseHeaders().set("Content-Type", "application/json");
			answer(exchange, 200, exchange.getRequestBody().readAllBytes());
			return;
		}
		Map<String, String> query = new HashMap<>();
		String raw_query = exchange.getRequestURI().getRawQuery();
		for (String pair : raw_query == null ? new String[0] : raw_query.split("&")) {
			String[] kv = pair.split("=", 2);
			query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		String device_id = query.get("device_id");
		String path = exchange.getRequestURI().getPath();
		if (path.equals("/save") && md5(device_id + query.get("coins") + m_salt).equals(query.get("secret"))) {
			m_coins.put(device_id, query.get("coins"));
			answer(exchange, 200, query.get("coins").getBytes(StandardCharsets.UTF_8));
		} else if (path.equals("/load") && md5(device_id + m_salt).equals(query.get("secret"))) {
			answer(exchange, 200, m_coins.getOrDefault(device_id, "0").getBytes(StandardCharsets.UTF_8));
		} else {
			answer(exchange, path.equals("/save") || path.equals("/load") ? 403 : 404, new byte[0]);
		}
	}

	private static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	// Lower-case hex MD5 of the UTF-8 bytes, as the app computes it.
	private static String md5(String data) {
		try {
			return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(data.getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
