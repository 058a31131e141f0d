package network;

import core.Message;
import core.prefs.Prefs;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Vector;

import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
*<p>Title: Network</p>
*<p>Description: This is one of the most important part of the entire application. It manages all aspects
*	of networking including establishing connections, sending messages, and routing messages.</p>
*/

public class Network extends NetworkNotifier
{
	public static final String LOCALHOST = "127.0.0.1";
	
	/**
	*The library uses the following preferences:
	*	min.neighbors: integer that determines the minum number of neighbors to keep (Default: 2)
	*	max.neighbors: integer that determines the maximum number of neighbors to keep (Default: 10)
	* 	cache.max.size: integer that determines the maximum number of IP addresses to store in the cache (Default: 50)
	*/
	public static final String MIN_NEIGHBORS = "min.neighbors";
	public static final String CACHE_MAX_SIZE = "cache.max.size";
	public static final String MAX_NEIGHBORS = "max.neighbors";
	
	/**
	*The port for connections to be started from, and the incrementation amount for subsequent connections
	*/
	public static final int PORT = 32641;
	public static final int PORT_INC = 2;
	//the number of ports to try for a Neighbor
	public static final int NUM_PORTS = 50;
	//The maximum number of neighbors to keep
	private int maxNeighbors;
	//The minimum number of neighbors to keep
	private int minNeighbors;
	//The virtualAddress of the library on the virtual Jabber network
	private String ownVirtualAddress;
	//The neighbors keyed by their ipAddress
	private Hashtable neighbors;
	//Hashes virtual addresses of senders to their last packet ID
	private Hashtable virtualAddressToPacketID;
	//The routingTable for sending to non-neighboring peers
	private RoutingTable routingTable;
	//A cache of IP addresses to add when we need new neighbors
	private IPCache cache;
	//A server that waits for new connections
	private Server server;
	//The local IP address
	private String localIP;
	//The NetworkLib preferences
	private Prefs prefs;
	//The MaintainNeighbors thread that is used for preodically maintaining neighbors
	private MaintainNeighbors maintainNeighbors;
	
	/**
	*Construct a Network instance
	*
	*@param ownVirtualAddress - the library user's virtual jabber address
	*@param prefs - the preferences to load settings from
	*@param channelListeners - the listeners passed to the routing table
	*/
	public Network(String ownVirtualAddress, Prefs prefs, Vector channelListeners)
	{
		//load preferences
		this.prefs = prefs;
		int cacheMaxSize = prefs.getPreference(CACHE_MAX_SIZE, 50);
		maxNeighbors = prefs.getPreference(MAX_NEIGHBORS, 10);
		minNeighbors = prefs.getPreference(MIN_NEIGHBORS, 2);
		System.out.println("Cache max size: " + cacheMaxSize);
		System.out.println("Min neighbors: " + minNeighbors);
		System.out.println("Max neighbors: " + maxNeighbors);
		
		//get local IP address
		try
		{
			localIP = InetAddress.getLocalHost().getHostAddress();
		}
		catch(UnknownHostException e1)
		{
			System.out.println("This really shouldn't happen!");
			e1.printStackTrace();
		}
		//initialize members
		this.ownVirtualAddress = ownVirtualAddress;
		neighbors = new Hashtable();
		virtualAddressToPacketID = new Hashtable();
		routingTable = new RoutingTable(this, channelListeners);
		cache = new IPCache(this, cacheMaxSize);
		//start the server
		try
		{
			server = new Server(this);
			server.start();
		}
		catch(IOException e)
		{
			JFrame frame = new JFrame();
			JOptionPane.showMessageDialog(frame, "No network ports are available.",
					"Cannot Start Server", JOptionPane.ERROR_MESSAGE);
		}
		//start maintaining neighbors
		maintainNeighbors = new MaintainNeighbors(this);
		maintainNeighbors.start();
	}
	
