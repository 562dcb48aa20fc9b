package jcc.manager.commUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.charset.Charset;

/**
 * Service mode: standard output and error go to logs/service.log under the working folder,
 * written in the encoding given as the first argument (else the platform's).
 */
public class prtstream
{
	public int setlogencode(String[] args)
	{
		String enc = Charset.defaultCharset().name();
		if (args != null && args.length > 0 && Charset.isSupported(args[0]))
			enc = args[0];
		try {
			File dir = new File(System.getProperty("user.dir"), "logs");
			dir.mkdirs();
			PrintStream ps = new PrintStream(new FileOutputStream(new File(dir, "service.log"), true), true, enc);
			System.setOut(ps);
			System.setErr(ps);
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}
}
