package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterEntity;
import java.io.File;
import java.io.Serializable;

public class FileItem implements AdapterEntity, Serializable {
	private static final long serialVersionUID = 1L;

	private File file;
	private boolean showDivider;

	public FileItem() {
	}

	public FileItem(File file) {
		this.file = file;
	}

	public File getFile() {
		return file;
	}

	public void setShowDivider(boolean showDivider) {
		this.showDivider = showDivider;
	}

	/**
	 * AdapterEntity: the row's identity.
	 */
	public String getId() {
		// Null when no file is set, otherwise the absolute path, so two items for the same path
		// share one id.
		return file == null ? null : file.getAbsolutePath();
	}

	/**
	 * AdapterEntity: whether a divider is drawn under the row.
	 */
	@Override
	public boolean isShowDivider() {
		return showDivider;
	}
}
