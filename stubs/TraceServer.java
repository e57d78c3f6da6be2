/*
 * Stand-in for the trace server, which is outside code and not here. It listens on 127.0.0.1:6789,
 * takes the two posts that TransService sends and "saves" each message by printing one line.
 * Start: java -cp "target/dependency/*" stubs/TraceServer.java
 */
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class TraceServer {

	public static void main(String[] args) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 6789), 0);
		
		//@ one message: the form fields of TraceMsg.toHashMap
		server.createContext("/track/sys/tracktrace/save", ex -> {
			Map<String,String> mp = readForm(ex);
			String msgid = mp.get("msgid");
			if(msgid == null || msgid.isEmpty()) {
				reply(ex, "{\"code\":1,\"msg\":\"msgid is empty\"}");
				return;
			}
			System.out.println("save " + mp);
			reply(ex, "{\"code\":0}");
		});
		
		//@ batch: field LIST holds a JSON array of messages
		server.createContext("/track/sys/tracktrace/batchsave", ex -> {
			JSONArray list;
			try {
				list = JSON.parseArray(readForm(ex).get("LIST"));
			} catch (RuntimeException e) {
				list = null;
			}
			if(list == null) {
				reply(ex, "{\"code\":1,\"msg\":\"LIST is not an array\"}");
				return;
			}
			for(Object tm : list) {
				System.out.println("batchsave " + tm);
			}
			reply(ex, "{\"code\":0}");
		});
		
		server.start();
		System.out.println("trace server on 127.0.0.1:6789");
	}
	
	private static Map<String,String> readForm(HttpExchange ex) throws IOException {
		Map<String,String> mp = new LinkedHashMap<>();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for(String pair : body.split("&")) {
			int i = pair.indexOf('=');
			if(i > 0) {
				mp.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
			}
		}
		return mp;
	}
	
	private static void reply(HttpExchange ex, String json) throws IOException {
		byte[] b = json.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json");
		ex.sendResponseHeaders(200, b.length);
		ex.getResponseBody().write(b);
		ex.close();
	}
}
