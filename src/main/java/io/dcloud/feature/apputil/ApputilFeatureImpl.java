/*
 * Gives the web layer three actions: a permission check, a permission request and an app-settings
 * shortcut. Each permission action answers through an async result keyed by the callback id in the
 * array's first element. Above API 22, PermissionFeature lists which fixed permissions are
 * missing. If none are missing the reply is "200"; if some are, checkPermission replies "300" and
 * requestPermission hands the request to PermissionFeature. init must run before
 * requestPermission, because the request uses the webview stored there.
 */
package io.dcloud.feature.apputil;

import android.os.Build;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.StandardFeature;
import io.dcloud.util.AppUtil;
import io.dcloud.util.PlusUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class ApputilFeatureImpl extends StandardFeature {
	/**
	 * Static, so the webview set by init is shared across instances and outlives the call that set
	 * it.
	 */
	private static IWebview mIWebview;

	public void init(IWebview pWebview, JSONArray args) {
		mIWebview = pWebview;
	}
	
	public void checkPermission(IWebview pWebview, JSONArray array) {
		Map<String,Object> res = new HashMap<String,Object>();
		res.put("code", "200");
		// Runtime permissions apply only above API 22, so older versions always get "200".
		if(Integer.valueOf(Build.VERSION.SDK) > Build.VERSION_CODES.LOLLIPOP_MR1 ){
			List<String> permissions = new ArrayList<String>() ;
			PermissionFeature.checkPermission(pWebview,array,permissions);
			// 测试是否存在
			if ( permissions.size() > 0 ) {
				res.put("code", "300");//要再次请求权限
			}
		}
		PlusUtil.sendAsyncResult(pWebview, array.optString(0), res);
	}
	
	public void requestPermission( IWebview pWebview , JSONArray array ){
		Map<String,Object> res = new HashMap<String,Object>();
		res.put("code", "200");
		if(Integer.valueOf(Build.VERSION.SDK) > Build.VERSION_CODES.LOLLIPOP_MR1 ){
			List<String> permissions = new ArrayList<String>() ;
			List<String> permissionFail = new ArrayList<String>() ;
			PermissionFeature.checkPermission(pWebview,array,permissions);
			// 测试是否存在
			if ( permissions.size() > 0 ) {
				PermissionFeature.requestPermission(mIWebview,array,permissions);
				// No reply is sent here; the listener that PermissionFeature registers sends it
				// once the system dialog returns.
				return;
			}
		}
		PlusUtil.sendAsyncResult(pWebview, array.optString(0), res);
	}
	
	public void openApplicationInfo(IWebview pWebview, JSONArray array){
		AppUtil.openApplicationInfo(pWebview,array);

	}

}
