package core.events;

import core.Contact;

import java.util.EventObject;

/**
 * Event is used to inform the GUI that is needs to add a contact
 * to its personal presencelist.
 */
public class AddContactEvent extends EventObject {

	/**
	 * The contact the GUI should add.
	 */
	private Contact bud;

	public AddContactEvent(Object client, Contact bud) {
		super(client);
		this.bud = bud;
	}

	public Contact getContact() {
		return this.bud;
	}
}
