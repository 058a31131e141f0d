/*
 * Checks the sign-in box's input rules and the password that gets kept. The signIn helper fills in
 * both fields and fires the password field's action on the event thread, then waits. Empty fields
 * or a name with a tab mark the field REQ_FIELD and send no signIn call. A valid sign-in sends a
 * SignInEvent and stores the user's address and a private exponent in Prefs. After the Prefs are
 * saved, only the first password is accepted.
 */
package gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.awt.Color;

import org.junit.After;
import org.junit.Test;

import core.Contact;
import core.GuiListener;
import core.Recorder;
import core.events.SignInEvent;
import core.prefs.Prefs;

public class SignInBoxTest {

    @After
    public void tearDown() throws Exception {
        Swing.disposeAll();
    }

    /**
     * Posting the action event on the password field submits the box the way pressing Enter in it
     * would.
     */
    private static void signIn(SignInBox box, String name, String password) throws Exception {
        Swing.onEdt(() -> {
            box.textField.setText(name);
            box.passwordField.setText(password);
            box.passwordField.postActionEvent();
        });
    }

    @Test
    public void incompleteFieldsAndAnotherPasswordAreRefused() throws Exception {
        Swing.newHome();
        Prefs prefs = new Prefs();
        Recorder recorder = new Recorder();
        SignInBox box = new SignInBox(prefs);
        box.addListener(recorder.listener(GuiListener.class));

        signIn(box, "", "pa");
        assertEquals(GuiUtilities.REQ_FIELD, box.textField.getBackground());
        // A tab inside the name is refused in the same way as an empty name.
        signIn(box, "al\tice", "pa");
        assertEquals(GuiUtilities.REQ_FIELD, box.textField.getBackground());
        signIn(box, "alice", "");
        // A valid name turns its field white again, so only the empty password is flagged.
        assertEquals(Color.WHITE, box.textField.getBackground());
        assertEquals(GuiUtilities.REQ_FIELD, box.passwordField.getBackground());
        assertEquals(0, recorder.events("signIn").size());

        signIn(box, "alice", "pa");
        Contact me = ((SignInEvent) recorder.events("signIn").get(0)).getMe();
        assertEquals("alice", me.getUserName());
        // The address in the sign-in event is the one kept as virtual.address.
        assertEquals(me.getAddress(), prefs.getPreference("virtual.address", null));
        assertNotNull(prefs.getPreference("private.exponent", null));

        // A later sign in comes in a later run, after the shutdown saved the preferences.
        prefs.save();
        // Pb differs from the saved pa, so it is flagged and the event count stays at 1.
        signIn(box, "alice", "pb");
        assertEquals(GuiUtilities.REQ_FIELD, box.passwordField.getBackground());
        assertEquals(1, recorder.events("signIn").size());
        signIn(box, "alice", "pa");
        assertEquals(2, recorder.events("signIn").size());
    }
}
