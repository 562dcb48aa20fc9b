package jcc.manager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Line reader over a socket's input (UTF-8).
 */
public class In {
	private BufferedReader reader;

	public In(Socket socket) throws IOException {
		reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
	}

	/**
	 * Returns the next line, or null at the end of the input.
	 */
	public String readLine() throws IOException {
		return reader.readLine();
	}

	public void close() throws IOException {
		reader.close();
	}
}
