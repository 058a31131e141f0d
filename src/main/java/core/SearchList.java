package core;

import core.messages.SearchMessage;

import java.util.HashSet;
import java.util.Hashtable;

import javax.swing.DefaultListModel;

/**
 * This data structure can be used to display search results. The structure itself is a list
 * of searches. Each search has a result list, containing the contacts of the found users.
 * If the result list is displayed in a JList, the number of found users is displayed.
 */
public class SearchList extends DefaultListModel {

	/**
	 * SPLIT joins parallel lists into one result field. SPLIT_PATTERN matches one tab, so an empty
	 * entry between two tabs stays an entry of its own.
	 */
	public static final String SPLIT = "\t";
	public static final String SPLIT_PATTERN = "\\t";

	/**
	 * One row per search, showing its match count through toString. Contacts inside are unique by
	 * address.
	 */
	public static class ResultList extends DefaultListModel {

		private SearchMessage search;
		private HashSet virtualAddresses;

		final SearchList owner;

		public ResultList(SearchList owner, SearchMessage search) {
			this.owner = owner;
			this.virtualAddresses = new HashSet();
			this.search = search;
		}

		/**
		 * @return '<size> matches for <user> and <info>'
		 */
		public String toString() {
			return
				new StringBuffer(String.valueOf(this.size())).append(" matches for ").
				append(this.getUser()).append(" and ").
				append(this.getInfo()).toString();
		}

		/**
		 * @return The 'info' of the search
		 */
		public String getInfo() {
			return search.getInfo();
		}

		/**
		 * @return The 'user' of the search
		 */
		public String getUser() {
			return search.getUserName();
		}

		/**
		 * @return the search, it comes from
		 */
		public SearchMessage getSearch() {
			return search;
		}

		/**
		 * only allowed, if not already in list. This also restricts, that two user with
		 * same VA and different ClientIDs won't appear.
		 */
		public void addElement(Contact contact) {
			// A contact whose address is already listed is dropped without notice.
			if(!(this.virtualAddresses.contains(contact.getAddress()))) {
				synchronized (this) {
					super.addElement(contact);
					this.virtualAddresses.add(contact.getAddress());
				}
			}
		}

		/**
		 * only allowed, if not already in list. This also restricts, that two user with
		 * same VA and different ClientIDs won't appear.
		 */
		public synchronized void insertElementAt(Contact contact, int index) {
			if(!(this.virtualAddresses.contains(contact.getAddress()))) {
				super.insertElementAt(contact, index);
				this.virtualAddresses.add(contact.getAddress());
			}
		}

		/**
		 * only allowed, if not already in list. This also restricts, that two user with
		 * same VA and different ClientIDs won't appear.
		 */
		public synchronized void add(int index, Contact contact) {
			if(!(this.virtualAddresses.contains(contact.getAddress()))) {
				super.add(index, contact);
				this.virtualAddresses.add(contact.getAddress());
			}
		}
	}

	/**
	 * Keyed by the decimal string from getSearchID. It holds the same ResultList objects as the
	 * rows, so removing a search must update both.
	 */
	private Hashtable searchForToResultList;

	public SearchList() {
		this.searchForToResultList = new Hashtable();
	}

	/**
   * Adds a search to the list. Note, that u may only add a search
   * once, i.e. the second attempt will fail.
   */
  public synchronized void addSearch(SearchMessage search) {
		// A repeated search ID is ignored. New searches go to row 0, so the newest is on top.
		if(!(this.searchForToResultList.containsKey(search.getSearchID()))) {
			ResultList result = new ResultList(this, search);
			this.add(0, result);
			this.searchForToResultList.put(search.getSearchID(), result);
		}
	}

	/**
	 * Adds a result to the corresponding search
	 */
	public void addResult(SearchMessage searchresults) {

		// Results for an unknown or already removed search are dropped.
		if(this.searchForToResultList.containsKey(searchresults.getSearchID())) {

			ResultList result = (ResultList) this.searchForToResultList.get(searchresults.getSearchID());
			// The three fields are parallel lists. Users "a\tb", addresses "1\t2" and infos "x\ty"
			// give contacts a/1/x and b/2/y; infos "\ty" give a/1/"" and b/2/y. Fewer addresses or
			// infos than users throws ArrayIndexOutOfBoundsException.
			String[] users = searchresults.getUserName().split(SearchList.SPLIT_PATTERN, -1);
		  String[] infos = searchresults.getInfo().split(SearchList.SPLIT_PATTERN, -1);
		  String[] addresses = searchresults.getAddress().split(SearchList.SPLIT_PATTERN, -1);

      for(int i = 0;i < users.length;i++) {
				Contact contact = new Contact(users[i], addresses[i]);
				contact.setAdditionalInfo(infos[i]);
				result.add(0, contact);
			}

			// SWING
			synchronized (this) {
				// Only the inner list changed, so this row must be repainted explicitly to show
				// the new match count.
				int index = indexOf(result);
				fireContentsChanged(this, index, index);
			}
		}
	}

	/**
	 * Removes one ore more searches. The specified index in the list has to match
	 * exactly the query the user wants to delete.
	 */
	public synchronized void removeSearches(int[] indices) {

		// Indices must be ascending and contiguous, as a single selection interval gives.
		// removeRange drops every row from the first to the last index inclusive. An empty array
		// changes nothing.
		for(int i = 0;i < indices.length;i++) {
			ResultList result = (ResultList) this.get(indices[i]);
			this.searchForToResultList.remove(result.getSearch().getSearchID());
		}

		if(indices.length > 0) {
			this.removeRange(indices[0], indices[indices.length-1]);
		}
	}
}
