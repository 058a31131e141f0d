/*
 * Runs several Network peers inside this JVM and checks how they relay messages, learn routes and
 * fall back when they cannot bind a port. Each peer gets a fresh user.home with an empty server
 * cache and a minimum of zero neighbors. Peers are linked by sockets bound to different 127.x
 * loopback addresses, so each side sees a distinct address. Recorders capture NetworkListener
 * callbacks, and received blocks until enough of them have arrived. Every Network that is made is
 * added to networks so that tearDown stops it, and then all frames are disposed.
 */
package network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Dialog;
import java.awt.Window;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeModelListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import core.ContactList;
import core.Message;
import core.MessageFactory;
import core.NetworkListener;
import core.Recorder;
import core.events.MessageReceivedEvent;
import core.messages.PresenceMessage;
import core.prefs.Prefs;
import core.types.PresenceType;
import gui.RouteDisplay;
import gui.Swing;

/**
 * Peers in one JVM, each on loopback addresses of its own, so that none sees another at 127.0.0.1.
 */
public class NetworkTest {

    /**
     * Collects each Network made by network() or taken from the IP server, so that tearDown stops
     * it even when a test fails.
     */
    private final List<Network> networks = new ArrayList<Network>();

    /**
     * A Neighbor reads and at its end closes System.in, through which the test runner talks to this
     * JVM; it gets a stream of its own here.
     */
    @Before
    public void setUp() {
        System.setIn(new ByteArrayInputStream(new byte[0]));
    }

    @After
    public void tearDown() throws Exception {
        for (Network network : networks) {
            network.stop();
        }
        Swing.disposeAll();
    }

    /**
     * GetDeclaredField looks only at the owner's own runtime class, so the field must be declared
     * there and not in a superclass.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /**
     * A new user.home whose server cache names no server.
     */
    private static void newHome() throws Exception {
        File messengerDir = new File(Swing.newHome(), ".messenger");
        messengerDir.mkdir();
        new File(messengerDir, IPCache.SERVER_CACHE_FILENAME).createNewFile();
    }

    /**
     * A network with no server to look for and no minimum of neighbors to keep.
     */
    private Network network(String address, Vector channelListeners) throws Exception {
        newHome();
        Prefs prefs = new Prefs();
        prefs.setPreference(Network.MIN_NEIGHBORS, 0);
        Network network = new Network(address, prefs, channelListeners);
        networks.add(network);
        return network;
    }

    /**
     * Connects client, from clientIp, to server's port at serverIp, and waits for the server's side.
     */
    private static void connect(Network client, Network server, String serverIp, String clientIp) throws Exception {
        // The server's server field holds an object whose own server field is the bound
        // ServerSocket. The port is read from that socket rather than assumed.
        int port = ((ServerSocket) field(field(server, "server"), "server")).getLocalPort();
        int neighbors = server.getNumNeighbors();
        Socket socket = new Socket(InetAddress.getByName(serverIp), port, InetAddress.getByName(clientIp), 0);
        assertTrue(client.addNeighbor(socket, false));
        // Polls up to 100 times at 50 ms, about five seconds, until the server's neighbor count
        // rises past the count taken before connecting. On timeout it returns quietly and leaves
        // the later asserts to fail.
        for (int i = 0; i < 100 && server.getNumNeighbors() == neighbors; i++) {
            Thread.sleep(50);
        }
    }

    private static Message received(Recorder recorder, int index) throws Exception {
        // Await blocks until index + 1 messageReceived events exist, then the chosen event's XML
        // is parsed back into a Message.
        return MessageFactory.newMessageFromXML(
                ((MessageReceivedEvent) recorder.await("messageReceived", index + 1).get(index)).getXML());
    }

