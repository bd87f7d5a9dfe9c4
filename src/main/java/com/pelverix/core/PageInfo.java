/*
 * Holds one laid-out page of the reader: the ordered ShowableItem pieces on it, layout metrics,
 * flags for its place in the chapter and book, an optional bitmap and the highlight rectangles
 * drawn on it. Text accessors turn the item list into plain text, into text with image tags, or
 * into a queue of position records, one per run of items from the same showable. Highlight
 * positions are added grouped by their record's rid and later looked up either by rid or by a
 * touch point, the first matching rectangle winning.
 */
package com.pelverix.core;

import android.graphics.Bitmap;

import com.pelverix.core.old.ShowableItem;
import com.pelverix.model.HighXYPosition;
import com.pelverix.model.PageInfoPositionRecord;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

public class PageInfo implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * Kept in page order; every text, queue and page-index query below walks it from first to
     * last.
     */
    private ArrayList<ShowableItem> contentList=new ArrayList<ShowableItem>();

    private int commentsHeight=0;//评论占用的高度

    private boolean isFirstPageOfChapter=false;

    private boolean full=false;

    private float lineHeight;
    private float fontHeight;
    private float maxWidth;
    private int  paddingLeft;
    private int  paddingRight;
    /**
     * Created lazily by addHighXYPosition; keys keep insertion order, so touch lookups test groups
     * in the order their first position was added.
     */
    private LinkedHashMap<String, List<HighXYPosition>> xyMap=null;

    private boolean isFirstPage;

    private boolean isLastPage;

    private ReadRecord curReadRecord;

    private PageInfoPositionRecord curPPR;

    private String chapterId;



    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public int getCommentsHeight() {
        return commentsHeight;
    }

    public void setCommentsHeight(int commentsHeight) {
        this.commentsHeight = commentsHeight;
    }

    /**
     * Joins each item's path with no separator; a null or empty list gives the empty string.
     */
    public String getContentText(){
        String returnValue="";

        if(contentList!=null&&contentList.size()!=0){
            StringBuffer stringBuffer=new StringBuffer();

            for(ShowableItem showableItem:contentList){
                stringBuffer.append(showableItem.getPath());
            }

            returnValue=stringBuffer.toString();
        }
        return returnValue;
    }

    /**
     * Like getContentText, except that items of type 2 are written as <img src="..."/> with their
     * path as the source.
     */
    public String getContentTextContainsImgTag(){
        String returnValue="";

        if(contentList!=null&&contentList.size()!=0){
            StringBuffer stringBuffer=new StringBuffer();

            for(ShowableItem showableItem:contentList){
                if(showableItem.getType()==2){
                    stringBuffer.append("<img src=\""+showableItem.getPath()+"\"/>");
                }else{
                    stringBuffer.append(showableItem.getPath());
                }

            }

            returnValue=stringBuffer.toString();
        }
        return returnValue;
    }

    /**
     * True only when the list holds exactly one item and that item's page index is 1; an empty
     * list or any other index gives false.
     */
    public boolean hasOnlyChapterComments(){
        boolean returnValue = (this.contentList != null
                && this.contentList.size() == 1);

        if(returnValue){
            if(this.contentList.get(0).getPageIndex()!=1){
                returnValue=false;
            }
        }
        return returnValue;
    }

    /**
     * Looks only at the last item: true when the list is non-empty and that item's page index is
     * 1, whatever the earlier items hold.
     */
    public boolean hasGrantAndComments(){
        boolean returnValue = (this.contentList != null
                && this.contentList.size() > 0);

        if(returnValue){
            if(this.contentList.get(this.contentList.size()-1).getPageIndex()!=1){
                returnValue=false;
            }
        }
        return returnValue;
    }

    /**
     * Returns true at the first item whose page index is 1 or 1000; a null or empty list, or no
     * such item, gives false.
     */
    public boolean isLastPageOfChapter(){
        boolean returnValue=false;
        if(this.contentList != null
                && this.contentList.size() > 0){
            int n=this.contentList.size();
            for(int i=0;i<n;i++){
                ShowableItem si=this.contentList.get(i);
                int v=si.getPageIndex();
                if(v==1 || v==1000){
                    return true;
                }
            }
        }
        return returnValue;
    }

    public boolean isFirstPageOfChapter() {
        return isFirstPageOfChapter;
    }

    public void setFirstPageOfChapter(boolean isFirstPageOfChapter) {
        this.isFirstPageOfChapter = isFirstPageOfChapter;
    }

    /**
     * Builds one record per run of consecutive items sharing an indent, skipping items whose page
     * index is 1, and queues them in list order. The indent serves as the showable index, the
     * run's first spacing as the start offset and its last rank as the end offset. Indents 3, 3, 4
     * give two records, one for indent 3 holding both paths and one for indent 4; indents 3, 4, 3
     * give three, since a run ends at each change.
     */
    public Queue<PageInfoPositionRecord> getQueueText(){
        LinkedBlockingQueue<PageInfoPositionRecord> returnValue=new LinkedBlockingQueue<PageInfoPositionRecord>();

        if(contentList!=null&&contentList.size()!=0){


            // Every record carries the page start taken from the list's first item, even when that
            // item is itself skipped for having page index 1.
            int pageStartShowableIndex=contentList.get(0).getIndent();
            int pageStartIndex=contentList.get(0).getSpacing();

            StringBuffer buffer=null;
            ShowableItem showableItem_last=null;

            PageInfoPositionRecord pageInfoPositionRecord=null;

            for(ShowableItem showableItem:contentList){
                if(showableItem.getPageIndex()!=1) {
                    String path = showableItem.getPath();
                    int showableIndex = showableItem.getIndent();

                    //进入另一个 Showable 时，先结束上一段
                    if (pageInfoPositionRecord != null && showableIndex!=pageInfoPositionRecord.getStartShowableIndex()) {
                        pageInfoPositionRecord.setEndIndexOfShowable(showableItem_last.getRank());
                        pageInfoPositionRecord.setSelectText(buffer.toString());

                        returnValue.offer(pageInfoPositionRecord);

                        pageInfoPositionRecord = null;
                        buffer = null;
                    }

                    if (pageInfoPositionRecord == null ) {
                        pageInfoPositionRecord = new PageInfoPositionRecord();
                        pageInfoPositionRecord.setStartShowableIndex(showableIndex);
                        pageInfoPositionRecord.setStartIndexOfShowable(showableItem.getSpacing());
                        // The end showable index is set equal to the start one and never moved, so
                        // each record spans a single showable.
                        pageInfoPositionRecord.setEndShowableIndex(showableIndex);

                        pageInfoPositionRecord.setPageStartShowableIndex(pageStartShowableIndex);
                        pageInfoPositionRecord.setPageStartIndexOfShowable(pageStartIndex);
                    }

                    if (buffer == null) {
                        buffer = new StringBuffer();
                    }
                    buffer.append(path);
                    showableItem_last=showableItem;

                }

            }

            // Flushes the last open run; showableItem_last is set whenever a record is open, since
            // both are assigned for the same item.
            if(pageInfoPositionRecord!=null){
                pageInfoPositionRecord.setEndIndexOfShowable(showableItem_last.getRank());
                pageInfoPositionRecord.setSelectText(buffer.toString());

                returnValue.offer(pageInfoPositionRecord);

            }

        }

        return returnValue;
    }

    public ArrayList<ShowableItem> getContentList() {
        return contentList;
    }

    public void setContentList(ArrayList<ShowableItem> contentList) {
        this.contentList = contentList;
    }

    private  Bitmap bitmap;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public boolean isFull() {
        return full;
    }

    public void setFull(boolean full) {
        this.full = full;
    }

    public float getLineHeight() {
        return lineHeight;
    }

    public void setLineHeight(float lineHeight) {
        this.lineHeight = lineHeight;
    }

    public float getFontHeight() {
        return fontHeight;
    }

    public void setFontHeight(float fontHeight) {
        this.fontHeight = fontHeight;
    }

    public float getMaxWidth() {
        return maxWidth;
    }

    public void setMaxWidth(float maxWidth) {
        this.maxWidth = maxWidth;
    }

    public int getPaddingLeft() {
        return paddingLeft;
    }

    public void setPaddingLeft(int paddingLeft) {
        this.paddingLeft = paddingLeft;
    }

    public int getPaddingRight() {
        return paddingRight;
    }

    public void setPaddingRight(int paddingRight) {
        this.paddingRight = paddingRight;
    }

    /**
     * 根据 rid 得到 所有的划线位置
     */
    public List<HighXYPosition> getXyList(String rid) {
        // Gives null when nothing was added, the map is empty or rid has no group; otherwise the
        // list held in the map itself, so later additions for that rid show up in it.
        List<HighXYPosition> xyList=null;
        if(this.xyMap==null||this.xyMap.size()==0){
            xyList= null;
        }else{
            xyList= this.xyMap.get(rid);
        }
        return xyList;
    }


    /**
     * highXYPosition and its getPpr() must be non-null, since the rid is read from them; positions
     * sharing a rid are appended to one list in arrival order, and adding the same position twice
     * lists it twice.
     */
    public void addHighXYPosition(HighXYPosition highXYPosition){
        if(this.xyMap==null){
            xyMap=new LinkedHashMap<>();
        }

        String rid= highXYPosition.getPpr().getRid();

        if(xyMap.containsKey(rid)){
            xyMap.get(rid).add(highXYPosition);
        }else{
            List<HighXYPosition> hlp=new ArrayList<>();
            hlp.add(highXYPosition);
            xyMap.put(rid,hlp);
        }
    }

    /**
     * Returns the first position, by group order then list order, whose rectangle holds (x, y), or
     * null if none does or nothing was added. Left, right and bottom edges are inclusive; the top
     * edge is exclusive.
     */
    public HighXYPosition getHighXyPositionByClickXY(float x,float y){
        HighXYPosition returnValue=null;
        if(this.xyMap==null||this.xyMap.size()==0){
            return returnValue;
        }

        Iterator<List<HighXYPosition>> highXYPositionIterator=this.xyMap.values().iterator();

        while (highXYPositionIterator.hasNext()){
            List<HighXYPosition> highXYPositions=highXYPositionIterator.next();
            if(highXYPositions==null||highXYPositions.size()==0){
                continue;
            }

            boolean ret=false;

            Iterator<HighXYPosition> positionIterator=highXYPositions.iterator();
            while (positionIterator.hasNext()&&ret!=true){
                returnValue =positionIterator.next();
                // Note tags get a 40-unit margin on every side: with startX 100 and endX 200, any
                // x from 60 to 240 hits.
                if(returnValue.isNoteTag()){
                    int fixOffXY_1=40;
                    int fixOffXY_2=40;
                    if(x>=returnValue.getStartX()-fixOffXY_1&&x<=returnValue.getEndX()+40 && y>returnValue.getStartY()-40&&y<=fixOffXY_2+returnValue.getEndY()){
                        //写的是评论
                        ret=true;
                        break;
                    }
                }else {
                    if (x >= returnValue.getStartX() && x <= returnValue.getEndX() && y > returnValue.getStartY() && y <= returnValue.getEndY()) {
                        //写的不是评论

                        ret = true;
                        break;
                    }
                }
            }

            if(ret){
                return returnValue;
            }

        }

        return null;
    }

    public ReadRecord getCurReadRecord() {
        return curReadRecord;
    }

    public void setCurReadRecord(ReadRecord curReadRecord) {
        this.curReadRecord = curReadRecord;
    }

    public PageInfoPositionRecord getCurPPR() {
        return curPPR;
    }

    public void setCurPPR(PageInfoPositionRecord curPPR) {
        this.curPPR = curPPR;
    }

    public boolean isFirstPage() {
        return isFirstPage;
    }

    public void setFirstPage(boolean firstPage) {
        isFirstPage = firstPage;
    }

    public boolean isLastPage() {
        return isLastPage;
    }

    public void setLastPage(boolean lastPage) {
        isLastPage = lastPage;
    }
}
