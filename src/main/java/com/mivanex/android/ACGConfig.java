package com.mivanex.android;

import android.app.Activity;
import android.app.Application;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mivanex.android.errors.ACGCrashHandler;
import com.mivanex.android.utils.ACGLogger;
import com.mivanex.android.webclient.ACGWebUtilsHelper;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;
import java.util.Map;

/**
 * Master class for configuring the Wolfgang Android App Essentials.
 * <p>
 * 	The configuration is grouped into nested classes: on-screen logging, credentials, performance monitoring,
 * error handling, web communication, debug logging and email reporting.</p>
 */
public class ACGConfig {
	
	/**
	 * get the current App Essentials version
	 * @return
	 */
	public static String getVersion(){
		// The version string comes from ACGWebUtilsHelper, and this class keeps no copy of it.
		return ACGWebUtilsHelper.getVersion();
	}
	
	/**
	 * update the active activity used by App Essentials. This should be called when a new Activity is created to ensure
	 * the updated Activity context is used through the application.
	 * @param _activity
	 */
	public static void updateActiveActivity(Activity _activity){
		// Replaces the context held by ACGWebUtilsHelper. Call it from each newly created Activity
		// so later work does not keep using an earlier one.
		ACGWebUtilsHelper.setActiveContext(_activity);
	}
	
	/**
	 * Initialize the App Essentials with the given Activity.
	 */
	public static void initialize(Activity _activity){
		// Hands the Activity to ACGWebUtilsHelper.initialize. The nested config classes need no
		// such call, since their defaults are set when each class is loaded.
		ACGWebUtilsHelper.initialize(_activity);
	}
	
	/**
	 * This class contains all of the configuration options that can be used to configure the on-screen log display.
	 * <br/><br/>
	 * By default the following configuration are set:<br/>
	 * - setting useOnScreenLogDisplay = false<br/>
	 * - setting the onScreenDisplayMaxMessages = 20
	*/
	public static class OnScreenLogDisplayConfig {
		/**
		 * Every setting in these nested classes is a static field. Each one is shared across the
		 * whole process and goes back to the default shown here whenever the process starts again.
		 * Setters store their argument with no checks.
		 */
		private static boolean sShouldUseOnScreenDisplay = false;
		/**
		 * Stored as given, so zero or a negative number is not rejected here.
		 */
		private static int sOnScreenDisplayMaxMessages = 20;
		
		/**
		 * Both stay null until setOnScreenLogDisplayUIElements is called, so the getters below can
		 * return null before then.
		 */
		private static TextView sOnScreenDisplayTextView;
		private static ScrollView sOnScreenDisplayScrollView;
		
		public static boolean getUseOnScreenLogDisplay(){
			return sShouldUseOnScreenDisplay;
		}
		
		public static void setUseOnScreenLogDisplay(boolean _useOnScreenDisplay){
			sShouldUseOnScreenDisplay = _useOnScreenDisplay;
		}
		
		public static int getOnScreenLogDisplayMaxMessages(){
			return sOnScreenDisplayMaxMessages;
		}
		
		public static void setOnScreenLogDisplayMaxMessages(int _onScreenDisplayMaxMessages) {
			sOnScreenDisplayMaxMessages = _onScreenDisplayMaxMessages;
		}
		
		public static TextView getOnScreenLogDisplayTextView(){
			return sOnScreenDisplayTextView;
		}
		
		public static ScrollView getOnScreenLogDisplayScrollView(){
			return sOnScreenDisplayScrollView;
		}
		
		/**
		 * Sets both Views at once, and passing null for either clears that one. The references are
		 * kept until the next call replaces them.
		 */
		public static void setOnScreenLogDisplayUIElements(TextView _onScreenLoggingTextView, ScrollView _onScreenLoggingScrollView){
			sOnScreenDisplayTextView = _onScreenLoggingTextView;
			sOnScreenDisplayScrollView = _onScreenLoggingScrollView;
		}
		
	}
	
