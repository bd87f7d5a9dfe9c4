/*
 * Wraps a header View in an object that implements AdapterEntity, so it can go where adapter
 * entities are expected.
 */
package com.pelverix.model;

import android.view.View;

import com.core.sdk.ui.adapter.AdapterEntity;

import java.io.Serializable;

public class MyHeaderView implements  AdapterEntity,Serializable {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Null when built with the no-argument constructor until setHeaderView is called.
	 */
	private View headerView;
	

	
	public MyHeaderView(){
		
	}

	public MyHeaderView(View headerView) {
		this.headerView = headerView;
	}

	public static long getSerialVersionUID() {
		return serialVersionUID;
	}

	public View getHeaderView() {
		return headerView;
	}

	public void setHeaderView(View headerView) {
		this.headerView = headerView;
	}



}
