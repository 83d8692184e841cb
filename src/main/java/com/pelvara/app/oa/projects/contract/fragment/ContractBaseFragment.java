/*
 * Base fragment that keeps the host activity and caches one layout inflater. It also toggles the
 * host's loading dialog and routes clicks from bound views to onViewClick.
 */
package com.pelvara.app.oa.projects.contract.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;

public class ContractBaseFragment extends Fragment {
	protected Activity activity;
	protected LayoutInflater layoutInflater;
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Falls back to getActivity() when the context is not an Activity.
		if(context instanceof Activity){
			activity = (Activity) context;
		}else{
			activity = getActivity();
		}
	}
	
	@NonNull
	@Override
	public LayoutInflater onGetLayoutInflater(@Nullable Bundle savedInstanceState) {
		// The first inflater built is returned on every later call. It is made from the activity
		// when known, else from getContext().
		if(layoutInflater != null)
			return layoutInflater;
		else if(activity != null){
			layoutInflater = LayoutInflater.from(activity);
		}else{
			layoutInflater = LayoutInflater.from(getContext());
		}
		return layoutInflater;
	}
	
	// 显示加载动画
	protected void showLoading(){
		// Only a BaseActivity host has the dialog, so for any other host showLoading and
		// hideLoading do nothing.
		if(activity instanceof BaseActivity){
			((BaseActivity) activity).showDialog();
		}
	}
	
	
	
	// 关闭加载动画
	protected void hideLoading(){
		if(activity instanceof BaseActivity){
			((BaseActivity) activity).dismissDialog();
		}
	}
	
	public void finishActivity(){
		if(activity != null){
			activity.finish();
		}
	}
	
	/**
	 * 防重复点击的监听，点击转发到onViewClick
	 */
	private View.OnClickListener clickListener = new OnSingleClickListener() {
		@Override
		public void onSingleClick(View v) {
			onViewClick(v);
		}
    };
    
    /**
     * 绑定点击事件
     */
    protected void bindClick(View view){
    	// All bound views share one listener, so subclasses tell them apart in onViewClick by the
    	// view passed in.
    	if(view!=null){
    		view.setOnClickListener(clickListener);
    	}
	}
    
    protected void onViewClick(View v) {}
}
