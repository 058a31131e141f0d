package network;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.SocketException;

/**
*<p>Title: Server</p>
*<p>Description: This class runs the server socket. Its purpose is to
*	continually listen for new connections from clients.</p>
*/
public class Server implements Runnable
{
	//The ServerSocket that listens for clients
	private ServerSocket server;
	//The server thread
	private volatile Thread serverThread;
	private Network network;

	/**
	*Initialize the server socket
	*/
	public Server(Network network) throws IOException
	{
		this.network = network;
		server = null;
		int port = Network.PORT;
		for(int i = 0; i < Network.NUM_PORTS; i++)
		{
			try
			{
				server = new ServerSocket(port);
				break;
			}
			//keep trying until you can
			catch(IOException e)
			{
			}
			port += Network.PORT_INC;
		}
		if(server == null)
		{
			throw new IOException();
		}
		System.out.println("Listening on port " + server.getLocalPort());
		serverThread = null;
	}
	
	/**
	*Start the serverThread
	*/
	public void start()
	{
		if(serverThread == null)
		{
			serverThread = new Thread(this);
			serverThread.start();
		}
	}
	
	/**
	*Shut down the server
	*/
	public void stop()
	{
		try
		{
			if(server != null)
			{
				server.close();
			}
		}
		catch(IOException e)
		{
		}
		serverThread = null;
	}
	
	/**
	*Await connections
	*/
	public void run()
	{
		Thread thisThread = Thread.currentThread();
		//While serverThread is still alive, wait for connections
		while(thisThread == serverThread)
		{
			try
			{
				//accept a connection
				network.addNeighbor(server.accept(), true);
			}
			catch(SocketException e)
			{
				//this exception is squelched because it will be thrown every time stop is called,
				//so it's supposed to be thrown
			}
			catch(IOException e)
			{
				System.out.println("IOException in Server while waiting for connection.");
			}
		}
		//if this loop has been exited, then serveThread is done, so shut down the server
		stop();
	}
	
	/**
	*When the Server is garbage collected, stop it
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
}
