package network;

import core.NetworkListener;
import core.events.ChannelListEvent;
import core.events.MessageReceivedEvent;
import core.events.NeighborConnectedEvent;
import core.prefs.Prefs;

import java.util.Vector;

/**
 * <p>
 * Added to allow messengers to easily run hidden behind CGI proxies. Run this
 * as a stand-alone program on your own server (or in the CGI proxied directory)
 * in order to have neighbors (and messengers in general) automatically find
 * your server and know your IP address.
 * </p>
 * 
 */

public class IPServer implements NetworkListener {

    public final static String IP_SERVER = "ipserver";
    public final static String IS_IP_SERVER = "is.ip.server";

    private Prefs prefs;
    private Network network;

    // Runs on exit, stops the network and saves the preferences
    private static class ShudownHook extends Thread {
        final IPServer server;

        ShudownHook(IPServer server) {
            this.server = server;
        }

        public void run() {

            if (server.network != null) {
                server.network.stop();
            }
            if (server.prefs != null) {
                server.prefs.save();
            }
        }
    }

    public IPServer(String name) {

        Runtime.getRuntime().addShutdownHook(new ShudownHook(this));

        prefs = new Prefs(this, IP_SERVER);

        if (!prefs.getPreference(IS_IP_SERVER, false)) {
            prefs.setPreference(IS_IP_SERVER, true);
            prefs.setPreference("min.neighbors", 0);
            prefs.setPreference("cache.max.size", 0);
            prefs.setPreference("max.neighbors", 1000);
        }

        network = new Network(null, prefs, new Vector());
        network.addListener(this);
        network.cancelTimer();

    }

    public static void main(String[] args) {
        try {
            new IPServer(args[0]);
        } catch (ArrayIndexOutOfBoundsException e) {
            new IPServer(IP_SERVER);
        }
    }

    //
    // NetworkListener Methods
    //

    public void messageReceived(MessageReceivedEvent evt) {

        System.err.println("We shouldn't recieve messages!");
    }

    public void neighborConnected(NeighborConnectedEvent evt) {
    // Called automatically.
    }

    public void channelAdded(ChannelListEvent e) {
    // IP Server doesn't have channels.
    }

    public void channelRemoved(ChannelListEvent e) {
    // IP Server doesn't have channels.
    }

    public void uniformChannelAdded(ChannelListEvent e) {
    // IP Server doesn't have channels.
    }

    public void uniformChannelRemoved(ChannelListEvent e) {
    // IP Server doesn't have channels.
    }

}
