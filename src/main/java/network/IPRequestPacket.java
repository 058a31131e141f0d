package network;

/**
 * Requests a certain amount of IPs from the neighbor it is sent to.
 */

public class IPRequestPacket extends Packet {

    private int numRequested;

    public IPRequestPacket(int numRequested) {
        super(Packet.IP_REQUEST);
        this.numRequested = numRequested;
    }

    /**
     * Getter method for the field numRequested
     * 
     * @return number of requested ips
     */
    public int getNumRequested() {
        return numRequested;
    }

}
