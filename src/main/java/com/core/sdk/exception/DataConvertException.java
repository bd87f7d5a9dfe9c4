/*
 * Checked exception recording the text that failed to convert and the name of the target type. No
 * message is passed to the superclass, so callers read the two getters instead.
 */
package com.core.sdk.exception;

/**
 * Description: 数据转换异常
 *
 */
public class DataConvertException extends Exception {

    /**
     * 需要被转换的内容
     */
    private String sourceText = null;

    /**
     * 转换目标类型
     */
    private String dataTypeText = null;

    public DataConvertException(String sourceText, String dataTypeText) {
        super();
        this.sourceText = sourceText;
        this.dataTypeText = dataTypeText;
    }

    public String getSourceText() {
        return sourceText;
    }

    public String getDataTypeText() {
        return dataTypeText;
    }
}
