package network;

/**
 * Used to send the my addresses to neighbors who request them, or to send IPs 
 * to the neighbors when the calling class is an IP server.
 */
public class IPPacket extends Packet {

    String addresses;

    public IPPacket(String addresses) {
        super(Packet.IP);
        this.addresses = addresses;
    }

    public String getAddresses() {
        return addresses;
    }

}
