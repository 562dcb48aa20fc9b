/*
 * Keeps one process-wide FIFO queue of trap objects, shared between producers and a TrapSender
 * that the first getInstance call creates with this singleton. Producers call addInfo, which
 * appends an item and wakes one waiting consumer. getFromQ waits up to one second on an empty
 * queue, then removes the head or returns null. The list object serves both as the lock for its
 * own operations and as the wait/notify monitor.
 */
package jcc.loglib;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class SNMPTrapManager {
	private static SNMPTrapManager m_this = new SNMPTrapManager();
    private List m_snmptrapQueue = Collections.synchronizedList( new LinkedList() );
    static TrapSender m_sender = null;
    int m_maxcount		= 50;
    
    public static SNMPTrapManager getInstance()
    {
        if(m_sender == null)
        {
            m_sender = new TrapSender(m_this);
        }
        
        return m_this;
    }

    
    public void addInfo( SNMPTrapCell cell )
    {
        m_snmptrapQueue.add( cell );
        // notify must be called while holding the list's monitor; Collections.synchronizedList
        // locks on the list itself, so this is the same object getFromQ waits on.
        synchronized(m_snmptrapQueue)
        {
            m_snmptrapQueue.notify();
        }
    }
    
    public Object getFromQ()
    {
        // Returns null if the wait is interrupted, if the queue is still empty after the wait, or
        // if removing the head throws.
        Object obj = null;        
        try{
            if( m_snmptrapQueue.isEmpty() == true )
            {
                synchronized(m_snmptrapQueue)
                {
                    m_snmptrapQueue.wait(1000);                
                }
            }
        }
        catch(Exception e)
        {
            return null;
        }
        
        if(!m_snmptrapQueue.isEmpty())
        {
            try
            {  
                // m_maxcount starts at 50 and keeps the largest queue size seen above that,
                // printing a line each time the size grows past it.
                if(m_snmptrapQueue.size() > m_maxcount)
                {
                	m_maxcount = m_snmptrapQueue.size();
                	System.out.println("Current items in queue of SNMP Trap are : " + m_maxcount);
                }
                obj = m_snmptrapQueue.remove( 0 );
                return obj;
            }
            catch(Exception e)
            {
                return null;
            }
        }
        else
            return null;
    }
}
