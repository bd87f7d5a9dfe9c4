/*
 * Serializable result of a version lookup: an existence flag and the VersionItem describing the
 * version. The two are set independently, so versionInfo can be null while isExist is true;
 * callers should check both.
 */
package com.pelverix.model;

import java.io.Serializable;

public class AppVersion implements Serializable
{

	private static final long serialVersionUID = 1L;
	
	private boolean isExist;
	
	private VersionItem versionInfo;

	public boolean isExist()
	{
		return isExist;
	}

	public void setExist(boolean isExist)
	{
		this.isExist = isExist;
	}

	public VersionItem getVersionInfo()
	{
		return versionInfo;
	}

	public void setVersionInfo(VersionItem versionInfo)
	{
		this.versionInfo = versionInfo;
	}
	
}
