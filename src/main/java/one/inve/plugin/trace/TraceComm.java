package one.inve.plugin.trace;

public class TraceComm {
	
	/**
	 * @param tr Switch state
	 */
	public static void traceIng(boolean tr) {
		TraceConfig.TRACEING = tr;
	}
	
	/**
	 * @param tm Trace messages
	 * @return int Insert message into the queue The result 0:OK 1:Interrupted 2:OverLoad 3:Switch false -1:parameter Error 
	 */
	public static int tracePut(TraceMsg tm) {
		//@ check switch
		if(!TraceConfig.TRACEING) {
			// The switch is checked before the message, so with tracing off even a null message
			// returns 3.
			return 3;
		}
		
		//@ check Parameter
		if(!tm.checkMsg()) {
			return -1;
		}
		
		//@ check Size
		if(TraceConfig.TRACE_MSG_QUEUE.size() < TraceConfig.TRACE_MSG_QUEUE_SIZEMAX) {
			try {
				TraceConfig.TRACE_MSG_QUEUE.put(tm);
			} catch (InterruptedException e) {
				return 1;
			}
		}else {
			return 2;
		}
		
		return 0;
	}
	
	/**
	 * Starts the sending service when tracing is switched on
	 */
	public static void traceStart() {
		if(TraceConfig.TRACEING) {
			TraceConfig.TRANS_SERVICE.startupService();
		}
	}
	
	/**
	 * Stops the sending service when tracing is switched on
	 */
	public static void traceStop() {
		// If the switch was turned off after start, this does nothing and the sender keeps
		// running.
		if(TraceConfig.TRACEING) {
			TraceConfig.TRANS_SERVICE.stopService();
		}
	}
	
	/**
	 * @return long Get queue length (len of the message waiting to be sent)
	 */
	public static long traceSize() {
		return TraceConfig.TRACE_MSG_QUEUE.size();
	}
}
