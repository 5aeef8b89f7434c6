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
	
		// Static field, so it is reassigned on each onCreate, including after recreation.
		mAppContext = BellalinApplication.getAppContext();
		
		initialize();
	}

	private void initialize() {
		// The layout must be set before any findViewById below. Otherwise those lookups return
		// null.
		setContentView(R.layout.activity_main);
			
		// Home starts highlighted because HomeFragment is the first content shown.
		ImageButton mIbHome = (ImageButton) findViewById(R.id.nav_home);
		mIbHome.setImageDrawable(this.getResources().getDrawable(R.drawable.home_white));
		mIbHome.setBackgroundDrawable(this.getResources().getDrawable(
				R.drawable.nav_gradient));
		
		TextView mTvHome = (TextView) findViewById(R.id.nav_home_text);
		mTvHome.setTextColor(this.getResources().getColor(R.color.White));
		
		HomeFragment homeFragment = new HomeFragment();
		FragmentManager fragmentManager = getFragmentManager();
		// Added without a back stack entry, so Back from the first screen leaves the activity.
		fragmentManager.beginTransaction().replace(R.id.flContent, homeFragment).commit();
	}

	@Override
	public void onFindMachine(Machine _machine) {
		// Must be set before the details fragment is created, because that fragment is given no
		// arguments.
		BellalinApplication.Machine = _machine;
		
		this.showNextFragmentWithStack(new MachineDetailsFragment());
	}

	@Override
	public void onUsePromotion() {
		
	}

	@Override
	public void onUseMachine() {
		this.showNextFragmentWithStack(new MachineInstructionsFragment());
	}

	@Override
	public void onStatusSelection() {
	}

	@Override
	public void onHomeSelection() {
	}
	
	
	public void gotoHome()
	{
		// The back stack is cleared first so Back after a tab switch cannot return to screens of
		// the old tab. reColorNavBar then dims all tabs before this one is lit.
		this.clearBackStack();
		this.reColorNavBar();
		
		ImageButton mIbHome = (ImageButton) this.findViewById(R.id.nav_home);
		mIbHome.setImageDrawable(this.getResources().getDrawable(R.drawable.home_white));
		mIbHome.setBackgroundDrawable(this.getResources().getDrawable(
				R.drawable.nav_gradient));
		
		TextView mTvHome = (TextView) this.findViewById(R.id.nav_home_text);
		mTvHome.setTextColor(this.getResources().getColor(R.color.White));
		
		this.showNextFragment(new HomeFragment());
	}

	@Override
	public void onMachineCancel() {
		// Pushes a fresh FindMachineFragment onto the stack rather than popping back to an earlier
		// one.
		this.showNextFragmentWithStack(new FindMachineFragment());
	}

	@Override
	public void onMachineDone(VirtualCard virtualCard) {
		// Stored before the stack is cleared and StatusFragment is shown.
		BellalinApplication.VirtualCard = virtualCard;
		this.clearBackStack();
		
		this.reColorNavBar();
		
		ImageButton mIbStatus = (ImageButton) this.findViewById(R.id.nav_status);
		mIbStatus.setImageDrawable(this.getResources().getDrawable(R.drawable.status_white));
		mIbStatus.setBackgroundDrawable(this.getResources().getDrawable(
				R.drawable.nav_gradient));
		
		TextView mTvStatus = (TextView) this.findViewById(R.id.nav_status_text);
		mTvStatus.setTextColor(this.getResources().getColor(R.color.White));
		
		this.showNextFragment(new StatusFragment());
	}
	
	@Override
	public void onViewRoom() {
		// Replaces without a stack entry, so Back skips the current screen.
		this.showNextFragment(new ViewMachinesFragment());
	}
	
	@Override
	public void onPromotionSelection(Promotion _promotion) {
		BellalinApplication.Promotion = _promotion;
		
		this.showNextFragmentWithStack(new PromotionDetailFragment());
	}
	
	/**
	 * No back stack entry is made, so Back does not return to the replaced fragment.
	 */
	public void showNextFragment(Fragment nextFragment)
	{
		FragmentManager fragmentManager = getFragmentManager();
		fragmentManager.beginTransaction().replace(R.id.flContent, nextFragment).commit();
	}
	
	/**
	 * The tag lets this fragment be looked up later; navStatus_clicked uses "status".
	 */
	public void showNextFragment(Fragment nextFragment, String _tag)
	{
		FragmentManager fragmentManager = getFragmentManager();
		fragmentManager.beginTransaction().replace(R.id.flContent, nextFragment, _tag).commit();
	}
	
	public void showNextFragmentWithStack(Fragment nextFragment)
	{
		FragmentManager fragmentManager = getFragmentManager();
		// addToBackStack(null) records this replace under no name, so Back restores the previous
		// fragment.
		fragmentManager.beginTransaction().addToBackStack(null).replace(R.id.flContent, nextFragment).commit();
	}
	
	public void clearBackStack()
	{
		// A null name with POP_BACK_STACK_INCLUSIVE pops every entry. The pop is queued like
		// commit(), so it runs before a replace issued after it.
		getFragmentManager().popBackStack(null,  FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}
	
	/**
	 * Same steps as gotoHome. The View parameter is not read.
	 */
	public void navHome_clicked(View _view)
	{
		this.clearBackStack();
		this.reColorNavBar();
		
		ImageButton mIbHome = (ImageButton) this.findViewById(R.id.nav_home);
		mIbHome.setImageDrawable(this.getResources().getDrawable(R.drawable.home_white));
		mIbHome.setBackgroundDrawable(this.getResources().getDrawable(
				R.drawable.nav_gradient));
		
		TextView mTvHome = (TextView) this.findViewById(R.id.nav_home_text);
		mTvHome.setTextColor(this.getResources().getColor(R.color.White));
		
		this.showNextFragment(new HomeFragment());
	}
	
	public void navPromo_clicked(View _view)
	{
		this.clearBackStack();
		this.reColorNavBar();
		
		ImageButton mIbPromo = (ImageButton) this.findViewById(R.id.nav_promotions);
		mIbPromo.setImageDrawable(this.getResources().getDrawable(R.drawable.promo_white));
		mIbPromo.setBackgroundDrawable(this.getResources().getDrawable(
				R.drawable.nav_gradient));
		
		TextView mTvPromo = (TextView) this.findViewById(R.id.nav_promo_text);
		mTvPromo.setTextColor(this.getResources().getColor(R.color.White));
		
		this.showNextFragment(new PromotionFragment());
	}
	
	public void navMachines_clicked(View _view)
	{
		this.clearBackStack();
		this.reColorNavBar();
		
		ImageButton mIbMachine = (ImageButton) this.findViewById(R.id.nav_machines);
		mIbMachine.setImageDrawable(this.getResources().getDrawable(R.drawable.machine_white));
		mIbMachine.setBackgroundDrawable(this.getResources().getDrawable(
				R.drawable.nav_gradient));
		
		TextView mTvMachines = (TextView) this.findViewById(R.id.nav_machine_text);
		mTvMachines.setTextColor(this.getResources().getColor(R.color.White));
		
		this.showNextFragment(new FindMachineFragment());
	}
	
	public void navStatus_clicked(View _view)
	{
		this.clearBackStack();
		this.reColorNavBar();
		
		ImageButton mIbStatus = (ImageButton) this.findViewById(R.id.nav_status);
		mIbStatus.setImageDrawable(this.getResources().getDrawable(R.drawable.status_white));
		mIbStatus.setBackgroundDrawable(this.getResources().getDrawable(
				R.drawable.nav_gradient));
		
		TextView mTvStatus = (TextView) this.findViewById(R.id.nav_status_text);
		mTvStatus.setTextColor(this.getResources().getColor(R.color.White));
		
		this.showNextFragment(new StatusFragment(), "status");
	}
	
	/**
	 * Resets all four tabs to unselected: dark icon, plain white background and gray text. Callers
	 * then light one tab with the white icon and gradient.
	 */
	public void reColorNavBar()
	{
		ImageButton mIbHome = (ImageButton) this.findViewById(R.id.nav_home);
		TextView mTvHome = (TextView) this.findViewById(R.id.nav_home_text);
		
		ImageButton mIbPromo = (ImageButton) this.findViewById(R.id.nav_promotions);
		TextView mTvPromo = (TextView) this.findViewById(R.id.nav_promo_text);
		
		ImageButton mIbMachine = (ImageButton) this.findViewById(R.id.nav_machines);
		TextView mTvMachines = (TextView) this.findViewById(R.id.nav_machine_text);
		
		ImageButton mIbStatus = (ImageButton) this.findViewById(R.id.nav_status);
		TextView mTvStatus = (TextView) this.findViewById(R.id.nav_status_text);
		
		mIbHome.setImageDrawable(this.getResources().getDrawable(R.drawable.home_dark));
		mIbHome.setBackgroundColor(this.getResources().getColor(R.color.White));
		mTvHome.setTextColor(this.getResources().getColor(R.color.Gray));
		
		mIbPromo.setImageDrawable(this.getResources().getDrawable(R.drawable.promo_dark));
		mIbPromo.setBackgroundColor(this.getResources().getColor(R.color.White));
		mTvPromo.setTextColor(this.getResources().getColor(R.color.Gray));
		
		mIbMachine.setImageDrawable(this.getResources().getDrawable(R.drawable.machine_dark));
		mIbMachine.setBackgroundColor(this.getResources().getColor(R.color.White));
		mTvMachines.setTextColor(this.getResources().getColor(R.color.Gray));
		
		mIbStatus.setImageDrawable(this.getResources().getDrawable(R.drawable.status_dark));
		mIbStatus.setBackgroundColor(this.getResources().getColor(R.color.White));
		mTvStatus.setTextColor(this.getResources().getColor(R.color.Gray));
	}

	
}
