package gui;

import core.Contact;
import core.EventNotifier;
import core.GuiListener;
import core.MessengerApp;
import core.events.ChatBoxEvent;
import core.events.SendMessageEvent;
import core.messages.TextMessage;
import core.prefs.Prefs;

import crypto.Signatures;

import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.security.PrivateKey;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.SwingUtilities;

/**
 * A conversation with one contact: the transcript and an input line. A sent line is signed with
 * the user's private key. Closing the window tells the listeners, so a new line from the contact
 * opens a new box.
 */
public class ChatBox extends EventNotifier implements ActionListener {

    private JFrame chatBox;
    private JTextArea transcript;
    private JTextField inputField;
    private JButton sendButton;
    private Contact me;
    private Contact you;
    private Point location;
    private Prefs prefs;
    private PrivateKey key;

    /**
     * The window is built and shown later on the event thread. Lines given to displayBuddyText
     * before then are shown after it is built, in order.
     */
    public ChatBox(Contact me, Contact you, Point location, Prefs prefs, PrivateKey key) {
        this.me = me;
        this.you = you;
        this.location = location;
        this.prefs = prefs;
        this.key = key;

        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                display();
            }
        });
    }

    private void display() {
        chatBox = new JFrame(new StringBuffer("Chat with ").append(you.getNickname()).toString());
        GuiUtilities.setUpFrame(chatBox);
        chatBox.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        chatBox.addWindowListener(new WindowAdapter() {
            public void windowClosed(WindowEvent e) {
                Vector listeners = getListeners();
                ChatBoxEvent event = new ChatBoxEvent(ChatBox.this, you);
                for (int i = 0; i < listeners.size(); i++) {
                    ((GuiListener) listeners.get(i)).chatBoxClosed(event);
                }
            }
        });

        transcript = new JTextArea(15, 40);
        transcript.setEditable(false);
        transcript.setLineWrap(true);
        transcript.setWrapStyleWord(true);
        inputField = new JTextField(30);
        inputField.addActionListener(this);
        sendButton = new JButton("Send");
        sendButton.addActionListener(this);

        JPanel inputPane = new JPanel(new SpringLayout());
        inputPane.add(inputField);
        inputPane.add(sendButton);
        GuiUtilities.makeCompactGrid(inputPane, 1, 2, 0, 0, 5, 0);

        chatBox.getContentPane().setLayout(new SpringLayout());
        chatBox.getContentPane().add(new JScrollPane(transcript));
        chatBox.getContentPane().add(inputPane);
        GuiUtilities.makeCompactGrid(chatBox.getContentPane(), 2, 1, 5, 5, 5, 5);

        chatBox.pack();
        chatBox.setLocation(location);
        chatBox.setVisible(true);
        inputField.requestFocusInWindow();
    }

    /**
     * Enter in the input line and the Send button both send it. An empty line sends nothing.
     */
    public void actionPerformed(ActionEvent e) {
        String text = inputField.getText();
        if (text.length() == 0) {
            return;
        }
        byte[] signature = Signatures.sign(key, Signatures.generateDigest(text.getBytes()));
        Vector listeners = getListeners();
        SendMessageEvent event =
                new SendMessageEvent(this, new TextMessage(me.getAddress(), you.getAddress(), text, signature));
        for (int i = 0; i < listeners.size(); i++) {
            ((GuiListener) listeners.get(i)).sendMessage(event);
        }
        inputField.setText("");
        append(me, text);
    }

    /**
     * Shows a line from the contact, with a sound when sounds are on. It may be called from any
     * thread.
     */
    public void displayBuddyText(final String text) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                append(you, text);
                if (prefs.getPreference(MessengerApp.SOUNDS_KEY, true)) {
                    Toolkit.getDefaultToolkit().beep();
                }
            }
        });
    }

    private void append(Contact from, String text) {
        StringBuffer line = new StringBuffer();
        if (prefs.getPreference(MessengerApp.TIMESTAMP_KEY, true)) {
            line.append("[").append(new SimpleDateFormat("HH:mm:ss").format(new Date())).append("] ");
        }
        line.append(from.getNickname()).append(": ").append(text).append("\n");
        transcript.append(line.toString());
    }
}