	/**
	 * This class contains all of the configuration options that can be used to configure how user credentials are persisted and sent.
	 * <br/><br/>
	 * By default the following configuration are set:<br/>
	 * - setPersistsUserCredentials = true<br/>
	 * - setShouldAlwaysSendCredentials = false
	*/
	public static class CredentialsConfig {
		/**
		 * These are flags only. The user name and password themselves are held by
		 * ACGWebUtilsHelper, not in this class.
		 */
		private static boolean sShouldPersistCredentials = true;
		private static boolean sShouldAlwaysSendCredentials = false;
		
		
		/**
		 * gets a setting on how whether or not credentials are stored between app recreates. The default is true.
		 * @return
		 */
		public static boolean getPersistsCredentials(){
			return sShouldPersistCredentials;
		}
		
		/**
		 * if user credentials should persist through app re-creation set this to true.
		 * @param _persistUserCredentials
		 */
		public static void setPersistsUserCredentials(boolean _persistUserCredentials){
			sShouldPersistCredentials = _persistUserCredentials;
		}
		
		/**
		 * if user credentials should always be sent with each request (when credentials exist)
		 * @return
		 */
		public static boolean getShouldAlwaysSendCredentials(){
			return sShouldAlwaysSendCredentials;
		}
		
		/**
		 *  set if user credentials should always be sent with each request (when credentials exist)
		 * @param _shouldAlwaysSendCredentials
		 */
		public static void setShouldAlwaysSendCredentials(boolean _shouldAlwaysSendCredentials){
			sShouldAlwaysSendCredentials = _shouldAlwaysSendCredentials;
		}
		
		/**
		 * gets the user name
		 * @return
		 */
		public static String getUserName(){
			return ACGWebUtilsHelper.getUserName();
		}
		
		/**
		 * gets the password
		 * @return
		 */
		public static String getPassword(){
			return ACGWebUtilsHelper.getPassword();
		}
		
		/**
		 * sets credentials with a user name and password
		 * @param _username
		 * @param _password
		 */
		public static void setCredentials(String _username, String _password){
			// Both values are handed to ACGWebUtilsHelper in one call, and this class stores
			// neither.
			ACGWebUtilsHelper.setCredentials(_username, _password);
		}
	}
	
	/**
	 * This class contains all of the configuration options that can be used to configure the webservice performance monitoring features.
	 * <br/><br/>
	 * By default the following configuration are set:<br/>
	 * - setMonitorPerformance() = true<br/>
	 * - getPreferenceEmailText() = "Webservice Interaction Performance Details"
	*/
	public static class PerformanceMonitorConfig{
		private static boolean sShouldMonitorPerformance = true;
		/**
		 * The getter and setter for this text use the name PreferenceEmailText. Null is stored as
		 * given.
		 */
		private static String sPerformanceEmailText = "Webservice Interaction Performance Details";
		
		/**
		 * gets if the performance of webservice interactions is monitored
		 * @return
		 */
		public static boolean getMonitorPerformance(){
			return sShouldMonitorPerformance;
		}
		
		/**
		 * sets if performance is monitored on webservice calls
		 * @param _monitorPerformance
		 */
		public static void setMonitorPerformance(boolean _monitorPerformance){
			sShouldMonitorPerformance = _monitorPerformance;
		}
		
		/**
		 * gets the text included in the performance details email
		 * @return
		 */
		public static String getPreferenceEmailText(){
			return sPerformanceEmailText;
		}
		
		/**
		 * sets the text included in the performance details email
		 * @param _textToIncludeInEmail
		 */
		public static void setPreferenceEmailText(String _textToIncludeInEmail){
			sPerformanceEmailText = _textToIncludeInEmail; 
		}
		
	}
	
