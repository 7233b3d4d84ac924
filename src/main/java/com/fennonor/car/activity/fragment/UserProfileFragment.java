/*
 * Shows a user profile screen: a header with avatar, nickname and phone number, plus a list of
 * entries that open web pages or other activities. User details load in onCreateView from a cache
 * source and a server source at the same time, from the server alone on pull-to-refresh, and again
 * after some activity results or a REFRESH_USER_PROFILE event. Each non-null result goes through
 * initUserDetail, while an UnLoginError resets the header through showUnLoginState. The stored
 * User, read again in each onResume, decides the dealer entry's icon, text and click action. A
 * CAPTURE_ACTIVITY result sets the application's current UE and posts REFRESH_CURRENT_UE over
 * EventBus.
 */
package com.fennonor.car.activity.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.dalbetia.rkserverapi.RKServices;
import com.dalbetia.rkserverapi.common.DataSource;
import com.dalbetia.rkserverapi.content.RealmManager;
import com.dalbetia.rkserverapi.exception.UnLoginError;
import com.dalbetia.rkserverapi.model.UeInfo;
import com.dalbetia.rkserverapi.model.UserInfo;
import com.dalbetia.rkserverapi.po.User;
import com.dalbetia.rkserverapi.resp.UeListResp;
import com.fennonor.car.R;
import com.fennonor.car.WisdomFennonorApplication;
import com.fennonor.car.activity.AboutActivity;
import com.fennonor.car.activity.ApplyForVipActivity;
import com.fennonor.car.activity.MySettingActivity;
import com.fennonor.car.activity.MyWalletActivity;
import com.fennonor.car.activity.OrderListActivity;
import com.fennonor.car.activity.SetPwdActivity;
import com.fennonor.car.activity.UserDetailActivity;
import com.fennonor.car.activity.WebContentActivity;
import com.fennonor.car.model.MessageEvent;
import com.fennonor.car.utils.BadgeBus;
import com.fennonor.car.utils.LoginManager;
import com.fennonor.car.utils.ToastUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.schedulers.Schedulers;

