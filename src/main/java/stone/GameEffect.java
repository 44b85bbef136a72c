/*
 * Plays the game's sounds through two Sound objects: a fixed tone built in the constructor and
 * replayed by PlayWrongSound, and a player created on first use that PlaySound reloads with
 * whichever byte tune is asked for, title or game over. StopSound and ResumeSound act on that
 * second player, so PlaySound must have run once before either is called. Playback errors are
 * caught and dropped, which leaves the game silent rather than halted.
 */
package stone;

import com.nokia.mid.sound.Sound;
import com.nokia.mid.sound.SoundListener;

public class GameEffect implements SoundListener {
    
    private Sound m_pSound = null;
    private Sound m_pBGSound = null;

    private static final byte[] SOUND_TITLE = {
		2,74,58,89,-47,-91,-47,-79,-108,-56,4,0,110,-40,-28,-101,
		106,-120,-64,-101,74,64,-78,13,-96,-45,76,64,-77,74,64,-102,
		8,-95,38,-38,-94,48,38,-46,-112,44,-125,104,52,-45,112,52,
		-45,16,44,66,16,54,-45,80,48,-45,112,52,-45,16,44,-125,
		13,45,2,-115,49,2,-56,73,-74,-88,-116,9,-76,-92,11,32,
		-38,13,52,-36,13,52,-44,13,-96,0
		
    	};

    private static final byte[] SOUND_GAMEOVER = {
    	2,74,58,97,29,-123,-75,-107,-67,-39,-107,-56,4,0,65,22,
    	-110,-88,52,-61,-116,52,-126,-88,81,38,36,-29,20,73,-124,-40,
    	73,4,26,-109,-112,52,-125,44,52,-61,-120,81,38,36,-29,13,
    	32,-53,13,48,-85,12,-80,-46,0,0
    };
	
    GameEffect(){
        m_pSound=new Sound(988,4000);
    }

	/**
	 * Builds m_pBGSound on the first call only; each later call reuses the same object and swaps
	 * in the new tune with init before play.
	 */
	private void PlaySound(byte[] pSound,int times){
		try{
			if (m_pBGSound == null)
			{
			    m_pBGSound = new Sound(pSound,1);
			    m_pBGSound.setSoundListener(this);
			    m_pBGSound.setGain(250);
			}
		    
		    m_pBGSound.init(pSound,1);
			m_pBGSound.play(times);
		}catch(Exception e){}
	}
	
	public void StopSound()
	{
		m_pBGSound.stop();
	}
	
	public void ResumeSound()
	{
		m_pBGSound.resume();
	}

	void pause()
	{
	}
	void resume()
	{
	}

	
	void Lights(int nLights, int i)
	{
	}

	
	void PlayTitle()
	{
		PlaySound(SOUND_TITLE,0);
	}

    void vibrate()
    {}

	void PlayGameOver()
	{
	    try
		{
	    	PlaySound(SOUND_GAMEOVER,0);
		}catch(Exception e){}
	}

	
	void PlayCorrectSound()
	{
	}

	
	void PlayWrongSound()
	{
		try
		{
			if(m_pSound !=null){
				m_pSound.init(988, 4000);
				m_pSound.setSoundListener(this);
				m_pSound.play(1);
			}
		}catch(Exception e){}
	}

    
    public void soundStateChanged(Sound sound, int event) {
        
    }


}
