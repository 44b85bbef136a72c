package stone;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts the game in headless MicroEmulator as the README's window does, and reaches
 * the parts that a test drives or checks.
 */
final class Emulator
{
	/**
	 * Starts the MIDlet and waits until the loop has loaded the art and shows the title.
	 */
	static RollerMIDlet start() throws Exception
	{
		// The system class loader lets the casts to the game's classes below hold.
		Headless.main(new String[] {"--appclassloader", "system", "stone.RollerMIDlet"});
		RollerMIDlet pMidlet = (RollerMIDlet) MIDletBridge.getCurrentMIDlet();
		RollerCanvas pCanvas = canvas(pMidlet);
		// Waits at most 200 × 50 ms = 10 s, then returns even if the title has not come up.
		for (int i = 0; i < 200 && pCanvas.showtitle < 99; i++)
			Thread.sleep(50);
		return pMidlet;
	}

	static RollerLogic logic(RollerMIDlet pMidlet)
	{
		return (RollerLogic) field(pMidlet, "mLogic");
	}

	static RollerCanvas canvas(RollerMIDlet pMidlet)
	{
		return (RollerCanvas) field(logic(pMidlet), "lCanvas");
	}

	/**
	 * What Display shows once the switches asked for so far have been carried out on its event
	 * thread.
	 */
	static Displayable shown(RollerMIDlet pMidlet)
	{
		final Object pDone = new Object();
		// Held before queuing, so the notify cannot come before the wait; after 2 s the wait gives
		// up without failing.
		synchronized (pDone)
		{
			Display.getDisplay(pMidlet).callSerially(new Runnable()
			{
				public void run()
				{
					synchronized (pDone)
					{
						pDone.notify();
					}
				}
			});
			try
			{
				pDone.wait(2000);
			}
			catch (InterruptedException e)
			{
				throw new IllegalStateException(e);
			}
		}
		return Display.getDisplay(pMidlet).getCurrent();
	}

	/**
	 * Picks an entry of the list on screen with its Select command.
	 */
	static void select(RollerMIDlet pMidlet, String sEntry)
	{
		List pList = (List) shown(pMidlet);
		// No match leaves the selection as it was, and Select still fires.
		for (int i = 0; i < pList.size(); i++)
			if (pList.getString(i).equals(sEntry))
				pList.setSelectedIndex(i, true);
		((CommandListener) pList).commandAction((Command) field(pList, "m_pSelect"), pList);
	}

	static boolean running(RollerLogic pLogic)
	{
		return field(pLogic, "lThread") != null;
	}

	/**
	 * Stops the loop and waits out the frame it may be drawing, so that ticks can run on the
	 * test's thread.
	 */
	static void halt(RollerLogic pLogic) throws InterruptedException
	{
		pLogic.stop();
		// Assumes a frame ends within 300 ms.
		Thread.sleep(300);
	}

	/**
	 * Runs n ticks of the game, each a paint of the canvas onto an offscreen image.
	 */
	static void ticks(RollerCanvas pCanvas, int n)
	{
		Graphics g = Image.createImage(pCanvas.vieww, pCanvas.viewh).getGraphics();
		for (int i = 0; i < n; i++)
			pCanvas.paint(g);
	}

	static Object field(Object pObject, String sName)
	{
		// Given a Class, it reads a static field of it; otherwise the nearest declaration up the
		// superclasses wins.
		for (Class<?> c = pObject instanceof Class ? (Class<?>) pObject : pObject.getClass(); c != null; c = c.getSuperclass())
		{
			try
			{
				Field f = c.getDeclaredField(sName);
				f.setAccessible(true);
				return f.get(pObject);
			}
			catch (NoSuchFieldException e)
			{
			}
			catch (IllegalAccessException e)
			{
				throw new IllegalStateException(e);
			}
		}
		throw new IllegalArgumentException(sName);
	}
}
