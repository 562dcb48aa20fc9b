package jcc.utility;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Text document that rejects any insertion that would push its length past limit and beeps
 * instead, with optional uppercasing. After each accepted insertion or non-empty removal, it
 * reports eventid to the sink. The package-private constructor leaves the sink null, so that form
 * never sends callbacks.
 */
public class JTextFieldLimit extends PlainDocument {
    private int limit;
    EventSink eventsink;
    int eventid;
    // optional uppercase conversion
    private boolean toUppercase = false;

    
    public JTextFieldLimit(int limit, EventSink eventsink, int eventid) {
      super();
      this.limit = limit;
      this.eventsink = eventsink;
      this.eventid = eventid;
    } // Constructor
    // Constructor
    JTextFieldLimit(int limit, boolean upper) {
      super();
      this.limit = limit;
      toUppercase = upper;
    } // Constructor
    
    public void insertString(int offset, String  str, AttributeSet attr)
      throws BadLocationException {
      if (str == null)
      	{
          return;
        }  // if str is null
  	String s= getText(0,getLength());
  	StringBuilder sb= new StringBuilder(s).insert(offset,str);
      // Insertions are all or nothing. At length 8 with limit 10, inserting "abc" would make 11,
      // so nothing is inserted rather than truncating to 2 characters.
      if ((getLength() + str.length()) <= limit) {
        if (toUppercase) str = str.toUpperCase();
          super.insertString(offset, str, attr);
          if (eventsink != null)
            eventsink.callBackOnEvent(eventid);
      }
      else {
        Toolkit.getDefaultToolkit().beep();
      } // else: did not insert string (too long)
    }
    public void remove(int offset, int len) throws BadLocationException {
      // A zero-length removal returns early, so it triggers no callback.
      if(len==0) return;
      super.remove(offset, len);
      if (eventsink != null)
        eventsink.callBackOnEvent(eventid);
    }
  } // JTextFieldLimit
