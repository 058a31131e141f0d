/*
 * Callback interface for listeners told which preference key changed.
 */
package core.prefs;

import java.util.EventListener;

public interface PrefsListener extends EventListener{
	public void prefChanged(PrefChangedEvent event);
}