	/**
	 * This class contains all of the configuration options that can be used to configure the error and crash handling features.
	 * <br/><br/>
	 * By default the following configuration are set:<br/>
	 * - setCrashRestartsApp() = true<br/>
	 * - setCrashSendsEmail() = true<br/>
	 * - setWebErrorsShowDialog() = true<br/>
	 * - getWebErrorDialogText() = "Unable to complete your request."<br/>
	 * - getWebAuthShowsLoginDialog() = true<br/>
	 * - getWebAuthDialogText() = "You must login to continue."<br/>
	 * - getWebErrorsDialogShowsReportButton() = false<br/>
	 * - getWebErrorsAutoReport() = true
	*/
	public static class ErrorConfig {
		/**
		 * The first six fields govern web-request errors and their dialogs. The last two govern
		 * app crashes.
		 */
		private static boolean sWebErrorsShouldShowDialog = true;
		private static String sDialogErrorString = "Unable to complete your request.";
		private static boolean sAuthErrorsShouldShowLoginDialog = true;
		private static String sAuthDialogErrorString = "You must login to continue.";
		private static boolean sErrorDialogHasReportButton = false;
		private static boolean sErrorDialogAutomaticallyEmailsReport = true;
		
		private static boolean sCrashShouldRestartApp = true;
		private static boolean sCrashShouldSendEmail = true;
		
		public static boolean getWebErrorsShowDialog()
		{
			return sWebErrorsShouldShowDialog;
		}

		public static void setWebErrorsShowDialog(boolean showErrorDialog)
		{
			sWebErrorsShouldShowDialog = showErrorDialog;
		}
		
		public static String getWebErrorDialogText()
		{
			return sDialogErrorString;
		}

		public static void setWebErrorDialogText(String dialogText)
		{
			sDialogErrorString = dialogText;
		}

		public static boolean getWebAuthShowsLoginDialog()
		{
			return sAuthErrorsShouldShowLoginDialog;
		}

		public static void setWebAuthShowsLoginDialog(boolean showLoginDialog)
		{
			sAuthErrorsShouldShowLoginDialog = showLoginDialog;
		}

		public static String getWebAuthDialogText()
		{
			return sAuthDialogErrorString;
		}

		public static void setWebAuthDialogText(String dialogText)
		{
			sAuthDialogErrorString = dialogText;
		}

		public static boolean getWebErrorsDialogShowsReportButton()
		{
			return sErrorDialogHasReportButton;
		}

		/**
		 * The argument sets the report-button flag read by getWebErrorsDialogShowsReportButton.
		 */
		public static void setWebErrorsDialogShowsReportButton(boolean showReportButton)
		{
			sErrorDialogHasReportButton = showReportButton;
		}
		
		public static boolean getWebErrorsAutoReport()
		{
			return sErrorDialogAutomaticallyEmailsReport;
		}

		/**
		 * Sets the flag read by getWebErrorsAutoReport. It is independent of whether the dialog
		 * shows a report button.
		 */
		public static void setWebErrorsAutoReport(boolean autoReportWebErrors)
		{
			sErrorDialogAutomaticallyEmailsReport = autoReportWebErrors;
		}
		
		/**
		 * gets if the app restarts after a crash 
		 * @return
		 */
		public static boolean getCrashRestartsApp(){
			return sCrashShouldRestartApp;
		}
		
		/**
		 * sets if the app restarts after a crash
		 * @param _crashShouldRestart
		 */
		public static void setCrashRestartsApp(boolean _crashShouldRestart){
			sCrashShouldRestartApp = _crashShouldRestart;
		}
		
		/**
		 * gets the setting for if a crash will trigger an email to be sent
		 * @return
		 */
		public static boolean getCrashSendsEmail(){
			return sCrashShouldSendEmail;
		}
		
		/**
		 * sets the setting for if a crash will trigger an email
		 * @param _crashShouldSendEmail
		 */
		public static void setCrashSendsEmail(boolean _crashShouldSendEmail){
			sCrashShouldSendEmail = _crashShouldSendEmail;
		}
		
		/**
		 * set the crash handler to handle and recover from crashes. An Activity to restart and the Application that the crash handler should watch
		 * should be called.
		 * <br/>
		 * @param _activityToRestart
		 * @param _contextToMonitorCrashes
		 */
		public static void setCrashRestartProperties(Activity _activityToRestart, Application _contextToMonitorCrashes){
			// The Activity goes to setRestartIntent before the Application goes to
			// setCrashHandler. The crash flags above are separate settings and are not passed
			// along by this call.
			ACGCrashHandler.setRestartIntent(_activityToRestart);
			ACGCrashHandler.setCrashHandler(_contextToMonitorCrashes);
		}
	}
	
