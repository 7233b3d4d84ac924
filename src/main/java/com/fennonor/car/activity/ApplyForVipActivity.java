/*
 * Collects a dealer's store application and submits it through the user service. The form covers
 * name, type, brand, service phone, opening hours, map address and a cropped license picture.
 * Picker views and helper screens fill the form, and their results come back through
 * onActivityResult, which stores the chosen address and image URI in fields that applyForVip
 * checks later. applyForVip validates the fields in a fixed order and stops at the first gap with
 * a toast. It then posts the request on an IO thread and, on HTTP 200, marks the stored user role
 * as dealer and closes the screen once the user confirms.
 */
package com.fennonor.car.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.TimePickerView;
import com.bigkoo.pickerview.listener.CustomListener;
import com.dalbetia.rkserverapi.RKServices;
import com.dalbetia.rkserverapi.content.RealmManager;
import com.dalbetia.rkserverapi.po.User;
import com.dalbetia.rkserverapi.resp.ErrorResp;
import com.dalbetia.rkserverapi.resp.GetAuthTokenResp;
import com.soundcloud.android.crop.Crop;
import com.fennonor.car.R;
import com.fennonor.car.model.EbikeStoreAddress;
import com.fennonor.car.permission.ObtainPermissionCallback;
import com.fennonor.car.permission.RkPermission;
import com.fennonor.car.utils.Common;
import com.fennonor.car.utils.ToastUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import me.iwf.photopicker.PhotoPicker;

import okhttp3.ResponseBody;

import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.schedulers.Schedulers;

/**
 * 商家入驻
 */
