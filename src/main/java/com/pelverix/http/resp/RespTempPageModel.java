package com.pelverix.http.resp;

import com.pelverix.model.TempPageModel;
import java.io.Serializable;
import java.util.List;

/**
 * Holds a reply's dics list of TempPageModel entries; may be null.
 */
public class RespTempPageModel implements Serializable {
	private static final long serialVersionUID = 1L;

	private List<TempPageModel> dics;

	public List<TempPageModel> getDics() {
		return dics;
	}
}
