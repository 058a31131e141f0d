/*
 * Serializable base for packets; each subclass passes one of the type codes below up, as XMLPacket
 * passes XML.
 */
package network;

import java.io.Serializable;

/**
*The Packet class represents a generic packet
*/
public abstract class Packet implements Serializable 
{
	public static final int XML = 0;
	public static final int IP = 1;
	public static final int IP_REQUEST = 2;
	/**
	 * Counts the three codes above, so valid types run 0 to 2.
	 */
	public static final int NUM_TYPES = 3;
	protected int type;
	
	public Packet(int type)
	{
		this.type = type;
	}
	
	public int getType() {return type;}
}
