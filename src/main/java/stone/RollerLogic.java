/*
 * The game's full-screen canvas and frame loop. start launches a thread whose run repaints about
 * every 60 ms until stop clears lThread, and painting and key events are handed on to a
 * RollerCanvas. The menu forms start or stop that loop through the UI_ methods and through menu
 * and pause_menu, and the settings form reads and writes the public sound flag and GameEffect.
 */
package stone;

import com.nokia.mid.ui.FullCanvas;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;


public class RollerLogic extends FullCanvas implements Runnable
{
	// Game Stage
	public static int Stage;
	public static final int Stage_Loading = 0;
	public static final int Stage_Logo = 10;
	public static final int Stage_Play = 50;
        
	private static final int up = -1;
	private static final int down = -2;
	private static final int left = -3;
	private static final int right = -4;
	private static final int center = -5;
	private static final int left_key = -6;
	private static final int right_key = -7;
	
	/**
	 * These equal the character codes of the digits 2, 8, 4 and 6, the keys the help text gives
	 * for up, down, left and right.
	 */
	private static final int num_up = 50;
	private static final int num_down = 56;
	private static final int num_left = 52;
	private static final int num_right = 54;
	
	

    private static final Random rand = new Random(System.currentTimeMillis());
	private Thread lThread = null;
	private RollerMIDlet lMidlet;
	private RollerCanvas lCanvas;
	private GameRecord lRecord;
	public GameEffect m_pEffect; //for sound
	
	private static final int NO_SAVEDATA = 4;
	private static final int LENGTH_SAVEDATA = 40;

	public static int lWidth;
	public static int lHeight;
	
	private static String RecordValue;
	
	public boolean m_bSoundOn;
	public boolean m_bVibrationOn;
	public int m_iTopScore;
	
     int showsplash = 0;
    
	 int maxsprite = 5;
    Image[] sprite = new Image[maxsprite];
    
	RollerLogic(RollerMIDlet pMidlet)
	{
		lMidlet = pMidlet; 
		// Kept in static fields so that run can repaint the whole screen each frame.
		lWidth = this.getWidth();
		lHeight = this.getHeight(); 
		lCanvas = new RollerCanvas(this);
		m_pEffect = new GameEffect();
		Stage = Stage_Loading;
		
		// Default Setting
		m_bSoundOn = true;
		m_bVibrationOn = true;
		
	}

	
	public synchronized void start()
	{
		if(lThread == null)
		{
			lThread = new Thread(this);
			lThread.start();
		}
	}
	
	/**
	 * Only clears lThread; the running loop sees the change at its next check and ends, so a later
	 * start creates a fresh thread.
	 */
	public synchronized void stop()
	{
		lThread = null;
	}
	
	
	public void run()
	{
		Thread pThreadTemp = Thread.currentThread();

		while(pThreadTemp == lThread)
		{
			long lTimeStart = System.currentTimeMillis();
            System.out.println("run");
			repaint(0, 0, lWidth, lHeight);
			serviceRepaints();
			
			long lTimeTaken = System.currentTimeMillis() - lTimeStart;
			
			// Pads each frame to 60 ms: a frame that took 15 ms sleeps 45 ms, and one slower than
			// 60 ms does not sleep at all.
			if(lTimeTaken < 60)
			{
				try
				{
					synchronized(this) {Thread.sleep(60 - lTimeTaken);}
				}
				catch(InterruptedException e){System.out.println("error="+e);}
			}
		}
	}

	public void paint(Graphics g)
	{
		lCanvas.paint(g);
		System.out.println("paint");
	}
	
	public void keyPressed(int iKeyCode)
	{
		lCanvas.keyPressed(iKeyCode);
	}
	
	public void keyReleased(int iKeyCode)
	{
	    
	    	lCanvas.keyReleased(iKeyCode);
	    
	}
    
	static int rand_no(int iRange) {
        // The remainder lies between -(iRange-1) and iRange-1, and negating a negative one folds
        // it into 0..iRange-1; for example -7 % 5 = -2 becomes 2. An iRange of 0 throws
        // ArithmeticException.
        int r = rand.nextInt() % iRange;
        if (r < 0)
            r = -r;
        return r;
    }

	public void NewGame()
	{
		start();
		lCanvas.InitStage(1);
	}

        
        public void UI_Newgame()
	{
		NewGame();
	}

	public void UI_Title()
	{
		start();
		lCanvas.reset();
	}
        
        public void UI_Game()
	{
		start();
	}	
	
	public void menu()
	{
		lMidlet.ToNokiaUI();
		stop();
	}

        public void pause_menu()
	{
		lMidlet.ToNokiaUI_Pause();
		stop();
	}

       public int getShowTitle()
       {
		return (lCanvas.showtitle);
        }
	
	public void ExitGame()
	{
		lMidlet.QuitGame();
	}

	
	private void Execute()
	{
	}
}
