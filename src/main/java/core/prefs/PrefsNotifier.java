/*
 * Sends a preference change, named by its key, to the listeners held by EventNotifier.
 */
package core.prefs;

import core.EventNotifier;

import java.util.Vector;

/**This class fires PrefChangedEvent to all registered listeners
 */
public class PrefsNotifier extends EventNotifier {
	public void  firePrefChangedEvent(String type) {
		Vector listeners = getListeners();
		PrefChangedEvent event = new PrefChangedEvent(this, type);
		// One event object is shared by all listeners; each entry must be a PrefsListener or the
		// cast throws ClassCastException.
		for (int i = 0; i < listeners.size(); i++) {
			((PrefsListener) listeners.get(i)).prefChanged(event);
		}
	}
}
