package jcc.manager;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Line writer over a socket's output (UTF-8), flushed after each line.
 */
public class Out {
	private PrintWriter writer;

	public Out(Socket socket) throws IOException {
		writer = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8), true);
	}

	public void println(String s) {
		writer.println(s);
	}

	public void close() {
		writer.close();
	}
}
