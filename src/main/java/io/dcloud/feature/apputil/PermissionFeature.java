/*
 * Checks and requests four Android runtime permissions for a webview: phone state, camera, and
 * storage read and write. The result goes back to JS. checkPermission appends each ungranted one
 * to a list the caller supplies. requestPermission first registers a listener for permission
 * results and then asks the system with one shared request code. When a result carrying that code
 * arrives, the listener turns the grant outcome into a code and sends it under the callback id
 * held in the array's first element.
 */
package io.dcloud.feature.apputil;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import io.dcloud.common.DHInterface.ISysEventListener;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.util.PlusUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class PermissionFeature {
    /**
     * 位置权限
     */
    private static final String PERMISSION_ACCESS_COARSE_LOCATION = "android.permission.ACCESS_COARSE_LOCATION";
    private static final String PERMISSION_ACCESS_FINE_LOCATION = "android.permission.ACCESS_FINE_LOCATION";
    /**
     * 摄像头权限
     */
    private static final String PERMISSION_CAMERA = "android.permission.CAMERA";
    /**
     * 外部存储写权限
     */
    private static final String PERMISSION_WRITE_EXTERNAL_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";
    /**
     * 外部存储读权限
     */
    private static final String PERMISSION_READ_EXTERNAL_STORAGE = "android.permission.READ_EXTERNAL_STORAGE";
    /**
     * 读取手机状态权限
     */
    private static final String PERMISSION_READ_PHONE_STATE = "android.permission.READ_PHONE_STATE";
    /**
     * 音频录制权限
     */
    private static final String PERMISSION_RECORD_AUDIO = "android.permission.RECORD_AUDIO";
    /**
     * 访问账户列表
     */
    private static final String PERMISSION_GET_ACCOUNTS = "android.permission.GET_ACCOUNTS";

    /**
     * 拨打电话
     */
    private static final String PERMISSION_CALL_PHONE = "android.permission.CALL_PHONE";

    /**
     * Passed to requestPermissions and compared again in the listener; results carrying any other
     * code get no reply from it.
     */
    private static int CODE_MULTI_PERMISSION = 20170600 ;
    private static int CODE_CAMERA = 20170601;
    private static int CODE_WRITE_EXTERNAL_STORAGE = 20170602;
    private static int CODE_READ_EXTERNAL_STORAGE = 20170603;
    private static int CODE_READ_PHONE_STATE = 20170604;
    /**
     * The only permissions checked or requested, and their order is the order of the entries
     * checkPermission appends.
     */
    private static final String[] requestPermissions = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Appends without clearing the caller's list, so an empty list afterwards means all four are
     * granted; a reused list keeps its old entries.
     */
    public static void checkPermission(IWebview pWebview, JSONArray array, List<String> permissions) {

        for ( String permission : requestPermissions ) {
            int result = ContextCompat.checkSelfPermission(pWebview.getActivity(),permission);
            if ( result != PackageManager.PERMISSION_GRANTED) {
                permissions.add(permission);
            }
        }

    }

    public static void requestPermission( final IWebview pWebview , final JSONArray array , List<String> permissions ){

        // Registering before the request means the listener is in place when the result comes
        // back; it returns false on every path.
        pWebview.obtainApp().registerSysEventListener(new ISysEventListener() {
            @Override
            public boolean onExecute(SysEventType pEventType, Object pArgs) {

                if( pEventType == SysEventType.onRequestPermissionsResult){
                    Map<String,Object> res = new HashMap<String,Object>();
                    res.put("code", "200");
                    // The event argument is an Object array holding the request code, the
                    // permission names and the grant results, in that order.
                    Object[] results = (Object[]) pArgs;
                    int requestCode = (int) results[0];

                    if ( requestCode == CODE_MULTI_PERMISSION) {
                        String[] permissions = (String[]) results[1];
                        int[] grantResults = (int[]) results[2];
                        // Stops at the first denied permission, so the code reports only that one.
                        // "500" means the rationale is no longer shown (for example, the user
                        // chose not to be asked again); "400" means a plain denial. "200" is sent
                        // only when every permission is granted; an interrupted request, with no
                        // results, is a plain denial.
                        if (grantResults.length == 0) {
                            res.put("code", "400");
                        }
                        // The names and results arrays are parallel. For example, camera granted
                        // and read storage denied with the rationale still shown gives "400" at
                        // index 2.
                        for (int i = 0; i < grantResults.length; i++) {
                            int result = grantResults[i];
                            String permission = permissions[i];
                            if ( result != PackageManager.PERMISSION_GRANTED) {
                                /**
                                 * 判断用户是否 拒绝了 否 字样
                                 */
                                if (!ActivityCompat.shouldShowRequestPermissionRationale(pWebview.getActivity(), permission)) {
                                    res.put("code", "500");
                                }else{
                                    res.put("code", "400");
                                }
                                break;
                            }
                        }
                        // Sent once for each matching result event, using the callback id from the
                        // first element of the array captured at request time.
                        PlusUtil.sendAsyncResult(pWebview, array.optString(0), res);
                        return false;
                    }
                }
                return false;
            }
        },ISysEventListener.SysEventType.onRequestPermissionsResult);
        // The reply comes later through the listener, not from this call.
        ActivityCompat.requestPermissions(pWebview.getActivity(),
                permissions.toArray(new String[permissions.size()]),
                CODE_MULTI_PERMISSION );

    }
}
