package com.ixdedor.client.publisher.prefs;

import com.ixdedor.client.publisher.AccountSettings;
import com.ixdedor.client.publisher.Activator;
import com.ixdedor.client.publisher.utils.Constants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Preference property manager.  Used for preferences that cannot be implemented
 * using the platform.
 */
public class IQPrefManager implements Constants {
	
	//properties file identifiers
	public static final String PROP_FILENAME = "ixdedor.properties";
	/**
	 * Files whose stored "propVersion" is below this number go through migrateProperties() once on
	 * load. Migration currently only stamps this number into the file and saves it.
	 */
	private static int CURRENT_PROP_VERSION = 3; //latest version @see setPropertiesVersion()
	/**
	 * Every call to getInstance(String) replaces this, so all static accessors read and write the
	 * file of the customer selected last.
	 */
	private static IQPrefManager instance = null;
	
	//properties managed
	private final Properties properties = new Properties();
	private final File propertiesFile;
	private static final String PREF_PROP_VERSION = "propVersion";
	private static final String PREF_STUDIO = "studio";//$NON-NLS-1$
	private static final String PREF_LABID = "labid";//$NON-NLS-1$
	private static final String PREF_LABVERSION = "labversion";//$NON-NLS-1$
	private static final String PREF_INIT_MESSAGE_ID = "initMessageID";
	private static final String PREF_SUPRESS_GALLERY_NO_IMAGES_WARNING = "supressGalleryNoImages";
	private static final String PREF_GALLERY_TEMPLATE_WORKFLOW = "galleryTemplateWorkflow";
	private static final String PREF_GALLERY_TEMPLATE_WELCOME_MESSAGE = "galleryTemplateWelcomeMessage";
	private static final String PREF_GALLERY_TEMPLATE_WATERMARK = "galleryTemplateWatermark";
	private static final String PREF_GALLERY_TEMPLATE_WATERMARK_POSITION = "galleryTemplateWatermarkPosition";
	private static final String PREF_GALLERY_TEMPLATE_WATERMARK_TYPE = "galleryTemplateWatermarkType";
	private static final String PREF_HAS_REGISTERED = "hasRegistered";
	
	private static final String HIDDEN_PREF_AUTO_ROTATE_IMAGES = "autoRotateImages";
	
	/**
	 * Shall getInstance(String) be called before any other methods in the singleton, selects the appropriate
	 * property file to use and loads it.
	 * 
	 * @param custID	the customer logging in
	 * @return the new instance
	 */
	public static IQPrefManager getInstance(String custID) {
		// Each customer gets its own folder under WORKSPACE_PATH, named by the customer ID. mkdir
		// creates only this last level, so WORKSPACE_PATH must already exist.
		File propertiesFolder = new File(WORKSPACE_PATH, custID);
		if( !propertiesFolder.exists() )
			propertiesFolder.mkdir();
		File file = new File(propertiesFolder, PROP_FILENAME);
		// The instance is assigned before loadProperties() runs. Loading can migrate, and
		// migration goes through getInstance() and saveProperties(), which both read this static
		// field.
		instance = new IQPrefManager(file);
		instance.loadProperties();
		return instance;
	}
	
	/**
	 * Lazily restores the instance for the last logged-in customer. It stays null while the
	 * recorded customer ID is empty. Callers dereference the result directly, so a customer must
	 * have logged in before any accessor that uses this is called.
	 */
	private static IQPrefManager getInstance() {
		
		if(instance == null) {
			String custID = AccountSettings.getInstance().getLastLoginCustID();
			if(!"".equals(custID))
				instance = IQPrefManager.getInstance(custID);
		}
		return instance;
	}
	
	/**
	 * Only creates an empty file. Loading is left to getInstance(String), so the static instance
	 * is already set when migration runs.
	 */
	private IQPrefManager(File propertiesFile) {
		this.propertiesFile = propertiesFile;

		//create an empty file if none exists yet
		if(!propertiesFile.exists()) {
			try {
				// A failed create is only logged. loadProperties() then fails to open the file and
				// logs again, leaving the properties empty so every getter returns its default.
				propertiesFile.createNewFile();
			} catch (IOException e) {
				Activator.getDefault().getLog().log(new Status(IStatus.ERROR, "com.ixdedor.client.publisher", e.getLocalizedMessage(), e));
			}
		}
			
	}
	
