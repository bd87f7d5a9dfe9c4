/*
 * Single-method contract: implementers return their upload parameters as a key/value map.
 */
package com.pelverix.model.tj;

import java.util.Map;

/**
 * 构建上报参数
 * 
 */
public interface UploadParamsMap {
	Map<String,Object> buildParamsMap(); 
}
