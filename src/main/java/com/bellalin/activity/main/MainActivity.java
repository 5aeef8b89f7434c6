/*
 * Runs the main screen as one content frame whose fragment is swapped in answer to four navigation
 * buttons and to callbacks from the hosted fragments. Navigation taps, gotoHome and onMachineDone
 * follow one order. They empty the back stack, paint all four buttons dark with reColorNavBar,
 * paint the chosen button white on a gradient, and then replace the content with a new fragment
 * that has no back-stack entry. Callbacks that open a detail or instruction screen push a
 * back-stack entry instead, so the back key returns to the screen before. The highlight must come
 * after reColorNavBar, or the reset would undo it.
 */
package com.bellalin.activity.main;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bellalin.R;
import com.bellalin.application.BellalinApplication;
import com.bellalin.entities.Machine;
import com.bellalin.entities.Promotion;
import com.bellalin.entities.VirtualCard;
import com.bellalin.fragment.Main.FindMachineFragment;
import com.bellalin.fragment.Main.HomeFragment;
import com.bellalin.fragment.Main.MachineDetailsFragment;
import com.bellalin.fragment.Main.MachineInstructionsFragment;
import com.bellalin.fragment.Main.PromotionDetailFragment;
import com.bellalin.fragment.Main.PromotionFragment;
import com.bellalin.fragment.Main.StatusFragment;
import com.bellalin.fragment.Main.ViewMachinesFragment;

/**
 * Hosts every main-screen fragment in R.id.flContent and is the listener for each of them.
 * Selections reach the next fragment only through static fields on BellalinApplication, never
 * through fragment arguments.
 */
public class MainActivity extends Activity implements HomeFragment.HomeFragmentListener, PromotionFragment.PromotionFragmentListener, FindMachineFragment.FindMachineFragmentListener, StatusFragment.StatusFragmentListener, MachineDetailsFragment.MachineFragmentListener, MachineInstructionsFragment.MachineInstructionsFragmentListener, PromotionDetailFragment.PromotionDetailFragmentListener {
	private static final String TAG = "MainActivity";
	private static final boolean D = true;
	private static BellalinApplication mAppContext;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		mAppContext = BellalinApplication.getAppContext();
		
