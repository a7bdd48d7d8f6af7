/*
 * Tests HTTPRequester.postRequest against a loopback HttpServer. The handler echoes the received
 * Cookie header, the X-Test header and the request body, joined by '|', and answers with three
 * Set-Cookie headers. One request therefore checks both how the request was built and how response
 * cookies are parsed.
 */
package de.norvaza.androidaffiliateoverview_light.helper;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;

public class HTTPRequesterTest {

	@Test
	public void postSendsFormHeadersAndCookiesAndReturnsSetCookiePairs() throws Exception {
		// Port 0 lets the system pick a free port, which the URL reads back from
		// server.getAddress().getPort().
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = (exchange.getRequestHeaders().getFirst("Cookie") + "|"
					+ exchange.getRequestHeaders().getFirst("X-Test") + "|"
					+ new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
			// These three cookies cover a value that itself holds '=', an empty value, and a value
			// ending in '=' characters, each with or without attributes after ';'.
			exchange.getResponseHeaders().add("Set-Cookie", "id=a=b; Path=/");
			exchange.getResponseHeaders().add("Set-Cookie", "name=");
			exchange.getResponseHeaders().add("Set-Cookie", "pad=YQ==; Path=/");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		try {
			List<NameValuePair> values = Arrays.asList(new BasicNameValuePair("user", "a b"));
			List<NameValuePair> header = Arrays.asList(new BasicNameValuePair("X-Test", "ja"));
			List<NameValuePair> cookies = Arrays.asList(new BasicNameValuePair("x", "1"), new BasicNameValuePair("y", "2"));
			Response response = new HTTPRequester().postRequest("http://127.0.0.1:" + server.getAddress().getPort() + "/",
					values, header, cookies);

			// The expected text means each cookie is sent as "name=value;" with a space between
			// pairs, the header pair arrives unchanged, and the space in "a b" is form-encoded as
			// '+'.
			assertEquals("x=1; y=2;|ja|user=a+b", response.getContent());
			// Only three cookies are expected, in header order, so attributes such as Path=/ must
			// not be counted as cookies.
			assertEquals(3, response.getCookies().size());
			assertEquals("id", response.getCookies().get(0).getName());
			// Getting "a=b" here means the parser splits a cookie only at its first '='.
			assertEquals("a=b", response.getCookies().get(0).getValue());
			assertEquals("name", response.getCookies().get(1).getName());
			assertEquals("", response.getCookies().get(1).getValue());
			assertEquals("YQ==", response.getCookies().get(2).getValue());
		} finally {
			// Stopping the server in finally frees the port even when an assertion fails.
			server.stop(0);
		}
	}
}
