/*
 * Stand-in for the hybrid-app runtime's WeChat pay entry base: the runtime's part of a pay
 * result is left out, and onResp ends the activity.
 */
package io.dcloud.feature.payment.weixin;

import android.app.Activity;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class AbsWXPayCallbackActivity extends Activity {

    public void onResp(BaseResp resp) {
        finish();
    }
}
