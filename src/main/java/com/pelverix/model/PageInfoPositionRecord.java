/*
 * Persists one marked text range in a book as a row of the "_PageInfoPositionRecord" OrmLite
 * table, keyed by rid. A position is the chapter index plus a start and an end pair: a showable
 * index and an offset inside that showable. It also stores the page-start pair, the texts, book
 * metadata and timestamps. canScroll, showDivider, itemType and clickType have no DatabaseField,
 * so they live only in memory for list display. isEq and toStr use only the position fields, clone
 * makes a shallow copy, and toBookMark turns the start of the range into a Bookmark.
 */
package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterEntity;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Implements AdapterEntity so records can be list items. Cloneable is required by clone(), since
 * Object.clone throws CloneNotSupportedException without it.
 */
@DatabaseTable(tableName = "_PageInfoPositionRecord")
public class PageInfoPositionRecord implements AdapterEntity,Serializable,Cloneable{

	/**
	 * 点击加亮动作类型
	 */
	public static final int ACTION_TYPE_HIGH=2;
	
	/**
	 * 点击笔记动作类型
	 */
	public static final int ACTION_TYPE_NOTES=1;
	
	/**
	 * 全部
	 */
	public static final int ACTION_TYPE_ALL=100;
	
	/**
	 * Changing this value makes previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Primary key column, so two records with the same rid map to the same table row.
	 */
	@DatabaseField(columnName="rid",id=true)
	private String rid;

	@DatabaseField(columnName="bookId")
	private String bookId;
	
	@DatabaseField(columnName="chapterIndex")
	private int chapterIndex=0;
	
	/***
	 * 开始可见索引
	 */
	@DatabaseField(columnName="startShowableIndex")
	private int startShowableIndex=0;
	
	/***
	 * 开始可见点索引
	 */
	@DatabaseField(columnName="startIndexOfShowable")
	private int startIndexOfShowable=0;
	
	/***
	 * 结束可见索引
	 */
	@DatabaseField(columnName="endShowableIndex")
	private int endShowableIndex=0;
	
	/***
	 * 结束可见点索引
	 */
	@DatabaseField(columnName="endIndexOfShowable")
	private int endIndexOfShowable=0;
	
	/**
	 * Starts at -1, which matches none of the ACTION_TYPE constants (1, 2, 100), until a
	 * constructor or setter assigns a type.
	 */
	@DatabaseField(columnName="actionType")
	private int actionType=-1;
	
	/**
	 * 当前页的起始索引
	 */
	@DatabaseField(columnName="pageStartShowableIndex")
    private int pageStartShowableIndex=0;
	
	/**
	 * 当前页的可见点索引
	 */
	@DatabaseField(columnName="pageStartIndexOfShowable")
    private int pageStartIndexOfShowable=0;

	@DatabaseField(columnName="chapterTitle")
	private String chapterTitle;
	
	/***
	 * 原文
	 */
	@DatabaseField(columnName="originalText")
	private String originalText;
	
	/**
	 * 笔记文字
	 */
	@DatabaseField(columnName="remarksText")
	private String remarksText;
	
	@DatabaseField(columnName="createTime")
	private long createTime;

	@DatabaseField(columnName="selectText")
	private String selectText;
	
	/**
	 * 电子书名字
	 */
	@DatabaseField(columnName="bookTitle")
	private String bookTitle;
	
	/**
	 * 电子书作者
	 */
	@DatabaseField(columnName="bookAuthor")
	private String bookAuthor;
	
	/**
	 * 电子书封面
	 */
	@DatabaseField(columnName="bookCoverUrl")
	private String bookCoverUrl;
	
	/**
	 * 电子书来源
	 */
	@DatabaseField(columnName="bookFrom")
	private String bookFrom;
	
	/**
	 * 额外信息
	 */
	@DatabaseField(columnName="extraInfo")
	private String extraInfo;

	/**
	 * 操作状态
	 */
	@DatabaseField(columnName="opState")
	private int opState;
	
	/**
	 * 最后修改时间
	 */
	@DatabaseField(columnName="lastModifyTime")
	private long lastModifyTime;
	
	@DatabaseField(columnName="lastSyncTime")
	private long lastSyncTime;
	
	//是否支持滚动
	private boolean canScroll;
	/**
	 * 是否显示分割条
	 */
	private boolean showDivider=true;
	
	/**
	 * 条目类型
	 */
	private int itemType;
	
	/**
	 * 点击类型
	 */
	private int clickType=0;
	
	
	/**
	 * OrmLite needs a no-argument constructor to build objects from query rows.
	 */
	public PageInfoPositionRecord(){};
	
	/**
	 * Builds a position-only record: rid, bookId and texts stay null and actionType stays -1. It
	 * fits isEq comparisons or toStr output.
	 */
	public PageInfoPositionRecord(int startShowableIndex,int startIndexOfShowable,int endShowableIndex,int endIndexOfShowable,int chapterIndex,int pageStartShowableIndex,int pageStartIndexOfShowable) {
		this.startShowableIndex=startShowableIndex;
		this.startIndexOfShowable=startIndexOfShowable;
		this.endShowableIndex=endShowableIndex;
		this.endIndexOfShowable=endIndexOfShowable;
		this.chapterIndex=chapterIndex;
		this.pageStartShowableIndex=pageStartShowableIndex;
		this.pageStartIndexOfShowable=pageStartIndexOfShowable;
	}
	