public class ApplyForVipActivity extends BaseActivity {
    /**
     * The views below are assigned by ApplyForVipActivity_ViewBinding when ButterKnife.bind runs
     * in onCreate. They are null before that call and again after unbind.
     */
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.phoneAddText)
    TextView phoneAddText;
    @BindView(R.id.mapAddressText)
    TextView mapAddressText;
    @BindView(R.id.mapAddressDetailText)
    EditText mapAddressDetailText;
    @BindView(R.id.licensePic)
    CircleImageView licensePic;
    @BindView(R.id.ebikeStoreName)
    EditText ebikeStoreName;
    @BindView(R.id.ebikeStorePhoneNum)
    EditText ebikeStorePhoneNum;
    @BindView(R.id.ebikeStoreType)
    TextView ebikeStoreType;
    @BindView(R.id.ebikeStoreBrand)
    EditText ebikeStoreBrand;
    @BindView(R.id.startTime)
    TextView startTime;
    @BindView(R.id.endTime)
    TextView endTime;


    /**
     * Single-column picker over ebikeStoreTypes. Its selection callback writes the chosen label
     * into ebikeStoreType, and applyForVip reads that text back.
     */
    private OptionsPickerView ebikeStoreTypePicker;
    /**
     * Order matters: applyForVip compares the label text and maps index 0 to type code 0 and index
     * 1 to type code 4.
     */
    private ArrayList<String> ebikeStoreTypes = new ArrayList<>();

    /**
     * Set only by the address screen's result and null until then, which applyForVip rejects.
     */
    private EbikeStoreAddress ebikeStoreAddress;

    /**
     * First holds the picked photo's file URI, then is replaced by the crop output once cropping
     * succeeds. applyForVip sends whichever value is current.
     */
    private Uri licensePicUri;


    public static final int PICK_CONTACT_REQUEST = 11;
    public static final int APPLYFOR_VIP_REQUEST_CODE = 116;

    private TimePickerView startTimePicker;
    private TimePickerView endTimePicker;
    /**
     * Set by the time pickers' callbacks and null until the user confirms a time; in that case
     * applyForVip sends the label text instead.
     */
    private Date startDate;
    private Date endDate;
    /**
     * Submission format, separate from the display format in getTime: a picked 8:30 is shown as
     * 08时30分 but sent as 08:30.
     */
    private DateFormat format=new SimpleDateFormat("HH:mm");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_for_vip);
        ButterKnife.bind(this);
        initToolbar(toolbar);
        // setCompoundDrawables, unlike the intrinsic-bounds variant, draws with the drawable's
        // current bounds. The bounds are therefore set explicitly to 20 by 32 pixels; without this
        // the arrow would have empty bounds and not appear.
        Drawable right = getResources().getDrawable(R.drawable.ic_action_right_arrows);
        right.setBounds(0, 0, 20, 32);
        mapAddressText.setCompoundDrawables(null, null, right, null);

        // The pickers must exist before any select handler tries to show them.
        initOptionsPickerView();
    }

    /**
     * Builds the type picker and two hour-and-minute pickers. Each call appends both type labels
     * to the list again; onCreate is its only caller here.
     */
    private void initOptionsPickerView() {
        ebikeStoreTypes.add("电动车经销商");
        ebikeStoreTypes.add("电池经销商");
        ebikeStoreTypePicker = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                // 返回的分别是三个级别的选中位置
                String tx = ebikeStoreTypes.get(options1);
                // options1 indexes ebikeStoreTypes directly, because only the first level has
                // data.
                ebikeStoreType.setText(tx);
            }
        }).build();

        // The second and third levels are null, which leaves a single column.
        ebikeStoreTypePicker.setNPicker(ebikeStoreTypes, null, null);

        // Default wheel position for the start picker is today at 08:30:00.
        Calendar selectedStartDate = Calendar.getInstance();
        selectedStartDate.set(selectedStartDate.get(Calendar.YEAR), selectedStartDate.get(Calendar.MONTH), selectedStartDate.get(Calendar.DAY_OF_MONTH), 8, 30, 0);
        // These local Calendars shadow the startDate and endDate fields, which is why the
        // callbacks qualify them with ApplyForVipActivity.this. They bound the selectable range
        // for both pickers.
        Calendar startDate = Calendar.getInstance();
        startDate.set(2014, 1, 23);
        Calendar endDate = Calendar.getInstance();
        endDate.set(2027, 2, 28);
        startTimePicker = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {

            @Override
            public void onTimeSelect(Date date, View v) {
                // Stores the raw Date for submission and shows it as a label, for example
                // 开始时间：08时30分.
                ApplyForVipActivity.this.startDate = date;
                startTime.setText("开始时间："+getTime(date));
            }
        })
                .setDate(selectedStartDate)
                .setRangDate(startDate, endDate)
                .setLayoutRes(R.layout.pickerview_custom_time, new CustomListener() {
                    @Override
                    public void customLayout(View v) {
                        // The custom layout replaces the picker's default buttons, so confirm and
                        // cancel have to be wired here.
                        TextView btnSubmit = (TextView) v.findViewById(R.id.tv_finish);
                        TextView ivCancel = (TextView) v.findViewById(R.id.tv_cancel);

                        btnSubmit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // returnData fires onTimeSelect with the wheel's current value.
                                // Dismissing alone, as cancel does, leaves startDate and the label
                                // unchanged.
                                startTimePicker.returnData();
                                startTimePicker.dismiss();
                            }
                        });

                        ivCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startTimePicker.dismiss();
                            }
                        });
                    }
                })
                .setContentSize(18)
                .setType(new boolean[]{false,false,false,true,true,false})
                .setLabel("年", "月", "日", "时", "分", "秒")
                .setLineSpacingMultiplier(1.2f)
                .isCenterLabel(false)
                .build();


        // The end picker defaults to today at 17:30:00 and shares the same range. Otherwise it
        // mirrors the start picker but writes endDate and the endTime label.
        Calendar selectedEndDate = Calendar.getInstance();
        selectedEndDate.set(selectedEndDate.get(Calendar.YEAR), selectedEndDate.get(Calendar.MONTH), selectedEndDate.get(Calendar.DAY_OF_MONTH), 17, 30, 0);
        endTimePicker = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {

            @Override
            public void onTimeSelect(Date date, View v) {
                ApplyForVipActivity.this.endDate = date;
                endTime.setText("结束时间："+getTime(date));
            }
        })
                .setDate(selectedEndDate)
                .setRangDate(startDate, endDate)
                .setLayoutRes(R.layout.pickerview_custom_time, new CustomListener() {
                    @Override
                    public void customLayout(View v) {
                        TextView btnSubmit = (TextView) v.findViewById(R.id.tv_finish);
                        TextView ivCancel = (TextView) v.findViewById(R.id.tv_cancel);

                        btnSubmit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Same split as the start picker: confirm reports the value
                                // through onTimeSelect, and cancel only closes the picker.
                                endTimePicker.returnData();
                                endTimePicker.dismiss();
                            }
                        });

                        ivCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                endTimePicker.dismiss();
                            }
                        });
                    }
                })
                .setContentSize(18)
                .setType(new boolean[]{false,false,false,true,true,false})
                .setLabel("年", "月", "日", "时", "分", "秒")
                .setLineSpacingMultiplier(1.2f)
                .isCenterLabel(false)
                .build();
    }

    /**
     * Layout click handler. The null check covers a click before initOptionsPickerView has run.
     */
    public void selectEbikeStoreType(View v) {
        if (ebikeStoreTypePicker != null) {
            ebikeStoreTypePicker.show();
        }
    }

    public void selectStartTime(View v){
        if (startTimePicker!=null){
            startTimePicker.show();
        }
    }
    public void selectEndTime(View v){
        if (endTimePicker!=null){
            endTimePicker.show();
        }
    }

    /**
     * Display-only format with hour and minute characters, built anew on each call. It never
     * reaches the server.
     */
    private String getTime(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("HH时mm分");
        return format.format(date);
    }

    /**
     * The contact URI returns to onActivityResult under PICK_CONTACT_REQUEST. READ_CONTACTS is
     * requested only after the pick comes back.
     */
    public void addMobileNum(View v) {
        startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), PICK_CONTACT_REQUEST);
    }

    /**
     * The result arrives under ADDRESS_SELECTED_REQUEST_CODE and carries an EbikeStoreAddress
     * parcel.
     */
    public void selectAddress(View v) {
        startActivityForResult(new Intent(ApplyForVipActivity.this, AddressSelectedActivity.class), AddressSelectedActivity.ADDRESS_SELECTED_REQUEST_CODE);
    }

    /**
     * Camera and storage permissions are requested first, and the photo picker opens only once
     * they are granted. It is limited to one photo, and its result arrives under
     * PhotoPicker.REQUEST_CODE.
     */
    public void uploadLicensePic(View v) {
        RkPermission.Builder builder = new RkPermission.Builder(this);
        builder.permissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
                .noPermissionMsg(getString(R.string.permission_take_photo_refuse_tips))
                .rationaleMsg(getString(R.string.permission_take_photo_rationale_tips))
                .obtainPermissionCallback(new ObtainPermissionCallback() {
                    @Override
                    public void onPermissionsGranted() {
                        PhotoPicker.showDefault = false;
                        PhotoPicker.builder()
                                .setPhotoCount(1)
                                .start(ApplyForVipActivity.this);
                    }
                }).obtain();

    }


    /**
     * Checks run in this order: name, picture, type, brand, phone, start time, end time, address
     * text, then address coordinates. The first failure shows a toast and returns without sending
     * anything.
     */
    public void applyForVip(View view) {
        if (TextUtils.isEmpty(ebikeStoreName.getText().toString())) {
            ToastUtil.showInfoToast(this, "请输入商家名称", ToastUtil.Position.TOP);
            return;
        }
        // Null until a photo is picked. If cropping is then cancelled, the field keeps the
        // uncropped file's URI and that file is sent.
        if (licensePicUri == null) {
            ToastUtil.showInfoToast(this, "请选择头像", ToastUtil.Position.TOP);
            return;
        }
        if (TextUtils.isEmpty(ebikeStoreType.getText().toString())) {
            ToastUtil.showInfoToast(this, "请选择商家类型", ToastUtil.Position.TOP);
            return;
        }

        if (TextUtils.isEmpty(ebikeStoreBrand.getText().toString())) {
            ToastUtil.showInfoToast(this, "请输入经营品牌", ToastUtil.Position.TOP);
            return;
        }

        if (TextUtils.isEmpty(ebikeStorePhoneNum.getText().toString())) {
            ToastUtil.showInfoToast(this, "请输入服务电话", ToastUtil.Position.TOP);
            return;
        }


        // The type code is sent as a string: the first list label gives "0", the second gives "4",
        // and any other text keeps 0.
        int type = 0;
        String ebikeStoreTypeStr = ebikeStoreType.getText().toString();
        if (!TextUtils.isEmpty(ebikeStoreTypeStr)) {
            if (ebikeStoreTypeStr.equals(ebikeStoreTypes.get(0))){//电动车经销商
                type=0;
            }else if (ebikeStoreTypeStr.equals(ebikeStoreTypes.get(1))){//电池经销商
                type=4;
            }
        }


        // The label check is what enforces a choice. When startDate is set, the value is
        // reformatted as HH:mm, so a picked 8:30 becomes "08:30"; otherwise the label text goes as
        // it stands.
        String startTimeStr=startTime.getText().toString();
        if (TextUtils.isEmpty(startTimeStr)){
            ToastUtil.showInfoToast(this, "请选择开始时间", ToastUtil.Position.TOP);
            return;
        }
        if (startDate!=null){
            startTimeStr=format.format(startDate);
        }

        // Same rule as the start time, using endDate.
        String endTimeStr=endTime.getText().toString();
        if (TextUtils.isEmpty(endTimeStr)){
            ToastUtil.showInfoToast(this, "请选择结束时间", ToastUtil.Position.TOP);
            return;
        }
        if (endDate!=null){
            endTimeStr=format.format(endDate);
        }

        if (TextUtils.isEmpty(mapAddressText.getText().toString())) {
            ToastUtil.showInfoToast(this, "地址不能为空", ToastUtil.Position.TOP);
            return;
        }
        // An address with either coordinate below 1 is rejected, so one with latitude or longitude
        // 0 asks the user to choose again.
        if (ebikeStoreAddress == null || ebikeStoreAddress.getLat() < 1 || ebikeStoreAddress.getLon() < 1) {
            ToastUtil.showInfoToast(this, "请重新选择地址", ToastUtil.Position.TOP);
            return;
        }

        // The street address and the typed detail are concatenated with no separator before
        // sending. Latitude and longitude go as separate values.
        Observable observable = RKServices.getUserService()
                .toBeEbikeStores(this,
                        ebikeStoreName.getText().toString(),
                        String.valueOf(type),
                        ebikeStoreBrand.getText().toString(),
                        ebikeStorePhoneNum.getText().toString(),
                        startTimeStr,
                        endTimeStr,
                        ebikeStoreAddress.getLat(),
                        ebikeStoreAddress.getLon(),
                        ebikeStoreAddress.getProvince(),
                        ebikeStoreAddress.getCity(),
                        ebikeStoreAddress.getCounty(),
                        ebikeStoreAddress.getAddress() + mapAddressDetailText.getText().toString(),
                        licensePicUri);
        // With RxJava 1, doOnSubscribe runs on the scheduler of the nearest subscribeOn after it.
        // The second subscribeOn therefore shows the progress dialog on the main thread, while the
        // first still moves the request onto an IO thread.
        addSub(observable.subscribeOn(Schedulers.io()).doOnSubscribe(new Action0() {
            @Override
            public void call() {
                showProgressDialog("提交中");
            }
        }).subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Response<ResponseBody>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Transport errors close the dialog and show the generic network message.
                        cancelProgressDialog();
                        ToastUtil.showInfoToast(ApplyForVipActivity.this, getString(R.string.net_exception), ToastUtil.Position.TOP);

                    }

                    @Override
                    public void onNext(Response<ResponseBody> response) {
                        // The dialog is closed first in every branch of onNext, as it is in
                        // onError.
                        cancelProgressDialog();
                        if (response != null && response.code() == 200) {
                            // The role is updated locally before the dialog appears. The screen
                            // closes only when the user taps confirm.
                            RealmManager.updateUserRole(ApplyForVipActivity.this, "DEALER,USER");
                            new AlertDialogWrapper.Builder(ApplyForVipActivity.this)
                                    .setTitle(getString(R.string.please_note))
                                    .setMessage("您的商家信息已提交成功！")
                                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            finish();//点确定直接关闭界面
                                        }
                                    })
                                    .show();

                        } else {
                            // For non-200 responses the message is taken from the parsed error
                            // body when present; otherwise the generic network message is shown.
                            if (response != null) {
                                ErrorResp errorResp = new ErrorResp(response);
                                if (errorResp != null && errorResp.getError() != null) {
                                    ToastUtil.showInfoToast(ApplyForVipActivity.this, errorResp.getError().getMsg(), ToastUtil.Position.TOP);
                                } else {
                                    ToastUtil.showInfoToast(ApplyForVipActivity.this, getString(R.string.net_exception), ToastUtil.Position.TOP);
                                }
                            } else {
                                ToastUtil.showInfoToast(ApplyForVipActivity.this, getString(R.string.net_exception), ToastUtil.Position.TOP);
                            }
                        }
                    }
                }));

    }

    /**
     * Repeats the open-platform login with the user stored in Realm, and does nothing when no user
     * is stored. On failure, the dialog's confirm calls login again, so retries continue while the
     * user keeps confirming. On success the screen finishes.
     */
    private void login() {
        User user = RealmManager.queryUser(this);
        if (user != null) {
            Observable<GetAuthTokenResp> observable = RKServices.getUserService().
                    loginWithOpenPlatform(this, user.getOpenType(), user.getOpenId(), user.getNickname(), user.getHeadimgUrl(),
                            user.getGender(), user.getProvince(), user.getCity(), user.getCountry());
            observable.subscribeOn(Schedulers.io()).doOnSubscribe(new Action0() {
                @Override
                public void call() {
                    showProgressDialog("加载商家资料中");
                }
            }).subscribeOn(AndroidSchedulers.mainThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<GetAuthTokenResp>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            cancelProgressDialog();
                            new AlertDialogWrapper.Builder(ApplyForVipActivity.this)
                                    .setTitle(getString(R.string.please_note))
                                    .setMessage("重新加载商家资料失败！您可点击确定按钮重新加载，也可注销应用后重新登录！")
                                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            login();
                                        }
                                    })
                                    .show();
                        }

                        @Override
                        public void onNext(GetAuthTokenResp getAuthTokenResp) {
                            cancelProgressDialog();
                            finish();
                        }
                    });
        }
    }

    /**
     * Runs two lookups: the picked contact's _ID from the contact URI, then the first phone row
     * whose CONTACT_ID matches. Returns "" for null data, a missing contact row or a missing phone
     * row.
     */
    private String getPhoneNumber(Intent data) {
        if (data == null) {
            return "";
        }
        // managedQuery ties this cursor to the activity's lifecycle, so only the phone cursor is
        // closed here.
        Cursor cursor = managedQuery(data.getData(), null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                String contactId = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                Cursor phone = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{contactId}, null);
                if (phone != null) {
                    try {
                        if (phone.moveToFirst()) {
                            String phoneNumber = phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                            return phoneNumber;
                        }
                    } finally {
                        // Closes the phone cursor on both the early return and the fall-through
                        // path.
                        phone.close();
                    }
                }
            }
        }
        return "";
    }

    /**
     * Crops into one fixed cache file, so each crop overwrites the previous one. The output is
     * square, at most 125 by 125 pixels, and comes back under Crop.REQUEST_CROP.
     */
    private void beginCrop(Uri source) {
        Uri destination = Uri.fromFile(new File(getCacheDir(), "brandCropped.jpg"));
        Crop.of(source, destination).withMaxSize(125, 125).asSquare().start(this);
    }

    /**
     * Routes each returning screen by request code. Every branch ignores results other than
     * RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case PICK_CONTACT_REQUEST://获取联系人
                // READ_CONTACTS is requested here, after the pick. The number is read only in the
                // granted callback, and an empty result leaves the field unchanged.
                if (resultCode == RESULT_OK && ebikeStorePhoneNum != null) {
                    RkPermission.Builder builder = new RkPermission.Builder(this);
                    builder.permissions(Manifest.permission.READ_CONTACTS)
                            .noPermissionMsg(getString(R.string.permission_read_contacts_refuse_tips))
                            .rationaleMsg(getString(R.string.permission_read_contacts_rationale_tips))
                            .obtainPermissionCallback(new ObtainPermissionCallback() {
                                @Override
                                public void onPermissionsGranted() {
                                    if (data != null) {
                                        String phoneNumber = getPhoneNumber(data);
                                        if (!TextUtils.isEmpty(phoneNumber)) {
                                            phoneNumber = Common.replaceBlank(phoneNumber);
                                            ebikeStorePhoneNum.setText(phoneNumber);
                                            // Places the cursor after the inserted number so
                                            // typing continues at its end.
                                            ebikeStorePhoneNum.setSelection(phoneNumber.length());
                                        }
                                    }
                                }
                            }).obtain();

                }
                break;
            case AddressSelectedActivity.ADDRESS_SELECTED_REQUEST_CODE://获取系统地址
                if (resultCode == RESULT_OK) {
                    // The key must match what AddressSelectedActivity puts in its result. The
                    // address line and its detail go into separate fields, which applyForVip later
                    // joins again.
                    ebikeStoreAddress = data.getParcelableExtra("EBIKE_STORE_ADDRESS");
                    mapAddressText.setText(ebikeStoreAddress.getAddress());
                    mapAddressDetailText.setText(ebikeStoreAddress.getAddressDetail());
                }
                break;
            case PhotoPicker.REQUEST_CODE://获取系统图片
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        List<String> photos =
                                data.getStringArrayListExtra("SELECTED_PHOTOS");
                        if (photos != null && photos.size() > 0) {
                            // Only the first selected path is used. It becomes licensePicUri at
                            // once, before cropping starts.
                            licensePicUri = Uri.fromFile(new File(photos.get(0)));
                            beginCrop(licensePicUri);
                        }
                    }
                }
                break;
            case Crop.REQUEST_CROP://图片裁剪
                // Only a successful result carrying data is taken as the crop output.
                if (resultCode == RESULT_OK && data != null) {
                    // The crop output always has the same URI, and ImageView.setImageURI skips
                    // reloading an unchanged URI. Clearing it first forces the new image to
                    // display.
                    licensePic.setImageURI(null);
                    licensePicUri = Crop.getOutput(data);
                    licensePic.setImageURI(licensePicUri);

                }
                break;

        }
    }

}
