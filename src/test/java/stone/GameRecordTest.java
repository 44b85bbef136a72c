/*
 * Stores strings in a named record store and reads them back, running inside a started MIDlet.
 */
package stone;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class GameRecordTest
{
	@BeforeClass
	public static void startGame() throws Exception
	{
		Emulator.start();
	}

	@Test
	public void storesLoadsUpdatesCountsClosesAndDeletes()
	{
		GameRecord record = new GameRecord("scores");
		record.AddRecord("first");
		record.AddRecord("second");
		assertEquals(2, record.GetTotalRecord());
		// LoadRecord returns the latest record and UpdateRecord replaces it without adding one:
		// the count stays 2.
		assertEquals("second", record.LoadRecord());

		record.UpdateRecord("third");
		assertEquals(2, record.GetTotalRecord());
		assertEquals("third", record.LoadRecord());

		record.CloseRecord();
		// A closed record reads 0, yet a new one on the same name still finds both records.
		assertEquals(0, record.GetTotalRecord());
		GameRecord again = new GameRecord("scores");
		assertEquals(2, again.GetTotalRecord());
		assertEquals("third", again.LoadRecord());
		again.CloseRecord();

		again.DeleteRecord("scores");
		GameRecord fresh = new GameRecord("scores");
		assertEquals(0, fresh.GetTotalRecord());
		fresh.CloseRecord();
	}
}
