/*
 * Shows an e-bike store's details and lets the user edit them one field at a time. onCreate binds
 * the views and loads the current user from the server. The reply is kept in mUserInfo, and its
 * store entity fills the name, contact, address and license image. Tapping a row opens a text
 * dialog, the address picker or the photo picker. Every edit, whether typed or returned through
 * onActivityResult, ends in updateEbikeStores, which passes only that field with null or 0 for the
 * rest. On HTTP 200 it updates the matching view. Edits made before the user detail has loaded are
 * dropped because mUserInfo is still null.
 */
package com.fennonor.car.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.dalbetia.rkserverapi.RKServices;
import com.dalbetia.rkserverapi.common.DataSource;
import com.dalbetia.rkserverapi.model.EbikeStoreEntityBean;
import com.dalbetia.rkserverapi.model.UserInfo;
import com.dalbetia.rkserverapi.resp.ErrorResp;
import com.fennonor.car.R;
import com.fennonor.car.model.EbikeStoreAddress;
import com.fennonor.car.utils.ToastUtil;

import java.io.File;
import java.util.ArrayList;

import me.iwf.photopicker.PhotoPicker;

import okhttp3.ResponseBody;

import retrofit2.Response;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.schedulers.Schedulers;

/**
 * The activity is its own click listener: all five row layouts share it, and onClick branches on
 * the view id.
 */
