/*
 * The main menu: an implicit list of five fixed options. The chosen option is matched back to its
 * label and dispatched, either to the MIDlet for a screen change or to the game logic for a new
 * game or exit. New game first restarts the game thread and the first stage, then puts the game
 * canvas back on screen.
 */
package stone;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public class NokiaUI_menu extends List implements CommandListener
{

        private final RollerMIDlet m_pMidlet;
        private final RollerLogic m_pLogic;
        private final Command m_pSelect;
        private final Command m_pExit;
        /**
         * commandAction tests the options in this order, so any reordering must keep the array and
         * those tests in step.
         */
        private static final String[] m_sOption = {"New game","Settings", "Instructions", "About", "Exit game"};

        NokiaUI_menu(RollerMIDlet pMidlet, RollerLogic pLogic)
        {
                super("Menu", Choice.IMPLICIT);

                m_pMidlet = pMidlet;
                m_pLogic = pLogic;

                for(int i=0; i<m_sOption.length; i++)
                	this.append(m_sOption[i], null);

                m_pSelect = new Command("Select", Command.OK, 1);
                m_pExit = new Command("Exit", Command.EXIT, 1);
                this.addCommand(m_pSelect);
                this.addCommand(m_pExit);

                this.setCommandListener(this);
        }

        public void commandAction(Command c, Displayable d)
	{
		// Starts at -1 so the first ++i tests index 0, and each test moves on by one; choosing
		// Instructions fails the tests for 0 and 1 and matches at i = 2.
		int i=-1;
		String sOption = this.getString(this.getSelectedIndex());

                // In an implicit list, choosing an item fires List.SELECT_COMMAND, so both that
                // and the Select key reach this branch.
                if (c == m_pSelect || c == List.SELECT_COMMAND) //select
                {
                	if (sOption.equals(m_sOption[++i]))
                	{
                		m_pLogic.UI_Newgame();
                		m_pMidlet.ReturnUI();
                	}
                	if (sOption.equals(m_sOption[++i]))
                	{
                		 //Settings
                		m_pMidlet.ToNokiaUI_Setting();
                	}
                	if (sOption.equals(m_sOption[++i]))
                	{
                		m_pMidlet.ToNokiaUI_Help();
                	}
                	if (sOption.equals(m_sOption[++i]))
                	{
                		m_pMidlet.ToNokiaUI_About();
                	}
                	if (sOption.equals(m_sOption[++i]))
                	{
                		m_pLogic.ExitGame();
                	}
                }
                else if (c == m_pExit) //exit
                {
                    System.out.println("Selected R");
                    m_pLogic.ExitGame();
                }
	}
}
