package core.events;

import core.Contact;

import java.util.EventObject;

/**
 * Event carrying the contact of a chat box.
 */
public class ChatBoxEvent extends EventObject {

	/**
	 * The contact on the other side of the chat box.
	 */
	private Contact you;
  
	public ChatBoxEvent(Object client, Contact you) {
		super(client);
		this.you = you;
	}

	public Contact getYou() {
		return this.you;
	}
}
