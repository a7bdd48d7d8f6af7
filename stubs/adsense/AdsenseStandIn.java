/*
 * Stand-in for the AdSense web service, which can't be had here. It is not the real service:
 * a small loopback server that logs in one user and hands out that user's report.
 *
 *   java stubs/adsense/AdsenseStandIn.java PORT USER PASSWORD REPORT_FILE
 *
 * POST /login with the form fields username and password: a right pair gets a random session
 * cookie, a wrong one none. POST /report with that cookie: the lines of REPORT_FILE, read at each
 * request. Point the app's setting adsense_server at http://127.0.0.1:PORT.
 */
package adsense;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AdsenseStandIn {

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), args[1], args[2], Paths.get(args[3]));
		System.out.println("AdSense stand-in on http://127.0.0.1:" + args[0]);
	}

	public static HttpServer start(int port, String user, String password, Path reportFile) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		Set<String> sessions = ConcurrentHashMap.newKeySet();
		SecureRandom random = new SecureRandom();

		server.createContext("/login", exchange -> {
			Map<String, String> form = form(exchange);
			if (user.equals(form.get("username")) && password.equals(form.get("password"))) {
				String session = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
				sessions.add(session);
				exchange.getResponseHeaders().add("Set-Cookie", "session=" + session + "; Path=/; HttpOnly");
				answer(exchange, 200, "OK");
			} else {
				answer(exchange, 403, "Login fehlgeschlagen");
			}
		});
		server.createContext("/report", exchange -> {
			String cookies = exchange.getRequestHeaders().getFirst("Cookie");
			boolean known = false;
			if (cookies != null) {
				for (String cookie : cookies.split(";")) {
					String[] pair = cookie.trim().split("=", 2);
					known |= pair.length == 2 && pair[0].equals("session") && sessions.contains(pair[1]);
				}
			}
			if (known) {
				answer(exchange, 200, new String(Files.readAllBytes(reportFile), StandardCharsets.UTF_8));
			} else {
				answer(exchange, 403, "Nicht angemeldet");
			}
		});
		server.start();
		return server;
	}

	private static Map<String, String> form(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<>();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String field : body.split("&")) {
			String[] pair = field.split("=", 2);
			if (pair.length == 2) {
				form.put(URLDecoder.decode(pair[0], StandardCharsets.UTF_8), URLDecoder.decode(pair[1], StandardCharsets.UTF_8));
			}
		}
		return form;
	}

	private static void answer(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().add("Content-Type", "text/plain; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
