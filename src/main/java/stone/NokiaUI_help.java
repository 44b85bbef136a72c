/*
 * Shows the instructions, including the number-key controls, on a form whose Back command returns
 * to the main menu.
 */
package stone;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public class NokiaUI_help extends Form implements CommandListener
{
        private final RollerMIDlet m_pMidlet;
        private final Command m_pBack;

        NokiaUI_help(RollerMIDlet pMidlet)
        {
                super("Instructions");
System.out.println("helphelp");
                m_pMidlet = pMidlet;

                // The whole text goes in as one string item, and the \n breaks put each key
                // control on its own line.
                this.append("Dragon Stone \n"
		+ " \n"
		+ "Fight your way through the forrest, village, river, invade the enemies base and enter the castle! \n"
		+ " \n"
		+ "key 2 - up \nkey 8 - down \nkey 4 - left \nkey 6 - right \nkey 5 - sword \nkey 0 - jump \n"
                + " \n"
                + "At the end of each stage you must defeat the giant villain to progress. \n");
                

                m_pBack = new Command("Back", Command.BACK, 1);
                this.addCommand(m_pBack);

                this.setCommandListener(this);
        }

        /**
         * Back is the only command registered, so every command returns to the menu through
         * ToNokiaUI.
         */
        public void commandAction(Command c, Displayable d)
        {
                m_pMidlet.ToNokiaUI();
        }
}
