/*
 * Unchecked exception thrown when a chapter cannot be bought automatically. It carries a numeric
 * reason, the chapter info and the chapter's index. Because the constructor passes no message to
 * super, getMessage builds its text from these fields.
 */
package com.pelverix.exception;

import com.core.sdk.utils.StringUtil;
import com.pelverix.model.OnLineChapterInfo;
import com.pelverix.task.online.DownloadOnLineFreeBookTask;

public class NotCanAutoDownloadException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * Defaults to DownloadOnLineFreeBookTask.STATE_OK, but the constructor always overwrites it
	 * with the caller's code.
	 */
	private int errCode=DownloadOnLineFreeBookTask.STATE_OK;

    private OnLineChapterInfo onLineChapterInfo=null;
    
    /**
     * Holds -1 until set; the constructor replaces it with the caller's index.
     */
    private int curChapterIndex=-1;
    
    public NotCanAutoDownloadException(int errCode, OnLineChapterInfo onLineChapterInfo, int curChapterIndex){
        super();
        this.errCode=errCode;
        this.onLineChapterInfo=onLineChapterInfo;
        this.curChapterIndex=curChapterIndex;
    }

	public int getErrCode() {
		return errCode;
	}

	public void setErrCode(int errCode) {
		this.errCode = errCode;
	}


	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public OnLineChapterInfo getOnLineChapterInfo() {
		return onLineChapterInfo;
	}

	public void setOnLineChapterInfo(OnLineChapterInfo onLineChapterInfo) {
		this.onLineChapterInfo = onLineChapterInfo;
	}

	public static long getSerialVersionUID() {
		return serialVersionUID;
	}

	public int getCurChapterIndex() {
		return curChapterIndex;
	}

	public void setCurChapterIndex(int curChapterIndex) {
		this.curChapterIndex = curChapterIndex;
	}
	
	@Override
	public String getMessage() {
		String superMsg=super.getMessage();
		String res=superMsg;
		// When StringUtil.isEmpty reports the stored message empty, the text is built from the
		// fields. If the chapter info is null, title stays empty and price stays 0; for example,
		// code 2 and index 5 end with "code=2,index=5,title=,price=0".
		if(StringUtil.isEmpty(superMsg)){
			String title="";
			int price=0;
			if(onLineChapterInfo!=null){
				title=onLineChapterInfo.getName();
				price=onLineChapterInfo.getCoin();
			}
			res="不能自动购买,code="+errCode+",index="+curChapterIndex+",title="+title+",price="+price;
		}
		return res;
	}
}
