/*
 * Has no fields; only its type marks it apart from other items.
 */
package com.pelverix.model;

import java.io.Serializable;

/**
 *
 * 类描述：评论页面空白item
 */
public class PHCommentEmptyItem implements Serializable {

    private static final long serialVersionUID = 1L;

}
