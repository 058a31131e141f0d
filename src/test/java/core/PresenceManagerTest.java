/*
 * Tests the subscription and presence rules of PresenceManager for the local user "me" at 1@1
 * against a ContactList. Outgoing messages and GUI events go to a Recorder proxy, and sent reduces
 * the recorded sendMessage events to their presence types in order, so each test states the whole
 * exchange as one list. Every incoming message comes from 2@2 with nickname Nick and info "new
 * info".
 */
package core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

import core.events.SubscriptionEvent;
import core.messages.PresenceMessage;
import core.types.PresenceType;

public class PresenceManagerTest {

    /**
     * JUnit makes a new instance for each test method, so every test starts with an empty list, a
     * new recorder and a new manager.
     */
    private final ContactList list = new ContactList();
    private final Contact me = new Contact("me", "Me", "1@1", "my info");
    private final Recorder recorder = new Recorder();
    private final PresenceManager manager = new PresenceManager(list, me);

    public PresenceManagerTest() {
        manager.addListener(recorder.listener(GuiListener.class));
    }

    /**
     * Adds the contact at 2@2 with a subscription of "none", "to", "from" or "both"; as the tests
     * bear out, "to" means presence from them is taken and "from" means they may receive ours.
     */
    private Contact contact(String subscription, boolean pendingIn, boolean pendingOut) {
        Contact contact = new Contact("you", "you", "info", "2@2", subscription, pendingIn, pendingOut);
        list.addElement(contact);
        return contact;
    }

    private void incoming(PresenceType type) {
        manager.incomingPresence(new PresenceMessage("2@2", "1@1", type, "Nick", "new info", "status", "show"));
    }

    private List<PresenceType> sent() {
        return recorder.sent("sendMessage").stream().map(m -> ((PresenceMessage) m).getType())
                .collect(Collectors.toList());
    }

    @Test
    public void subscribingWaitsForTheAnswerAndAnswersTheSubscriptionBack() {
        // Subscribing to an address not yet listed adds it as pending-out and sends SUBSCRIBE;
        // their SUBSCRIBED makes it "to" and clears the flag, and their later SUBSCRIBE is
        // answered with SUBSCRIBED at once, with no question to the GUI, making it "both".
        manager.subscribe(new Contact("you", "2@2"));
        Contact you = list.getContact("2@2");
        assertTrue(you.isPendingOut());
        assertEquals(List.of(PresenceType.SUBSCRIBE), sent());

        incoming(PresenceType.SUBSCRIBED);
        assertEquals("to", you.getSubscription());
        assertFalse(you.isPendingOut());

        incoming(PresenceType.SUBSCRIBE);
        assertEquals("both", you.getSubscription());
        assertEquals(List.of(PresenceType.SUBSCRIBE, PresenceType.SUBSCRIBED), sent());
    }

    @Test
    public void aStrangersRequestIsAskedAndThenAcceptedOrDenied() {
        // A SUBSCRIBE from an unlisted address adds a contact named after the message's nickname,
        // marks it pending-in and hands that same contact object to the GUI through
        // handleSubscription.
        incoming(PresenceType.SUBSCRIBE);
        Contact stranger = list.getContact("2@2");
        assertEquals("Nick", stranger.getUserName());
        assertTrue(stranger.isPendingIn());
        assertSame(stranger, ((SubscriptionEvent) recorder.events("handleSubscription").get(0)).getContact());

        manager.accept(stranger);
        assertEquals("from", stranger.getSubscription());
        assertFalse(stranger.isPendingIn());
        assertEquals(List.of(PresenceType.SUBSCRIBED), sent());

        // Denying a pending request sends UNSUBSCRIBED, keeps the subscription at "none" and
        // clears the pending-in flag.
        Contact denied = new Contact("other", "other", "", "3@3", "none", true, false);
        list.addElement(denied);
        manager.deny(denied);
        assertEquals("none", denied.getSubscription());
        assertFalse(denied.isPendingIn());
        assertEquals(List.of(PresenceType.SUBSCRIBED, PresenceType.UNSUBSCRIBED), sent());
    }