    @Test
    public void neighborsPassMessagesOnceAndLearnRoutes() throws Exception {
        // The RouteDisplay opens the Channel List frame, whose tree shows the routes. The proxy
        // listener records, for each tree model callback, whether it ran on the event thread.
        RouteDisplay routes = new RouteDisplay(new ContactList());
        Vector channelListeners = new Vector();
        channelListeners.add(routes);
        JTree tree = Swing.all(Swing.frame("Channel List").getContentPane(), JTree.class).get(0);
        List<Boolean> changedOnEdt = Collections.synchronizedList(new ArrayList<Boolean>());
        tree.getModel().addTreeModelListener((TreeModelListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {TreeModelListener.class},
                (proxy, method, args) -> changedOnEdt.add(SwingUtilities.isEventDispatchThread())));
        Network alice = network("1@1", new Vector());
        // Only Bob gets the route display, so the tree shows the routes that Bob learns.
        Network bob = network("2@2", channelListeners);
        Recorder bobHears = new Recorder();
        bob.addListener(bobHears.listener(NetworkListener.class));
        Recorder aliceHears = new Recorder();
        alice.addListener(aliceHears.listener(NetworkListener.class));
        connect(alice, bob, "127.0.0.2", "127.0.0.3");

        PresenceMessage probe = new PresenceMessage("1@1", "2@2", PresenceType.PROBE);
        alice.sendMessage(probe);
        // The same probe is sent a second time as a raw packet with the same id, and Bob must drop
        // it.
        alice.sendPacket(new XMLPacket(probe.toXML(), "1@1", "2@2", probe.getId()), null);
        alice.sendMessage(new PresenceMessage("1@1", ".*", PresenceType.AVAILABLE));
        assertEquals(probe.getId(), received(bobHears, 0).getId());
        assertEquals(".*", received(bobHears, 1).getDestination());
        // This is checked once the broadcast, sent after the repeat, has arrived. The count of 2
        // covers the probe and the broadcast only.
        assertEquals("the repeated packet is dropped", 2, bobHears.events("messageReceived").size());

        // An empty job runs after the tree updates already queued, so the tree is current before
        // it is read.
        Swing.onEdt(() -> { });
        // The route that Bob learned from Alice's messages appears as the root's first child.
        assertEquals("1@1", tree.getModel().getChild(tree.getModel().getRoot(), 0).toString());
        assertFalse("the route tree changes on the event thread alone", changedOnEdt.contains(false));

        bob.sendMessage(new PresenceMessage("2@2", "1@1", PresenceType.AVAILABLE));
        assertEquals("2@2", received(aliceHears, 0).getSource());

        // Bob has only the link to Alice as a neighbor.
        Neighbor neighbor = (Neighbor) bob.getNeighbors().iterator().next();
        ChannelList channels = new ChannelList(neighbor, "1@1", new Vector());
        // Removing index 0 empties the list, and the next add must become the channel that
        // getChannel returns.
        channels.remove(0);
        channels.add(neighbor);
        assertSame("a channel list that lost its last channel takes a new one", neighbor, channels.getChannel(null));
    }

    @Test
    public void aNetworkWithNoFreePortStillStartsAndStops() throws Exception {
        List<ServerSocket> taken = new ArrayList<ServerSocket>();
        // Tries to bind each port the Network would use, PORT + i * PORT_INC for i from 0 to
        // NUM_PORTS - 1. A port that is already bound elsewhere is skipped, since it is
        // unavailable either way.
        for (int i = 0; i < Network.NUM_PORTS; i++) {
            try {
                taken.add(new ServerSocket(Network.PORT + i * Network.PORT_INC));
            } catch (IOException e) {
                // taken already
            }
        }
        try {
            // Starting a Network shows the Cannot Start Server dialog, so it runs on its own
            // thread while this thread polls for that dialog.
            FutureTask<Network> start = new FutureTask<Network>(() -> network("1@1", new Vector()));
            new Thread(start).start();
            Dialog dialog = null;
            // Polls up to 100 times at 50 ms for a showing dialog with that title.
            for (int i = 0; i < 100 && dialog == null; i++) {
                Thread.sleep(50);
                for (Window window : Window.getWindows()) {
                    if (window.isShowing() && window instanceof Dialog
                            && "Cannot Start Server".equals(((Dialog) window).getTitle())) {
                        dialog = (Dialog) window;
                    }
                }
            }
            Swing.onEdt(dialog::dispose);
            // The start is given at most ten seconds to finish after the dialog is closed, and the
            // Network it returns must also stop.
            start.get(10, TimeUnit.SECONDS).stop();
        } finally {
            // The ports are released in the finally block so that later tests can bind them even
            // when this one fails.
            for (ServerSocket socket : taken) {
                socket.close();
            }
        }
    }

    @Test
    public void theIpServerRelaysAndHandsOutAddresses() throws Exception {
        newHome();
        // The IP server makes its own Network, read here from its private network field and added
        // to networks so that tearDown stops it.
        IPServer ipServer = new IPServer(IPServer.IP_SERVER);
        Network server = (Network) field(ipServer, "network");
        networks.add(server);
        Network alice = network("1@1", new Vector());
        Network bob = network("2@2", new Vector());
        Recorder bobHears = new Recorder();
        bob.addListener(bobHears.listener(NetworkListener.class));
        connect(alice, server, "127.0.0.5", "127.0.0.6");
        connect(bob, server, "127.0.0.5", "127.0.0.7");

        // Alice and Bob have no direct link, so the probe reaches Bob only by being relayed
        // through the server.
        alice.sendMessage(new PresenceMessage("1@1", "2@2", PresenceType.PROBE));
        assertEquals("1@1", received(bobHears, 0).getSource());

        IPCache bobsCache = (IPCache) field(bob, "cache");
        bob.broadcast(new IPRequestPacket(1), null);
        // Waits up to about five seconds for the server's answer to fill Bob's cache.
        for (int i = 0; i < 100 && bobsCache.size() == 0; i++) {
            Thread.sleep(50);
        }
        // The address handed to Bob is the one Alice connected from.
        assertEquals("127.0.0.6", bobsCache.removeAddress());
    }
}
