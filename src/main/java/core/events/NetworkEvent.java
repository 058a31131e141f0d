/*
 * Common base type for network events such as received messages and connected neighbors.
 */
package core.events;

import java.util.EventObject;

public class NetworkEvent extends EventObject {
	public NetworkEvent(Object source) {
		super(source);
	}
}
