/*
 * Pairs a fragment class with its argument bundle, so OptimalFragmentAdapter can create the
 * fragment only when its page is needed.
 */
package com.belrero.entity;

import android.os.Bundle;

/**
 * 分页中一页Fragment的类和参数
 */
public class FragmentInfo {
	private Class<?> clss;
	private Bundle args;

	public FragmentInfo(Class<?> clss, Bundle args) {
		this.clss = clss;
		this.args = args;
	}

	public Class<?> getClss() {
		return clss;
	}

	public Bundle getArgs() {
		return args;
	}
}
