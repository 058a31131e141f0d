/*
 * Event that pairs a virtual address with the Neighbor channel it relates to; both are fixed at
 * construction and read back through getters.
 */
package core.events;

import java.util.EventObject;

import network.Neighbor;

public class ChannelListEvent extends EventObject {
  
	Neighbor channel;
	String virtualAddress;
	
	public ChannelListEvent(Object source, String virtualAddress, Neighbor channel) {
		super(source);
		this.virtualAddress = virtualAddress;
		this.channel = channel;
	}
	
	public Neighbor getChannel() {
		return this.channel;
	}
	
	public String getVirtualAddress() {
		return this.virtualAddress;
	}
}