public class UserProfileFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Request codes matched in onActivityResult; both share the switch there with codes owned by
     * UserDetailActivity and ApplyForVipActivity, so all of them must stay distinct.
     */
    public static final int UE_LIST_REQUEST_CODE = 12;
    public static final int CAPTURE_ACTIVITY = 20;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.user_info_layout)
    LinearLayout userInfoLayout;//个人信息
    @BindView(R.id.about_layout)
    LinearLayout aboutLayout;//关于
    @BindView(R.id.ptr_layout)
    SwipeRefreshLayout ptrLayout;
    @BindView(R.id.headImage)
    CircleImageView headImage;
    @BindView(R.id.nickname)
    TextView nickname;
    @BindView(R.id.username)
    TextView username;
    @BindView(R.id.loginLayout)
    LinearLayout loginLayout;
    @BindView(R.id.vip_layout)
    LinearLayout vipLayout;
    @BindView(R.id.wallet_layout)
    LinearLayout walletLayout;
    @BindView(R.id.ebikeStoreImage)
    ImageView ebikeStoreImage;
    @BindView(R.id.ebikeStoreText)
    TextView ebikeStoreText;
    @BindView(R.id.chargenote_layout)
    LinearLayout chargenoteLayout;//计费说明
    @BindView(R.id.clause_layout)
    LinearLayout clauseLayout;//用户条款
    @BindView(R.id.customer_layout)
    LinearLayout customerLayout;//客服
    @BindView(R.id.pwd_layout)
    LinearLayout pwdLayout;//密码
    @BindView(R.id.set_layout)
    LinearLayout setLayout;//设置
    @BindView(R.id.order_list_layout)
    LinearLayout order_list_layout;//订单
    @BindView(R.id.insurance_layout)
    LinearLayout baoxian_layout;//保险
    @BindView(R.id.msgBadge)
    View msgBadge;
    @BindView(R.id.msgBtn)
    ImageView msgBtn;
    /**
     * Refreshed from RealmManager in initUserRole on every resume and after a dealer application
     * returns; may be null when nothing is stored, and onClick and showInsuranceProduct both allow
     * for that.
     */
    User user;
    /**
     * Built in onCreateView before the first getUserDetail call, because initUserDetail passes it
     * to the image loader.
     */
    private DisplayImageOptions options;
    /**
     * Fades an avatar in only the first time its URI finishes loading; the URI list behind it is
     * static and shared.
     */
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View curView = inflater.inflate(R.layout.fragment_user_profile, container, false);
        // Binding must come before any listener setup, since every view field stays null until
        // ButterKnife fills it.
        ButterKnife.bind(this, curView);
        initToolbar(toolbar);
        userInfoLayout.setOnClickListener(this);
        vipLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        walletLayout.setOnClickListener(this);
        chargenoteLayout.setOnClickListener(this);
        clauseLayout.setOnClickListener(this);
        customerLayout.setOnClickListener(this);
        pwdLayout.setOnClickListener(this);
        order_list_layout.setOnClickListener(this);
        baoxian_layout.setOnClickListener(this);
        setLayout.setOnClickListener(this);
        ptrLayout.setColorSchemeResources(R.color.gplus_color_1, R.color.gplus_color_2, R.color.gplus_color_3,
                R.color.gplus_color_4);
        // Pull-to-refresh skips the cache and asks the server only, driving the spinner through
        // getUserDetailFromServer.
        ptrLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getUserDetailFromServer();
            }
        });
        // Placeholder avatar stands in while loading, for an empty URI and on failure; images are
        // cached in memory and on disk, and EXIF orientation is applied.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.avatar_placeholder)
                .showImageForEmptyUri(R.drawable.avatar_placeholder)
                .showImageOnFail(R.drawable.avatar_placeholder)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
        // Runs on every view creation, so a recreated view repeats both the cache and the server
        // requests.
        getUserDetail();
        initUeDetail();
        return curView;
    }

    private void initUserRole() {
        user = RealmManager.queryUser(getActivity());
        // The role string must equal "DEALER,USER" exactly; for example "USER,DEALER" or "DEALER"
        // alone falls to the else branch and shows the apply icon and text.
        if (user != null && !TextUtils.isEmpty(user.getRoles()) && "DEALER,USER".equals(user.getRoles())) {
            ebikeStoreImage.setImageResource(R.drawable.ic_vip);
            ebikeStoreText.setText("我是商家");
        } else {
            ebikeStoreImage.setImageResource(R.drawable.ic_apply_vip);
            ebikeStoreText.setText("商家入驻");
        }
    }

    private void showInsuranceProduct() {
        Intent intent = new Intent(getActivity(), WebContentActivity.class);
        Bundle extras = new Bundle();
        // Appends the user id as the id query parameter when a stored user exists; with no user
        // the same page opens without it.
        String url = user != null ? "http://insurance.example/index.html?id=" + user.getUserId() : "http://insurance.example/index.html";
        extras.putString("TAG_URL", url);
        extras.putString("TAG_TITLE", "保险产品");
        intent.putExtras(extras);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // The four entries checked first open without any login check; every other entry goes
        // through LoginManager.isLogin, and a click there does nothing in this method when that
        // returns false.
        if (v.getId() == R.id.about_layout) {
            startActivity(new Intent(getActivity(), AboutActivity.class));
        } else if (v.getId() == R.id.chargenote_layout) {
            Intent intent = new Intent(getActivity(), WebContentActivity.class);
            Bundle extras = new Bundle();
            extras.putString("TAG_URL", "http://portal.example/app/jifei.html");
            extras.putString("TAG_TITLE", "计费说明");
            intent.putExtras(extras);
            startActivity(intent);
        } else if (v.getId() == R.id.clause_layout) {
            Intent intent = new Intent(getActivity(), WebContentActivity.class);
            Bundle extras = new Bundle();
            extras.putString("TAG_URL", "http://portal.example/app/xieyi.html");
            extras.putString("TAG_TITLE", "用户条款");
            intent.putExtras(extras);
            startActivity(intent);
        } else if (v.getId() == R.id.customer_layout) {
            Intent intent = new Intent(getActivity(), WebContentActivity.class);
            Bundle extras = new Bundle();
            extras.putString("TAG_URL", "http://portal.example/app/kefu.html");
            extras.putString("TAG_TITLE", "客服");
            intent.putExtras(extras);
            startActivity(intent);
        } else if (LoginManager.isLogin(this)) {
            switch (v.getId()) {
                case R.id.wallet_layout://我的钱包
                    startActivity(new Intent(getActivity(), MyWalletActivity.class));
                    break;
                case R.id.user_info_layout: {
                    //个人信息
                    Intent intent = new Intent(getActivity(), UserDetailActivity.class);
                    // Started for a result so that returning reloads the user details through
                    // onActivityResult.
                    startActivityForResult(intent, UserDetailActivity.USER_DETAIL_REQUEST_CODE);
                    break;
                }
                case R.id.pwd_layout://设置原始密码
                    startActivity(new Intent(getActivity(), SetPwdActivity.class));
                    break;
                case R.id.set_layout://设置
                    startActivity(new Intent(getActivity(), MySettingActivity.class));
                    break;
                case R.id.vip_layout://商家入驻
                    // Uses the user field from the last initUserRole, so a dealer sees a
                    // dismiss-only dialog, while anyone else, including a null user, is sent to
                    // the application screen, whose result re-reads the role.
                    if (user != null && !TextUtils.isEmpty(user.getRoles()) && "DEALER,USER".equals(user.getRoles())) {//是商家成员
                        new AlertDialogWrapper.Builder(getActivity())
                                .setTitle(getString(R.string.please_note))
                                .setMessage("您已经是商家")
                                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                    } else {
                        Intent intent = new Intent(getActivity(), ApplyForVipActivity.class);
                        startActivityForResult(intent, ApplyForVipActivity.APPLYFOR_VIP_REQUEST_CODE);
                    }
                    break;
                case R.id.order_list_layout: {//订单
                    startActivity(new Intent(getActivity(), OrderListActivity.class));
                    break;
                }
                case R.id.insurance_layout: {//保险产品
                    showInsuranceProduct();
                    break;
                }
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Delivered on the main thread only while the fragment is attached, since registration is tied
     * to onAttach and onDetach; the REFRESH_CURRENT_UE event this class posts does not match this
     * string, so its own posts do not trigger it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent messageEvent) {
        if (messageEvent.getMessage().equals("REFRESH_USER_PROFILE")) {
            getUserDetail();
            initUeDetail();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registering in onAttach and unregistering in onDetach keeps the two calls paired for
        // each attach cycle.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-read on every resume so a role change made in another screen shows when this one
        // returns.
        initUserRole();
        BadgeBus badgeBus = WisdomFennonorApplication.getBadgeBus(getContext());
        if (badgeBus != null) {
            // The badge view is handed to the application's BadgeBus while resumed and removed in
            // onPause, so each add has a matching remove.
            badgeBus.add(msgBadge);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        BadgeBus badgeBus = WisdomFennonorApplication.getBadgeBus(getContext());
        if (badgeBus != null) {
            badgeBus.remove(msgBadge);
        }
    }

    /**
     * Subscribes to the cache and server sources at the same time; both results can arrive in
     * either order, and the later one overwrites the header. A null cache result is ignored
     * quietly, while a null server result shows the network toast; an UnLoginError from either
     * resets the header and posts REFRESH_CURRENT_UE.
     */
    private void getUserDetail() {
        Observable<UserInfo> userInfoCacheOb = RKServices.getUserService().getUserDetail(getActivity(),DataSource.CACHE);
        Observable<UserInfo> netOb = RKServices.getUserService().getUserDetail(getActivity(), DataSource.SERVER);
        addSub(
                userInfoCacheOb.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<UserInfo>() {
                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable e) {
                                if (e instanceof UnLoginError) {
                                    showUnLoginState();
                                    dispatchEvent();
                                } else {
                                    ToastUtil.showInfoToast(getActivity(), getString(R.string.net_exception), ToastUtil.Position.TOP);
                                }
                            }

                            @Override
                            public void onNext(UserInfo userInfo) {
                                if(userInfo!= null) {
                                    initUserDetail(userInfo);
                                }
                            }
                        })
        );

        addSub(netOb
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<UserInfo>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        if(e instanceof UnLoginError) {
                            showUnLoginState();
                            dispatchEvent();
                        }else {
                            ToastUtil.showInfoToast(getActivity(), getString(R.string.net_exception), ToastUtil.Position.TOP);
                        }
                    }

                    @Override
                    public void onNext(UserInfo userInfo) {
                        if(userInfo!= null) {
                            initUserDetail(userInfo);
                        }else {
                            ToastUtil.showInfoToast(getActivity(), getString(R.string.net_exception), ToastUtil.Position.TOP);
                        }

                    }
                }));
    }

    /**
     * Server-only reload used by pull-to-refresh; the spinner is switched off on every end path
     * (next, completion and error), and unlike getUserDetail an UnLoginError here does not post
     * REFRESH_CURRENT_UE.
     */
    private void getUserDetailFromServer() {
        addSub(RKServices.getUserService().getUserDetail(getActivity(),DataSource.SERVER)
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        ptrLayout.setRefreshing(true);
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<UserInfo>() {
                    @Override
                    public void onCompleted() {
                        ptrLayout.setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        ptrLayout.setRefreshing(false);
                        if(e instanceof UnLoginError) {
                            showUnLoginState();
                        }else {
                            ToastUtil.showInfoToast(getActivity(), getString(R.string.net_exception), ToastUtil.Position.TOP);
                        }
                    }

                    @Override
                    public void onNext(UserInfo userInfo) {
                        ptrLayout.setRefreshing(false);
                        if(userInfo != null) {
                            initUserDetail(userInfo);
                        }else {
                            ToastUtil.showInfoToast(getActivity(), getString(R.string.net_exception), ToastUtil.Position.TOP);
                        }
                    }
                }));

    }

    /**
     * Makes loginLayout visible, and nothing in this class hides it again. The avatar and nickname
     * change only when the new value is non-empty, so an empty nickname after showUnLoginState
     * keeps the logged-out text. The phone text is cleared when empty.
     */
    private void initUserDetail(UserInfo userInfo) {
        loginLayout.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(userInfo.getHeadimgUrl())) {
            ImageLoader.getInstance().displayImage(userInfo.getHeadimgUrl(), headImage, options, animateFirstListener);
        }
        if (!TextUtils.isEmpty(userInfo.getNickname())) {
            nickname.setText(userInfo.getNickname());
        }
        if (!TextUtils.isEmpty(userInfo.getPhoneNumber())) {
            username.setText(userInfo.getPhoneNumber());
        } else {
            username.setText("");
        }
    }

    private void initUeDetail() {}

    private void showUnLoginState() {
        headImage.setImageResource(R.drawable.avatar_placeholder);//nick头像设为空白
        nickname.setText("未登录");//nick
        username.setText("点击登录");//用户名
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Fetches the UE list with arguments 0 and 999 from the server and picks entries whose serial
     * matches deviceId ignoring case; "ab12" matches "AB12". A response counts only when its state
     * is 0 and its list is non-null.
     */
    private void loadListFromServer(final String deviceId) {
        // Returns early when the fragment has no activity, since the request and the toast both
        // need one.
        if (getActivity() == null) return;
        addSub(RKServices.getUserService()
                .getUEList(getActivity(), 0, 999, DataSource.SERVER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<UeListResp>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.showInfoToast(getActivity(), getString(R.string.net_exception),
                                ToastUtil.Position.TOP);
                    }

                    @Override
                    public void onNext(UeListResp ueListResp) {
                        if (ueListResp != null && ueListResp.getState() == 0 && ueListResp.getData5() != null) {
                            List<UeInfo> allUeList = ueListResp.getData5();
                            for (UeInfo ueInfo : allUeList) {
                                // There is no break, so every entry with a matching serial sets
                                // the current UE, posts the event and refreshes; the last match
                                // stays current.
                                if (deviceId.equalsIgnoreCase(ueInfo.getUeSn())) {
                                    //设当前ue为选中ue
                                    WisdomFennonorApplication.setCurrentUeInfo(getActivity(), ueInfo);
                                    dispatchEvent();
                                    initUeDetail();
                                }
                            }
                        }
                    }
                }));
    }

    private void dispatchEvent() {
        // Tells other subscribers that the current UE may have changed; called after UE selection
        // and on UnLoginError.
        EventBus.getDefault().post(new MessageEvent("REFRESH_CURRENT_UE"));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case CAPTURE_ACTIVITY:
                if (resultCode == Activity.RESULT_OK) {
                    // Read only when resultCode is RESULT_OK; a serialized UeInfo under
                    // BIND_UE_INFO is used directly, otherwise the BIND_UE_SN serial, if
                    // non-empty, is resolved through loadListFromServer.
                    Bundle extras = data.getExtras();
                    final UeInfo ueInfo = (UeInfo) extras.getSerializable("BIND_UE_INFO");
                    if (ueInfo != null) {
                        //更新当前ue
                        WisdomFennonorApplication.setCurrentUeInfo(getActivity(), ueInfo);
                        dispatchEvent();
                        // The Handler is created here on the main thread, so initUeDetail runs
                        // there 600 ms after the event has been posted.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                initUeDetail();
                            }
                        }, 600);

                    } else {
                        //按设备号从服务器列表中查找ue
                        final String deviceId = extras.getString("BIND_UE_SN");
                        if (!TextUtils.isEmpty(deviceId)) {
                            loadListFromServer(deviceId);
                        }
                    }
                }
                break;
            case UE_LIST_REQUEST_CODE:
                initUeDetail();
                dispatchEvent();
                break;
            case UserDetailActivity.USER_DETAIL_REQUEST_CODE://修改用户资料返回
                getUserDetail();
                break;
            // Code 91 reloads user details, posts REFRESH_CURRENT_UE and calls initUeDetail after
            // the same 600 ms delay, whatever the result code.
            case 91:
                getUserDetail();
                dispatchEvent();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        initUeDetail();
                    }
                }, 600);
                break;
            case ApplyForVipActivity.APPLYFOR_VIP_REQUEST_CODE://申请入驻商家返回
                initUserRole();
                break;

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The URI list is static, so clearing it here lets avatars fade in again the next time
        // this fragment is created.
        AnimateFirstDisplayListener.displayedImages.clear();
    }

    /**
     * Static so it holds no reference to the fragment; its URI list is shared by every instance of
     * the listener.
     */
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
        /**
         * Wrapped with Collections.synchronizedList so each single add or contains call is
         * synchronized on the list.
         */
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                // A URI counts as new until its first completed load; a later load of the same URI
                // shows the bitmap without the 100 ms fade.
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 100);
                    displayedImages.add(imageUri);
                }
            }
        }
    }
}
