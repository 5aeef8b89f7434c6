/*
 * Holds the data for one machine, with ConvertDate turning its completion-time text into a Date.
 */
package com.bellalin.entities;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * An entity object to represent a single machine.
 * 
 */
public class Machine {

	public static final int AVAILABLE = 1;
	public static final int NOTAVAILABLE = 2;
	public static final int UNKNOWN = 4;
	public static final int CARDPRESENT = 5;
	
	public String Category;
	
	public String LocationId;
	
	/**
	 * Expected to hold one of the status constants above.
	 */
	public int Status;
	
	public String EstimatedCompletionTime;
	
	public String Make;
	
	public String Model;
	
	public String Name;
	
	public String OperatorExternalKey;
	
	public boolean Available;
	
	public String AccountExternalKey;
	
	public int MachineInUseID;
	
	public String MachineId;
	
	public String StatusText;
	
	public float HighSuggestedCreditAmount;
	
	public float LowSuggestedCreditAmount;
	
	public String StatusDescription;
	
	/**
	 * Filled only by ConvertDate; it stays null until a successful parse.
	 */
	public Date estCompletion;
	
	/**
	 * Parses EstimatedCompletionTime into estCompletion. An empty or null time is first replaced
	 * by the placeholder "0001-01-01T00:00:00" and then parsed. A parse failure is only logged and
	 * leaves estCompletion unchanged.
	 */
	public void ConvertDate(){
		
		// A null check comes first so isEmpty is never called on null.
		if (EstimatedCompletionTime != null && !EstimatedCompletionTime.isEmpty()){
	 
			SimpleDateFormat formatter = new SimpleDateFormat(
			"yyyy-MM-dd'T'HH:mm:ss");
			// Non-empty times are read as UTC, so "2020-01-01T10:00:00" means 10:00 UTC whatever
			// the device time zone is.
			formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
	 
			try {
	 
				// The pattern has no fraction or zone part, but parse stops reading after the
				// seconds, so a trailing ".5" or "Z" does not cause a failure.
				estCompletion = formatter.parse(EstimatedCompletionTime);
	 
				} catch (Exception e) {
					Log.v("PARSE ERROR", "invalid date format");
				}
	 
			} else {
				// Overwrites the field itself, so after this call EstimatedCompletionTime is never
				// null or empty.
				EstimatedCompletionTime = "0001-01-01T00:00:00";
				
				SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss");
				
				try {
		 
					// This formatter has no time zone set, so it uses the device default zone.
					estCompletion = formatter.parse(EstimatedCompletionTime);
		 
					} catch (Exception e) {
						Log.v("PARSE ERROR", "invalid date format");
					}
			}
		
	}
	
}
