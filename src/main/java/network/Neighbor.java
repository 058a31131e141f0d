package network;

import crypto.KeyCreator;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.util.Hashtable;

import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SealedObject;

/**
 * <p>
 * Runs as a different thread from the calling network. Listens for and sends
 * objects (packets) between neighbors.
 * </p>
 * 
 */

public class Neighbor implements Runnable {

    private Socket socket;
    private String address;

    private BufferedReader input;
    private ObjectOutputStream outgoing;
    private ObjectInputStream incoming;

    private Thread neighborThread;

    //the calling network
    private Network network;

    //The key used to encrypt communication with this neighbor
    private Key myKey;

    /**
     * This is a hashtable mapping of the format:
     * <p>
     * ( Virtual Address -> Long packetID)
     * </p>
     * This hashtable is used to decide if we should refeed a packet into
     * the network. If we have seen this packet, and the virtualAddresses
     * match of course, then we don't send it back to the neighbors.
     */
    private Hashtable virtualAddressToPacketID;

    /**
     * A peer may send any object, so only the classes of the key exchange, of the sealed packets
     * and of the saved contact list are read. The filter is set for the whole process, since a
     * SealedObject reads its packet through a stream of its own.
     */
    static {
        ObjectInputFilter.Config.setSerialFilter(ObjectInputFilter.Config.createFilter(
                "javax.crypto.SealedObject;javax.crypto.spec.SecretKeySpec;java.security.KeyRep*;java.lang.Enum;"
                        + "network.Packet;network.XMLPacket;network.IPPacket;network.IPRequestPacket;"
                        + "core.Contact;java.lang.Object;!*"));
    }

    /**
     * Attempts to create a new Neighbor from the passed socket belonging to the
     * calling network.
     * 
     * @param socket
     *            The socket that the calling network has received a connection
     *            to.
     * @param network
     *            The calling network.
     * @param initiatedByMe
     *            True if this side generates and sends the key.
     * @exception java.security.InvalidKeyException if the specified key is not valid
     * @exception java.security.NoSuchAlgorithmException if no Provider supports a 
     * CipherSpi implementation for the specified algorithm
     * @exception javax.crypto.NoSuchPaddingException
     * @exception java.lang.ClassNotFoundException if the class of a serialized object cannot be found. 
     * @exception java.io.IOException If there's an I/O problem.
     */
    public Neighbor(Socket socket, Network network, boolean initiatedByMe)
            throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, ClassNotFoundException, IOException {

        this.network = network;
        //create the hashtable
        virtualAddressToPacketID = new Hashtable();

        connect(socket, initiatedByMe);

    }

    /**
     * This function returns the name of the computer that is one edge away.
     * 
     * @return the host name in String form instead of a URL.
     */
    public String getName() {
        return socket.getInetAddress().getCanonicalHostName();
    }

    /**
     * returns the name of the computer that is one edge away. "toString" 
     * only exists so we can print them.
     */
    public String toString() {
        return getName();
    }

    /**
     * Sends a packet to this neighbor.
     * 
     * @param packet
     *            The packet to send.
     * @exception javax.crypto.NoSuchPaddingException
     * @exception java.security.NoSuchAlgorithmException if no Provider supports a 
     * CipherSpi implementation for the specified algorithm
     * @exception java.io.IOException If there's an I/O problem.
     * @exception java.security.InvalidKeyException if the specified key is not valid
     * @exception javax.crypto.IllegalBlockSizeException if no padding has been requested (only in encryption mode), and the 
     * total input length of the data processed by this cipher is not a multiple of block size; or if this encryption algorithm is unable 
     * to process the input data provided.
     */
    public void sendPacket(Packet packet) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException,
            IllegalBlockSizeException, IOException {

        SealedObject sealed = null;
        Cipher myCipher = Cipher.getInstance("DES");
        myCipher.init(Cipher.ENCRYPT_MODE, myKey);

        sealed = new SealedObject(packet, myCipher);

        outgoing.writeObject(sealed);
        outgoing.flush();

        // the folloowing showes what a neighbor is saying to another neighbor 
        switch (packet.getType()) {
        case Packet.XML:
            System.out.println("\tSending XML Packet to " + getName() + ".");
            break;
        case Packet.IP:
            System.out.println("\tSending IPs to " + getName() + ": " + ((IPPacket) packet).getAddresses());
            break;
        case Packet.IP_REQUEST:
            System.out.println("\tSending an IP request to " + getName());
            break;
        default:
            throw new AssertionError("No matching type.");
        }
    }

