/*
 * Tests Utils' HTTP helpers against throwaway local servers and provides the serve and url helpers
 * that other tests reuse. Each test stores its server in a field so the @After method stops it
 * even when an assertion fails.
 */
package com.zenrilia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

import org.junit.After;
import org.junit.Test;

public class UtilsTest {

	private HttpServer server;

	/** Starts a server on 127.0.0.1 and a free port that answers every path with the handler. */
	public static HttpServer serve(HttpHandler handler) throws IOException {
		// Port 0 lets the system pick a free port; url later reads the bound port back.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", handler);
		server.start();
		return server;
	}

	public static String url(HttpServer server, String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	@After
	public void stop() {
		if (server != null)
			server.stop(0);
	}

	@Test
	public void getContentReadsPlainAndGzipBodiesAndThrowsOnFailure() throws Exception {
		server = serve(exchange -> {
			String path = exchange.getRequestURI().getPath();
			// The leading space, CRLF, trailing space and final newline are all absent from the
			// expected "first\nsecond".
			byte[] body = " first\r\nsecond \n".getBytes("US-ASCII");
			if (path.equals("/gzip")) {
				ByteArrayOutputStream zipped = new ByteArrayOutputStream();
				// Closing the gzip stream writes its trailer, so toByteArray runs only after the
				// try block.
				try (GZIPOutputStream out = new GZIPOutputStream(zipped)) {
					out.write(body);
				}
				body = zipped.toByteArray();
				exchange.getResponseHeaders().set("Content-Encoding", "gzip");
			}
			// The length is taken after compression, so it matches the gzip bytes sent.
			exchange.sendResponseHeaders(path.equals("/missing") ? 404 : 200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		assertEquals("first\nsecond", Utils.getContent(url(server, "/plain")));
		assertEquals("first\nsecond", Utils.getContent(url(server, "/gzip")));
		try {
			Utils.getContent(url(server, "/missing"));
			fail();
		} catch (NetworkException e) {
			assertEquals("404", e.getMessage());
		}
		try {
			// A value that is not a URL must also fail with NetworkException.
			Utils.getContent("C_001");
			fail();
		} catch (NetworkException expected) {
		}
	}

	@Test
	public void updateAppStatusSendsTheRequestWithoutBlockingTheCaller() throws Exception {
		CountDownLatch release = new CountDownLatch(1);
		CountDownLatch served = new CountDownLatch(1);
		server = serve(exchange -> {
			try {
				// The handler holds the response until the test releases it, capped at 5 seconds.
				release.await(5, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
			served.countDown();
		});
		Utils.updateAppStatus(url(server, "/ping"));
		// A count still at 1 shows that updateAppStatus returned before the server answered.
		assertEquals(1, served.getCount());
		release.countDown();
		assertTrue(served.await(5, TimeUnit.SECONDS));
	}
}
