package gui;

import core.Contact;
import core.EventNotifier;
import core.GuiListener;
import core.SearchList;
import core.events.AddContactEvent;
import core.events.SendMessageEvent;
import core.messages.SearchMessage;
import core.prefs.Prefs;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SpringLayout;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Finds users and adds them. A search sends the user name and info patterns (regular expressions,
 * an empty field meaning any) to every peer; the searches are listed with their match counts, and
 * the matches of the selected search are listed beside them, where one can be added as a contact.
 */
public class AddContactBox extends EventNotifier implements ActionListener, ListSelectionListener {

    private final static int TEXT_FIELD_SIZE = 15;
    private final static String ANY = ".*";

    private JFrame addContactBox;
    private JTextField userNameField;
    private JTextField infoField;
    private JButton searchButton;
    private JButton addButton;
    private JButton removeButton;
    private JList searchJList;
    private JList resultJList;
    private SearchList searchList;
    private Contact me;

    public AddContactBox(Prefs prefs, Contact me) {
        this.me = me;
        this.searchList = new SearchList();
        addContactBox = new JFrame("Add Contact");

        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                display();
            }
        });
    }

    private void display() {
        GuiUtilities.setUpFrame(addContactBox);
        // Closing only hides the box, so the searches are still there when it is opened again.
        addContactBox.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);

        userNameField = new JTextField(TEXT_FIELD_SIZE);
        userNameField.addActionListener(this);
        JLabel userNameLabel = new JLabel("User name: ", JLabel.TRAILING);
        userNameLabel.setLabelFor(userNameField);
        infoField = new JTextField(TEXT_FIELD_SIZE);
        infoField.addActionListener(this);
        JLabel infoLabel = new JLabel("Info: ", JLabel.TRAILING);
        infoLabel.setLabelFor(infoField);
        searchButton = new JButton("Search");
        searchButton.addActionListener(this);

        JPanel searchPane = new JPanel(new SpringLayout());
        searchPane.add(userNameLabel);
        searchPane.add(userNameField);
        searchPane.add(infoLabel);
        searchPane.add(infoField);
        searchPane.add(new JLabel());
        searchPane.add(searchButton);
        GuiUtilities.makeCompactGrid(searchPane, 3, 2, 0, 0, 5, 5);

        // SearchList.removeSearches needs one contiguous, ascending run of rows.
        searchJList = new JList(searchList);
        searchJList.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
        searchJList.addListSelectionListener(this);
        resultJList = new JList(new DefaultListModel());
        resultJList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        JScrollPane searchScrollPane = new JScrollPane(searchJList);
        searchScrollPane.setPreferredSize(new Dimension(250, 200));
        JScrollPane resultScrollPane = new JScrollPane(resultJList);
        resultScrollPane.setPreferredSize(new Dimension(200, 200));
        removeButton = new JButton("Remove Search");
        removeButton.addActionListener(this);
        addButton = new JButton("Add Contact");
        addButton.addActionListener(this);

        JPanel listPane = new JPanel(new SpringLayout());
        listPane.add(searchScrollPane);
        listPane.add(resultScrollPane);
        listPane.add(removeButton);
        listPane.add(addButton);
        GuiUtilities.makeCompactGrid(listPane, 2, 2, 0, 0, 5, 5);

        addContactBox.getContentPane().setLayout(new SpringLayout());
        addContactBox.getContentPane().add(searchPane);
        addContactBox.getContentPane().add(listPane);
        GuiUtilities.makeCompactGrid(addContactBox.getContentPane(), 2, 1, 5, 5, 5, 5);
        addContactBox.pack();
        addContactBox.setLocationRelativeTo(null);
    }

    public void setVisible(boolean isVisible) {
        addContactBox.setVisible(isVisible);
    }

    /**
     * Hands a search result to the list of searches. It may be called from any thread.
     */
    public void addResult(final SearchMessage result) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                searchList.addResult(result);
            }
        });
    }

    /**
     * Enter in either field searches, as the Search button does. A field with a tab is highlighted
     * and nothing is sent.
     */
    public void actionPerformed(ActionEvent e) {
        Vector listeners = getListeners();
        if (e.getSource() == addButton) {
            Contact contact = (Contact) resultJList.getSelectedValue();
            if (contact != null) {
                AddContactEvent event = new AddContactEvent(this, contact);
                for (int i = 0; i < listeners.size(); i++) {
                    ((GuiListener) listeners.get(i)).addContact(event);
                }
            }
        } else if (e.getSource() == removeButton) {
            searchList.removeSearches(searchJList.getSelectedIndices());
        } else if (isValid(userNameField) & isValid(infoField)) {
            SearchMessage search = new SearchMessage(me.getAddress(), pattern(userNameField), pattern(infoField));
            searchList.addSearch(search);
            searchJList.setSelectedIndex(0);
            SendMessageEvent event = new SendMessageEvent(this, search);
            for (int i = 0; i < listeners.size(); i++) {
                ((GuiListener) listeners.get(i)).sendSearchMessage(event);
            }
        }
    }

    private static boolean isValid(JTextField field) {
        boolean valid = !field.getText().matches(SignInBox.ILLEGAL_PATTERN);
        field.setBackground(valid ? Color.WHITE : GuiUtilities.REQ_FIELD);
        return valid;
    }

    private static String pattern(JTextField field) {
        return field.getText().length() == 0 ? ANY : field.getText();
    }

    /**
     * Shows the matches of the selected search, or none when no search is selected.
     */
    public void valueChanged(ListSelectionEvent e) {
        Object selected = searchJList.getSelectedValue();
        resultJList.setModel(selected == null ? new DefaultListModel() : (SearchList.ResultList) selected);
    }
}
