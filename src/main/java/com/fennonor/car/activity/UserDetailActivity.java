/*
 * Shows and edits the user's profile: avatar, nickname, gender, phone number and real-name status.
 * Each resume loads the profile through RxJava from a cache source and from the server, while
 * pull-to-refresh uses the server alone, and every result is drawn by initUserDetail. Nickname,
 * gender and avatar edits are sent to the server first, and the views change only when the reply
 * reports state 0. A new avatar comes from the camera or the gallery, goes through the square crop
 * screen, and is uploaded from onActivityResult. Logout deletes local records through RealmManager
 * and resets the push alias.
 */
package com.fennonor.car.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.jpush.android.api.JPushInterface;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.afollestad.materialdialogs.MaterialDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.dalbetia.rkserverapi.RKServices;
import com.dalbetia.rkserverapi.common.DataSource;
import com.dalbetia.rkserverapi.content.RealmManager;
import com.dalbetia.rkserverapi.model.UserInfo;
import com.dalbetia.rkserverapi.po.User;
import com.dalbetia.rkserverapi.resp.BaseResp;
import com.dalbetia.rkserverapi.resp.ErrorResp;
import com.dalbetia.rkserverapi.resp.UpdateHeadResp;
import com.soundcloud.android.crop.Crop;
import com.fennonor.car.R;
import com.fennonor.car.WisdomFennonorApplication;
import com.fennonor.car.permission.ObtainPermissionCallback;
import com.fennonor.car.permission.RkPermission;
import com.fennonor.car.utils.Common;
import com.fennonor.car.utils.FileUtils;
import com.fennonor.car.utils.ToastUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

import okhttp3.ResponseBody;

import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.schedulers.Schedulers;

