/*
 * Starts the JPush push SDK when this QCAddition's onCreate runs.
 */
package com.privirix.sdk.jpush;

import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.privirix.sdk.QCAddition;
import com.privirix.sdk.Toolkit.ToolUtil;

public class JPushDelegate extends QCAddition {
	/**
	 * The saved state is ignored; init uses whatever activity ToolUtil.currentActivity holds at
	 * call time.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// 初始化JPush
		JPushInterface.init(ToolUtil.currentActivity);
	}
}