    @Test
    public void presenceIsTakenOnlyFromContactsWeSubscribedTo() {
        Contact you = contact("to", false, false);
        incoming(PresenceType.AVAILABLE);
        assertSame(PresenceType.AVAILABLE, you.getPresence());
        assertEquals("Nick", you.getNickname());
        incoming(PresenceType.UNAVAILABLE);
        assertSame(PresenceType.UNAVAILABLE, you.getPresence());

        // With the subscription at "none" the AVAILABLE is ignored and the presence stays
        // UNAVAILABLE; between them the two messages draw a single ERROR reply.
        you.setSubscription("none");
        incoming(PresenceType.AVAILABLE);
        assertSame(PresenceType.UNAVAILABLE, you.getPresence());
        incoming(PresenceType.UNAVAILABLE);
        assertEquals(List.of(PresenceType.ERROR), sent());

        list.removeAllElements();
        // Presence from an address not in the list draws another ERROR and does not add the
        // sender.
        incoming(PresenceType.AVAILABLE);
        assertEquals(List.of(PresenceType.ERROR, PresenceType.ERROR), sent());
        assertTrue(list.isEmpty());
    }

    @Test
    public void probesAreAnsweredOnlyForSubscribers() {
        // A probe from a "from" contact is answered with AVAILABLE carrying our nickname "Me";
        // once the subscription is "none", the same probe is answered with UNSUBSCRIBED.
        Contact you = contact("from", false, false);
        incoming(PresenceType.PROBE);
        PresenceMessage answer = (PresenceMessage) recorder.sent("sendMessage").get(0);
        assertSame(PresenceType.AVAILABLE, answer.getType());
        assertEquals("Me", answer.getNickname());

        you.setSubscription("none");
        incoming(PresenceType.PROBE);
        assertEquals(List.of(PresenceType.AVAILABLE, PresenceType.UNSUBSCRIBED), sent());
    }

    @Test
    public void initialPresenceGoesToSubscribersAndProbesThoseWeSubscribedTo() {
        // For a "both" contact with a request pending in, initialPresence sends AVAILABLE, since
        // they receive our presence, then PROBE, since we receive theirs, and raises one
        // handleSubscription for the pending request.
        contact("both", true, false);
        manager.initialPresence();
        assertEquals(List.of(PresenceType.AVAILABLE, PresenceType.PROBE), sent());
        assertEquals(1, recorder.events("handleSubscription").size());
    }

    @Test
    public void aContactGoesUnavailableAfterTwoProbesWithoutAnAnswer() {
        Contact you = contact("to", false, false);
        // probe returns true for the first unanswered probe and false for the second; reset stands
        // for an answer, so the trace is true, reset, true, false.
        assertTrue(you.probe());
        you.reset();
        assertTrue(you.probe());
        assertFalse(you.probe());
    }

    @Test
    public void unsubscribingEndsOneDirectionOfTheSubscription() {
        Contact you = contact("both", false, false);
        // Their UNSUBSCRIBE turns "both" into "to" and is answered with UNSUBSCRIBED; their
        // UNSUBSCRIBED turns "both" into "from" and sets the presence to UNAVAILABLE.
        incoming(PresenceType.UNSUBSCRIBE);
        assertEquals("to", you.getSubscription());
        assertEquals(List.of(PresenceType.UNSUBSCRIBED), sent());

        you.setSubscription("both");
        you.setPresence(PresenceType.AVAILABLE);
        incoming(PresenceType.UNSUBSCRIBED);
        assertEquals("from", you.getSubscription());
        assertSame(PresenceType.UNAVAILABLE, you.getPresence());

        you.setSubscription("both");
        // Removing a "both" contact sends only UNSUBSCRIBE and leaves it at "from".
        manager.remove(you);
        assertEquals("from", you.getSubscription());
        assertEquals(List.of(PresenceType.UNSUBSCRIBED, PresenceType.UNSUBSCRIBE), sent());
    }
}
