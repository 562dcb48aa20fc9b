package jcc.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/**
 * Macros as the Manager loads them at start and as viewers then add, update and delete them by id.
 */
public class MacroManagerTest {
	static Macro macro(String name) {
		Macro m = new Macro();
		m.szName = name;
		m.content = name.getBytes();
		return m;
	}

	@Test
	public void viewerChangesFindLoadedMacrosById() {
		MacroManager mm = MacroManager.getInstance();
		Macro a = macro("a"), b = macro("b");
		b.szSysID = "SYSB";
		mm.addSystemMacro(a);
		mm.addSystemMacro(b);
		Macro upd = macro("b2");
		upd.mid = b.mid;
		assertEquals(b.mid, mm.setSystemMacro(MacroManager.OP_UPDATE, upd));
		assertEquals("SYSB", upd.szSysID);
		assertSame(upd, mm.getSystemMacro("b2"));
		Macro del = macro("a");
		del.mid = a.mid;
		assertEquals(a.mid, mm.setSystemMacro(MacroManager.OP_DELETE, del));
		assertEquals(-1, mm.setSystemMacro(MacroManager.OP_DELETE, del));
		Macro added = macro("c");
		assertEquals(3, mm.setSystemMacro(MacroManager.OP_ADD, added));
		// the directory refused it
		mm.removeSystemMacro(added, added);
		assertEquals(1, mm.getSystemMacros().length);

		UserMacro um = new UserMacro("u1");
		Macro x = macro("x");
		um.addMacro(x);
		mm.addUserMacro("u1", x, um);
		assertEquals(2, mm.setUserMacro(MacroManager.OP_ADD, "u1", macro("y")));
		assertEquals(2, mm.getUserMacros("u1").length);
		assertNull(mm.getUserMacros("u2"));
	}
}
