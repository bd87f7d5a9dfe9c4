/*
 * Serializable bundle for a person's home page: the UserItem, three counters (readTimes,
 * readBooks, praises), a VIP flag, and lists of BookItem and PHCommentInfo. Every field is plain
 * storage with a getter and setter. Nothing is computed or validated, and the lists stay null
 * until set.
 */
package com.pelverix.model;

import com.pelverix.model.bookdetail.BookItem;

import java.io.Serializable;
import java.util.List;

public class PersonHomePageResult implements Serializable {
	private static final long serialVersionUID=1L;

	private UserItem user;
	
	private int readTimes;
	
	private int readBooks;
	
	private int praises;
	
	private boolean isvip;
	
	private List<BookItem> books;
	
	private List<PHCommentInfo> comments;

	public UserItem getUser()
	{
		return user;
	}

	public void setUser(UserItem user)
	{
		this.user=user;
	}

	public int getReadTimes()
	{
		return readTimes;
	}

	public void setReadTimes(int readTimes)
	{
		this.readTimes=readTimes;
	}

	public int getReadBooks()
	{
		return readBooks;
	}

	public void setReadBooks(int readBooks)
	{
		this.readBooks=readBooks;
	}

	public int getPraises()
	{
		return praises;
	}

	public void setPraises(int praises)
	{
		this.praises=praises;
	}

	/**
	 * Getter for isvip, paired with setIsvip.
	 */
	public boolean isvip()
	{
		return isvip;
	}

	public void setIsvip(boolean isvip)
	{
		this.isvip=isvip;
	}

	public List<BookItem> getBooks()
	{
		return books;
	}

	public void setBooks(List<BookItem> books)
	{
		this.books=books;
	}

	public List<PHCommentInfo> getComments()
	{
		return comments;
	}

	public void setComments(List<PHCommentInfo> comments)
	{
		this.comments=comments;
	}
	
	
	
}
