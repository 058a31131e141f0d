package network;

/**
*The packet class used to send the XML of a Message
*/ 
public class XMLPacket extends Packet
{
	//The TTL
	protected static final int LIFETIME = 8;
	public static final String EVERYONE = ".*";
	
	/**
	*A packet data structure that keeps track of a TTL
	*/
	protected int timeToLive;
	//the virtual jabber address of the library user who receives this packet
	protected String to;
	//the virtual jabber address of the library user who sent this packet
	protected String from;
	//the bytes of the xml
	protected byte[] xml;
	//the signature of the packet
	protected byte[] signature;
	//add id so repeat messages won't be accepted
	protected long id;

	
	/**
	*Constructor
	*/
	public XMLPacket(byte[] xml, String from, String to, long id)
	{
		super(Packet.XML);
		this.xml = xml;
		this.from = from;
		this.to = to;
		signature = null;
		timeToLive = LIFETIME;
		this.id = id;
	}
	
	//accessors
	public byte[] getXML() {return xml;}
	public String getFrom() {return from;}
	public String getTo() {return to;}
	
	//technically does not set the field time to live, but rather decrements it.
	public void decrementTTL() {timeToLive--;}

	/**
	*Check of the time to live = 0 (aka expired)
	*
	*@return true or false, true = 0, false = not 0
	*/
	public boolean isTTLZero()
	{
		if (timeToLive <= 0)
		{
			return true;
		}
		return false;
	}

	//accessors
	public int getTTL() {return timeToLive;}
	public void setTTL(int ttl) {timeToLive = ttl;}
	public byte[] getSignature() {return signature;}
	public void setSignature(byte[] sig) {signature = sig;}
	public long getId() {return id;}
}
