/*
 * Serializable page of PHCommentInfo items in trans, plus an isEnd flag that is stored as set and
 * read back unchanged.
 */
package com.pelverix.model;

import java.io.Serializable;
import java.util.List;

public class PersonHomePageListResult implements Serializable {

	private static final long serialVersionUID=1L;
	private List<PHCommentInfo> trans;
	private boolean isEnd;
	public List<PHCommentInfo> getTrans()
	{
		return trans;
	}
	public void setTrans(List<PHCommentInfo> trans)
	{
		this.trans=trans;
	}
	public boolean isEnd()
	{
		return isEnd;
	}
	public void setEnd(boolean isEnd)
	{
		this.isEnd=isEnd;
	}
	
}
