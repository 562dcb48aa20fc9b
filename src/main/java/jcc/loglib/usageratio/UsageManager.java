/*
 * Queue between producers of UsageRecord objects and the single UsageDB writer. getInstance
 * returns the one shared manager and starts the writer on its first call. addInfo appends a record
 * and wakes a waiting reader, and getFromQ waits up to one second for an item, then returns the
 * oldest or null.
 */
package jcc.loglib.usageratio;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class UsageManager {
	private static UsageManager m_this = new UsageManager(); 
	private List m_Queue = Collections.synchronizedList(new LinkedList()); 
    static UsageDB m_sender;
    /**
     * High-water mark for the size report: each time the queue grows past it, the new size is
     * printed and becomes the mark.
     */
    int m_maxcount = 50;
  
    static public UsageManager getInstance()
    {
    	if(m_sender==null){
    		m_sender = new UsageDB(m_this);
    	}
        return m_this; 
    }      
    
    public void addInfo(UsageRecord info)
    {
		m_Queue.add(info);
		synchronized(m_Queue){ m_Queue.notify(); } 
    }

    public Object getFromQ() 
    {
		try{
			if(m_Queue.isEmpty()){  
	            synchronized(m_Queue)  
	            {  
	            	m_Queue.wait(1000);  
	            }  	            
			} 
		}
		catch(Exception e){
			return null;
		}
		try{
			if(!m_Queue.isEmpty()){
				//如果队列内容数目大于最大值，则显示其数目   	

				if(m_Queue.size() > m_maxcount)
				{
					m_maxcount = m_Queue.size();  
					System.out.println("Current items in queue of usageratio are : " + m_maxcount);
				} 	    		
				return m_Queue.remove(0);
			}
	        else{
	        	return null;
	        }
		}
		catch(Exception e){
			return null;
		}
    }
}
