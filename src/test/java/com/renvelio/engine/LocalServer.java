package com.renvelio.engine;

import com.sun.net.httpserver.HttpServer;

import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/** A server on 127.0.0.1:80, where the test hosts file sends the outside hosts; records each request. */
public class LocalServer implements AutoCloseable {
	/**
	 * Filled on the server's thread. A blocking queue lets a test wait with take or poll until a
	 * request arrives.
	 */
	public final BlockingQueue<URI> requests = new LinkedBlockingQueue<URI>();
	private final HttpServer server;

	public LocalServer() throws Exception {
		HttpServer bound = null;
		// Another test run on this machine may hold the port for a moment.
		for (int i = 0; bound == null; i++) {
			try {
				bound = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
			} catch (BindException e) {
				if (i == 50) throw e;
				Thread.sleep(200);
			}
		}
		server = bound;
		server.createContext("/", exchange -> {
			// A length of -1 sends the 200 with no body.
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
			// The URI is queued after the reply is closed, so a client can see the response before
			// the request is in the queue.
			requests.add(exchange.getRequestURI());
		});
		server.start();
	}

	@Override
	public void close() {
		server.stop(0);
	}
}
