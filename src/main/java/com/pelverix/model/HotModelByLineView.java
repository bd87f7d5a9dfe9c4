/*
 * Stateless serializable type that stands for a horizontal line and holds no data.
 */
package com.pelverix.model;

import java.io.Serializable;

/**
 * 横线 实体
 */
public class HotModelByLineView implements Serializable{

    private static final long serialVersionUID = 1L;

}
