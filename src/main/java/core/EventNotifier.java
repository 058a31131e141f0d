package core;

import java.util.EventListener;
import java.util.Vector;

/**
 * The EventNotifier class keeps the listeners of a class that fires
 * events.  Subclasses walk getListeners() and cast each listener to
 * the interface they fire to.
 */
public class EventNotifier
{
	/**
	 * The registered listeners, in the order they were added.
	 */
	private Vector listeners = new Vector();

	public void addListener(EventListener listener)
	{
		listeners.add(listener);
	}

	public Vector getListeners()
	{
		return listeners;
	}
}
