/*
 * Records a PayPal recharge locally, asks the server to create the order, and stores the mapped
 * status on the record. The same RechargeRecord is saved twice: first with notice status 0 before
 * the request, then with the mapped status after it. An empty or unknown server status throws,
 * which leaves the first save in place. The raw status string is kept for getOrderStatus.
 */
package com.pelverix.task;

import android.accounts.Account;
import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.account.AccountAuthenticatedTask;
import com.pelverix.db.RechargeRecordDao;
import com.pelverix.model.RechargeRecord;

import api.UserApi;

/**
 * 创建paypal充值订单
 */
public class RechargeOrderTask extends AccountAuthenticatedTask
{

	private final String orderId;
	private final String userId;
	private final float price;
	private final int goldNum;

	/**
	 * Stays empty until the server call returns.
	 */
	String orderStatus = "";

	@Inject
	RechargeRecordDao rechargeDao;

	@Inject
	UserApi paymentService;

	public RechargeOrderTask(Context context, String orderId, String userId,
			float price, int goldNum)
	{
		super(context);
		this.orderId = orderId;
		this.userId = userId;
		this.price = price;
		this.goldNum = goldNum;

	}

	@Override
	protected Object run(Account account) throws Exception
	{
		return createRechargeOrder(account);
	}

	protected String createRechargeOrder(Account account) throws Exception
	{

		RechargeRecord rechargeRecord = new RechargeRecord();

		// A failure to save locally is only printed, and the order request is still sent.
		try
		{
			rechargeRecord.setCreateTime(System.currentTimeMillis());
			rechargeRecord.setGoldNum(goldNum);
			rechargeRecord.setNoticeStatus(0);
			rechargeRecord.setOrderId(orderId);
			rechargeRecord.setPrice(price);
			rechargeRecord.setUserId(userId);
			rechargeRecord.setPayChannel(9);
			rechargeDao.save(rechargeRecord);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		orderStatus = paymentService.createPayPalOrder(orderId, userId, price, goldNum);

		// For example, "Approved" maps to 1, which is then saved as the record's notice status.
		int status = parseOrderStatus(orderStatus);
		if (status < 0)
		{
			throw new Exception("订单处理失败,orderStatus=" + orderStatus);
		}
		rechargeRecord.setNoticeStatus(status);
		rechargeDao.save(rechargeRecord);
		return orderStatus;
	}

	public String getOrderStatus()
	{
		return orderStatus;
	}

	/**
	 * Case-insensitive mapping: created, pending or in_progress give 0; approved gives 1; failed
	 * gives 2; canceled or expired give 3. Anything else, including null or blank, gives -1.
	 * Trimming is used only for the blank check, so "PENDING" gives 0 but " pending" gives -1.
	 */
	public static int parseOrderStatus(String orderStatus)
	{
		int status = -1;
		if (orderStatus == null || orderStatus.trim().length() == 0)
		{
			return status;
		}
		orderStatus = orderStatus.toLowerCase();
		if (orderStatus.equals("created") || orderStatus.equals("pending") || orderStatus.equals("in_progress"))
		{
			status = 0;
		}
		else if (orderStatus.equals("approved"))
		{
			status = 1;
		}
		else if (orderStatus.equals("failed"))
		{
			status = 2;
		}
		else if (orderStatus.equals("canceled") || orderStatus.equals("expired"))
		{
			status = 3;
		}
		return status;
	}

	public String getOrderId()
	{
		return orderId;
	}

	public String getUserId()
	{
		return userId;
	}

	public float getPrice()
	{
		return price;
	}

	public int getGoldNum()
	{
		return goldNum;
	}

	@Override
	public CHECK_LOGIN_LEVEL getCheckLoginLevel()
	{
		return CHECK_LOGIN_LEVEL.NORMAL;
	}

}
