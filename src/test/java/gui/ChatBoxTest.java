/*
 * Tests a chat window from input to listener: a typed line is signed with the user's private key
 * and sent to the contact as a TextMessage, both sides' lines appear in the transcript, and
 * closing the window reports which contact it was for. Timestamps are turned off in the
 * preferences so the transcript can be compared exactly.
 */
package gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Point;
import java.security.KeyPair;

import javax.swing.JFrame;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Test;

import core.Contact;
import core.GuiListener;
import core.MessengerApp;
import core.Recorder;
import core.events.ChatBoxEvent;
import core.messages.TextMessage;
import core.prefs.Prefs;
import crypto.Signatures;
import crypto.VirtualAddress;

public class ChatBoxTest {

    @After
    public void tearDown() throws Exception {
        Swing.disposeAll();
    }

    @Test
    public void linesAreSignedAndSentAndTheContactsLinesShown() throws Exception {
        Swing.newHome();
        Prefs prefs = new Prefs();
        prefs.setPreference(MessengerApp.TIMESTAMP_KEY, false);
        KeyPair keys = VirtualAddress.generateKeyPair("alice", "pa".toCharArray());
        // The user's address is made from the key pair, so the test can rebuild the public key
        // from the message's source and check the signature with it.
        Contact me = new Contact("alice", VirtualAddress.generateVirtualAddress(keys));
        Contact you = new Contact("bob", "Bob", "2@2", "");
        Recorder recorder = new Recorder();

        ChatBox box = new ChatBox(me, you, new Point(0, 0), prefs, keys.getPrivate());
        box.addListener(recorder.listener(GuiListener.class));
        box.displayBuddyText("first");
        JFrame frame = Swing.frame("Chat with Bob");
        JTextField input = Swing.all(frame.getContentPane(), JTextField.class).get(0);
        JTextArea transcript = Swing.all(frame.getContentPane(), JTextArea.class).get(0);

        // postActionEvent acts like pressing Enter in the input field.
        Swing.onEdt(() -> input.postActionEvent());
        assertEquals("an empty line sends nothing", 0, recorder.events("sendMessage").size());
        Swing.onEdt(() -> {
            input.setText("hello");
            input.postActionEvent();
        });
        TextMessage sent = (TextMessage) recorder.sent("sendMessage").get(0);
        assertEquals("hello", sent.getText());
        assertEquals("2@2", sent.getDestination());
        assertTrue(Signatures.verify(VirtualAddress.getKey(sent.getSource()),
                Signatures.generateDigest("hello".getBytes()), sent.getSignature()));
        // The contact's line is labelled with the nickname "Bob" and the user's line with the user
        // name "alice", each ending in a newline, in the order they occurred.
        assertEquals("Bob: first\nalice: hello\n", transcript.getText());

        Swing.onEdt(() -> frame.dispose());
        // The close event may arrive after dispose returns, so the recorder is polled for it.
        assertSame(you, ((ChatBoxEvent) recorder.await("chatBoxClosed", 1).get(0)).getYou());
    }
}
