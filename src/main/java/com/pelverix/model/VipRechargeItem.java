package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterEntity;
import java.io.Serializable;

/**
 * A recharge level shown as a list row, identified by levelId. Only showDivider can be changed
 * after construction.
 */
public class VipRechargeItem implements AdapterEntity, Serializable {
	private static final long serialVersionUID = 1L;

	private int goldNum;
	private int dayNum;
	private float newPrice;
	private String levelId;
	private float oldPrice;
	private String levelName;
	private boolean showDivider;

	public VipRechargeItem() {
	}

	/**
	 * levelName stays null here; in this class only cloneSelf sets it.
	 */
	public VipRechargeItem(String levelId, int dayNum, int goldNum, float newPrice, float oldPrice) {
		this.levelId = levelId;
		this.dayNum = dayNum;
		this.goldNum = goldNum;
		this.newPrice = newPrice;
		this.oldPrice = oldPrice;
	}

	public int getGoldNum() {
		return goldNum;
	}

	public int getDayNum() {
		return dayNum;
	}

	public float getNewPrice() {
		return newPrice;
	}

	public String getLevelId() {
		return levelId;
	}

	public float getOldPrice() {
		return oldPrice;
	}

	public String getLevelName() {
		return levelName;
	}

	public void setShowDivider(boolean showDivider) {
		this.showDivider = showDivider;
	}

	/**
	 * The copy gets every field, including levelName, but not showDivider, which starts false. The
	 * copy's divider state is therefore set independently of this item.
	 */
	public VipRechargeItem cloneSelf() {
		VipRechargeItem c = new VipRechargeItem(levelId, dayNum, goldNum, newPrice, oldPrice);
		c.levelName = levelName;
		return c;
	}

	/**
	 * AdapterEntity: the row's identity.
	 */
	public String getId() {
		return levelId;
	}

	/**
	 * AdapterEntity: whether a divider is drawn under the row.
	 */
	@Override
	public boolean isShowDivider() {
		return showDivider;
	}
}
