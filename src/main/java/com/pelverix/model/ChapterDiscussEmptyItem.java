/*
 * Serializable class with no members other than its serialVersionUID.
 */
package com.pelverix.model;

import java.io.Serializable;

/**
 * 占位item
 * 
 */
public class ChapterDiscussEmptyItem implements Serializable {

    private static final long serialVersionUID = 1L;

}
