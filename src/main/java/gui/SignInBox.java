package gui;

import core.Contact;
import core.EventNotifier;
import core.GuiListener;
import core.events.SignInEvent;
import core.prefs.Prefs;

import crypto.VirtualAddress;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigInteger;
import java.net.URL;
import java.security.KeyPair;
import java.security.interfaces.RSAPrivateKey;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * The dialog box where the user signs in.
 */
public class SignInBox extends EventNotifier implements ActionListener {
    protected static final String textFieldString = "Username";
    protected static final String passwordFieldString = "Password";
    /**
     * Preference holding the virtual address from the first sign in; later sign ins must reproduce
     * it.
     */
    private static final String VA_KEY = "virtual.address";
    /**
     * matches() needs the whole string to match, so the leading and trailing .* make this reject
     * any username with a tab.
     */
    public static final String ILLEGAL_PATTERN = ".*\\t+.*";

    private JFrame signInBox;
    protected JTextField textField;
    protected JPasswordField passwordField;
    private JButton sendButton,
                    cancelButton;
    private JLabel logo;
    private Prefs prefs;

    /**
     * The frame object exists from here on, but its contents are built and shown later on the
     * event thread.
     */
    public SignInBox(final Prefs prefs) {
        this.prefs = prefs;
        signInBox = new JFrame("Sign In Please");

        //Schedule a job for the event-dispatching thread:
        //creating and showing this application's GUI.
        SwingUtilities.invokeLater(new Runnable() {
        public void run() {
            display();
        }});
    }


    private void display() {
        String lookAndFeel = UIManager.getSystemLookAndFeelClassName();

        try {
            UIManager.setLookAndFeel(lookAndFeel);
        }
        catch (Exception e) {}

        // Starts as EXIT_ON_CLOSE, which isFirstSignIn and cancelSignIn read as "first sign in"
        // until setHideOnClose is called.
        signInBox.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        
        URL n2Icon = getClass().getResource("/images/n2.gif");
        signInBox.setIconImage(new ImageIcon(n2Icon).getImage());
        URL nymIcon = getClass().getResource("/images/nym_height_90px.png");
        logo = new JLabel(new ImageIcon(nymIcon));

        //Build the username field.
        textField = new JTextField(prefs.getPreference("last.user.name", ""));
        // Puts the caret after the prefilled last user name.
        textField.setCaretPosition(textField.getText().length());
        textField.setActionCommand(textFieldString);
        textField.addActionListener(this);

        //Build the password field.
        passwordField = new JPasswordField(10);
        passwordField.setActionCommand(passwordFieldString);
        passwordField.setEchoChar('*');
        passwordField.addActionListener(this);

        //Build the labels and link them to their fields.
        JLabel textFieldLabel = new JLabel("Username: ", JLabel.RIGHT);
        textFieldLabel.setLabelFor(textField);
        JLabel passwordFieldLabel = new JLabel("Password: ", JLabel.RIGHT);
        passwordFieldLabel.setLabelFor(passwordField);

        GridBagConstraints c = new GridBagConstraints();
        c.gridwidth = GridBagConstraints.REMAINDER;

        // there's probably a better way to do this
        c.fill = GridBagConstraints.BOTH;
        c.weightx = 1.0;
        c.weighty = 1.0;
        JPanel logoContentPane = new JPanel();
        logoContentPane.add(logo);

        JPanel newContentPane = new JPanel();
        // Three rows of two, filled row by row: username label and field, password label and
        // field, then the two buttons.
        newContentPane.setLayout(new GridLayout(3, 2, 5, 5));
        newContentPane.add(textFieldLabel);
        newContentPane.add(textField);
        newContentPane.add(passwordFieldLabel);
        newContentPane.add(passwordField);
        newContentPane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        //Create the buttons.
        sendButton = new JButton("Sign In");
        sendButton.addActionListener(this);
        cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(this);
        newContentPane.add(sendButton);
        newContentPane.add(cancelButton);
        
        signInBox.getContentPane().setLayout(new SpringLayout());
        signInBox.getContentPane().add(logoContentPane);
        signInBox.getContentPane().add(newContentPane);
        GuiUtilities.makeCompactGrid(signInBox.getContentPane(), 1, 2, 5, 5, 5, 5);
        
        signInBox.pack();
        signInBox.setResizable(false);
        signInBox.setLocationRelativeTo(null);
        signInBox.setVisible(true);
    }

    /**
     * The action event handler for the sign in box. If
     * the fields are filled in correctly, and we can
     * create a valid contact, then the sign in box
     * will close.
     *
     * @param e the action event
     */
    public void actionPerformed(ActionEvent e) {
        // Enter in either field clicks Sign In, so validation has one path. On failure the box
        // stays open with the bad fields highlighted.
        Contact me;

        if (e.getSource() == cancelButton) {
            cancelSignIn();
        }
        else if (e.getSource() == textField || e.getSource() == passwordField) {
            sendButton.doClick();
        }
        else if (isComplete()) {
            // A null result means the name and password gave a different virtual address than the
            // stored one.
            if ((me = createMe(textField.getText(), passwordField.getPassword())) != null) {
                fireSignInEvent(me);
                signInBox.setVisible(false);
                textField.setText("");
                passwordField.setText("");
            }
        }
    }


