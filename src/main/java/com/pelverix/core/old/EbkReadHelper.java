/*
 * Turns a locally stored ebk book into chapters and paragraph items for the page builder.
 * loadChapterList loads the book's info through a cache file named by the MD5 of the book file,
 * sets the book title, and maps each chapter's offset and length into a ChapterInfo. readContent
 * reads one chapter's bytes from that cache file and decodes them with the Ebk2 charset.
 * splitIntoPages strips tags and splits the text into paragraphs of at most 2000 characters.
 * initSpacing runs the list load and then loads the chapters around the record's position.
 */
package com.pelverix.core.old;

import android.content.Context;

import com.core.sdk.utils.MD5Util;
import com.core.sdk.utils.StringUtil;
import com.pelverix.core.ChapterInfo;
import com.pelverix.core.ReadRecord;
import com.pelverix.core.ReaderStyle;
import com.pelverix.model.Book;
import com.pelverix.model.Ebk2Info;
import com.pelverix.util.PathUtil;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

public class EbkReadHelper extends BookPageBuilder{
	Ebk2Info ebk2Info=null;
	File ebkFile=null;
	File cacheFile=null;
	
	public EbkReadHelper(Context context, ReaderStyle readerStyle,
			ReadRecord readerRecord, Book book) {
		super(context, readerStyle, readerRecord, book);
	}
	
	public void initSpacing() throws Exception {
		loadChapterList();
		resetPosition();
	}

	// 处理当前章节及其前后相邻章节
	private void resetPosition() throws Exception {
		if(chapters!=null&&chapters.size()!=0){
			int chapterIndex=readRecord.getChapterIndex();
			// The current chapter is loaded first, then the next one, then the previous one; the
			// indices are passed as they are, even past either end.
			loadChapter(true, chapterIndex);
			loadChapter(true, chapterIndex+1);
			loadChapter(true, chapterIndex-1);
		}
	}

	@Override
	public void loadChapterList() throws Exception {
		ebkFile=new File(PathUtil.getEpubBookPath(book));
		cacheFile=new File(PathUtil.getAppDir()+MD5Util.toMd5(ebkFile));
		ebk2Info=Ebk2Info.loadFile(ebkFile,cacheFile.getAbsolutePath());
		book.setBookTitle(StringUtil.replaceTrim_R_N(ebk2Info.getBookName()));
		List<Ebk2Info.Chapter> cl= ebk2Info.getChapterList();
		chapters=new ArrayList<ChapterInfo>();
		for (Ebk2Info.Chapter c : cl) {
			ChapterInfo ci=new ChapterInfo();
			ci.setTitle(c.getChapterName());
			ci.setStartIndex(c.getOffset());
			// The chapter length, not an end offset, is stored through setEdnIndex.
			ci.setEdnIndex(c.getLength());
			ci.setBookID(book.getBookID());
			chapters.add(ci);
		}
	}

	@Override
	public String readContent(int chapterIndex) throws Exception {
		String str=null;
		
		DataInputStream dis=null;
		byte[] tmp=new byte[0];
		int len=0;
		try {
			dis = new DataInputStream(new FileInputStream(cacheFile));
			Ebk2Info.Chapter c = ebk2Info.getChapterList().get(chapterIndex);
			dis.skipBytes(c.getOffset());
			len=c.getLength();
			tmp=new byte[len];
			len=dis.read(tmp);
		} catch (Exception e) {
			e.printStackTrace();
			// After a failure len is 0, so an empty string is decoded.
			len=0;
		}finally{
			if(dis!=null){
				dis.close();
			}
		}
		str=new String(tmp, 0, len, Ebk2Info.getEbk2Charset());
		
		return str;
	}

	@Override
	public ArrayList<ShowableItem> splitIntoPages(String str, int chapterIndex)
			throws Exception {
		if(str==null||str.trim().length()==0){
			// Blank text becomes two full-width spaces, so the split below always yields at least
			// one paragraph.
			str="　　";
		}
		
		
		// Line breaks become a marker, opening and closing tags are removed, and the text is split
		// on the marker.
		String tmpArr[]=str.replaceAll("\r?\n|\r", "##p#").replaceAll("<[a-zA-Z]+[1-9]?[^><]*>", "").replaceAll("</([^>]*)>", "").split("##p#");
		
		ArrayList<ShowableItem> lst=new ArrayList<ShowableItem>();
		int start=0;int end=0;int interval=2000;
		for (String item : tmpArr) {
			if(item==null||item.trim().length()==0){
				item="　　";
			}
			// Long paragraphs are cut into 2000-character pieces, e.g. 4500 characters give
			// 0-2000, 2000-4000 and 4000-4500.
			if(item.length()>interval){
				start=0;
				while(start<item.length()){
					end=start+interval;
					if(end>item.length()){
						end=item.length();
					}
					if(start==end){
						break;
					}
					addParagraph(lst, item.substring(start, end));
					start+=interval;
				}
			}else{
				addParagraph(lst, item);
			}
		}
		return lst;
	}
}