		// initialize sets the content view, so it must run before anything in this class calls
		// findViewById.
		initialize();
	}

	/**
	 * Home is highlighted here without a reColorNavBar reset first, so the other three buttons
	 * keep whatever look activity_main gives them.
	 */
	private void initialize() {
		setContentView(R.layout.activity_main);
			
		ImageButton ibHome = (ImageButton) findViewById(R.id.nav_home);
		ibHome.setImageDrawable(this.getResources().getDrawable(R.drawable.home_white));
		ibHome.setBackgroundDrawable(this.getResources().getDrawable(
				R.drawable.nav_gradient));
		
		TextView tvHome = (TextView) findViewById(R.id.nav_home_text);
		tvHome.setTextColor(this.getResources().getColor(R.color.White));
		
		HomeFragment homeFragment = new HomeFragment();
		FragmentManager fragmentManager = getFragmentManager();
		// No back-stack entry is added, so the first back press on this screen is not handled by
		// the fragment stack.
		fragmentManager.beginTransaction().replace(R.id.flContent, homeFragment).commit();
	}

	@Override
	public void onFindMachine(Machine _machine) {
		// This overwrites any machine chosen earlier, and the detail screen reads whichever
		// machine was set last.
		BellalinApplication.Machine = _machine;
		
		// The transaction is pushed on the back stack, so back returns to the fragment that
		// reported the machine.
		this.showNextFragmentWithStack(new MachineDetailsFragment());
	}

	@Override
	public void onUsePromotion() {
		
	}

	@Override
	public void onUseMachine() {
		// It is pushed like onFindMachine, so a back press from the instructions restores the
		// previous screen.
		this.showNextFragmentWithStack(new MachineInstructionsFragment());
	}

	@Override
	public void onStatusSelection() {
	}

	@Override
	public void onHomeSelection() {
	}
	
	
	/**
	 * Does the same steps as navHome_clicked, but it can be called from code that has no View to
	 * pass.
	 */
	public void gotoHome()
	{
		// Emptying the stack first means back from the new home screen does not bring back a
		// screen from an earlier path.
		this.clearBackStack();
		this.reColorNavBar();
		
		ImageButton ibHome = (ImageButton) this.findViewById(R.id.nav_home);
		ibHome.setImageDrawable(this.getResources().getDrawable(R.drawable.home_white));
		ibHome.setBackgroundDrawable(this.getResources().getDrawable(
				R.drawable.nav_gradient));
		
		TextView tvHome = (TextView) this.findViewById(R.id.nav_home_text);
		tvHome.setTextColor(this.getResources().getColor(R.color.White));
		
		this.showNextFragment(new HomeFragment());
	}

	@Override
	public void onMachineCancel() {
		// Cancel pushes a new FindMachineFragment rather than popping, so each cancel adds one
		// more entry to the back stack.
		this.showNextFragmentWithStack(new FindMachineFragment());
	}

	@Override
	public void onMachineDone(VirtualCard virtualCard) {
		BellalinApplication.VirtualCard = virtualCard;
		// Ends the machine flow the way a Status tap does: it clears the stack, resets the bar and
		// highlights Status.
		this.clearBackStack();
		
		this.reColorNavBar();
		
		ImageButton ibStatus = (ImageButton) this.findViewById(R.id.nav_status);
		ibStatus.setImageDrawable(this.getResources().getDrawable(R.drawable.status_white));
		ibStatus.setBackgroundDrawable(this.getResources().getDrawable(
				R.drawable.nav_gradient));
		
		TextView tvStatus = (TextView) this.findViewById(R.id.nav_status_text);
		tvStatus.setTextColor(this.getResources().getColor(R.color.White));
		
		// Unlike navStatus_clicked, no "status" tag is given, so a lookup by that tag will not
		// find this StatusFragment.
		this.showNextFragment(new StatusFragment());
	}
	
	@Override
	public void onViewRoom() {
		// No back-stack entry is added here, unlike onFindMachine and onPromotionSelection.
		this.showNextFragment(new ViewMachinesFragment());
	}
	
	@Override
	public void onPromotionSelection(Promotion _promotion) {
		BellalinApplication.Promotion = _promotion;
		
		this.showNextFragmentWithStack(new PromotionDetailFragment());
	}
	
	/**
	 * The swap is not recorded, so the back key cannot return to the fragment it replaces.
	 */
	public void showNextFragment(Fragment nextFragment)
	{
		FragmentManager fragmentManager = getFragmentManager();
		fragmentManager.beginTransaction().replace(R.id.flContent, nextFragment).commit();
	}
	
	/**
	 * The tag lets the fragment be found later with findFragmentByTag. In this class only
	 * navStatus_clicked passes a tag.
	 */
	public void showNextFragment(Fragment nextFragment, String _tag)
	{
		FragmentManager fragmentManager = getFragmentManager();
		fragmentManager.beginTransaction().replace(R.id.flContent, nextFragment, _tag).commit();
	}
	
	public void showNextFragmentWithStack(Fragment nextFragment)
	{
		FragmentManager fragmentManager = getFragmentManager();
		// addToBackStack(null) records the replace, so one back press restores the previous
		// fragment, and clearBackStack's pop removes the entry again.
		fragmentManager.beginTransaction().addToBackStack(null).replace(R.id.flContent, nextFragment).commit();
	}
	
	public void clearBackStack()
	{
		// A null name with POP_BACK_STACK_INCLUSIVE pops every entry. The pop is queued, not done
		// at once, and it runs ahead of the replace that callers commit right after.
		getFragmentManager().popBackStack(null,  FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}
	
	/**
	 * Each tab handler follows the same steps as the others and does not read its View argument.
	 */
	public void navHome_clicked(View _view)
	{
		this.clearBackStack();
		this.reColorNavBar();
		
		ImageButton ibHome = (ImageButton) this.findViewById(R.id.nav_home);
		ibHome.setImageDrawable(this.getResources().getDrawable(R.drawable.home_white));
		ibHome.setBackgroundDrawable(this.getResources().getDrawable(
				R.drawable.nav_gradient));
		
		TextView tvHome = (TextView) this.findViewById(R.id.nav_home_text);
		tvHome.setTextColor(this.getResources().getColor(R.color.White));
		
		this.showNextFragment(new HomeFragment());
	}
	
	public void navPromo_clicked(View _view)
	{
		this.clearBackStack();
		this.reColorNavBar();
		
		ImageButton ibPromo = (ImageButton) this.findViewById(R.id.nav_promotions);
		ibPromo.setImageDrawable(this.getResources().getDrawable(R.drawable.promo_white));
		ibPromo.setBackgroundDrawable(this.getResources().getDrawable(
				R.drawable.nav_gradient));
		
		TextView tvPromo = (TextView) this.findViewById(R.id.nav_promo_text);
		tvPromo.setTextColor(this.getResources().getColor(R.color.White));
		
		this.showNextFragment(new PromotionFragment());
	}
	
	public void navMachines_clicked(View _view)
	{
		this.clearBackStack();
		this.reColorNavBar();
		
		ImageButton ibMachine = (ImageButton) this.findViewById(R.id.nav_machines);
		ibMachine.setImageDrawable(this.getResources().getDrawable(R.drawable.machine_white));
		ibMachine.setBackgroundDrawable(this.getResources().getDrawable(
				R.drawable.nav_gradient));
		
		TextView tvMachines = (TextView) this.findViewById(R.id.nav_machine_text);
		tvMachines.setTextColor(this.getResources().getColor(R.color.White));
		
		this.showNextFragment(new FindMachineFragment());
	}
	
	/**
	 * This is the only tab that tags its fragment, using "status".
	 */
	public void navStatus_clicked(View _view)
	{
		this.clearBackStack();
		this.reColorNavBar();
		
		ImageButton ibStatus = (ImageButton) this.findViewById(R.id.nav_status);
		ibStatus.setImageDrawable(this.getResources().getDrawable(R.drawable.status_white));
		ibStatus.setBackgroundDrawable(this.getResources().getDrawable(
				R.drawable.nav_gradient));
		
		TextView tvStatus = (TextView) this.findViewById(R.id.nav_status_text);
		tvStatus.setTextColor(this.getResources().getColor(R.color.White));
		
		this.showNextFragment(new StatusFragment(), "status");
	}
	
	/**
	 * Puts all four buttons in the unselected look: dark icon, plain white background in place of
	 * the gradient, and gray label. Callers paint one button after this.
	 */
	public void reColorNavBar()
	{
		ImageButton ibHome = (ImageButton) this.findViewById(R.id.nav_home);
		TextView tvHome = (TextView) this.findViewById(R.id.nav_home_text);
		
		ImageButton ibPromo = (ImageButton) this.findViewById(R.id.nav_promotions);
		TextView tvPromo = (TextView) this.findViewById(R.id.nav_promo_text);
		
		ImageButton ibMachine = (ImageButton) this.findViewById(R.id.nav_machines);
		TextView tvMachines = (TextView) this.findViewById(R.id.nav_machine_text);
		
		ImageButton ibStatus = (ImageButton) this.findViewById(R.id.nav_status);
		TextView tvStatus = (TextView) this.findViewById(R.id.nav_status_text);
		
		ibHome.setImageDrawable(this.getResources().getDrawable(R.drawable.home_dark));
		ibHome.setBackgroundColor(this.getResources().getColor(R.color.White));
		tvHome.setTextColor(this.getResources().getColor(R.color.Gray));
		
		ibPromo.setImageDrawable(this.getResources().getDrawable(R.drawable.promo_dark));
		ibPromo.setBackgroundColor(this.getResources().getColor(R.color.White));
		tvPromo.setTextColor(this.getResources().getColor(R.color.Gray));
		
		ibMachine.setImageDrawable(this.getResources().getDrawable(R.drawable.machine_dark));
		ibMachine.setBackgroundColor(this.getResources().getColor(R.color.White));
		tvMachines.setTextColor(this.getResources().getColor(R.color.Gray));
		
		ibStatus.setImageDrawable(this.getResources().getDrawable(R.drawable.status_dark));
		ibStatus.setBackgroundColor(this.getResources().getColor(R.color.White));
		tvStatus.setTextColor(this.getResources().getColor(R.color.Gray));
	}

	
}
