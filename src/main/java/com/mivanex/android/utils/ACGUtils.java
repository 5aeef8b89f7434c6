package com.mivanex.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;

import com.mivanex.android.ACGConfig;
import com.mivanex.android.email.ACGEmailWrapper;
import com.mivanex.android.performance.ACGPerformanceManager;

/**
 * Utilities used throughout the library
 */
public class ACGUtils
{
	/**
	 *	Get a way to uniquely identify a phone
	 */
	public static String getUUID(Context _context)
	{
		// ANDROID_ID can be null, and that case returns "N/A" instead.
		String id = Settings.Secure.getString(_context.getContentResolver(), Settings.Secure.ANDROID_ID);

		if (id == null)
		{
			id = "N/A";
		}
		else
		{
			// Matching ignores case. Listed ids are swapped for readable names, and any other id
			// is returned unchanged.
			if(id.equalsIgnoreCase("e3d60e7516978066"))
			{
				id = "Megatron";
			}
			else if(id.equalsIgnoreCase("792c26a907660f48"))
			{
				id = "Optimus";
			}
			else if(id.equalsIgnoreCase("b2ed1a8e418a9e18"))
			{
				id = "Galaxy Tab";
			}
			else if(id.equalsIgnoreCase("dcdc94601962de6f"))
			{
				id = "ThunderBrick";
			}
			else if(id.equalsIgnoreCase("f595b4ca98686d10"))
			{
				id = "Schick";
			}
			else if(id.equalsIgnoreCase("ed1f0c40dd37c8c3"))
			{
				id = "Black Bacardi";
			}
			else if(id.equalsIgnoreCase("9aa6c1d13ad1cf70"))
			{
				id = "Gillette";
			}
			else if(id.equalsIgnoreCase("22a1000007db3b39"))
			{
				id = "Red Civic";
			}
			else if(id.equalsIgnoreCase("9cfcae7c4ff51a44"))
			{
				id = "Silverback Gorilla";
			}
		}

		return id;
	}

	/**
	 * Useful method that shortcuts to the ACGEmailWrapper class
	 */
	public static void sendEmail(Context _context, String preText, ACGEmailWrapper.EmailType _type, ACGEmailWrapper.EmailSendListener _listener, String _detailsToAttach)
	{
		ACGEmailWrapper.sendEmail(_context, preText, _type, _listener, _detailsToAttach);
	}

	/**
	 * Determines if Wi-Fi and/or a Mobile data connection is available.
	 *
	 * @return True if either a mobile connection or a wi-fi connection exists, or if the check failed
	 */
	public static boolean isNetworkConnected(Context _context)
	{
		// Starts true so that any exception during the check reports a connection. A missing
		// ConnectivityManager or network list, however, reports false.
		boolean res = true;

		try
		{
			boolean isConnected = false;

			ConnectivityManager cMgr = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cMgr != null)
			{
				NetworkInfo[] nwInfos = cMgr.getAllNetworkInfo();
				if (nwInfos != null)
				{
					for (NetworkInfo nwInfo : nwInfos)
					{
						// Logs each network's connected state, tagged with its type name.
						Log.i(nwInfo.getTypeName(), String.valueOf(nwInfo.isConnected()));

						// Only mobile and Wi-Fi networks count. Any other connected network type
						// leaves the result false.
						if (nwInfo.getType() == ConnectivityManager.TYPE_MOBILE || nwInfo.getType() == ConnectivityManager.TYPE_WIFI)
						{
							isConnected |= nwInfo.isConnected();
						}
					}
				}
			}

			res = isConnected;
		}
		catch (Exception ignore)
		{
			// ignored...if the connection check fails, assume a connection exists
		}

		return res;
	}

	/**
	 * Method that attempts to send the performance measures obtained from the {@link ACGPerformanceManager} to a debug email
	 *
	 * @param _context Context that asked to send the email
	 * @param _listener Listener for post email displays.
	 */
	public static void sendPerformanceEmailToDebug(Context _context, ACGEmailWrapper.EmailSendListener _listener)
	{
		ACGUtils.sendEmail(_context, ACGConfig.PerformanceMonitorConfig.getPreferenceEmailText(), ACGEmailWrapper.EmailType.DEBUG, _listener, ACGPerformanceManager.displayAllPerformanceInfo());
	}

	/**
	 * Get information about the hardware on the device running this application
	 * @return Hardware device information
	 */
	public static String getDeviceInfo()
	{
		return "Device Info: " + android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL + "\n" +
		"Overall Product: " + android.os.Build.PRODUCT + "\n" +
		"Android Version: " + android.os.Build.VERSION.RELEASE;
	}

	/**
	 * Get information about the version of the application running this library
	 * @return Version info of running device
	 */
	public static String getRunningApplicationVersionInfo(Context _context)
	{
		// Stays null if the package manager cannot find this app's own package.
		String version = null;

		try
		{
		    PackageInfo pInfo = _context.getPackageManager().getPackageInfo(_context.getPackageName(), 0);
		    version = pInfo.versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			// ignored
		}
	    return version;
	}

	/**
	 * Converts DPI value into actual pixels for the parent activity
	 *
	 * @param _dpiValue DPI value that will converted to pixels
	 * @param _act Parent activity that will perform the pixels conversion
	 *
	 * @return Pixel value equivalent to the passed DPI value
	 */
	public static int convertDpiToPixels(int _dpiValue, Activity _act)
	{
		// applyDimension scales by screen density, and the cast truncates toward zero. For
		// example, 20 dp at density 1.5 gives 30 px.
		return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, _dpiValue, _act.getResources().getDisplayMetrics());
	}

	/**
	 * For dialogs that are auto resized to be smaller than they should be, this method will be called of what the actual height should be to display the message
	 *
	 * @param _dialogWidth Width of resulting height.  Method will determine approximate number of lines required for the message passed
	 * @param _message Message that is forced to be a particular height after calculating it will need a determined amount of space
	 * @param _act Base activity where the dialog is contained in
	 *
	 * @return The necessary number of pixels for the dialog to display in full
	 */
	public static int dialogForceHeightWrapContent(int _dialogWidth, String _message, Activity _act)
	{
		Rect bounds = new Rect();
		Paint textPaint = new Paint();

		// Text is measured at a fixed 20 dp size, not at the dialog's own text size.
		textPaint.setTextSize(convertDpiToPixels(20, _act));
		textPaint.getTextBounds(_message, 0, _message.length(), bounds);

		// get width and height out of the boundaries
		int width = Math.abs(bounds.right - bounds.left);
		int height = Math.abs(bounds.bottom - bounds.top);

		// a partial line still needs a full line, round the line count up
		if(width > _dialogWidth)
		{
			// One line height per line needed, the first line included. Width 500, dialog
			// width 200 and height 30 give ceil(2.5) * 30 = 90.
			height = (int)(Math.ceil((double)width / _dialogWidth) * height);
		}

		return height;
	}
}
