package core;

import core.events.SendMessageEvent;
import core.events.SubscriptionEvent;
import core.messages.PresenceMessage;
import core.types.PresenceType;

import java.util.Vector;

/**
 * The PresenceManager class holds all of the logic for the XMPP
 * presence layer.
 */
public class PresenceManager extends EventNotifier implements Runnable
{
	/**
	 * This is a reference to the ContactList, which is needed to keep
	 * track of what the presence manager needs.
	 */
	private ContactList contactList;
	
	/**
	 * The <em>me</em> variable is needed to keep track of the user's
	 * information.
	 */
	private Contact me;
	
	private Thread presenceThread;
	
	/**
	 * The constructor for the presence manager
	 * 
	 * @param contactList the user's ContactList
	 * @param me the user (for keeping presence state) 
	 */
	public PresenceManager(ContactList contactList, Contact me)
	{
		this.contactList = contactList;
		this.me = me;
	}
	
	/**
	 * This function sends out initial presence for all the contacts.
	 * This means that we send out
	 * <presence /> stanzas to everyone who has the subscription "both" or
	 * "from".  We also send out <presence type="probe" /> stanzas to
	 * everyone who has the subscription "both" or "to".
	 */
	public void initialPresence()
	{
		for (int i = 0; i < contactList.size(); i++)
		{
			Contact contact = (Contact)contactList.get(i);
			String subscription = contact.getSubscription();
			
			/*
			 * here the presence function sends out <presence /> stanzas to all
			 * peers with a subscription type of "both" or "from"
			 */
			if (subscription.equals("from") || subscription.equals("both"))
				fireSendMessageEvent(new PresenceMessage(me.getAddress(), contact.getAddress(),
								   PresenceType.AVAILABLE, me.getNickname(), me.getAdditionalInfo(),
								   "I'm available", "online"));
			
			/*
			 * here the presence function sends out <presence type="probe" />
			 * stanzas.  All peers with a subscription type of "both" or "to"
			 * get probes sent to them.
			 */
			if (subscription.equals("to") || subscription.equals("both"))
			{
				fireSendMessageEvent(new PresenceMessage(me.getAddress(), contact.getAddress(),
								   PresenceType.PROBE));
			}
			
			/*
			 * notify the listeners of subscription requests that are
			 * still pending
			 */
			if (contact.isPendingIn())
			{
				fireSubscriptionEvent(contact);
			}
		}
	}
	
	/**
	 * This function sends out the user's final presence.  It sends out
	 * <presence type="unavailable" /> stanzas
	 * to all peers with a subscription type of "from" or "both".
	 */
	public void finalPresence()
	{
		for (int i = 0; i < contactList.size(); i++)
		{
			Contact contact = (Contact)contactList.get(i);
			String subscription = contact.getSubscription();

			/*
			 * here the presence function sends out <presence type="unavailable" />
			 * stanzas to all peers with a subscription type of "from" or "both"
			 */            
			if (subscription.equals("from") || subscription.equals("both"))
			{
				fireSendMessageEvent(new PresenceMessage(me.getAddress(), contact.getAddress(),
								   PresenceType.UNAVAILABLE, me.getNickname(), me.getAdditionalInfo(),
								   "unavailable", "This user is currently unavailable"));
			}
		}
	}
	
	/**
	 * This function sends a subscription request to the given contact,
	 * adding it to the contact list first if needed.  It is used when a user wants to
	 * subscribe to some one's presence information.
	 * 
	 * @param from the contact to subscribe to
	 * @return if the send was successful it returns true otherwise false
	 */
	public boolean subscribe(Contact from)
	{
		if (!contactList.contains(from.getAddress()))
		{
			from.setSubscription("none");
			from.setPendingOut(true);
			contactList.addElement(from);
		}
		
		Contact contact = contactList.getContact(from.getAddress());
		String subscription = contact.getSubscription();
		int index = contactList.indexOf(contact);
		
		/*
		 * here subscribe sends out a <presence type="subscribe" /> stanza to
		 * the peer only if the peer presently has a subscription type of "from"
		 * or "none"
		 */
		if (subscription.equals("from") || subscription.equals("none"))
		{
			contact.setPendingOut(true);
			contactList.set(index, contact);
			fireSendMessageEvent(new PresenceMessage(me.getAddress(), contact.getAddress(),
								PresenceType.SUBSCRIBE, me.getNickname(), me.getAdditionalInfo(),
								me.getStatus(), me.getShow()));
			return true;
		}
		
		return false;
	}

	/**
	 * This function sends <presence type="subscribed" /> stanzas to the
	 * appropriate peer.  It sends out the subscribed stanza as well as changing
	 * the local subscription.
	 * 
	 * @param contact the <em>from</em> address of the peer
	 * @return always false
	 */
	public boolean accept(Contact contact)
	{
		String subscription = contact.getSubscription();
		int index = contactList.indexOf(contact);
		
		/*
		 * here accept sends a <presence type="subscribed" /> stanza if the
		 * peer's pending in field is set to true.
		 */
		if (contact.isPendingIn())
		{
			fireSendMessageEvent(new PresenceMessage(me.getAddress(), contact.getAddress(),
							   PresenceType.SUBSCRIBED));
			contact.setPendingIn(false);
			
			if (subscription.equals("none"))
				contact.setSubscription("from");
			else if (subscription.equals("to"))
				contact.setSubscription("both");
			
			contactList.set(index, contact);
		}
		
		return false;
	}
	