	/**
	 * This class contains all of the configuration options that can be used to configure the web communications library.
	 * <br/><br/>
	 * By default the following configuration are set:<br/>
	 * - getCheckInternetBeforeExecution() = true<br/>
	 * - getIgnoreSSLErrors() = false<br/>
	 * - getRequestTimeout() = -1<br/>
	 * - getMaxRedirects() = -1<br/>
	 * - getAllowCircularRedirects() = false<br/>
	 * - getEncodingType() = "UTF-8"
	*/
	public static class WebConfig{
		private static boolean sCheckNetworkActivity = true;
		private static boolean sIgnoreSSLErrors = false;
		/**
		 * Milliseconds. The default is -1, and any int is stored, including 0 and other negatives.
		 */
		private static int sMaxTimeout = -1;

		/**
		 * The default is -1. Like the timeout, this value is stored without a range check.
		 */
		private static int sMaxRedirects = -1;
		private static boolean sAllowCircularRedirects = false;
		
		/**
		 * Held as a charset name string and not checked against the charsets the platform
		 * supports.
		 */
		private static String sEncodingType = "UTF-8";
		
		/**
		 * gets a check whether or internet connectivity is checked before the execution of a web request
		 * @return
		 */
		public static boolean getCheckInternetBeforeExecution(){
			return sCheckNetworkActivity;
		}
		
		/**
		 * sets if internet connectivity is checked before the execution of a web request. The default is true.
		 * @param _checkNetworkExecution
		 */
		public static void setCheckInternetBeforeExecution(boolean _checkNetworkExecution){
			sCheckNetworkActivity = _checkNetworkExecution;
		}
		
		/**
		 * gets a flag on whether or not SSL errors are ignored when interacting with a webservice. the default is false.
		 * @return
		 */
		public static boolean getIgnoreSSLErrors(){
			return sIgnoreSSLErrors;
		}
		
		/**
		 * sets if SSL errors are ignored when interacting with a webservice. The default is false. WARNING: This should only be done during development
		 * and never done in production.
		 * @param _ignoreSSLErrors
		 */
		public static void setIgnoreSSLErrors(boolean _ignoreSSLErrors){
			sIgnoreSSLErrors = _ignoreSSLErrors;
		}
		
		/**
		 * gets an SSL cert that will be used when making a secure connection to a web service
		 * @return
		 */
		public static KeyStore getCustomSSlCert(){
			// The KeyStore is held by ACGWebUtilsHelper. This returns whatever it currently holds.
			return ACGWebUtilsHelper.getCustomKeyStore();
		}
		
		/**
		 * sets a custom SSL cert that will be used when making a secure connection to a web service
		 * @param _alias
		 * @param _inStream
		 * @throws KeyStoreException
		 * @throws NoSuchProviderException
		 * @throws CertificateException
		 * @throws NoSuchAlgorithmException
		 * @throws IOException
		 */
		public static void setCustomSSLCert(String _alias, InputStream _inStream) throws KeyStoreException, NoSuchProviderException, CertificateException, NoSuchAlgorithmException, IOException{
			// ACGWebUtilsHelper reads the certificate from the stream under the given alias. The
			// declared exceptions are not caught here and reach the caller.
			ACGWebUtilsHelper.setCustomSSLCert(_alias, _inStream);
		}
		
		/**
		 * gets the request time out for a web call in milliseconds. The default is -1.
		 * @return
		 */
		public static int getRequestTimeout(){
			return sMaxTimeout;
		}
		
		/**
		 * sets the request time out for a web call in milliseconds. The default is -1.
		 * @param _requestTimeout
		 */
		public static void setRequestTimeout(int _requestTimeout){
			sMaxTimeout = _requestTimeout;
		}
		
		/**
		 * gets the max number of redirects. The default is -1.
		 * @return
		 */
		public static int getMaxRedirects(){
			return sMaxRedirects;
		}
		
		/**
		 * sets the max number of redirects. The default is -1.
		 * @param _maxRedirects
		 */
		public static void setMaxRedirects(int _maxRedirects){
			sMaxRedirects = _maxRedirects;
		}
		
