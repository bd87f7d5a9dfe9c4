/*
 * Reads three EPUB metadata files, each in one pass with an Android XmlPullParser in UTF-8.
 * getRootFilePath pulls the package file path from the container's rootfile tag. getManifestItems
 * pulls the ncx and cover-image hrefs out of that package file. parseNavPoints turns the
 * table-of-contents file into a flat list of NavPoint objects. Each method opens its own
 * FileInputStream and closes it in a finally block, so no state is shared between calls. Parse and
 * I/O errors reach the caller as exceptions.
 */
package com.pelverix.util;

import android.util.Xml;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

public class EpubParser {
    /**
     * Plain holder filled only by parseNavPoints; title and contentSrc stay null when the matching
     * text or content tag is missing inside a navPoint.
     */
    public static class NavPoint{
        private String navId;   //navPoint的id属性值
        private int playOrder; //navPoint的playOrder属性值
        private String title; //text 标签的值
        private String contentSrc;    //content 的src属性值

        public String getNavId() {
            return navId;
        }
        public void setNavId(String navId) {
            this.navId = navId;
        }
        public int getPlayOrder() {
            return playOrder;
        }
        public void setPlayOrder(int playOrder) {
            this.playOrder = playOrder;
        }
        public String getTitle() {
            return title;
        }
        public void setTitle(String title) {
            this.title = title;
        }
        public String getContentSrc() {
            return contentSrc;
        }
        public void setContentSrc(String contentSrc) {
            this.contentSrc = contentSrc;
        }
    }

    /**
     * 解析容器文件，获取rootfile指向的opf文件路径
     */
    public static String getRootFilePath(String containerFilePath)
            throws Exception {
        InputStream is = null;
        String opfPath = null;
         try {
             is = new FileInputStream(containerFilePath);
             XmlPullParser parser = Xml.newPullParser();  //获取xmlpull解析器
             parser.setInput(is,"UTF-8");  //设置输入流 并指明编码方式
             // The first event is START_DOCUMENT, which the switch ignores until next() advances
             // to the first tag.
             int eventType = parser.getEventType();
             while(eventType!=XmlPullParser.END_DOCUMENT){
                 // getName returns null for text events, and equalsIgnoreCase with null is simply
                 // false, so those events fall through harmlessly.
                 String labelName = parser.getName();
                 switch(eventType){
                     case XmlPullParser.START_TAG:
                         if("rootfile".equalsIgnoreCase(labelName)){
                             // Takes the full-path attribute of the first rootfile tag as the path and
                             // stops there. Returns null if no
                             // rootfile tag is found.
                             opfPath = parser.getAttributeValue(null, "full-path");
                         }
                         break;
                     case XmlPullParser.END_TAG:
                         break;
                 }
                 // A rootfile tag without a full-path attribute leaves opfPath null, so the loop
                 // keeps scanning for a later rootfile instead of breaking here.
                 if(opfPath!=null){
                     break;
                 }
                 eventType = parser.next();
            }
        } finally {
            if (is != null){
                is.close();
            }
        }
        return opfPath;

    }

    /**
     * 解析opf，获取ncx与cover-image对应item的文件名属性
     */
    public static HashMap<String, String> getManifestItems(String opfFilePath)
            throws Exception {
        // Ids are matched case-insensitively but stored as written, so an item with id "NCX" lands
        // under key "NCX" and a lookup of "ncx" misses it.
        HashMap<String, String> items = new HashMap<String, String>();
        InputStream is = null;
        try {
            is = new FileInputStream(opfFilePath);
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(is, "UTF-8");
            int eventType = parser.getEventType();
            while (XmlPullParser.END_DOCUMENT != eventType) {
                 String labelName = parser.getName();
                 switch (eventType) {
                     case XmlPullParser.START_TAG:
                         if ("item".equalsIgnoreCase(labelName)) {
                             // Reads the id and href attributes by name.
                             String id = parser.getAttributeValue(null, "id");
                             String href = parser.getAttributeValue(null, "href");
                             // Only these two ids are kept and every other item is skipped; if an
                             // id appears twice, put replaces the first href with the later one.
                             if ("ncx".equalsIgnoreCase(id)) {
                                 items.put(id, href);
                             } else if ("cover-image".equalsIgnoreCase(id)) {
                                 items.put(id, href);
                             }
                         }
                         break;
                     case XmlPullParser.END_TAG:
                         break;
                 }
                 eventType = parser.next();
             }
        } finally {
            if (is != null) {
                is.close();
            }
        }
        // Missing items are just absent keys, so an OPF without a cover-image item gives a map
        // where get("cover-image") returns null.
        return items;
    }

    /**
     * 解析.ncx文件所有的navPoint节点
     */
    public static ArrayList<NavPoint> parseNavPoints(String ncxFilePath)
            throws Exception {
        // Entries are appended when their navPoint closes, not sorted by playOrder: for navPoint A
        // holding B, the result is [B, A].
        ArrayList<NavPoint> navPoints = new ArrayList<NavPoint>();
        InputStream is = null;
        try {
            is = new FileInputStream(ncxFilePath);
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(is, "UTF-8");
            int eventType = parser.getEventType();
            NavPoint currentPoint = null;
            // parents is used as a stack of enclosing navPoints: pushed when a nested navPoint
            // opens, popped when one closes.
            ArrayList<NavPoint> parents = new ArrayList<NavPoint>();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                 String labelName = parser.getName();
                 switch (eventType) {
                     case XmlPullParser.START_TAG:
                         if ("navPoint".equalsIgnoreCase(labelName)) {
                             String id = parser.getAttributeValue(null, "id");
                             // The playOrder attribute must be numeric, or parseInt
                             // throws and parsing stops.
                             int playOrder = Integer.parseInt(parser.getAttributeValue(null, "playOrder"));
                             // A navPoint opening while another is open pushes the outer one;
                             // three levels deep leaves two entries on the stack.
                             if (currentPoint != null) {
                                 parents.add(currentPoint);
                             }
                             currentPoint = new NavPoint();
                             currentPoint.setNavId(id);
                             currentPoint.setPlayOrder(playOrder);
                         } else if ("text".equalsIgnoreCase(labelName) && currentPoint != null) {
                             // The title is the element's inner text. A content tag outside any navPoint
                             // throws a NullPointerException.
                             currentPoint.setTitle(parser.nextText());
                         } else if ("content".equalsIgnoreCase(labelName)) {
                             // Takes the content tag's first attribute by position rather than by
                             // name and stores it as contentSrc.
                             String src = parser.getAttributeValue(0);
                             currentPoint.setContentSrc(src);
                         }
                         break;
                     case XmlPullParser.END_TAG:
                         if ("navPoint".equalsIgnoreCase(labelName)) {
                             // A nested navPoint keeps currentPoint as its parent. The inner end tag adds it,
                             // and the outer end tag then adds the parent.
                             navPoints.add(currentPoint);
                             // Puts the enclosing navPoint back into currentPoint, or null once a
                             // top-level one closes, so later text and content tags belong to the
                             // parent again.
                             currentPoint = parents.isEmpty() ? null : parents.remove(parents.size() - 1);
                         }
                 }
                 eventType = parser.next();
             }
        } finally {
            if (is != null) {
                is.close();
            }
        }
        return navPoints;
    }
}
