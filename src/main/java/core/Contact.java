package core;

import core.types.PresenceType;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

/**
 * The Contact class holds what the user knows of a peer: its user
 * name, nickname, additional information and virtual address, the
 * state of the presence subscription between the two (as in XMPP:
 * "none", "to", "from" or "both", with pending requests either way),
 * and the peer's last known presence.
 */
public class Contact implements Serializable
{
	/**
	 * The number of probes in a row that may go unanswered before the
	 * contact is taken to be unavailable.
	 */
	private static final int MAX_UNANSWERED_PROBES = 1;

	private String userName;
	private String nickname;
	private String additionalInfo;
	private String address;
	private String subscription;
	private boolean pendingIn;
	private boolean pendingOut;
	private String status = "I'm available";
	private String show = "online";

	/**
	 * The presence is not stored with the contact list: a loaded contact
	 * starts out unavailable, as a new one does.
	 */
	private transient PresenceType presence = PresenceType.UNAVAILABLE;

	/**
	 * The probes sent since the last available presence came in.
	 */
	private transient int unansweredProbes;

	public Contact(String userName, String address)
	{
		this(userName, userName, "", address, "none", false, false);
	}

	public Contact(String userName, String nickname, String address, String additionalInfo)
	{
		this(userName, nickname, additionalInfo, address, "none", false, false);
	}

	public Contact(String userName, String nickname, String additionalInfo, String address,
				   String subscription, boolean pendingIn, boolean pendingOut)
	{
		this.userName = userName;
		this.nickname = nickname;
		this.additionalInfo = additionalInfo;
		this.address = address;
		this.subscription = subscription;
		this.pendingIn = pendingIn;
		this.pendingOut = pendingOut;
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
	{
		in.defaultReadObject();
		presence = PresenceType.UNAVAILABLE;
	}

	/**
	 * Counts a probe sent to the contact.
	 *
	 * @return false once more probes went unanswered than are allowed
	 */
	public boolean probe()
	{
		unansweredProbes++;
		return unansweredProbes <= MAX_UNANSWERED_PROBES;
	}

	/**
	 * Clears the count of unanswered probes.
	 */
	public void reset()
	{
		unansweredProbes = 0;
	}

	/**
	 * @return the nickname, as the contact list and the logs show it
	 */
	public String toString()
	{
		return nickname;
	}

	public String getUserName() {return userName;}
	public String getNickname() {return nickname;}
	public String getAdditionalInfo() {return additionalInfo;}
	public String getAddress() {return address;}
	public String getSubscription() {return subscription;}
	public boolean isPendingIn() {return pendingIn;}
	public boolean isPendingOut() {return pendingOut;}
	public String getStatus() {return status;}
	public String getShow() {return show;}
	public PresenceType getPresence() {return presence;}

	public void setNickname(String nickname) {this.nickname = nickname;}
	public void setAdditionalInfo(String additionalInfo) {this.additionalInfo = additionalInfo;}
	public void setSubscription(String subscription) {this.subscription = subscription;}
	public void setPendingIn(boolean pendingIn) {this.pendingIn = pendingIn;}
	public void setPendingOut(boolean pendingOut) {this.pendingOut = pendingOut;}
	public void setStatus(String status) {this.status = status;}
	public void setShow(String show) {this.show = show;}
	public void setPresence(PresenceType presence) {this.presence = presence;}
}
