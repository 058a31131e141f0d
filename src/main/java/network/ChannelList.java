package network;

import core.EventNotifier;
import core.NetworkListener;
import core.events.ChannelListEvent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Vector;

public class ChannelList extends EventNotifier {
    private static final int SIZE = 5;
    private static final int SET_SIZE = 2;

    // the list of neighbors to choose from
    private Vector list;

    // the set of the last neighbors who have been "introduced" to use
    private LinkedHashSet set;
    // the index of the element that is gone the longest and needs to be
    // replaced
    private int tail;

    // this is just a string to hold the virtual address
    private String virtualAddress;

    // a predefined constant for the chance that a neighbor would send a random
    // one from its neighbor set
    private static final double SLIM_CHANCE = .05;

    /**
     * Creates a channel list based off a Neighbor, running a virtual address,
     * and calling vector of NetworkListeners
     * 
     * @param neighbor
     *            The Neighbor (regularly the calling class) that wishes to get
     *            neighbors from this list
     * @param virtualAddress
     *            The virtual address that this message handler is running under
     * @param channelListeners
     *            The listeners to notify of channel changes
     */
    public ChannelList(Neighbor neighbor, String virtualAddress, Vector channelListeners) {
        this.virtualAddress = virtualAddress;
        list = new Vector();
        set = new LinkedHashSet();

        for (int i = 0; i < channelListeners.size(); i++) {
            addListener((NetworkListener) channelListeners.get(i));
        }

        synchronized (this) {
            list.add(neighbor);
            set.add(neighbor);
            tail = 0;
            fireChannelAdded(virtualAddress, neighbor);
            fireSetChannelAdded(virtualAddress, neighbor);
        }
    }

    /**
     * Adds a new neighbor to the channel list.
     * 
     * @param neighbor
     *            The neighbor to use.
     */
    public synchronized void add(Neighbor neighbor) {
        if (!(tail >= 0 && (tail < list.size() || list.isEmpty()))) {
            throw new AssertionError("tail out of bounds in add of ChannelList." + "List size: " + list.size() + ".  Tail: " + tail
                    + ".");
        }

        if (list.size() > 0) tail = (tail + 1) % SIZE;
        if (list.size() < SIZE) {
            list.add(neighbor);
            fireChannelAdded(virtualAddress, neighbor);
        } else {
            fireChannelRemoved(virtualAddress, (Neighbor) list.get(tail));
            list.set(tail, neighbor);
            fireChannelAdded(virtualAddress, neighbor);
        }

        if (!set.contains(neighbor)) {
            set.add(neighbor);
            if (set.size() > SET_SIZE) {
                Iterator i = set.iterator();
                fireSetChannelRemoved(virtualAddress, (Neighbor) i.next());
                i.remove();
            }
            fireSetChannelAdded(virtualAddress, neighbor);
        }
        if (!(tail >= 0 && tail < list.size())) {
            throw new AssertionError("tail out of bounds in add of ChannelList." + "List size: " + list.size() + ".  Tail: " + tail
                    + ".");
        }
    }

    /**
     * Remove a selected neighbor from the channel list.
     * 
     * @param index
     *            The index of the element to remove.
     */
    public synchronized void remove(int index) {
        if (!(index >= 0 && index < list.size())) {
            throw new AssertionError("index out of bounds in remove of ChannelList." + "List size: " + list.size() + ".  Index: "
                    + index + ".");
        }
        if (list.size() - 1 == 0) {
            tail = 0;
        } else if (index <= tail) {
            // wrap around so the tail stays a valid index
            tail = ((tail - 1) % (list.size() - 1) + (list.size() - 1)) % (list.size() - 1);
        }
        Neighbor removedNeighbor = (Neighbor) list.get(index);
        fireChannelRemoved(virtualAddress, removedNeighbor);
        fireSetChannelRemoved(virtualAddress, removedNeighbor);
        set.remove(list.remove(index));
    }

