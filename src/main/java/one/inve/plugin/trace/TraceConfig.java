package one.inve.plugin.trace;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Mutable shared settings; INTE_TIME is reread every sending round, and REUPLOAD_MAX counts all
 * attempts per message or batch, including the first.
 */
public class TraceConfig {	
	// Switch
	public static boolean TRACEING = false;
	
	// Error message sending times
	public static int REUPLOAD_MAX = 10;
	
	// queue len (message waiting to be sent)
	public static int TRACE_MSG_QUEUE_SIZEMAX = Integer.MAX_VALUE;
	// queue
	public static LinkedBlockingQueue<TraceMsg> TRACE_MSG_QUEUE = new LinkedBlockingQueue<>();
	
	// send message time: Millisecond
	public static int INTE_TIME = 100;
	
	// trace send URL
	public static String INVETRACE_SERVER_URL = "http://trace.example:6789/track/sys/tracktrace/save";
	
	// Batch send
	public static String INVETRACE_SERVER_URL_BATCH = "http://trace.example:6789/track/sys/tracktrace/batchsave";	
	
	// Thread
	public static TransService TRANS_SERVICE = new TransService();	
}
