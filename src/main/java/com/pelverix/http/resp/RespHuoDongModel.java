package com.pelverix.http.resp;

import com.pelverix.model.HuoDongModel;
import java.io.Serializable;
import java.util.List;

/**
 * Holds a reply's list of HuoDongModel entries; may be null.
 */
public class RespHuoDongModel implements Serializable {
	private static final long serialVersionUID = 1L;

	private List<HuoDongModel> acivities;

	public List<HuoDongModel> getAcivities() {
		return acivities;
	}
}
