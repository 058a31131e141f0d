/*
 * Drives the whole application through Swing, from the sign-in window through every button of the
 * main window, and fails if any thread throws an uncaught exception along the way. Swing.newHome
 * gives a fresh home before the app starts, and tearDown disposes every window and clears the
 * default handler so later tests start clean.
 */
package core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Test;

import core.events.MessageReceivedEvent;
import core.messages.TextMessage;
import gui.GuiUtilities;
import gui.Swing;

public class MessengerAppTest {

    /**
     * Filled by the default uncaught-exception handler set in the test, so exceptions on the
     * event-dispatch thread or background threads are caught; it must be empty at the end.
     */
    private final List<Throwable> uncaught = new ArrayList<Throwable>();

    @After
    public void tearDown() throws Exception {
        Swing.disposeAll();
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    /**
     * Finds the button by its text in the frame's content pane and clicks it on the event-dispatch
     * thread, where Swing components are meant to be touched.
     */
    private static void click(JFrame frame, String button) throws Exception {
        Swing.onEdt(() -> Swing.button(frame.getContentPane(), button).doClick());
    }

    @Test
    public void startSignInAndEveryMainWindowAction() throws Exception {
        Swing.newHome();
        // Installed before the app is built so that exceptions thrown during startup are collected
        // too.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
        MessengerApp app = new MessengerApp();

        JFrame signIn = Swing.frame("Sign In Please");
        assertTrue(signIn.isVisible());
        // The first two text fields, in content-pane order, are taken as the user name and the
        // password.
        List<JTextField> fields = Swing.all(signIn.getContentPane(), JTextField.class);
        Swing.onEdt(() -> {
            fields.get(0).setText("alice");
            fields.get(1).setText("pa");
        });
        click(signIn, "Sign In");

        JFrame main = Swing.frame("Nym");
        assertTrue(main.isVisible());
        assertFalse(signIn.isVisible());

        click(main, "Preferences");
        assertTrue(Swing.frame("Preferences").isVisible());
        click(main, "Routes");
        assertTrue(Swing.frame("Channel List").isVisible());
        click(main, "Add Contact");
        assertTrue(Swing.frame("Add Contact").isVisible());
        click(main, "My Info");
        JFrame myInfo = Swing.frame("Information about alice");
        assertEquals("alice", Swing.all(myInfo.getContentPane(), JTextField.class).get(0).getText());
        JTextArea info = Swing.all(myInfo.getContentPane(), JTextArea.class).get(0);
        // The edit and the Save click run in one event-thread task so the save sees the new text;
        // the tab in the text must make Save mark the area with the required-field colour.
        Swing.onEdt(() -> {
            info.setText("sings\nand\tdances");
            Swing.button(myInfo.getContentPane(), "Save").doClick();
        });
        assertEquals("a tab on any line of the info is refused", GuiUtilities.REQ_FIELD, info.getBackground());

        // A text message from an address not in the contact list goes straight into the app; the
        // test only requires that nothing throws, which the uncaught list checks at the end.
        app.messageReceived(new MessageReceivedEvent(this, new TextMessage("9@9", "1@1", "hi", new byte[0]).toXML()));

        JList contacts = Swing.all(main.getContentPane(), JList.class).get(0);
        ContactList list = (ContactList) contacts.getModel();
        Contact bob = new Contact("bob", "Bob", "", "2@2", "both", false, false);
        // The contact is added to the JList's own ContactList model and selected, because Info,
        // Chat and Remove act on the selected contact.
        Swing.onEdt(() -> {
            list.addElement(bob);
            contacts.setSelectedIndex(0);
        });
        click(main, "Info");
        assertTrue(Swing.frame("Information about bob").isVisible());
        click(main, "Chat");
        assertTrue(Swing.frame("Chat with Bob").isVisible());

        click(main, "Remove");
        assertEquals(0, list.size());
        assertEquals("the presence manager unsubscribed from the removed contact", "from", bob.getSubscription());
        assertEquals(List.of(), uncaught);
    }
}
