/*
 * Collects a user's real name, ID number, city and store and submits them, then fetches a fresh
 * auth token and the account detail. On start it fills the name and ID from cached and then server
 * profile data, and loads the user's vehicle list the same way; a non-empty list blocks changing
 * city or store. The city picker calls back into selectProvinceCity, which loads the store
 * selector for that city; the store picker calls back into selectEbikesStore. When entered with
 * mode 1, a successful submit leads on to the deposit or recharge screen before this screen
 * finishes.
 */
package com.fennonor.car.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.dalbetia.rkserverapi.RKServices;
import com.dalbetia.rkserverapi.common.DataSource;
import com.dalbetia.rkserverapi.content.RealmManager;
import com.dalbetia.rkserverapi.model.AccountDetail;
import com.dalbetia.rkserverapi.model.EbikeStore;
import com.dalbetia.rkserverapi.model.UeInfo;
import com.dalbetia.rkserverapi.model.UserInfo;
import com.dalbetia.rkserverapi.po.User;
import com.dalbetia.rkserverapi.resp.ErrorResp;
import com.dalbetia.rkserverapi.resp.GetAuthTokenResp;
import com.dalbetia.rkserverapi.resp.UeListResp;
import com.fennonor.car.R;
import com.fennonor.car.model.MyFlow;
import com.fennonor.car.utils.Common;
import com.fennonor.car.widgets.EbikeStoreSelecter;
import com.fennonor.car.widgets.ProvinceCitySelecter;
import com.fennonor.car.widgets.StepView;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 实名认证
 */
