/*
 * A process-wide queue that passes DeviceLogCell records from producers to a DeviceLogSender
 * thread. getInstance creates that sender on its first call. addInfo appends a record and wakes a
 * waiting consumer, and getFromQ waits up to one second for an item, returning null if none is
 * there.
 */
package jcc.loglib;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class DeviceLogManager{

    private static DeviceLogManager m_this = new DeviceLogManager();

    private List m_devicelogQueue = Collections.synchronizedList(new LinkedList());

    static DeviceLogSender m_sender;

    /**
     * High-water mark of the queue length, starting at 50; each time it is exceeded it is raised
     * and printed.
     */
    int m_maxcount = 50;

    public static DeviceLogManager getInstance() {
        if(m_sender == null) {
            m_sender = new DeviceLogSender(m_this);
        }
        return m_this; 
    }
    
    public void addInfo(DeviceLogCell info){
        m_devicelogQueue.add(info);
        synchronized(m_devicelogQueue){
            m_devicelogQueue.notify();
        }
    }
    
    /**
     * The wait happens only when the queue looks empty, and the state is checked again afterwards,
     * so a timeout, an interruption or a failed removal each yield null.
     */
    public Object getFromQ(){
        Object obj = null;
        try{
            if(m_devicelogQueue.isEmpty()){
                synchronized(m_devicelogQueue){
                    m_devicelogQueue.wait(1000);
                }
            }
        }catch(Exception _ex){
            return obj;
        }
        if(m_devicelogQueue.isEmpty()){
            return obj;
        }
        else
        {
            try{
                if(m_devicelogQueue.size() > m_maxcount){
                    m_maxcount = m_devicelogQueue.size();
                    System.out.println("Current items in queue of device log are : " + m_maxcount);
                }
                obj = m_devicelogQueue.remove(0);
            }catch(Exception ex){
                return obj;
            }
        }
        return obj;
    }
    
}
