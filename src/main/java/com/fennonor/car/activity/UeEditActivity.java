/*
 * Lets the user edit the avatar picture and nickname cached locally for the current unit, keyed by
 * its serial number. On creation a background task loads the cached record through RealmManager
 * and fills the views. The picture row asks for camera and storage permission and opens a
 * single-photo picker, whose result arrives in onActivityResult. The nickname row opens an input
 * dialog. Both edits change only the views and the in-memory ueCacheInfo, and nothing is written
 * until Save persists the record on a worker thread and shows a dialog that closes the screen.
 */
package com.fennonor.car.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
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
import com.dalbetia.rkserverapi.model.UeInfo;
import com.fennonor.car.R;
import com.fennonor.car.WisdomFennonorApplication;
import com.fennonor.car.content.RealmManager;
import com.fennonor.car.permission.ObtainPermissionCallback;
import com.fennonor.car.permission.RkPermission;
import com.fennonor.car.po.UeCacheInfo;
import com.fennonor.car.utils.Common;
import com.fennonor.car.utils.ToastUtil;
import com.fennonor.car.utils.UePreferenceUtils;

import java.io.File;
import java.util.List;

import me.iwf.photopicker.PhotoPicker;

public class UeEditActivity extends BaseActivity implements View.OnClickListener {

