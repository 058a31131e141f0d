/*
 * Keeps a bounded, first-in-first-out cache of resolved IP address strings. A LinkedList holds the
 * order and a HashSet answers duplicate checks, and every synchronized method asserts that both
 * have the same size. The constructor writes a server file holding one default entry if none
 * exists, then loads the server file and the IP cache file through populate, which passes each
 * line to addAddress. addAddress resolves the name, skips duplicates, addresses the network
 * already has, the local IP and localhost, and evicts the oldest entry once the list exceeds
 * maxSize. save writes out every entry and empties the cache, while removeAddress hands out the
 * oldest address or null.
 */
package network;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.NoSuchElementException;

/**
 * <p>
 * Keeps a bounded cache of IP addresses of possible neighbors, loaded from and
 * saved to files in the messenger directory.
 * </p>
 * 
 */
public class IPCache {

    public final static String IP_CACHE_FILENAME = "ip_cache.txt";
    public final static String SERVER_CACHE_FILENAME = "server_cache.txt";

    private LinkedList list;
    private HashSet set;
    private int maxSize;

    private File serverCacheFile;
    private File ipCacheFile;

    private Network network;

    /**
     * Written into the server cache file only when that file does not exist yet, so a server file
     * already on disk is left as it is.
     */
    private static final String SERVER_IP = "ipserver.example";

    public IPCache(Network network, int maxSize) {

        this.maxSize = maxSize;
        list = new LinkedList();
        set = new HashSet();
        this.network = network;

        File messengerDir = network.getPrefs().getMessengerDirectory();

        serverCacheFile = new File(messengerDir, SERVER_CACHE_FILENAME);
        ipCacheFile = new File(messengerDir, IP_CACHE_FILENAME);

        try {
            if (!serverCacheFile.exists()) {
                PrintWriter fileOut = new PrintWriter(new FileWriter(serverCacheFile));
                fileOut.println(SERVER_IP);
                fileOut.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Servers load first, so they are the oldest entries and are evicted first: with maxSize
        // 1, one server line followed by one cache line leaves only the cache address.
        populate(serverCacheFile);
        populate(ipCacheFile);

    }

    public void reloadServers() {
        populate(serverCacheFile);
    }

    /**
     * Returns false only when the file is absent; a read error is printed and still gives true,
     * keeping the lines added before it.
     */
    private synchronized boolean populate(File in) {

        if (set.size() != list.size()) {
            throw new AssertionError("Cache set != list (" + set.size() + " != " + list.size());
        }

        if (!in.exists()) {
            return false;
        }

        String address;

        try {
            BufferedReader fileIn = new BufferedReader(new FileReader(in)); //must
            // have
            // constructed
            // and
            // saved
            // cache
            // previously
            while ((address = fileIn.readLine()) != null) {
                addAddress(address);
            }
            fileIn.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (set.size() != list.size()) {
            throw new AssertionError("Cache set != list (" + set.size() + " != " + list.size());
        }

        return true;

    }

    public void save() {
        save(ipCacheFile);
    }

    public synchronized void save(File out) {
        if (set.size() != list.size()) {
            throw new AssertionError("Cache set != list (" + set.size() + " != " + list.size());
        }

        System.out.println("Saving to " + out.getAbsolutePath());

        try {
            PrintWriter fileOut = new PrintWriter(new FileWriter(out));

            // Draining the list means the cache holds nothing in memory after a save.
            while (!list.isEmpty()) {
                System.out.println("Saving address " + list.getFirst());
                fileOut.println(list.removeFirst());
            }

            fileOut.close();
            // Clearing the set keeps it equal in size to the now-empty list.
            set.clear();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (set.size() != list.size()) {
            throw new AssertionError("Cache set != list (" + set.size() + " != " + list.size());
        }
    }

    public synchronized String removeAddress() {
        if (set.size() != list.size()) {
            throw new AssertionError("Cache set != list (" + set.size() + " != " + list.size());
        }

        try {

            // An empty list makes removeFirst throw NoSuchElementException, which the catch below
            // turns into a null result.
            String address = (String) list.removeFirst();

            set.remove(address);

            if (set.size() != list.size()) {
                throw new AssertionError("Cache set != list (" + set.size() + " != " + list.size());
            }

            return address;
        } catch (NoSuchElementException e) {
            if (set.size() != list.size()) {
                throw new AssertionError("Cache set != list (" + set.size() + " != " + list.size());
            }
            return null;
        }
    }

    public synchronized void addAddress(String address) {
        if (set.size() != list.size()) {
            throw new AssertionError("Cache set != list (" + set.size() + " != " + list.size());
        }

        try {
            // Checks compare the resolved numeric form, so a host name and its IP count as one
            // entry; an unresolvable name is printed and skipped.
            address = InetAddress.getByName(address).getHostAddress();
            if (!set.contains(address) && !network.contains(address) && !address.equals(network.getLocalIP())
                    && !address.equals(Network.LOCALHOST)) {
                list.addLast(address);
                set.add(address);

                // With maxSize 3 and entries a, b, c, adding d gives four entries, then
                // removeAddress drops a; with maxSize 0 each new address is removed at once.
                if (list.size() > maxSize) {
                    removeAddress();
                }
            }
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }

        if (set.size() != list.size()) {
            throw new AssertionError("Cache set != list (" + set.size() + " != " + list.size());
        }

        if (list.size() > maxSize) {
            throw new AssertionError("Size > MAX_SIZE (" + list.size() + " > " + maxSize);
        }
    }

    public int size() {
        return list.size();
    }

}
