/*
 * Mutable holder for a map from strings to integers together with an index, a count and a
 * timestamp, with plain getters and setters and no checks. The no-arg constructor leaves entries
 * null and the numbers at 0. The full constructor and setEntries store the given map itself, not a
 * copy, so later changes to that map show through getEntries.
 */
package com.pelverix.util;

import java.util.Map;

public class ReadingStats {
	  private Map<String, Integer> entries;
	  private int index;
	  private int count;
	  private long timestamp=0;
	  
	  
	  public ReadingStats() {
	    super();
	  }

	  public ReadingStats(Map<String, Integer> entries, int index, int count, long timestamp) {
	    this.entries = entries;
	    this.index = index;
	    this.count = count;
	    this.timestamp=timestamp;
	  }
	  
	  public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public Map<String, Integer> getEntries() {
	    return entries;
	  }

	  public void setEntries(Map<String, Integer> entries) {
	    this.entries = entries;
	  }

	  public int getIndex() {
	    return index;
	  }

	  public void setIndex(int index) {
	    this.index = index;
	  }

	  public int getCount() {
	    return count;
	  }

	  public void setCount(int count) {
	    this.count = count;
	  }
}