public class EbikeStoreDetailActivity extends BaseActivity implements View.OnClickListener {
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.ebikeStoreName)
    TextView ebikeStoreName;
    @BindView(R.id.ebikeStoreUserName)
    TextView ebikeStoreUserName;
    @BindView(R.id.ebikeStorePhoneNum)
    TextView ebikeStorePhoneNum;
    @BindView(R.id.mapAddressText)
    TextView mapAddressText;
    @BindView(R.id.licensePic)
    ImageView licensePic;
    @BindView(R.id.ebikeStoreNameLayout)
    LinearLayout ebikeStoreNameLayout;
    @BindView(R.id.ebikeStoreUserNameLayout)
    LinearLayout ebikeStoreUserNameLayout;
    @BindView(R.id.ebikeStorePhoneNumLayout)
    LinearLayout ebikeStorePhoneNumLayout;
    @BindView(R.id.mapAddressLayout)
    LinearLayout mapAddressLayout;
    @BindView(R.id.licensePicLayout)
    LinearLayout licensePicLayout;

    /**
     * Last user detail loaded by getUserDetail, and null until a non-null reply arrives.
     * updateEbikeStores reads its store entity's id for every edit.
     */
    UserInfo mUserInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ebikestore_detail);
        // Views are bound here, before initToolbar and the listener calls below, which would
        // otherwise hit null fields.
        ButterKnife.bind(this);
        initToolbar(toolbar);
        ebikeStoreNameLayout.setOnClickListener(this);
        ebikeStoreUserNameLayout.setOnClickListener(this);
        ebikeStorePhoneNumLayout.setOnClickListener(this);
        mapAddressLayout.setOnClickListener(this);
        licensePicLayout.setOnClickListener(this);
        // Starts the load that fills the views and sets mUserInfo.
        getUserDetail();
    }

    //获取用户详情
    private void getUserDetail() {
        // The request runs on the io scheduler and its callbacks on the main thread, so onNext may
        // touch views directly. A failure and a null user both end in the same net_exception
        // toast, and mUserInfo is then left as it was.
        addSub(RKServices.getUserService().getUserDetail(this, DataSource.SERVER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<UserInfo>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.showInfoToast(EbikeStoreDetailActivity.this, EbikeStoreDetailActivity.this.getString(R.string.net_exception), ToastUtil.Position.TOP);
                    }

                    @Override
                    public void onNext(UserInfo userInfo) {
                        if (userInfo != null) {
                            mUserInfo = userInfo;
                            initUserDetail(userInfo);
                        } else {
                            ToastUtil.showInfoToast(EbikeStoreDetailActivity.this, EbikeStoreDetailActivity.this.getString(R.string.net_exception), ToastUtil.Position.TOP);
                        }
                    }
                }));
    }

    /**
     * Fills the views only when the store entity is present; otherwise they keep their layout
     * text. The contact-person view is cleared rather than filled, so its edit dialog opens empty.
     * The license image loads through Glide, with ic_add_pic shown until it arrives.
     */
    private void initUserDetail(UserInfo userInfo) {
        if (userInfo != null && userInfo.getEbikeStoreEntity() != null) {
            EbikeStoreEntityBean ebikeStoreEntityBean = userInfo.getEbikeStoreEntity();
            ebikeStoreName.setText(ebikeStoreEntityBean.getName());
            ebikeStoreUserName.setText("");
            ebikeStorePhoneNum.setText(ebikeStoreEntityBean.getContact());
            mapAddressText.setText(ebikeStoreEntityBean.getAddress());
            Glide.with(this).load(ebikeStoreEntityBean.getBusinessLicense()).placeholder(R.drawable.ic_add_pic).into(licensePic);
        }
    }

    @Override
    public void onClick(View v) {
        // Each text dialog is prefilled with the view's current text and trims the input. Blank
        // input such as three spaces is refused with a toast. Otherwise the trimmed text, for
        // example "Shop" from "  Shop  ", becomes the only non-null string argument of
        // updateEbikeStores.
        switch (v.getId()) {
            case R.id.ebikeStoreNameLayout://修改商家名
                new MaterialDialog.Builder(this).title(R.string.ebikestore_name).inputType(InputType.TYPE_CLASS_TEXT).negativeText(getString(R.string.cancel))
                        .input("", ebikeStoreName.getText().toString(), new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(MaterialDialog dialog, CharSequence input) {
                                if (!TextUtils.isEmpty(input.toString().trim()))
                                    updateEbikeStores(input.toString().trim(), null, 0, 0, null, null, null, null, null, null);
                                else
                                    ToastUtil.showInfoToast(EbikeStoreDetailActivity.this, EbikeStoreDetailActivity.this.getString(R.string.ebikestore_name) + "不能为空", ToastUtil.Position.TOP);
                            }
                        }).show();
                break;
            case R.id.ebikeStoreUserNameLayout://修改商家联系人
                new MaterialDialog.Builder(this).title(R.string.ebikestore_user_name).inputType(InputType.TYPE_CLASS_TEXT).negativeText(getString(R.string.cancel))
                        .input("", ebikeStoreUserName.getText().toString(), new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(MaterialDialog dialog, CharSequence input) {
                                if (!TextUtils.isEmpty(input.toString().trim()))
                                    updateEbikeStores(null, input.toString().trim(), 0, 0, null, null, null, null, null, null);
                                else
                                    ToastUtil.showInfoToast(EbikeStoreDetailActivity.this, EbikeStoreDetailActivity.this.getString(R.string.ebikestore_user_name) + "不能为空", ToastUtil.Position.TOP);
                            }
                        }).show();
                break;
            case R.id.ebikeStorePhoneNumLayout://修改商家联系方式
                // Same flow as the name dialog but with the phone keypad. The value travels as the
                // contact argument, which onNext writes back into ebikeStorePhoneNum.
                new MaterialDialog.Builder(this).title(R.string.ebikestore_phone_num).inputType(InputType.TYPE_CLASS_PHONE).negativeText(getString(R.string.cancel))
                        .input("", ebikeStorePhoneNum.getText().toString(), new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(MaterialDialog dialog, CharSequence input) {
                                if (!TextUtils.isEmpty(input.toString().trim()))
                                    updateEbikeStores(null, null, 0, 0, null, null, null, null, input.toString().trim(), null);
                                else
                                    ToastUtil.showInfoToast(EbikeStoreDetailActivity.this, EbikeStoreDetailActivity.this.getString(R.string.ebikestore_phone_num) + "不能为空", ToastUtil.Position.TOP);
                            }
                        }).show();
                break;
            case R.id.mapAddressLayout://修改商家地址
                // The picked address comes back in onActivityResult under
                // ADDRESS_SELECTED_REQUEST_CODE.
                Intent intent = new Intent(this, AddressSelectedActivity.class);
                startActivityForResult(intent, AddressSelectedActivity.ADDRESS_SELECTED_REQUEST_CODE);
                break;
            case R.id.licensePicLayout:
                PhotoPicker.showDefault = false;
                // Limited to one photo; the selection comes back in onActivityResult under
                // PhotoPicker.REQUEST_CODE.
                PhotoPicker.builder()
                        .setPhotoCount(1)
                        .start(this);
                break;
            default:
                break;
        }
    }

    //修改商家信息
    private void updateEbikeStores(String ebikeStoreName, String ebikeStoreUserName, double lat, double lon, String province, String city, String county, String address, String contact, Uri logoUrl) {
        // Does nothing, not even a toast, when the user detail has not loaded or has no store
        // entity, since the store id comes from it.
        if (mUserInfo != null && mUserInfo.getEbikeStoreEntity() != null) {
            EbikeStoreEntityBean ebikeStoreEntityBean = mUserInfo.getEbikeStoreEntity();
            // The first subscribeOn puts the request on the io scheduler. The later
            // subscribeOn(mainThread) decides where doOnSubscribe runs, so the progress dialog is
            // shown on the main thread before the request starts.
            addSub(RKServices.getUserService().updateEbikeStores(this, String.valueOf(ebikeStoreEntityBean.getId()), ebikeStoreName, ebikeStoreUserName, lat, lon, province, city, county, address, contact, logoUrl)
                    .subscribeOn(Schedulers.io()).doOnSubscribe(new Action0() {
                        @Override
                        public void call() {
                            showProgressDialog("修改中");
                        }
                    }).subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<Response<ResponseBody>>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            // An error closes the dialog and shows the net_exception message.
                            cancelProgressDialog();
                            ToastUtil.showInfoToast(EbikeStoreDetailActivity.this, EbikeStoreDetailActivity.this.getString(R.string.net_exception), ToastUtil.Position.TOP);
                        }

                        @Override
                        public void onNext(Response<ResponseBody> responseBodyResponse) {
                            // The dialog is closed first so that it goes away on every outcome of
                            // onNext.
                            cancelProgressDialog();
                            // Only status 200 counts as success. Each view is then updated just
                            // for the arguments that were non-empty, so a name edit leaves the
                            // address and phone views alone. A new license photo is shown straight
                            // from its local file Uri.
                            if (responseBodyResponse != null && responseBodyResponse.code() == 200) {
                                if (!TextUtils.isEmpty(ebikeStoreName))
                                    EbikeStoreDetailActivity.this.ebikeStoreName.setText(ebikeStoreName);
                                if (!TextUtils.isEmpty(ebikeStoreUserName))
                                    EbikeStoreDetailActivity.this.ebikeStoreUserName.setText(ebikeStoreUserName);
                                if (!TextUtils.isEmpty(address))
                                    EbikeStoreDetailActivity.this.mapAddressText.setText(address);
                                if (!TextUtils.isEmpty(contact))
                                    EbikeStoreDetailActivity.this.ebikeStorePhoneNum.setText(contact);
                                if (logoUrl != null)
                                    EbikeStoreDetailActivity.this.licensePic.setImageURI(logoUrl);
                                new AlertDialogWrapper.Builder(EbikeStoreDetailActivity.this)
                                        .setTitle(EbikeStoreDetailActivity.this.getString(R.string.please_note))
                                        .setMessage("商家信息修改成功！")
                                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        })
                                        .show();
                            } else if (responseBodyResponse != null) {
                                // A non-200 reply is parsed into ErrorResp, and its message is
                                // shown when one was found; otherwise the generic net_exception
                                // text is used.
                                ErrorResp error = new ErrorResp(responseBodyResponse);
                                if (error != null && error.getError() != null) {
                                    ToastUtil.showInfoToast(EbikeStoreDetailActivity.this, error.getError().getMsg(), ToastUtil.Position.TOP);
                                } else {
                                    ToastUtil.showInfoToast(EbikeStoreDetailActivity.this, EbikeStoreDetailActivity.this.getString(R.string.net_exception), ToastUtil.Position.TOP);
                                }
                            } else {
                                ToastUtil.showInfoToast(EbikeStoreDetailActivity.this, EbikeStoreDetailActivity.this.getString(R.string.net_exception), ToastUtil.Position.TOP);
                            }
                        }
                    }));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both pickers report here and are told apart by request code. A pick that ends with any
        // result other than RESULT_OK changes nothing.
        if (requestCode == AddressSelectedActivity.ADDRESS_SELECTED_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                EbikeStoreAddress ebikeStoreAddress = data.getParcelableExtra("EBIKE_STORE_ADDRESS");
                if (ebikeStoreAddress != null) {
                    // Address and detail are joined with no separator, so "Main Rd" plus "No. 5"
                    // is sent and shown as "Main RdNo. 5". Lat, lon and the region names go with
                    // it in the same request.
                    updateEbikeStores(null, null, ebikeStoreAddress.getLat(), ebikeStoreAddress.getLon(), ebikeStoreAddress.getProvince(), ebikeStoreAddress.getCity(), ebikeStoreAddress.getCounty(), ebikeStoreAddress.getAddress() + ebikeStoreAddress.getAddressDetail(), null, null);
                }
            }
        } else if (requestCode == PhotoPicker.REQUEST_CODE) {
            if (resultCode == RESULT_OK && data != null) {
                ArrayList<String> photos =
                        data.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS);
                if (photos != null && photos.size() > 0) {
                    // Only the first selected path is used. It is turned into a file Uri that is
                    // uploaded as logoUrl and shown in licensePic after success.
                    Uri images = Uri.fromFile(new File(photos.get(0)));
                    updateEbikeStores(null, null, 0, 0, null, null, null, null, null, images);
                }
            }
        }
    }
}
