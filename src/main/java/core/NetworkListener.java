package core;

import core.events.ChannelListEvent;
import core.events.MessageReceivedEvent;
import core.events.NeighborConnectedEvent;

import java.util.EventListener;

/**
 * The NetworkListener interface is used to allow the GUI to get
 * information from the network.  It extends java.util.EventListener
 * and reports to the listeners any network changes that affect the GUI.
 */
public interface NetworkListener extends EventListener
{
	/* Event methods */
	public void messageReceived(MessageReceivedEvent e);
	public void neighborConnected(NeighborConnectedEvent e);
	public void channelAdded(ChannelListEvent e);
	public void channelRemoved(ChannelListEvent e);
	public void uniformChannelAdded(ChannelListEvent e);
	public void uniformChannelRemoved(ChannelListEvent e);
}
