/*
 * Checks that each message kind survives being written with toXML and read back by MessageFactory,
 * and that new message ids keep rising. roundTrip does the write and read, checks the header
 * fields every message shares, and returns the parsed copy so each case can cast it and check its
 * own fields.
 */
package core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import core.messages.PresenceMessage;
import core.messages.SearchMessage;
import core.messages.TextMessage;
import core.types.PresenceType;
import core.types.SearchType;

public class MessageFactoryTest {

    /**
     * The message type read back must be the very same object as the one written, not merely an
     * equal one, because assertSame compares identity.
     */
    private static Message roundTrip(Message message) {
        Message read = MessageFactory.newMessageFromXML(message.toXML());
        assertEquals(message.getClass(), read.getClass());
        assertSame(message.getMessageType(), read.getMessageType());
        assertEquals(message.getSource(), read.getSource());
        assertEquals(message.getDestination(), read.getDestination());
        assertEquals(message.getId(), read.getId());
        return read;
    }

    @Test
    public void eachMessageTypeIsReadBackAsWritten() {
        // The text holds the XML-special characters <, & and a quote, plus a newline, so escaping
        // and unescaping must give back the exact string; the signature includes 0 and -1 so zero
        // and negative bytes must survive the binary encoding.
        TextMessage text = (TextMessage) roundTrip(new TextMessage("1@1", "2@2", "a < b & \"c\"\nd", new byte[] {0, -1, 7}));
        assertEquals("a < b & \"c\"\nd", text.getText());
        assertArrayEquals(new byte[] {0, -1, 7}, text.getSignature());

        PresenceMessage full = (PresenceMessage) roundTrip(
                new PresenceMessage("1@1", "2@2", PresenceType.SUBSCRIBE, "nick", "info", "status", "show"));
        assertSame(PresenceType.SUBSCRIBE, full.getType());
        assertEquals("nick", full.getNickname());
        assertEquals("info", full.getInfo());
        assertEquals("status", full.getStatus());
        assertEquals("show", full.getShow());

        // A presence built from a type alone leaves its optional fields unset, and they must read
        // back as null rather than as empty strings.
        PresenceMessage bare = (PresenceMessage) roundTrip(new PresenceMessage("1@1", "2@2", PresenceType.PROBE));
        assertSame(PresenceType.PROBE, bare.getType());
        assertNull(bare.getInfo());

        // The empty address given here is expected to come back as the match-all pattern .* after
        // the trip.
        SearchMessage get = new SearchMessage("1@1", "bo.*", "");
        SearchMessage readGet = (SearchMessage) roundTrip(get);
        assertSame(SearchType.GET, readGet.getType());
        assertEquals("bo.*", readGet.getUserName());
        assertEquals(".*", readGet.getAddress());
        assertEquals(get.getSearchID(), readGet.getSearchID());

        // The result is built from the request that was read back and must carry the same search
        // id as the original request; its fields hold several values joined by tabs, which must
        // survive unchanged.
        SearchMessage result = (SearchMessage) roundTrip(new SearchMessage("2@2", readGet, "bob\tbobby", "x\ty", "2@2\t3@3"));
        assertSame(SearchType.RESULT, result.getType());
        assertEquals("bob\tbobby", result.getUserName());
        assertEquals(get.getSearchID(), result.getSearchID());
    }

    @Test
    public void newIdsRiseStrictlyEvenWithinOneMillisecond() {
        // A thousand messages are made in a tight loop, so many fall within one millisecond, yet
        // each id must still exceed the last; the final check requires the ids to stay within a
        // minute of the wall clock even after being pushed ahead.
        long last = new PresenceMessage("1@1", "2@2", PresenceType.PROBE).getId();
        for (int i = 0; i < 1000; i++) {
            long id = new PresenceMessage("1@1", "2@2", PresenceType.PROBE).getId();
            assertTrue(id > last);
            last = id;
        }
        assertTrue(Math.abs(last - System.currentTimeMillis()) < 60000);
    }
}
