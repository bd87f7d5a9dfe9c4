package com.pelverix.util;

import com.core.sdk.ui.adapter.AdapterEntity;

import java.io.Serializable;

/**
 * 书内搜索
 */
public class ReglexUtil {

    /**
     * 一处匹配：所在章节、在章节内容中的位置和前后的文字
     */
    public static class SearchResult implements Serializable, AdapterEntity {

        /**
         * The fixed id keeps serialized results readable while the fields stay compatible.
         */
        private static final long serialVersionUID = 1L;

        private final int chapterIndex;
        private final String chapterName;
        private final String searchStr;
        /**
         * Offset of the match within the chapter content; text holds the words around it.
         */
        private final int start;
        private final String text;

        public SearchResult(int chapterIndex, String chapterName, String searchStr, int start, String text) {
            this.chapterIndex = chapterIndex;
            this.chapterName = chapterName;
            this.searchStr = searchStr;
            this.start = start;
            this.text = text;
        }

        public int getChapterIndex() {
            return chapterIndex;
        }

        public String getChapterName() {
            return chapterName;
        }

        public String getSearchStr() {
            return searchStr;
        }

        public int getStart() {
            return start;
        }

        public String getText() {
            return text;
        }
    }
}
