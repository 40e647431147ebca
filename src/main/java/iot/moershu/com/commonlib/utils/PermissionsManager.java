/*
 * Requests runtime permissions from an activity or a fragment and reports the result through a
 * callback stored on the instance. requestPermissions checks only the first permission. If it is
 * granted, or the API level is below M, success is reported at once; otherwise the system is
 * asked. The host must then forward its onRequestPermissionsResult call here, so the stored
 * callback gets success or failure. Each request replaces the stored callback, so overlapping
 * requests on one instance all report to the latest one.
 */
package iot.moershu.com.commonlib.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

/**
 * 动态权限请求类
 */
public class PermissionsManager
{

    /**
     * Each constructor sets one of activity and fragment and leaves the other null. The code below
     * checks activity first.
     */
    private Activity activity;

    private Fragment fragment;

    private RequestPermissionCallBack requestCallBack;

    public PermissionsManager(Activity activity)
    {
        this.activity = activity;
    }

    public PermissionsManager(Fragment fragment)
    {
        this.fragment = fragment;
    }

    /**
     * @param requestCode        请求时的状态码
     * @param requestCallBack    请求结果的回调接口
     * @param requestPermissions 请求的权限，只检查第一个
     */
    public void requestPermissions(int requestCode, RequestPermissionCallBack requestCallBack, String... requestPermissions)
    {
        // callback引用
        this.requestCallBack = requestCallBack;

        // 低版本SDK回调成功
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
        {
            // Before M, permissions are granted at install time, so success is reported without
            // any check.
            if (requestCallBack != null)
            {
                requestCallBack.onPermissionsSuccess(requestCode);
            }
            return;
        }

        // A fragment's context is null while it is not attached, which leads to the check below.
        Context context = activity != null ? activity : fragment != null ? fragment.getContext() : null;

        // 如果没有页面信息且有回调接口，抛出异常
        if (context == null && requestCallBack != null)
        {
            // Thrown only when there is a callback to notify.
            throw new IllegalArgumentException("when new PermissionManager,please provide activity or fragment instance");
        }

        // 判断权限状态，如果没有权限则请求
        if (ContextCompat.checkSelfPermission(context, requestPermissions[0]) != PackageManager.PERMISSION_GRANTED)
        {
            // 申请 Activity 权限
            if (activity != null)
            {
                // The system sends the result to the activity's onRequestPermissionsResult, which
                // has to call this class's method.
                ActivityCompat.requestPermissions(activity, requestPermissions, requestCode);
            }
            // 申请 Fragment 权限
            else if (fragment != null)
            {
                // The fragment variant sends the result to the fragment's own
                // onRequestPermissionsResult.
                fragment.requestPermissions(requestPermissions, requestCode);
            }
        }
        // 如果有权限则回调成功
        else
        {

            if (requestCallBack != null)
            {
                requestCallBack.onPermissionsSuccess(requestCode);
            }
        }
    }

    /**
     * 在Activity的onRequestPermissionsResult调用该方法
     * 根据请求时的状态码调用接口回调
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Only the first result is checked. An empty grantResults array, which the system sends
        // when a request is interrupted, counts as a failure. The requestCode is passed through
        // without being compared.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
        {
            // 成功
            if (requestCallBack != null)
            {
                // The code passed on is the one from the system result. None is stored at request
                // time.
                requestCallBack.onPermissionsSuccess(requestCode);
            }
        }
        else
        {
            // 失败
            if (requestCallBack != null)
            {
                requestCallBack.onPermissionsFailure(requestCode);
            }
        }
    }


    /**
     * 权限请求回调接口
     */
    public interface RequestPermissionCallBack
    {
        /**
         * Receives the request code, so one callback can tell several requests apart.
         */
        void onPermissionsSuccess(int requestCode);

        void onPermissionsFailure(int requestCode);
    }


}
