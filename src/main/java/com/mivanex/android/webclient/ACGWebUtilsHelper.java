package com.mivanex.android.webclient;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.mivanex.android.ACGConfig;
import com.mivanex.android.performance.ACGPerformanceManager;
import com.mivanex.android.utils.ACGLogger;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide static state shared by every request: credentials, the custom trust store, default
 * headers and the current Activity.
 */
public class ACGWebUtilsHelper {
	private static String sWebUserName = null;
	private static String sWebPassword = null;
	/**
	 * Held weakly so this static field does not keep a finished Activity alive; get() may return
	 * null once it has been collected.
	 */
	private static WeakReference<Activity> sActiveContext = null;
	private static KeyStore sCustomKeyStore = null;
	private static final String CREDENTIALS_FILE = "ACG-Creds.txt";
	private static final String CREDS_USERNAME = "username";
	private static final String CREDS_PASSWORD = "password";
	private static Map<String, String> sDefaultHeaders = new HashMap<String, String>();

	public static final String VERSION_NAME = "1.1.0.0";

	/*
	  Add whatever additional default headers you want your queries to have here :)
	 */
	public static void setDefaultHeader(String _name, String _value) {
		// A null map passed to setDefaultHeaders makes this put throw a NullPointerException.
		sDefaultHeaders.put(_name, _value);
	}

	public static Map<String, String> getDefaultHeaders() {
		// Returns the live map, so changes made by the caller alter the defaults for every later
		// request.
		return sDefaultHeaders;
	}

	public static void setDefaultHeaders(Map<String, String> _defaultHeaders) {
		sDefaultHeaders = _defaultHeaders;
	}

	public static String getVersion(){
		return VERSION_NAME;
	}

	/**
	 * Gets the custom SSL KeyStore object used by AGC to connect via HTTPS.
	 * @return The KeyStore object used by AGC to make HTTPS connections to servers with certificates not in the system trust store.
	 */
	public static KeyStore getCustomKeyStore() {
		return sCustomKeyStore;
	}

	/**
	 * Sets a custom SSL KeyStore object for use in AGC to connect via HTTPS.
	 * @param _keystore The KeyStore with SSL certificates needed.
	 */
	public static void setCustomKeyStore(KeyStore _keystore) {
		sCustomKeyStore = _keystore;
	}

	/**
	 * Get the username currently set for use with basic authentication HTTP or HTTPS requests.
	 * @return The username set in the application.
	 */
	public static String getUserName() {
		return sWebUserName;
	}

	/**
	 * Get the password currently set for use wtih basic authentication HTTP or HTTPS requests.
	 * @return The password set in the application.
	 */
	public static String getPassword() {
		return sWebPassword;
	}

	/**
	 * Sets a custom SSL certificate as an CACert for the AGCKeyStore
	 * @param alias The alias for the SSL certificate
	 * @param _inStream The inputstream for the SSL certificate
	 * @throws KeyStoreException if the keystore is not set properly
	 * @throws NoSuchProviderException if the BC provider does not exist
	 * @throws CertificateException if the certificate is not able to be added to the certificate store properly.
	 * @throws NoSuchAlgorithmException if the keystore's integrity algorithm is not available.
	 * @throws IOException if the certificate can not be read properly.
	 */
	public static void setCustomSSLCert(String alias, InputStream _inStream) throws KeyStoreException, NoSuchProviderException, CertificateException, NoSuchAlgorithmException, IOException {
		// The BKS store from the BC provider is created on first use only, so later certificates
		// join the same store.
		if(getCustomKeyStore() == null){
			setCustomKeyStore(KeyStore.getInstance("BKS", "BC"));
			// A KeyStore must be loaded before entries can be set; loading with null creates an
			// empty store.
			getCustomKeyStore().load(null, null);
		}
		CertificateFactory cf = CertificateFactory.getInstance("X.509", "BC");
		// Reads one certificate from the stream and leaves the stream open; closing it is up to
		// the caller.
		Certificate ca = cf.generateCertificate(_inStream);
		// Reusing an alias that already holds a trusted certificate replaces that certificate.
		getCustomKeyStore().setCertificateEntry(alias, ca);
	}

	/**
	 * Sets the current active Activity so that AGC can properly perform actions of the UI thread.
	 * <br/>This is VERY IMPORTANT to be for properly calling back to the UI thread after connecting to a web server. As long as you are wise and call this
	 * static method somewhere (onResume ()) in your main Activity
	 * you should be free to make Async web calls and always end up back on the UI thread. Otherwise the callback will be performed on the background thread.
	 * @param _newContext The current main context of your application.
	 */
	public static void setActiveContext(Activity _newContext) {
		// Passing null clears the reference, so getActiveContext returns null until an Activity is
		// set again.
		if (_newContext != null) {
			sActiveContext = new WeakReference<Activity>(_newContext);
		} else {
			sActiveContext = null;
		}
	}

	/**
	 * Gets the stored Context for the UI thread being executed.
	 * @return Activity or null if no Context is set.
	 */
	public static Activity getActiveContext() {
		// Returns null both when nothing was set and when the Activity has been collected, and
		// logs a warning in either case.
		Activity toReturn = null;
		if (sActiveContext != null) {
			toReturn = sActiveContext.get();
			if (toReturn != null) {
				return toReturn;
			}
		}
		ACGLogger.Log(ACGLogger.LOG_LEVEL.WARNING, "Attempted to get active context, but active context is null.  Please set the active context before trying to use advanced features.");

		return toReturn;
	}

	/**
	 * Initializes monitoring activities. This should be called in the activities onResume ()
	 * or else auto-monitoring cannot be performed.
	 * @param _activeContext The current activity context to be associated with the monitor. Can be null, but Async activities will return on the background thread.
	 */
	public static void initialize(Activity _activeContext) {
		// Set first, because both checks below depend on the context being available.
		setActiveContext(_activeContext);
		if (ACGConfig.PerformanceMonitorConfig.getMonitorPerformance() && getActiveContext() != null) {
			ACGPerformanceManager.initialize();
		}
		if (ACGConfig.CredentialsConfig.getPersistsCredentials() && getActiveContext() != null) {
			SharedPreferences creds = getActiveContext().getSharedPreferences(CREDENTIALS_FILE, Context.MODE_PRIVATE);
			// Missing entries come back as null.
			ACGConfig.CredentialsConfig.setCredentials(creds.getString(CREDS_USERNAME, null), creds.getString(CREDS_PASSWORD, null));
		}
	}

	/**
	 * Sets the credentials to be using in AGC for basic authentication HTTP Authentication needs.
	 * <br/>If the credentialsconfig is set to persist, these credentials will be saved in shared preferences.
	 * @param _username The Username that corresponds to the password set.
	 * @param _password The password that corresponds to the username set.
	 */
	public static void setCredentials(String _username, String _password) {
		// The in-memory values are always updated, even when they cannot be persisted below.
		sWebUserName = _username;
		sWebPassword = _password;
		// Without an active Activity the values are not saved, even if persistence is switched on.
		if (ACGConfig.CredentialsConfig.getPersistsCredentials() && getActiveContext() != null) {
			SharedPreferences creds = getActiveContext().getSharedPreferences(CREDENTIALS_FILE, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = creds.edit();
			editor.putString(CREDS_USERNAME, sWebUserName);
			editor.putString(CREDS_PASSWORD, sWebPassword);
			// commit writes synchronously on the calling thread; its boolean result is not
			// checked.
			editor.commit();
		}
	}
}