	/**
	 * This function sends a <presence type="unsubscribed" /> stanza to the
	 * appropriate peer.  It sends out the unsubscribed stanza, but does
	 * NOT change the local subscription.
	 * 
	 * @param contact the <em>from</em> address of the peer
	 * @return true if the send was successful
	 */
	public boolean deny(Contact contact)
	{
		int index = contactList.indexOf(contact);
		
		/*
		 * here deny send a <presence type="unsubscribed" /> stanza if the
		 * peer's pending in field is set to true.
		 */            
		if (contact.isPendingIn())
		{            
			fireSendMessageEvent(new PresenceMessage(me.getAddress(), contact.getAddress(),
							   PresenceType.UNSUBSCRIBED));
			contact.setPendingIn(false);
			contactList.set(index, contact);
			return true;
		}
		
		return false;
	}
	
	/**
	 * <p>This function sends the actual <presence tag="unscribe" /> stanza.
	 * It also changes the local contact list.</p>
	 * 
	 * @param contact the <em>to</em> address of the contact
	 */
	public void remove(Contact contact)
	{
		String subscription = contact.getSubscription();
		int index = contactList.indexOf(contact);

		/* clear the pending out flag */    
		if (contact.isPendingOut())
		{
			contact.setPendingOut(false);
		}
		
		/*
		 * here remove sends a <presence type="unsubscribe" /> stanza if the
		 * user has a subscription type of "to" or "both".
		 */
		if (subscription.equals("to") || subscription.equals("both"))
		{
			if (subscription.equals("to"))
				contact.setSubscription("none");
				
			if (subscription.equals("both"))
				contact.setSubscription("from");
				
			contact.setPresence(PresenceType.UNAVAILABLE);
			fireSendMessageEvent(new PresenceMessage(me.getAddress(), contact.getAddress(),
							   PresenceType.UNSUBSCRIBE));			
		}
		contactList.set(index, contact);
	}
	
	/**
	 * This function blocks the contact from our presence and makes it look
	 * to others like we are not available.  The mechinism is to send
	 * <presence type="unsubscribe" /> stanza and reset some fields.
	 * 
	 * @param contact the contact we wish to block
	 */
	public void block(Contact contact)
	{
		int index = contactList.indexOf(contact);
		
		contact.setSubscription("none");
		contact.setPresence(PresenceType.UNAVAILABLE);
		contact.setPendingOut(false);
		contact.setPendingIn(false);
		fireSendMessageEvent(new PresenceMessage(me.getAddress(), contact.getAddress(),
							PresenceType.UNSUBSCRIBE));
		contactList.set(index, contact);
	}
	
