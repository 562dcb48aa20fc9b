/*
 * Holds one syslog message for the send queue: event id, text, facility and severity, all settable
 * after construction.
 */
package jcc.loglib.syslog;

public class SyslogEntity {
	private String _eventid;
	private String _message;
	private int _Facility;
	private int _Severity;
	
	/**
	 * A facility or severity of 255 asks the sender for its default value, but only when the event
	 * id is empty.
	 */
	public SyslogEntity(String eventid,String message,int Facility, int Severity){
		_eventid=eventid;
		_message=message;
		_Facility = Facility;
		_Severity = Severity;
	}	
	public String GetEventID(){
		return _eventid;
	}
	public void SetEventID(String str){
		_eventid=str;
	}
	public String GetMessage(){
		return _message;
	}
	public void SetMessage(String str){
		_message=str;
	}
	public int GetFacility(){
		return _Facility;
	}
	public void SetFacility(int f){
		_Facility = f;
	}
	public int GetSeverity(){
		return _Severity;
	}
	public void SetSeverity(int s){
		_Severity = s;
	}
}
