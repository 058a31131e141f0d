package core;

import core.events.AddContactEvent;
import core.events.ChannelListEvent;
import core.events.ChatBoxEvent;
import core.events.ContactRemovedEvent;
import core.events.MessageReceivedEvent;
import core.events.NeighborConnectedEvent;
import core.events.SendMessageEvent;
import core.events.SignInEvent;
import core.events.SubscriptionEvent;
import core.messages.ErrorMessage;
import core.messages.PresenceMessage;
import core.messages.SearchMessage;
import core.messages.TextMessage;
import core.prefs.PrefChangedEvent;
import core.prefs.Prefs;
import core.prefs.PrefsListener;
import core.types.MessageType;
import core.types.SearchType;

import crypto.Signatures;
import crypto.VirtualAddress;

import gui.AddContactBox;
import gui.ChatBox;
import gui.ContactListBox;
import gui.PreferencesBox;
import gui.PresenceBox;
import gui.RouteDisplay;
import gui.SignInBox;

import java.awt.Point;
import java.io.PrintStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPrivateKeySpec;
import java.util.Date;
import java.util.EventObject;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import network.Network;

/**
 * The MessengerApp class is the central class for the Nym system.  This
 * is where the interface components (such as the ContactListBox),
 * the overlay network (in the package network), and the
 * PresenceManager are tied together.
 */
public class MessengerApp implements NetworkListener, GuiListener, PrefsListener
{
	/**
     * Constant for retrieving the last user's name from Prefs.
	 */
	public static final String LAST_USER_NAME_KEY = "last.user.name";

	/**
     * Constant for whether or not to use sound seffects.
	 */
	public static final String SOUNDS_KEY = "sounds";
	
	/**
	 * Constant for whether or not the chat boxes display timestamps.
	 */
	public static final String TIMESTAMP_KEY = "time.stamp";

	/**
     * Constant for retrieving the user's nickname from Prefs.
	 */
	public static final String MY_NICK_NAME = "my.nick.name";

	/**
     * Constant for retrieving the user's additional information from
     * Prefs.
	 */
	public static final String MY_INFO = "my.info";

	/**
	 * The me data strucutre holds all of the user's information.
	 */
	private Contact me;

	/**
	 * The contactListBox is the user's rooster from which they can
	 * send messages.
	 */
	private ContactListBox contactListBox;

	/**
	 * The network is the underlying secure overlay network through
	 * which the messages get sent and recieved.
	 */
	private Network network;

	/**
	 * The prefs object is the preferences file.
	 */
	private Prefs prefs;
	
	/**
	 * The signInBox is the first thing presented to the user.
	 */
	private SignInBox signInBox;
	
	/**
	 * The openChatBoxList is a hash table of all the open ChatBoxes.
	 * The keys are the contacts' addresses and the values are the
	 * ChatBox objects.
	 */
	private Hashtable openChatBoxList;
	
	/**
	 * The presenceManager is the central logical manager of
	 * the system.  It manages all of the presence messages.
	 */
	private PresenceManager presenceManager;

	/**
	 * The addContactBox is a GUI for adding contacts
	 */
	private AddContactBox addContactBox;
	
	/**
	 * The myKey variable is the user's private RSA key.
	 */
	private PrivateKey myKey;
	
	/**
	 * The preferencesBox variable is the GUI for changing
	 * the preferences.
	 */
	private PreferencesBox preferencesBox;
	
	/**
	 * The presence box is a window that pops up when a 
	 * connection is requested.  It allows the user to
	 * deny, accept, or ignore the request (at least for
	 * now).
	 */
	private PresenceBox presenceBox;
	
	private RouteDisplay routeDisplay;
	
	/**
	 * <p>MessengerAppShutdownHook is created by MessengerApp
	 * so that certian state can be preserved across invocations.  
	 * For example, this enables the system to remember what the last 
	 * user name was.</p>
	 *
	 * @see java.lang.Runtime#addShutdownHook
	 */
	private static class MessengerAppShutdownHook extends Thread
	{
		/**
		 * <p>
		 * The <em>app</em> variable is reference to the 
		 * MessengerApp.  It is needed so that the shutdown hook 
		 * class can access state variables in the MessengerApp 
		 * class.</p>
		 */
		final MessengerApp app;
		
		/**
		 * <p>Constructs the MessengerAppShutdownHook.</p>
		 *
		 * @param app the messenger application
		 */
		MessengerAppShutdownHook(MessengerApp app)
		{
			this.app = app;
		}