	/**
	*Add neighbors to this Network from the IPCache until we reach minNeighbors
	*As a last resort, if the cache cannot provide minNeighbors, send an IPRequestPacket
	*	to our neighbors requesting more IP addresses
	*/
	public void addNeighbors()
	{
		int cacheSize = cache.size();
		System.out.println("Number of IPs in cache: " + cacheSize);
		for(int i = 0; i < cacheSize && neighbors.size() < minNeighbors; i++)
		{
			String address = cache.removeAddress();
			if(!addNeighbor(address))
			{
				cache.addAddress(address);
			}
			else
			{
				fireNeighborConnected();
			}
		}
		//If we can't connect to minNeighbors, send an IPRequestPacket out to minNeighbors + 1
		if(neighbors.size() < minNeighbors)
		{
			broadcast(new IPRequestPacket(minNeighbors + 1), null);
		}
	}
	
	/**
	*Attempt to add a neighbor from the IP address
	*
	*@param address - the address of the neighbor to add
	*@return - true if the neighbor was added, false otherwise
	*/
	public boolean addNeighbor(String address)
	{
		int port = Network.PORT;
		//go through NUM_PORTS possible ports for the neighbor
		for(int i = 0; i < Network.NUM_PORTS; i++)
		{
			try
			{
				if(addNeighbor(new Socket(address, port), false))
				{
					return true;
				}
			}
			catch(IOException e)
			{
				//The exception can be squelched because it is not important
				//that we don't connect
			}
			port += Network.PORT_INC;
		}
		return false;
	}
	