    public static final int UE_EDIT_REQUEST_CODE = 117;

    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.head_image_view)
    ImageView headImageView;
    @BindView(R.id.head_icon_layout)
    LinearLayout headIconLayout;
    @BindView(R.id.nick_name_text)
    TextView nickNameText;
    @BindView(R.id.nick_name_layout)
    LinearLayout nickNameLayout;
    @BindView(R.id.cancelText)
    TextView cancelText;
    @BindView(R.id.saveText)
    TextView saveText;

    /**
     * The current unit as returned by the application, set on a worker thread in
     * initUeImageAndName. Its serial is the only one used to create a new cache record when none
     * was loaded.
     */
    private UeInfo ueInfo;
    /**
     * Holds the pending edits: the record loaded on start, or one created on the first edit. While
     * it is null, saveUeImageAndName writes nothing.
     */
    private UeCacheInfo ueCacheInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ue_edit);
        ButterKnife.bind(this);

        toolbarTitle.setText(this.getString(R.string.ue_edit));

        initUeImageAndName();

        headIconLayout.setOnClickListener(this);
        nickNameLayout.setOnClickListener(this);
        // Cancel just closes the screen, so edits held only in ueCacheInfo are dropped.
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        saveText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveUeImageAndName();
            }
        });
    }

    /**
     * Resolves the serial from ueInfo, or from the selected serial in preferences when ueInfo is
     * null. It queries the cached record off the main thread. onPostExecute then shows the stored
     * picture and name, or the placeholder avatar and an empty name when the record or a field is
     * missing or empty.
     */
    private void initUeImageAndName() {
        new AsyncTask<Void, Void, UeCacheInfo>(){
            @Override
            protected UeCacheInfo doInBackground(Void... voids) {
                ueInfo = WisdomFennonorApplication.getCurrentUeInfo(UeEditActivity.this);
                String ueSn = "";
                if (ueInfo != null){
                    ueSn = ueInfo.getUeSn();
                }else {
                    ueSn = UePreferenceUtils.getSelectedUeSn(UeEditActivity.this);
                }
                // An empty serial skips the query, so ueCacheInfo keeps its previous value, which
                // is null on first load.
                if (!TextUtils.isEmpty(ueSn)){
                    ueCacheInfo = RealmManager.queryUeCacheInfo(ueSn);
                }
                return ueCacheInfo;
            }

            @Override
            protected void onPostExecute(UeCacheInfo aVoid) {
                super.onPostExecute(aVoid);
                if (aVoid != null){
                    if (!TextUtils.isEmpty(aVoid.getPicUriString())){
                        headImageView.setImageURI(Uri.parse(aVoid.getPicUriString()));
                    }else {
                        headImageView.setImageResource(R.drawable.avatar_placeholder);
                    }
                    if (!TextUtils.isEmpty(aVoid.getNickName())){
                        nickNameText.setText(aVoid.getNickName());
                    }else {
                        nickNameText.setText("");
                    }
                }else{
                    headImageView.setImageResource(R.drawable.avatar_placeholder);
                    nickNameText.setText("");
                }
            }
        }.execute();
    }

    private void resetUeImageAndName() {
        new AsyncTask<Void, Void, Void>(){
            @Override
            protected Void doInBackground(Void... voids) {
                ueInfo = WisdomFennonorApplication.getCurrentUeInfo(UeEditActivity.this);
                String ueSn = "";
                if (ueInfo != null){
                    ueSn = ueInfo.getUeSn();
                }else {
                    ueSn = UePreferenceUtils.getSelectedUeSn(UeEditActivity.this);
                }
                if (!TextUtils.isEmpty(ueSn)){
                    RealmManager.deleteUeCacheInfo(ueSn);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                headImageView.setImageResource(R.drawable.avatar_placeholder);
                nickNameText.setText("");
            }
        }.execute();
    }

    /**
     * Persists the pending record on a worker thread. Then, on the main thread, it shows a dialog
     * whose confirm button dismisses it and finishes the activity.
     */
    private void saveUeImageAndName(){
        new AsyncTask<Void, Void, Void>(){

            @Override
            protected Void doInBackground(Void... voids) {
                // With no record loaded and no edit that created one, no write happens.
                if (ueCacheInfo != null){
                    RealmManager.saveOrUpdateUeCacheInfo(ueCacheInfo);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                new AlertDialogWrapper.Builder(UeEditActivity.this)
                        .setTitle(getString(R.string.please_note))
                        .setMessage("车辆信息保存成功")
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                finish();
                            }
                        }).show();
            }
        }.execute();

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    public void onClick(View view) {
        // Handles only the two rows registered in onCreate; Cancel and Save have their own
        // listeners.
        int viewId = view.getId();
        switch (viewId){
            case R.id.head_icon_layout:
                // The picker is started only inside onPermissionsGranted, so it opens only once
                // both camera and storage permissions are obtained.
                RkPermission.Builder builder = new RkPermission.Builder(UeEditActivity.this)
                        .permissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE})
                        .noPermissionMsg(getString(R.string.permission_take_photo_refuse_tips))
                        .rationaleMsg(getString(R.string.permission_take_photo_rationale_tips))
                        .obtainPermissionCallback(new ObtainPermissionCallback() {
                            @Override
                            public void onPermissionsGranted() {
                                PhotoPicker.showDefault = true;
                                 // Limits selection to one photo, matching onActivityResult, which
                                 // reads only the first path.
                                 PhotoPicker.builder()
                                            .setPhotoCount(1)
                                            .start(UeEditActivity.this);
                            }
                        });
                builder.obtain();
                break;
            case R.id.nick_name_layout:
                // The dialog is prefilled with the name currently shown. Its hint says an empty
                // value means the app's default name is used.
                MaterialDialog materialDialog = new MaterialDialog.Builder(UeEditActivity.this)
                        .title("名称")
                        .inputType(InputType.TYPE_CLASS_TEXT)
                        .negativeText(this.getString(R.string.cancel))
                        .input("为空时，将使用应用默认名称", nickNameText.getText().toString(), new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(MaterialDialog dialog, CharSequence input) {
                                // Input is trimmed before every check and store, so "  Car1 " is
                                // validated and saved as "Car1". A non-empty name failing
                                // Common.isValidNickName only shows a toast and changes nothing.
                                if (!TextUtils.isEmpty(input.toString().trim())){
                                    if (Common.isValidNickName(input.toString().trim())){
                                        nickNameText.setText(input.toString().trim());
                                        // Updates the loaded record, or creates one keyed by
                                        // ueInfo's serial. If neither exists, only the view
                                        // changes and Save has nothing to write.
                                        if (ueCacheInfo != null){
                                            ueCacheInfo.setNickName(input.toString().trim());
                                        }else if (ueInfo != null && !TextUtils.isEmpty(ueInfo.getUeSn())){
                                            ueCacheInfo = new UeCacheInfo();
                                            ueCacheInfo.setUeSn(ueInfo.getUeSn());
                                            ueCacheInfo.setNickName(input.toString().trim());
                                        }
                                    }else {
                                        ToastUtil.showInfoToast(UeEditActivity.this, getString(R.string.user_nick_name_length_required), ToastUtil.Position.TOP);
                                    }
                                }else {
                                    // Blank or empty input skips validation and is stored as an
                                    // empty name, clearing the nickname.
                                    nickNameText.setText(input.toString().trim());
                                    if (ueCacheInfo != null){
                                        ueCacheInfo.setNickName(input.toString().trim());
                                    }else if (ueInfo != null && !TextUtils.isEmpty(ueInfo.getUeSn())){
                                        ueCacheInfo = new UeCacheInfo();
                                        ueCacheInfo.setUeSn(ueInfo.getUeSn());
                                        ueCacheInfo.setNickName(input.toString().trim());
                                    }
                                }
                            }
                        })
                        .show();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 233 is the photo picker's request code
        if (requestCode == PhotoPicker.REQUEST_CODE && resultCode == RESULT_OK && data != null){
            // The picker returns its selection as a list of path strings; a null or empty list is
            // ignored.
            List<String> photos = data.getStringArrayListExtra("SELECTED_PHOTOS");
            if (photos != null && photos.size() > 0){
                String photoPath = photos.get(0);
                if ("default".equals(photoPath)){
                    headImageView.setImageResource(R.drawable.avatar_placeholder);
                    // Applies the same rule as the nickname edit: update the loaded record, else
                    // create one from ueInfo's serial, else change only the view.
                    if (ueCacheInfo != null){
                        ueCacheInfo.setPicUriString(null);
                    }else if (ueInfo != null && !TextUtils.isEmpty(ueInfo.getUeSn())){
                        ueCacheInfo = new UeCacheInfo();
                        ueCacheInfo.setUeSn(ueInfo.getUeSn());
                        ueCacheInfo.setPicUriString(null);
                    }
                }else {
                    Uri uri = Uri.fromFile(new File(photoPath));
                    headImageView.setImageURI(uri);
                    if (ueCacheInfo != null){
                        ueCacheInfo.setPicUriString(uri.toString());
                    }else if (ueInfo != null && !TextUtils.isEmpty(ueInfo.getUeSn())){
                        ueCacheInfo = new UeCacheInfo();
                        ueCacheInfo.setUeSn(ueInfo.getUeSn());
                        ueCacheInfo.setPicUriString(uri.toString());
                    }
                }
            }
        }
    }
}
