/*
 * Search-kind constants built like ErrorCondition, with each one appended to a linked list in
 * declaration order. This gives GET 0, RESULT 1 and ERROR 2, and size returns 3.
 */
package core.types;

import java.util.Enumeration;

public final class SearchType {

	private String id;

	public final int ord;


	private SearchType prev;
	private SearchType next;
	/**
	 * Must stay above the constants so their initializers do not run afterwards and reset the
	 * counter and list.
	 */
	private static int upperBound = 0;
	private static SearchType first = null;
	private static SearchType last = null;


	private SearchType(String anID) {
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
			private SearchType curr = first;

			public boolean hasMoreElements() {
				if (curr != null) return true;
				else return false;
			}

			public Object nextElement() {
				SearchType c = curr;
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

	public static SearchType first() {
		return first;
	}

	public static SearchType last() {
		return last;
	}

	public SearchType prev () {
		return prev;
	}

	public SearchType next() {
		return next;
	}

	/**
	 * Declaration order fixes ord; adding a constant before ERROR shifts its ord.
	 */
	public static final SearchType GET = new SearchType("get");

	public static final SearchType RESULT = new SearchType("result");
	
	public static final SearchType ERROR = new SearchType("error");
}
