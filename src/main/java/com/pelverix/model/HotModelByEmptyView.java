/*
 * Stateless serializable type that stands for an empty view and holds no data.
 */
package com.pelverix.model;

import java.io.Serializable;

/**
 * 空视图
 */
public class HotModelByEmptyView implements Serializable{

    private static final long serialVersionUID = 1L;

}
