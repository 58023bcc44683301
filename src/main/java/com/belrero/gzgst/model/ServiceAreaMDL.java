/*
 * Serializable type with no fields or accessors besides its fixed serialVersionUID.
 */
package com.belrero.gzgst.model;

import java.io.Serializable;

/**
 * 服务区
 */
public class ServiceAreaMDL implements Serializable {
	private static final long serialVersionUID = 1L;
}
