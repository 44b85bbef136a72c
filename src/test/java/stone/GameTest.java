/*
 * Tests the game through its canvas. Each test opens a new game from the title menu, halts the
 * loop, seeds the random source and clears the key flags, then paints the canvas tick by tick on
 * the test's own thread. Input comes either through RollerLogic's key handlers or by setting the
 * canvas's key flags directly. Results are read back from canvas fields and from pixels of the
 * back image. The longer tests cross the stages with playTick's scripted player.
 */
package stone;

import static org.junit.Assert.*;

import java.util.Random;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Each test starts a new game from the menu, then stops the loop and runs the ticks itself.
 */
public class GameTest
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
	public void newGame() throws Exception
	{
		logic = Emulator.logic(midlet);
		canvas = Emulator.canvas(midlet);
		// A test may end on any screen, so the title is brought back first and the menu is opened
		// from it.
		logic.UI_Title();
		midlet.ReturnUI();
		logic.keyPressed(-6);
		Emulator.select(midlet, "New game");
		// Once halted, only this test's ticks move the game, so counts of ticks are exact.
		Emulator.halt(logic);
		// A fixed seed gives the same enemy choices on every run.
		canvas.ranObj = new Random(1);
		canvas.bKeyLeft = canvas.bKeyRight = canvas.bKeyUp = canvas.bKeyDown = false;
		canvas.bKey0 = canvas.bKey1 = canvas.bKey5 = canvas.bKey9 = false;
		// A sound left playing by an earlier test would spoil the hit-sound check.
		TonePlayer.stop();
	}

	private RollerCanvas.Thing player()
	{
		return canvas.man[canvas.myman];
	}

	private void ticks(int n)
	{
		Emulator.ticks(canvas, n);
	}

	/** Ticks until the ready banner and the fade-in are over and the player can move. */
	private void skipReady()
	{
		// The cap of 100 ticks keeps a broken banner from hanging the test.
		for (int i = 0; i < 100 && (canvas.showready > 0 || canvas.showfadein > 0 || player().action != canvas.GIRL1); i++)
			ticks(1);
	}

	private int rgb(int x, int y)
	{
		int[] px = new int[1];
		canvas.backImage.getRGB(px, 0, 1, x, y, 1, 1);
		// getRGB gives ARGB ints; the mask drops alpha so the value compares with plain 0xRRGGBB
		// colours.
		return px[0] & 0xffffff;
	}

	private void key(int iKeyCode, int iTicks)
	{
		logic.keyPressed(iKeyCode);
		ticks(iTicks);
		logic.keyReleased(iKeyCode);
	}

	@Test
	public void newGameShowsReadyAndStageBannersThenTheHud()
	{
		for (int i = 0; i < 10 && canvas.showready < 10; i++)
			ticks(1);
		assertEquals(1, canvas.stage);
		assertEquals(0xffcc00, rgb(90, 85));		// ready
		assertEquals(0x553311, rgb(90, 115));		// stage 1

		skipReady();
		ticks(1);
		assertEquals(3, canvas.lives);
		assertEquals(0x553311, rgb(90, 10));		// stage banner on top
		assertEquals(0xffffff, rgb(75, 30));		// lives digit
		assertEquals(0xf9f400, rgb(81, 48));		// full life bar
		assertEquals(0xffffff, rgb(9, canvas.viewh - 16));	// score digit
	}

	@Test
	public void keysMoveJumpSlashAndStab()
	{
		skipReady();
		// 1 and 9 knock out the placed enemies, so that none comes in between.
		canvas.bKey1 = canvas.bKey9 = true;
		ticks(1);
		canvas.bKey1 = canvas.bKey9 = false;
		RollerCanvas.Thing p = player();
		int x = p.x;
		// The arrow from getKeyCode and KEY_NUM4 both steer, one right and one left, which also
		// turns dirx to -1.
		key(logic.getKeyCode(Canvas.RIGHT), 5);
		ticks(1);
		assertTrue(p.x > x);
		x = p.x;
		key(Canvas.KEY_NUM4, 5);
		ticks(1);
		assertTrue(p.x < x);
		assertEquals(-1, p.dirx);
		int y = p.y;
		key(Canvas.KEY_NUM8, 5);
		ticks(1);
		assertTrue(p.y > y);

		// Three ticks into the jump she is in the air; z is negative upward.
		key(Canvas.KEY_NUM0, 3);
		assertEquals(canvas.JUMP, p.action);
		assertTrue(p.z < 0);
		ticks(30);
		assertEquals(canvas.GIRL1, p.action);
		assertEquals(0, p.z);

		// Holding 5 starts a slash, which turns into a stab while the key stays down, and she goes
		// back to standing once it is let go.
		logic.keyPressed(Canvas.KEY_NUM5);
		ticks(2);
		assertEquals(canvas.SLASH1, p.action);
		ticks(14);
		assertEquals(canvas.STAB, p.action);
		logic.keyReleased(Canvas.KEY_NUM5);
		ticks(20);
		assertEquals(canvas.GIRL1, p.action);
	}

	@Test
	public void quickDoubleTapRightIsARunningStab()
	{
		skipReady();
		int right = logic.getKeyCode(Canvas.RIGHT);
		// Two presses of right with two idle ticks between count as a double tap.
		key(right, 2);
		ticks(2);
		key(right, 1);
		assertEquals(canvas.RUNNINGSTAB, player().action);
	}

	@Test
	public void oneAndNineKnockOutEveryPlacedEnemy()
	{
		skipReady();
		int placed = 0;
		for (int m = 1; m <= canvas.usedmen; m++)
			if (canvas.man[m].team == 2 && canvas.man[m].action > 0)
				placed++;
		assertTrue(placed > 0);
		logic.keyPressed(Canvas.KEY_NUM1);
		logic.keyPressed(Canvas.KEY_NUM9);
		ticks(1);
		for (int m = 1; m <= canvas.usedmen; m++)
		{
			if (canvas.man[m].backupaction > 300 && canvas.man[m].action > 0)
			{
				assertEquals(0, canvas.man[m].team);
				assertEquals(0, canvas.man[m].life);
				placed--;
			}
		}
		assertEquals(0, placed);
	}

	@Test
	public void enemyWithLaneSpeedOneStillMovesAcrossTheLanesWhenItJumpsOntoALedge()
	{
		RollerCanvas.Thing m = null;
		for (int i = 1; i <= canvas.usedmen; i++)
			if (canvas.man[i].backupaction == canvas.SOLDIER1 && canvas.man[i].z == 0)
				m = canvas.man[i];
		// Stage 1 rises to -20 above row 25 at x 250; the soldier walks up toward it.
		m.x = 255;
		m.y = 250;
		m.mx = 0;
		m.my = -1;
		m.walktox = 255;
		m.walktoy = 200;
		canvas.time20 = 5;
		canvas.DoAIWalk(m, 2, 1);
		assertEquals(canvas.JUMP, m.action);
		// my keeps its -1, so the jump carries on moving across the lanes.
		assertEquals(-1, m.my);
	}

	@Test
	public void enemiesWakeAttackAndAreBeatenBySlashes()
	{
		skipReady();
		RollerCanvas.Thing p = player();
		boolean hitSound = false;
		boolean stunned = false;
		boolean knockedDown = false;
		for (int t = 0; t < 3000 && canvas.score == 0; t++)
		{
			// Twenty ticks of walking right bring her near the enemies, which then come to her.
			canvas.bKeyRight = t < 20;
			// She strikes back once she has been hit.
			canvas.bKey5 = p.life < 300 && t % 4 < 2;
			int life = p.life;
			ticks(1);
			if (p.life < life)
			{
				stunned |= p.action == canvas.STUN;
				// The tone player's current sound must be playing and hold the hit buffer.
				Object sound = Emulator.field(TonePlayer.class, "sound");
				hitSound = Emulator.field(sound, "m_bPlaying") == Boolean.TRUE
					&& Emulator.field(sound, "m_pData") == Emulator.field(TonePlayer.class, "sound1buf");
			}
			for (int m = 1; m <= canvas.usedmen; m++)
				knockedDown |= canvas.man[m].team == 2 && canvas.man[m].action == canvas.PK;
		}
		assertTrue(p.life < 300);
		assertTrue(stunned);
		assertTrue(hitSound);
		assertTrue(knockedDown);
		// The loop stops at the first points, which is one beaten enemy worth 50.
		assertEquals(50, canvas.score);
	}

	@Test
	public void beatenEnemiesGiveFiftyAndBossesThreeHundred()
	{
		canvas.InitStage(5);
		skipReady();
		int bosses = 0;
		int others = 0;
		for (int m = 1; m <= canvas.usedmen; m++)
		{
			if (canvas.man[m].team == 2 && canvas.man[m].backupaction >= canvas.BOSS1)
				bosses++;
			else if (canvas.man[m].team == 2)
				others++;
		}
		assertTrue(bosses > 0 && others > 0);
		canvas.bKey1 = canvas.bKey9 = true;
		ticks(1);
		canvas.bKey1 = canvas.bKey9 = false;
		ticks(100);
		// The hundred ticks let every knocked-out man finish falling and score, 300 per boss and
		// 50 for the rest.
		assertEquals(bosses * 300 + others * 50, canvas.score);
	}

	@Test
	public void scrollIsHeldUntilTheWaveIsBeaten()
	{
		skipReady();
		boolean held = false;
		for (int t = 0; t < 400; t++)
		{
			int section = canvas.sectionx;
			boolean active = canvas.EnemyCount() > 0;
			playTick(false);
			ticks(1);
			// Only ticks with the wave alive before and after are checked: the section must not
			// move, and scrx must stay below section + 20.
			if (active && canvas.EnemyCount() > 0)
			{
				assertEquals(section, canvas.sectionx);
				assertTrue(canvas.scrx < section + 20);
				held |= canvas.scrx >= section;
			}
		}
		assertTrue(held);
		int section = canvas.sectionx;
		for (int t = 0; t < 400 && canvas.sectionx == section; t++)
		{
			// With bombs on, the wave is cleared and the scroll may pass into a new section.
			playTick(true);
			ticks(1);
		}
		assertTrue(canvas.sectionx > section);
	}

	@Test
	public void stageThreeScrollsByItself()
	{
		canvas.InitStage(3);
		skipReady();
		int scrx = canvas.scrx;
		ticks(30);
		// With no key held, the screen still moves one pixel per tick, 30 in 30 ticks.
		assertEquals(scrx + 30, canvas.scrx);
	}

	@Test
	public void allFiveStagesPlayThroughToCongratulationsAndTitle()
	{
		int[] bonus = new int[6];
		boolean congratulations = false;
		for (int t = 0; t < 20000 && !(congratulations && canvas.showtitle > 0); t++)
		{
			// Bombs are held only while no stage-clear or congratulations banner runs.
			playTick(canvas.showstageclear == 0 && canvas.showcongratulations == 0);
			int score = canvas.score;
			ticks(1);
			// A man beaten on the same tick may add his points to the bonus.
			if (canvas.showstageclear == 2)
				bonus[canvas.stage] = (canvas.score - score) / 1000;
			congratulations |= canvas.showcongratulations > 0;
		}
		// Index 0 is unused; clearing stage n adds n × 1000, e.g. stage 3 gives a jump of 3000,
		// stored as 3.
		assertArrayEquals(new int[] {0, 1, 2, 3, 4, 5}, bonus);
		assertTrue(congratulations);
		assertTrue(canvas.showtitle > 0);
		assertEquals(3, canvas.lives);
		// Reaching the title after the last stage resets lives to 3 and score to 0.
		assertEquals(0, canvas.score);
	}

	private int lastx;
	private int stuck;

	/**
	 * Plays one tick as a careful player: walks right, steps to a lane that it can walk or jump
	 * onto, jumps gaps and walls, and waits at the water while a scrolling screen catches up. With
	 * bomb it holds 1 and 9, which knock out every enemy placed.
	 */
	private void playTick(boolean bomb)
	{
		RollerCanvas.Thing p = player();
		// Counts ticks in a row on which x has not changed.
		stuck = p.x == lastx ? stuck + 1 : 0;
		lastx = p.x;
		boolean right = true;
		boolean up = false;
		boolean down = false;
		boolean jump = false;
		if (p.action == canvas.GIRL1)
		{
			// 999 is larger than any offset tried, so it marks that no lane was found.
			int lane = 999;
			int floor = 0;
			for (int dy = -80; dy <= 80; dy += 10)
			{
				if (p.y + dy < 0)
					continue;
				boolean ok = true;
				int f = 0;
				for (int dx = 10; dx <= 20; dx += 10)
				{
					// bit holds one cell per 10 × 10 pixels, and × 10 turns it into a height on
					// z's scale, where up is negative. Both columns 10 and 20 px ahead must lie at
					// her height or up to 49 above it: at z 0, a floor of -20 passes, while 10
					// (lower) or -50 fails.
					f = canvas.bit[(p.x + dx) / 10][(p.y + dy) / 10] * 10;
					ok &= f <= p.z && f > p.z - 50;
				}
				// Every row crossed on the way, in her own column, must be at exactly her height.
				for (int d = 0; d != dy; d += dy > 0 ? 10 : -10)
					ok &= canvas.bit[p.x / 10][(p.y + d) / 10] * 10 == p.z;
				// The nearest lane wins; on a tie the one scanned first, the upper, stays.
				if (ok && Math.abs(dy) < Math.abs(lane))
				{
					lane = dy;
					floor = f;
				}
			}
			if (lane == 999)
			{
				// With no lane ahead, she walks and jumps only if at least 60 px remain before 20
				// px short of the screen's right edge. For example, scrx 100, vieww 180 and x 190
				// leave 70, so she goes on; otherwise she stands at the water until the screen
				// catches up.
				right = canvas.scrx + canvas.vieww - 20 - p.x >= 60;
				jump = right;
			}
			else if (lane != 0)
			{
				// She steps up or down to the lane without moving right.
				up = lane < 0;
				down = lane > 0;
				right = false;
			}
			else
				jump = floor < p.z;
			// After more than 10 ticks without moving, she jumps whatever lies ahead.
			jump |= stuck > 10 && right;
		}
		canvas.bKeyRight = right;
		canvas.bKeyUp = up;
		canvas.bKeyDown = down;
		canvas.bKey0 = jump;
		canvas.bKey1 = bomb;
		canvas.bKey9 = bomb;
	}

	@Test
	public void lifeRunningOutLosesALifeAndRestartsTheStage()
	{
		skipReady();
		canvas.bKeyRight = true;
		ticks(20);
		canvas.bKeyRight = false;
		// With no key held she is hit until she loses a life.
		for (int t = 0; t < 5000 && canvas.lives == 3; t++)
			ticks(1);
		assertEquals(2, canvas.lives);
		assertEquals(0, player().life);
		ticks(20);
		assertEquals(1, canvas.stage);
		assertEquals(300, player().life);
		// After the restart, life is full again and she stands back at x 100 on stage 1.
		assertEquals(100, player().x);
	}

	@Test
	public void fallingInTheWaterWithNoLivesLeftIsGameOverThenTitle()
	{
		canvas.InitStage(3);
		canvas.score = 1234;
		canvas.bKeyRight = true;
		boolean gameOver = false;
		for (int t = 0; t < 3000 && canvas.showtitle == 0; t++)
		{
			int lives = canvas.lives;
			ticks(1);
			if (canvas.lives < lives)
				assertEquals(canvas.SPLASH, player().action);
			// The game over banner must be drawn by the time the counter passes 5, with its red at
			// the centre row.
			if (canvas.showgameover > 5 && !gameOver)
			{
				gameOver = true;
				assertEquals(0, canvas.lives);
				assertEquals(0xcc2222, rgb(90, canvas.viewh / 2));
			}
		}
		assertTrue(gameOver);
		assertTrue(canvas.showtitle > 0);
		assertEquals(3, canvas.lives);
		assertEquals(0, canvas.score);
	}
}
