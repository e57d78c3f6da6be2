/*
 * Runs an in-process HTTP server on a free loopback port. It decodes each form-encoded request
 * body into a map, records the map with the request path, and answers with a small JSON code.
 * Building one rewrites both static TraceConfig URLs, so it must exist before a sender starts
 * posting.
 */
package one.inve.plugin.trace;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * Loopback trace server for the tests: records each form post and points TraceConfig's URLs at
 * itself. The first 'refusals' replies lack "code":0.
 */
public class TestTraceServer {
	public record Post(String path, Map<String,String> fields) {}
	
	/**
	 * Copy-on-write so the test thread can read the list while the server's handler thread appends
	 * to it.
	 */
	public final List<Post> posts = new CopyOnWriteArrayList<>();
	/**
	 * Decremented on every request, so it drops below zero once used up, and any value of 0 or
	 * less gives code 0. With refusals = 3, the first three replies carry code 1.
	 */
	public volatile int refusals = 0;
	private final HttpServer server;
	
	public TestTraceServer() throws IOException {
		// Port 0 lets the system pick a free port, which is read back through getAddress below.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", ex -> {
			Map<String,String> mp = new HashMap<>();
			for(String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
				// The limit of 2 keeps any later '=' inside the value, so a=b=c gives key a and
				// value b=c.
				String[] kv = pair.split("=", 2);
				mp.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
			}
			posts.add(new Post(ex.getRequestURI().getPath(), mp));
			byte[] b = (refusals-- > 0 ? "{\"code\":1}" : "{\"code\":0}").getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/track/sys/tracktrace/";
		TraceConfig.INVETRACE_SERVER_URL = base + "save";
		TraceConfig.INVETRACE_SERVER_URL_BATCH = base + "batchsave";
	}
	
	public void stop() {
		server.stop(0);
	}
	
	/**
	 * Polls at most 100 times with 100 ms pauses, about ten seconds in all, and returns silently
	 * whether or not cond became true.
	 */
	public static void await(BooleanSupplier cond) throws InterruptedException {
		for(int i = 0; i < 100 && !cond.getAsBoolean(); i++) {
			Thread.sleep(100);
		}
	}
}
