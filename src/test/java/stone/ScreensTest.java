/*
 * Walks the MIDlet's screens: the title, the menu and its entries, the pause list, and the
 * settings, help, about and high-score forms. Each test starts from the title. Commands are fired
 * by reading the screens' private Command fields and calling commandAction directly, and every
 * check waits through Emulator.shown, so display switches made on the event thread are in place.
 * The tests also check that the loop is stopped while a list or form shows and runs again on the
 * canvas.
 */
package stone;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class ScreensTest
{
	private static RollerMIDlet midlet;
	private RollerLogic logic;
	private RollerCanvas canvas;

	@BeforeClass
	public static void startGame() throws Exception
	{
		midlet = Emulator.start();
	}

	@Before
	public void showTitle()
	{
		logic = Emulator.logic(midlet);
		canvas = Emulator.canvas(midlet);
		logic.UI_Title();
		midlet.ReturnUI();
	}

	private Displayable shown()
	{
		return Emulator.shown(midlet);
	}

	private void select(String sEntry)
	{
		Emulator.select(midlet, sEntry);
	}

	private void back()
	{
		// The form's own back command is read from its private field so commandAction can be
		// called with it.
		Form form = (Form) shown();
		((CommandListener) form).commandAction((Command) Emulator.field(form, "m_pBack"), form);
	}

	private void newGame()
	{
		logic.keyPressed(-6);
		select("New game");
	}

	@Test
	public void softKeyOnTitleOpensMenuAndNewGameStartsStageOne()
	{
		// On the title the -7 soft key also opens the menu.
		logic.keyPressed(-7);
		assertTrue(shown() instanceof NokiaUI_menu);
		assertEquals("Menu", shown().getTitle());
		assertFalse(Emulator.running(logic));

		select("New game");
		// The canvas is the RollerLogic itself, so the game screen is that object.
		assertSame(logic, shown());
		assertTrue(Emulator.running(logic));
		assertEquals(1, canvas.stage);
		assertEquals(0, canvas.showtitle);
	}

	/**
	 * Highlights an entry of the list on screen, presses the phone's select key on it and waits
	 * until the list has gone.
	 */
	private void selectKey(int iEntry) throws InterruptedException
	{
		List list = (List) shown();
		list.setSelectedIndex(iEntry, true);
		// The key goes in through the emulator's display, as a phone's select key would, and is
		// not a call on the list.
		MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyPressed(logic.getKeyCode(Canvas.FIRE));
		// The list leaves on the event thread; waiting is capped at 2 seconds.
		for (int i = 0; i < 40 && shown() == list; i++)
			Thread.sleep(50);
	}

	@Test
	public void selectKeyPicksTheHighlightedEntryOnMenuAndPause() throws Exception
	{
		logic.keyPressed(-6);
		selectKey(0);
		assertSame(logic, shown());
		assertTrue(Emulator.running(logic));
		assertEquals(0, canvas.showtitle);

		logic.keyPressed(-7);
		// In the pause list, entry 2 goes back to the title.
		selectKey(2);
		assertSame(logic, shown());
		assertTrue(canvas.showtitle > 0);
	}

	@Test
	public void instructionsAndAboutGoBackToMenu()
	{
		logic.keyPressed(-6);
		select("Instructions");
		assertTrue(shown() instanceof NokiaUI_help);
		back();
		assertTrue(shown() instanceof NokiaUI_menu);

		select("About");
		assertTrue(shown() instanceof NokiaUI_about);
		back();
		assertTrue(shown() instanceof NokiaUI_menu);
	}

	@Test
	public void highScoresShowsTitleAndBackOnly()
	{
		logic.keyPressed(-6);
		// The high-score form is reached by calling the MIDlet directly; with no scores stored, it
		// holds no items.
		midlet.ToNokiaUI_HiScore();
		Form form = (Form) shown();
		assertEquals("High scores", form.getTitle());
		assertEquals(0, form.size());
		back();
		assertTrue(shown() instanceof NokiaUI_menu);
	}

	@Test
	public void pauseMenuResumesOrGoesBackToTitle()
	{
		newGame();
		logic.keyPressed(-7);
		assertTrue(shown() instanceof NokiaUI_pause);
		assertFalse(Emulator.running(logic));

		canvas.score = 500;
		select("Resume game");
		assertSame(logic, shown());
		assertTrue(Emulator.running(logic));
		assertEquals(0, canvas.showtitle);
		assertEquals(500, canvas.score);

		logic.keyPressed(-6);
		select("Back to title");
		assertSame(logic, shown());
		assertTrue(Emulator.running(logic));
		assertEquals(1, canvas.stage);
		assertTrue(canvas.showtitle > 0);
		assertEquals(3, canvas.lives);
		assertEquals(0, canvas.score);
	}

	@Test
	public void settingsStoreSoundAndReturnWhereOpened()
	{
		logic.keyPressed(-6);
		select("Settings");
		NokiaUI_setting setting = (NokiaUI_setting) shown();
		ChoiceGroup box = (ChoiceGroup) setting.get(0);
		assertTrue(box.isSelected(0));
		// The settings screen acts on this new OK command, so none is read from the form.
		Command ok = new Command("OK", Command.CANCEL, 1);
		setting.commandAction(ok, setting);
		assertTrue(logic.m_bSoundOn);
		// With sound on, the background tune is playing.
		Object tune = Emulator.field(logic.m_pEffect, "m_pBGSound");
		assertEquals(Boolean.TRUE, Emulator.field(tune, "m_bPlaying"));
		assertTrue(shown() instanceof NokiaUI_menu);

		select("New game");
		logic.keyPressed(-7);
		select("Settings");
		box.setSelectedIndex(0, false);
		setting.commandAction(ok, setting);
		assertFalse(logic.m_bSoundOn);
		assertEquals(Boolean.FALSE, Emulator.field(tune, "m_bPlaying"));
		// Settings opened from the pause list return there, and the loop stays stopped.
		assertTrue(shown() instanceof NokiaUI_pause);
		assertFalse(Emulator.running(logic));
	}

	@Test
	public void pauseAppStopsLoopAndStartAppRestartsIt() throws Exception
	{
		logic.keyPressed(-6);
		midlet.pauseApp();
		assertFalse(Emulator.running(logic));
		midlet.startApp();
		assertSame(logic, shown());
		assertTrue(Emulator.running(logic));
	}
}