		/**
		 * gets whether or not circular redirects are allowed. The default is false.
		 * @return
		 */
		public static boolean getAllowCircularRedirects(){
			return sAllowCircularRedirects;
		}
		
		/**
		 * sets whether or not circular redirects are allowed. The default is false.
		 * @param _allowCircularRedirects
		 */
		public static void setAllowCircularRedirects(boolean _allowCircularRedirects){
			sAllowCircularRedirects = _allowCircularRedirects;
		}
		
		public static String getEncodingType(){
			return sEncodingType;
		}
		
		public static void setEncodingType(String _encodingType){
			sEncodingType = _encodingType;
		}
		
		public static Map<String, String> getDefaultHeaders(){
			// Headers are kept by ACGWebUtilsHelper, not in this class.
			return ACGWebUtilsHelper.getDefaultHeaders();
		}
		
		public static void setDefaultHeader(String _headerName, String _headerValue){
			// Sets one header per call, so call once for each header name.
			ACGWebUtilsHelper.setDefaultHeader(_headerName, _headerValue);
		}
	}
	
	/**
	 * This class contains all of the configuration options that can be used to configure the logging library.
	 * <br/><br/>
	 * By default the logging level is INFO.
	*/
	public static class DebugConfig {
		/**
		 * Stays INFO until changed. Null is stored as given.
		 */
		private static ACGLogger.LOG_LEVEL sLoggingLevel = ACGLogger.LOG_LEVEL.INFO;
		
		/**
		 * gets the logging level
		 * @return
		 */
		public static ACGLogger.LOG_LEVEL getLoggingLevel(){
			return sLoggingLevel;
		}
		
		/**
		 * sets the logging level
		 * @param _logLevel
		 */
		public static void setLoggingLevel(ACGLogger.LOG_LEVEL _logLevel){
			sLoggingLevel = _logLevel;
		}
	}
	
	/**
	 * This class contains all of the configuration options that can be used to configure the email sending library.
	 * <br/><br/>
	 * By default the following subject lines are set:<br/>
	 * - crash: "Test app has crashed."<br/>
	 * - web error: "Test App - Error Encountered"<br/>
	 * - debug: "Test App - Debug"
	*/
	public static class EmailConfig {
		/**
		 * Each category has its own recipients, CC list and subject. CC lists start as null,
		 * meaning no CC'd recipient.
		 */
		private static String sCrashRecipients = "reports@mail.example";
		private static String sCrashCCs = null;
		
		private static String sWebRecipients = "reports@mail.example";
		private static String sWebCCs = null;
		
		private static String sDebugRecipients = "reports@mail.example";
		private static String sDebugCCs = null;
		
		private static String sCrashSubject = "Test app has crashed.";
		private static String sWebSubject = "Test App - Error Encountered";
		private static String sDebugSubject = "Test App - Debug";
		
		/**
		 * This address is passed with the password to the sender object and is also used as the
		 * sender of each message in ACGEmailWrapper.sendEmail.
		 */
		private static String sEmailSenderEmail = "sender@mail.example";
		private static String sEmailSenderPassword = "YOUR_EMAIL_PASSWORD";
		
		/**
		 * gets the subject line that will be used when a crash report is emailed
		 * @return
		 */
		public static String getCrashSubjectLine(){
			return sCrashSubject;
		}
		
		/**
		 * gets recipients that will receive a crash report
		 * @return
		 */
		public static String getCrashRecipients(){
			return sCrashRecipients;
		}
		
		/**
		 * gets who is CC'd on a crash report
		 * @return
		 */
		public static String getCrashCCs(){
			return sCrashCCs;
		}
		
		/**
		 * sets the recipients, subject line and CCs for all Crash emails
		 * @param _emailSubjectLine 
		 * @param _emailRecipients
		 * @param _emailCCs leave this null if there is no CC'd recipient and do not leave an empty string.
		 * <br/>
		 * WARNING: DO NOT SET THE CCs or RECIPIENTS TO AN EMPTY STRING. IF YOU EVER WANT TO CLEAR THE CC LIST SET IT TO NULL.
		 */
		public static void setCrashEmailDetails(String _emailSubjectLine, String _emailRecipients, String _emailCCs){
			sCrashSubject = _emailSubjectLine;
			sCrashRecipients = _emailRecipients;
			sCrashCCs = _emailCCs;
		}
		
