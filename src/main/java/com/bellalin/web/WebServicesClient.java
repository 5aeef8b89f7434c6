/*
 * Builds query-string URLs for the user endpoints and hands them to ACGWebService together with
 * the callback, its method name and the BaseResponse subclass that names the expected reply.
 * initialize must run first, because it stores the base URL that every request starts with. It
 * also registers the active activity and turns off the library's own web-error dialogs. Every
 * request first checks connectivity and sends nothing when offline, so callers get no callback in
 * that case. Sign-up and sign-in calls go out without a token. The rest carry a bearer token that
 * doAuthTokenRequest adds before their thread starts.
 */
package com.bellalin.web;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.bellalin.R;
import com.bellalin.fragment.AddFunds.AddFundsFragment;
import com.bellalin.fragment.Main.FindMachineFragment;
import com.bellalin.fragment.Main.MachineInstructionsFragment;
import com.bellalin.fragment.Main.PromotionFragment;
import com.bellalin.fragment.Main.StatusFragment;
import com.bellalin.fragment.Main.ViewMachinesFragment;
import com.bellalin.fragment.SignUp.SignUpFragment;
import com.bellalin.fragment.SignUp.SignUpQrCodeFragment;
import com.bellalin.web.responses.AuthenticateUserResponse;
import com.bellalin.web.responses.CreateUserResponse;
import com.bellalin.web.responses.GetLaundryStatusResponse;
import com.bellalin.web.responses.GetMachineInfoResponse;
import com.bellalin.web.responses.GetPromotionsResponse;
import com.bellalin.web.responses.ReconcileCardsResponse;
import com.bellalin.web.responses.RequestPurchaseResponse;
import com.bellalin.web.responses.RoomViewResponse;
import com.bellalin.web.responses.UserExistResponse;
import com.bellalin.web.responses.VirtualCardResponse;
import com.mivanex.android.ACGConfig;
import com.mivanex.android.webclient.ACGThread;
import com.mivanex.android.webclient.ACGWebService;
import com.mivanex.android.webclient.CallType;
import com.mivanex.android.webclient.ParseType;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;

public class WebServicesClient {
	private static final String TAG = "WEBSERVICE";
	private static final boolean D = false;

	/**
	 * Null until initialize runs; a request made earlier would start its URL with the text "null".
	 */
	private static String mBaseUrl;

	/**
	 * True only when an active network exists and is connected or connecting; no active network
	 * counts as offline.
	 */
	public static boolean isConnected(Activity _activity) {
		ConnectivityManager cm = (ConnectivityManager) _activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

		return activeNetwork == null ? false : activeNetwork.isConnectedOrConnecting();
	}

	/**
	 * Returns the connectivity state, but the base URL and settings are stored even when offline,
	 * so later calls work once a network appears.
	 */
	public static boolean initialize(Activity _activity) {
		ACGConfig.updateActiveActivity(_activity);
		mBaseUrl = _activity.getString(R.string.base_sql_url_production);
		ACGConfig.ErrorConfig.setWebErrorsShowDialog(false);

		return isConnected(_activity);
	}

	public static void DoesUserExist(SignUpFragment _callBack, String _methodName, Activity _uiActivity, String _email, String _password) {
		if (isConnected(_callBack.getActivity())) {
			String finalUrl = mBaseUrl + "user/UserAccountExists/?email=" + encode(_email) + "&Password=" + encode(_password);

			// Passes true as the last argument and no token, unlike the authenticated calls, which
			// pass false and start their thread through doAuthTokenRequest.
			ACGWebService.SendAsync(CallType.Get, _callBack, _methodName, _uiActivity, null,
					ParseType.JSON, ParseType.JSON, finalUrl, null, UserExistResponse.class, null, "DoesUserExist", true);
		}
	}

