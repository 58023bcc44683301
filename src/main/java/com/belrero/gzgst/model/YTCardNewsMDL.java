package com.belrero.gzgst.model;

import java.io.Serializable;

/**
 * ETC优惠资讯
 */
public class YTCardNewsMDL implements Serializable {
	private static final long serialVersionUID = 1L;
}
