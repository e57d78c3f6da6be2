/*
 * A background sender drains the shared trace queue. Each startupService call builds a fresh
 * daemon thread that repeats goProcess and then sleeps INTE_TIME. goProcess sends one message when
 * fewer than BATCH_NUM are queued, or otherwise a batch of up to BATCH_NUM. Each send is retried
 * up to REUPLOAD_MAX times, one second apart, until the response contains "code":0, and after that
 * it is discarded. stopService sets done and waits for the thread's signal.
 */
package one.inve.plugin.trace;

import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import one.inve.utils.HttpUtils;

public class TransService {
	/**
	 * The sending thread sets this to true once its loop ends. The object is also the monitor for
	 * that wait/notify handshake.
	 */
	private AtomicBoolean   shutdownDone = new AtomicBoolean(false);
	private int  BATCH_NUM = 100;
	private Thread rThread;
	/**
	 * The field is volatile so that done, written by stopService on the caller's thread, is seen
	 * by the sending loop.
	 */
	volatile boolean done = false;
	
	private void initdata_thread() {
		rThread = new Thread() {
			@Override
			public void run() {
				goThread(this);
			}
		};
		rThread.setName("Thread Name: TransService");
		rThread.setDaemon(true);
	}
	
	/**
	 * A new thread is made on every call. An earlier thread then finds rThread no longer equal to
	 * itself and leaves its loop.
	 */
	public void  startupService() {
		//@ initialization
		initdata_thread();
		
    	done = false;			
		shutdownDone.set(false);
		rThread.start();
	}

	public void stopService() {
		done = true;
		synchronized(shutdownDone) {
			if (!shutdownDone.get()) {
				try {
					// The wait lasts at most 100 ms, so the method can return while the thread is
					// still inside a retry series, which can take about 10 s.
					shutdownDone.wait(100);
				} catch (InterruptedException e) {
				}
			}
		}
	}
	
	private void goThread(Thread thisThread) {
		try {
			while (!done && rThread == thisThread) {
				goProcess();
				
				try {Thread.sleep(TraceConfig.INTE_TIME);} catch (InterruptedException e) {}
			}
			
			shutdownDone.set(true);
			synchronized(shutdownDone) {
				shutdownDone.notify();
			}
		} catch (Exception ioe) {
			// The thread stops itself only when the exception did not come during a requested
			// stop.
			if (!done) {
				stopService();
			}
		}
	}
	
	private void goProcess() {
		TraceMsg tm = null;
		List<TraceMsg> lTm = null;
		
		//@ Execution
		if(!TraceConfig.TRACE_MSG_QUEUE.isEmpty()) {
			//@ Sending one at a time
			int cSize = TraceConfig.TRACE_MSG_QUEUE.size();
			// For example, with 42 queued one message is sent, and with 250 queued a batch of 100
			// is sent, leaving 150 for later rounds.
			if(cSize < BATCH_NUM) {
				tm = TraceConfig.TRACE_MSG_QUEUE.poll();
				processTm(tm);
			}else {
				lTm = new ArrayList<>();
				for(int i = 0;i<BATCH_NUM;i++) {
					if(!TraceConfig.TRACE_MSG_QUEUE.isEmpty()) {
						tm = TraceConfig.TRACE_MSG_QUEUE.poll();
						lTm.add(tm);
					}
				}
				
				processBatchLTm(lTm);
			}			
		}	
	}
	
	private void processBatchLTm(List<TraceMsg> lTm) {
		int reNum = 0;
		String http_retStr  = "";
		
		while(reNum < TraceConfig.REUPLOAD_MAX) {
			reNum++;
			http_retStr = this.httpPostProcessList(lTm);
			// Success is a plain substring match on the response text. The "" returned on a failed
			// post never matches, so it counts as a retry.
			if(http_retStr.contains("\"code\":0")) {
				break;
			}
			//sleep 1 S
			try {Thread.sleep(1000);} catch (InterruptedException e) {}
		}
	}	
	
	private void processTm(TraceMsg tm) {		
		if(tm != null) {			
			int reNum = 0;
			String http_retStr  = "";
			
			while(reNum < TraceConfig.REUPLOAD_MAX) {
				reNum++;
				http_retStr = this.httpPostProcess(tm);
				if(http_retStr.contains("\"code\":0")) {
					break;
				}
				//sleep 1 S
				try {Thread.sleep(1000);} catch (InterruptedException e) {}
			}
		}
	}
	
	private String httpPostProcess(TraceMsg tm) {
		String ret = "";
		try {
			// Each of the four checked exceptions becomes "", which the caller treats as a
			// failure.
			ret = HttpUtils.httpPost(TraceConfig.INVETRACE_SERVER_URL,tm.toHashMap());
		} catch (KeyManagementException e) {
			return "";
		} catch (NoSuchAlgorithmException e) {
			return "";
		} catch (KeyStoreException e) {
			return "";
		} catch (IOException e) {
			return "";
		}
		return ret;
	}	
	
	private String httpPostProcessList(List<TraceMsg> lTm) {
		String ret = "";
		
		try {
			HashMap<String,String> mp = new HashMap<>();
			
			String jsonStr = JSON.toJSONString(lTm);
			// The whole batch goes as a single form field, LIST, whose value is a JSON array of
			// the messages.
			mp.put("LIST", jsonStr);
			
			ret = HttpUtils.httpPost(TraceConfig.INVETRACE_SERVER_URL_BATCH,mp);
		} catch (KeyManagementException e) {
			return "";
		} catch (NoSuchAlgorithmException e) {
			return "";
		} catch (KeyStoreException e) {
			return "";
		} catch (IOException e) {
			return "";
		}catch (Exception e) {
			return "";
		}
		return ret;
	}
}