	public static void CreateUser(SignUpQrCodeFragment _callBack, String _methodName, Activity _uiActivity, String _email, String _password, String _machineId) {
		if (isConnected(_callBack.getActivity())) {
			String finalUrl = mBaseUrl + "user/CreateUser/?email=" + encode(_email) + "&Password=" + encode(_password) + "&machineId=" + encode(_machineId);

			// Uses FormEncoded as the first parse type where the other calls use JSON.
			ACGWebService.SendAsync(CallType.Get, _callBack, _methodName, _uiActivity, null,
					ParseType.FormEncoded, ParseType.JSON, finalUrl, null, CreateUserResponse.class, null, "CreateUser", true);
		}
	}

	public static void AuthenticateUser(Activity _callback, String _methodName, Activity _uiActivity, String _email, String _password) {
		// The callback here is itself an Activity, so it is checked directly rather than through
		// getActivity().
		if (isConnected(_callback)) {
			String finalUrl = mBaseUrl + "user/authenticate/?email=" + encode(_email) + "&password=" + encode(_password);

			// Sent as a POST, though its parameters travel in the URL like the GET calls.
			ACGWebService.SendAsync(CallType.Post, _callback, _methodName, _uiActivity, null,
					ParseType.JSON, ParseType.JSON, finalUrl, null, AuthenticateUserResponse.class, null, "AuthenticateUser", true);
		}
	}

	public static void GetPromotionList(PromotionFragment _callback, String _methodName, Activity _uiActivity, String _token) {
		if (isConnected(_callback.getActivity())) {
			String finalUrl = mBaseUrl + "user/GetPromotionList/";

			// SendAsync returns a call id; doAuthTokenRequest uses it to attach the token and
			// start the request.
			doAuthTokenRequest(ACGWebService.SendAsync(CallType.Get, _callback, _methodName, _uiActivity, null,
					ParseType.JSON, ParseType.JSON, finalUrl, null, GetPromotionsResponse.class, null, "AuthenticateUser", false), _token);
		}
	}

	public static void GetMachineInfo(FindMachineFragment _callback, String _methodName, Activity _uiActivity, String _machineId, String _token) {
		if (isConnected(_callback.getActivity())) {
			String finalUrl = mBaseUrl + "user/GetMachineInfo/?machineId=" + encode(_machineId);

			doAuthTokenRequest(ACGWebService.SendAsync(CallType.Get, _callback, _methodName, _uiActivity, null,
					ParseType.JSON, ParseType.JSON, finalUrl, null, GetMachineInfoResponse.class, null, "GetMachines", false), _token);
		}
	}

	public static void GetLaundryStatus(StatusFragment _callback, String _methodName, Activity _uiActivity, String _token) {
		if (isConnected(_callback.getActivity())) {
			String finalUrl = mBaseUrl + "user/LaundryStatus";

			doAuthTokenRequest(ACGWebService.SendAsync(CallType.Get, _callback, _methodName, _uiActivity, null,
					ParseType.JSON, ParseType.JSON, finalUrl, null, GetLaundryStatusResponse.class, null, "LaundryStatus", false), _token);
		}
	}

	public static void CreateVirtualCard(MachineInstructionsFragment _callback, String _methodName, Activity _uiActivity, String _machineId, String _token) {
		if (isConnected(_callback.getActivity())) {
			String dialogMessage = "Creating virtual card...";

			String finalUrl = mBaseUrl + "user/CreateVirtualCard?MachineId=" + encode(_machineId);

			// Supplies a progress text at the position where most other calls pass null.
			doAuthTokenRequest(ACGWebService.SendAsync(CallType.Post, _callback, _methodName, _uiActivity, dialogMessage,
					ParseType.JSON, ParseType.JSON, finalUrl, null, VirtualCardResponse.class, null, "RoomView", false), _token);
		}
	}