	/**
	 * @return properties current properties file
	 */
	public File getPropertiesFile() {
		return propertiesFile;
	}
	
	/**
	 * Called by getInstance(String), local and singleton data in same state
	 */
	private void loadProperties() {
		try {
			FileInputStream in = new FileInputStream(propertiesFile);
			try {
				//perform migration after loading properties
				properties.load(in);
				// A file without "propVersion" counts as version 0. A freshly created empty file
				// is therefore migrated and written straight away with the current version. A
				// non-numeric stored version throws NumberFormatException, which the catches below
				// do not handle.
				if(getPropertiesVersion() < CURRENT_PROP_VERSION)
					migrateProperties();
			} finally {
				in.close();
			}
			} catch (FileNotFoundException e) {
				Activator.getDefault().getLog().log(new Status(IStatus.ERROR, "com.ixdedor.client.publisher", e.getLocalizedMessage(), e));
			} catch (IOException e) {
				Activator.getDefault().getLog().log(new Status(IStatus.ERROR, "com.ixdedor.client.publisher", e.getLocalizedMessage(), e));
		}
	}
	
	/**
	 * Saves every data set
	 */
	private static void saveProperties(){
		try {
			// Every setter rewrites the whole file from the in-memory properties.
			FileOutputStream out = new FileOutputStream(getInstance().propertiesFile);
			try {
				// The plugin version is written as the file's header comment.
				getInstance().properties.store(out, Activator.getVersion()); 
			} finally {
				out.close();
			}
		} catch (FileNotFoundException e) {
			Activator.getDefault().getLog().log(new Status(IStatus.ERROR, "com.ixdedor.client.publisher", e.getLocalizedMessage(), e));
		} catch (IOException e) {
			Activator.getDefault().getLog().log(new Status(IStatus.ERROR, "com.ixdedor.client.publisher", e.getLocalizedMessage(), e));
		}
	}
	
	
	/**
	 * Brings properties from an older version up to the current version.
	 */
	private void migrateProperties() {
		setPropertiesVersion();
	}
	
	/**
	 * Gets and returns the properties current version from the properties file
	 * 
	 * @return propertiesVersion
	 */
	private int getPropertiesVersion(){
		// Reads the static instance rather than this object. The two are the same during loading,
		// because loadProperties() runs only after the instance is set.
		return Integer.parseInt(getInstance().properties.getProperty(PREF_PROP_VERSION, "0"));
	}
	
		
	/**
	 * Helper method to set property version to CURRENT_PROP_VERSION, saves properties
	 * 
	 */
	private void setPropertiesVersion(){
		getInstance().properties.setProperty(PREF_PROP_VERSION, Integer.toString(CURRENT_PROP_VERSION));
		saveProperties();
	}

	
	/**
	 * Gets the last logged in Studio Name.
	 * 
	 * @return The studio name
	 */
	public String getStudioName() {
		return getInstance().properties.getProperty(PREF_STUDIO, "");
	}

	/**
	 * Sets the last logged in Studio Name.
	 * 
	 * @param studioName The studio name
	 */
	public void setStudioName(String studioName) {
		getInstance().properties.setProperty(PREF_STUDIO, studioName);
		saveProperties();
	}
	
	/**
	 * Gets the last logged in Lab ID (hidden, cached information).
	 * 
	 * @return The lab id
	 */
	public int getLabId() {
		// Unlike most accessors, this reads this object's properties directly. It agrees with the
		// static accessors only while this object is the current instance.
		return Integer.parseInt(properties.getProperty(PREF_LABID, "0"));
	}

	/**
	 * Sets the last logged in studio's lab ID
	 * 
	 * @param labId The lab id
	 */
	public void setLabId(int labId) {
		properties.setProperty(PREF_LABID, Integer.toString(labId));
		saveProperties();
	}
	
	/**
	 * Gets the version of last logged in studio's previous lab.
	 * Defaults to 0.
	 * 
	 * @return The version of last lab
	 */
	public int getLabVersion() {
		return Integer.parseInt(properties.getProperty(PREF_LABVERSION, "0"));
	}

