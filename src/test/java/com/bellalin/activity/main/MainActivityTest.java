/*
 * Checks the signed-in main screen, where a bottom bar swaps fragments into flContent and each
 * screen loads its data from the server asynchronously. signIn, scanQrCode and the other helpers
 * come from AppTestBase. assertLit, switchTab and content check which fragment is showing and
 * which tab is lit. startMachine creates a virtual card directly so the status tab has a machine
 * to list. The tests use waitFor for views and adapters that appear only after a server call
 * returns.
 */
package com.bellalin.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bellalin.AppTestBase;
import com.bellalin.R;
import com.bellalin.activity.AddFundsActivity;
import com.bellalin.activity.LoginActivity;
import com.bellalin.application.BellalinApplication;
import com.bellalin.entities.Machine;
import com.bellalin.fragment.Main.FindMachineFragment;
import com.bellalin.fragment.Main.HomeFragment;
import com.bellalin.fragment.Main.PromotionFragment;
import com.bellalin.fragment.Main.StatusFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

public class MainActivityTest extends AppTestBase {

	/**
	 * Each tab label must be white when its button id equals _tab and gray otherwise, and the lit
	 * button's drawable must come from _litIcon. Each row of the table pairs a button id with its
	 * label id.
	 */
	private static void assertLit(MainActivity _main, int _tab, int _litIcon) {
		int[][] tabs = { { R.id.nav_home, R.id.nav_home_text }, { R.id.nav_promotions, R.id.nav_promo_text },
				{ R.id.nav_machines, R.id.nav_machine_text }, { R.id.nav_status, R.id.nav_status_text } };
		for (int[] tab : tabs) {
			int color = ((TextView) _main.findViewById(tab[1])).getCurrentTextColor();
			assertEquals(_main.getResources().getColor(tab[0] == _tab ? R.color.White : R.color.Gray), color);
		}
		ImageButton lit = _main.findViewById(_tab);
		assertEquals(_litIcon, shadowOf(lit.getDrawable()).getCreatedFromResId());
	}

	/**
	 * Clicks a tab, then checks both the fragment and the bar, so every switch is verified the
	 * same way.
	 */
	private static void switchTab(MainActivity _main, int _tab, Class<?> _screen, int _litIcon) {
		click(_main, _tab);
		assertEquals(_screen, content(_main));
		assertLit(_main, _tab, _litIcon);
	}

	private static Class<?> content(MainActivity _main) {
		// Throws NullPointerException when flContent holds no fragment, which fails the test.
		return _main.getFragmentManager().findFragmentById(R.id.flContent).getClass();
	}

