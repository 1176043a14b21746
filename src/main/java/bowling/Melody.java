/*
 * Holds the game's sound clips and plays them through one shared Sound object. load() reads a
 * count byte and then, for each clip, a two-byte length followed by that many bytes. playSong()
 * looks a clip up by its M_ index, stops whatever is playing and re-initialises the same Sound
 * with the new data. Nothing plays while option 0 is zero.
 */
package bowling;

import com.nokia.mid.sound.Sound;

import java.io.DataInputStream;
import java.io.InputStream;

public class Melody
{
	public static final int M_SILENCE = -1;
	public static final int M_KEY = 0;
	public static final int M_RAYMANHURT = 1;
	public static final int M_STRIKE = 2;
	public static final int M_BALLROLLING = 3;
	public static final int M_PINFALL = 4;
	public static final int M_BALLFALL = 5;
	public static final int M_COLLAVA = 6;
	public static final int M_COLBAT = 7;
	public static final int M_BALLBOMBING = 8;
	public static final int M_COLFIRE = 9;
	public static final int M_COLBOLT = 10;
	public static final int M_LEVELFIN = 11;
	public static final int M_MENUNAV = 12;
	public static final int M_ITEMSEL = 13;
	public static final int M_SCORED = 14;
	public static final int M_BALLOUT = 15;
	public static final int M_FULLPOWER = 16;
	public static final int M_INTRO = 17;
	private static byte[][] _data;
	private static int _count;
	private static Sound _sound = null;	
	
	static void load(InputStream stream)
	{
		// readFully waits for every byte, as a stream may hand out fewer than asked for in one read.
		DataInputStream in = new DataInputStream(stream);
		byte tmp[] = new byte[2];
		try
		{
			_count = in.read();
			_data = new byte[_count][];
			for(int i=0; i<_count; i++)
			{
				in.readFully(tmp);
				// The length is little-endian: the low byte is made unsigned and the high byte is
				// shifted in, so bytes 0x10, 0x02 give 16 + 512 = 528.
				int l = tmp[0];
				if(l<0)
					l+=256;
				l += tmp[1]<<8;
				_data[i] = new byte[l];
				in.readFully(_data[i]);
			}
		} 
		catch (Exception e)	{ System.out.println( "Exception: can't sound open " + e );  }
	}

	static void playSong(int n, int looplen)
	{
		if(Bowling._options[0]==0)
			return;
		if(n>=_count)
			return;
		if(n==M_SILENCE)
		{
			// state 0: playing
			if ( _sound != null && _sound.getState() == 0 )
				_sound.stop();
			return;
		}
		
		if(_data == null || _data[n] == null)
			return;
		try	
		{
			// The first clip creates the Sound; later clips reuse it through init.
			if ( _sound == null )
			{
				_sound = new Sound(_data[n], 1);
				_sound.play(looplen);
			}
			else
			{
				// A playing clip is stopped before the shared Sound is loaded with new data.
				if ( _sound.getState() == 0 )
					_sound.stop();
					
				_sound.init(_data[n], 1);
				_sound.play(looplen);
			}
			
			
			com.nokia.mid.ui.DeviceControl.stopVibra();
			
			com.nokia.mid.ui.DeviceControl.stopVibra();
		}
		catch(Exception e)
		{
		}
	}
}
