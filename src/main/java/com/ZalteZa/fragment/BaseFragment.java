package com.ZalteZa.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.f;
import android.support.v4.app.i;

import com.ZalteZa.model.ResponseListener;
import com.external.a.b.c;

import org.json.JSONObject;

public class BaseFragment extends Fragment implements ResponseListener
{
	// hides the current fragment and adds or shows the target one in the given container
	protected static void switchFragment(Fragment fromFragment, Fragment toFragment, f fragmentManager, int containerViewId) {
		if (fragmentManager == null || containerViewId <= 0 || fromFragment == toFragment) return;
		
		i transaction = fragmentManager.a();
		if(toFragment != null) {
			
			if(fromFragment != null) {
				transaction.b(fromFragment);
			}
			if(!toFragment.isAdded()){
				transaction.a(containerViewId, toFragment, toFragment.getClass().getSimpleName());
			}else{
				transaction.c(toFragment);
			}
			
		}
		transaction.a();
	}
	
	@Override
	public void onResponse(String actionName, JSONObject responseObj, c serverResponse)
	{

	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if(hidden){
			onFragmentHidden();
		}else{
			onFragmentShown();
		}
	}
	
	protected void onFragmentHidden(){
		
	}
	
	protected void onFragmentShown(){
		
	}
}
