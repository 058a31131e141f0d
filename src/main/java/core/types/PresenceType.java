/*
 * Presence-kind constants built like ErrorCondition: each constructor call takes the next ord and
 * links the instance after the current last. This gives UNAVAILABLE 0 through ERROR 7, and size
 * returns 8.
 */
package core.types;

import java.util.Enumeration;

public final class PresenceType {

	private String id;

	public final int ord;


	private PresenceType prev;
	private PresenceType next;
	/**
	 * Must stay above the constants, or their initializers would run afterwards and reset the
	 * counter and list.
	 */
	private static int upperBound = 0;
	private static PresenceType first = null;
	private static PresenceType last = null;


	private PresenceType(String anID) {
		this.id = anID;
		ord = upperBound++;
		if (first == null) {
			first = this;
		}
		if (last != null) {
			prev  = last;
			last.next = this;
		}
		last = this;
	}

	/**
	 * Yields the eight constants from UNAVAILABLE to ERROR; check hasMoreElements before each
	 * nextElement, since past the end curr.next() throws NullPointerException.
	 */
	public static Enumeration elements() {
		return new Enumeration() {
			private PresenceType curr = first;

			public boolean hasMoreElements() {
				if (curr != null) return true;
				else return false;
			}

			public Object nextElement() {
				PresenceType c = curr;
				curr = curr.next();
				return c;
			}
		};
	}


	public String toString() { 
		return id; 
	}

	public static int size() {
		return upperBound;
	}

	public static PresenceType first() {
		return first;
	}

	public static PresenceType last() {
		return last;
	}

	public PresenceType prev () {
		return prev;
	}

	public PresenceType next() {
		return next;
	}

	/**
	 * Declaration order fixes ord and iteration order; moving a constant changes the ord of
	 * others.
	 */
	public static final PresenceType UNAVAILABLE = new PresenceType("unavailable");

	public static final PresenceType AVAILABLE = new PresenceType("available");

	public static final PresenceType SUBSCRIBE = new PresenceType("subscribe");
	
	public static final PresenceType SUBSCRIBED = new PresenceType("subscribed");
	
	public static final PresenceType UNSUBSCRIBE = new PresenceType("unsubscribe");

	public static final PresenceType UNSUBSCRIBED = new PresenceType("unsubscribed");

	public static final PresenceType PROBE = new PresenceType("probe");

	public static final PresenceType ERROR = new PresenceType("error");




}
