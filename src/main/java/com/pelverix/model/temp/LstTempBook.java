/*
 * Holds a list of TempBook items and converts it into an LstBook of Book objects.
 */
package com.pelverix.model.temp;

import com.pelverix.model.Book;
import com.pelverix.model.resp.LstBook;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LstTempBook implements Serializable {

	private static final long serialVersionUID = 1L;
	private List<TempBook> books;

	public static long getSerialVersionUID() {
		return serialVersionUID;
	}

	public List<TempBook> getBooks() {
		return books;
	}

	public void setBooks(List<TempBook> books) {
		this.books = books;
	}
	
	/**
	 * Returns a new LstBook on every call; a null or empty list leaves its books unset rather than
	 * empty, otherwise each TempBook is converted by toBook in list order.
	 */
	public LstBook toLstBook(){
		LstBook lstBook=new LstBook();
		if(books!=null && books.size()>0){
			List<Book> bookList=new ArrayList<Book>();
			for(TempBook tp:books){
				bookList.add(tp.toBook());
			}
			lstBook.setBooks(bookList);
		}
		return lstBook;
	}
	
}