		/**
         * <p>Stores the user's name so that it can be used as a
         * pre-filled field the next time this class is instantiated.</p>
		 */
		public void run()
		{	
			if (app.me != null)
			{
                // We should save the user's name so that we can
                // pre-fill the box when a user wants to log in
                // again.
                app.prefs.setWidePreference(LAST_USER_NAME_KEY, app.me.getUserName());
                
                app.prefs.setPreference(MY_NICK_NAME, app.me.getNickname());
                app.prefs.setPreference(MY_INFO, app.me.getAdditionalInfo());
			}

			app.shutdown();
		}      
	}	// end class MessengerAppShutdownHook

	/**
	 * The MessengerApp constructor.  It checks the Java version, sets up
	 * the preferences and shows the sign-in box.
	 */
	public MessengerApp()
	{
		String jvmVersion = System.getProperty("java.version");
		if (jvmVersion.matches("1\\.[0-3]\\..*"))
		{
			JFrame frame = new JFrame();
			JOptionPane.showMessageDialog(frame, "The program is not compatible with your Java " +
								"Runtime Environment.  Please run the program under JRE 1.4 or later.", "Incompatible JRE",
								JOptionPane.ERROR_MESSAGE);
			System.exit(-1);
		}

		openChatBoxList = new Hashtable();

		prefs = new Prefs();
		prefs.addListener(this);
		
		myKey = null;
		
		signInBox = new SignInBox(prefs);
		signInBox.addListener(this);
		
		Runtime.getRuntime().addShutdownHook(new MessengerAppShutdownHook(this));
	}

	public static void main(String[] args)
	{
		new MessengerApp();
	}

	public void messageReceived(MessageReceivedEvent event)
	{
		byte[] xml = event.getXML();
		Message message = MessageFactory.newMessageFromXML(xml);
		Contact from = contactListBox.getContactList().getContact(message.getSource());
		MessageType type = message.getMessageType();
		printMessage(message, "RECEIVING", System.out);

        if (type == MessageType.MESSAGE)
        {
        	TextMessage t = (TextMessage)message;
        	
        	/* a line from an address that is not in the contact list has no chat box */
        	if (from == null)
        		return;

        	/* verify the signature first */
        	byte[] digest = Signatures.generateDigest(t.getText().getBytes());
        	PublicKey key = VirtualAddress.getKey(from.getAddress());
        	if (!Signatures.verify(key, digest, t.getSignature()))
        	{
				JFrame frame = new JFrame();
				JOptionPane.showMessageDialog(frame, "A message did not verify correctly.  This " +
											  "could indicate a security risk.", "Security warning",
											  JOptionPane.ERROR_MESSAGE);
				return;
        	}

        	/* now continue processing */
        	ChatBox displayWindow = getChatBox(from);
            displayWindow.displayBuddyText(t.getText());
        }
		else if (type == MessageType.PRESENCE)
		{
			PresenceMessage presence = (PresenceMessage)message;
			presenceManager.incomingPresence(presence);
		}
		else if (type == MessageType.SEARCH)
		{
			SearchMessage searchMessage = (SearchMessage)message;
			
			if (searchMessage.getType() == SearchType.RESULT)
			{
				addContactBox.addResult(searchMessage);
			}
			else if (searchMessage.getType() == SearchType.GET)
			{
				contactListBox.search(searchMessage);
				network.sendMessage(searchMessage);
			}
		}
		else
		{
			System.err.println("****Message no TYPE!  This should not happen!****");
		}
	}
    
    public void signIn(SignInEvent event)
    {
    	if (signInBox.isFirstSignIn())
    		signInBox.setHideOnClose();
		else
			shutdown();

		startup(event.getMe());
    }
    
	private void startup(Contact me)
	{
		this.me = me;
		
        contactListBox = new ContactListBox("Nym", me, prefs);
		contactListBox.addListener(this);

        addContactBox = new AddContactBox(prefs, me);
        addContactBox.addListener(this);

		preferencesBox = new PreferencesBox(prefs);
		preferencesBox.addListener(this);
		preferencesBox.addListener(contactListBox);

		if (myKey == null)
		{
			String mod = prefs.getPreference("private.modulus", null);
			String exp = prefs.getPreference("private.exponent", null);
			BigInteger modbi = new BigInteger(mod);
			BigInteger expbi = new BigInteger(exp);
			RSAPrivateKeySpec spec = new RSAPrivateKeySpec(modbi, expbi);

			try
			{
				KeyFactory keyFact = KeyFactory.getInstance("RSA", "BC");
				myKey = keyFact.generatePrivate(spec);
			}
			catch (NoSuchAlgorithmException e)
			{
				e.printStackTrace();
			}
			catch (NoSuchProviderException e)
			{
				e.printStackTrace();
			}
			catch (InvalidKeySpecException e)
			{
				e.printStackTrace();
			}
		}
		
		routeDisplay = new RouteDisplay(contactListBox.getContactList());
		Vector channelListeners = new Vector();
		channelListeners.add(routeDisplay);
		
		network = new Network(me.getAddress(), prefs, channelListeners);
		network.addListener(this);

		presenceManager = new PresenceManager(contactListBox.getContactList(), me);
		presenceManager.addListener(this);
	}

