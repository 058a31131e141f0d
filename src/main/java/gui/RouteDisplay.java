/*
 * Shows a Swing tree of virtual addresses under one root, each address holding child nodes for its
 * channel names, kept in step with channel events from the network. Channel events are handed to
 * the event dispatch thread, which calls addChannel or removeChannel. These two methods share a
 * hashtable from address string to tree node, so each address gets a single parent node. All tree
 * changes go through the DefaultTreeModel so the JTree is told to repaint.
 */
package gui;

import core.ContactList;
import core.NetworkListener;
import core.events.ChannelListEvent;
import core.events.MessageReceivedEvent;
import core.events.NeighborConnectedEvent;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeSelectionModel;

/**
 * RouteDisplay
 */
public class RouteDisplay implements NetworkListener {
	private JFrame window;
	private JScrollPane scrollPane;
	private JTree routeTree;
	private DefaultMutableTreeNode top;
	private DefaultTreeModel model;
	private JPanel routingDisplayJPanel;
	private ContactList contactList;
	/**
	 * Maps each virtual address string to its node under top; addChannel fills it and
	 * removeChannel only reads it, so an address node stays after its last channel is removed.
	 */
	private Hashtable virtualAddressToNode;
	
	public RouteDisplay(ContactList contactList) {
		this.contactList = contactList;
		virtualAddressToNode = new Hashtable();
		
		//Create a tree that allows one selection at a time.
		top = new DefaultMutableTreeNode("Known Addresses");
		// Nodes are added and removed through this model rather than on the nodes directly,
		// because only model calls notify the JTree to refresh.
		model = new DefaultTreeModel(top);
		routeTree = new JTree(model);
		routeTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		routeTree.setEditable(true);
		
		window = new JFrame("Channel List");
		
		//Schedule a job for the event-dispatching thread:
		//creating this application's GUI.
		SwingUtilities.invokeLater(new Runnable() {
		public void run() {
			try {
			    // If this fails, only a message is printed and the default look and feel is kept.
			    UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			} catch (Exception e) { System.err.println("Couldn't use system look and feel."); }
			
			//Create the scroll pane and add the tree to it.  
			routingDisplayJPanel = new JPanel(new GridLayout(1, 0));
			scrollPane = new JScrollPane(routeTree);
			scrollPane.setMinimumSize(new Dimension(500, 300));
			routingDisplayJPanel.setPreferredSize(new Dimension(500, 300));
			routingDisplayJPanel.add(scrollPane);
			window.setContentPane(routingDisplayJPanel);
			// Closing hides the frame instead of disposing it, so setVisible(true) shows it again
			// with its tree intact.
			window.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
	
			window.pack();
			window.setLocationRelativeTo(null);
			}
		});	
	}
	
	/**
	 * Appends channelName as the last child of the address node, first creating that node at index
	 * 0 of the root when the address is new, so newer addresses are listed above older ones.
	 * Duplicate names are not merged: main's three adds of "homer0" under "tester" give three
	 * "homer0" children.
	 */
	public synchronized void addChannel(String virtualAddress, String channelName) {
		
		DefaultMutableTreeNode channelNode;
		
		if (!virtualAddressToNode.containsKey(virtualAddress)) {
			channelNode = new DefaultMutableTreeNode(virtualAddress);
			virtualAddressToNode.put(virtualAddress, channelNode);
			model.insertNodeInto(channelNode, top, 0);
		} else {
			channelNode = (DefaultMutableTreeNode)virtualAddressToNode.get(virtualAddress);
		}
		
		model.insertNodeInto(new DefaultMutableTreeNode(channelName), channelNode, channelNode.getChildCount());
		
	}
	
	
	/**
	 * Does nothing for an unknown address or when no child matches, and removes only the first
	 * matching child; after main's three "homer0" adds, one removal leaves two. Breaking right
	 * after the removal also stops the loop from going on over a child list it just changed.
	 */
	public synchronized void removeChannel(String virtualAddress, String channelName) {
		DefaultMutableTreeNode virtualAddressNode, channelNode;
		
		if (virtualAddressToNode.containsKey(virtualAddress)) {
			virtualAddressNode = (DefaultMutableTreeNode)virtualAddressToNode.get(virtualAddress);
		} else {
			return;
		}
		
		// remove the first channel node with a matching name
		for (Enumeration i = virtualAddressNode.children(); i.hasMoreElements();) {			
			channelNode = (DefaultMutableTreeNode)i.nextElement();
			
			// Calling equals on channelName means a node whose user object is null simply fails to
			// match.
			if (channelName.equals(channelNode.getUserObject())) {
				model.removeNodeFromParent(channelNode);
				break;
			}
		}
		
	}
	
	
	public void setVisible(boolean isVisible) {
		window.setVisible(isVisible);
	}
	
	// required for NetworkListener
	public void messageReceived(MessageReceivedEvent event) {}
	
	public void neighborConnected(NeighborConnectedEvent event) {}
	
	/**
	 * The network fires channel events on its own threads, so the tree is changed on the event
	 * dispatch thread.
	 */
	public void channelAdded(final ChannelListEvent event) {
		// The channel name is read when the event arrives, while the address is read later inside
		// the queued job.
		final String channelName = event.getChannel().getName();
		
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				addChannel(event.getVirtualAddress(), channelName);
			}
		});
	}
	
	public void channelRemoved(final ChannelListEvent event) {
		final String channelName = event.getChannel().getName();
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				removeChannel(event.getVirtualAddress(), channelName);
			}
		});
	}
	
	/**
	 * Uniform channel events are ignored, so only per-address channels appear in the tree.
	 */
	public void uniformChannelAdded(ChannelListEvent event) {}
	public void uniformChannelRemoved(ChannelListEvent event) {}
	// end NetworkListener methods
	
	public static void main(String[] args) throws InterruptedException {
		// Runs a demo that adds repeated and new channels, pauses three seconds between steps,
		// then removes some, so each change can be watched in the window.
		RouteDisplay routeDisplay = new RouteDisplay(new ContactList());
		
		routeDisplay.setVisible(true);
		routeDisplay.addChannel("tester", "homer0");
		routeDisplay.addChannel("tester", "homer1");
		routeDisplay.addChannel("tester", "homer2");
		routeDisplay.addChannel("tester", "homer0");
		routeDisplay.addChannel("tester", "homer0");
		routeDisplay.addChannel("tester", "homer1");
		routeDisplay.addChannel("tester", "homer2");
		routeDisplay.addChannel("tester", "homer3");
		routeDisplay.addChannel("tester", "homer4");
		routeDisplay.addChannel("tester", "homer5");
		
		Thread.sleep(3000);
		routeDisplay.addChannel("hopeless", "poo");
		
		Thread.sleep(3000);
		routeDisplay.addChannel("tester", "bart");
		routeDisplay.addChannel("tester", "bart");
		
		Thread.sleep(3000);
		routeDisplay.removeChannel("tester", "homer0");
		routeDisplay.removeChannel("tester", "homer4");
		routeDisplay.removeChannel("tester", "bart");
		
		Thread.sleep(3000);
		routeDisplay.addChannel("tester", "homer6");
	}
	
}
