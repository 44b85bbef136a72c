/*
 * Checks the two ways out of the menu, its entry at index 4 and its Exit command. Each must stop
 * the game loop and end the MIDlet, which leaves MicroEmulator holding no context for it.
 */
package stone;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Command;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * Each test ends its own MIDlet, so each starts a fresh one.
 */
public class ExitTest
{
	private NokiaUI_menu openMenu(RollerMIDlet midlet)
	{
		Emulator.logic(midlet).keyPressed(-6);
		return (NokiaUI_menu) Emulator.shown(midlet);
	}

	private void assertEnded(RollerMIDlet midlet)
	{
		assertFalse(Emulator.running(Emulator.logic(midlet)));
		assertNull(MIDletBridge.getMIDletContext(midlet));
	}

	@Test
	public void exitGameEntryEndsTheMidlet() throws Exception
	{
		RollerMIDlet midlet = Emulator.start();
		NokiaUI_menu menu = openMenu(midlet);
		// The menu shows with the loop stopped, so the loop is started again here; the later
		// running check then shows that the exit itself stops it.
		Emulator.logic(midlet).start();
		menu.setSelectedIndex(4, true);
		menu.commandAction((Command) Emulator.field(menu, "m_pSelect"), menu);
		assertEnded(midlet);
	}

	@Test
	public void exitCommandEndsTheMidlet() throws Exception
	{
		RollerMIDlet midlet = Emulator.start();
		NokiaUI_menu menu = openMenu(midlet);
		Emulator.logic(midlet).start();
		menu.commandAction((Command) Emulator.field(menu, "m_pExit"), menu);
		assertEnded(midlet);
	}
}
