/*
 * Shows a fixed about text with the game title and version on a form whose single Back command
 * returns to the main menu.
 */
package stone;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public class NokiaUI_about extends Form implements CommandListener
{
        private final RollerMIDlet m_pMidlet;
        private final Command m_pBack;

        NokiaUI_about(RollerMIDlet pMidlet)
        {
                super("About");

                m_pMidlet = pMidlet;

                this.append("Example Studio\n");
                this.append("Dragon Stone\n");
                this.append("v. 1.00\n\n");
		this.append("Program by Example Studio\n");
		this.append("(c) Example Studio 2003.\n");
		this.append("All rights reserved.");

                m_pBack = new Command("Back", Command.BACK, 1);
                this.addCommand(m_pBack);

                this.setCommandListener(this);
        }

        /**
         * Back is the only command added, so every command is treated as Back without checking c.
         */
        public void commandAction(Command c, Displayable d)
        {
                m_pMidlet.ToNokiaUI();
        }
}