	/**
     * <p>This function handles all incoming presence messages.  It is
     * here that all of the Presence messages (and their consequences are
     * handled, along with all the rules (states) governing them.</p>
     * 
     * @param presence the recieved presence message
     */
	public void incomingPresence(PresenceMessage presence)
	{
		String address = presence.getSource();
		PresenceType pType = presence.getType();
		
		/*
		 * here we first check to see if the sender is on our buddy list,
		 * if it is not on our buddy list we add it on a subscribe request
		 * and otherwise send a presence error to the sender.
		 */
		if (contactList.contains(address))
		{
			Contact contact = contactList.getContact(address);
			String subscription = contact.getSubscription();
			int index = contactList.indexOf(contact);
			
			if (pType == PresenceType.AVAILABLE)
			{
				if (subscription.equals("to") || subscription.equals("both") ||
				contact.isPendingOut())
				{
					contact.setNickname(presence.getNickname());
					contact.setAdditionalInfo(presence.getInfo());
					contact.setStatus(presence.getStatus());
					contact.setShow(presence.getShow());
					contact.setPresence(PresenceType.AVAILABLE);
					
					/* if we sent a pending out sub request, we should clear the
					   pending_out flag */
					if (contact.isPendingOut())
					{
						contact.setPendingOut(false);
						
						if (subscription.equals("none"))
							contact.setSubscription("to");
						else if (subscription.equals("from"))
							contact.setSubscription("both");
					}
					
					/* reset the contact's probe state */
					contact.reset();
					contactList.set(index, contact);
				}
			}
			else if (pType == PresenceType.UNAVAILABLE)
			{
				if (subscription.equals("to") || subscription.equals("both"))
				{
					contact.setStatus(presence.getStatus());
					contact.setShow(presence.getShow());
					contact.setPresence(PresenceType.UNAVAILABLE);
					contactList.set(index, contact);
				}
				else
					fireSendMessageEvent(new PresenceMessage(me.getAddress(), contact.getAddress(),
						   				PresenceType.ERROR));
			}
			else if (pType == PresenceType.PROBE)
			{
				if (subscription.equals("from") || subscription.equals("both"))
				{
					contact.setPresence(PresenceType.AVAILABLE);
					contactList.set(index, contact);

					/* the presence sent back is always available */
					fireSendMessageEvent(new PresenceMessage(me.getAddress(), contact.getAddress(),
										 PresenceType.AVAILABLE, me.getNickname(), me.getAdditionalInfo(),
										 me.getStatus(), me.getShow()));
				}
				else
					fireSendMessageEvent(new PresenceMessage(me.getAddress(), contact.getAddress(),
										PresenceType.UNSUBSCRIBED));
			}
			else if (pType == PresenceType.UNSUBSCRIBE)
			{
				if (subscription.equals("none") || (subscription.equals("to") && contact.isPendingIn()))
				{
					contact.setPendingIn(false);
					fireSendMessageEvent(new PresenceMessage(me.getAddress(), contact.getAddress(),
										 PresenceType.UNSUBSCRIBED));
				}
				else
				{
					if (subscription.equals("from"))
					{
						contact.setSubscription("none");
						fireSendMessageEvent(new PresenceMessage(me.getAddress(), contact.getAddress(),
											 PresenceType.UNSUBSCRIBED));
					}
					else if (subscription.equals("both"))
					{
						contact.setSubscription("to");
						fireSendMessageEvent(new PresenceMessage(me.getAddress(), contact.getAddress(),
											 PresenceType.UNSUBSCRIBED));
					}
				}
				
				contactList.set(index, contact);
			}
			else if (pType == PresenceType.SUBSCRIBE)
			{
				if (subscription.equals("none") && !contact.isPendingIn())
				{
					contact.setPendingIn(true);
					contactList.set(index, contact);
					fireSubscriptionEvent(contact);
				}
				else if (subscription.equals("both") || subscription.equals("from") ||
						 subscription.equals("to"))
				{
					if (subscription.equals("to"))
					{
						contact.setSubscription("both");
						contactList.set(index, contact);
					}
					fireSendMessageEvent(new PresenceMessage(me.getAddress(), contact.getAddress(),
										PresenceType.SUBSCRIBED));
				}
			}
			else if (pType == PresenceType.SUBSCRIBED)
			{
				if (contact.isPendingOut())
				{
					contact.setPendingOut(false);
					
					if (subscription.equals("none"))
						contact.setSubscription("to");
					else if (subscription.equals("from"))
						contact.setSubscription("both");
					
					contactList.set(index, contact);
				}
			}
			else if (pType == PresenceType.UNSUBSCRIBED)
			{
				contact.setPendingOut(false);
				contact.setPresence(PresenceType.UNAVAILABLE);
				
				if (subscription.equals("to"))
					contact.setSubscription("none");
				else if (subscription.equals("both"))
					contact.setSubscription("from");
				
				contactList.set(index, contact);
			}
		}
		else
		{
			if (pType == PresenceType.SUBSCRIBE)
			{
				Contact newContact = new Contact(presence.getNickname(), presence.getNickname(),
								   presence.getInfo(), presence.getSource(), "none", true, false);
				contactList.addElement(newContact);
				fireSubscriptionEvent(newContact);
			}
			else
				fireSendMessageEvent(new PresenceMessage(me.getAddress(), presence.getSource(),
									PresenceType.ERROR));
		}		
	}

	private void fireSendMessageEvent(Message m)
	{
		Vector listeners = getListeners();
		SendMessageEvent e = new SendMessageEvent(this, m);
		
		for (int i = 0; i < listeners.size(); i++)
		{
			GuiListener listener = (GuiListener)listeners.get(i);
			listener.sendMessage(e);
		}
	}
	
	private void fireSubscriptionEvent(Contact c)
	{
		Vector listeners = getListeners();
		SubscriptionEvent e = new SubscriptionEvent(this, c);
		
		for (int i = 0; i < listeners.size(); i++)
		{
			GuiListener listener = (GuiListener)listeners.get(i);
			listener.handleSubscription(e);
		}		
	}

	public void start()
	{
		if (presenceThread == null)
		{
			presenceThread = new Thread(this);
			presenceThread.start();
			initialPresence();
		}
	}
	
	public void stop()
	{
		presenceThread = null;
	}

	public void run()
	{
		Thread thread = Thread.currentThread();
		
		while (thread == presenceThread)
		{
			/* sleep for 20 seconds */
			try{
			Thread.sleep(20000);
			
			/* begin outer loop */
			for (int i = 0; i < contactList.size(); i++)
			{
				Contact contact = (Contact)contactList.get(i);
				String subscription = contact.getSubscription();
				
				if (subscription.equals("to") || subscription.equals("both"))
				{
					fireSendMessageEvent(new PresenceMessage(me.getAddress(), contact.getAddress(),
									   PresenceType.PROBE));
					if (!contact.probe())
					{
						contact.setPresence(PresenceType.UNAVAILABLE);
						contactList.set(i, contact);
					}
				} /* end inner if */
				
				if (contact.isPendingOut())
				{
					subscribe(contact);
				}
			} /* end outer loop */
			}catch(InterruptedException e){e.printStackTrace();}
		} /* end while loop */
	}
}
