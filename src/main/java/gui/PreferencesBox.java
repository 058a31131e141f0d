/*
 * Shows an editor for five preferences held in a Prefs store: minimum and maximum neighbour count,
 * maximum cache size, sounds and timestamps. The constructor creates the frame, and display fills
 * it on the event dispatch thread, seeding each spinner and check box from the stored values. The
 * owner then shows or hides the frame through setVisible. Edits stay in the controls until OK runs
 * doChanges, which writes only the values that differ from storage. Cancel runs undoChanges, which
 * reloads the controls from storage.
 */
package gui;

import core.EventNotifier;
import core.prefs.Prefs;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class PreferencesBox extends EventNotifier
        implements ActionListener, ChangeListener {

    protected static final String minNeighborString = "Minimum neighbors";
    protected static final String maxNeighborString = "Maximum neighbors";
    protected static final String cacheSizeString = "Maximum cache size";
    protected static final String soundsString = "Play sounds";
    protected static final String timestampString = "Show timestamps";
    /**
     * Spinner settings, grouped as default, lowest, highest and step: minimum neighbours 2 in
     * 1..5, maximum neighbours 11 in 2..15, and cache size 200 in 20..500 by 10. Each default is
     * also passed as the fallback when its preference is read.
     */
    protected int defaultMin = 2;
    protected int minMin = 1;
    protected int maxMin = 5;
    protected int minStep = 1;
    protected int defaultMaxN = 11;
    protected int minMax = 2;
    protected int maxMax = 15;
    protected int maxStep = 1;
    protected int defaultMaxC = 200;
    protected int minCache = 20;
    protected int maxCache = 500;
    protected int cacheStep = 10;
    protected boolean defaultSound = true;
    protected boolean defaultTime = true;
    private JFrame prefBox;
    private JSpinner minNeighborSpinner;
    private JSpinner maxNeighborSpinner;
    private JSpinner maxCacheSpinner;
    /**
     * The models are kept as fields because doChanges reads the current numbers from them and
     * undoChanges replaces them.
     */
    private SpinnerNumberModel maxModel;
    private SpinnerNumberModel minModel;
    private SpinnerNumberModel cacheModel;
    private JCheckBox soundButton;
    private JCheckBox timestampButton;
    private JButton okButton;
    private JButton cancelButton;
    private Prefs prefs;

    public PreferencesBox(Prefs prefs) {
        this.prefs = prefs;
        // Creating the frame here rather than in display means setVisible always has a frame to
        // act on, even before display has run.
        this.prefBox = new JFrame("Preferences");
        // The frame's content is built later on the event dispatch thread.
        SwingUtilities.invokeLater(
                new Runnable() {

                    public void run() {
                        display();
                    }
                });
    }

    private void display() {
        String lookAndFeel = UIManager.getSystemLookAndFeelClassName();
        try {
            UIManager.setLookAndFeel(lookAndFeel);
        } catch (Exception e) {
        }
        URL n2Icon = getClass().getResource("/images/n2.gif");
        prefBox.setIconImage(new ImageIcon(n2Icon).getImage());
        // Closing from the title bar only hides the frame. Neither doChanges nor undoChanges runs,
        // so the controls keep whatever was last entered until the next OK or Cancel.
        this.prefBox.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);

        //Edit the value of the minimum number of 
        //neighbors bound to the node
        int startingMin = prefs.getPreference("min.neighbors", defaultMin);
        // SpinnerNumberModel requires lowest <= value <= highest and throws
        // IllegalArgumentException otherwise. A stored min.neighbors outside 1..5 therefore stops
        // display here, and the same bound check applies to the other two models and to the models
        // built in undoChanges.
        this.minModel =
                new SpinnerNumberModel(
                startingMin,
                minMin,
                maxMin,
                minStep);
        this.minNeighborSpinner = new JSpinner(minModel);
        // The listener is attached to the spinner, not the model, so it stays in place when
        // undoChanges swaps models.
        this.minNeighborSpinner.addChangeListener(this);

        //Edit the maximum number of neighbors permitted
        int startingMax = prefs.getPreference("max.neighbors", defaultMaxN);
        this.maxModel =
                new SpinnerNumberModel(
                startingMax,
                minMax,
                maxMax,
                maxStep);
        this.maxNeighborSpinner = new JSpinner(maxModel);
        this.maxNeighborSpinner.addChangeListener(this);

        //Edit the maximum size of the local cache
        int startingCache = prefs.getPreference("cache.max.size", defaultMaxC);
        this.cacheModel =
                new SpinnerNumberModel(
                startingCache,
                minCache,
                maxCache,
                cacheStep);
        this.maxCacheSpinner = new JSpinner(cacheModel);
        this.maxCacheSpinner.addChangeListener(this);

        //Choose whether or not to play the fun sound effects
        this.soundButton = new JCheckBox(soundsString);
        soundButton.setMnemonic(KeyEvent.VK_S);
        soundButton.setSelected(prefs.getPreference("sounds", defaultSound));
        // Ticking a check box sends an action event that actionPerformed ignores, so the choice is
        // stored only on OK.
        soundButton.addActionListener(this);

        //Choose whether or not to display timestamps in chat
        this.timestampButton = new JCheckBox(timestampString);
        timestampButton.setMnemonic(KeyEvent.VK_T);
        timestampButton.setSelected(prefs.getPreference("time.stamp", defaultTime));
        timestampButton.addActionListener(this);

        //Make labels. They will have the spinners as labelFor's
        JLabel minLabel = new JLabel(minNeighborString + ": ", JLabel.RIGHT);
        minLabel.setLabelFor(minNeighborSpinner);
        JLabel maxLabel = new JLabel(maxNeighborString + ": ", JLabel.RIGHT);
        maxLabel.setLabelFor(maxNeighborSpinner);
        JLabel cacheLabel = new JLabel(cacheSizeString + ": ", JLabel.RIGHT);
        cacheLabel.setLabelFor(maxCacheSpinner);

        //Finally the ok and cancel buttons
        this.okButton = new JButton("OK");
        this.okButton.addActionListener(this);
        this.cancelButton = new JButton("Cancel");
        this.cancelButton.addActionListener(this);

        //Make the frame, place the components into it!
        JPanel newContentPane = new JPanel();
        // Two columns with as many rows as needed, filled row by row: each label beside its
        // spinner, then the two check boxes, then OK and Cancel, making five rows.
        newContentPane.setLayout(
                new GridLayout(
                0, 2,
                5, 5));
        newContentPane.add(minLabel);
        newContentPane.add(minNeighborSpinner);
        newContentPane.add(maxLabel);
        newContentPane.add(maxNeighborSpinner);
        newContentPane.add(cacheLabel);
        newContentPane.add(maxCacheSpinner);
        newContentPane.add(soundButton);
        newContentPane.add(timestampButton);
        newContentPane.add(okButton);
        newContentPane.add(cancelButton);

        newContentPane.setBorder(
                BorderFactory.createEmptyBorder(5, 5, 5, 5));

        //Lay out the window
        this.prefBox.setContentPane(newContentPane);
        // pack sizes the frame to its content but does not show it; showing is left to setVisible.
        this.prefBox.pack();
        this.prefBox.setLocationRelativeTo(null);
    }

    public void setVisible(boolean isVisible) {
        this.prefBox.setVisible(isVisible);
    }

    /**
     * Each control's value is compared with the stored value, read with the same default as in
     * display, and written only when the two differ. For example, if storage reads back 2 and the
     * minimum spinner shows 2, nothing is written, while 3 would be stored.
     */
    public void doChanges() {
        int minNeighbors = this.minModel.getNumber().intValue();
        if (prefs.getPreference("min.neighbors", defaultMin) != minNeighbors) {
            prefs.setPreference("min.neighbors", minNeighbors);
        }
        int maxNeighbors = this.maxModel.getNumber().intValue();
        if (prefs.getPreference("max.neighbors", defaultMaxN) != maxNeighbors) {
            prefs.setPreference("max.neighbors", maxNeighbors);
        }
        int maxCache = this.cacheModel.getNumber().intValue();
        if (prefs.getPreference("cache.max.size", defaultMaxC) != maxCache) {
            prefs.setPreference("cache.max.size", maxCache);
        }
        boolean sound = this.soundButton.isSelected();
        if (prefs.getPreference("sounds", defaultSound) != sound) {
            prefs.setPreference("sounds", sound);
        }
        boolean time = this.timestampButton.isSelected();
        if (prefs.getPreference("time.stamp", defaultTime) != time) {
            prefs.setPreference("time.stamp", time);
        }
    }

    /**
     * Reloads each control from storage. A spinner gets a new model with the same bounds as in
     * display, and the field is reassigned too, because doChanges reads the numbers from these
     * fields rather than from the spinners.
     */
    public void undoChanges() {
        int minNeighbors = prefs.getPreference("min.neighbors", defaultMin);
        if (minNeighbors != minModel.getNumber().intValue()) {
            this.minModel =
                    new SpinnerNumberModel(
                    minNeighbors,
                    minMin,
                    maxMin,
                    minStep);
            this.minNeighborSpinner.setModel(minModel);
        }
        int maxNeighbors = prefs.getPreference("max.neighbors", defaultMaxN);
        if (maxNeighbors != maxModel.getNumber().intValue()) {
            this.maxModel =
                    new SpinnerNumberModel(
                    maxNeighbors,
                    minMax,
                    maxMax,
                    maxStep);
            this.maxNeighborSpinner.setModel(maxModel);
        }
        int maxCache = prefs.getPreference("cache.max.size", defaultMaxC);
        if (maxCache != cacheModel.getNumber().intValue()) {
            this.cacheModel =
                    new SpinnerNumberModel(
                    maxCache,
                    minCache,
                    this.maxCache,
                    cacheStep);
            this.maxCacheSpinner.setModel(cacheModel);
        }
        boolean sound = prefs.getPreference("sounds", defaultSound);
        if (sound != this.soundButton.isSelected()) {
            this.soundButton.setSelected(sound);
        }
        boolean time = prefs.getPreference("time.stamp", defaultTime);
        if (time != this.timestampButton.isSelected()) {
            this.timestampButton.setSelected(time);
        }
    }

    public void actionPerformed(ActionEvent e) {
        // Cancel reloads the controls from storage before hiding the frame, while OK saves first.
        if (e.getSource() == this.cancelButton) {
            this.undoChanges();
            this.prefBox.setVisible(false);
        } else if (e.getSource() == this.okButton) {
            this.doChanges();
            this.prefBox.setVisible(false);
        }
    }

    /**
     * Spinner changes need no immediate handling, because doChanges reads them from the models
     * when OK is pressed.
     */
    @Override
    public void stateChanged(ChangeEvent e) {
    }
}
