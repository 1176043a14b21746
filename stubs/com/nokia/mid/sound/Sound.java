/*
 * Stand-in for the Nokia UI API's Sound tone player (no registry serves that API): it plays
 * nothing aloud and only keeps the player's state: 0 while playing after play(), 1 after stop(),
 * 3 before any play and after init().
 */
package com.nokia.mid.sound;

public class Sound {
    private int _state;

    public Sound(byte[] data, int type) {
        init(data, type);
    }

    public void init(byte[] data, int type) {
        _state = 3;
    }

    /**
     * The loop count is ignored; Nokia's Sound repeats.
     */
    public void play(int loop) {
        _state = 0;
    }

    public void stop() {
        _state = 1;
    }

    public int getState() {
        return _state;
    }
}
