/*
 * Fetches backup-log file names and log records from the management server through CC1KClientApi,
 * unpacks the multi-packet replies into single entries and hands them to the caller by index.
 * EnumerateBkLogFN and EnumerateLog each replace their list with a fresh result and return its
 * size. The getters then read fixed offsets of the stored records, and ResortLogList reorders
 * logLst in place. Every reply packet begins with three bytes (command, sub-command, continuation)
 * that are stripped before the payloads are joined.
 */
package jcc.mngapi;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import jcc.config.api.CC1KConfigApi;
import jcc.config.api.CC1KInternalConfig;

public class LogAPIBean implements Serializable {
    public CC1KClientApi logApi;
    private String[] szBkLogFN = new String[2];
    private long[] lLogDTime = new long[2];
    private String[] szLogMAC = new String[2];
    private String[] szLogDTime = new String[2];
    private String[] szLogContent = new String[2];
    private ArrayList bkLogFNs;
    private ArrayList logLst;

    public LogAPIBean() {
        this.logApi = new CC1KClientApi();

        // Takes the manager address from the internal configuration and uses a fixed default
        // address and port when none is available.
        CC1KInternalConfig internalConfig = CC1KConfigApi.GetInternalConfig();
        if(internalConfig == null) {
            this.logApi.setIP("10.0.0.211");
            this.logApi.setPort(4444);
        } else {
            this.logApi.setIP(internalConfig.m_szInternalMngrIP);
            this.logApi.setPort(internalConfig.m_wInternalMngrPort); 
        }
    }
    
    /**
     * Returns the number of file names, or -3 when the request yields no reply. The names are
     * decoded with the platform default charset.
     */
    public int EnumerateBkLogFN() {
    	ArrayList al;

    	al = this.logApi.D_EnumerateBkLogFN();
    	if(al == null) {
    		return -3;
    	}
    	
    	if(this.bkLogFNs == null) {
    		this.bkLogFNs = new ArrayList();
    	} else {
    		this.bkLogFNs.clear();
    	}
    	
        byte[] filename;
        int filenameIndex = 0;
        while(true) {
      	    // Each call to getFilename joins the whole reply again and walks it from the start up
      	    // to the requested index; a null result ends the list.
      	    filename = getFilename(al, filenameIndex++);
        	if(filename == null) break;
        	
        	this.bkLogFNs.add(new String(filename, 0, filename.length));
        }
        
        
        return this.bkLogFNs.size();
    }
    
    public String getBkLogFN(int index) {
    	return (String)this.bkLogFNs.get(index);
    }
    
    /**
     * Joins the packet payloads after their three leading bytes and returns the bytes of the
     * filenameIndex-th name. Entries are a two-byte length read by ManagerAPIBean.b2int, then that
     * many bytes, so a first name of length 3 takes 5 bytes and the next entry starts at offset 5.
     */
    private byte[] getFilename(ArrayList al, int filenameIndex) {
    	if(al == null || filenameIndex < 0) {
    		return null;
    	}
    	
        int rtLen = 0;
        for(int i=0; i<al.size(); i++) {
            ByteBuffer bf = (ByteBuffer)al.get(i);
            if(bf.array().length < 5) break;
            
            rtLen += (bf.array().length - 3); //minus cmd/subcmd/continous
        }
        
        // Fewer than 6 payload bytes is treated as no names.
        if(rtLen < 6) {
            return null;
        }
        
        byte[] rt = new byte[rtLen];
        int rtIndex = 0;
        for(int i=0; i<al.size(); i++) {
            ByteBuffer bf = (ByteBuffer)al.get(i);
            if(bf.array().length < 4) break;
            
            for(int j=3; j<bf.array().length; j++) {
                rt[rtIndex++] = bf.array()[j];
            }
        }
        
        int offset = 0;
        int indexCounter = 0;
        while((offset + 2) < rt.length) {
        	int filenameLen = ManagerAPIBean.b2int(rt[offset], rt[offset + 1]);
        	// An entry whose length runs past the payload ends the list at that point.
        	if(offset + 2 + filenameLen > rt.length) {
        		return null;
        	}
        	
        	if(indexCounter == filenameIndex) {
        		byte[] filename = new byte[filenameLen];
        		for(int i=0; i<filenameLen; i++) {
        			filename[i] = rt[offset + 2 + i];
        		}
        		
        		return filename;
        	}
        	
        	offset += 2 + filenameLen;
        	indexCounter++;
        }
        
        return null;
    }


