/*
 * Holds state and helpers shared across the whole app. onCreate stores the application context in
 * a static field, and getAppContext and every preference method read that field, so none of them
 * may run before onCreate. The signed-in User, selected Machine, Promotion, PaymentURL and
 * Currency live in public static fields that fragments read and write directly. Login data is kept
 * in one private preferences file: loadUserCredentials and deleteUserCredentials handle four keys,
 * saveUserCredentials writes three of them, and the logged-in-before flag is a separate key that
 * deletion leaves in place.
 */
package com.bellalin.application;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.bellalin.entities.Machine;
import com.bellalin.entities.Promotion;
import com.bellalin.entities.User;
import com.bellalin.entities.VirtualCard;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The main application, exposes properties and methods app-wide.
 * 
 */
public class BellalinApplication extends Application {
	
    // =========================================================================
    // Fields
    // =========================================================================
	
	private static Context mContext;
    
    /**
     * Name of the single private preferences file shared by every read and write below.
     */
    private static final String PREFS_FILE = "data";
    
    public static final int PAYMENT_REQUESTED = 1;
    public static final int CREATE_USER = 2;
    
    /**
     * Shared session user; the add-funds fragments read its Token.Value and
     * AccountMinimumPurchaseAmount and update its AccountBalance in place.
     */
    public static User User;
    
    public static Machine Machine;
    
    public static Promotion Promotion;
    
    /**
     * Set before AddFundsWebViewFragment is created, which loads this address when it builds its
     * view.
     */
    public static String PaymentURL;
    
    /**
     * Single-character currency symbol produced by setCurrencyType; stays null until a code
     * matches.
     */
    public static String Currency;
    
    public static VirtualCard VirtualCard;

    @Override
    public void onCreate() {

        super.onCreate();        
    	// Every static helper depends on this assignment, so they would throw a
    	// NullPointerException if called before the application is created.
    	mContext = getApplicationContext();
        
    }
    
    // =========================================================================
    // Getters / Setters
    // =========================================================================

    public static BellalinApplication getAppContext() {
        // The cast holds because the stored value comes from getApplicationContext on this
        // Application; before onCreate it returns null.
        return (BellalinApplication) mContext;
    }   
    
    public static void setUserEverLoggedIn(boolean _loggedInBefore){
    	// Reopens the same preferences file on every call rather than caching it, so each helper
    	// only needs mContext.
    	final SharedPreferences prefs = mContext.getSharedPreferences(
    			PREFS_FILE, MODE_PRIVATE);
    	final SharedPreferences.Editor editor = prefs.edit();
    	editor.putBoolean("logged_in_before", _loggedInBefore);
    	// apply writes to disk asynchronously, but a following checkUserEverLoggedIn in the same
    	// process already sees the new value.
    	editor.apply();
    }
    
    public static boolean checkUserEverLoggedIn(){
    	     	
    	final SharedPreferences prefs = mContext.getSharedPreferences(
    			PREFS_FILE, MODE_PRIVATE);
    	
    	// Defaults to false when the key was never written or the file is new.
    	return prefs.getBoolean("logged_in_before", false);
    	
    }
    
    public static void saveUserCredentials(User _user){
    	final SharedPreferences prefs = mContext.getSharedPreferences(
    			PREFS_FILE, MODE_PRIVATE);
    	
    	final SharedPreferences.Editor editor = prefs.edit();
    	// The account name is stored under the "Email" key, so loadUserCredentials returns it as
    	// the email.
    	editor.putString("Email", _user.AccountName);
    	editor.putString("Password", _user.mPassword);
    	// Needs _user.Token to be set; a user without a token makes this line throw.
    	editor.putString("AuthenticationToken", _user.Token.Value);
    	editor.apply();
    }
    
    /**
     * Returns a map that always holds all four keys, so callers can look them up without null
     * checks on missing keys.
     */
    public static HashMap<String, String> loadUserCredentials(){

    	final HashMap<String, String> values = new HashMap<String, String>();
    	final SharedPreferences prefs = mContext.getSharedPreferences(
    			PREFS_FILE, MODE_PRIVATE);
        
        // A missing key comes back as an empty string, so an empty value means nothing was saved.
        final String email = prefs.getString("Email", "");
        final String password = prefs.getString("Password", "");
        // saveUserCredentials never writes MachineId, so this value is only non-empty if it was
        // stored by other means.
        final String machineId = prefs.getString("MachineId", "");
        final String authToken = prefs.getString("AuthenticationToken", "");
        
        values.put("Email", email);
        values.put("Password", password);
        values.put("MachineId", machineId);
        values.put("AuthenticationToken", authToken);
        
    	return values;
    }

    /**
     * Removes the stored login but keeps the logged-in-before flag, so checkUserEverLoggedIn still
     * returns true afterwards.
     */
    public static void deleteUserCredentials(){
    	final SharedPreferences prefs = mContext.getSharedPreferences(
    			PREFS_FILE, MODE_PRIVATE);
        final SharedPreferences.Editor edit = prefs.edit();
        
        edit.remove("Email");
        edit.remove("Password");
        edit.remove("MachineId");
        edit.remove("AuthenticationToken");
        
        edit.apply();
    }
    
    // =========================================================================
    // Methods
    // =========================================================================
    
    /**
     * Display a short toast to the user.
     * 
     * @param _toastText
     */
    public void makeToast(String _toastText){
    	
    	// Uses the application context, so the toast can be shown from any screen.
    	Toast.makeText(this, _toastText, Toast.LENGTH_SHORT).show();
    	
    }
    
    /**
     * Display a long toast to the user.
     * 
     * @param _toastText
     */
    public void makeLongToast(String _toastText){
    	
    	Toast.makeText(this, _toastText, Toast.LENGTH_LONG).show();
    	
    }
    
    /**
     * Display an error dialog to the user.
     * 
     * @param _activity the activity whose window shows the dialog
     * @param _title
     * @param _message
     */
    public void makeErrorDialog(Activity _activity, String _title, String _message){
    	
    	// Built on the passed activity rather than the application, because a dialog needs an
    	// activity window to attach to.
    	final AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
        builder.setTitle(_title);
        builder.setMessage(_message);
        // The OK button only closes the dialog; no other action follows.
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
        	
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();

    	
    }
    
    /**
     * Set the currency type used by the application.
     * 
     * @param _type
     */
    public static void setCurrencyType(String _type){
    	
    	// Turns a hexadecimal code into its character by writing it as a Java-style escape and
    	// then reading the digits back out.
    	String newString;
    	
    	// For example "20AC" becomes the six characters backslash, u, 2, 0, A, C.
    	newString = "\\u" + _type;
    	
    	// Case-insensitive match for a backslash, "u" and exactly four hex digits; find accepts
    	// extra trailing text, so "20ACxx" still matches on "20AC".
    	Pattern unicodePattern = Pattern.compile( "(?i)\\\\u([\\da-f]{4})" );
    	Matcher m = unicodePattern.matcher(newString);
    	// With fewer than four hex digits there is no match, and Currency keeps its previous
    	// value.
    	if (m.find()){
    		// Parses the four digits in base 16, e.g. "20AC" gives 8364, and casts that number to
    		// a single char.
    		newString = String.valueOf( (char)Integer.parseInt(m.group(1),16) );
    		Currency = newString;
    	}
    	
    }
    
}
