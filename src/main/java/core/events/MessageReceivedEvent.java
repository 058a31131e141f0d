package core.events;

/**
 * Event carrying a received message as xml.
 */
public class MessageReceivedEvent extends NetworkEvent {
  
	/**
	 * Raw bytes as received. getXML returns this array itself, not a copy.
	 */
	private byte[] xml;
  
	public MessageReceivedEvent(Object source, byte[] xml) {
		super(source);
		this.xml = xml;
	}
  
	/**
	 * @return the xml message as byte array.
	 */
	public byte[] getXML() {
		return xml;
	}
}
