/*
 * Stand-in for the old WeChat SDK's response type (only the newer com.tencent.mm.opensdk is
 * served): the pay result that WeChat hands to the entry activity.
 */
package com.tencent.mm.sdk.modelbase;

/**
 * Empty here, unlike the WeChat SDK's BaseResp, which carries errCode.
 */
public class BaseResp {
}
