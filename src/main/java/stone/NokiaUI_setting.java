/*
 * A settings form with one Sound checkbox, shared by the main and pause menus. It opens with the
 * checkbox set from m_bSoundOn. On OK it writes the choice back, starts the title tune or stops
 * the tune player, and returns to whichever menu fits the game's state.
 */
package stone;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public class NokiaUI_setting extends Form implements CommandListener
{
    private ChoiceGroup cg;
    private final RollerLogic m_pLogic;
    private final RollerMIDlet m_pMidlet;
	
    public NokiaUI_setting(RollerMIDlet pMidlet, RollerLogic pLogic) {
        super("Settings");
        m_pLogic = pLogic;
        m_pMidlet = pMidlet;
       
        cg = new ChoiceGroup("",ChoiceGroup.MULTIPLE);
        cg.append("Sound", null);
        
        
        
        cg.setSelectedIndex(0, m_pLogic.m_bSoundOn);
        
        append(cg);
        
        // The command's type is CANCEL, but commandAction matches on its label, so the label must
        // stay OK.
        addCommand(new Command("OK", Command.CANCEL, 1));
        setCommandListener(this);
    }

    public void commandAction(Command c, Displayable d) 
    {
        if (c.getLabel().equals("OK")) 
        {
           m_pLogic.m_bSoundOn = cg.isSelected(0);
		   try{
           if ( m_pLogic.m_bSoundOn ) 
           {
        	   m_pLogic.m_pEffect.PlayTitle();
           } 
           else
           {
               m_pLogic.m_pEffect.StopSound();
           }
		   }catch(Exception e){System.out.println("error1="+e);}
		   try{
			 // The canvas's showtitle picks the screen to return to: above 0 goes to the main
			 // menu, otherwise pause_menu shows the pause list and stops the game thread.
			 if(m_pLogic.getShowTitle() > 0)
              m_pMidlet.ToNokiaUI();	//**return to main menu**
            else 
       			m_pLogic.pause_menu();  //**return to pause menu**
		   }catch(Exception e){System.out.println("error3="+e);}
        }
    }
}
