/*
 * Feeds "start" on standard input to TraceMain.main, running in a background thread. It then
 * checks that the loopback TestTraceServer receives at least two posts, the first with node id 2
 * and check position messageQueue.
 */
package com.selsazo.plug.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.NoSuchElementException;

import one.inve.plugin.trace.TestTraceServer;

import org.junit.Test;

/** Runs in a JVM of its own (surefire reuseForks=false): the mock sender never ends. */
public class TraceMainTest {
	
	@Test
	public void startSendsTheMockMessages() throws Exception {
		TestTraceServer server = new TestTraceServer();
		// Standard input is replaced before the thread starts, so main reads only this single
		// line.
		System.setIn(new ByteArrayInputStream("start\n".getBytes()));
		Thread main = new Thread(() -> {
			try {
				TraceMain.main(new String[0]);
			} catch (NoSuchElementException e) {
				// input ends after "start"
			}
		});
		main.start();
		// await gives up after about ten seconds without failing, so the assertion below is what
		// reports a timeout.
		TestTraceServer.await(() -> server.posts.size() >= 2);
		
		assertTrue(server.posts.size() >= 2);
		assertEquals("2", server.posts.get(0).fields().get("msgNodeid"));
		assertEquals("messageQueue", server.posts.get(0).fields().get("msgCheckPosition"));
	}
}
