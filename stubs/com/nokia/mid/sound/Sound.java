/*
 * Stand-in for Nokia's Sound API class com.nokia.mid.sound.Sound, which no registry serves.
 * The speaker is the phone's device: this plays nothing, but keeps its state, tells its
 * listener of each change and prints one line of what it plays or stops.
 */
package com.nokia.mid.sound;

public class Sound {

    public static final int SOUND_PLAYING = 0;
    public static final int SOUND_STOPPED = 1;

    private int state = SOUND_STOPPED;
    private SoundListener listener;
    private String what;
    private int gain;

    public Sound(int freq, long duration) {
        init(freq, duration);
    }

    public Sound(byte[] data, int type) {
        init(data, type);
    }

    public void init(int freq, long duration) {
        what = "tone " + freq + " Hz for " + duration + " ms";
        setState(SOUND_STOPPED);
    }

    public void init(byte[] data, int type) {
        what = "melody of " + data.length + " bytes (type " + type + ")";
        setState(SOUND_STOPPED);
    }

    public void setSoundListener(SoundListener soundListener) {
        listener = soundListener;
    }

    public void setGain(int gain) {
        this.gain = gain;
    }

    public void play(int loops) {
        System.out.println("[Sound] play " + what + ", gain " + gain
                + (loops == 0 ? ", looping" : ", " + loops + " time(s)"));
        setState(SOUND_PLAYING);
    }

    public void stop() {
        System.out.println("[Sound] stop " + what);
        setState(SOUND_STOPPED);
    }

    public void resume() {
        System.out.println("[Sound] resume " + what);
        setState(SOUND_PLAYING);
    }

    private void setState(int newState) {
        if (state != newState) {
            state = newState;
            if (listener != null) {
                listener.soundStateChanged(this, state);
            }
        }
    }
}
