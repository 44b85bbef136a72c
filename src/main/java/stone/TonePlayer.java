/*
 * Loads a WAV clip from the resource /hithard.wav into a static buffer once, on the first
 * construction. playSound1 stops any clip that is playing, loads that buffer into the shared Sound
 * and plays it once.
 */
package stone;

import com.nokia.mid.sound.Sound;

import java.io.InputStream;

class TonePlayer{
	
private static Sound sound;

	TonePlayer(){
		if(sound == null){
			sound = new Sound(0, 1);
			try{
				InputStream tune = getClass().getResourceAsStream("/hithard.wav");
				try{
					// A single read may return fewer than RNG_LEN1 bytes, so it reads until the buffer is full.
					int n = 0, r;
					while(n < RNG_LEN1 && (r = tune.read(sound1buf, n, RNG_LEN1-n)) > 0)
						n += r;
				}finally{
					tune.close();
				}
				}catch(Exception e){System.out.println("EXEC IN toneplayer."+e);}
			}
		}
		
		public void playSound1(){
			try{
			sound.stop();
			sound.init(sound1buf, 5);
			sound.play(1);
			}catch(Exception e){System.out.println("exc in playFireSound:"+e);}
		}
	
	public static void stop(){
		if(sound != null)sound.stop();
	}
	
	/**
	 * Static initialisers run when the class loads, before any constructor, so the buffer exists
	 * by the time the constructor fills it.
	 */
	private static final int RNG_LEN1 = 3300;
	private static byte[] sound1buf = new byte[RNG_LEN1];
	
}
