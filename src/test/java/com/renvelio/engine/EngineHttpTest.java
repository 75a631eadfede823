/*
 * Tests that RCatHttpHelper.sendRequest passes a request to a local HttpServer and hands the reply
 * or the error back to the engine's native callbacks. Each test starts the game and an /echo
 * server on a free port, then sends requests and checks the engine log from Game. The echo handler
 * writes the method and X-Token into seen, so a test can check what arrived. Synchronous calls are
 * checked at once. The asynchronous call needs the main looper idled until its callback shows in
 * the log.
 */
package com.renvelio.engine;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** RCatHttpHelper.sendRequest as the engine calls it, against a server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class EngineHttpTest {

	/**
	 * Bound to port 0 in start, so each test gets a fresh free port.
	 */
	private HttpServer server;
	private String base;
	/**
	 * Written by the server's handler thread and read by the test after the engine callback has
	 * arrived.
	 */
	private final StringBuilder seen = new StringBuilder();

	@Before
	public void start() throws Exception {
		// Launches the activity first, so sendRequest has a running engine to report to.
		Game.launch(true);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Echoes method and body, past 512 bytes; notes X-Token.
		server.createContext("/echo", exchange -> {
			byte[] body = exchange.getRequestBody().readAllBytes();
			seen.append(exchange.getRequestMethod()).append(' ').append(exchange.getRequestHeaders().getFirst("X-Token"));
			// The 600 x's push every reply past 512 bytes. An empty GET gives "GET::" plus 600,
			// which is 605 bytes. The POST of a=1 gives "POST:a=1:" plus 600, which is 609.
			byte[] reply = (exchange.getRequestMethod() + ":" + new String(body, "UTF-8") + ":" + "x".repeat(600)).getBytes("UTF-8");
			// Status 201 rather than 200 shows that the engine gets the real response code. The
			// length is fixed, so the reply is not chunked.
			exchange.sendResponseHeaders(201, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	@Test
	public void syncGetReachesTheEngineWithExactlyTheBytesReceived() throws Exception {
		long mark = Game.mark();
		// The 5 and the 0 are passed as the engine passes them. The request id 7 is what the log
		// line is matched on.
		RCatHttpHelper.sendRequest(base + "/echo", true, 7, 5, 0, new byte[0], new HashMap<>(java.util.Map.of("X-Token", "t1")));
		String body = "GET::" + "x".repeat(600);
		// dataLength must equal the full 605 characters, so no part of the reply is cut off.
		assertTrue(Game.engineSince(mark, "requestId=7").contains("nativeRetrieveResponseData requestId=7 responseCode=201 isSyncRequest=1 dataLength="
				+ body.length() + " data=" + body + "\n"));
		assertEquals("GET t1", seen.toString());
	}

	@Test
	public void asyncPostRunsOnTheGlThreadAndReachesTheEngine() throws Exception {
		long mark = Game.mark();
		// Queued before the request's own runnable, so it has run once the response arrives.
		final String[] thread = new String[1];
		// Queued before the request, so by the time the response callback runs on the GL thread,
		// this runnable has recorded that thread's name.
		RCatGLSurfaceView.runToGLThread(() -> thread[0] = Thread.currentThread().getName());
		RCatHttpHelper.sendRequest(base + "/echo", false, 8, 5, 3, "a=1".getBytes("UTF-8"), new HashMap<>(java.util.Map.of("X-Token", "t1")));
		String log = "";
		// Polls up to 100 times at 50 ms each, about 5 s. engineSince with empty text returns at
		// once, so this loop alone does the waiting.
		for (int i = 0; i < 100 && !log.contains("requestId=8"); i++) {
			// Runs main-looper work the asynchronous path posts before its callback can reach the
			// engine.
			shadowOf(Looper.getMainLooper()).idle();
			log = Game.engineSince(mark, "");
			Thread.sleep(50);
		}
		assertTrue(log.contains("requestId=8 responseCode=201 isSyncRequest=0 dataLength=609 data=POST:a=1:" + "x".repeat(600) + "\n"));
		assertEquals("POST t1", seen.toString());
		assertTrue(thread[0].startsWith("GLThread"));
	}

	@Test
	public void failedRequestsReachTheEngineAsErrorsWithCodeZero() throws Exception {
		long mark = Game.mark();
		// No context serves /missing, so the server answers 404. The engine sees this as
		// FileNotFoundException with code 0.
		RCatHttpHelper.sendRequest(base + "/missing", true, 9, 5, 0, new byte[0], new HashMap<>());
		// Stopping the server makes the next request fail to connect.
		server.stop(0);
		RCatHttpHelper.sendRequest(base + "/echo", true, 10, 5, 0, new byte[0], new HashMap<>());
		// Waits for request 10, which is logged after request 9, so both errors are in the text.
		String log = Game.engineSince(mark, "requestId=10");
		assertTrue(log.contains("nativeRetrieveResponseError requestId=9 responseCode=0 isSyncRequest=1 error=java.io.FileNotFoundException"));
		assertTrue(log.contains("nativeRetrieveResponseError requestId=10 responseCode=0 isSyncRequest=1 error=java.net.ConnectException"));
	}
}
