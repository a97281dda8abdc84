/*
 * Drives the Record, Instruction and Setting screens from the main menu. It checks the text each
 * one shows, the values Clear resets and saves, and the sound and vibration output printed by each
 * change, returning to the main menu each time.
 */
package mahjong;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Jobs 10, 11 and 12: Record, Instruction and Setting. */
public class MenuTest {

    @Test
    public void recordShowsAverageAndClearResetsAndSaves() {
        Phone.menu();
        // The score fields are static and set before Record opens, so the form is built from these
        // values.
        MahjongCanvas.score = 6000;
        MahjongCanvas.wins = 2;
        MahjongCanvas.played = 4;
        Phone.select("Record");
        Phone.awaitCurrent(RecordForm.class);
        Form record = (Form) Phone.current();
        // The expected average, 250, equals (6000 - 5000) / 4, with 5000 the score Clear restores.
        assertEquals("Score:6000\nWins:2\nPlayed:4\nAverage:250",
                ((StringItem) record.get(0)).getText());
        Phone.command("Clear");
        assertEquals("Score:5000\nWins:0\nPlayed:0\nAverage:0",
                ((StringItem) record.get(0)).getText());
        // The saved record must hold the reset score, wins and played between @ signs, and start
        // with something before them.
        assertTrue(MahjongCanvas.saveStore.readLastRecord().indexOf("@5000@0@0@") > 0);
        Phone.command("Back");
        Phone.awaitCurrent(MainMenu.class);
    }

    @Test
    public void instructionShowsHelpAndBack() {
        Phone.menu();
        Phone.select("Instruction");
        Phone.awaitCurrent(InstructionForm.class);
        assertEquals(Strings.instructionText, ((StringItem) ((Form) Phone.current()).get(0)).getText());
        Phone.command("Back");
        Phone.awaitCurrent(MainMenu.class);
    }

    @Test
    public void settingTurnsSoundAndVibrationOnAndOff() {
        Phone.menu();
        Phone.select("Setting");
        Phone.awaitCurrent(SettingsMenu.class);
        List settings = (List) Phone.current();
        // Marks the output length so that only what this change prints is searched.
        int from = Phone.printed().length();
        Phone.setting("Sound", SoundMenu.class, "on");
        assertTrue(MahjongCanvas.soundOn);
        assertTrue(settings.getString(0).endsWith("on"));
        assertTrue(Phone.printedSince(from).indexOf("[Sound] play melody") >= 0);

        from = Phone.printed().length();
        Phone.setting("Sound", SoundMenu.class, "off");
        assertFalse(MahjongCanvas.soundOn);
        assertTrue(settings.getString(0).endsWith("off"));
        assertTrue(Phone.printedSince(from).indexOf("[Sound] stop melody") >= 0);

        from = Phone.printed().length();
        Phone.setting("Vibration", VibrationMenu.class, "on");
        assertTrue(MahjongCanvas.vibrationOn);
        assertTrue(settings.getString(1).endsWith("on"));
        Phone.setting("Vibration", VibrationMenu.class, "off");
        assertFalse(MahjongCanvas.vibrationOn);
        assertTrue(settings.getString(1).endsWith("off"));
        String printed = Phone.printedSince(from);
        int vibra = printed.indexOf("[DeviceControl] vibra");
        // Turning vibration on and then off must print the vibra line exactly once: no second
        // match follows the first.
        assertTrue(vibra >= 0 && printed.indexOf("[DeviceControl] vibra", vibra + 1) < 0);

        Phone.command("Back");
        Phone.awaitCurrent(MainMenu.class);
    }
}