    /**
     * Returns 0 for rejected arguments, -3 when the request fails, or else the number of records.
     * The MAC string must have a length that is a multiple of 12, and eventType must be 0, 1 or 2.
     */
    public int EnumerateLog(String uuid, String pw, String mac,
            String startTime, String endTime, int startID, int eventType,
            int count) {
    	if(uuid == null || uuid.length() == 0 || mac == null || mac.length() == 0
    		|| mac.length() % 12 != 0
    		|| (eventType != 0 && eventType != 1 && eventType != 2)) {
    		return 0;
    	}
    	
        SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        Date dtDate = df.parse(startTime, new ParsePosition(0));
        Date dtDate2 = df.parse(endTime, new ParsePosition(0));
        Date dtDate3 = df.parse("01/01/2000 00:00:00", new ParsePosition(0));
        // Times are sent as seconds since 01/01/2000 00:00:00, both parsed in the default time
        // zone, so "01/01/2000 00:01:00" becomes 60.
        long startLong = (dtDate.getTime() - dtDate3.getTime()) / 1000l;
        long endLong = (dtDate2.getTime() - dtDate3.getTime()) / 1000l;

        ArrayList al = this.logApi.D_EnumerateLog(uuid, pw, mac, startLong,
                endLong, startID, eventType, count);
        if(al == null) {
        	return -3;
        }

        if(this.logLst == null) {
        	this.logLst = new ArrayList();
        } else {
        	this.logLst.clear();
        }
        
        byte[] record;
        int logLstIndex = 0;
        while(true) {
    		record = getLog(al, logLstIndex++);
    		if(record == null) {
    			break;
    		}
    		
        	ByteBuffer bb = ByteBuffer.wrap(record);
        	this.logLst.add(bb);
        }

        return this.logLst.size();
    }
    
    /**
     * Returns the first 12 bytes of the record as text, or "System" when all of them match
     * isSystemMac.
     */
    public String getLogMAC(int index) {
    	if(index >= this.logLst.size()) {
    		return "";
    	}
    	
    	ByteBuffer bb = (ByteBuffer)this.logLst.get(index);
    	
    	if(isSystemMac(bb.array()) == true) {
    		return "System";
    	} else {
    		return new String(bb.array(), 0, 12);
    	}
    }
    
    private boolean isSystemMac(byte[] mac) {
    	byte d = 0x66;
    	
    	for(int i=0; i<12; i++) {
    		// Each of the 12 bytes must be 0x66 or 0x46 (0x66 with 0x20 cleared).
    		if(mac[i] != d && mac[i] != (d - 0x20)) {
    			return false;
    		}
    	}
    	
    	return true;
    }
    
    public String getLogDate(int index) {
    	if(this.logLst == null || index >= this.logLst.size()) {
    		return "";
    	}
    	
        SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        Date dtDate = df.parse("01/01/2000 00:00:00", new ParsePosition(0));
   
        
        ByteBuffer bb = (ByteBuffer)this.logLst.get(index);
        // Bytes 14..17 form the seconds offset, high byte first: 00 00 00 3C gives 60 s, shown as
        // "01/01/2000 00:01:00".
        long logSec16 = bb.array()[14] & 0x0ffl;
        long logSec15 = bb.array()[15] & 0x0ffl;
        long logSec14 = bb.array()[16] & 0x0ffl;
        long logSec13 = bb.array()[17] & 0x0ffl;
        long logSec = (logSec16 << 24) + (logSec15 << 16) + (logSec14 << 8) + logSec13;
        long logDate = dtDate.getTime() + logSec * 1000l;
        Date logDateDt = new Date(logDate);
        
        return df.format(logDateDt);
    }
    
