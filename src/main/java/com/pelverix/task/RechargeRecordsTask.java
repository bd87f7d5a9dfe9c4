/*
 * Reads the recharge records of the user id given at construction from the local RechargeRecordDao
 * rather than the network, and returns that list untyped from run.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.db.RechargeRecordDao;
import com.pelverix.model.RechargeRecord;

import java.util.List;

public class RechargeRecordsTask extends BaseTask {
	
	@Inject
	RechargeRecordDao rechargeRecordDao;
	
	private String userId;

	public RechargeRecordsTask(Context context,String userId) {
		super(context);
		this.userId=userId;
	}
	
	@Override
	protected Object run() throws Exception {
		return loadRechargeRecords();
	}
	
	protected List<RechargeRecord> loadRechargeRecords() throws Exception {
		return rechargeRecordDao.findByUserId(userId);
	}

}
