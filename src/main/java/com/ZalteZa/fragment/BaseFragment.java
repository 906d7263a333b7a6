package com.ZalteZa.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.ZalteZa.model.ResponseListener;
import com.androidquery.callback.AjaxStatus;

import org.json.JSONObject;

public class BaseFragment extends Fragment implements ResponseListener
{
	// hides the current fragment and adds or shows the target one in the given container
	protected static void switchFragment(Fragment fromFragment, Fragment toFragment, FragmentManager fragmentManager, int containerViewId) {
		// Nothing happens without a manager or a positive container id, or when source and target
		// are the same fragment.
		if (fragmentManager == null || containerViewId <= 0 || fromFragment == toFragment) return;
		
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		if(toFragment != null) {
			
			if(fromFragment != null) {
				transaction.hide(fromFragment);
			}
			if(!toFragment.isAdded()){
				// The first time a fragment is shown it is added, tagged with its class's simple
				// name. After that it is only shown, so its view and state are kept.
				transaction.add(containerViewId, toFragment, toFragment.getClass().getSimpleName());
			}else{
				transaction.show(toFragment);
			}
			
		}
		// A null target still commits an empty transaction, and the source is hidden only when
		// there is a target.
		transaction.commit();
	}
	
	@Override
	public void onResponse(String actionName, JSONObject responseObj, AjaxStatus serverResponse)
	{

	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// hide() and show() in switchFragment reach here rather than onPause/onResume. Showing a
		// fragment again reloads its data by default.
		if(hidden){
			onFragmentHidden();
		}else{
			onFragmentShown();
		}
	}
	
	protected void onFragmentHidden(){
		
	}
	
	protected void onFragmentShown(){
		reloadData();
	}

	// reloads the fragment's data when it is shown again; the cart fragment names this hook b()
	protected void reloadData(){
		b();
	}

	protected void b(){
	}
}
