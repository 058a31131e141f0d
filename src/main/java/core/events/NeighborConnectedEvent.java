package core.events;

/**
 * Event signalling that a neighbor has connected.
 */
public class NeighborConnectedEvent extends NetworkEvent {
  
	/**
	 * Carries only the source, with no neighbor details.
	 */
	public NeighborConnectedEvent(Object source) {
		super(source);
	}
  
}
