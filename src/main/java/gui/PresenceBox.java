/*
 * Asks the user how to answer one contact's request to subscribe to their presence, and passes the
 * answer to a PresenceManager. The constructor stores the contact and the manager and queues
 * display on the event dispatch thread. display builds a window with three mutually exclusive
 * choices plus Ok and Info buttons. On Ok, actionPerformed accepts or denies the request through
 * the manager, also tells the registered GuiListeners to add the contact when that choice was
 * made, and then disposes the window. Info opens a read-only InfoBox for the requester.
 */
package gui;

import core.Contact;
import core.ContactList;
import core.EventNotifier;
import core.GuiListener;
import core.PresenceManager;
import core.events.AddContactEvent;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.net.URL;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SpringLayout;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

public class PresenceBox extends EventNotifier implements ActionListener, KeyListener {

    private Contact newContact;
    private JFrame presenceBox;
    private JPanel presencePanel;
    private JLabel information;
    private JRadioButton allowAndAdd;
    private JRadioButton allow;
    private JRadioButton deny;
    private JButton ok;
    private JButton info;
    private PresenceManager presence;

    public PresenceBox(Contact newContact, PresenceManager presence) {
        this.presence = presence;
        this.newContact = newContact;

        SwingUtilities.invokeLater(
                new Runnable() {

                    public void run() {
                        display();
                    }
                });
    }

    public void display() {
        String lookAndFeel = UIManager.getSystemLookAndFeelClassName();
        try {
            UIManager.setLookAndFeel(lookAndFeel);
        } catch (Exception e) {
        }
        this.presenceBox =
                new JFrame("Subscription Request");
        presencePanel = new JPanel(new SpringLayout());
        URL n2Icon = getClass().getResource("/images/n2.gif");
        presenceBox.setIconImage(new ImageIcon(n2Icon).getImage());
        this.information = new JLabel();
        this.information.setText(new StringBuffer("Allow ").append(this.newContact.getNickname())
                .append(" to subscribe to your presence?").toString());
        this.allowAndAdd = new JRadioButton(new StringBuffer("YES, allow it and add ").append(this.newContact.getNickname())
                .append(" to my contact list").toString());
        // Allowing and adding is the preselected answer, so pressing Ok straight away accepts the
        // request and adds the contact.
        this.allowAndAdd.setSelected(true);
        this.allowAndAdd.addActionListener(this);
        // Each radio button and both buttons get this key listener, so Enter is handled wherever
        // the focus is among these controls.
        this.allowAndAdd.addKeyListener(this);
        this.allow = new JRadioButton(new StringBuffer("YES, allow it but do NOT add ").append(this.newContact.getNickname())
                .append(" to my contact list").toString());
        this.allow.addActionListener(this);
        this.allow.addKeyListener(this);
        this.deny = new JRadioButton(new StringBuffer("NO, deny ").append(this.newContact.getNickname())
                .append(" any such pleasure").toString());
        this.deny.addActionListener(this);
        this.deny.addKeyListener(this);
        //Group the radio buttons.
        ButtonGroup radioButtonGroup = new ButtonGroup();
        radioButtonGroup.add(this.allowAndAdd);
        radioButtonGroup.add(this.allow);
        radioButtonGroup.add(this.deny);
        JPanel buttonPanel = new JPanel(new SpringLayout());
        ok = new JButton("Ok");
        ok.addActionListener(this);
        ok.addKeyListener(this);
        ok.setMaximumSize(new Dimension(Integer.MAX_VALUE, ok.getMaximumSize().height));
        info = new JButton("Info");
        info.addActionListener(this);
        info.addKeyListener(this);
        info.setMaximumSize(new Dimension(Integer.MAX_VALUE, info.getMaximumSize().height));
        buttonPanel.add(ok);
        buttonPanel.add(Box.createHorizontalStrut(5));
        buttonPanel.add(info);
        // A single row of three cells: Ok, a 5-pixel strut as a gap, then Info.
        GuiUtilities.makeCompactGrid(buttonPanel, 1, 3, 0, 0, 0, 0);

        this.presencePanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0),
                new StringBuffer("Allow ").append(this.newContact.getNickname()).append(" to subscribe to your presence?").toString(),
                TitledBorder.CENTER,
                TitledBorder.BELOW_TOP));

        this.presencePanel.add(this.allowAndAdd);
        this.presencePanel.add(this.allow);
        this.presencePanel.add(this.deny);
        this.presencePanel.add(buttonPanel);
        this.presencePanel.setLayout(new SpringLayout());
        GuiUtilities.makeCompactGrid(this.presencePanel,
                4, 1,
                5, 5,
                5, 5);
        this.presenceBox.setContentPane(this.presencePanel);
        presenceBox.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
        presenceBox.pack();
        presenceBox.setResizable(false);
        // This later call replaces HIDE_ON_CLOSE, so the title bar close button does nothing and
        // the window goes away only when Ok disposes it.
        presenceBox.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        presenceBox.setLocationRelativeTo(null);
        presenceBox.setVisible(true);
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == this.ok) {
            // The button group and the preselection keep exactly one choice selected, so one of
            // these three branches runs.
            if (this.allowAndAdd.isSelected()) {
                this.presence.accept(this.newContact);
                // Only this choice sends the add-contact event, and it is sent after the accept
                // call and before the window closes.
                this.fireAddContactEvent(this.newContact);
                this.presenceBox.dispose();
            } else if (this.allow.isSelected()) {
                this.presence.accept(this.newContact);
                this.presenceBox.dispose();
            } else if (deny.isSelected()) {
                this.presence.deny(this.newContact);
                this.presenceBox.dispose();
            }
        } else if (e.getSource() == this.info) {
            // The requester's details open read-only, and this window stays open behind them.
            new InfoBox(this.newContact, false);
        } else if (e.getSource() == this.allowAndAdd) {
            this.ok.setText("Ok");
        } else if (e.getSource() == this.allow) {
            this.ok.setText("Ok");
        } else if (e.getSource() == this.deny) {
            // The Ok button's caption follows the selection and reads No while deny is chosen; the
            // check above compares the button object, so the caption does not affect it.
            this.ok.setText("No");
        }
    }

    /**
     * Every registered listener must be a GuiListener. The cast throws ClassCastException for any
     * other type, and the listeners after it are then not reached.
     */
    private void fireAddContactEvent(Contact contact) {
        Vector listeners = this.getListeners();
        AddContactEvent event = new AddContactEvent(this, contact);
        for (int i = 0; i < listeners.size(); i++) {
            ((GuiListener) listeners.get(i)).addContact(event);
        }
    }

    /**
     * Opens a demonstration request window for a sample contact.
     */
    public static void main(String[] args) {
        new PresenceBox(new Contact("Sam", "1234@1234"), new PresenceManager(new ContactList(), new Contact("Sam", "1234@1234")));
    }

    @Override
    public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ENTER) {
            // Enter on Info opens the info box. Enter anywhere else among the listened controls
            // clicks Ok, which applies whichever radio button is selected, not necessarily the
            // focused one.
            if (this.info.isFocusOwner()) {
                this.info.doClick();
            } else {
                this.ok.doClick();
            }
        }
    }

    @Override
    public void keyReleased(KeyEvent e) {
    }

    @Override
    public void keyTyped(KeyEvent e) {
    }
}
