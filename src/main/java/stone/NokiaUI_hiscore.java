/*
 * A form titled High scores whose only command, Back, returns to the main menu; the MIDlet builds
 * a fresh one each time it shows this screen.
 */
package stone;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public class NokiaUI_hiscore extends Form implements CommandListener
{
        private final RollerMIDlet m_pMidlet;
        private final RollerLogic m_pLogic;
        private final Command m_pBack;

        NokiaUI_hiscore(RollerMIDlet pMidlet, RollerLogic pLogic)
        {
                super("High scores");

                m_pMidlet = pMidlet;
                m_pLogic = pLogic;

                m_pBack = new Command("Back", Command.BACK, 1);
                this.addCommand(m_pBack);

                this.setCommandListener(this);
        }

        /**
         * Treats any command as Back, since Back is the only one added.
         */
        public void commandAction(Command c, Displayable d)
        {
                    m_pMidlet.ToNokiaUI();
        }
}
