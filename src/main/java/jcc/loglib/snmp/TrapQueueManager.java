/*
 * Keeps a single background dispatcher that drains a queue of pending SNMPTrapSender objects every
 * 300 ms and tries to start each one, putting back any sender that refuses because 20 are already
 * running. The running-sender count lives here and the senders raise and lower it through
 * setTrapQCount.
 */
package jcc.loglib.snmp;

import java.io.Serializable;
import java.util.LinkedList;

public class TrapQueueManager extends Thread implements Serializable 
{
	private boolean runflag = true;
	private int trapQTotal = 0;
	
	private LinkedList trapQueue = new LinkedList();
	
	private static TrapQueueManager trapQueueManager = null;
	
	public static TrapQueueManager getInstance()
	{
		if (trapQueueManager == null) {
			trapQueueManager = new TrapQueueManager();
			trapQueueManager.startThread();		
		}
		return trapQueueManager;
	}
	
	public void startThread()
	{
		this.runflag = true;
		// Starts the static singleton; getInstance calls this once, right after creating it.
		this.trapQueueManager.start();
	}
	
	public void stopThread()
	{
		// The loop sees the change only at its next check, after the current pass and sleep.
		this.runflag = false;
	}
	
	public void run()
	{
		while(runflag)
		{
			int startQTrapCount = this.getTrapQCount();
			try
			{
				// The queue is swapped out under lock, so senders added during this pass wait for
				// the next one, and requeued ones are retried after the sleep.
				LinkedList trapQueueRead = readTrapQueue();
				
				for(int i=0; i<trapQueueRead.size(); i++)
				{
					SNMPTrapSender trapManager = (SNMPTrapSender)trapQueueRead.get(i);
					
					// 전송 thread 수가 최대치이면 다시 queue 에 넣음
					if (trapManager.startThread(this) <= 0) {
						addTrapQueue(trapManager);
					}
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			int endQTrapCount = this.getTrapQCount();
			if ((endQTrapCount-startQTrapCount) > 20) 
			{
				System.out.println("DEBUG: Trap sender thread new start: "+(endQTrapCount-startQTrapCount)
						+" ("+startQTrapCount+" --> "+endQTrapCount+")");
			}
		
			try
			{
				Thread.sleep(300);	/* 300 ms */
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		System.out.println("INFO: TrapQueueManager thread was stopped.");
	}
	
	public synchronized void addTrapQueue(SNMPTrapSender trapProcess)
	{
		this.trapQueue.addLast(trapProcess);
	}
	
	synchronized LinkedList readTrapQueue()
	{
		LinkedList rtnObj = (LinkedList) this.trapQueue.clone();
	    this.trapQueue.clear();
		return rtnObj;
	}
	
	public synchronized int setTrapQCount(int incrValue)
	{
		trapQTotal += incrValue;
		return trapQTotal;
	}
	
	public synchronized int getTrapQCount()
	{
		return trapQTotal;
	}
}
