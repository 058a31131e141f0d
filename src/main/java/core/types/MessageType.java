/*
 * Message-kind constants built like ErrorCondition: each constructor call takes the next ord and
 * links the instance after the last one. This gives MESSAGE 0 through SEARCH 4, and size returns
 * 5.
 */
package core.types;

import java.util.Enumeration;

public final class MessageType {

	private String id;

	public final int ord;


	private MessageType prev;
	private MessageType next;
	/**
	 * Must stay above the constants, or their initializers would run afterwards and reset the
	 * counter and list.
	 */
	private static int upperBound = 0;
	private static MessageType first = null;
	private static MessageType last = null;


	private MessageType(String anID) {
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

	public static Enumeration elements() {
		return new Enumeration() {
			private MessageType curr = first;

			public boolean hasMoreElements() {
				if (curr != null) return true;
				else return false;
			}

			public Object nextElement() {
				MessageType c = curr;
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

	public static MessageType first() {
		return first;
	}

	public static MessageType last() {
		return last;
	}

	public MessageType prev () {
		return prev;
	}

	public MessageType next() {
		return next;
	}

	/**
	 * Declaration order fixes ord and iteration order; inserting a constant here renumbers every
	 * constant after it.
	 */
	public static final MessageType MESSAGE = new MessageType("message");

	public static final MessageType PRESENCE = new MessageType("presence");
	
	public static final MessageType ERROR = new MessageType("error");
	
	public static final MessageType ADDBUDDY = new MessageType("addBuddy");

	public static final MessageType SEARCH = new MessageType("search");
}