	/**
	*Tries to create a Neighbor from the Socket specified
	*
	*@param socket - the socket to create the neighbor from
	*@param transferKey - if this socket is a server socket that needs to send the key
	*@return - whether or not the neighbor was successfully added
	*/
	public synchronized boolean addNeighbor(Socket socket, boolean transferKey)
	{
		String address = socket.getInetAddress().getHostAddress();
	
		//make sure we don't connect to ourselves
		if(address.equals(localIP) || address.equals(Network.LOCALHOST))
		{
			System.out.println("We shouldn't connect to ourselves");
			closeSocket(socket);
			return false;
		}
		//if we connect to them, but they already connected to us
		if(neighbors.containsKey(address))
		{
			try
			{
				System.out.println("Already connected to "
					+ InetAddress.getByName(address).getCanonicalHostName());
			}
			catch(UnknownHostException e)
			{
				System.out.println("Already connected to " + address);
			}
			closeSocket(socket);
			return true;
		}
		//if at the beginning, neighbors == max, then can't add from server side
		if(neighbors.size() >= maxNeighbors)
		{
			closeSocket(socket);
			return false;
		}
		//attempt to create the Neighbor
		try
		{
			Neighbor neighbor = new Neighbor(socket, this, transferKey);
			neighbors.put(neighbor.getAddress(), neighbor);
			neighbor.start();
			System.out.println("Added " + neighbor.getName() + " on port " +
				neighbor.getLocalPort() + " successfully.");
			return true;
		}
		catch(IOException e)
		{
		}
		catch(ClassNotFoundException e)
		{
			e.printStackTrace();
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
		closeSocket(socket);
		return false;
	}

	/**
	*Close a socket that no neighbor was made from
	*/
	private void closeSocket(Socket socket)
	{
		try
		{
			socket.close();
		}
		catch(IOException e)
		{
		}
	}
	
	/**
	*Add a route
	*
	*@param fromVirtualAddress: the library user from which the packet originated
	*@param neighbor: the neighbor from which the packet was received
	*/
	public void addRoute(String fromVirtualAddress, Neighbor neighbor)
	{
		routingTable.addRoute(fromVirtualAddress, neighbor);
	}
	
	/**
	*Remove the specified neighbor
	*
	*@param neighbor - the neighbor to remove
	*@param caller - the method that called this function (for debugging purposes)
	*/
	public synchronized void removeNeighbor(Neighbor neighbor, String caller)
	{
		if(!neighbor.isRemoved())
		{
			String address = neighbor.getAddress();
			neighbors.remove(address);
			cache.addAddress(address);
			neighbor.stop();
			System.out.println("Removing neighbor " + neighbor.getName() + " (" + caller + ").");
		}
	}

	/**
	*Send a message as an XMLPacket
	*
	*@param message - the message that is being sent
	*/
	public void sendMessage(Message message)
	{
		sendPacket(new XMLPacket(message.toXML(), message.getSource(),
			message.getDestination(), message.getId()), null);
	}
	
	/**
	*Send an XMLPacket through the routing table, or broadcast it if no route works
	*@param packet - the packet to send
	*@param fromNeighbor - the neighbor just visited
	*/
	public void sendPacket(XMLPacket packet, Neighbor fromNeighbor)
	{
		//the routing table tries each channel one by one to send
		if(!routingTable.sendPacket(packet, fromNeighbor))
		{
			broadcast(packet, fromNeighbor);
		}
	}
	
	/**
	*Send a packet to every neighbor except fromNeighbor
	*/
	public void broadcast(Packet packet, Neighbor fromNeighbor)
	{
		System.out.println("Broadcasting to all neighbors!");
		Object[] connected = neighbors.values().toArray();
		for(int k = 0; k < connected.length; k++)
		{
			Neighbor neighbor = (Neighbor)connected[k];
			//send to everyone except fromNeighbor
			if(neighbor != fromNeighbor)
			{
				sendPacketToNeighbor(packet, neighbor);
			}
		}
	}
	
	/**
	*Send a Packet to a Neighbor
	*
	*@param packet - the Packet to send
	*@param neighbor - the Neighbor to send the packet to
	*/
	public void sendPacketToNeighbor(Packet packet, Neighbor neighbor)
	{
		try
		{
			neighbor.sendPacket(packet);
		}
		//remove the neighbor, and add him to the cache
		catch(IOException e)
		{
			removeNeighbor(neighbor, "sendPacketToNeighbor");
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
	}
	
	//accessors
	public Collection getNeighbors() {return neighbors.values();}
	
	//stop this instance of the network
	public void stop()
	{
		System.out.println("Stopping the network.");
		maintainNeighbors.stop();
		if(server != null)
		{
			server.stop();
		}
		Object[] connected = neighbors.values().toArray();
		for(int i = 0; i < connected.length; i++)
		{
			Neighbor neighbor = (Neighbor)connected[i];
			removeNeighbor(neighbor, "Stop");
		}
		cache.save();
	}
	
	/**
	*When the Network is garbage collected, it stops the network
	*
	*@throws Throwable - all exceptions and errors
	*/
	protected void finalize() throws Throwable
	{
		try
		{
			stop();
		}
		finally
		{
			super.finalize();
		}
	}
	
	//accessors
	public String getOwnVirtualAddress() {return ownVirtualAddress;}

	//debugging method that prints the ChannelList from the RoutingTable
	public void printChannelList(String from) {routingTable.printChannelList(from);}
	public int getNumNeighbors() {return neighbors.size();}

	/**
	*Send a number of IPs starting from a random neighbor
	*
	*@param neighbor - the neighbor being sent the packet
	*/
	public void sendIPs(Neighbor neighbor, int numRequested)
	{
		String addresses = "";
		//get a random starting point to send IPs to minimize duplicates and
		//maximize dispersion
		Object[] connected = neighbors.values().toArray();
		int i = (int)(Math.random() * connected.length);
		int numAdded = 0;
		for(int k = 0; numAdded < numRequested && k < connected.length; k++)
		{
				Neighbor other = (Neighbor)connected[i];
				//don't send the neighbor to himself
				if(!other.isRemoved() && !other.getAddress().equals(neighbor.getAddress()))
				{
					addresses += " " + other.getAddress();
					numAdded++;
				}
				i = (i + 1) % connected.length;
		}
		addresses = addresses.trim();
		if(addresses.length() > 0)
		{
			sendPacketToNeighbor(new IPPacket(addresses), neighbor);
		}
	}
	
	public void addIPs(String addresses)
	{
		String[] ip = addresses.split("\\s+");
		for(int i = 0; i < ip.length; i++)
		{
			cache.addAddress(ip[i]);
		}
	}

	public boolean contains(String ip)
	{
		return neighbors.containsKey(ip);
	}

	public void reloadServers()
	{
		cache.reloadServers();
	}

	public int getMinNeighbors() {return minNeighbors;}
	
	/**
	*Cancel the timer
	*/
	public void cancelTimer()
	{
		maintainNeighbors.stop();
	}

	public String getLocalIP() {return localIP;}

	public Prefs getPrefs() {return prefs;}

	public Hashtable getVirtualAddressToPacketID() {return virtualAddressToPacketID;}
}
