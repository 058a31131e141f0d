package network;

/**
 * Tries to maintain the number of neighbors such that it is above the minimum
 * specified number.
 */
public class MaintainNeighbors implements Runnable {

    private Network network;
    private boolean loadedServers;
    private int lastNeighborCount;

    private volatile Thread maintainThread;

    /**
     * Constructs a new MaintainNeighbors to use to keep a minimum number of
     * connected neighbors.
     * 
     * @param network
     *            The calling network to maintain neighbors for.
     */
    public MaintainNeighbors(Network network) {
        this.network = network;
        loadedServers = false;
        lastNeighborCount = network.getNumNeighbors();
    }

    public void start() {
        if (maintainThread == null) {
            maintainThread = new Thread(this);
            maintainThread.start();

        }
    }

    public void run() {

        Thread thread = Thread.currentThread();

        while (thread == maintainThread) {

            int currentNeighborCount = network.getNumNeighbors();

            // compares the current number of neighbors to the minimum
            if (currentNeighborCount < network.getMinNeighbors()) {

                if (!loadedServers || currentNeighborCount < lastNeighborCount) {
                    network.reloadServers();
                    loadedServers = true;
                }

                network.addNeighbors();

            } else {
                loadedServers = false;
            }

            lastNeighborCount = currentNeighborCount;

            try {
                Thread.sleep(10000L);
            } catch (InterruptedException e) {

            }
        }

    }

    public void stop() {

        maintainThread = null;
    }

}