public class UserDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code for the camera capture; onActivityResult matches it and crops the photo stored
     * at cameraImgUri.
     */
    private static final int REQUEST_CODE_CAMERA = 116;
    public static final int USER_DETAIL_REQUEST_CODE = 11;
    public static final int REQUEST_CODE_PERMISION_CAMERA = 102;
    /**
     * Request code for the app settings screen opened by startToSettingPermission.
     */
    public static final int REQUEST_CODE_CAMERA_PERMISSION_SETTING = 117;
    /**
     * File URI the camera writes the photo to, set once in onCreate; it is null if the file could
     * not be created.
     */
    private Uri cameraImgUri;
    /**
     * What value for jpushAliasSetHandler; the handler acts only on this code.
     */
    private static final int MSG_JPUSH_SET_ALIAS = 1001;
    /**
     * Local user record read in onCreate; logout uses its id to delete that user's statistics.
     */
    private User user;

    @BindView(R.id.ptr_layout)
    SwipeRefreshLayout mPullToRefreshLayout;

    @BindView(R.id.logout_layout)
    LinearLayout logoutLayout;

    @BindView(R.id.bind_phone_layout)
    LinearLayout bindPhoneLayout;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.head_icon_layout)
    LinearLayout headIconLayout;

    @BindView(R.id.head_image_view)
    CircleImageView headImageView;

    @BindView(R.id.nick_name_text)
    TextView nickNameText;

    @BindView(R.id.sex_text)
    TextView sexText;

    @BindView(R.id.phoneNum)
    TextView phoneNum;

    @BindView(R.id.real_name_layout)
    LinearLayout realNameLayout;

    @BindView(R.id.realNameStatus)
    TextView realNameStatus;

    @BindView(R.id.ebikeStoreTopLine)
    View ebikeStoreTopLine;

    @BindView(R.id.ebikeStoreBottomLine)
    View ebikeStoreBottomLine;

    @BindView(R.id.ebikeStoreLayout)
    LinearLayout ebikeStoreLayout;


    @BindView(R.id.nick_name_layout)
    LinearLayout nickNameLayout;

    @BindView(R.id.sex_layout)
    LinearLayout sexLayout;

    /**
     * Opens the store detail screen; the View parameter is not used.
     */
    public void showEbikeStore(View v) {
        Intent intent = new Intent(this, EbikeStoreDetailActivity.class);
        startActivity(intent);
    }

    /**
     * Avatar display settings built in onCreate: the placeholder shows while loading, for an empty
     * URI and on failure, and images are cached in memory and on disk.
     */
    private DisplayImageOptions options;
    /**
     * Shared listener that fades an avatar in only the first time its URL is displayed.
     */
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_detail);
        // Binding must follow setContentView so the annotated views exist in the layout when their
        // fields are filled.
        ButterKnife.bind(this);
        initToolbar(toolbar);
        // The capture target is fixed here, so every camera shot reuses the same file path.
        cameraImgUri = getImgUri();


        logoutLayout.setOnClickListener(this);
        bindPhoneLayout.setOnClickListener(this);
        realNameLayout.setOnClickListener(this);


        mPullToRefreshLayout.setColorSchemeResources(R.color.gplus_color_1, R.color.gplus_color_2,
                R.color.gplus_color_3, R.color.gplus_color_4);
        // Pull-to-refresh skips the cache and asks the server only.
        mPullToRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getUserDetailFromServer();
            }
        });


        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.avatar_placeholder)
                .showImageForEmptyUri(R.drawable.avatar_placeholder)
                .showImageOnFail(R.drawable.avatar_placeholder).cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true).build();

        user = RealmManager.queryUser(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every return to the screen, so the profile is reloaded after edits made in other
        // screens.
        getUserDetail();

    }

    /**
     * Starts two independent requests, one reading cached data and one calling the server; both
     * run on IO threads and draw on the main thread, so the cached profile can appear first and
     * the server one then overwrite it, though arrival order is not fixed. A null cache result is
     * ignored silently, while a null server result shows the network error toast.
     */
    private void getUserDetail() {
        Observable<UserInfo> userInfoReq = RKServices.getUserService().getUserDetail(this, DataSource.CACHE);
        Observable<UserInfo> userInfoRespServer = RKServices.getUserService().getUserDetail(this, DataSource.SERVER);

        addSub(userInfoReq.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<UserInfo>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // A failed cache read shows the same network error toast as a failed server call.
                ToastUtil.showInfoToast(UserDetailActivity.this, UserDetailActivity.this.getString(R.string.net_exception), ToastUtil.Position.TOP);
            }

            @Override
            public void onNext(UserInfo userInfo) {
                if (userInfo != null) {
                    initUserDetail(userInfo);
                }
            }
        }));

        addSub(userInfoRespServer.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<UserInfo>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                ToastUtil.showInfoToast(UserDetailActivity.this, UserDetailActivity.this.getString(R.string.net_exception), ToastUtil.Position.TOP);
            }

            @Override
            public void onNext(UserInfo userInfo) {
                if (userInfo != null) {
                    initUserDetail(userInfo);
                } else {
                    ToastUtil.showInfoToast(UserDetailActivity.this, UserDetailActivity.this.getString(R.string.net_exception), ToastUtil.Position.TOP);
                }
            }
        }));
    }

    /**
     * Server-only reload for the swipe gesture. The spinner is turned off in every terminal path
     * (onNext, onError and onCompleted), so it does not stay visible when the stream ends without
     * an item.
     */
    private void getUserDetailFromServer() {

        addSub(RKServices.getUserService().getUserDetail(this, DataSource.SERVER)
                .subscribeOn(Schedulers.io()).doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        mPullToRefreshLayout.setRefreshing(true);
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<UserInfo>() {
                    @Override
                    public void onCompleted() {
                        mPullToRefreshLayout.setRefreshing(false);

                    }

                    @Override
                    public void onError(Throwable e) {
                        mPullToRefreshLayout.setRefreshing(false);
                        ToastUtil.showInfoToast(UserDetailActivity.this, UserDetailActivity.this.getString(R.string.net_exception), ToastUtil.Position.TOP);
                    }

                    @Override
                    public void onNext(UserInfo userInfo) {
                        mPullToRefreshLayout.setRefreshing(false);
                        if (userInfo != null) {
                            initUserDetail(userInfo);
                        } else {
                            ToastUtil.showInfoToast(UserDetailActivity.this, UserDetailActivity.this.getString(R.string.net_exception), ToastUtil.Position.TOP);
                        }
                    }
                })
        );
    }

    /**
     * Fills the views from a profile. An empty avatar URL, nickname or phone number leaves that
     * view as it was, and a gender other than 0 or 1 leaves the sex text unchanged.
     */
    private void initUserDetail(UserInfo userInfo) {
        if (!TextUtils.isEmpty(userInfo.getHeadimgUrl())) {
            ImageLoader.getInstance().displayImage(userInfo.getHeadimgUrl(), headImageView, options, animateFirstListener);
        }

        if (!TextUtils.isEmpty(userInfo.getNickname())) {
            nickNameText.setText(userInfo.getNickname());
        }

        // Gender code 0 shows 男 (male) and 1 shows 女 (female); updateSex writes the same mapping.
        if (userInfo.getGender() == 0) {
            sexText.setText("男");
        } else if (userInfo.getGender() == 1) {
            sexText.setText("女");
        }

        if (!TextUtils.isEmpty(userInfo.getPhoneNumber())) {
            phoneNum.setText(userInfo.getPhoneNumber());
        }

        // Real-name status depends only on whether an identity number is present: any non-empty
        // value shows 已认证 (verified), otherwise 未认证 (not verified).
        if (!TextUtils.isEmpty(userInfo.getIdentityNumber())) {
            realNameStatus.setText("已认证");
        } else {
            realNameStatus.setText("未认证");
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * The toolbar up arrow closes the screen instead of navigating to a parent.
     */
    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; ids without a case fall to default and do nothing.
        switch (v.getId()) {
            case R.id.logout_layout:
                // Logout runs only after the user confirms; cancel just closes the dialog.
                new AlertDialogWrapper.Builder(this).setTitle(getString(R.string.please_note))
                        .setMessage(getString(R.string.logout_tips))
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                logout();
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
                break;

            case R.id.bind_phone_layout:
                Intent intent = new Intent(this, MobileCheckActivity.class);
                startActivityForResult(intent, 107);
                break;

            case R.id.head_icon_layout:
                new MaterialDialog.Builder(this)
                        .title(getString(R.string.upload_head_img))
                        .items(R.array.upload_img_dialog_lable)
                        .itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                // Index 0 takes a photo once the camera permission is granted,
                                // index 1 picks from the gallery; other indexes do nothing.
                                switch (which) {
                                    case 0: // 拍照
                                        new RkPermission.Builder(UserDetailActivity.this).permissions(Manifest.permission.CAMERA)
                                                .noPermissionMsg(UserDetailActivity.this.getString(R.string.permission_camera_refuse_tips)).rationaleMsg(UserDetailActivity.this.getString(R.string
                                                .permission_camera_rationale_tips)).obtainPermissionCallback
                                                (new ObtainPermissionCallback() {
                                                    @Override
                                                    public void onPermissionsGranted() {
                                                        // EXTRA_OUTPUT makes the camera write the full image
                                                        // to cameraImgUri, so onActivityResult reads the
                                                        // file from there rather than from the result
                                                        // intent.
                                                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                                        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImgUri);
                                                        startActivityForResult(intent, REQUEST_CODE_CAMERA);
                                                    }
                                                })
                                                .obtain();
                                        break;
                                    case 1: // 图库选取
                                        // The picked image comes back under Crop.REQUEST_PICK and
                                        // is passed to beginCrop.
                                        Crop.pickImage(UserDetailActivity.this);
                                        break;
                                }
                            }
                        })
                        .show();
                break;

            case R.id.real_name_layout:
                Intent keyIntent = new Intent(this, RealNameActivity.class);
                // Any result from this screen makes onActivityResult reload the profile so the
                // status line updates.
                startActivityForResult(keyIntent, RealNameActivity.REAL_NAME_REQUEST_CODE);
                break;

            case R.id.nick_name_layout:
                new MaterialDialog.Builder(this)
                        .title(R.string.nick_name_label)
                        .inputType(InputType.TYPE_CLASS_TEXT)
                        .negativeText(getString(R.string.cancel))
                        .input("", nickNameText.getText().toString(), new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(MaterialDialog dialog, CharSequence input) {
                                // Whitespace-only input is refused before the validity check, and
                                // both checks look at the trimmed text.
                                if (TextUtils.isEmpty(input.toString().trim())) {
                                    ToastUtil.showInfoToast(UserDetailActivity.this, "昵称不能为空", ToastUtil.Position.TOP);
                                    return;
                                }

                                if (Common.isValidNickName(input.toString().trim())) {
                                    updateNickName(input.toString());
                                } else {
                                    ToastUtil.showInfoToast(UserDetailActivity.this, UserDetailActivity.this.getString(R.string.user_nick_name_length_required), ToastUtil.Position.TOP);
                                }
                            }
                        })
                        .show();

                break;

            case R.id.sex_layout:
                // Preselects the current gender by comparing the shown text with the label
                // resources; -1 leaves no item checked, e.g. when the text is empty or matches
                // neither label.
                int selectIndex = -1;
                if (sexText.getText() != null && !TextUtils.isEmpty(sexText.getText().toString())) {
                    String sex = sexText.getText().toString().trim();
                    if (sex.equals(UserDetailActivity.this.getString(R.string.sex_man_label))) {
                        selectIndex = 0;
                    } else if (sex.equals(UserDetailActivity.this.getString(R.string.sex_woman_label))) {
                        selectIndex = 1;
                    }
                }
                new MaterialDialog.Builder(this)
                        .title(R.string.sex_label)
                        .items(R.array.sex_single_choice_lable)
                        .itemsCallbackSingleChoice(
                                selectIndex, new MaterialDialog.ListCallbackSingleChoice() {
                                    @Override
                                    public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                        // The chosen index is sent as the gender code, so item 0
                                        // becomes 0 and item 1 becomes 1.
                                        updateSex(which);
                                        dialog.dismiss();
                                        return true;
                                    }
                                })
                        .show();

                break;

            default:
                break;
        }
    }


    /**
     * 判断是否为11位数字验证
     *
     * @param str 接收待检验的数据
     * @return 是否为11位数字
     */
    public static boolean is11Digit(String str) {
        // The pattern needs exactly eleven digits and nothing else: 12345678901 matches, while
        // 1234567890 (ten digits) and 1234567890a do not. Null or empty input returns false
        // without compiling the pattern.
        if (!TextUtils.isEmpty(str)) {
            Pattern pattern = Pattern.compile("^\\d{" + 11 + "}$");// 验证是否为指定位数数字的正则表达式
            return pattern.matcher(str).matches();
        }

        return false;
    }

    /**
     * Binds a phone number to the account and shows the number on an HTTP 200 reply. Other replies
     * are parsed into an ErrorResp: error code 406 opens a password dialog and calls this method
     * again with the same number and the typed password, any other error code shows the server's
     * message, and a reply without an error shows the network error toast.
     */
    private void bindPhoneNum(final String phoneNum, String password) {
        addSub(RKServices.getUserService().bindPhoneNum(this, phoneNum, password)
                .subscribeOn(Schedulers.io()).doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        // Runs on the subscribing thread, so the progress dialog shows before the
                        // request starts; every onNext and onError path cancels it.
                        showProgressDialog("绑定中");
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Response<ResponseBody>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        cancelProgressDialog();
                        ToastUtil.showInfoToast(UserDetailActivity.this, UserDetailActivity.this.getString(R.string.net_exception), ToastUtil.Position.TOP);
                    }

                    @Override
                    public void onNext(Response<ResponseBody> response) {
                        cancelProgressDialog();

                        // A 200 reply counts as success without reading its body.
                        if (response != null && response.code() == 200) {
                            UserDetailActivity.this.phoneNum.setText(phoneNum);
                            ToastUtil.showInfoToast(UserDetailActivity.this, "成功绑定手机号码", ToastUtil.Position.TOP);
                        } else if (response != null) {
                            ErrorResp error = new ErrorResp(response);
                            if (error != null && error.getError() != null && error.getError().getCode() == 406) {
                                new MaterialDialog.Builder(UserDetailActivity.this)
                                        .title("请输入密码")
                                        .content("请输入" + phoneNum + "账号的密码")
                                        .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)
                                        .negativeText(getString(R.string.cancel))
                                        .input("", "", new MaterialDialog.InputCallback() {
                                            @Override
                                            public void onInput(MaterialDialog dialog, CharSequence input) {
                                                if (TextUtils.isEmpty(input.toString().trim())) {
                                                    ToastUtil.showInfoToast(UserDetailActivity.this, "密码不能为空", ToastUtil.Position.TOP);
                                                    return;
                                                }

                                                // Retries with the password; another 406 reply opens
                                                // the dialog again.
                                                bindPhoneNum(phoneNum, input.toString().trim());
                                            }
                                        })
                                        .show();
                            } else if (error != null && error.getError() != null) {
                                ToastUtil.showInfoToast(UserDetailActivity.this, error.getError().getMsg(), ToastUtil.Position.TOP);
                            } else {
                                ToastUtil.showInfoToast(UserDetailActivity.this, UserDetailActivity.this.getString(R.string.net_exception), ToastUtil.Position.TOP);
                            }
                        } else {
                            ToastUtil.showInfoToast(UserDetailActivity.this, UserDetailActivity.this.getString(R.string.net_exception), ToastUtil.Position.TOP);
                        }
                    }
                })
        );
    }

    /**
     * Removes local data for the stored user, then resets the push alias and closes the screen.
     * Per-user statistics are deleted only when a stored user with a non-empty id exists; the
     * user, message list and ride records are deleted in every case.
     */
    private void logout() {
        if(user != null && !TextUtils.isEmpty(user.getUserId())) {
            RealmManager.deleteUserPowerStatistics(this, user.getUserId());
            RealmManager.deleteUserMilesStatistics(this, user.getUserId());
            RealmManager.deleteUserUsedTimeStatistics(this, user.getUserId());
        }

        RealmManager.deleteUser(this);
        RealmManager.deleteUserMsgList(this);
        RealmManager.deleteUserRideRecord(this);
        WisdomFennonorApplication.setCurrentUeInfo(this, null);
        // Replaces the push alias with a fixed logout value through jpushAliasSetHandler.
        setJpushAlias();
        ToastUtil.showInfoToast(this, "注销成功", ToastUtil.Position.TOP);
        finish();
    }

    /**
     * Sends the gender code as a string, e.g. 1 becomes "1". The label changes only when the
     * server replies with state 0; a null reply or any other state shows the failure toast.
     */
    private void updateSex(final int which) {
        addSub(RKServices.getUserService().updateGender(this, String.valueOf(which))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<BaseResp>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.showInfoToast(UserDetailActivity.this, UserDetailActivity.this.getString(R.string.sex_update_fail), ToastUtil.Position.TOP);
                    }

                    @Override
                    public void onNext(BaseResp baseResp) {
                        if (baseResp != null && baseResp.getState() == 0) {
                            if (which == 0) {
                                sexText.setText("男");
                            } else if (which == 1) {
                                sexText.setText("女");
                            }

                            ToastUtil.showInfoToast(UserDetailActivity.this, UserDetailActivity.this.getString(R.string.sex_update_success), ToastUtil.Position.TOP);
                        } else {
                            ToastUtil.showInfoToast(UserDetailActivity.this, UserDetailActivity.this.getString(R.string.sex_update_fail), ToastUtil.Position.TOP);
                        }
                    }
                })
        );
    }

    /**
     * Same success rule as updateSex: the shown nickname is replaced only on state 0.
     */
    private void updateNickName(final String nickName) {
        addSub(RKServices.getUserService().updateNickname(this, nickName)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<BaseResp>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.showInfoToast(UserDetailActivity.this,
                                UserDetailActivity.this.getString(R.string.nickname_update_fail),
                                ToastUtil.Position.TOP);
                    }

                    @Override
                    public void onNext(BaseResp baseResp) {
                        if (baseResp != null && baseResp.getState() == 0) {
                            UserDetailActivity.this.nickNameText.setText(nickName);
                            ToastUtil.showInfoToast(UserDetailActivity.this, UserDetailActivity.this.getString(R.string.nickname_update_success), ToastUtil.Position.TOP);
                        } else {
                            ToastUtil.showInfoToast(UserDetailActivity.this, UserDetailActivity.this.getString(R.string.nickname_update_fail), ToastUtil.Position.TOP);
                        }
                    }
                })
        );
    }

    /**
     * Uploads the cropped image; on state 0 the avatar is reloaded from the URL the server
     * returns, or left as it is if that URL is empty.
     */
    private void updateHeadimg(Uri imageUri) {
        addSub(RKServices.getUserService().updateHeadimg(this, imageUri)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<UpdateHeadResp>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.showInfoToast(UserDetailActivity.this, UserDetailActivity.this.getString(R.string.head_img_update_fail), ToastUtil.Position.TOP);
                    }

                    @Override
                    public void onNext(UpdateHeadResp baseResp) {
                        if (baseResp != null && baseResp.getState() == 0) {
                            if (!TextUtils.isEmpty(baseResp.getData().getHeadImgUrl())) {
                                ImageLoader.getInstance().displayImage(baseResp.getData().getHeadImgUrl(), headImageView, options, animateFirstListener);
                            }
                            ToastUtil.showInfoToast(UserDetailActivity.this, UserDetailActivity.this.getString(R.string.head_img_update_success), ToastUtil.Position.TOP);
                        } else {
                            ToastUtil.showInfoToast(UserDetailActivity.this, UserDetailActivity.this.getString(R.string.head_img_update_fail), ToastUtil.Position.TOP);
                        }
                    }
                })
        );
    }

    /**
     * Creates the camera target file through FileUtils. On IOException the stack trace is printed
     * and null is returned.
     */
    public Uri getImgUri() {
        Uri uri = null;
        try {
            FileUtils fileUtils = new FileUtils();
            File file = fileUtils.creatSDFile("head_img.jpg");
            uri = Uri.fromFile(file);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return uri;
    }

    /**
     * Crops to a square of at most 125 by 125 pixels into cropped.jpg in the app cache directory;
     * the result returns under Crop.REQUEST_CROP.
     */
    private void beginCrop(Uri source) {
        Uri destination = Uri.fromFile(new File(getCacheDir(), "cropped.jpg"));
        Crop.of(source, destination).withMaxSize(125, 125).asSquare().start(this);
    }

    /**
     * RESULT_OK uploads the cropped file, Crop.RESULT_ERROR shows the error message, and a
     * cancelled crop is ignored.
     */
    private void handleCrop(int resultCode, Intent result) {
        if (resultCode == RESULT_OK) {
            updateHeadimg(Crop.getOutput(result));
        } else if (resultCode == Crop.RESULT_ERROR) {
            Toast.makeText(this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Routes results for the avatar flow and the real-name screen: a gallery pick or camera shot
     * with RESULT_OK goes to beginCrop, every crop result goes to handleCrop whatever its code,
     * and any real-name result reloads the profile. Cancelled picks and shots fall through and do
     * nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        if (requestCode == Crop.REQUEST_PICK && resultCode == RESULT_OK) {
            beginCrop(result.getData());
        } else if (requestCode == Crop.REQUEST_CROP) {
            handleCrop(resultCode, result);
        } else if (requestCode == REQUEST_CODE_CAMERA && resultCode == RESULT_OK) {
            // The camera result intent is not read; the photo is taken from the file named in
            // EXTRA_OUTPUT.
            beginCrop(cameraImgUri);
        } else if(requestCode == RealNameActivity.REAL_NAME_REQUEST_CODE) {
            getUserDetail();
        }
    }

    public void setJpushAlias() {
        String alias = "androidsunralogout";
        jpushAliasSetHandler.sendMessage(jpushAliasSetHandler.obtainMessage(MSG_JPUSH_SET_ALIAS, alias));
    }

    /**
     * Opens this app's system settings page so the user can grant the camera permission by hand.
     */
    public void startToSettingPermission() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, REQUEST_CODE_CAMERA_PERMISSION_SETTING);
    }

    /**
     * Built with the no-argument constructor while the activity is created, so it is tied to the
     * main thread's looper and handleMessage runs there.
     */
    private final Handler jpushAliasSetHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_JPUSH_SET_ALIAS:
                    // The current time cast to int serves as the sequence number; the cast keeps
                    // only the low 32 bits, so the value can be negative.
                    JPushInterface.setAlias(UserDetailActivity.this.getApplicationContext(), (int) System.currentTimeMillis(), (String) msg.obj);
                    break;
            }
        }
    };

    /**
     * Clears the static list so the fade-in plays again the next time this screen shows an avatar.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        AnimateFirstDisplayListener.displayedImages.clear();
    }

    /**
     * Static nested class, so the listener holds no reference to the activity.
     */
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * Shared by every instance and wrapped as synchronized so it can be used from more than
         * one thread.
         */
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // Fades in over 100 ms only on the first successful load of a URI; later loads of the
            // same URI, e.g. from the memory cache, appear at once. Loads with no bitmap are
            // skipped.
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 100);
                    displayedImages.add(imageUri);
                }
            }
        }
    }
}
