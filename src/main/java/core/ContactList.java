package core;

import javax.swing.DefaultListModel;

/**
 * The ContactList holds the user's contacts, one per virtual address,
 * as the list model of the main window.
 */
public class ContactList extends DefaultListModel
{
	/**
	 * @return true if a contact with this virtual address is listed
	 */
	public boolean contains(String address)
	{
		return getContact(address) != null;
	}

	/**
	 * @return the contact with this virtual address, or null if none is
	 * listed
	 */
	public synchronized Contact getContact(String address)
	{
		for (int i = 0; i < size(); i++)
		{
			Contact contact = (Contact)get(i);
			if (contact.getAddress().equals(address))
				return contact;
		}
		return null;
	}
}
