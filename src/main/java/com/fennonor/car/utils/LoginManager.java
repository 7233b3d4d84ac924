/*
 * Checks whether a user is logged in by subscribing to RKServices' login-user stream and storing
 * the answer in one static flag that all three methods share. The Activity and Fragment variants
 * then start UserLoginActivity for result with request code 91 when the flag is false, while
 * checkLogin only reports it. Each method reads the flag right after subscribe returns. The answer
 * therefore reflects this call's onNext only if the stream emits during subscribe; otherwise it is
 * whatever an earlier call left, which starts as false.
 */
package com.fennonor.car.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.dalbetia.rkserverapi.RKServices;
import com.dalbetia.rkserverapi.po.User;
import com.fennonor.car.activity.UserLoginActivity;

import rx.Subscriber;

/**
 * 登录拦截管理类
 */
public class LoginManager {

    /**
     * Written only in onNext. Because onError and onCompleted leave it untouched, a failed lookup
     * returns the previous call's answer.
     */
    private static boolean isLogin;

    //适用于Activity
    public static boolean isLogin(Activity activity){
        RKServices.getUserService().getLoginUser(activity)
                .subscribe(new Subscriber<User>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(User user) {
                        // A null user counts as logged out.
                        if (user != null){
                            isLogin = true;
                        }else{
                            isLogin = false;
                        }
                    }
                });

        if (!isLogin){
            Intent loginIntent = new Intent(activity, UserLoginActivity.class);
            // The login screen's result comes back to this activity's onActivityResult under
            // request code 91.
            activity.startActivityForResult(loginIntent, 91);
        }
        return isLogin;
    }

    /**
     * Does the same lookup as isLogin but never opens the login screen.
     */
    public static boolean checkLogin(Context context) {
        RKServices.getUserService().getLoginUser(context)
                .subscribe(new Subscriber<User>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(User user) {
                        if (user != null){
                            isLogin = true;
                        }else{
                            isLogin = false;
                        }
                    }
                });
        return isLogin;
    }

    //适用于Framgment
    public static boolean isLogin(Fragment fragment){
        RKServices.getUserService().getLoginUser(fragment.getActivity())
                .subscribe(new Subscriber<User>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(User user) {
                        if (user != null){
                            isLogin = true;
                        }else{
                            isLogin = false;
                        }
                    }
                });

        if(!isLogin){
            Intent loginIntent = new Intent(fragment.getActivity(), UserLoginActivity.class);
            // Starting from the fragment rather than its activity sends the result to the
            // fragment's onActivityResult.
            fragment.startActivityForResult(loginIntent, 91);
        }

        return isLogin;
    }

}
