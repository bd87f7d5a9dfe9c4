/*
 * Turns a list of adapter items holding reading records into a plain-text notes digest and writes
 * it to a fixed file in the cache directory. buildNotesContent produces the text, and
 * saveNotesToFile keeps that text in filePath and writes it out. The task result is the file's
 * path.
 */
package com.pelverix.task;

import android.content.Context;

import com.core.sdk.utils.FileUtil;
import com.core.sdk.utils.StringUtil;
import com.pelverix.base.BaseTask;
import com.pelverix.model.PageInfoPositionRecord;
import com.pelverix.util.PathUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.pelverix.adapter.AdapterItem2;

public class ExportNotesEmailTask extends BaseTask {

    /**
     * Each item's data must be a PageInfoPositionRecord, or the cast in buildNotesContent throws.
     */
    private List<AdapterItem2> notes;

    /**
     * Holds the text built by buildNotesContent once run has executed; it is null before then.
     */
    private String filePath;

    public ExportNotesEmailTask(Context context, List<AdapterItem2> notes) {
        super(context);

        this.notes = notes;
    }

    @Override
    protected Object run() throws Exception {
        return saveNotesToFile();
    }

    public String getFilePath() {
        return filePath;
    }

    protected String saveNotesToFile() throws Exception {
        filePath = buildNotesContent();

        String contentFilePath = getContentFilePath();

        // When the text is empty no file is written, but the path is still returned.
        if (StringUtil.isNotEmpty(filePath)) {
            FileUtil.saveTextToFilePath(contentFilePath, filePath);
        }

        return contentFilePath;
    }

    private String getContentFilePath() {
        return PathUtil.getCacheDir() + "notes_email_content.txt";
    }

    private String buildNotesContent() {
        // Records already written are skipped by rid, so a record listed twice appears once; the
        // map's values are never read.
        Map<String, String> cache = new HashMap<String, String>();
        StringBuilder stringBuilder = new StringBuilder();
        for (AdapterItem2 a : notes) {
            PageInfoPositionRecord r = (PageInfoPositionRecord) a.getData();
            if (cache.containsKey(r.getRid())) {
                continue;
            }
            stringBuilder.append(r.getChapterTitle()).append("\n");
            // 写原文
            stringBuilder.append("原文:");
            stringBuilder.append(r.getOriginalText()).append("\n");
            // 如果是笔记
            if (r.getActionType() == PageInfoPositionRecord.ACTION_TYPE_NOTES) {
                stringBuilder.append("笔记:");
                stringBuilder.append(r.getRemarksText()).append("\n");
                stringBuilder.append("\n");
            } else {
                stringBuilder.append("\n");
            }

            cache.put(r.getRid(), "");
        }

        return stringBuilder.toString();
    }

}