    public String getLogContent(int index) {
    	if(this.logLst == null || index >= this.logLst.size()) {
    		return "";
    	}
    	
    	ByteBuffer bb = (ByteBuffer)this.logLst.get(index);
    	String message = null;
    	try {
			// The text starts at offset 20, and its length comes from bytes 18 and 19.
			message = new String(bb.array(), 20, ManagerAPIBean.b2int(bb.array()[18], bb.array()[19]), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
    	
    	return message;
    }
    
    /**
     * A sequence argument of 0 sorts ascending, and any other value descending. With EAOR 0 the
     * records are sorted by MAC bytes 0..11, and then each run of equal MACs is sorted by time
     * bytes 14..17; with any other value they are sorted by time alone.
     */
    public void ResortLogList(int macSeq, int dateSeq, int EAOR) {
    	if(this.logLst.size() < 2) {
    		return;
    	}
    	
    	if(EAOR == 0) { //sort by mac, then by date within each mac group
    		bubbleSortLog(0, this.logLst.size() - 1, 0, 11, macSeq);
    		
    		int start = 0;
    		int end = 0;
    		while(end < this.logLst.size()) {
    			// Advances end to the first record whose MAC differs from the record at start. For
    			// MACs A, A, B this gives the runs 0..1 and 2..2.
    			do {
    				end++;
    				if(end == this.logLst.size()) break;
    			} while(compareLog(start, end, 0, 11) == 0);
    			
    			bubbleSortLog(start, end - 1, 14, 17, dateSeq);
    			
    			if(end == this.logLst.size()) break;
    			
    			start = end;
    		}
    	} else {
    		bubbleSortLog(0, this.logLst.size() - 1, 14, 17, dateSeq);
    	}
    }
    
    /**
     * Exchange sort over the inclusive range start..end: each position is compared with every
     * later one and swapped when out of order, so records that compare equal may change their
     * relative order.
     */
    private void bubbleSortLog(int start, int end, int bcompStart, int bcompEnd, int ascending) {
    	for(int i=start; i<end; i++) {
    		for(int j=i+1; j<=end; j++) {
    			if(ascending == 0) {
    				if(compareLog(i, j, bcompStart, bcompEnd) > 0) {
    					switchLog(i, j);
    				}
    			} else {
    				if(compareLog(i, j, bcompStart, bcompEnd) < 0) {
    					switchLog(i, j);
    				}
    			}
    		}
    	}
    }
    
    private void switchLog(int a, int b) {
    	int index = 0;
    	
    	if(a >= b) {
    		index = a;
    	} else {
    		index = b;
    	}
    	
    	if(this.logLst.size() < index) {
    		return;
    	}
    	
    	ByteBuffer bb = (ByteBuffer)this.logLst.get(a);
    	this.logLst.set(a, this.logLst.get(b));
    	this.logLst.set(b, bb);
    }
    
    private int compareLogMac(int a, int b) {
    	return compareLog(a, b, 0, 11);
    }
    
    private int compareLogTime(int a, int b) {
    	return compareLog(a, b, 14, 17);
    }
    
    //compare unsigned bytes in the given offset range, first byte most significant
    private int compareLog(int a, int b, int startOffset, int endOffset) {
    	if(a == b) {
    		return 0;
    	}
    	
    	ByteBuffer bba = (ByteBuffer)this.logLst.get(a);
    	ByteBuffer bbb = (ByteBuffer)this.logLst.get(b);
    	
    	int ca, cb;
    	for(int i=startOffset; i<=endOffset; i++) {
    		ca = bba.array()[i] & 0x0ff;
    		cb = bbb.array()[i] & 0x0ff;
    		if(ca > cb) {
    			return 1;
    		} else if(ca < cb) {
    			return -1;
    		}
    	}
    	
    	return 0;
    }
    
    /**
     * Joins the payloads like getFilename and returns entry logLstIndex. A title entry is 20 bytes
     * plus the content length in bytes 18..19, and its bytes 12..13 give a count; an attribute
     * entry is 6 bytes plus the length in bytes 4..5. Each entry, title or attribute, takes one
     * index.
     */
    private byte[] getLog(ArrayList al, int logLstIndex) {
    	if(al == null || logLstIndex < 0) {
    		return null;
    	}
    	
        int rtLen = 0;
        for(int i=0; i<al.size(); i++) {
            ByteBuffer bf = (ByteBuffer)al.get(i);
            if(bf.array().length < 4) break;
            
            rtLen += (bf.array().length - 3); //minus cmd/subcmd/continous
        }
        
        
        if(rtLen < 20) {
            return null;
        }
        
        byte[] rt = new byte[rtLen];
        int rtIndex = 0;
        for(int i=0; i<al.size(); i++) {
        	ByteBuffer bf = (ByteBuffer)al.get(i);
            if(bf.array().length < 4) break;
            
            for(int j=3; j<bf.array().length; j++) {
                rt[rtIndex++] = bf.array()[j];
            }
        }
        
        int offset = 0, entryCounter = 0, dataOffset = 0;
        int attributeIndex = 0;
        int attributesCount = 0;
        while(offset < rt.length) {
        	int fileLen;
        	
        	if(attributeIndex == 0) { //title entry, followed by its attribute entries
        		if((offset + 20) >= rt.length) {
        			return null;
        		}
        		dataOffset = offset;
        		
            	attributesCount = ManagerAPIBean.b2int(rt[offset + 12], rt[offset + 13]);
        		fileLen = 20 + ManagerAPIBean.b2int(rt[offset + 18], rt[offset + 19]);
        	} else {
        		if((offset + 6) >= rt.length) {
        			return null;
        		}
        		
        		fileLen = 6 + ManagerAPIBean.b2int(rt[offset + 4], rt[offset + 5]);
        	}

        	if(offset + fileLen > rt.length) {
        		return null;
        	}
        	
        	if(entryCounter == logLstIndex) {
        		byte[] filedata;
        		
        		if(attributeIndex == 0) {
            		filedata = new byte[fileLen];
            		for(int i=0; i<fileLen; i++) {
            			filedata[i] = rt[offset + i]; 
            		}
        		} else {
        			// An attribute entry is returned behind the first 14 bytes of its title, so
        			// the MAC and count sit at the same offsets as in a title record.
        			filedata = new byte[fileLen + 14];
            		for(int i=0; i<14; i++) { //copy the head of the title entry
            			filedata[i] = rt[dataOffset + i];
            		}
            		
        			for(int i=0; i<fileLen; i++) {
            			filedata[i + 14] = rt[offset + i]; 
            		}
        		}
        		
        		return filedata;
        	}
        	
        	attributeIndex++;
        	// With a count of 3, index 0 is the title, indexes 1 and 2 are its attributes, and
        	// index 3 is read as the next title.
        	if(attributeIndex == attributesCount) { //next entry is a new title
            	attributeIndex = 0;
        	}
        	
        	offset += fileLen;
        	entryCounter++;
        }
        
    	
        return null;
    }
    
//  通訊介面    
    public int StartApi() {
        // Opening, closing and status are all passed straight to logApi.
        return this.logApi.start();
        
    }
    
    public void StopApi() {
        this.logApi.stop();
        return;
    }

    public int getApiStatus() {
    	return this.logApi.status();
    }
}
