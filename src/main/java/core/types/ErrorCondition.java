/*
 * Defines a fixed set of error conditions as constants, each pairing a string id with an error
 * type. Each constructor call takes the next ordinal and appends the instance to a doubly linked
 * list. As a result, ord, first/next and elements all follow declaration order: BADREQUEST is 0,
 * UNEXPECTED is 18, and size returns 19.
 */
package core.types;

import java.util.Enumeration;

public final class ErrorCondition {

	private String id;
	private String errorType;
	
	public final int ord;
	
	
	private ErrorCondition prev;
	private ErrorCondition next;
	/**
	 * These statics must stay above the constants: static initializers run in textual order, so if
	 * placed below they would reset the counter and list after the constants were built.
	 */
	private static int upperBound = 0;
	private static ErrorCondition first = null;
	private static ErrorCondition last = null;


	/**
	 * Private, so the constants below are the only instances, and == is enough to compare them.
	 */
	private ErrorCondition(String anID, String errorType) {
		this.id = anID;
		this.errorType = errorType;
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
	 * Each call returns a new enumeration starting at first and following next.
	 */
	public static Enumeration elements() {
		return new Enumeration() {
			private ErrorCondition curr = first;

			public boolean hasMoreElements() {
				if (curr != null) return true;
				else return false;
			}

			// Call only after hasMoreElements returns true; past the end curr is null and
			// curr.next() throws NullPointerException.
			public Object nextElement() {
				ErrorCondition c = curr;
				curr = curr.next();
				return c;
			}
		};
	}


	public String toString() { 
		return id; 
	}

	public String getErrorType() {
		return errorType;
	}
	
	public static int size() {
		return upperBound;
	}

	public static ErrorCondition first() {
		return first;
	}

	public static ErrorCondition last() {
		return last;
	}

	public ErrorCondition prev () {
		return prev;
	}

	public ErrorCondition next() {
		return next;
	}

	/**
	 * The second argument is what getErrorType returns; toString returns the first.
	 */
	public static final ErrorCondition BADREQUEST = new ErrorCondition("bad-request","modify");

	public static final ErrorCondition CONFLICT = new ErrorCondition("conflict","cancel");

	public static final ErrorCondition FEATURENI = new ErrorCondition("feature-not-implemented","cancel");

	public static final ErrorCondition FORBIDDEN = new ErrorCondition("forbidden","auth");

	public static final ErrorCondition GONE = new ErrorCondition("gone","modify");

	public static final ErrorCondition INTERNAL = new ErrorCondition("internal-server-error","wait");

	public static final ErrorCondition NOACCEPT = new ErrorCondition("not-acceptable","modify");

	public static final ErrorCondition NOALLOW = new ErrorCondition("not-allowed","cancel");

	public static final ErrorCondition NOAUTH = new ErrorCondition("not-authorized","auth");

	public static final ErrorCondition PAYMENT = new ErrorCondition("payment-required","auth");
	
	public static final ErrorCondition UNAVAIL = new ErrorCondition("recipient-unavailable","wait");

	public static final ErrorCondition REDIRECT = new ErrorCondition("redirect","modify");

	public static final ErrorCondition REGISTER = new ErrorCondition("registration-required","auth");

	public static final ErrorCondition REMOTE = new ErrorCondition("remote-server-not-found","cancel");

	public static final ErrorCondition RESOURCE = new ErrorCondition("resource-constraint","wait");

	public static final ErrorCondition SERVICE = new ErrorCondition("service-unavailable","cancel");

	public static final ErrorCondition SUBSCRIBE = new ErrorCondition("subscription-required","auth");

	public static final ErrorCondition UNDEFINED = new ErrorCondition("undefined-condition","cancel");

	public static final ErrorCondition UNEXPECTED = new ErrorCondition("unexpected-request","wait");



}
