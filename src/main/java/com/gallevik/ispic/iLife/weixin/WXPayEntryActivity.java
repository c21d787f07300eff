/*
 * Receives WeChat payment responses and passes each one, unchanged, to the base payment callback
 * activity.
 */
package com.gallevik.ispic.iLife.weixin;

import com.tencent.mm.sdk.modelbase.BaseResp;

import io.dcloud.feature.payment.weixin.AbsWXPayCallbackActivity;

public class WXPayEntryActivity extends AbsWXPayCallbackActivity {

	@Override
	public void onResp(BaseResp resp) {
		super.onResp(resp);
	}
}
