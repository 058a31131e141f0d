package core;

import java.util.EventListener;
import java.util.Vector;
import java.util.function.Consumer;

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

	/**
	 * Hands each listener, in the order they were added, to call.
	 * Every listener must be of the type that call takes.
	 */
	protected <L extends EventListener> void fire(Consumer<L> call)
	{
		for (int i = 0; i < listeners.size(); i++)
			call.accept((L)listeners.get(i));
	}
}
