/*
 * Keeps two layers of string settings as properties files: a shared layer in a messenger directory
 * under the home folder and, once a user is chosen, a per-user layer in a subdirectory of it. The
 * constructor finds the directory and loads the shared file, and setNewUser or the two-argument
 * constructor then brings in a fresh user layer and loads its file. Reads try the user layer, then
 * the shared one, then the caller's default. Writes go to one layer and notify listeners, and save
 * writes both.
 */
package core.prefs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import network.IPServer;

public class Prefs extends PrefsNotifier {

    /**
     * Shared settings, loaded from and saved to widePrefsFile.
     */
    private Properties widePrefs;
    /**
     * User settings; the same object as widePrefs until a user is set, so until then both setter
     * families write one table.
     */
    private Properties prefs;
	
	private File messengerDir;
	private File widePrefsFile;
	private File userDir;
	/**
	 * Same file as widePrefsFile until a user is set, so save then writes that file twice.
	 */
	private File prefsFile;
	
	private String system;
	
	public final static String MESSENGER_DIR_NAME = "messenger";
	public final static String PREFS_FILE_NAME = "preferences.txt";
	public static final String COMRADE = "comrade-";
	
	/**
	 * Order matters: setMessengerDir reads system, and setWidePrefsFile needs messengerDir.
	 */
	public Prefs() {
        widePrefs = new Properties();
        prefs = widePrefs;
		setSystem();
		setMessengerDir();
		setWidePrefsFile();
	}
	
	public void setNewUser(String userName) {
        // A fresh table replaces the previous one, so unsaved values of an earlier user are
        // dropped; call save first to keep them.
        prefs = new Properties();
        // Example: "Some User" gives "comrade-Some User", which setUserDir turns into the
        // directory comrade-someuser.
        setUserDir(COMRADE + userName);
        setPrefsFile();
    }
	
	private void setWidePrefsFile() {
		widePrefsFile = new File(messengerDir, PREFS_FILE_NAME);
		prefsFile = widePrefsFile;
		loadWide();
	}
	
	public Prefs (IPServer owner, String userName) {
		this();
        prefs = new Properties();
		// Unlike setNewUser, the directory name gets no comrade- prefix.
		setUserDir(userName);
		setPrefsFile();
	}
	
	private void setPrefsFile() {
		prefsFile = new File(userDir, PREFS_FILE_NAME);
		load();
	}
	
	public void save() {
		// Each layer is saved in its own try, so if the user file fails, the error is printed and
		// the shared file is still written.
		try {
            FileOutputStream out = new FileOutputStream(prefsFile);
            prefs.store(out,null);
            out.close();
			System.out.println("Saving preferences to " + prefsFile.getAbsolutePath());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
            FileOutputStream out = new FileOutputStream(widePrefsFile);
            widePrefs.store(out,null);
            out.close();
			System.out.println("Saving wide preferences to " + widePrefsFile.getAbsolutePath());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private synchronized void loadWide() {
		try {
            FileInputStream in = new FileInputStream(widePrefsFile);
            // Properties.load adds to or overwrites existing entries; it does not clear the table
            // first.
            widePrefs.load(in);
            in.close();
		} catch (FileNotFoundException e) {
			// No preferences saved yet
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private synchronized void load() {
		try {
            FileInputStream in = new FileInputStream(prefsFile);
            prefs.load(in);
            in.close();
		} catch (FileNotFoundException e) {
			// No preferences saved yet
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private void setSystem() {
		// Name, version and architecture are joined with no separator; setMessengerDir tests only
		// for name fragments within this string.
		system = System.getProperty("os.name","") + System.getProperty("os.version","") + System.getProperty("os.arch","");
		System.out.println(system);
	}
	
	private void setMessengerDir() {
		String pathToHome = System.getProperty("user.home");
        // Without user.home, the directory is resolved relative to the working directory.
        if (pathToHome != null) {
            pathToHome += File.separator;
        } else {
            pathToHome = "";
        }
		// Linux, FreeBSD and Mac OS X get a dot-prefixed, hidden directory; other systems get a
		// plain one.
		if (system.matches(".*Linux.*|.*FreeBSD.*|.*Mac OS.*X.*")) {
			messengerDir = new File(pathToHome + "." + MESSENGER_DIR_NAME);
			
		} else {
			messengerDir = new File(pathToHome + MESSENGER_DIR_NAME);
		}
		if (!messengerDir.exists()) {
			// mkdir creates only the last path element, so the parent directory must already
			// exist.
			messengerDir.mkdir();
		}
		else {
			if (!messengerDir.isDirectory())
				System.err.println("A file exists in place of messenger directory");
		}
			
		System.out.println("Messenger directory: " + messengerDir.getAbsolutePath());
	}
	
	public File getUserDirectory(){
		return userDir;
	}
	
	private void setUserDir(String userName) {
		// Lowercasing and removing all whitespace sends "Some User" and "someuser" to the same
		// directory.
		userName = userName.toLowerCase().replaceAll("\\s+","");
		userDir = new File(messengerDir, userName);
		if (!userDir.exists()) {
			userDir.mkdir();
		}
		else {
			if (!userDir.isDirectory())
				System.err.println("A file exists in place of " + userName + " directory");
		}
		System.out.println("User directory: " + userDir.getAbsolutePath());
	}
	
	public void setPreference(String type, String value) {
		prefs.setProperty(type, value);
		// Listeners get only the key, not the new value or which layer changed.
		firePrefChangedEvent(type);
	}
	
	public void setWidePreference(String type, String value) {
		widePrefs.setProperty(type, value);
		firePrefChangedEvent(type);
	}
	
	public String getPreference(String type, String defaultValue) {
        // The shared value, or the default when the shared layer lacks the key, is the fallback
        // for the user lookup; e.g. user layer lacks "size", shared has "42", result "42".
        return prefs.getProperty(type, widePrefs.getProperty(type,defaultValue));
	}
	
	public void setPreference(String type, int value) {
		prefs.setProperty(type, Integer.toString(value));
		firePrefChangedEvent(type);
	}
	
	public void setWidePreference(String type, int value) {
		widePrefs.setProperty(type, Integer.toString(value));
		firePrefChangedEvent(type);
	}
	
	public int getPreference(String type, int defaultValue) {
        // Integer.parseInt throws NumberFormatException if the stored text is not a decimal
        // integer, such as "abc".
        return Integer.parseInt(prefs.getProperty(type, widePrefs.getProperty(type,Integer.toString(defaultValue))));
	}
	
	public void setPreference(String type, boolean value) {
		prefs.setProperty(type, Boolean.toString(value));
		firePrefChangedEvent(type);
	}
	
	public void setWidePreference(String type, boolean value) {
		widePrefs.setProperty(type, Boolean.toString(value));
		firePrefChangedEvent(type);
	}
	
	public boolean getPreference(String type, boolean defaultValue) {
        // Boolean.valueOf gives true only for "true" in any letter case; other stored text, like
        // "yes", reads as false.
        return Boolean.valueOf(prefs.getProperty(type, widePrefs.getProperty(type,Boolean.toString(defaultValue))));
	}
	
	public File getMessengerDirectory() {
		return messengerDir;
	}
}
