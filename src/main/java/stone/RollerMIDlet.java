/*
 * Owns the game canvas and every menu form, and switches the display between them. startApp shows
 * the canvas and starts its frame loop, pauseApp and destroyApp stop it, and each To method puts
 * one form on screen.
 */
package stone;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class RollerMIDlet extends MIDlet{
	
	/**
	 * Field initialisers run in textual order, so the logic exists before the forms that receive
	 * it; the settings form reads its sound flag while it is being built.
	 */
	private RollerLogic mLogic = new RollerLogic(this);
	private NokiaUI_menu mMenu = new NokiaUI_menu(this, mLogic);
	private NokiaUI_setting mSetting = new NokiaUI_setting(this, mLogic);
	private NokiaUI_hiscore mHiScore = new NokiaUI_hiscore(this, mLogic);
	private NokiaUI_help mHelp = new NokiaUI_help(this);
	private NokiaUI_about mAbout = new NokiaUI_about(this);
        private NokiaUI_pause mPause = new NokiaUI_pause(this, mLogic);

    protected void startApp() throws MIDletStateChangeException 
    {
		if (mLogic != null)
		{
			Display.getDisplay(this).setCurrent(mLogic);
			mLogic.start();
		}
    }

    protected void pauseApp() 
    {
		if (mLogic != null)
		{
		    mLogic.stop();
		}
    }

    protected void destroyApp(boolean unconditional) 
    {
		if (mLogic != null)
		{
		    mLogic.stop();
		}
    }
    void StartGame()
    {
		if(mLogic != null)
		{
			mLogic.NewGame();
		}
    }
    
    void QuitGame()
    {
		// notifyDestroyed does not call destroyApp, so the frame loop is stopped here first.
		destroyApp(false);
	    notifyDestroyed();
    }
   
    //Switch to Nokia UI
    public void ToNokiaUI() 
    {
		if (mMenu != null)
		{
		    Display.getDisplay(this).setCurrent(mMenu);
		}
    }

    public void ToNokiaUI_Setting()
    {
		if (mSetting != null)
		{
		    Display.getDisplay(this).setCurrent(mSetting);
		}
    }

    public void ToNokiaUI_HiScore()
    {
		// Builds a new high-score form on every call instead of reusing the one made at start-up.
		mHiScore = new NokiaUI_hiscore(this, mLogic);
		if (mHiScore != null)
		{
		    Display.getDisplay(this).setCurrent(mHiScore);
		}
    }

    public void ToNokiaUI_Help()
    {
		if (mHelp != null)
		{
		    Display.getDisplay(this).setCurrent(mHelp);
		}
    }

    public void ToNokiaUI_About()
    {
		if (mAbout != null)
		{
		    Display.getDisplay(this).setCurrent(mAbout);
		}
    }
    
    public void ToNokiaUI_Pause()
    {
		if (mPause != null)
		{
		    Display.getDisplay(this).setCurrent(mPause);
		}
    }
    
    public void ReturnUI()
    {
		// Only shows the canvas; callers restart the frame loop through the logic's UI_ methods
		// before calling this.
		if (mLogic != null)
		{
		    Display.getDisplay(this).setCurrent(mLogic);
		}
    }

}
