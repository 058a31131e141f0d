package core;

import core.types.MessageType;

/**
 * The Message class is the base of every message that peers send to
 * each other.  A message knows its type, the virtual addresses of its
 * sender and of its receiver, and an id.  A new message takes the
 * current time as its id; ids rise strictly within a run, since the
 * network drops a packet whose id is not above the last one seen from
 * the same sender.
 */
public abstract class Message
{
	/**
	 * The last id handed out in this run.
	 */
	private static long lastId = 0;

	private MessageType messageType;

	/**
	 * The virtual address of the sender.
	 */
	protected String source;

	/**
	 * The virtual address (or pattern) of the receiver.
	 */
	protected String destination;

	/**
	 * The id of the message, a time in milliseconds.
	 */
	protected long id;

	public Message(MessageType messageType, String source, String destination)
	{
		this(messageType, source, destination, nextId());
	}

	public Message(MessageType messageType, String source, String destination, long id)
	{
		this.messageType = messageType;
		this.source = source;
		this.destination = destination;
		this.id = id;
	}

	/**
	 * @return the current time, or one more than the last id if that
	 * is not above it
	 */
	private static synchronized long nextId()
	{
		lastId = Math.max(System.currentTimeMillis(), lastId + 1);
		return lastId;
	}

	public MessageType getMessageType()
	{
		return messageType;
	}

	public String getSource()
	{
		return source;
	}

	public String getDestination()
	{
		return destination;
	}

	public long getId()
	{
		return id;
	}

	/**
	 * @return the message as XML, or null if it could not be written
	 */
	public abstract byte[] toXML();
}
