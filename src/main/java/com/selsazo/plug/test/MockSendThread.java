/*
 * A mock producer that, about every 50 ms, builds a trace message with fixed content, the current
 * time and an id that cycles through 1..100000, then offers it to the shared queue through
 * TraceComm.tracePut. The put result is ignored, so messages are dropped while the switch is off.
 */
package com.selsazo.plug.test;

import one.inve.plugin.trace.TraceComm;
import one.inve.plugin.trace.TraceMsg;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MockSendThread extends Thread {
	private static final  Logger logger = LoggerFactory.getLogger(MockSendThread.class);
	
	@Override
	public void run() {
		int iNum = 0;
        while (true) {
            // The reset comes before the increment, so ids run 1, 2, …, 100000 and then start
            // again at 1.
            if (iNum == 100000) {
                iNum = 0;
            }
            iNum++;
            
            TraceMsg tm= new TraceMsg();
            tm.setMsgid(String.valueOf(iNum));
            tm.setMsgType("TRAN");
            tm.setMsgSharedid("0");
            tm.setMsgNodeid("2");
            tm.setMsgCheckPosition("messageQueue");
            tm.setMsgcheckTime(System.currentTimeMillis());
            tm.setMsgBody("messageQueue");
            
            TraceComm.tracePut(tm);
            
            try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				// An interrupt is only logged and the loop goes on, so this thread stops only when
				// the process exits.
				logger.info(e.getLocalizedMessage());
			}
        }
	}
}