	/**
	 * Sets every persisted column plus clickType. canScroll, showDivider and itemType keep their
	 * defaults of false, true and 0.
	 */
	public PageInfoPositionRecord(String rid,String bookId,int chapterIndex,int startShowableIndex,int startIndexOfShowable,int endShowableIndex,int endIndexOfShowable,int actionType,
			int pageStartShowableIndex,
		    int pageStartIndexOfShowable,String chapterTitle,String originalText,String remarkesText,long createTime,String selectText,String bookTitle,String bookAuthor,
		    String bookCoverUrl,String bookFrom,String extraInfo,int opState,long lastModifyTime,long lastSyncTime,int clickType){
		this.rid=rid;
		this.bookId=bookId;
		this.chapterIndex=chapterIndex;
		this.startShowableIndex=startShowableIndex;
		this.startIndexOfShowable=startIndexOfShowable;
		this.endShowableIndex=endShowableIndex;
		this.endIndexOfShowable=endIndexOfShowable;
		this.actionType=actionType;
		this.pageStartShowableIndex=pageStartShowableIndex;
		this.pageStartIndexOfShowable=pageStartIndexOfShowable;
		this.chapterTitle=chapterTitle;
		this.originalText=originalText;
		this.remarksText=remarkesText;
		this.createTime=createTime;
		this.selectText=selectText;
		this.bookTitle=bookTitle;
		this.bookAuthor=bookAuthor;
		this.bookCoverUrl=bookCoverUrl;
		this.bookFrom=bookFrom;
		this.extraInfo=extraInfo;
		this.opState=opState;
		this.lastModifyTime=lastModifyTime;
		this.lastSyncTime=lastSyncTime;
		this.clickType=clickType;
	}
	
	/**
	 * Display-oriented constructor. All position indices and chapterIndex stay 0, so isEq on two
	 * such records is true whenever both were built this way.
	 */
	public PageInfoPositionRecord(String rid,String bookId,String bookTitle,String bookAuthor,boolean canScroll,String remarkesText,String originalText,int actionType,long createTime,
		    String bookFrom){
		this.rid=rid;
		this.bookId=bookId;
		this.bookTitle=bookTitle;
		this.bookAuthor=bookAuthor;
		this.canScroll=canScroll;
		this.remarksText=remarkesText;
		this.originalText=originalText;
		this.actionType=actionType;
		this.createTime=createTime;
		this.bookFrom=bookFrom;
	}
	
	
	public String getRid()
	{
		return rid;
	}

	public void setRid(String rid)
	{
		this.rid=rid;
	}

	public String getBookId()
	{
		return bookId;
	}

	public void setBookId(String bookId)
	{
		this.bookId=bookId;
	}

	public int getStartShowableIndex()
	{
		return startShowableIndex;
	}

	public int getStartIndexOfShowable()
	{
		return startIndexOfShowable;
	}

	public int getEndShowableIndex()
	{
		return endShowableIndex;
	}

	public int getEndIndexOfShowable()
	{
		return endIndexOfShowable;
	}

	public void setStartShowableIndex(int startShowableIndex)
	{
		this.startShowableIndex=startShowableIndex;
	}

	public void setStartIndexOfShowable(int startIndexOfShowable)
	{
		this.startIndexOfShowable=startIndexOfShowable;
	}

	public void setEndShowableIndex(int endShowableIndex)
	{
		this.endShowableIndex=endShowableIndex;
	}

	public void setEndIndexOfShowable(int endIndexOfShowable)
	{
		this.endIndexOfShowable=endIndexOfShowable;
	}
	
	public int getChapterIndex(){
		return chapterIndex;
	}

	public void setChapterIndex(int chapterIndex){
		this.chapterIndex=chapterIndex;
	}

	public int getActionType()
	{
		return actionType;
	}

	public void setActionType(int actionType)
	{
		this.actionType=actionType;
	}
	
	public int getPageStartShowableIndex()
	{
		return pageStartShowableIndex;
	}

	public void setPageStartShowableIndex(int pageStartShowableIndex)
	{
		this.pageStartShowableIndex=pageStartShowableIndex;
	}

	public int getPageStartIndexOfShowable()
	{
		return pageStartIndexOfShowable;
	}

	public void setPageStartIndexOfShowable(int pageStartIndexOfShowable)
	{
		this.pageStartIndexOfShowable=pageStartIndexOfShowable;
	}


	public String getChapterTitle()
	{
		return chapterTitle;
	}

	public void setChapterTitle(String chapterTitle)
	{
		this.chapterTitle=chapterTitle;
	}

	public String getOriginalText()
	{
		return originalText;
	}

	public void setOriginalText(String originalText)
	{
		this.originalText=originalText;
	}

	public String getRemarksText()
	{
		return remarksText;
	}

