/*
 * Starts the game and checks that the title shows with every sprite, digit and hit sound loaded,
 * and that the loop keeps ticking.
 */
package stone;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class StartTest
{
	@Test
	public void startsOnTheTitleWithAllItsArt() throws Exception
	{
		RollerMIDlet midlet = Emulator.start();
		RollerLogic logic = Emulator.logic(midlet);
		RollerCanvas canvas = Emulator.canvas(midlet);

		assertSame(logic, Emulator.shown(midlet));
		assertTrue(canvas.imageReady);
		assertTrue(canvas.showtitle >= 99);
		int loaded = 0;
		for (Image image : canvas.sprite)
			if (image != null)
				loaded++;
		assertEquals(88, loaded);
		for (int i = 0; i <= 10; i++)
			assertNotNull(canvas.numsprite[i]);
		byte[] hit = (byte[]) Emulator.field(TonePlayer.class, "sound1buf");
		// The hit sound's bytes begin with a RIFF header.
		assertEquals("RIFF", new String(hit, 0, 4, "US-ASCII"));

		// The loop goes on drawing: nothing it ran has thrown.
		int before = canvas.ticks;
		Thread.sleep(300);
		assertTrue(Emulator.running(logic));
		// The tick count must rise within 300 ms while the loop still runs.
		assertTrue(canvas.ticks > before);
	}
}
