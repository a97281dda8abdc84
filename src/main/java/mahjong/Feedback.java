/*
 * Wraps the Nokia sound API and device controls for game feedback. It holds a fixed tone created
 * at construction and a byte-array melody played through a second Sound. It also sets the
 * backlight and vibrates. Each call that uses sound or device control catches its exceptions and
 * discards them. The lifecycle hooks and the sound listener callback do nothing.
 */
package mahjong;

import com.nokia.mid.sound.Sound;
import com.nokia.mid.sound.SoundListener;
import com.nokia.mid.ui.DeviceControl;

class Feedback implements SoundListener {

    /** Sound objects of the Nokia Sound API */
    private Sound sound = null;
    /**
     * Created on the first playData call and then reused. stopSound and resumeSound use it without
     * a null check, so a melody must have been played before they are called.
     */
    private Sound effectSound = null;

    /** tone data of the melody */
    private final static byte[] melodyData = {
        0x02, 0x4A, 0x3A, 0x69, (byte) 0x89, (byte) 0x95, (byte) 0x85,
        (byte) 0x8D, (byte) 0xA1, 0x7D, (byte) 0xB5, (byte) 0xBD, (byte) 0xB9,
        (byte) 0xBC, 0x04, 0x00, 0x7E, (byte) 0xD9, 0x15, 0x11, 0x41, (byte) 0xA8,
        0x10, (byte) 0x81, (byte) 0xC6, 0x18, (byte) 0x81, 0x08, 0x1A, 0x61, 0x68,
        0x10, (byte) 0x81, (byte) 0x88, (byte) 0x90, (byte) 0x81, 0x36, 0x15,
        (byte) 0x81, 0x08, 0x11, 0x21, 0x06, 0x16, 0x61, 0x06, 0x15, 0x61, 0x14,
        0x13, 0x41, 0x54, (byte) 0x93, 0x61, 0x02, 0x16, 0x61, 0x06, 0x15,
        0x61, 0x14, 0x13, 0x41, 0x52, (byte) 0x90, 0x41, 0x14, 0x1C, 0x61, 0x08,
        0x11, 0x41, 0x06, 0x15, 0x21, 0x14, (byte) 0x93, 0x61, (byte) 0xA6, 0x1C,
        0x61, (byte) 0x86, 0x1A, 0x61, 0x64, (byte) 0x93, 0x21, 0x04, 0x16,
        0x61, 0x06, 0x18, 0x61, 0x54, 0x11, 0x41, 0x32, 0x10, 0x61, 0x56, 0x10,
        0x61, 0x66, 0x11, 0x41, 0x36, 0x10, 0x61, 0x12, (byte) 0x80, 0x00
    };

    public void soundStateChanged(Sound sound, int state) {
    }

    /**
     * Builds effectSound once with gain 250. Every call then reinitialises it with the given data,
     * so a later call replaces whatever was loaded before. The loops value is passed straight to
     * play.
     */
    private void playData(byte[] melody, int loops) {
        try {
            if (effectSound == null) {
                effectSound = new Sound(melody, 1);
                effectSound.setSoundListener(this);
                effectSound.setGain(250);
            }

            effectSound.init(melody, 1);
            effectSound.play(loops);
        }
        catch (Exception e) {
        }
    }
    
    public void stopSound(){
        effectSound.stop();
    }
    
    public void resumeSound(){
        effectSound.resume();
    }

    void playMelody() {
        playData(melodyData, 0);
    }

    void onPause() {
    }

    void playStartTone() {
        try {
            if (sound != null) {
                // Re-initialised before each play with the same frequency and duration as the
                // constructor. It plays only if the constructor's Sound exists.
                sound.init(988, 4000);
                sound.setSoundListener(this);
                sound.play(1);
            }
        }
        catch (Exception e) {
        }
    }

    Feedback() {
        sound = new Sound(988, 4000);
    }

    void onStart() {
    }

    void onStop() {
    }

    /**
     * The channel and value go straight to DeviceControl.setLights, and any exception is dropped.
     */
    void setLights(int channel, int value) {
        try {
            DeviceControl.setLights(channel, value);
        }
        catch (Exception e) {
        }
    }
    
    void vibrate() {
        try {
            // Asks for vibration with frequency 100 for 200 milliseconds.
            DeviceControl.startVibra(100, 200);
        } catch (Exception ignored) {
        }
    }
}
