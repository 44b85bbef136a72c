package com.nokia.mid.sound;

/**
 * Stand-in for the Nokia sound API's Sound, the phone's speaker, which no registry serves. It
 * keeps the tone or tune it is given and whether it plays, and makes no noise.
 */
public class Sound
{
	private byte[] m_pData;
	private int m_iType;
	private int m_iFreq;
	private long m_lDuration;
	private boolean m_bPlaying;

	public Sound(int freq, long duration)
	{
		init(freq, duration);
	}

	public Sound(byte[] data, int type)
	{
		init(data, type);
	}

	public void init(int freq, long duration)
	{
		m_pData = null;
		m_iFreq = freq;
		m_lDuration = duration;
		m_bPlaying = false;
	}

	public void init(byte[] data, int type)
	{
		m_pData = data;
		m_iType = type;
		m_bPlaying = false;
	}

	/**
	 * Ignores loop and plays until stop(); Nokia's plays loop times.
	 */
	public void play(int loop)
	{
		m_bPlaying = true;
	}

	public void stop()
	{
		m_bPlaying = false;
	}

	public void resume()
	{
		m_bPlaying = true;
	}

	/**
	 * No speaker, so no volume.
	 */
	public void setGain(int gain)
	{
	}

	/**
	 * The stand-in plays nothing to its end, so it has no state change to report.
	 */
	public void setSoundListener(SoundListener listener)
	{
	}
}
