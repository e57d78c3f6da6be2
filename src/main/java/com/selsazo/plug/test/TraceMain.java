/*
 * A console driver: it starts the mock producer with the switch off, so its puts return 3 and are
 * dropped, then loops reading the commands start, stop and exit.
 */
package com.selsazo.plug.test;

import java.util.Scanner;

import one.inve.plugin.trace.TraceComm;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TraceMain {
	private static final  Logger logger = LoggerFactory.getLogger(TraceMain.class);

	public static void main(String[] args) {
		//@ Default set false
		TraceComm.traceIng(false);
		
		MockSendThread mst = new MockSendThread();
		mst.start();
		
		Scanner scanner = new Scanner(System.in);
		
		//@ Enter set
        while (true) {
        	System.out.println("(exit:exit, start:start trace, stop: stop trace)");
        	
            String ipt= scanner.nextLine();
            // Input is trimmed, then matched exactly and case-sensitively, and any other line just
            // prompts again.
            ipt = ipt.trim();
        	if(ipt.equals("exit")) {
        		// The mock thread is not a daemon and loops forever, so the process ends only
        		// through System.exit.
        		System.exit(0);
        		break;
        	}else if(ipt.equals("start")) {
        		// The switch is set before traceStart, which checks it.
        		TraceComm.traceIng(true);
        		TraceComm.traceStart();
        	}else if (ipt.equals("stop")) {
        		// The switch stays on, so mock messages keep queuing with no sender until the next
        		// start.
        		TraceComm.traceStop();
        	}        	
        }
	}
}
