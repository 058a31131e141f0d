package gui;

import core.Contact;
import core.ContactList;
import core.EventNotifier;
import core.GuiListener;
import core.SearchList;
import core.events.ChatBoxEvent;
import core.events.ContactRemovedEvent;
import core.events.SendMessageEvent;
import core.messages.SearchMessage;
import core.prefs.Prefs;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.EventObject;
import java.util.Vector;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SpringLayout;
import javax.swing.SwingUtilities;

/**
 * The main window: the user's contacts with their presence, and the buttons that open a chat, the
 * add contact box, a contact's information, the user's own information, the preferences and the
 * route display, or remove a contact. The list is kept in the user's directory between sign ins.
 */
public class ContactListBox extends EventNotifier implements ActionListener {

    public static final String CONTACTS_FILE_NAME = "contacts.dat";

    private JFrame contactListBox;
    private JList contactJList;
    private JButton chatButton;
    private JButton addButton;
    private JButton removeButton;
    private JButton infoButton;
    private JButton myInfoButton;
    private JButton preferencesButton;
    private JButton routesButton;
    private ContactList contactList;
    private Contact me;
    private Prefs prefs;

    /**
     * Loads the user's saved contacts at once; the window is built and shown later on the event
     * thread.
     */
    public ContactListBox(String title, Contact me, Prefs prefs) {
        this.me = me;
        this.prefs = prefs;
        this.contactList = new ContactList();
        load();
        contactListBox = new JFrame(title);

        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                display();
            }
        });
    }

    private void display() {
        GuiUtilities.setUpFrame(contactListBox);
        contactListBox.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        contactJList = new JList(contactList);
        contactJList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        contactJList.setCellRenderer(new DefaultListCellRenderer() {
            public Component getListCellRendererComponent(JList list, Object value, int index,
                    boolean isSelected, boolean cellHasFocus) {
                Contact contact = (Contact) value;
                String text = new StringBuffer(contact.getNickname()).append(" (")
                        .append(contact.getPresence()).append(")").toString();
                return super.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);
            }
        });
        JScrollPane listScrollPane = new JScrollPane(contactJList);
        listScrollPane.setPreferredSize(new Dimension(220, 300));

        JPanel buttonPane = new JPanel(new SpringLayout());
        chatButton = addButton(buttonPane, "Chat");
        addButton = addButton(buttonPane, "Add Contact");
        removeButton = addButton(buttonPane, "Remove");
        infoButton = addButton(buttonPane, "Info");
        myInfoButton = addButton(buttonPane, "My Info");
        preferencesButton = addButton(buttonPane, "Preferences");
        routesButton = addButton(buttonPane, "Routes");
        GuiUtilities.makeCompactGrid(buttonPane, 7, 1, 0, 0, 0, 5);

        contactListBox.getContentPane().setLayout(new SpringLayout());
        contactListBox.getContentPane().add(listScrollPane);
        contactListBox.getContentPane().add(buttonPane);
        GuiUtilities.makeCompactGrid(contactListBox.getContentPane(), 1, 2, 5, 5, 5, 5);

        contactListBox.pack();
        contactListBox.setVisible(true);
    }

    private JButton addButton(JPanel pane, String text) {
        JButton button = new JButton(text);
        button.addActionListener(this);
        pane.add(button);
        return button;
    }

    /**
     * The buttons that act on a contact do nothing while none is selected. Every listener is cast
     * to GuiListener.
     */
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        Contact selected = (Contact) contactJList.getSelectedValue();

        if (source == myInfoButton) {
            new InfoBox(me, true);
            return;
        } else if (selected == null && (source == chatButton || source == infoButton || source == removeButton)) {
            return;
        } else if (source == infoButton) {
            new InfoBox(selected, false);
            return;
        }
        Vector listeners = getListeners();
        EventObject event = new EventObject(this);
        for (int i = 0; i < listeners.size(); i++) {
            GuiListener listener = (GuiListener) listeners.get(i);
            if (source == addButton) {
                listener.addContactBoxOpened(event);
            } else if (source == preferencesButton) {
                listener.preferencesBoxOpened(event);
            } else if (source == routesButton) {
                listener.routeDisplayOpenend(event);
            } else if (source == chatButton) {
                listener.chatBoxOpened(new ChatBoxEvent(this, selected));
            } else {
                listener.contactRemoved(new ContactRemovedEvent(this, selected));
            }
        }
        if (source == removeButton) {
            // Removed only now, since the listeners look up the contact's index.
            contactList.removeElement(selected);
        }
    }

    public ContactList getContactList() {
        return contactList;
    }

    /**
     * Answers a search with one result that lists the user and each contact whose user name, info
     * and address match the search's patterns. Nothing is sent when nothing matches or a pattern is
     * not a valid regular expression.
     */
    public void search(SearchMessage search) {
        StringBuffer users = new StringBuffer();
        StringBuffer infos = new StringBuffer();
        StringBuffer addresses = new StringBuffer();
        try {
            Pattern user = Pattern.compile(search.getUserName(), Pattern.DOTALL);
            Pattern info = Pattern.compile(search.getInfo(), Pattern.DOTALL);
            Pattern address = Pattern.compile(search.getAddress(), Pattern.DOTALL);
            Vector candidates = new Vector(Arrays.asList(contactList.toArray()));
            candidates.add(0, me);
            for (int i = 0; i < candidates.size(); i++) {
                Contact contact = (Contact) candidates.get(i);
                if (matches(user, contact.getUserName()) && matches(info, contact.getAdditionalInfo())
                        && matches(address, contact.getAddress())) {
                    boolean first = users.length() == 0;
                    append(users, contact.getUserName(), first);
                    append(infos, contact.getAdditionalInfo(), first);
                    append(addresses, contact.getAddress(), first);
                }
            }
        } catch (PatternSyntaxException e) {
            return;
        }
        if (users.length() > 0) {
            Vector listeners = getListeners();
            SendMessageEvent event = new SendMessageEvent(this, new SearchMessage(me.getAddress(), search,
                    users.toString(), infos.toString(), addresses.toString()));
            for (int i = 0; i < listeners.size(); i++) {
                ((GuiListener) listeners.get(i)).sendSearchMessage(event);
            }
        }
    }

    private static boolean matches(Pattern pattern, String text) {
        return pattern.matcher(text == null ? "" : text).matches();
    }

    /**
     * Adds an entry to a SearchList.SPLIT joined field; each entry after the first follows a
     * separator, so an empty entry keeps its place.
     */
    private static void append(StringBuffer field, String entry, boolean first) {
        if (!first) {
            field.append(SearchList.SPLIT);
        }
        field.append(entry == null ? "" : entry);
    }

    /**
     * Writes the contact list into the user's directory.
     */
    public void save() {
        try {
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(contactsFile()));
            out.writeObject(contactList.toArray());
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the contact list that save wrote, if there is one.
     */
    private void load() {
        File file = contactsFile();
        if (!file.exists()) {
            return;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
            Object[] contacts = (Object[]) in.readObject();
            in.close();
            for (int i = 0; i < contacts.length; i++) {
                contactList.addElement(contacts[i]);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    private File contactsFile() {
        return new File(prefs.getUserDirectory(), CONTACTS_FILE_NAME);
    }
}
