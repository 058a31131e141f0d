package gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Finds the windows and components that a test drives, on the event thread.
 */
public class Swing {

    /**
     * Points user.home at a new folder, so that Prefs made after this keep their files there.
     */
    public static File newHome() throws Exception {
        File home = Files.createTempDirectory("home").toFile();
        System.setProperty("user.home", home.getPath());
        return home;
    }

    /**
     * Runs on the event thread and waits, after whatever was queued before.
     */
    public static void onEdt(Runnable job) throws Exception {
        SwingUtilities.invokeAndWait(job);
    }

    /**
     * @return the newest displayable frame with this title
     */
    public static JFrame frame(String title) throws Exception {
        onEdt(() -> { });
        Frame[] frames = Frame.getFrames();
        for (int i = frames.length - 1; i >= 0; i--) {
            if (frames[i].isDisplayable() && title.equals(frames[i].getTitle())) {
                return (JFrame) frames[i];
            }
        }
        throw new AssertionError("no frame " + title);
    }

    /**
     * @return the components of the type below root, depth first
     */
    public static <T extends Component> List<T> all(Container root, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Component child : root.getComponents()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Container) {
                found.addAll(all((Container) child, type));
            }
        }
        return found;
    }

    public static JButton button(Container root, String text) {
        return all(root, JButton.class).stream().filter(b -> text.equals(b.getText())).findFirst().get();
    }

    public static void disposeAll() throws Exception {
        onEdt(() -> {
            for (Frame frame : Frame.getFrames()) {
                frame.dispose();
            }
        });
    }
}
