/*
 * Holds a serializable record that ties a book id to an integer method code, a source string and a
 * formatted timestamp, plus money and gold amounts. The three static factories differ only in the
 * method code they set (1, 2 or 3). Each one stamps sourceDate with the current time in the
 * pattern yyyy-MM-dd HH:mm:ss, and money and gold stay at 0 unless they are set afterwards. Most
 * setters return this so calls can be chained, but setBookId and setMethod return void.
 */
package com.pelverix.model.temp;

import com.core.sdk.utils.DateUtil;

import java.io.Serializable;

public class TempUserSourceParam implements Serializable{

	private static final long serialVersionUID=1L;
	private String bookId;
	/**
	 * Method code: createByBuy sets 1, createByRecharge 2 and createByVip 3, while a plain new
	 * instance leaves it at 0.
	 */
	private int method;
	
	private String source;
	
	private String sourceDate;
	
	private float money;
	
	private int gold;
	
	/**
	 * <p>创建充值信息，<br><br>
	 * 
	 * method=2，<br><br>
	 * 
	 * 需要bookId，method，source，
	 * @param bId
	 * @param src
	 * @return
	 */
	public static TempUserSourceParam createByRecharge(String bId,String src){
		TempUserSourceParam tusp=new TempUserSourceParam();
		tusp.setBookId(bId);
		tusp.setMethod(2);
		tusp.setSource(src);
		tusp.setSourceDate(DateUtil.formatDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
		return tusp;
	}
	
	/**
	 * <p>创建vip信息，<br><br>
	 * 
	 * method=3，<br><br>
	 * 
	 * 需要bookId，method，source,
	 * @param bId
	 * @param src
	 * @return
	 */
	public static TempUserSourceParam createByVip(String bId,String src){
		TempUserSourceParam tusp=new TempUserSourceParam();
		tusp.setBookId(bId);
		tusp.setMethod(3);
		tusp.setSource(src);
		tusp.setSourceDate(DateUtil.formatDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
		return tusp;
	}
	
	/**
	 * Same steps as the other two factories but with method 1; the date comes from the clock at
	 * the moment of the call.
	 */
	public static TempUserSourceParam createByBuy(String bId,String src){
		TempUserSourceParam tusp=new TempUserSourceParam();
		tusp.setBookId(bId);
		tusp.setMethod(1);
		tusp.setSource(src);
		tusp.setSourceDate(DateUtil.formatDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
		return tusp;
	}
	public String getBookId() {
		return bookId;
	}
	public void setBookId(String bookId) {
		this.bookId = bookId;
	}
	public int getMethod() {
		return method;
	}
	public void setMethod(int method) {
		this.method = method;
	}
	

	public String getSource() {
		return source;
	}
	public TempUserSourceParam setSource(String source) {
		this.source = source;
		return this;
	}
	public String getSourceDate() {
		return sourceDate;
	}
	public TempUserSourceParam setSourceDate(String sourceDate) {
		this.sourceDate = sourceDate;
		return this;
	}
	public float getMoney() {
		return money;
	}
	public TempUserSourceParam setMoney(float money) {
		this.money = money;
		return this;
	}
	public int getGold() {
		return gold;
	}
	public TempUserSourceParam setGold(int gold) {
		this.gold = gold;
		return this;
	}
}
