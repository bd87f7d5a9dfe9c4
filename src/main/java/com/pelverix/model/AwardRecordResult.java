/*
 * Serializable page of award records: a list of AwardRecordItem entries and an isEnd flag. Both
 * are set independently by whoever builds the result, and the list stays null until
 * setAwardRecords is called.
 */
package com.pelverix.model;

import java.io.Serializable;
import java.util.List;

public class AwardRecordResult implements Serializable
{
	private static final long	serialVersionUID	= 1L;
	
	private boolean isEnd;
	
	private List<AwardRecordItem> awardRecords;

	public List<AwardRecordItem> getAwardRecords()
	{
		return awardRecords;
	}

	public void setAwardRecords(List<AwardRecordItem> awardRecords)
	{
		this.awardRecords = awardRecords;
	}

	public boolean isEnd()
	{
		return isEnd;
	}

	public void setEnd(boolean isEnd)
	{
		this.isEnd = isEnd;
	}
	
	
}
