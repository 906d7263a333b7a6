/*
 * Runs a bottom toolbar of four tabs and shows one of four page fragments at a time in
 * R.id.fragment_container. Setup takes three lifecycle steps in order. First, onAttach hands
 * mainHandler to MainActivity. Next, onCreateView binds the tab views and takes the fragment
 * manager, and then onActivityCreated adopts any restored page fragments and shows a tab. Tab
 * changes in this code all go through switchTab, whether they come from a tap on a tab label, a
 * message to either handler, or a result with data in onActivityResult. currentFragment is the
 * shared state: it names the page on screen and is the page that switchTab moves away from.
 */
package com.telvevex.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ZalteZa.fragment.BaseFragment;
import com.telvevex.R;
import com.telvevex.activity.MainActivity;

public class TabsFragment extends BaseFragment
{

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		// Must run after onCreateView, since switchTab uses the views and fragmentManager set
		// there. After a configuration change the activity has restored its own copies of the
		// tabs it held; the fields take those, and the tab shown before stays shown.
		homeFragment = restored(homeFragment);
		categoryFragment = restored(categoryFragment);
		cartFragment = restored(cartFragment);
		profileFragment = restored(profileFragment);
		// The tab shown matches currentFragment. On a first start no copy exists and
		// currentFragment is still null, so the chain falls through to tab_one.
		switchTab(currentFragment == categoryFragment ? "tab_two" : currentFragment == cartFragment ? "tab_three"
				: currentFragment == profileFragment ? "tab_four" : "tab_one");
		// Set after restoring, so the handler reaches the home page actually in use, which may be
		// a restored copy rather than the one made with this fragment.
		homeFragment.setHandler(tabSwitchHandler);
		super.onActivityCreated(savedInstanceState);
		// Retaining this fragment keeps its fields across configuration changes.
		setRetainInstance(true);
	}

	/**
	 * The activity's restored copy of a tab, else the tab itself; a restored copy that is shown
	 * becomes the current tab.
	 */
	@SuppressWarnings("unchecked")
	private <T extends Fragment> T restored(T tab)
	{
		// The tag is the class's simple name, so each page class has exactly one tag, for example
		// ProfileFragment.
		Fragment copy = fragmentManager.findFragmentByTag(tab.getClass().getSimpleName());
		if (copy == null)
		{
			return tab;
		}
		// A hidden copy is still adopted but does not change currentFragment.
		if (!copy.isHidden())
		{
			currentFragment = copy;
		}
		return (T) copy;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Request 1 with a result intent shows tab_four and request 2 shows tab_three. A null data
		// intent or any other request code leaves the tab as it is.
		if (requestCode == 1)
		{
			if (data != null)
			{
				switchTab("tab_four");
			}
		}
		else if (requestCode == 2)
		{
			if (data != null)
			{
				switchTab("tab_three");
			}
		}
	}

	ImageView tabOneIcon;
	TextView tabOneText;
	ImageView tabTwoIcon;
	TextView tabTwoText;
	ImageView tabThreeIcon;
	TextView tabThreeText;
	ImageView tabFourIcon;
	TextView tabFourText;
	private MainActivity mainActivity;
	/**
	 * Null until the first switchTab; each switch passes it as the page being left.
	 */
	private Fragment currentFragment;
	private FragmentManager fragmentManager;
	/**
	 * The four pages are created along with this fragment; restored swaps in the manager's copies
	 * when they exist.
	 */
	private HomePageFragment homeFragment = new HomePageFragment();
	private CategoryFragment categoryFragment = new CategoryFragment();
	private ShoppingCartFragment cartFragment = new ShoppingCartFragment();
	private ProfileFragment profileFragment = new ProfileFragment();

	void initViews(View view)
	{
		tabOneIcon = (ImageView) view.findViewById(R.id.toolbar_tabone);
		tabOneText = (TextView) view.findViewById(R.id.tabone);

		// Listeners go on the text labels; the icons only change their drawable in switchTab.
		tabOneText.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				switchTab("tab_one");
			}
		});
		tabTwoIcon = (ImageView) view.findViewById(R.id.toolbar_tabtwo);
		tabTwoText = (TextView) view.findViewById(R.id.tabtwo);
		tabTwoText.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				switchTab("tab_two");
			}
		});
		tabThreeIcon = (ImageView) view.findViewById(R.id.toolbar_tabthree);
		tabThreeText = (TextView) view.findViewById(R.id.tabthree);
		tabThreeText.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				switchTab("tab_three");
			}
		});
		tabFourIcon = (ImageView) view.findViewById(R.id.toolbar_tabfour);
		tabFourText = (TextView) view.findViewById(R.id.tabfour);
		tabFourText.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				switchTab("tab_four");
			}
		});
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// The host must be MainActivity, because the cast throws ClassCastException for any other
		// activity.
		mainActivity = (MainActivity) activity;
		// MainActivity receives mainHandler, so a message with what 4 sent through it opens
		// tab_four.
		mainActivity.setHandler(mainHandler);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.toolbar, container, false);
		initViews(view);
		// switchTab and restored both rely on this manager, so neither can run before this line.
		fragmentManager = getFragmentManager();
		return view;
	}

	/**
	 * Names other than tab_one to tab_four are ignored. Each branch first passes the old and the
	 * new page to switchFragment and only then updates currentFragment. It then gives the chosen
	 * tab its active icon and red text, and the other three their plain icon and gray text; for
	 * example, tab_three sets footer_shopping_cart_active_icon and turns tabThreeText red.
	 */
	void switchTab(String tabname)
	{
		if (tabname.equals("tab_one"))
		{
			switchFragment(currentFragment, homeFragment, fragmentManager,
					R.id.fragment_container);
			currentFragment = homeFragment;

			tabOneIcon.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.footer_home_active_icon));
			tabTwoIcon.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.footer_search_icon));
			tabThreeIcon.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.footer_shopping_cart_icon));
			tabFourIcon.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.footer_user_icon));

			tabOneText.setTextColor(getResources().getColor(R.color.red));
			tabTwoText.setTextColor(getResources().getColor(R.color.gray));
			tabThreeText.setTextColor(getResources().getColor(R.color.gray));
			tabFourText.setTextColor(getResources().getColor(R.color.gray));
		}
		else if (tabname.equals("tab_two"))
		{
			switchFragment(currentFragment, categoryFragment, fragmentManager,
					R.id.fragment_container);
			currentFragment = categoryFragment;

			tabOneIcon.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.footer_home_icon));
			tabTwoIcon.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.footer_search_active_icon));
			tabThreeIcon.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.footer_shopping_cart_icon));
			tabFourIcon.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.footer_user_icon));

			tabOneText.setTextColor(getResources().getColor(R.color.gray));
			tabTwoText.setTextColor(getResources().getColor(R.color.red));
			tabThreeText.setTextColor(getResources().getColor(R.color.gray));
			tabFourText.setTextColor(getResources().getColor(R.color.gray));
		}
		else if (tabname.equals("tab_three"))
		{
			switchFragment(currentFragment, cartFragment, fragmentManager,
					R.id.fragment_container);
			currentFragment = cartFragment;

			tabOneIcon.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.footer_home_icon));
			tabTwoIcon.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.footer_search_icon));
			tabThreeIcon.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.footer_shopping_cart_active_icon));
			tabFourIcon.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.footer_user_icon));

			tabOneText.setTextColor(getResources().getColor(R.color.gray));
			tabTwoText.setTextColor(getResources().getColor(R.color.gray));
			tabThreeText.setTextColor(getResources().getColor(R.color.red));
			tabFourText.setTextColor(getResources().getColor(R.color.gray));
		}
		else if (tabname.equals("tab_four"))
		{
			switchFragment(currentFragment, profileFragment, fragmentManager,
					R.id.fragment_container);
			currentFragment = profileFragment;

			tabOneIcon.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.footer_home_icon));
			tabTwoIcon.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.footer_search_icon));
			tabThreeIcon.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.footer_shopping_cart_icon));
			tabFourIcon.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.footer_user_active_icon));

			tabOneText.setTextColor(getResources().getColor(R.color.gray));
			tabTwoText.setTextColor(getResources().getColor(R.color.gray));
			tabThreeText.setTextColor(getResources().getColor(R.color.gray));
			tabFourText.setTextColor(getResources().getColor(R.color.red));
		}
	}

	/**
	 * A message with what 1 opens tab_two and what 2 opens tab_four, and other values are ignored;
	 * onActivityCreated hands this handler to homeFragment.
	 */
	public Handler tabSwitchHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (msg.what == 1)
			{
				switchTab("tab_two");
			}
			else if (msg.what == 2)
			{
				switchTab("tab_four");
			}
		}
	};

	/**
	 * Only what 4 does anything, opening tab_four; every other message falls to the empty default.
	 */
	public Handler mainHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 4:
				switchTab("tab_four");
				break;
			default:
				break;
			}
		}
	};

}
