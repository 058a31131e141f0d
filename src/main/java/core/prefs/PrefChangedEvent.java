package core.prefs;

import java.util.EventObject;

/**
 * Event carrying the key of a preference that was set.
 */
public class PrefChangedEvent extends EventObject {

	/**
	 * The key of the changed preference.
	 */
	private String key;

	public PrefChangedEvent(Object source, String key) {
		super(source);
		this.key = key;
	}
}
