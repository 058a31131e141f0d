package core;

import core.events.AddContactEvent;
import core.events.ChatBoxEvent;
import core.events.ContactRemovedEvent;
import core.events.SendMessageEvent;
import core.events.SignInEvent;
import core.events.SubscriptionEvent;

import java.util.EventListener;
import java.util.EventObject;

/**
 * The GuiListener interface is used to let the application react to
 * what the user does in the windows and to what the PresenceManager
 * wants sent or asked.
 */
public interface GuiListener extends EventListener
{
	/* Event methods */
	public void signIn(SignInEvent event);
	public void addContact(AddContactEvent event);
	public void sendMessage(SendMessageEvent event);
	public void sendSearchMessage(SendMessageEvent event);
	public void chatBoxOpened(ChatBoxEvent event);
	public void chatBoxClosed(ChatBoxEvent event);
	public void addContactBoxOpened(EventObject e);
	public void preferencesBoxOpened(EventObject e);
	public void routeDisplayOpenend(EventObject e);
	public void handleSubscription(SubscriptionEvent event);
	public void contactRemoved(ContactRemovedEvent event);
}
