/*
 * Tests TraceComm's queue and sender against a fresh TestTraceServer for each test. It covers
 * tracePut return codes, a single post to save, a 100-message batch to batchsave, and the retry
 * limit. Each test changes shared static TraceConfig state, so tearDown stops the sender and
 * resets flags, limits, queue and URLs.
 */
package one.inve.plugin.trace;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class TraceCommTest {
	/**
	 * Field initializers run before setUp builds the server that overwrites these static URLs, so
	 * the originals are captured here for tearDown.
	 */
	private final String url = TraceConfig.INVETRACE_SERVER_URL;
	private final String urlBatch = TraceConfig.INVETRACE_SERVER_URL_BATCH;
	private TestTraceServer server;
	
	@Before
	public void setUp() throws Exception {
		server = new TestTraceServer();
	}
	
	@After
	public void tearDown() {
		// The sender is stopped before the server, so no post is attempted against a stopped
		// server.
		TraceComm.traceStop();
		server.stop();
		TraceConfig.TRACEING = false;
		TraceConfig.REUPLOAD_MAX = 10;
		TraceConfig.TRACE_MSG_QUEUE_SIZEMAX = Integer.MAX_VALUE;
		TraceConfig.TRACE_MSG_QUEUE.clear();
		TraceConfig.INVETRACE_SERVER_URL = url;
		TraceConfig.INVETRACE_SERVER_URL_BATCH = urlBatch;
	}
	
	private static TraceMsg msg(String msgid) {
		return new TraceMsg("TRAN", msgid, "0", "1", "test");
	}
	
	@Test
	public void tracePutCodes() {
		// The asserts pin these codes: 3 while tracing is off, -1 for a msgid over 255 characters
		// or a body over 1024, 0 when queued, and 2 when the queue is full.
		assertEquals(3, TraceComm.tracePut(null));
		TraceComm.traceIng(true);
		
		assertEquals(-1, TraceComm.tracePut(msg("x".repeat(256))));
		TraceMsg tm = msg("x".repeat(255));
		tm.setMsgBody("b".repeat(1025));
		assertEquals(-1, TraceComm.tracePut(tm));
		assertEquals(0, TraceComm.traceSize());
		
		tm.setMsgBody("b".repeat(1024));
		assertEquals(0, TraceComm.tracePut(tm));
		assertEquals(1, TraceComm.traceSize());
		
		// One message is already queued, so a limit of 1 makes the next put return 2.
		TraceConfig.TRACE_MSG_QUEUE_SIZEMAX = 1;
		assertEquals(2, TraceComm.tracePut(msg("2")));
	}
	
	@Test
	public void sendsOneThenStops() throws Exception {
		TraceComm.traceIng(true);
		TraceMsg tm = msg("7");
		TraceComm.tracePut(tm);
		TraceComm.traceStart();
		// Waits until the message has been posted and has also left the queue.
		TestTraceServer.await(() -> server.posts.size() == 1 && TraceComm.traceSize() == 0);
		
		assertEquals(1, server.posts.size());
		assertEquals("/track/sys/tracktrace/save", server.posts.get(0).path());
		// A message built without a body is posted with msgBody set to a single space.
		assertEquals(Map.of("msgType", "TRAN", "msgid", "7", "msgSharedid", "0", "msgNodeid", "1", "msgCheckPosition", "test",
				"msgcheckTime", String.valueOf(tm.getMsgcheckTime()), "msgBody", " "), server.posts.get(0).fields());
		assertEquals(0, TraceComm.traceSize());
		
		// After traceStop, a newly queued message stays queued: 500 ms later there is still only
		// one post, and the queue holds one message.
		TraceComm.traceStop();
		TraceComm.tracePut(msg("8"));
		Thread.sleep(500);
		assertEquals(1, server.posts.size());
		assertEquals(1, TraceComm.traceSize());
	}
	
	@Test
	public void sendsBatchOf100() throws Exception {
		TraceComm.traceIng(true);
		for(int i = 0; i < 100; i++) {
			TraceComm.tracePut(msg(String.valueOf(i)));
		}
		TraceComm.traceStart();
		// The 100 queued messages go out as one batchsave post, whose LIST field holds a JSON
		// array in queue order, with index 99 being msgid 99.
		TestTraceServer.await(() -> server.posts.size() == 1);
		
		assertEquals(1, server.posts.size());
		assertEquals("/track/sys/tracktrace/batchsave", server.posts.get(0).path());
		JSONArray list = JSON.parseArray(server.posts.get(0).fields().get("LIST"));
		assertEquals(100, list.size());
		assertEquals("99", list.getJSONObject(99).getString("msgid"));
		assertEquals("test", list.getJSONObject(0).getString("msgCheckPosition"));
		assertEquals(0, TraceComm.traceSize());
	}
	
	@Test
	public void retriesUntilAcceptedAtMostReuploadMax() throws Exception {
		TraceConfig.REUPLOAD_MAX = 2;
		server.refusals = 3;
		TraceComm.traceIng(true);
		TraceComm.tracePut(msg("a"));
		TraceComm.tracePut(msg("b"));
		TraceComm.traceStart();
		// With refusals = 3, posts 0 to 2 are refused and post 3 is accepted. Posts 0 and 1 carry
		// a, and posts 2 and 3 carry b. The extra 300 ms sleep gives any fifth post time to show
		// up.
		TestTraceServer.await(() -> server.posts.size() >= 4);
		Thread.sleep(300);
		
		// "a" is refused twice and dropped; "b" is refused once, then accepted
		assertEquals(4, server.posts.size());
		assertEquals("a", server.posts.get(1).fields().get("msgid"));
		assertEquals("b", server.posts.get(2).fields().get("msgid"));
		assertEquals("b", server.posts.get(3).fields().get("msgid"));
	}
}
