package com.mivanex.android.performance;

/**
 * <p>Description: Stores the start time for each part of a web call. Uses the result variable to 
 * calculate final call times.</p>
 * 
 */
public class ACGPerformanceMeasure
{
	public long mTotalStartTime;
	public long mSerializeStartTime;
	public long mWebRequestStartTime;
	public long mDeserializeStartTime;

	public ACGPerformanceResult mResult;
	
	public ACGPerformanceMeasure()
	{
		// -1 marks a phase whose start time has not been recorded.
		mTotalStartTime = -1;
		mSerializeStartTime = -1;
		mWebRequestStartTime = -1;
		mDeserializeStartTime = -1;
		
		mResult = new ACGPerformanceResult();
	}
}
