package network;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
*The RoutingTable uses an LRU algorithm to keep a map from library uesr's virtual
*addresses to their neighbors
*/


public class RoutingTable extends LinkedHashMap
{
	private static final int MAX_SIZE = 50;
	private Network network;
	private Vector channelListeners;

	/**
	*Constructor
	*/
	public RoutingTable(Network network, Vector channelListeners)
	{
		//use a LRU routing table
		super(16, (float).75, true);
		this.network = network;
		this.channelListeners = channelListeners;
	}
	
	/**
	*Makes this hashtable bounded so that it automatically removes the least recently
	*	used entry 
	*/
	protected boolean removeEldestEntry(Map.Entry eldest)
	{
		if(size() > MAX_SIZE)
		{
			return true;
		}
		return false;
	}
	
	/**
	*If fromVirtualAddress has already been used as a key by a neighbor, add this neighbor
	*	to the list
	*Otherwise, add a new ChannelList to the map
	*/
	public synchronized void addRoute(String fromVirtualAddress, Neighbor neighbor)
	{
		if(!containsKey(fromVirtualAddress))
		{
			ChannelList channelList = new ChannelList(neighbor, fromVirtualAddress,
				channelListeners);
			put(fromVirtualAddress, channelList);
		}
		else
		{
			ChannelList channelList = (ChannelList)get(fromVirtualAddress);
			channelList.add(neighbor);
		}
	}
	
	/**
	*Attempt to find a neighbor to send the packet to
	*
	*@param packet - the XMLPacket to send
	*@param fromNeighbor - the neighbor the packet came from
	*@return true if was able to send to a neighbor, false otherwise
	*/
	public synchronized boolean sendPacket(XMLPacket packet, Neighbor fromNeighbor)
	{
		//get the destination
		ChannelList channels = null;
		String toVirtualAddress = packet.getTo();
		//find the channel list in the routing table
		channels = (ChannelList)get(toVirtualAddress);
		if(channels == null)
		{
			return false;
		}
		Neighbor route;
		//iterate over the channels
		while((route = channels.getChannel(fromNeighbor)) != null)
		{
			//attempt to send to the channel
			try
			{
				route.sendPacket(packet);
				return true;
			}
			catch(IOException e)
			{
				//if no exception, then it was able to send to the channel,
				//if exception then remove it
			}
			catch(InvalidKeyException e)
			{
				e.printStackTrace();
			}
			catch(NoSuchAlgorithmException e)
			{
				e.printStackTrace();
			}
			catch(NoSuchPaddingException e)
			{
				e.printStackTrace();
			}
			catch(IllegalBlockSizeException e)
			{
				e.printStackTrace();
			}
			network.removeNeighbor(route, "RoutingTable: standard");
		}
		//if no channels left, remove the ChannelList for toVirtualAddress
		remove(toVirtualAddress);
		return false;
	}

	public void printChannelList(String from)
	{
		System.out.print("Channel list: ");
		((ChannelList)get(from)).print();
	}
}