	/**
	 * Sets the last logged in studio's lab version. 
	 * 
	 * @param labVersion The version of last lab
	 */
	public void setLabVersion(int labVersion) {
		properties.setProperty(PREF_LABVERSION, Integer.toString(labVersion));
		saveProperties();
	}
	
	/**
	 * Gets the last viewed MessageID.  <b>This option is not displayed to the user</b>.
	 * 
	 * @return The last viewed message id, 0 if none
	 */
	public static int getInitMessageID() {
		// Static, so it uses the current customer's instance, loading it if needed. A non-numeric
		// stored value throws NumberFormatException.
		return Integer.parseInt(
				getInstance().properties.getProperty(PREF_INIT_MESSAGE_ID, "0"));
	}

	/**
	 * Sets the most recent messageID
	 * 
	 * @param initMessageID The most recent message id
	 */
	public static void setInitMessageID(int initMessageID) {
		getInstance().properties.setProperty(PREF_INIT_MESSAGE_ID, Integer.toString(initMessageID));
		saveProperties();
	}
	
	/**
	 * Default to false
	 * 
	 * @return true if the no image warning is suppressed
	 */
	public boolean getSuppressGalleryNoImagesWarning(){
		return Boolean.parseBoolean(getInstance().properties.getProperty(
				PREF_SUPRESS_GALLERY_NO_IMAGES_WARNING, Boolean.FALSE.toString()));
	}
	
	/**
	 * Sets the display of the no image warning
	 * 
	 * @param value true to suppress the warning
	 */
	public void setSuppressGalleryNoImagesWarning(boolean value){
		getInstance().properties.setProperty(PREF_SUPRESS_GALLERY_NO_IMAGES_WARNING, Boolean.toString(value));
		saveProperties();
	}
	

	/**
	 * Set boolean value to store whether a customer had completed the
	 * intitial app setup (i.e. accepted terms and filled out customer information).
	 * @param value - pass in true if setup complete
	 */
	public void setHasRegistered(boolean value) {
		properties.setProperty(PREF_HAS_REGISTERED, Boolean.toString(value));
		saveProperties();
	}
	
	/**
	 * Returns whether a customer had completed the
	 * intitial app setup (i.e. accepted terms and filled out customer information).
	 * 
	 * @return true if initial setup has already been completed
	 */
	public Boolean isRegistered() {
		// Any stored value other than "true" (case-insensitive) counts as not registered.
		return Boolean.valueOf(properties.getProperty(PREF_HAS_REGISTERED, Boolean.toString(false)));
	}
	
	
	/**
	 * Gets the gallery welcome message
	 * @return - welcome message
	 */
	public static String getWelcomeMessage() {
		// There is no default, so this returns null when no welcome message has been saved.
		return getInstance().properties.getProperty(PREF_GALLERY_TEMPLATE_WELCOME_MESSAGE);
	}
	
	/**
	 * Sets the gallery welcome message
	 * @param welcomeMessage - welcome message to set
	 */
	public static void setWelcomeMessage(String welcomeMessage) {
		// A null message throws NullPointerException, because Properties rejects null values.
		getInstance().properties.setProperty(PREF_GALLERY_TEMPLATE_WELCOME_MESSAGE, welcomeMessage);
		saveProperties();
	}
	
	/**
	 * Auto rotates new images
	 * <b>Not User Editable</b>, saved in the preference store and defaults to true
	 * @return true to auto rotate. false, otherwise
	 */
	public static boolean getAutoRotateImages() {
		// This value lives in the platform preference store, not in the per-customer properties
		// file, so it is shared by all customers.
		IPreferenceStore prefStore = Activator.getDefault().getPreferenceStore();
		// Writes true on the first read, so the default is persisted rather than held as a store
		// default.
		if(!prefStore.contains(HIDDEN_PREF_AUTO_ROTATE_IMAGES))
			prefStore.setValue(HIDDEN_PREF_AUTO_ROTATE_IMAGES, true);
		return prefStore.getBoolean(HIDDEN_PREF_AUTO_ROTATE_IMAGES);
	}
	
}