    /**
     * Create a new Contact, using information from the
     * supplied parameters.
     *
     * @param name the user name
     * @param pass the user password
     */
    private Contact createMe(String name, char[] pass) {
        // The password check depends on generateKeyPair returning the same pair for the same name
        // and password. Returns null on mismatch, with nothing stored.
        String existingVirtualAddress;

        // generate key pair and generate VA
        KeyPair kp = VirtualAddress.generateKeyPair(name, pass);
        String virtualAddress = VirtualAddress.generateVirtualAddress(kp);

        // store the username
        prefs.setNewUser(name);

        // compare newly generated VA with one previously generated for this user
        if ((existingVirtualAddress = prefs.getPreference(VA_KEY, null)) != null) {
            // A mismatch marks the password field and returns null, leaving any stored address and
            // key unchanged.
            if (!virtualAddress.equals(existingVirtualAddress)) {
                passwordField.setBackground(GuiUtilities.REQ_FIELD);
                return null;
            }
            else {
                passwordField.setBackground(Color.WHITE);
            }
        }
        else {
            // store the VA for easy comparison later
            prefs.setPreference(VA_KEY, virtualAddress);
            
            // store key pair
            RSAPrivateKey priv = (RSAPrivateKey)kp.getPrivate();
            BigInteger mod = priv.getModulus();
            BigInteger exp = priv.getPrivateExponent();

            prefs.setPreference("private.modulus", mod.toString());
            prefs.setPreference("private.exponent", exp.toString());
        }

        System.out.println("My virtual Address is: " + virtualAddress);

        // generate a contact object from backing storage (if it exists)
        String nickname = prefs.getPreference("my.nick.name", name),
               info = prefs.getPreference("my.info", "No additional information.");

        return new Contact(name,
                           nickname,
                           virtualAddress,
                           info);
    }

    
    /**
     * If SignInBox is the first thing to come up, then cancel
     * should just close the application. If the normal GUI
     * has been built up, then cancel should just make the
     * box disappear.
     */
    private void cancelSignIn() {
        // The close operation doubles as the "first sign in" flag: exit before the main GUI
        // exists, hide afterwards.
        switch (signInBox.getDefaultCloseOperation()) {
        case JFrame.HIDE_ON_CLOSE:
            signInBox.setVisible(false);
            break;
        case JFrame.EXIT_ON_CLOSE:
            System.exit(0);
            break;
        // Only the two operations above are ever set in this class.
        default:
            System.err.println("This shouldn't happen in SignInBox");
            System.exit(1);
            break;
        }

    }

    /**
     * Check to see if all the required fields in sign in box have
     * data.
     *
     * @return boolean true if complete, false if not
     */
    private boolean isComplete() {
        // Both fields are checked even if the first fails, so both highlights are updated in one
        // pass.
        boolean complete = true;
        String user = textField.getText();
        char[] pass = passwordField.getPassword();

        // Empty names and names containing a tab are rejected.
        if (user.length() > 0 && !user.matches(ILLEGAL_PATTERN)) {
            textField.setBackground(Color.WHITE);
        }
        else {
            complete = false;
            textField.setBackground(GuiUtilities.REQ_FIELD);
        }
        
        if (pass.length > 0) {            
            passwordField.setBackground(Color.WHITE);
        }
        else {
            complete = false;
            passwordField.setBackground(GuiUtilities.REQ_FIELD);
        }

        return complete;
    }

    /**
     * Fire SignInEvent off to all SignInBox Listeners.
     *
     * @param me Contact to send up
     */
    private void fireSignInEvent(Contact me) {
        // Listeners are told in the order they were registered.
        Vector listeners = getListeners();
        SignInEvent event = new SignInEvent(this, me);
        for (int i = 0; i < listeners.size(); i++) {
            ((GuiListener)listeners.get(i)).signIn(event);
        }
    }


    /**
     * Instead of having some weird boolean field hanging
     * around to keep track of what's what. We'll just do
     * this here.
     */
    public void setHideOnClose() {
        // After this call cancel and the close box hide the window instead of exiting, and
        // isFirstSignIn returns false.
        signInBox.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
    }


    /**
     * Instead of having some weird boolean field hanging
     * around to keep track of what's what. We'll just do
     * this here.
     *
     * @return boolean true if first sign in (before the
     *         whole GUI is initialized). false if not.
     */
    public boolean isFirstSignIn() {
        if (signInBox.getDefaultCloseOperation() == JFrame.EXIT_ON_CLOSE) {
            return true;
        }
        else {
            return false;
        }
    }
}
