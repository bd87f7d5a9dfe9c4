/*
 * Pairs a file path with an integer group id for an import. Values are only stored and returned,
 * with no checking.
 */
package com.pelverix.model;

/**
 * 导入书籍参数
 */

public class TempImportBookParam {
    private String filePath;
    private int groupId;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public TempImportBookParam(String filePath, int groupId) {
        this.filePath = filePath;
        this.groupId = groupId;
    }

    /**
     * Leaves filePath null and groupId 0.
     */
    public TempImportBookParam() {
    }
}
