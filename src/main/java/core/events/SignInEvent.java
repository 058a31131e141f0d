package core.events;

import core.Contact;

import java.util.EventObject;

/**
 * Event carrying the own contact of the signed-in user.
 */
public class SignInEvent extends EventObject {

	/**
	 * The signed-in user's own contact.
	 */
	private Contact me;

	public SignInEvent(Object client, Contact me) {
		super(client);
		this.me = me;
	}

	public Contact getMe() {
		return this.me;
	}
}
