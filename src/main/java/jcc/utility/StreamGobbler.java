/*
 * Runs as a thread that drains an input stream line by line until end of stream. Each line is
 * copied to an optional redirect stream, appended to `outStrings` and logged with `type` as a
 * prefix.
 */
package jcc.utility;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;

class StreamGobbler extends Thread {
	InputStream is;

	String type;

	OutputStream os;
	boolean ifoutputed = false;
	/**
	 * Filled by the running thread; `getOutput` returns this live list, so read it only after the
	 * thread has finished.
	 */
	ArrayList<String> outStrings = new ArrayList<String>();

	StreamGobbler(InputStream is, String type) {
		this(is, type, null);
	}
	public ArrayList<String> getOutput(){
		return outStrings;
	}
	StreamGobbler(InputStream is, String type, OutputStream redirect) {
		this.is = is;
		this.type = type;
		this.os = redirect;
	}

	public void run() {
		
		try {
			PrintWriter pw = null;
			if (os != null)
				pw = new PrintWriter(os);

			InputStreamReader isr = new InputStreamReader(is);
			BufferedReader br = new BufferedReader(isr);
			String line = null;
			while ((line = br.readLine()) != null) {
				if (pw != null)
					pw.println(line);
				outStrings.add(line);
			DebugInfo.getInstance().put2Out_File(type +">"+line);

			}
			// The redirect is flushed once at the end, not per line, and neither stream is closed.
			if (pw != null)
				pw.flush();
			
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}
}
