/*
 * Describes a card of books to be shown through an adapter, with an id, a name, a layout code, a
 * tag type and an optional list of BookItem. The card carries its own expiry and a current-time
 * string, both in "yyyy-MM-dd HH:mm:ss" form. getResidualTime turns these two strings into the
 * milliseconds that remain, and getHobbyIdByName maps three fixed card names to numeric IDs.
 */
package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterEntity;
import com.core.sdk.utils.DateUtil;
import com.pelverix.model.bookdetail.BookItem;

import java.io.Serializable;
import java.util.List;

/**
 * vip卡对象
 */
public class VipCard implements AdapterEntity, Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private int layout;
	private String layout_help;
	private int tagType;
	private List<BookItem> books;
	private String expire;
	private String currentTime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getLayout() {
		return layout;
	}

	public void setLayout(int layout) {
		this.layout = layout;
	}

	public String getLayout_help() {
		return layout_help;
	}

	public void setLayout_help(String layout_help) {
		this.layout_help = layout_help;
	}

	public List<BookItem> getBooks() {
		return books;
	}

	public void setBooks(List<BookItem> books) {
		this.books = books;
	}

	public String getExpire() {
		return expire;
	}

	public void setExpire(String expire) {
		this.expire = expire;
	}

	public String getCurrentTime() {
		return currentTime;
	}

	public void setCurrentTime(String currentTime) {
		this.currentTime = currentTime;
	}

	public int getTagType() {
		return tagType;
	}

	public void setTagType(int tagType) {
		this.tagType = tagType;
	}

	/**
	 * Only the three exact names match, giving 2, 1 or 22. Any other name, including null, gives
	 * -1000.
	 */
	public int getHobbyIdByName(){
	    int nm=-1000;
		if("女生偏好".equals(getName())){
			nm=2;
		}else if("男生偏好".equals(getName())){
			nm=1;
		}else if("出版偏好".equals(getName())){
			nm=22;
		}
		return nm;
	}

	/**
	 * The result is 0 when expire is null or empty, and currentTime is parsed only otherwise. The
	 * value is negative when expire is earlier than currentTime; an expire one hour after
	 * currentTime gives 3,600,000.
	 */
	public long getResidualTime(){
		long residTime=0;
		if(expire!=null&&expire.length()>0){
			long ctime= DateUtil.getMillonsByDateStr(currentTime,"yyyy-MM-dd HH:mm:ss");
			long etime=DateUtil.getMillonsByDateStr(expire,"yyyy-MM-dd HH:mm:ss");
			residTime=etime-ctime;
		}
		return residTime;
	}
}
