package com.pelverix.http.resp;

import com.pelverix.model.MsgLandModel;
import java.io.Serializable;

/**
 * One sign card: title, icon, description, image and land target; any field may be null.
 */
public class RespSignCard implements Serializable {
	private static final long serialVersionUID = 1L;

	private String title;
	private String icon;
	private String description;
	private String img;
	private MsgLandModel land;

	public String getTitle() {
		return title;
	}

	public String getIcon() {
		return icon;
	}

	public String getDescription() {
		return description;
	}

	public String getImg() {
		return img;
	}

	public MsgLandModel getLand() {
		return land;
	}
}
