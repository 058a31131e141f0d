package network;

import core.EventNotifier;
import core.NetworkListener;
import core.events.MessageReceivedEvent;
import core.events.NeighborConnectedEvent;

import java.util.Vector;

/**
*<p>Title: NetworkNotifier</p>
*<p>Description: This class sends alerts about network conditions.</p>
*/

public class NetworkNotifier extends EventNotifier
{
	/**
	*Constructor
	*/
	public NetworkNotifier() {}
	
	public void fireMessageReceived(byte[] xml)
	{
		Vector listeners = getListeners();
		MessageReceivedEvent event = new MessageReceivedEvent(this, xml);
		for(int i = 0; i < listeners.size(); i++)
		{
			((NetworkListener)listeners.get(i)).messageReceived(event);
		}
	}
	
	/**
	*Send neighbor connected events to all of the listeners
	*/
	public void fireNeighborConnected()
	{
		Vector listeners = getListeners();
		NeighborConnectedEvent event = new NeighborConnectedEvent(this);
		for(int i = 0; i < listeners.size(); i++)
		{
			((NetworkListener)listeners.get(i)).neighborConnected(event);
		}
	}
}
