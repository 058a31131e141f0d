/*
 * Checks that the Preferences window writes its edits into Prefs on OK and throws them away on
 * Cancel, and that a later box is shown once it is made visible. All edits and button clicks run
 * on the event thread and are waited for, so the asserts that follow see their effect.
 */
package gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JSpinner;

import org.junit.After;
import org.junit.Test;

import core.prefs.Prefs;

public class PreferencesBoxTest {

    @After
    public void tearDown() throws Exception {
        Swing.disposeAll();
    }

    @Test
    public void okStoresTheEditsAndCancelUndoesThem() throws Exception {
        // A new home keeps this Prefs from reading files that an earlier run left behind.
        Swing.newHome();
        Prefs prefs = new Prefs();
        new PreferencesBox(prefs);
        JFrame frame = Swing.frame("Preferences");
        List<JSpinner> spinners = Swing.all(frame.getContentPane(), JSpinner.class);
        JCheckBox sounds = Swing.all(frame.getContentPane(), JCheckBox.class).get(0);

        Swing.onEdt(() -> {
            // The order of the spinners is the depth-first order from Swing.all; the asserts below
            // tie index 0 to min.neighbors and index 2 to cache.max.size.
            spinners.get(0).setValue(3);
            spinners.get(2).setValue(100);
            sounds.setSelected(false);
            Swing.button(frame.getContentPane(), "OK").doClick();
        });
        assertEquals(3, prefs.getPreference("min.neighbors", 0));
        assertEquals(100, prefs.getPreference("cache.max.size", 0));
        assertFalse(prefs.getPreference("sounds", true));

        // Cancel leaves the stored 3 in place and puts the spinner back to it, so the 5 typed here
        // is lost.
        Swing.onEdt(() -> {
            spinners.get(0).setValue(5);
            Swing.button(frame.getContentPane(), "Cancel").doClick();
        });
        assertEquals(3, prefs.getPreference("min.neighbors", 0));
        assertEquals(3, spinners.get(0).getValue());

        // Swing.frame returns the newest displayable frame with this title, so the check is on
        // this second box and not on the first one.
        Swing.onEdt(() -> new PreferencesBox(prefs).setVisible(true));
        assertTrue("shown before its content was built", Swing.frame("Preferences").isVisible());
    }
}
