/*
 * Tracks, for one book id, the highest reading progress reached in each chapter, keyed by chapter
 * id. addProgress only ever raises a stored value, and getProgress returns 0 for a chapter never
 * recorded.
 */
package com.pelverix.model;

import java.util.HashMap;
import java.util.Map;

public class BookChapterReadRecord {
    private String bookId;

    private Map<String, Integer> recordMap = new HashMap<String, Integer>();

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public Map<String, Integer> getRecordMap() {
        return recordMap;
    }

    public void setRecordMap(Map<String, Integer> recordMap) {
        // A null or empty map is ignored, so the current map is kept and later calls never see a
        // null map. A non-empty map is stored by reference.
        if(recordMap == null || recordMap.size() == 0) return;
        this.recordMap = recordMap;
    }

    /**
     * Keeps the maximum. If 40 is stored, adding 30 leaves 40, while adding 60 stores 60; a
     * chapter with no entry takes the given value.
     */
    public void addProgress(String ChapterId, int progress){
        if(this.recordMap.containsKey(ChapterId)){
            int oriProgress = this.recordMap.get(ChapterId);
            if(progress > oriProgress){
                this.recordMap.put(ChapterId, progress);
            }
        }else{
            this.recordMap.put(ChapterId, progress);
        }
    }

    public int getProgress(String ChapterId){
        if(this.recordMap.containsKey(ChapterId)){
            return this.recordMap.get(ChapterId);
        }
        return 0;
    }


}
