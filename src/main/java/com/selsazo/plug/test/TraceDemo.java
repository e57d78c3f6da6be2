/*
 * A one-shot demo: it turns the switch on, starts the sender, queues one message, waits for Enter,
 * stops the sender and exits the process.
 */
package com.selsazo.plug.test;

import java.util.Scanner;

import one.inve.plugin.trace.TraceComm;
import one.inve.plugin.trace.TraceMsg;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TraceDemo {
	private static final Logger logger = LoggerFactory.getLogger(TraceDemo.class);
	
	public static void main(String[] args) {
		//@ start
		TraceComm.traceIng(true);
		TraceComm.traceStart();		
		
		//@ trace message
		TraceMsg trm = new TraceMsg("TRAN","100","0","1","demo_10");
		trm.setMsgBody("demo OK");
		
		// Non-zero results are 3 (switch off), -1 (a field is too long), 2 (queue full) and 1
		// (interrupted).
		int ret = TraceComm.tracePut(trm);
		if(ret != 0) {
			System.out.println("Trace Error "+ret);
		}
		
		//@ Press Enter Exit
		Scanner scanner = new Scanner(System.in);
		scanner.nextLine();
		
		//stop
		TraceComm.traceStop();
		
		System.out.println("bye bye!!!");
		System.exit(0);
	}

}
