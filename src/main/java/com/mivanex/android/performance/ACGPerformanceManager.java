/*
 * Keeps one ACGPerformanceCounter per key in a static map and persists each counter as a JSON
 * string in a SharedPreferences file. Every public method is synchronized on the class and calls
 * initialize while the map is null, so the first call of any kind creates the map. Stored counters
 * are loaded only if performance monitoring is enabled and an active context exists at that
 * moment. Saving after each added result needs only an active context.
 */
package com.mivanex.android.performance;

import android.content.Context;
import android.content.SharedPreferences;

import com.mivanex.android.ACGConfig;
import com.mivanex.android.utils.ACGLogger;
import com.mivanex.android.webclient.ACGWebUtilsHelper;
import com.mivanex.android.webclient.ParseType;
import com.mivanex.android.webclient.serializing.ACGObjectSerializer;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>Description: Manages web performance results for analysis. Will persist results into a file so that they can
 * remain between instances.</p>
 * 
 */
public class ACGPerformanceManager 
{
	/**
	 * SharedPreferences file where each key holds one counter as a JSON string.
	 */
	private static final String PREFS_FILE = "acg_web_performance.txt";

	/**
	 * Once created the map is never rebuilt, so counters that were not loaded on the first call
	 * stay unread for the rest of the process.
	 */
	private static Map<String, ACGPerformanceCounter> sPerformanceResults;
	
	public static synchronized void initialize()
	{
		if (sPerformanceResults == null)
		{
			sPerformanceResults = new HashMap<String, ACGPerformanceCounter>();
			
			if (ACGConfig.PerformanceMonitorConfig.getMonitorPerformance())
			{
				// Try to grab any current results from a persisted file
				if (ACGWebUtilsHelper.getActiveContext() != null)
				{
					SharedPreferences prefs = ACGWebUtilsHelper.getActiveContext().getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
					
					Map<String, ?> tempMap = prefs.getAll();
					
					for (String key : tempMap.keySet())
					{
						// Each stored value is cast to String, which matches what addPerformance
						// writes with putString.
						sPerformanceResults.put(key, (ACGPerformanceCounter)ACGObjectSerializer.deserializeObject((String)tempMap.get(key), ParseType.JSON, ACGPerformanceCounter.class));
					}
				}
			}
		}
	}
	
	public static synchronized void addPerformance(String _key, ACGPerformanceResult _result, boolean _success)
	{
		if (sPerformanceResults == null)
		{
			initialize();
		}
		
		ACGPerformanceCounter counter = sPerformanceResults.get(_key);
		
		if (counter == null)
		{
			counter = new ACGPerformanceCounter();
		}
		
		counter.addAttempt(_result, _success);
		
		// Needed for a new counter; an existing counter was already updated in place by
		// addAttempt.
		sPerformanceResults.put(_key, counter);
		
		// Save file if we have an active context
		if (ACGWebUtilsHelper.getActiveContext() != null)
		{
			SharedPreferences prefs = ACGWebUtilsHelper.getActiveContext().getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			
			// Every key in the map is rewritten on each add, not only the changed one. commit
			// writes to disk before returning.
			for (String key : sPerformanceResults.keySet())
			{
				editor.putString(key, (String)ACGObjectSerializer.serializeObject(sPerformanceResults.get(key), ParseType.JSON));
			}
			
			editor.commit();
		}
		
		ACGLogger.Log(ACGLogger.LOG_LEVEL.INFO, _key + " with stats: " + counter.toString());
	}
	
	public static synchronized ACGPerformanceCounter getPerformance(String _key)
	{
		if (sPerformanceResults == null)
		{
			initialize();
		}

		// Returns the live counter, or null for a key that has no results.
		return sPerformanceResults.get(_key);
	}
	
	public static synchronized String displayAllPerformanceInfo()
	{
		String finalString = "";

		if (sPerformanceResults == null)
		{
			initialize();
		}

		for (String key : sPerformanceResults.keySet())
		{
			finalString += "------ KEY: " + key + " Stats ------\n";
			finalString += sPerformanceResults.get(key);
		}

		return finalString;
	}
}
