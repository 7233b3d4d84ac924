/*
 * Wraps AndPermission in a builder for runtime permission requests. The builder is made from an
 * activity or a fragment and is then given the permissions, two messages, a prompt flag and a
 * callback. obtain() checks these settings and starts the request. The library's results are
 * routed in one of two ways: a confirmed grant calls onPermissionsGranted, while a failed grant
 * re-check or a permanent denial opens the settings dialog. A rationale request opens a rationale
 * dialog, and both dialogs appear only while prompt is on.
 */
package com.fennonor.car.permission;

import android.Manifest;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

import java.util.List;

public class RkPermission {
    //位置权限
    public static final String[] LOCATION_PERMISSION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * This title is used by both the rationale dialog and the settings dialog.
     */
    private static final String DIALOG_TITLE = "权限申请失败";
    //跳转设置界面的请求码
    public static final int REQUEST_CODE_PERMISSION_SETTING = 116;

    public static boolean hasPermission(@NonNull Context context, @NonNull String... permissions) {
        return AndPermission.hasPermission(context, permissions);
    }

    /**
     * Only one of activity or fragment is set, depending on which constructor is used. If activity
     * were ever set, obtain() and both dialogs would use it first.
     */
    public static class Builder{
        /**
         * Prompt is true by default. When it is false, no dialog is shown, and because the
         * callback has only a grant method, a refusal reaches no caller code at all.
         */
        private boolean prompt = true;
        private AppCompatActivity activity;
        private Fragment fragment;
        private ObtainPermissionCallback obtainPermissionCallback;
        private String[] permissions;

        //没有权限的提示
        private String noPermissionMsg;
        //提示为什么需要这些权限
        private String rationaleMsg;

        public Builder(@NonNull Fragment fragment){
            this.fragment = fragment;
        }

        public Builder(@NonNull AppCompatActivity activity){
            this.activity = activity;
        }

        public Builder permissions(String... permissions){
            this.permissions = permissions;
            return this;
        }

        public Builder noPermissionMsg(String noPermissionMsg){
            this.noPermissionMsg = noPermissionMsg;
            return this;
        }

        public Builder rationaleMsg(String rationaleMsg){
            this.rationaleMsg = rationaleMsg;
            return this;
        }

        public Builder prompt(boolean prompt){
            this.prompt = prompt;
            return this;
        }

        public Builder obtainPermissionCallback(ObtainPermissionCallback preCallback){
            this.obtainPermissionCallback = preCallback;
            return this;
        }

        /**
         * checkIfNull throws IllegalArgumentException before any request starts. Both messages
         * must therefore be set even when prompt is false, because otherwise no dialog would use
         * them.
         */
        public void obtain(){
            checkIfNull();
            if (activity != null) {
                obtainPermission(activity);
            } else if (fragment != null) {
                obtainPermission(fragment);
            }
        }

        /**
         * activity调用权限申请
         * @param mActivity
         */
        private void obtainPermission(AppCompatActivity mActivity){
            // The request runs asynchronously and its outcomes arrive in the listener below. The
            // listener reads obtainPermissionCallback and prompt when each outcome arrives, not
            // when obtain() is called.
            AndPermission.with(mActivity)
                    .permission(permissions)
                    .callback(new PermissionListener() {
                        @Override
                        public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
                            // The granted list is checked once more against the system. If that
                            // check fails, the user is pointed to settings (when prompt is on) and
                            // the callback is not called.
                            if(AndPermission.hasPermission(mActivity.getApplicationContext(), grantPermissions)){
                                if(obtainPermissionCallback != null){
                                    obtainPermissionCallback.onPermissionsGranted();
                                }
                            }else{
                                if(prompt){
                                    showSettingDialog();
                                }
                            }
                        }

                        @Override
                        public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                            // Only a permanent denial leads to the settings dialog. An ordinary
                            // denial gives no dialog and no callback.
                            if (AndPermission.hasAlwaysDeniedPermission(mActivity, deniedPermissions) && prompt) {
                                showSettingDialog();
                            }
                        }
                    })
                    .rationale(new RationaleListener() {
                        @Override
                        public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
                            // The Rationale object lets the dialog resume or cancel the pending
                            // request. With prompt off, the request is neither resumed nor
                            // cancelled here.
                            if(prompt){
                                showRationaleDialog(rationale);
                            }
                        }
                    })
                    .start();
        }

        /**
         * fragment调用权限申请
         * @param mFragment
         */
        private void obtainPermission(Fragment mFragment){
            // Follows the same flow as the activity version. The difference is that the grant
            // re-check uses the fragment's context and the permanent-denial check uses the
            // fragment itself.
            AndPermission.with(mFragment)
                    .permission(permissions)
                    .callback(new PermissionListener() {
                        @Override
                        public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
                            if(AndPermission.hasPermission(mFragment.getContext(), grantPermissions)){
                                if(obtainPermissionCallback != null){
                                    obtainPermissionCallback.onPermissionsGranted();
                                }
                            }else{
                                if(prompt){
                                    showSettingDialog();
                                }
                            }
                        }

                        @Override
                        public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                            if (AndPermission.hasAlwaysDeniedPermission(mFragment, deniedPermissions) && prompt) {
                                showSettingDialog();
                            }
                        }
                    })
                    .rationale(new RationaleListener() {
                        @Override
                        public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
                            if(prompt){
                                showRationaleDialog(rationale);
                            }
                        }
                    })
                    .start();
        }

        //显示提示对话框
        private void showRationaleDialog(Rationale rationale){
            // A rationale dialog for a fragment needs the fragment's host activity. If
            // getActivity() returns null, no dialog is shown.
            if (activity != null) {
                AndPermission.rationaleDialog(activity, rationale)
                        .setTitle(DIALOG_TITLE)
                        .setMessage(rationaleMsg)
                        .show();
            } else if (fragment != null && fragment.getActivity() != null) {
                AndPermission.rationaleDialog(fragment.getActivity(), rationale)
                        .setTitle(DIALOG_TITLE)
                        .setMessage(rationaleMsg)
                        .show();
            }
        }

        //显示去设置界面的对话框
        private void showSettingDialog(){
            if(activity != null){
                // The settings dialog carries REQUEST_CODE_PERMISSION_SETTING, so a caller that
                // wants to check again after the user returns from settings must watch for this
                // code.
                AndPermission.defaultSettingDialog(activity, REQUEST_CODE_PERMISSION_SETTING)
                        .setTitle(DIALOG_TITLE)
                        .setMessage(noPermissionMsg)
                        .show();
            }else if(fragment != null){
                AndPermission.defaultSettingDialog(fragment, REQUEST_CODE_PERMISSION_SETTING)
                        .setTitle(DIALOG_TITLE)
                        .setMessage(noPermissionMsg)
                        .show();
            }
        }

        /**
         * The checks run in order, so the first missing setting is the one reported. An empty
         * permissions array counts as missing.
         */
        private void checkIfNull(){
            if(activity == null && fragment == null)throw new IllegalArgumentException("please set activity or fragment");
            if(permissions == null || permissions.length == 0)throw new IllegalArgumentException("please set permissions");
            if(noPermissionMsg == null)throw new IllegalArgumentException("please set noPermissionMsg");
            if(rationaleMsg == null)throw new IllegalArgumentException("please set rationaleMsg");
        }
    }
}