    public void connect(Socket socket, boolean sendKey) throws ClassNotFoundException, IOException, NoSuchAlgorithmException,
            NoSuchPaddingException, InvalidKeyException {

        //this has to do with reconnecting

        stop();
        this.socket = socket;
        address = this.socket.getInetAddress().getHostAddress();
        input = new BufferedReader(new InputStreamReader(System.in));
        ObjectOutputStream outgoingObject = new ObjectOutputStream((this.socket).getOutputStream());
        ObjectInputStream incomingObject = new ObjectInputStream((this.socket).getInputStream());

        //this starts a key exchange
        if (sendKey == false) {
            //received key from other client
            Object unknown;
            if ((unknown = incomingObject.readObject()) != null) {
                myKey = (Key) unknown;
                outgoing = outgoingObject;
                incoming = incomingObject;
                System.out.println("Key exchange complete.");
            } // end receive key from other client
        } // end of receiving
        else {
            // generating and transferring key to other client
            Key key = KeyCreator.generateKey();
            myKey = key;
            outgoingObject.writeObject(key);
            outgoing = outgoingObject;
            incoming = incomingObject;
            System.out.println("Key exchange complete.");
        } // end of sending key
    } // closes connect

    //Standard Thread functions

    public void start() {

        if (neighborThread == null) {
            neighborThread = new Thread(this);
            neighborThread.start();
        }
    }

    public void stop() {

        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
        }
        ;

        try {
            if (outgoing != null) {
                outgoing.close();
            }
        } catch (IOException e) {
        }
        ;

        try {
            if (input != null) {
                input.close();
            }
        } catch (IOException e) {
        }
        ;

        try {
            if (incoming != null) {
                incoming.close();
            }
        } catch (IOException e) {
        }
        ;

