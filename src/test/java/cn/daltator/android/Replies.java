package cn.daltator.android;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** A local server that answers every request with one given body, for replies the server stand-in never sends. */
final class Replies {
	private static HttpServer server;
	private static volatile String body;

	/** Points the dao's address field at the local server, which from now on answers with this body. */
	static <T> T answer(T dao, String field, String reply) throws Exception {
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/", exchange -> {
				byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
				exchange.sendResponseHeaders(200, bytes.length);
				exchange.getResponseBody().write(bytes);
				exchange.close();
			});
			server.start();
		}
		body = reply;
		Field address = dao.getClass().getDeclaredField(field);
		address.setAccessible(true);
		address.set(dao, "http://127.0.0.1:" + server.getAddress().getPort() + "/");
		return dao;
	}
}