		/**
		 * gets the subject line that will be used when a web error is emailed
		 * @return
		 */
		public static String getWebErrorSubjectLine(){
			return sWebSubject;
		}
		
		/**
		 * gets recipients that will receive a web error report
		 * @return
		 */
		public static String getWebErrorRecipients(){
			return sWebRecipients;
		}
		
		/**
		 *gets who is CC'd on a web error report
		 * @return
		 */
		public static String getWebErrorCCS(){
			return sWebCCs;
		}
		
		/**
		 * sets the recipients, subject line and CCs for all web error emails
		 * @param _emailSubjectLine 
		 * @param _emailRecipients
		 * @param _emailCCs leave this null if there is no CC'd recipient and do not leave an empty string.
		 * <br/>
		 * WARNING: DO NOT SET THE CCs OR RECIPIENTS TO AN EMPTY STRING. IF YOU EVER WANT TO CLEAR THE CC LIST SET IT TO NULL.
		 */
		public static void setWebErrorDetails(String _emailSubjectLine, String _emailRecipients, String _emailCCs){
			sWebSubject = _emailSubjectLine;
			sWebRecipients = _emailRecipients;
			sWebCCs = _emailCCs;
		}
		
		/**
		 * gets the debug logging subject line used when sending a debug report
		 * @return
		 */
		public static String getDebugSubjectLine(){
			return sDebugSubject;
		}
		
		/**
		 * gets recipients that will receive a debug log report
		 * @return
		 */
		public static String getDebugRecipients(){
			return sDebugRecipients;
		}
		
		/**
		 * gets who is CC'd on debug reports.
		 * @return
		 */
		public static String getDebugCCs(){
			return sDebugCCs;
		}
		
		/**
		 * sets the subject line used in generated emails when a debug log is sent
		 * @param _emailSubjectLine
		 */
		public static void setDebugSubject(String _emailSubjectLine){
			// Changes only the subject. Recipients and CCs for debug emails stay as they are.
			sDebugSubject = _emailSubjectLine;
		}
		
		/**
		 * sets the recipients, subject line and CCs for all debug emails
		 * @param _emailSubjectLine 
		 * @param _emailRecipients
		 * @param _emailCCs leave this null if there is no CC'd recipient and do not leave an empty string.
		 * <br/>
		 * WARNING: DO NOT SET THE CCs OR RECIPIENTS TO AN EMPTY STRING. IF YOU EVER WANT TO CLEAR THE CC LIST SET IT TO NULL.
		 */
		public static void setDebugDetails(String _emailSubjectLine, String _emailRecipients, String _emailCCs){
			sDebugSubject = _emailSubjectLine;
			sDebugRecipients = _emailRecipients;
			sDebugCCs = _emailCCs;
		}
		
		/**
		 * Use this if you want all of your emails sent to the same person/group. This will set the recipients for crashes, debugs and web errors
		 * @param _emailRecipients
		 */
		public static void setRecipientsForAllEmails(String _emailRecipients){
			// Only recipients change. Subjects and CC lists of all three categories are left as
			// they are.
			sCrashRecipients = _emailRecipients;
			sDebugRecipients = _emailRecipients;
			sWebRecipients = _emailRecipients;
		}
		
		/**
		 * gets the email to send the email from
		 * @return
		 */
		public static String getEmailSenderEmail(){
			return sEmailSenderEmail;
		}
		
		/**
		 * gets the email sender password
		 * @return
		 */
		public static String getEmailSenderPassword(){
			return sEmailSenderPassword;
		}
		
		/**
		 * sets the sender email and its password
		 * @param _emailSender
		 * @param _emailPassword
		 */
		public static void setEmailSenderEmail(String _emailSender, String _emailPassword){
			// Address and password are always replaced together.
			sEmailSenderEmail = _emailSender;
			sEmailSenderPassword = _emailPassword;
		}
	}

}
