/*
 * Shows one contact's details in a window and, on Save, writes the edited nickname and additional
 * information back into that same Contact object. The constructor only records the contact and the
 * editable flag, then queues display on the event dispatch thread. display builds the frame and
 * wires the nickname field and both buttons to actionPerformed, which validates the input, writes
 * it back and closes the window. The user name and virtual address are always read-only, the info
 * area is editable only when the box was opened as editable, and the nickname can be edited in
 * either mode.
 */
package gui;

import core.Contact;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class InfoBox implements ActionListener {

    /**
     * Column count for the text fields. The info area's width is derived from it as 10 * 2 + 6 =
     * 26 columns, and the address field reuses it as a width in pixels.
     */
    private final static int TEXT_FIELD_SIZE = 10;

    private JFrame infoBox;
    private JPanel shortInfoPanel;
    private JTextField nicknameField;
    private JTextField userNameField;
    private JTextField virtualAddressField;
    private JTextArea infoArea;
    private JButton saveButton;
    private JButton cancelButton;
    /**
     * The contact shown and edited; a valid Save calls its setters directly, and no copy of the
     * old values is kept.
     */
    private Contact user;
    /**
     * Fixed at construction; it decides whether the info area can be edited and whether its text
     * is checked for tabs on Save.
     */
    private boolean editable;

    public InfoBox(Contact user, boolean editable) {
        this.user = user;
        this.editable = editable;
        // The components are built on the event dispatch thread, so the window appears some time
        // after the constructor has returned.
        SwingUtilities.invokeLater(
                new Runnable() {

                    @Override
                    public void run() {
                        display();
                    }
                });
    }

    
    public void display() {
        String lookAndFeel = UIManager.getSystemLookAndFeelClassName();
        // A failure to switch to the system look and feel is ignored, and the default one is kept.
        try {
            UIManager.setLookAndFeel(lookAndFeel);
        } catch (Exception e) {
        }
        
        this.infoBox =
                new JFrame(new StringBuffer("Information about ").append(user.getUserName()).toString());
        URL n2Icon = getClass().getResource("/images/n2.gif");
        infoBox.setIconImage(new ImageIcon(n2Icon).getImage());
        // Closing from the title bar throws the window away without writing anything back, the
        // same as Cancel.
        infoBox.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        Container contentPane = infoBox.getContentPane();
        contentPane.setLayout(new SpringLayout());

        //We will now make the top panel, long before we get to the bottom
        shortInfoPanel = new JPanel(new SpringLayout());
        shortInfoPanel.setMaximumSize(new Dimension(Integer.MAX_VALUE, shortInfoPanel.getMinimumSize().height));
        //Make the stuff which gets shown to the user
        shortInfoPanel.setLayout(new SpringLayout());

        //Display the nickname above the userName
        this.nicknameField = new JTextField(TEXT_FIELD_SIZE);
        // Pressing Enter in the nickname field takes the same path as the Save button in
        // actionPerformed.
        nicknameField.addActionListener(this);
        JLabel nickNameLabel = new JLabel("NickName: ", JLabel.TRAILING);
        nickNameLabel.setLabelFor(nicknameField);
        nicknameField.setText(user.getNickname());

        this.userNameField = new JTextField(TEXT_FIELD_SIZE);
        userNameField.setText(user.getUserName());
        userNameField.setEditable(false);
        userNameField.setBackground(GuiUtilities.UNEDITABLE_FIELD);
        JLabel userNameLabel = new JLabel("UserName: ", JLabel.TRAILING);
        userNameLabel.setLabelFor(userNameField);

        //Display the full virtual address below all else. Note that this field's
        //width does not match the other field's widths
        this.virtualAddressField = new JTextField(TEXT_FIELD_SIZE);
        virtualAddressField.setText(user.getAddress());
        virtualAddressField.setEditable(false);
        virtualAddressField.setBackground(GuiUtilities.UNEDITABLE_FIELD);
        // Puts the caret at the start so that a long address shows its beginning rather than its
        // end.
        virtualAddressField.setCaretPosition(0);
        // The preferred width is 10 pixels, not 10 columns, so a long address does not widen the
        // field's preferred size and scrolls inside the field instead.
        virtualAddressField.setPreferredSize(new Dimension(TEXT_FIELD_SIZE, virtualAddressField.getMinimumSize().height));
        JLabel virtualAddressLabel = new JLabel("Virtual Address: ", JLabel.TRAILING);
        virtualAddressLabel.setLabelFor(virtualAddressField);

        shortInfoPanel.add(nickNameLabel);
        shortInfoPanel.add(nicknameField);
        shortInfoPanel.add(userNameLabel);
        shortInfoPanel.add(userNameField);
        shortInfoPanel.add(virtualAddressLabel);
        shortInfoPanel.add(virtualAddressField);
        GuiUtilities.makeCompactGrid(shortInfoPanel, 3, 2, 5, 5, 5, 5);

        //Now make the text area for the additional info. It is editable
        //only when this box was opened as editable.
        infoArea = new JTextArea(8, TEXT_FIELD_SIZE * 2 + 6);
        // Word wrapping keeps long text inside the 26-column width, so only the vertical scroll
        // bar is ever needed.
        infoArea.setLineWrap(true);
        infoArea.setWrapStyleWord(true);
        infoArea.setMargin(new Insets(5, 5, 5, 5));
        infoArea.setText(user.getAdditionalInfo());
        if (!editable) {
            infoArea.setEditable(false);
            infoArea.setBackground(GuiUtilities.UNEDITABLE_FIELD);
        }
        infoArea.setCaretPosition(0);
        JPanel infoPane = new JPanel(new SpringLayout());
        JScrollPane infoScrollPane = new JScrollPane(infoArea);
        infoScrollPane.setVerticalScrollBarPolicy(
                JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        infoPane.add(infoScrollPane);
        GuiUtilities.makeCompactGrid(infoPane,
                1, 1, //rows, cols
                5, 0, //initX, initY
                5, 0);//xPad, yPad

        //Let the user save this info. We need a panel where the two
        //buttons are to be put.
        JPanel buttonPane = new JPanel(new SpringLayout());
        saveButton = new JButton("Save");
        saveButton.addActionListener(this);
        // An unbounded maximum width lets both buttons stretch across the row, and Cancel reuses
        // Save's maximum height so that the two match.
        saveButton.setMaximumSize(new Dimension(Integer.MAX_VALUE, saveButton.getMaximumSize().height));
        cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(this);
        cancelButton.setMaximumSize(new Dimension(Integer.MAX_VALUE, saveButton.getMaximumSize().height));
        buttonPane.add(saveButton);
        buttonPane.add(cancelButton);
        GuiUtilities.makeCompactGrid(buttonPane, 1, 2, 5, 5, 5, 5);

        //Put Everything Together
        contentPane.add(shortInfoPanel);
		contentPane.add( infoPane );
        contentPane.add(buttonPane);
        GuiUtilities.makeCompactGrid(contentPane,
                3, 1,
                5, 5,
                5, 5);
        this.infoBox.pack();
        //Add some extra height so the virtual address field fits
        infoBox.setSize(infoBox.getWidth(), infoBox.getHeight() + 10);
        infoBox.setLocationRelativeTo(null);
        this.infoBox.setVisible(true);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Enter in the nickname field and the Save button share one path: validate, then write
        // back and close only if every check passes.
        if (e.getSource() == this.saveButton || e.getSource() == this.nicknameField) {
            String nickname = this.nicknameField.getText();
            String info = this.infoArea.getText();
            boolean valid = true;
            // A nickname with a tab anywhere in it is refused. For example "Sam\tB" turns the
            // field REQ_FIELD and keeps the window open, while "Sam B" passes and resets the
            // background to white.
            if (nickname.matches(".*\\t+.*")) {
                valid = false;
                this.nicknameField.setBackground(GuiUtilities.REQ_FIELD);
            } else {
                this.nicknameField.setBackground(Color.WHITE);
            }
            // The info text is checked only when the box is editable, on every one of its lines. A
            // read-only box writes back the text it loaded.
            if (this.editable) {
                // Without (?s) the dots would stop at line breaks, and because String.matches must
                // match the whole text, multi-line text containing a tab would pass.
                if (info.matches("(?s).*\\t+.*")) {
                    valid = false;
                    this.infoArea.setBackground(GuiUtilities.REQ_FIELD);
                } else {
                    this.infoArea.setBackground(Color.WHITE);
                }
            }
            // The two values are written together and only after both checks; if either check
            // fails, neither value is written.
            if (valid) {
                this.user.setNickname(nickname);
                this.user.setAdditionalInfo(info);
                this.infoBox.dispose();
            }
        } else if (e.getSource() == this.cancelButton) {
            this.infoBox.dispose();
        }
    }

    /**
     * Opens two demonstration windows: a read-only box for one contact and an editable box for
     * another.
     */
    public static void main(String[] args) {
        Contact buddy = new Contact("Sam", "buddie", "once when I was 3 I ate a worm",
                "150505050505050505050500505940594059049059405904", "", true, true);
        Contact me = new Contact("Sam", "39393939393");
        new InfoBox(buddy, false);
        new InfoBox(me, true);
    }
}