        neighborThread = null;
    }

    public void run() {
        Thread thisThread = Thread.currentThread();
        while (thisThread == neighborThread) {
            try {
                while (socket.isConnected()) {
                    try {
                        Object unknown;
                        if ((unknown = incoming.readObject()) != null) {
                            SealedObject sealObj = (SealedObject) unknown;
                            Packet packet = (Packet) sealObj.getObject(myKey);
                            switch (packet.getType()) {
                            case Packet.XML:
                                XMLPacket xml = (XMLPacket) packet;
                                System.out.println("Received packet from neighbor " + this.getName());
                                //If this virtual address hasn't been seen before, 
                                //set the packetID value to -1 so that the next
                                //packet received from this virtual address will
                                //always be seen as new in the following check
                                //and routed.
                                if (!virtualAddressToPacketID.containsKey(xml.getFrom()))
                                    virtualAddressToPacketID.put(xml.getFrom(), new Long(-1));
                                //If this packet is newer (higher packetID) than the stored
                                //packet (in the hashtable), then send to the network
                                if (((Long) (virtualAddressToPacketID.get(xml.getFrom()))).longValue() < xml.getId()) {
                                    // Add this new packet to the table
                                    virtualAddressToPacketID.put(xml.getFrom(), new Long(xml.getId()));
                                    network.addRoute(xml.getFrom(), this);
                                }
                                //Then we should check to see if this is supposed to be
                                //routed to this virtual address.
                                if (network.getOwnVirtualAddress() != null && network.getOwnVirtualAddress().matches(xml.getTo()))
                                // If there is a route to the virtual address then
                                // we'll decide if we should send up to the application
                                {
                                    //The table is shared by all neighbors, so one check and put at a time.
                                    synchronized (network.getVirtualAddressToPacketID()) {
                                        //If this virtual address hasn't been seen before, 
                                        //set the packetID value to -1 so that the next
                                        //packet received from this virtual address will
                                        //always be seen as new in the following check.
                                        if (!network.getVirtualAddressToPacketID().containsKey(xml.getFrom())) {
                                            network.getVirtualAddressToPacketID().put(xml.getFrom(), new Long(-1));
                                        }
                                        //If this packet is newer (higher packetID) than the stored
                                        //packet (in the hashtable), then send to the application
                                        if ((((Long) (network.getVirtualAddressToPacketID().get(xml.getFrom()))).longValue()) < xml.getId()) {
                                            //Add this new packet to the table
                                            network.getVirtualAddressToPacketID().put(xml.getFrom(), new Long(xml.getId()));
                                            network.fireMessageReceived(xml.getXML());
                                        }
                                    }
                                } else {
                                    //If this message shouldn't be handled by our
                                    //client, then decrement ttl and retransmit
                                    //to neighbors.
                                    xml.decrementTTL();
                                    //but, before we pass it on, check TTL to see 
                                    //if it actually will go anywhere
                                    if (!xml.isTTLZero())
                                        network.sendPacket(xml, this);
                                } //end of else for if we find it ourselves
                                break;
                            case Packet.IP:
                                IPPacket ip = (IPPacket) packet;
                                System.out.println("We have received some new IPs from " + getName() + ": " + ip.getAddresses());
                                network.addIPs(ip.getAddresses());
                                break;
                            case Packet.IP_REQUEST:
                                IPRequestPacket ipRequest = (IPRequestPacket) packet;
                                System.out.println("We have received a request for IPs.");
                                network.sendIPs(this, ipRequest.getNumRequested());
                                break;
                            default:
                                System.err.println("Neighbor.java: This shouldn't happen yet.");
                                break;
                            }
                        } else {
                            break;
                        }
                    } catch (ClassCastException e1) {
                        //if we get here the assumption is that we are 
                        //dealing with a socket connection to a neighbor
                        //that is not running the same version of foocrypt
                        System.err.println("We were sent something that wasn't expected!");
                        e1.printStackTrace();
                        //maybe this could be put it esle where
                        //since it is the case of ClassCastException
                        network.removeNeighbor(this, "ClassCastException - SealedObject");
                        //should we do something?  The thread
                        //will still be running so do we want to stop the listener?
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    } catch (InvalidKeyException e) {
                        e.printStackTrace();
                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                    }
                } //end of while loop
            } catch (IOException e) {
            }

            network.removeNeighbor(this, "Neighbor");
        }
    }

    /**
     * Getter for the field address
     * 
     * @return the address
     */
    public String getAddress() {
        return address;
    }

    /**
     * Returns true if connected to remote host, i.e., true unless not been
     * connected or socket was closed by an invocation of close().
     * 
     * @return True whether connected or not.
     */
    public boolean isConnected() {
        return socket.isConnected();
    }

    /**
     * Returns the port on the local host from which the socket is bound.
     * 
     * @return the port of the local host.
     */
    public int getLocalPort() {
        return socket.getLocalPort();
    }

    /**
     * Checks to see if the neighbor thread has been removed or stoped.
     * 
     * @return True if the neighborthread is removed.
     */
    public boolean isRemoved() {

        if (neighborThread == null) return true;
        return false;
    }

    /**
     * Finalize: cleans up the object if it is out of scope and is to be garbage
     * collected.
     */
    public void finalize() throws Throwable {
        try {
            stop();
        } finally {
            super.finalize();
        }
    }

}
