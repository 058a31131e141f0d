package core.events;

import core.Message;

import java.util.EventObject;

/**
 * Event carrying a message that is to be sent into the network.
 */
public class SendMessageEvent extends EventObject {

	/**
	 * The message to send.
	 */
	private Message message;

	public SendMessageEvent(Object client, Message message) {
		super(client);
		this.message = message;
	}

	public Message getMessage() {
		return this.message;
	}
}
