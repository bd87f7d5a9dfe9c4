package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterEntity;
import com.umeng.socialize.bean.SHARE_MEDIA;
import java.io.Serializable;

public class ShareItem implements AdapterEntity, Serializable {
	private static final long serialVersionUID = 1L;

	private SHARE_MEDIA shareType;
	private int imgId;
	private String text;
	private boolean showDivider;

	public ShareItem() {
	}

	public ShareItem(int imgId, String text, SHARE_MEDIA shareType) {
		this.imgId = imgId;
		this.text = text;
		this.shareType = shareType;
	}

	public SHARE_MEDIA getShareType() {
		return shareType;
	}

	public int getImgId() {
		return imgId;
	}

	public String getText() {
		return text;
	}

	public void setShowDivider(boolean showDivider) {
		this.showDivider = showDivider;
	}

	/**
	 * AdapterEntity: the row's identity.
	 */
	public String getId() {
		// The display text doubles as identity, so two items with the same text share an id even
		// when shareType differs. A null text gives a null id.
		return text;
	}

	/**
	 * AdapterEntity: whether a divider is drawn under the row.
	 */
	@Override
	public boolean isShowDivider() {
		return showDivider;
	}
}