	/** Starts a machine for the signed-in user on the stand-in, as the machine instructions do */
	private void startMachine(String _machineId) throws Exception {
		// Uses the signed-in user's token from the application's User, so signIn must run first.
		// getInputStream sends the POST and throws on an error status, which fails the test.
		HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl() + "user/CreateVirtualCard?MachineId=" + _machineId).openConnection();
		connection.setRequestMethod("POST");
		connection.setRequestProperty("Authorization", "bearer " + BellalinApplication.User.Token.Value);
		connection.getInputStream().close();
	}

	@Test
	public void homeShowsTheAccountRefreshesTheBalanceAndLogsOut() throws Exception {
		MainActivity main = signIn();
		assertEquals("ann@mail.test", text(main, R.id.tvEmail));
		assertEquals(View.VISIBLE, main.findViewById(R.id.ivLowBalance).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.btnViewMachines).getVisibility());
		// Sets a local balance of 42 and then clicks home. The text must come back as the server's
		// $0.00, not 42, showing that the balance is read again from the server.
		BellalinApplication.User.AccountBalance = 42;
		click(main, R.id.nav_home);
		waitFor(() -> text(main, R.id.tvBalance).equals("$0.00"));

		click(main, R.id.llUseMachines);
		assertEquals(FindMachineFragment.class, content(main));
		click(main, R.id.nav_home);

		click(main, R.id.tvEmail);
		// Confirming the logout dialog opens login and clears the saved Email.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		next(main, LoginActivity.class);
		assertNull(main.getSharedPreferences("data", Context.MODE_PRIVATE).getString("Email", null));
	}

	@Test
	public void theBottomBarSwitchesScreensAndLightsTheChosenTab() throws Exception {
		MainActivity main = signIn();
		assertLit(main, R.id.nav_home, R.drawable.home_white);
		switchTab(main, R.id.nav_promotions, PromotionFragment.class, R.drawable.promo_white);
		ListView promotions = main.findViewById(R.id.lvPromotions);
		waitFor(() -> promotions.getAdapter() != null);
		// Opens a promotion's details before leaving the tab, which sets up the back-stack count
		// checked after the next switch.
		promotions.performItemClick(null, 0, 0);
		switchTab(main, R.id.nav_machines, FindMachineFragment.class, R.drawable.machine_white);
		// no screen of the tab left is kept for Back to return to
		assertEquals(0, main.getFragmentManager().getBackStackEntryCount());
		switchTab(main, R.id.nav_status, StatusFragment.class, R.drawable.status_white);
		switchTab(main, R.id.nav_home, HomeFragment.class, R.drawable.home_white);
	}

	@Test
	public void aPromotionShowsItsDetailsAndImageAndOpensAddFundsWithItsCode() throws Exception {
		MainActivity main = signIn();
		click(main, R.id.nav_promotions);
		ListView promotions = main.findViewById(R.id.lvPromotions);
		waitFor(() -> promotions.getAdapter() != null);
		assertEquals(2, promotions.getAdapter().getCount());

		promotions.performItemClick(null, 0, 0);
		waitFor(() -> main.findViewById(R.id.tvPromotionCode) != null);
		assertEquals("Spend 20, get 5", text(main, R.id.tvPromotionName));
		assertEquals("BONUS5", text(main, R.id.tvPromotionCode));
		// Both amounts are shown in dollars with two decimals.
		assertEquals("If you spend $20.00, you will receive $5.00", text(main, R.id.tvPromotionRequirements));
		ImageView image = main.findViewById(R.id.ivPromotion);
		// The image arrives after the details, hence a second wait.
		waitFor(() -> image.getDrawable() != null);

		click(main, R.id.btnUsePromotion);
		// The code reaches AddFundsActivity through an intent started for a result. Building that
		// activity from the same intent shows the code prefilled.
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		AddFundsActivity addFunds = Robolectric.buildActivity(AddFundsActivity.class, intent).setup().get();
		assertEquals("BONUS5", text(addFunds, R.id.etPromoCode));
	}

	@Test
	public void aScannedMachineIsStartedAndShownOnTheStatusTab() throws Exception {
		MainActivity main = signIn();
		click(main, R.id.nav_machines);
		scanQrCode(main, "NH000001");
		// The first press looks up the scanned machine and shows its status. The second press
		// below starts it.
		click(main, R.id.btnUseMachine);
		waitFor(() -> main.findViewById(R.id.tvStatus) != null);
		assertEquals("Washer 1", text(main, R.id.tvMachineName));
		assertEquals("Available", text(main, R.id.tvStatus));

		click(main, R.id.btnUseMachine);
		assertEquals("Washer", text(main, R.id.tvType));
		// Waiting until Done is enabled orders the click after the server has accepted the start.
		waitFor(() -> main.findViewById(R.id.btnDone).isEnabled());
		click(main, R.id.btnDone);

		// Done moves to the status tab and lights it without any click on the bar.
		assertEquals(StatusFragment.class, content(main));
		assertLit(main, R.id.nav_status, R.drawable.status_white);
		ListView status = main.findViewById(R.id.lvLaundryStatus);
		waitFor(() -> status.getAdapter() != null);
		assertEquals("Washer 1", ((Machine) status.getAdapter().getItem(0)).Name);
	}

	@Test
	public void machinesAreRefusedWhenUnknownOrMistypedAndCannotBeUsedWhenBusy() throws Exception {
		MainActivity main = signIn();
		click(main, R.id.nav_machines);
		type(main, R.id.etMachineNumber, "NH00001");
		click(main, R.id.btnUseMachine);
		// "NH00001" has seven characters and is refused locally, so the toast is already there
		// without waiting.
		assertEquals("The machine number must be 8 characters with no spaces", ShadowToast.getTextOfLatestToast());
		type(main, R.id.etMachineNumber, "XX000000");
		click(main, R.id.btnUseMachine);
		waitFor(() -> "No machine has the number XX000000".equals(ShadowToast.getTextOfLatestToast()));

		type(main, R.id.etMachineNumber, "NH000003");
		click(main, R.id.btnUseMachine);
		waitFor(() -> main.findViewById(R.id.tvStatus) != null);
		// A machine reported as "Card present" cannot be used: its use button is not clickable.
		assertEquals("Card present", text(main, R.id.tvStatus));
		assertFalse(main.findViewById(R.id.btnUseMachine).isClickable());

		click(main, R.id.btnCancel);
		type(main, R.id.etMachineNumber, "NH000002");
		click(main, R.id.btnUseMachine);
		waitFor(() -> main.findViewById(R.id.tvStatus) != null);
		click(main, R.id.btnUseMachine);
		// NH000002 shows its status, but starting it fails as not available, and Done stays
		// disabled.
		waitFor(() -> "Error, The machine is not available".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(main.findViewById(R.id.btnDone).isEnabled());
	}

	@Test
	public void statusListsTheUsersMachinesAndDeletesOneAfterYes() throws Exception {
		MainActivity main = signIn();
		// The card is made on the server before the tab opens, so the status list loads with one
		// machine.
		startMachine("SH000001");
		click(main, R.id.nav_status);
		ListView status = main.findViewById(R.id.lvLaundryStatus);
		waitFor(() -> status.getAdapter() != null && status.getAdapter().getCount() == 1);
		// getView builds the row straight from the adapter, so the test can read it without the
		// list laying it out.
		View row = status.getAdapter().getView(0, null, status);
		assertEquals("Washer 3", ((TextView) row.findViewById(R.id.tvMachineName)).getText().toString());
		String timeLeft = ((TextView) row.findViewById(R.id.tvTimeLeft)).getText().toString();
		// The time left must read 44 or 45 minutes plus any seconds, which allows for the time
		// between starting the machine and building the row.
		assertTrue(timeLeft, timeLeft.matches("4[45]:\\d\\d"));

		row.findViewById(R.id.ibDelete).performClick();
		AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Remove this machine from your list?", shadowOf(question).getMessage().toString());
		question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> ((ListView) main.findViewById(R.id.lvLaundryStatus)).getAdapter().getCount() == 0);
	}

	@Test
	public void viewMachinesGroupsTheMachinesByLocation() throws Exception {
		MainActivity main = signIn();
		click(main, R.id.btnViewMachines);
		ExpandableListView locations = main.findViewById(R.id.evLocations);
		waitFor(() -> locations.getExpandableListAdapter() != null);

		// Two locations: group 1 is South Hall with 3 machines, and group 0 starts expanded.
		assertEquals(2, locations.getExpandableListAdapter().getGroupCount());
		View header = locations.getExpandableListAdapter().getGroupView(1, false, null, locations);
		assertEquals("South Hall", ((TextView) header.findViewById(R.id.tvListheader)).getText().toString());
		assertEquals("3", ((TextView) header.findViewById(R.id.tvItemCount)).getText().toString());
		assertTrue(locations.isGroupExpanded(0));
		View washer = locations.getExpandableListAdapter().getChildView(0, 0, false, null, locations);
		assertEquals("Washer 1", ((TextView) washer.findViewById(R.id.tvMachineName)).getText().toString());
		// The free washer shows "Available" in place of a time.
		assertEquals("Available", ((TextView) washer.findViewById(R.id.tvTimeLeft)).getText().toString());
	}
}
