package com.mivanex.android.performance;

/**
 * <p>Description: Simple wrapper class representing one call's performance results
 * for each part of the web call.</p>
 * 
 */
public class ACGPerformanceResult 
{	
	public long mTotalTime;
	
	public long mSerializeTime;
	public long mWebRequestTime;
	public long mDeserializeTime;
	
	public ACGPerformanceResult()
	{
		// -1 means not measured. ACGPerformanceCounter.addAttempt skips negative times.
		mTotalTime = -1;
		
		mSerializeTime = -1;
		mWebRequestTime = -1;
		mDeserializeTime = -1;
	}
}