public class RealNameActivity extends BaseActivity implements ProvinceCitySelecter.ProvinceCitySelectListener, EbikeStoreSelecter.EbikeStoreSelectListener {
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.stepView)
    StepView stepView;
    @BindView(R.id.realNameEditText)
    MaterialEditText realNameEditText;
    @BindView(R.id.idCardEditText)
    MaterialEditText idCardEditText;
    @BindView(R.id.cityEditText)
    MaterialEditText cityEditText;
    @BindView(R.id.storesEditText)
    MaterialEditText storesEditText;

    ProvinceCitySelecter provinceCitySelecter;
    EbikeStoreSelecter ebikeStoreSelecter;
    /**
     * Read from the "ENTEN_MODEL" extra, defaulting to 0. Only the value 1 shows the three-step
     * indicator and enables the deposit and recharge routing after a successful submit.
     */
    private int enterModel; //入口模型

    public static final int REAL_NAME_REQUEST_CODE = 121;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_real_name);

        ButterKnife.bind(this);
        initToolbar(toolbar);
        // With no intent, enterModel keeps its default of 0, so the step view is hidden.
        if (getIntent() != null) {
            enterModel = getIntent().getIntExtra("ENTEN_MODEL", 0);
        }

        if (enterModel == 1) {
            stepView.setStepCounts(3);
            stepView.showStep(1);
            stepView.setVisibility(View.VISIBLE);
        } else {
            stepView.setVisibility(View.GONE);
        }

        // initJsonData is called before this activity is registered as listener, so the picker has
        // its data before selectProvinceCity can be called.
        provinceCitySelecter = new ProvinceCitySelecter();
        provinceCitySelecter.initJsonData(this);
        provinceCitySelecter.setmProvinceCitySelectListener(this);

        // The store selector gets its data later, from initEStoreData in selectProvinceCity or
        // getEbikeStore.
        ebikeStoreSelecter = new EbikeStoreSelecter();
        ebikeStoreSelecter.setmEbikeStoreSelectListener(this);

        // Both loads start together and run independently; each updates the screen from cache
        // first and from the server afterwards.
        getUserDetail();
        loadUeList();
    }

    @Override
    public void selectProvinceCity(String province, String city) {
        if (province.startsWith("北京") || province.startsWith("上海") || province.startsWith("天津") || province.startsWith("重庆")) {
            cityEditText.setText(city);
            ebikeStoreSelecter.initEStoreData(this, null, city, false);
        } else {
            cityEditText.setText(province + city);
            ebikeStoreSelecter.initEStoreData(this, province, city, false);
        }
    }

    @Override
    public void selectEbikesStore(String storeName) {
        storesEditText.setText(storeName);
    }

    @Override
    public void promptNoStore() {
        new AlertDialogWrapper.Builder(this)
                .setTitle(getString(R.string.please_note))
                .setMessage("该城市无网点")
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releases the store selector's resources when the activity is destroyed.
        if (ebikeStoreSelecter != null) {
            ebikeStoreSelecter.destory();
        }
    }


    /**
     * Only non-empty values are written, so an empty name or ID from the server leaves the cached
     * value on screen instead of clearing it. A null userInfo changes nothing.
     */
    private void initRealUserInfo(UserInfo userInfo) {
        if (userInfo != null) {
            if (!TextUtils.isEmpty(userInfo.getRealname())) {
                realNameEditText.setText(userInfo.getRealname());
            }
            if (!TextUtils.isEmpty(userInfo.getIdentityNumber())) {
                idCardEditText.setText(userInfo.getIdentityNumber());
            }
        }
    }

    /**
     * Null until a response arrives. It is shared by loadUeList, which writes it, and selectCity
     * and selectEstore, which refuse changes while it holds any entry.
     */
    List<UeInfo> ebikeList;
    /**
     * Reads the vehicle list from cache, then chains a server request; the server request depends
     * on the cache step emitting, so it runs once for each cached emission.
     */
    private void loadUeList() {
        //检查是否有正在使用的车，若有，修改城市提示。
        addSub(RKServices.getUserService().getUEList(this, 0, 999, DataSource.CACHE)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<UeListResp, Boolean>() {
                    @Override
                    public Boolean call(UeListResp resp) {
                        //根据缓存获取到车辆列表
                        if (resp != null && resp.getData5() != null) {
                            // Runs on the main thread because of the observeOn above, so ebikeList
                            // is written on the same thread that reads it.
                            ebikeList = resp.getData5();
                        }
                        return true;
                    }
                })
                .observeOn(Schedulers.io())
                .flatMap(new Func1<Boolean, Observable<UeListResp>>() {
                    @Override
                    public Observable<UeListResp> call(Boolean o) {
                        // Runs on an io thread; its result is delivered to onNext on the main
                        // thread, replacing the cached list when the data is non-null.
                        return RKServices.getUserService().getUEList(RealNameActivity.this, 0, 999, DataSource.SERVER);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<UeListResp>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(UeListResp resp) {
                        if (resp != null && resp.getData5() != null) {
                            ebikeList = resp.getData5();
                        }
                    }
                }));
    }

    /**
     * Same cache-then-server chain as loadUeList: the cached profile fills the fields first, then
     * the server profile overwrites any non-empty values.
     */
    private void getUserDetail() {
        addSub(RKServices.getUserService().getUserDetail(RealNameActivity.this, DataSource.CACHE)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map((new Func1<UserInfo, Boolean>() {
                    @Override
                    public Boolean call(UserInfo userInfo) {
                        initRealUserInfo(userInfo);
                        return true;
                    }
                }))
                .observeOn(Schedulers.io())
                .flatMap(new Func1<Boolean, Observable<UserInfo>>() {
                    @Override
                    public Observable<UserInfo> call(Boolean aBoolean) {
                        return RKServices.getUserService().getUserDetail(RealNameActivity.this, DataSource.SERVER);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<UserInfo>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(UserInfo userInfo) {
                        initRealUserInfo(userInfo);
                    }
                }));
    }


    /**
     * Fills city and store text from a store looked up by id and loads the store selector for that
     * city, passing true as its last flag. Errors are ignored.
     */
    private void getEbikeStore(String storeId) {
        addSub(RKServices.getUserService().getEbikeStoresByStoreId(RealNameActivity.this, storeId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<EbikeStore>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(EbikeStore ebikeStore) {
                        if (ebikeStore != null) {
                            String province = ebikeStore.getProvince();
                            // Same rule as selectProvinceCity: for the four listed names only the
                            // city is shown and null is passed as province.
                            if (province.startsWith("北京") || province.startsWith("上海") || province.startsWith("天津") || province.startsWith("重庆")) {
                                cityEditText.setText(ebikeStore.getCity());
                                // Store text is name followed by address in parentheses, e.g. name
                                // "X" and address "Y" give "X(Y)".
                                storesEditText.setText(ebikeStore.getName() + "(" + ebikeStore.getAddress() + ")");
                                if (ebikeStoreSelecter != null) {
                                    ebikeStoreSelecter.initEStoreData(RealNameActivity.this, null, ebikeStore.getCity(), true);
                                }

                            } else {
                                cityEditText.setText(ebikeStore.getProvince() + ebikeStore.getCity());
                                storesEditText.setText(ebikeStore.getName() + "(" + ebikeStore.getAddress() + ")");
                                if (ebikeStoreSelecter != null) {
                                    ebikeStoreSelecter.initEStoreData(RealNameActivity.this, province, ebikeStore.getCity(), true);
                                }
                            }
                        }

                    }
                }));
    }

    /**
     * Takes a View so it can serve as a click handler. While any vehicle is listed it only shows a
     * notice that the city cannot be changed; otherwise it opens the province and city picker.
     */
    public void selectCity(View view) {
        if (ebikeList != null && ebikeList.size() > 0) {
            new AlertDialogWrapper.Builder(this)
                    .setTitle(getString(R.string.please_note))
                    .setMessage("有正在使用中的车辆，无法修改城市。")
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
            return;
        }

        provinceCitySelecter.showPickerView(this);
    }

    /**
     * Same guard as selectCity, but for the store picker, which lists the stores loaded for the
     * last chosen city.
     */
    public void selectEstore(View view) {
        if (ebikeList != null && ebikeList.size() > 0) {
            new AlertDialogWrapper.Builder(this)
                    .setTitle(getString(R.string.please_note))
                    .setMessage("有正在使用中的车辆，无法修改网点。")
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
            return;
        }

        ebikeStoreSelecter.showPickerView(this);
    }

    /**
     * Checks in order that the name is filled, the ID number is filled and the ID number passes
     * Common.isIdentityNumberValid; the first failure shows its notice and returns without any
     * request.
     */
    public void updateRealUserInfo(View view) {
        if (TextUtils.isEmpty(realNameEditText.getText())) {
            new AlertDialogWrapper.Builder(this)
                    .setTitle(getString(R.string.please_note))
                    .setMessage("请输入姓名")
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
            return;
        }
        if (TextUtils.isEmpty(idCardEditText.getText())) {
            new AlertDialogWrapper.Builder(this)
                    .setTitle(getString(R.string.please_note))
                    .setMessage("请输入身份证号")
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
            return;
        }
        if (!Common.isIdentityNumberValid(idCardEditText.getText().toString())) {
            new AlertDialogWrapper.Builder(this)
                    .setTitle(getString(R.string.please_note))
                    .setMessage("请输入合法的身份证号")
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
            return;
        }

        // Sends null for the first two values, then the name, the ID number and the chosen store's
        // id, or null when no store is selected.
        addSub(RKServices.getUserService().updateRealUserInfo(this,
                null, null,
                realNameEditText.getText().toString(),
                idCardEditText.getText().toString(),
                ebikeStoreSelecter.getSelectEStore() != null ? ebikeStoreSelecter.getSelectEStore().getId() : null)
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        // Runs on the main thread because of the later subscribeOn(mainThread()),
                        // while the first subscribeOn(io) still decides where the update request
                        // itself subscribes, so the progress dialog is shown on the UI thread.
                        showProgressDialog("提交中");
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(Schedulers.io())
                .flatMap(new Func1<Response<ResponseBody>, Observable<GetAuthTokenResp>>() {
                    @Override
                    public Observable<GetAuthTokenResp> call(Response<ResponseBody> resp) {
                        // The stored local user supplies the credentials for the token request
                        // that follows the update.
                        User user = RealmManager.queryUser(RealNameActivity.this);
                        // Only an HTTP 200 with a stored user continues. Otherwise the chain fails
                        // with the server's error message when present, or the generic network
                        // error text.
                        if (resp != null && resp.code() == 200 && user != null) {
                            //请求AuthToken
                            if (user.getPhoneNumber() != null && user.getPassword() != null) {
                                // Phone and password are used when both are present; otherwise the
                                // stored open-platform profile fields are sent to
                                // loginWithOpenPlatform.
                                return RKServices.getUserService().getAuthToken(RealNameActivity.this, user.getPhoneNumber(), user.getPassword());
                            } else {
                                return RKServices.getUserService().loginWithOpenPlatform(RealNameActivity.this,
                                        user.getOpenType(), user.getOpenId(), user.getNickname(), user.getHeadimgUrl(), user.getGender(), user.getProvince(), user.getCity(), user.getCountry());
                            }
                        } else {
                            String error = getString(R.string.net_exception);
                            if (resp != null) {
                                ErrorResp errorResp = new ErrorResp(resp);
                                if (errorResp.getError() != null && !TextUtils.isEmpty(errorResp.getError().getMsg())) {
                                    error = errorResp.getError().getMsg();
                                }
                            }
                            return Observable.error(new Exception(error));
                        }
                    }
                })
                .observeOn(Schedulers.io())
                .flatMap(new Func1<GetAuthTokenResp, Observable<AccountDetail>>() {
                    @Override
                    public Observable<AccountDetail> call(GetAuthTokenResp resp) {
                        // A non-empty token leads to the account detail from the server; a missing
                        // token fails with the response's error message or the generic network
                        // error text.
                        if (resp != null && !TextUtils.isEmpty(resp.getToken())) {
                            return RKServices.getPayService().getAccountDetail(RealNameActivity.this, DataSource.SERVER);
                        } else {
                            String errorMsg = getString(R.string.net_exception);
                            if (resp != null && resp.getError() != null && !TextUtils.isEmpty(resp.getError().getMsg())) {
                                errorMsg = resp.getError().getMsg();
                            }
                            return Observable.error(new Exception(errorMsg));
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<AccountDetail>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any failure in the three chained requests ends here; the dialog is
                        // closed first, and a notice is shown only when the error has a message.
                        cancelProgressDialog();
                        if (!TextUtils.isEmpty(e.getMessage())) {
                            new AlertDialogWrapper.Builder(RealNameActivity.this)
                                    .setTitle(getString(R.string.please_note))
                                    .setMessage(e.getMessage())
                                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .show();
                        }
                    }

                    @Override
                    public void onNext(AccountDetail accountDetail) {
                        // The dialog is closed before the result is looked at, so it closes
                        // whether or not accountDetail is null.
                        cancelProgressDialog();

                        if (accountDetail != null) {
                            new AlertDialogWrapper.Builder(RealNameActivity.this)
                                    .setTitle(getString(R.string.please_note))
                                    .setMessage("成功提交实名信息")
                                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            if (enterModel == 1) {
                                                MyFlow flow = new MyFlow();

                                                // Deposit counts as paid only for a security amount
                                                // above zero; 0 or a negative amount means not paid.
                                                if (accountDetail.getSecurityMoney() <= 0.0F) {
                                                    flow.setPayDeposit(false);
                                                } else {
                                                    flow.setPayDeposit(true);
                                                }

                                                // Recharge counts as done only when the three
                                                // balances sum above zero. Example: unlock 0,
                                                // balance 5, virtual 0 sums to 5, so recharge is
                                                // true.
                                                if (accountDetail.getUnlockBalance() + accountDetail.getBalance() + accountDetail.getVirtualBalance() <= 0.0F) {
                                                    flow.setRecharge(false);
                                                } else {
                                                    flow.setRecharge(true);
                                                }

                                                // Deposit comes first: unpaid deposit opens
                                                // PayDepositActivity with code 181; a paid deposit
                                                // with no balance opens RechargeActivity with code
                                                // 182; when both are satisfied neither opens. Both
                                                // pass mode 1 and the flow onward.
                                                if (!flow.isPayDeposit()) {
                                                    Intent intent = new Intent(RealNameActivity.this, PayDepositActivity.class);
                                                    Bundle bundle = new Bundle();
                                                    bundle.putInt("ENTEN_MODEL", 1);
                                                    bundle.putParcelable(MyFlow.TAG, flow);
                                                    intent.putExtras(bundle);
                                                    startActivityForResult(intent, 181);
                                                } else if (!flow.isRecharge()) {
                                                    Intent intent = new Intent(RealNameActivity.this, RechargeActivity.class);
                                                    Bundle bundle = new Bundle();
                                                    bundle.putInt("ENTEN_MODEL", 1);
                                                    bundle.putParcelable(MyFlow.TAG, flow);
                                                    intent.putExtras(bundle);
                                                    startActivityForResult(intent, 182);
                                                }
                                            }

                                            // Runs after the confirm button in every mode, whether
                                            // or not another screen was started.
                                            finish();
                                        }
                                    })
                                    .show();
                        } else {
                            // With no account detail, the screen closes without a success notice.
                            finish();
                        }
                    }
                }));
    }

}