    /**
     * returns a neighbor from those in the list
     */
    public Neighbor getChannel(Neighbor fromNeighbor) {

        if (list.size() <= 0 || list.size() > SIZE) {
            throw new AssertionError("size is wrong in the getChannel method");
        }
        Neighbor neighbor = null;
        Object[] remaining = null;

        while (true) {
            synchronized (this) {
                if (list.size() > 0) {
                    int randomIndex = (int) (Math.random() * list.size());
                    neighbor = (Neighbor) list.get(randomIndex);
                    if (neighbor.isRemoved()) {
                        remove(randomIndex);
                        continue;
                    } else if (neighbor == fromNeighbor || Math.random() < SLIM_CHANCE) {
                        Vector others = new Vector(set);
                        others.remove(fromNeighbor);
                        remaining = others.toArray();
                        if (remaining.length > 0) {
                            neighbor = (Neighbor) remaining[(int) (Math.random() * remaining.length)];
                            if (neighbor.isRemoved()) {
                                set.remove(neighbor);
                                fireSetChannelRemoved(virtualAddress, neighbor);
                                continue;
                            } else {
                                break;
                            }
                        } else {
                            break;
                        }
                    } else {
                        break;
                    }
                } else {
                    break;
                }
            }
        }

        if (list.size() > 0 && (remaining == null || remaining.length > 0)) {
            return neighbor;
        } else {
            return null;
        }
    }

    //public method used to print out the neighbors and how often someone
    //appears in a single neighbor's channel list
    public synchronized void print() {
        HashMap channelList = new HashMap();
        LinkedList channelNames = new LinkedList();

        //Use the fact that each neighbor has a unique IP to 
        //find duplicates
        for (int i = 0; i < list.size(); i++) {
            String channelName = ((Neighbor) list.get(i)).getName();
            if (channelList.containsKey(channelName)) {
                //found a duplicate so increase the value 
                int occurences = ((Integer) channelList.get(channelName)).intValue();
                channelList.put(channelName, new Integer(occurences + 1));
            } else {
                //no duplicate so add to the channelList
                channelList.put(channelName, new Integer(1));
                channelNames.add(channelName);
            }
        }

        //Print the IP name and how many times it appears
        //in this neighbor's channelList
        ListIterator i = channelNames.listIterator();

        while (i.hasNext()) {
            String channelName = (String) i.next();
            System.out.print(channelName + " (" + channelList.get(channelName) + ") ");
        }
        System.out.println();

    }

    /**
     * Fires an event notifying listeners that a channel has been removed.
     * 
     * @param virtualAddress
     *            The virtual address that was being run from the ChannelList's
     *            point of view.
     * @param removedNeighbor
     *            The Neighbor that was removed
     */
    public void fireChannelRemoved(String virtualAddress, Neighbor removedNeighbor) {

        Vector listeners = getListeners();

        ChannelListEvent event = new ChannelListEvent(this, virtualAddress, removedNeighbor);
        for (int i = 0; i < listeners.size(); i++) {
            ((NetworkListener) listeners.get(i)).channelRemoved(event);
        }
    }

    /**
     * Fires an event notifying listeners that a channel has been added.
     * 
     * @param virtualAddress
     *            The virtual address that was being run from the ChannelList's
     *            point of view.
     * @param addedNeighbor
     *            The Neighbor that was added
     */
    public void fireChannelAdded(String virtualAddress, Neighbor addedNeighbor) {

        Vector listeners = getListeners();

        ChannelListEvent event = new ChannelListEvent(this, virtualAddress, addedNeighbor);
        for (int i = 0; i < listeners.size(); i++) {
            ((NetworkListener) listeners.get(i)).channelAdded(event);
        }
    }

    /**
     * Fires an event notifying listeners that a channel has been removed from
     * the set.
     * 
     * @param virtualAddress
     *            The virtual address that was being run from the ChannelList's
     *            point of view.
     * @param removedNeighbor
     *            The Neighbor that was removed
     */
    public void fireSetChannelRemoved(String virtualAddress, Neighbor removedNeighbor) {

        Vector listeners = getListeners();

        ChannelListEvent event = new ChannelListEvent(this, virtualAddress, removedNeighbor);
        for (int i = 0; i < listeners.size(); i++) {
            ((NetworkListener) listeners.get(i)).uniformChannelRemoved(event);
        }
    }

    /**
     * Fires an event notifying listeners that a channel has been added to the
     * set.
     * 
     * @param virtualAddress
     *            The virtual address that was being run from the ChannelList's
     *            point of view.
     * @param addedNeighbor
     *            The Neighbor that was added
     */
    public void fireSetChannelAdded(String virtualAddress, Neighbor addedNeighbor) {

        Vector listeners = getListeners();

        ChannelListEvent event = new ChannelListEvent(this, virtualAddress, addedNeighbor);
        for (int i = 0; i < listeners.size(); i++) {
            ((NetworkListener) listeners.get(i)).uniformChannelAdded(event);
        }
    }

}
