package com.mivanex.android.performance;

/**
 * <p>Description: Simple wrapper class to contain overall web performance results</p>
 * 
 */
public class ACGPerformanceCounter
{
	/**
	 * Up to 10 samples this is a plain running mean. After that each new sample weighs 1/10.
	 */
	private static final int ROLLING_AVERAGE_COUNT = 10;
	
	public ACGPerformanceResult mOverallResult;
	
	public long mTotalAttempts;
	public long mTotalFailedAttempts;
	
	public ACGPerformanceCounter()
	{
		mOverallResult = new ACGPerformanceResult();
		
		mTotalAttempts = 0;
		mTotalFailedAttempts = 0;
	}
	
	public void addAttempt(ACGPerformanceResult _result, boolean _success)
	{
		mTotalAttempts++;
		
		if (!_success)
		{
			mTotalFailedAttempts++;
		}
		
		// Failed attempts count too. An average still at -1 (never measured) is replaced by the
		// sample, as on the first attempt, where the factor (1 - 1) is 0. Example after 10
		// attempts: average 100, new 200 gives (100*9 + 200)/10 = 110. Integer division truncates.
		long rollingAverageCount = mTotalAttempts;
		
		if (rollingAverageCount > ROLLING_AVERAGE_COUNT)
		{
			rollingAverageCount = ROLLING_AVERAGE_COUNT;
		}
		
		// Weight the previous average by the number of samples it stands for
		if (_result.mSerializeTime >= 0)
		{
			mOverallResult.mSerializeTime = mOverallResult.mSerializeTime < 0 ? _result.mSerializeTime : (mOverallResult.mSerializeTime * (rollingAverageCount - 1) + _result.mSerializeTime) / rollingAverageCount;
		}
		if (_result.mWebRequestTime >= 0)
		{
			mOverallResult.mWebRequestTime = mOverallResult.mWebRequestTime < 0 ? _result.mWebRequestTime : (mOverallResult.mWebRequestTime * (rollingAverageCount - 1) + _result.mWebRequestTime) / rollingAverageCount;
		}
		if (_result.mDeserializeTime >= 0)
		{
			mOverallResult.mDeserializeTime = mOverallResult.mDeserializeTime < 0 ? _result.mDeserializeTime : (mOverallResult.mDeserializeTime * (rollingAverageCount - 1) + _result.mDeserializeTime) / rollingAverageCount;
		}
		if (_result.mTotalTime >= 0)
		{
			mOverallResult.mTotalTime = mOverallResult.mTotalTime < 0 ? _result.mTotalTime : (mOverallResult.mTotalTime * (rollingAverageCount - 1) + _result.mTotalTime) / rollingAverageCount;
		}
	}
	
	@Override
	public String toString()
	{
		String totalString = "Total successfull calls: " + (mTotalAttempts - mTotalFailedAttempts) + "/" + mTotalAttempts;
		
		totalString += "\nAverage Total: " + mOverallResult.mTotalTime + " ms";
		totalString += "\nAverage Serialize: " + mOverallResult.mSerializeTime + " ms";
		totalString += "\nAverage Web: " + mOverallResult.mWebRequestTime + " ms";
		totalString += "\nAverage Deserialze: " + mOverallResult.mDeserializeTime + " ms";
		
		return totalString;
	}
}
