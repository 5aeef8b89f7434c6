/*
 * Tests the add-funds flow from the main screen. addFunds signs in, opens AddFundsActivity from
 * the intent the home screen started for a result, types the amount and promotion code and presses
 * PayPal. One test marks the payment page paid on the stub, plays the page's jump to the app's
 * completion link and checks the balance once the result is back. The other covers field errors, a
 * refused zero amount and cancelling.
 */
package com.bellalin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import com.bellalin.AppTestBase;
import com.bellalin.R;
import com.bellalin.activity.main.MainActivity;
import com.bellalin.application.BellalinApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class AddFundsTest extends AppTestBase {
	private MainActivity mMain;
	/**
	 * Kept so that returnToHome answers the same request the home screen made.
	 */
	private Intent mRequest;

	/** Add funds from the home screen, with the amount and promotion code typed */
	private AddFundsActivity addFunds(String _amount, String _promotionCode) throws Exception {
		mMain = signIn();
		click(mMain, R.id.btnAddFunds);
		mRequest = shadowOf(mMain).getNextStartedActivityForResult().intent;
		AddFundsActivity addFunds = Robolectric.buildActivity(AddFundsActivity.class, mRequest).setup().get();
		type(addFunds, R.id.etAmount, _amount);
		type(addFunds, R.id.etPromoCode, _promotionCode);
		click(addFunds, R.id.btnPayPal);
		return addFunds;
	}

	/** The add-funds screen hands its result back to the home screen */
	private void returnToHome(AddFundsActivity _addFunds) {
		shadowOf(mMain).receiveResult(mRequest, shadowOf(_addFunds).getResultCode(), shadowOf(_addFunds).getResultIntent());
	}

	@Test
	public void aPaidPurchaseReachesTheBalanceWhenThePageSendsTheAppBack() throws Exception {
		AddFundsActivity addFunds = addFunds("20", "BONUS5");
		waitFor(() -> addFunds.findViewById(R.id.wvAddFunds) != null);
		WebView page = addFunds.findViewById(R.id.wvAddFunds);
		assertEquals(BellalinApplication.PaymentURL, shadowOf(page).getLastLoadedUrl());
		assertTrue(BellalinApplication.PaymentURL.startsWith(baseUrl() + "pay/"));

		mStub.markPaid(BellalinApplication.PaymentURL);
		// Calling shouldOverrideUrlLoading directly plays the page's navigation to the completion
		// link; true means the app handles it, not the WebView.
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "bellalin://paypalcomplete"));
		waitFor(addFunds::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(addFunds).getResultCode());

		returnToHome(addFunds);
		// Checked only after the result reaches the home screen, which then shows the new balance.
		assertEquals("$25.00", text(mMain, R.id.tvBalance));
	}

	@Test
	public void anEmptyNonNumericOrRefusedAmountIsNotPaidAndCancelReturnsPaymentCanceled() throws Exception {
		AddFundsActivity addFunds = addFunds("", "");
		assertEquals("This field is required", ((EditText) addFunds.findViewById(R.id.etAmount)).getError().toString());
		// "." is not a number, yet it is reported the same way as an empty field.
		type(addFunds, R.id.etAmount, ".");
		click(addFunds, R.id.btnPayPal);
		assertEquals("This field is required", ((EditText) addFunds.findViewById(R.id.etAmount)).getError().toString());

		type(addFunds, R.id.etAmount, "0");
		// Zero passes the field check but is refused in a dialog that shows the parsed value, 0.0.
		click(addFunds, R.id.btnCreditCard);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("The amount 0.0 is not a valid purchase amount", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		type(addFunds, R.id.etAmount, "10");
		click(addFunds, R.id.btnCreditCard);
		// btnCancel exists only once the credit-card screen has loaded, hence the wait.
		waitFor(() -> addFunds.findViewById(R.id.btnCancel) != null);
		click(addFunds, R.id.btnCancel);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(addFunds).getResultCode());
		returnToHome(addFunds);
		assertEquals("Payment canceled", ShadowToast.getTextOfLatestToast());
		// Nothing was paid, so the new account's balance is still $0.00.
		assertEquals("$0.00", text(mMain, R.id.tvBalance));
	}
}
