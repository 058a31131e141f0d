package core.events;

import core.Contact;

import java.util.EventObject;

/**
 * Event carrying a contact that the user removes from the contact list.
 */
public class ContactRemovedEvent extends EventObject {

	/**
	 * The contact being removed.
	 */
	private Contact contact;

	public ContactRemovedEvent(Object client, Contact contact) {
		super(client);
		this.contact = contact;
	}

	public Contact getContact() {
		return this.contact;
	}
}