	public void setRemarksText(String remarksText)
	{
		this.remarksText=remarksText;
	}
	
	public long getCreateTime(){
		return createTime;
	}

    public void setCreateTime(long createTime){
		this.createTime=createTime;
	}

	public String getSelectText()
	{
		return selectText;
	}

	public void setSelectText(String selectText)
	{
		this.selectText=selectText;
	}

	/**
	 * Compares only chapterIndex and the four start/end indices. The page-start pair, rid,
	 * actionType and texts are ignored. For example, a highlight and a note on chapter 3 from
	 * (10,2) to (10,8) are equal. A null ppr throws NullPointerException.
	 */
	public boolean isEq(PageInfoPositionRecord ppr){
		boolean ssEq=this.startShowableIndex==ppr.getStartShowableIndex();
		boolean sosEq=this.startIndexOfShowable==ppr.getStartIndexOfShowable();
		boolean esEq=this.endShowableIndex==ppr.getEndShowableIndex();
		boolean eosEq=this.endIndexOfShowable==ppr.getEndIndexOfShowable();
		boolean cpEq=this.chapterIndex==ppr.getChapterIndex();
		
		return ssEq&&sosEq&&esEq&&eosEq&&cpEq;
	}
	
	/**
	 * Order is chapter, start showable, end showable, start offset, end offset, then the
	 * page-start pair in brackets. For example, chapter 2, start (5,3), end (7,1), page (4,0)
	 * gives "2-5-7-3-1[4,0]". The two offsets come after both showable indices, not beside their
	 * pairs.
	 */
	public String toStr(){
		String posStr="";
        posStr+=getChapterIndex()+"-";
		posStr+=getStartShowableIndex()+"-";
		posStr+=getEndShowableIndex()+"-";
		posStr+=getStartIndexOfShowable()+"-";
		posStr+=getEndIndexOfShowable();
		posStr+="["+getPageStartShowableIndex()+","+getPageStartIndexOfShowable()+"]";
		return posStr;
	}

	@Override
	public PageInfoPositionRecord clone(){
		PageInfoPositionRecord ppr=null;
		try{
			ppr=(PageInfoPositionRecord) super.clone();
		}catch(Exception e){
			e.printStackTrace();
		}
		return ppr;
	}
	
	public static long getSerialVersionUID(){
		return serialVersionUID;
	}

	public String getBookTitle()
	{
		return bookTitle;
	}

	public void setBookTitle(String bookTitle)
	{
		this.bookTitle=bookTitle;
	}

	public String getBookAuthor()
	{
		return bookAuthor;
	}

	public void setBookAuthor(String bookAuthor)
	{
		this.bookAuthor=bookAuthor;
	}

	public String getBookCoverUrl()
	{
		return bookCoverUrl;
	}

	public void setBookCoverUrl(String bookCoverUrl)
	{
		this.bookCoverUrl=bookCoverUrl;
	}
	
	public String getExtraInfo()
	{
		return extraInfo;
	}

	public void setExtraInfo(String extraInfo)
	{
		this.extraInfo=extraInfo;
	}

	public String getBookFrom()
	{
		return bookFrom;
	}

	public void setBookFrom(String bookFrom)
	{
		this.bookFrom=bookFrom;
	}

	public int getOpState()
	{
		return opState;
	}

	public void setOpState(int opState)
	{
		this.opState=opState;
	}

	public long getLastModifyTime()
	{
		return lastModifyTime;
	}

	public void setLastModifyTime(long lastModifyTime)
	{
		this.lastModifyTime=lastModifyTime;
	}
	
	/**
	 * Only the start of the range is carried over; end indices, texts and timestamps other than
	 * lastModifyTime are dropped. rid becomes the bookmark uuid, and extraInfo becomes its title.
	 */
	public Bookmark toBookMark(){
		Bookmark bm=new Bookmark();
		bm.setOpState(this.getOpState());
		bm.setLastModifyTime(this.getLastModifyTime());
		bm.setBookId(this.getBookId());
		bm.setUuid(this.getRid());
		bm.setChapterIndex(this.getChapterIndex());
		bm.setShowableIndex(this.getStartShowableIndex());
		bm.setIndexOfShowable(this.getStartIndexOfShowable());
		bm.setTitle(this.getExtraInfo());
		return bm;
	}

	public int getClickType()
	{
		return clickType;
	}

	public void setClickType(int clickType)
	{
		this.clickType=clickType;
	}

	public long getLastSyncTime()
	{
		return lastSyncTime;
	}

	public void setLastSyncTime(long lastSyncTime)
	{
		this.lastSyncTime=lastSyncTime;
	}

	public boolean isCanScroll()
	{
		return canScroll;
	}

	public void setCanScroll(boolean canScroll)
	{
		this.canScroll=canScroll;
	}

	public boolean isShowDivider()
	{
		return showDivider;
	}

	public void setShowDivider(boolean showDivider)
	{
		this.showDivider=showDivider;
	}

	public int getItemType()
	{
		return itemType;
	}

	public void setItemType(int itemType)
	{
		this.itemType=itemType;
	}
}
