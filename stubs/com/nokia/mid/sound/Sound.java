// Stand-in for the Nokia UI API's Sound class, which no registry serves: the phone's speaker is
// not rebuilt, so play only writes one line naming what it would play.
package com.nokia.mid.sound;

public class Sound
{
    public static final int FORMAT_WAV = 5;

    private byte[] data;

    public Sound(byte[] data, int type)
    {
        this.data = data;
    }

    /**
     * Unlike Nokia's Sound, play makes no sound; it only prints the byte count and loops.
     */
    public void play(int loop)
    {
        System.out.println("Sound: " + data.length + " bytes, " + loop + " loop(s)");
    }
}