	private void shutdown()
	{
		if (presenceManager != null)
			presenceManager.finalPresence();

		if (network != null)
			network.stop();
		
		if (prefs != null)
			prefs.save();
		
		if (contactListBox != null)
			contactListBox.save();
		
		if (presenceManager != null)
			presenceManager.stop();

		/* a user who signs in next has a key and chat boxes of his own */
		myKey = null;
		openChatBoxList.clear();
	}
	
	public void addContact(AddContactEvent event)
	{
		Contact contact = event.getContact();
		presenceManager.subscribe(contact);
	}
	
	private ChatBox getChatBox(Contact contact)
	{
		ChatBox chat = (ChatBox)openChatBoxList.get(contact.getAddress());
        if (chat == null)
        {
			int numElements = openChatBoxList.size();
			int offset = 0;
			if (numElements < 3)
				offset = numElements * 400;

        	chat = new ChatBox(me, contact, new Point(0, offset), prefs, myKey);
            chat.addListener(this);
			openChatBoxList.put(contact.getAddress(), chat);
        }

        return chat;
	}

	public void chatBoxClosed(ChatBoxEvent event)
	{
	    openChatBoxList.remove(event.getYou().getAddress());
	}

	public void sendMessage(SendMessageEvent event)
	{
		Message message = event.getMessage();
		printMessage(message, "SENDING", System.out);
		network.sendMessage(message);
	}

	private void printMessage(Message message, String direction, PrintStream stream)
	{
        ContactList list = contactListBox.getContactList();
        Contact source;
        Contact destination;

   	    if (message.getSource().equals(me.getAddress()))
   	  		source = me;
   	  	else
   	  		source = list.getContact(message.getSource());

   	  	if (message.getDestination().equals(me.getAddress()))
   	  		destination = me;
   	  	else
   	  		destination = list.getContact(message.getDestination());

		if (message.getMessageType() == MessageType.MESSAGE)
		{
			TextMessage t = (TextMessage)message;
			stream.println(direction + " " + message.getMessageType() + ": " + source +
                           " > " + destination + " (" + t.getText() + ") " +
                           new Date(message.getId()));
		}
		else if (message.getMessageType() == MessageType.PRESENCE)
		{
			PresenceMessage p = (PresenceMessage)message;
			stream.println(direction + " " + message.getMessageType() + ": " + source + " > " + destination + " (" +
			p.getType() + ") " + new Date(message.getId()));
		}
		else if (message.getMessageType() == MessageType.SEARCH)
		{
			SearchMessage s = (SearchMessage)message;
			stream.println(direction + " " + message.getMessageType() + ": " + source + " > " + destination + " (" +
			s.getType() + ") " + new Date(message.getId()));
		}
		else if (message.getMessageType() == MessageType.ERROR)
		{
			ErrorMessage e = (ErrorMessage)message;
			stream.println(direction + " " + message.getMessageType() + ": " + source + " > " + destination + " (" +
			e.getCondition() + ") " + new Date(message.getId()));
		}
	}

	public void sendSearchMessage(SendMessageEvent event)
	{
		network.sendMessage(event.getMessage());
	}

	public void chatBoxOpened(ChatBoxEvent event)
	{
		getChatBox(event.getYou());
	}

	public void prefChanged(PrefChangedEvent e)
	{ }
	
	public void addContactBoxOpened(EventObject e)
	{
		addContactBox.setVisible(true);
	}
	
	public void preferencesBoxOpened(EventObject e)
	{
		preferencesBox.setVisible(true);
	}

	public void neighborConnected(NeighborConnectedEvent e)
	{
		presenceManager.start();
	}
	
	public void handleSubscription(SubscriptionEvent event)
	{
		Contact contact = event.getContact();
		presenceBox = new PresenceBox(contact, presenceManager);
		presenceBox.addListener(this);
	}

	public void channelAdded(ChannelListEvent e)
	{ }

	public void channelRemoved(ChannelListEvent e)
	{ }
	
	public void uniformChannelAdded(ChannelListEvent e)
	{ }
	
	public void uniformChannelRemoved(ChannelListEvent e)
	{ }

	public void routeDisplayOpenend(EventObject e)
	{
		routeDisplay.setVisible(true);
	}

	public void contactRemoved(ContactRemovedEvent event)
	{
		presenceManager.remove(event.getContact());
	}
}
