/*
 * The pause menu, shown after pause_menu has stopped the game thread. Resume and Back to title
 * each restart the thread through the game logic before the canvas is shown again, and Back to
 * title also resets the canvas. Settings opens the shared settings form, which comes back here
 * while the canvas's showtitle is not above 0.
 */
package stone;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public class NokiaUI_pause extends List implements CommandListener
{
        private final RollerMIDlet m_pMidlet;
        private final RollerLogic m_pLogic;
        private final Command m_pSelect;
        private static final String[] m_sOption = {"Resume game","Settings", "Back to title"};

        NokiaUI_pause(RollerMIDlet pMidlet, RollerLogic pLogic)
        {
                super("Paused", Choice.IMPLICIT);

                m_pMidlet = pMidlet;
                m_pLogic = pLogic;

                for(int i=0; i<m_sOption.length; i++)
                	this.append(m_sOption[i], null);

                m_pSelect = new Command("Select", Command.OK, 1);
                this.addCommand(m_pSelect);

                this.setCommandListener(this);
        }

        public void commandAction(Command c, Displayable d)
	{
		String sOption = this.getString(this.getSelectedIndex());

                if (c == m_pSelect || c == List.SELECT_COMMAND) //select
                {
                	// Options are matched by label, so the strings in m_sOption must equal the
                	// appended items.
                	if (sOption.equals(m_sOption[0]))
                	{
                                
                		m_pLogic.UI_Game();
                		// ReturnUI only changes the screen; frames are drawn again because UI_Game
                		// restarted the loop just before.
                		m_pMidlet.ReturnUI();
                	}
                	else if (sOption.equals(m_sOption[1]))
                	{
                		//settings
                		m_pMidlet.ToNokiaUI_Setting();
                	}
                	else if (sOption.equals(m_sOption[2]))
                	{
                                m_pLogic.UI_Title();
                                m_pMidlet.ReturnUI();
                	}
                }
	}
}
