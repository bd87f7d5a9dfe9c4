package com.pelverix.http.resp;

import com.pelverix.model.ScreenInfo;
import java.io.Serializable;
import java.util.List;

/**
 * Holds a reply's list of ScreenInfo entries; may be null.
 */
public class RespScreenInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private List<ScreenInfo> screens;

	public List<ScreenInfo> getScreens() {
		return screens;
	}
}
