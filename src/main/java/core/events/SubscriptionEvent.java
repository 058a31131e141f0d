package core.events;

import core.Contact;

import java.util.EventObject;

/**
 * Event carrying a contact that asks to subscribe to the user's presence.
 */
public class SubscriptionEvent extends EventObject {

	/**
	 * The contact asking for the subscription.
	 */
	private Contact contact;

	public SubscriptionEvent(Object client, Contact contact) {
		super(client);
		this.contact = contact;
	}

	public Contact getContact() {
		return this.contact;
	}
}
