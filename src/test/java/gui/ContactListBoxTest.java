/*
 * Tests that the contact list window stores its contacts in the preferences and answers searches.
 * setUp gives a fresh home with user bob and two contacts: alice with info "sings" and a request
 * pending out, and carol with empty info and a request pending in.
 */
package gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import core.Contact;
import core.ContactList;
import core.GuiListener;
import core.Recorder;
import core.messages.SearchMessage;
import core.prefs.Prefs;
import core.types.PresenceType;
import core.types.SearchType;

public class ContactListBoxTest {

    private final Contact bob = new Contact("bob", "Bob", "2@2", "");
    private final Recorder recorder = new Recorder();
    private Prefs prefs;
    private ContactListBox box;

    @Before
    public void setUp() throws Exception {
        Swing.newHome();
        prefs = new Prefs();
        prefs.setNewUser("bob");
        box = new ContactListBox("Nym", bob, prefs);
        box.addListener(recorder.listener(GuiListener.class));
        box.getContactList().addElement(new Contact("alice", "Ally", "sings", "1@1", "both", false, true));
        box.getContactList().addElement(new Contact("carol", "Carol", "", "3@3", "none", true, false));
    }

    @After
    public void tearDown() throws Exception {
        Swing.disposeAll();
    }

    @Test
    public void theListIsThereAtTheNextSignIn() {
        // Presence is set to AVAILABLE before saving, yet the loaded contact is UNAVAILABLE, while
        // nickname, info, subscription and the pending flag come back as saved.
        box.getContactList().getContact("1@1").setPresence(PresenceType.AVAILABLE);
        box.save();

        // A second window for the same user and preferences reads the saved list back.
        ContactList loaded = new ContactListBox("Nym", bob, prefs).getContactList();
        assertEquals(2, loaded.size());
        Contact alice = loaded.getContact("1@1");
        assertEquals("Ally", alice.getNickname());
        assertEquals("sings", alice.getAdditionalInfo());
        assertEquals("both", alice.getSubscription());
        assertTrue(alice.isPendingOut());
        assertSame(PresenceType.UNAVAILABLE, alice.getPresence());
    }

    private SearchMessage answer(String user, String info) {
        // The log is cleared so each call sees only its own answer, and null means no answer was
        // sent.
        recorder.calls.clear();
        box.search(new SearchMessage("9@9", user, info));
        return recorder.events("sendSearchMessage").isEmpty() ? null
                : (SearchMessage) recorder.sent("sendSearchMessage").get(0);
    }

    @Test
    public void aSearchIsAnsweredWithTheUserAndTheMatchingContacts() {
        // The result names the user first and then each matching contact, with names, addresses
        // and infos joined by tabs in the same order; bob's and carol's infos are empty, giving
        // the leading and trailing empty slots.
        SearchMessage result = answer(".*", ".*");
        assertSame(SearchType.RESULT, result.getType());
        assertEquals("9@9", result.getDestination());
        assertEquals("bob\talice\tcarol", result.getUserName());
        assertEquals("2@2\t1@1\t3@3", result.getAddress());
        assertEquals("an empty info keeps its place", "\tsings\t", result.getInfo());

        // Both patterns must match: "al.*" matches alice's user name and "sin.*" her info, and bob
        // himself is left out; "dances" matches no one, so nothing is sent, and the invalid
        // pattern "(" also sends nothing instead of throwing.
        assertEquals("alice", answer("al.*", "sin.*").getUserName());
        assertEquals(null, answer("al.*", "dances"));
        assertEquals("an invalid pattern is not answered", null, answer("(", ".*"));
    }
}
