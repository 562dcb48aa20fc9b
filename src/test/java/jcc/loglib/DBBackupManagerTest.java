package jcc.loglib;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * DBBackupManager zips and encrypts Runable/var and Runable/LogDB, and Uncompress gives them back.
 */
public class DBBackupManagerTest
{
	@Test
	public void backupRoundTrip() throws Exception
	{
		File install = Files.createTempDirectory("h1-backup").toFile();
		File db = new File(install, "Runable" + File.separator + "LogDB" + File.separator + "seg0");
		db.mkdirs();
		Files.write(new File(db, "c10.dat").toPath(), new byte[5000]);
		File var = new File(install, "Runable" + File.separator + "var");
		var.mkdirs();
		Files.write(new File(var, "registry.xml").toPath(), "<settings/>".getBytes());

		String backup = DBBackupManager.backupfile(new File(install, "backup").getPath(), install.getPath(), "secret", "key1");
		assertTrue(new File(backup).isFile());
		assertFalse(new String(Files.readAllBytes(new File(backup).toPath()), "ISO-8859-1").contains("<settings/>"));

		File restore = new File(install, "restore");
		restore.mkdirs();
		assertEquals(-2, DBBackupManager.Uncompress(backup, restore.getPath(), "wrong", "key1"));
		assertEquals(1, DBBackupManager.Uncompress(backup, restore.getPath(), "secret", "key1"));
		assertEquals("<settings/>", new String(Files.readAllBytes(new File(restore, "var" + File.separator + "registry.xml").toPath())));
		assertEquals(5000, new File(restore, "LogDB" + File.separator + "seg0" + File.separator + "c10.dat").length());
	}
}