	public static void RemoveMachine(StatusFragment _callback, String _methodName, Activity _uiActivity, int _machineId, String _token) {
		if (isConnected(_callback.getActivity())) {
			// The int id is appended as is, e.g. 42 gives DeleteMachineInUse?machineInUseID=42;
			// the reply is read as the same machine list GetLaundryStatus returns.
			String finalUrl = mBaseUrl + "user/DeleteMachineInUse?machineInUseID=" + String.valueOf(_machineId);

			doAuthTokenRequest(ACGWebService.SendAsync(CallType.Get, _callback, _methodName, _uiActivity, null,
					ParseType.JSON, ParseType.JSON, finalUrl, null, GetLaundryStatusResponse.class, null, "RemoveMachine", false), _token);
		}
	}

	public static void GetRoomView(ViewMachinesFragment _callback, String _methodName, Activity _uiActivity, String _token) {
		if (isConnected(_callback.getActivity())) {
			String finalUrl = mBaseUrl + "user/RoomView";

			// Passes the fragment's own activity in the UI-activity position.
			doAuthTokenRequest(ACGWebService.SendAsync(CallType.Get, _callback, _methodName, _callback.getActivity(), null,
					ParseType.JSON, ParseType.JSON, finalUrl, null, RoomViewResponse.class, null, "RoomView", false), _token);
		}
	}

	public static void RequestPurchase(AddFundsFragment _callback, String _methodName, Activity _uiActivity, BigDecimal _amount, String _promotionCode, String _token, boolean _billingDirect) {
		if (isConnected(_callback.getActivity())) {
			// The amount goes in via BigDecimal.toString and the flag as true or false, neither
			// encoded; e.g. 12.50, code "FALL 5" and true give
			// Amount=12.50&PromotionCode=FALL+5&billingDirect=true.
			String finalUrl = mBaseUrl + "user/RequestPurchase?Amount=" + _amount + "&PromotionCode=" + encode(_promotionCode) + "&billingDirect=" + _billingDirect;

			doAuthTokenRequest(ACGWebService.SendAsync(CallType.Post, _callback, _methodName, _callback.getActivity(), null,
					ParseType.JSON, ParseType.JSON, finalUrl, null, RequestPurchaseResponse.class, null, "RequestPurchase", false), _token);
		}
	}

	public static void GetUser(Fragment _callback, String _methodName, Activity _uiActivity, int _userId, String _token) {
		if (isConnected(_callback.getActivity())) {
			// The reply is read as the same user payload that AuthenticateUser returns.
			String finalUrl = mBaseUrl + "user/?UserId=" + _userId;
			doAuthTokenRequest(ACGWebService.SendAsync(CallType.Get, _callback, _methodName, _callback.getActivity(), null,
					ParseType.JSON, ParseType.JSON, finalUrl, null, AuthenticateUserResponse.class, null, "Getuser", false), _token);
		}
	}

	public static void ReconcileCards(Fragment _callback, String _methodName, Activity _uiActivity, String _token) {
		if (isConnected(_callback.getActivity())) {
			String finalUrl = mBaseUrl + "user/ReconcileCards";
			// A POST with no query parameters, so the token header is the only input this client
			// sends.
			doAuthTokenRequest(ACGWebService.SendAsync(CallType.Post, _callback, _methodName, _callback.getActivity(), "Updating Balance",
					ParseType.JSON, ParseType.JSON, finalUrl, null, ReconcileCardsResponse.class, null, "Getuser", false), _token);
		}
	}

	// ================================================================================
	// Helper Methods
	// ================================================================================
	private static void doAuthTokenRequest(int _callId, String _token) {
		// Looks up the queued thread for the call id that SendAsync returned.
		ACGThread thread = ACGWebService.threadForId(_callId);
		// The header must be set before start(), or the request would go out without it; e.g.
		// token abc becomes "bearer abc".
		thread.mWebClient.setHeader("Authorization", "bearer " + _token);
		thread.start();
	}

	// Escapes a value for use in a query string; null is kept as the literal "null"
	private static String encode(String _value) {
		if (_value == null) {
			return "null";
		}
		try {
			// URLEncoder turns spaces into + and reserved characters into %XX, e.g. "a b&c"
			// becomes "a+b%26c".
			return URLEncoder.encode(_value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// If the charset were unsupported, the raw value is used unescaped.
			return _value;
		}
	}
}
