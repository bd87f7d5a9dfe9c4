package com.pelverix.http.resp;

import com.pelverix.model.VipRechargeItem;
import java.io.Serializable;
import java.util.List;

/**
 * Holds a reply's list of VipRechargeItem levels; may be null.
 */
public class RespVipLevelWrapper implements Serializable {
	private static final long serialVersionUID = 1L;

	private List<VipRechargeItem> vipLevelItems;

	public List<VipRechargeItem> getVipLevelItems() {
		return vipLevelItems;
	}
}
