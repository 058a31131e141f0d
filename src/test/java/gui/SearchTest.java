/*
 * Drives an Add Contact box from a search to an added contact, with no network in between. Alice's
 * box records its outgoing GuiListener calls in a Recorder. The test hands her SearchMessage to
 * Bob's ContactListBox, takes the reply that Bob's own Recorder captures, and feeds it back
 * through addResult. The searches list counts the matches for each search, and the results list
 * supplies the contact that Add Contact sends out as an AddContactEvent. The second round checks
 * which of Bob's contacts come back and in what order. The last step checks that Remove Search
 * clears both lists.
 */
package gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Test;

import core.Contact;
import core.GuiListener;
import core.Recorder;
import core.events.AddContactEvent;
import core.messages.SearchMessage;
import core.prefs.Prefs;
import core.types.SearchType;

public class SearchTest {

    @After
    public void tearDown() throws Exception {
        Swing.disposeAll();
    }

    @Test
    public void aSearchFindsAPeerWhoseResultCanBeAdded() throws Exception {
        Swing.newHome();
        Prefs prefs = new Prefs();
        prefs.setNewUser("alice");
        Recorder alice = new Recorder();
        AddContactBox box = new AddContactBox(prefs, new Contact("alice", "1@1"));
        // The Recorder's proxy logs every GuiListener call, and events or sent read those calls
        // back by method name.
        box.addListener(alice.listener(GuiListener.class));
        JFrame frame = Swing.frame("Add Contact");
        JTextField name = Swing.all(frame.getContentPane(), JTextField.class).get(0);
        JList searches = Swing.all(frame.getContentPane(), JList.class).get(0);
        JList results = Swing.all(frame.getContentPane(), JList.class).get(1);

        Swing.onEdt(() -> {
            // A tab in the name is refused: the field turns REQ_FIELD and no sendSearchMessage
            // call is recorded.
            name.setText("b\tob");
            Swing.button(frame.getContentPane(), "Search").doClick();
        });
        assertEquals(GuiUtilities.REQ_FIELD, name.getBackground());
        assertEquals(0, alice.events("sendSearchMessage").size());
        Swing.onEdt(() -> {
            name.setText("bo.*");
            Swing.button(frame.getContentPane(), "Search").doClick();
        });
        // The info field was left as it was, and the message carries .* for it, which is the
        // second pattern shown in the list label.
        SearchMessage search = (SearchMessage) alice.sent("sendSearchMessage").get(0);
        assertSame(SearchType.GET, search.getType());
        assertEquals(".*", search.getInfo());
        assertEquals("0 matches for bo.* and .*", searches.getModel().getElementAt(0).toString());

        Recorder bob = new Recorder();
        ContactListBox bobsList = new ContactListBox("Nym", new Contact("bob", "Bob", "2@2", "hi"), prefs);
        bobsList.addListener(bob.listener(GuiListener.class));
        // Bob's list checks the search against his own contact and replies through his listener.
        // The test passes that reply on by hand, as a network would.
        bobsList.search(search);
        box.addResult((SearchMessage) bob.sent("sendSearchMessage").get(0));
        // Add Contact works on the selected result, so the single match is selected first.
        Swing.onEdt(() -> results.setSelectedIndex(0));
        // The label's count goes from 0 to 1 once the one reply has been added.
        assertEquals("1 matches for bo.* and .*", searches.getModel().getElementAt(0).toString());

        Swing.onEdt(() -> Swing.button(frame.getContentPane(), "Add Contact").doClick());
        Contact added = ((AddContactEvent) alice.events("addContact").get(0)).getContact();
        assertEquals("bob", added.getUserName());
        assertEquals("2@2", added.getAddress());
        assertEquals("hi", added.getAdditionalInfo());

        // Bobby has an empty info and Boris has the info x. Both are added so that the next search
        // meets more than one match.
        bobsList.getContactList().addElement(new Contact("bobby", "Bobby", "", "3@3", "both", false, false));
        bobsList.getContactList().addElement(new Contact("boris", "Boris", "x", "4@4", "both", false, false));
        // Clearing Bob's recorded calls makes get(0) below return the second reply and not the
        // first.
        bob.calls.clear();
        bobsList.search(search);
        box.addResult((SearchMessage) bob.sent("sendSearchMessage").get(0));
        List<String> infos = new ArrayList<String>();
        Swing.onEdt(() -> {
            for (int i = 0; i < results.getModel().getSize(); i++) {
                infos.add(((Contact) results.getModel().getElementAt(i)).getAdditionalInfo());
            }
        });
        // The three matches come back as Boris, Bobby, Bob. Bobby's empty info does not drop him
        // from the results.
        assertEquals("an empty info keeps its user", List.of("x", "", "hi"), infos);

        Swing.onEdt(() -> Swing.button(frame.getContentPane(), "Remove Search").doClick());
        // Removing the one search also empties the results that came from it.
        assertEquals(0, searches.getModel().getSize());
        assertEquals(0, results.getModel().getSize());
    }
}
