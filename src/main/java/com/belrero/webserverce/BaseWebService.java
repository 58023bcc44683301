package com.belrero.webserverce;

import com.belrero.net.RequestParams;

/**
 * 接口基类
 */
public class BaseWebService {

	/**
	 * 默认请求参数
	 */
	protected RequestParams getBaseParams() {
		return new RequestParams();
	}
}
