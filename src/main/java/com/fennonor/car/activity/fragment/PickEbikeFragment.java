/*
 * Shows the signed-in user's vehicle list (UeInfo entries) as a pull-to-refresh panel over the
 * host screen and lets the user pick the current vehicle, which is stored through the application
 * class. Other screens are told to close the panel or reload the current vehicle through EventBus
 * messages. On view creation the list is read from cache, shown, and then reloaded from the server
 * 800 ms later. In the home mode a long press offers delete or "clear other users", and the add
 * button leads through the camera permission, a scan, onActivityResult and getEbikeInfo into
 * either addEbike or the account checks. The carList field, the static loadAfterAddEbike flag and
 * the stored current vehicle are shared by all of these paths, and refreshListView is where every
 * successful load ends.
 */
package com.fennonor.car.activity.fragment;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.zxing.client.android.CaptureActivity;
import com.dalbetia.rkserverapi.RKServices;
import com.dalbetia.rkserverapi.common.DataSource;
import com.dalbetia.rkserverapi.model.AccountDetail;
import com.dalbetia.rkserverapi.model.EbikeInfo;
import com.dalbetia.rkserverapi.model.UeInfo;
import com.dalbetia.rkserverapi.model.UserInfo;
import com.dalbetia.rkserverapi.resp.BaseResp;
import com.dalbetia.rkserverapi.resp.ErrorResp;
import com.dalbetia.rkserverapi.resp.UeListResp;
import com.fennonor.car.R;
import com.fennonor.car.WisdomFennonorApplication;
import com.fennonor.car.activity.PayDepositActivity;
import com.fennonor.car.activity.RealNameActivity;
import com.fennonor.car.activity.RechargeActivity;
import com.fennonor.car.activity.fragment.adapter.ListViewAdpter;
import com.fennonor.car.model.AccountCheck;
import com.fennonor.car.model.MessageEvent;
import com.fennonor.car.model.MyFlow;
import com.fennonor.car.permission.ObtainPermissionCallback;
import com.fennonor.car.permission.RkPermission;
import com.fennonor.car.utils.RkFragmentUtils;
import com.fennonor.car.utils.ToastUtil;

import java.util.List;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Works as an overlay: the background fades in, tapping outside the list closes it, and the list
 * container slides down from above on the first sized load.
 */
public class PickEbikeFragment extends BackHandledFragment {
    /**
     * Argument key read with getArguments().getInt; when the key is absent the home mode is
     * assumed.
     */
    public static final String PICK_MODEL_KEY = "PICK_MODEL_KEY";
    /**
     * Home mode: shows the add button and enables the long-press menu on items.
     */
    public static final int PICK_MODEL_HOME_UE_LIST = 1000;
    /**
     * Statistics mode: hides the add button, registers no long-press menu, and gives the list the
     * extra height of the button row.
     */
    public static final int PICK_MODEL_STATISTICS_UE_LIST = 1001;
    /**
     * Request code used by startToSettingPermission; onActivityResult only branches on request
     * code 121.
     */
    public static final int REQUEST_CODE_CAMERA_PERMISSION_SETTING = 117;
    public static final int REQUEST_CODE_CAMERA = 102;
    /**
     * Static, so it is shared by every instance. It is set just before a server reload so that a
     * successful loadListFromServer closes the picker, and it is reset on every failed reload.
     */
    public static boolean loadAfterAddEbike;
    /**
     * Holds at most one progress dialog, because showProgressDialog cancels the previous one
     * before it shows a new one.
     */
    MaterialDialog mProgressDialog;
    @BindView(R.id.ebike_list_container)
    LinearLayout ebikeListContainer;
    @BindView(R.id.background_layout)
    View backgroundLayout;
    @BindView(R.id.listView)
    ListView listView;
    @BindView(R.id.ptr_layout)
    SwipeRefreshLayout ptrLayout;
    @BindView(R.id.addUeBtn)
    Button addUeBtn;


    /**
     * Replaced as a whole by each successful load. Item positions from the list listeners index
     * straight into it, and the same list is handed to the adapter.
     */
    private List<UeInfo> carList;

    private ListViewAdpter listViewAdapter;
    /**
     * Set true in onViewCreated and cleared by the first refreshListView call that changes the
     * list height, so the slide-in animation runs only once per view.
     */
    private boolean firstLoad;
    /**
     * Set by the long-press listener so the item-click listener ignores the click that the list
     * still delivers after a long press that returns false.
     */
    private boolean itemLongClick = false;


    /**
     * Returns the instance already held by the fragment manager if there is one, otherwise a new
     * one. Arguments are not set here, yet onCreateView and refreshListView call getArguments()
     * without a null check, so the caller must supply arguments first.
     */
    public static PickEbikeFragment getInstance(@NonNull FragmentManager fragmentManager) {
        PickEbikeFragment fragment = (PickEbikeFragment) RkFragmentUtils.findFragment(fragmentManager, PickEbikeFragment.class);
        if (fragment == null) {
            fragment =  new PickEbikeFragment();
        }
        return fragment;
    }

    /**
     * Removes this fragment, then posts the close message so the host can update too. It always
     * returns true.
     */
    @Override
    public boolean onBackPressed() {
        RkFragmentUtils.removeFragment(this);
        EventBus.getDefault().post(new MessageEvent("CLOSE_PICKEBIKE_FRAGMENT"));
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false so that the fragment machinery, not the inflater, adds the view to
        // the container.
        View view =
                inflater.inflate(R.layout.activity_ue_list, container, false);

        ButterKnife.bind(this, view);
        // A pull-to-refresh passes no serial number, so the reload does not change the current
        // vehicle. It closes the picker only if loadAfterAddEbike happens to be set.
        ptrLayout.setOnRefreshListener(() -> loadListFromServer(ptrLayout, null));

        ptrLayout.setColorSchemeResources(R.color.gplus_color_1,
                R.color.gplus_color_2,
                R.color.gplus_color_3,
                R.color.gplus_color_4);


        // A plain tap makes the tapped vehicle current, moves the check icon, closes the picker
        // and asks listeners to reload the current vehicle from cache.
        listView.setOnItemClickListener((adapterView, view1, i, l) -> {
            if (!itemLongClick) {
                UeInfo ueInfo = carList.get(i);
                // Must run before setCurrentUeInfo, because disConnectBt compares the tapped
                // serial with the vehicle that is still current and drops the Bluetooth link only
                // when they differ.
                disConnectBt(ueInfo.getUeSn());
                WisdomFennonorApplication.setCurrentUeInfo(getActivity(), ueInfo);
                // Hides the icon on the previously selected row, kept by the adapter, before
                // showing it on the tapped row's holder taken from the view tag.
                if (listViewAdapter.getCurViewHolder() != null) {
                    listViewAdapter.getCurViewHolder().selectedIcon.setVisibility(View.GONE);
                }

                ListViewAdpter.ViewHolder viewHolder = (ListViewAdpter.ViewHolder) view1.getTag();
                if (viewHolder != null) {
                    viewHolder.selectedIcon.setVisibility(View.VISIBLE);
                }
                listViewAdapter.setCurViewHolder(viewHolder);
                // The removal and the close message mirror onBackPressed. The cache-refresh
                // message lets listeners pick up the newly stored vehicle.
                RkFragmentUtils.removeFragment(this);
                EventBus.getDefault().post(new MessageEvent("CLOSE_PICKEBIKE_FRAGMENT"));
                EventBus.getDefault().post(new MessageEvent("REFRESH_CURRENT_UE_FROM_CACHE"));
            }
            // Reset after every click, so a long press suppresses only the one click that follows
            // it.
            itemLongClick = false;
        });


        // The mode decides whether the add button and the long-press menu exist at all.
        if (getArguments().getInt(PICK_MODEL_KEY, PICK_MODEL_HOME_UE_LIST) == PICK_MODEL_STATISTICS_UE_LIST) {
            addUeBtn.setVisibility(View.GONE);
        } else {
            //PICK_MODEL_HOME_UE_LIST
            listView.setOnItemLongClickListener((adapterView, view1, i, l) -> {
                itemLongClick = true;
                // Captured before the dialogs open, so later list reloads that replace carList do
                // not change which vehicle the confirm buttons act on.
                final UeInfo deleteUeInfo = carList.get(i);
                new MaterialDialog.Builder(getActivity())
                        .items(R.array.delete_ue_lable)
                        .itemsCallback((dialog, itemView, which, text) -> {

                            // The index follows the order of the items in the delete_ue_lable
                            // array: 0 is delete, 1 is clear other users, and any other index does
                            // nothing.
                            switch (which) {
                                case 0: {// 删除车辆
                                    new AlertDialogWrapper.Builder(getActivity())
                                            .setTitle(getString(R.string.delete_ue))
                                            .setMessage(getString(R.string.delete_ue_confirm, deleteUeInfo.getUeSn()))
                                            .setPositiveButton(R.string.confirm,
                                                    (dialog1, which2) -> {
                                                        dialog1.dismiss();
                                                        // The first subscribeOn puts the network call on the
                                                        // io scheduler. The later subscribeOn(mainThread) is
                                                        // nearer to the subscriber, so doOnSubscribe runs on
                                                        // the main thread and can show the progress dialog.
                                                        Subscription deleteUeSub =
                                                                RKServices.getUeService().deleteUe(getActivity(), deleteUeInfo.getUeSn())
                                                                        .subscribeOn(Schedulers.io())
                                                                        .doOnSubscribe(() -> showProgressDialog(getString(R.string.delete_ing)))
                                                                        .subscribeOn(AndroidSchedulers.mainThread())
                                                                        .observeOn(AndroidSchedulers.mainThread())
                                                                        .subscribe(new Subscriber<BaseResp>() {
                                                                            @Override
                                                                            public void onCompleted() {

                                                                            }

                                                                            @Override
                                                                            public void onError(Throwable e) {
                                                                                cancelProgressDialog();
                                                                                ToastUtil.showInfoToast(PickEbikeFragment.this.getActivity(), getString(R.string.net_exception), ToastUtil.Position.TOP);
                                                                            }

                                                                            @Override
                                                                            public void onNext(BaseResp updateInfoResp) {
                                                                                cancelProgressDialog();
                                                                                // State 0 means success. A non-zero state with a
                                                                                // message shows that message, and anything else
                                                                                // shows the generic network error.
                                                                                if (updateInfoResp != null && updateInfoResp.getState() == 0) {
                                                                                    ToastUtil.showInfoToast(PickEbikeFragment.this.getActivity(), getString(R.string.delete_success), ToastUtil.Position.TOP);
                                                                                    UeInfo currentUe = WisdomFennonorApplication.getCurrentUeInfo(getActivity());
                                                                                    // If the deleted vehicle was the current one, the
                                                                                    // stored current vehicle is cleared so
                                                                                    // refreshListView can choose the first remaining
                                                                                    // entry.
                                                                                    if (deleteUeInfo.getUeSn().equals(currentUe.getUeSn())) {
                                                                                        WisdomFennonorApplication.setCurrentUeInfo(getActivity(), null);
                                                                                    }
                                                                                    // Setting the flag before the reload makes
                                                                                    // loadListFromServer close the picker once the new
                                                                                    // list arrives.
                                                                                    loadAfterAddEbike = true;
                                                                                    loadListFromServer(ptrLayout, null);
                                                                                } else if (updateInfoResp != null && !TextUtils.isEmpty(updateInfoResp.getMessage())) {
                                                                                    ToastUtil.showInfoToast(PickEbikeFragment.this.getActivity(), updateInfoResp.getMessage(), ToastUtil.Position.TOP);
                                                                                } else {
                                                                                    ToastUtil.showInfoToast(PickEbikeFragment.this.getActivity(), getString(R.string.net_exception), ToastUtil.Position.TOP);
                                                                                }
                                                                            }
                                                                        });
                                                        // Registered with the base class through addSub
                                                        // together with the other requests of this fragment.
                                                        addSub(deleteUeSub);
                                                    })
                                            .setNegativeButton(R.string.cancel,
                                                    (dialog1, which2) -> dialog1.dismiss())
                                            .show();
                                }
                                break;

                                case 1: {// 车辆清除其他使用者
                                    new AlertDialogWrapper.Builder(getActivity())
                                            .setTitle(getString(R.string.please_note))
                                            .setMessage("是否确认要清除该车辆的其他使用者？")
                                            .setPositiveButton(R.string.confirm,
                                                    (dialog1, which2) -> {
                                                        dialog1.dismiss();
                                                        // The server call is made only after confirmation,
                                                        // and clearOtherUser checks the connection state
                                                        // itself.
                                                        clearOtherUser(deleteUeInfo.getUeSn());
                                                    })
                                            .setNegativeButton(R.string.cancel,
                                                    (dialog1, which2) -> dialog1.dismiss())
                                            .show();
                                }
                                break;
                                default:
                                    break;
                            }
                        }).show();

                // Returning false does not consume the long press; itemLongClick handles the click
                // that follows.
                return false;
            });

            // The scanner opens only after CAMERA is granted. RkPermission shows the rationale or
            // refusal texts given here.
            addUeBtn.setOnClickListener(v -> new RkPermission
                    .Builder(this)
                    .permissions(Manifest.permission.CAMERA)
                    .noPermissionMsg(getString(R.string.permission_camera_refuse_tips))
                    .rationaleMsg(getString(R.string.permission_camera_rationale_tips))
                    .obtainPermissionCallback(new ObtainPermissionCallback() {
                        @Override
                        public void onPermissionsGranted() {
                            Intent intent = new Intent(getActivity(), CaptureActivity.class);
                            Bundle bundle = new Bundle();
                            // The scan-mode extra is set on this path but not on the scanner
                            // launched from checkAccountInfo. Both use request code 121, so their
                            // results are handled by the same branch of onActivityResult.
                            bundle.putBoolean("KEY_SCAN_MODEL", true);
                            intent.putExtras(bundle);
                            startActivityForResult(intent, 121);
                        }
                    }).obtain());
        }

        // A tap on the root view outside any child that handles clicks counts as a back press and
        // closes the picker.
        view.setOnClickListener(v -> {
            onBackPressed();
        });

        return view;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starts fully transparent and animates to opaque for a fade-in behind the list.
        backgroundLayout.setAlpha(0f);
        backgroundLayout.animate().alpha(1f);
        // Only posts the close message and leaves removing the fragment to the receiver, unlike
        // onBackPressed, which removes it directly.
        backgroundLayout.setOnClickListener(view1 -> {
            EventBus.getDefault().post(new MessageEvent("CLOSE_PICKEBIKE_FRAGMENT"));
        });
        // Must be set before loadList so the first sized refresh plays the slide-in animation.
        firstLoad = true;
        loadList();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result for request 121 comes in one of two shapes. A RESULT string is a scanned serial
        // that still has to be checked. Extras holding BIND_UE_SN mean the vehicle is already
        // bound and only the list must be reloaded with it made current.
        if (requestCode == 121) {
            //处理扫描结果
            if (null != data && !TextUtils.isEmpty(data.getStringExtra("RESULT"))) {
                String str = data.getStringExtra("RESULT");
                getEbikeInfo(str);
            } else if (data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    String ueSn = bundle.getString("BIND_UE_SN");
                    if (ueSn != null) {
                        // The flag makes the reload close the picker. The progress dialog shown
                        // here is cancelled in loadListFromServer on both success and error.
                        loadAfterAddEbike = true;
                        showProgressDialog("加载车辆列表中");
                        if (carList != null && carList.size() > 0) {
                            loadListFromServer(ptrLayout, ueSn);
                        } else {
                            loadListFromServer(ptrLayout, ueSn);
                        }
                    }
                }
            }
        }


    }

    /**
     * Binds the scanned serial to the user with a fixed model string. On success it reloads the
     * list with that serial, so the new vehicle becomes current and the picker closes.
     */
    public void addEbike(final String ueSn) {
        Subscription subscription = RKServices.getUeService().addUserEbike(getActivity(), ueSn, "defaultModel")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Response<ResponseBody>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        cancelProgressDialog();
                        ToastUtil.showInfoToast(PickEbikeFragment.this.getActivity(), getString(R.string.net_exception), ToastUtil.Position.TOP);
                    }

                    @Override
                    public void onNext(Response<ResponseBody> jsonResponse) {
                        cancelProgressDialog();
                        // HTTP 201 (Created) is the only success code here. Any other response is
                        // parsed with ErrorResp to show the server's message in a dialog.
                        if (jsonResponse != null && jsonResponse.code() == 201) {
                            loadAfterAddEbike = true;
                            loadListFromServer(ptrLayout, ueSn);
                        } else if (jsonResponse != null) {
                            // If the error body cannot be parsed into an error, getError() returns
                            // null and the generic network toast is shown.
                            ErrorResp errorResp = new ErrorResp(jsonResponse);
                            if (errorResp.getError() != null) {
                                new AlertDialogWrapper.Builder(PickEbikeFragment.this.getActivity()).setTitle("温馨提示").setCancelable(false).setMessage(errorResp.getError().getMsg())
                                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        }).show();
                            } else {
                                ToastUtil.showInfoToast(PickEbikeFragment.this.getActivity(), getString(R.string.net_exception), ToastUtil.Position.TOP);
                            }
                        } else {
                            ToastUtil.showInfoToast(PickEbikeFragment.this.getActivity(), getString(R.string.net_exception), ToastUtil.Position.TOP);
                        }

                    }
                });
        addSub(subscription);

    }


    /**
     * Indeterminate spinner dialog. Cancelling first keeps chained requests from stacking dialogs.
     */
    protected void showProgressDialog(String message) {
        cancelProgressDialog();
        mProgressDialog = new MaterialDialog.Builder(getContext()).content(message).progress(true, 0).show();
    }

    @Override
    protected void cancelProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.cancel();
            mProgressDialog = null;
        }
    }


    /**
     * Opens this app's system details page, where the user can grant a refused permission. The
     * result comes back under REQUEST_CODE_CAMERA_PERMISSION_SETTING.
     */
    private void startToSettingPermission() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getContext().getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, REQUEST_CODE_CAMERA_PERMISSION_SETTING);
    }


    /**
     * Looks up the scanned serial and routes on its rental flag: 0 binds it directly through
     * addEbike, 1 checks the account through checkAccountInfo, and any other value only shows an
     * unknown-type dialog.
     */
    private void getEbikeInfo(final String ueSn) {
        Subscription subscription =
                RKServices.getUeService().getEbikeInfo(getActivity(), ueSn)
                        .subscribeOn(Schedulers.io())
                        .doOnSubscribe(() -> {
                            showProgressDialog("检查车辆信息中");
                        })
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<EbikeInfo>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                cancelProgressDialog();
                                ToastUtil.showInfoToast(PickEbikeFragment.this.getActivity(), getString(R.string.net_exception), ToastUtil.Position.TOP);
                            }

                            @Override
                            public void onNext(EbikeInfo ebikeInfo) {
                                // The dialog is closed before the next step, and that step opens
                                // its own dialog.
                                cancelProgressDialog();
                                if (ebikeInfo != null) {
                                    if (ebikeInfo.getRentalFlag() == 0) {
                                        //private
                                        addEbike(ueSn);

                                    } else if (ebikeInfo.getRentalFlag() == 1) {
                                        //rent
                                        checkAccountInfo();
                                    } else {
                                        new AlertDialogWrapper.Builder(PickEbikeFragment.this.getActivity())
                                                .setTitle(getString(R.string.please_note))
                                                .setMessage("未知类型车辆")
                                                .setPositiveButton(R.string.confirm,
                                                        (dialog, which) -> {
                                                            dialog.dismiss();
                                                        })
                                                .show();
                                    }
                                } else {
                                    ToastUtil.showInfoToast(PickEbikeFragment.this.getActivity(), getString(R.string.net_exception), ToastUtil.Position.TOP);
                                }
                            }
                        });
        addSub(subscription);
    }


    /**
     * zip waits for both the user detail and the account detail. If either call fails, onError
     * closes the dialog and shows a network error message.
     */
    private void checkAccountInfo() {
        // The combiner only packs both results into one AccountCheck, so the subscriber gets a
        // single event once both requests have emitted.
        addSub(
                Observable
                        .zip(
                                // 获取用户信息
                                RKServices.getUserService().getUserDetail(getActivity(), DataSource.SERVER),
                                //获取账户详情,包括保证金等
                                RKServices.getPayService().getAccountDetail(getActivity(), DataSource.SERVER),
                                (userInfo, accountDetail) -> {
                                    AccountCheck accountCheck = new AccountCheck();
                                    accountCheck.setUserInfo(userInfo);
                                    accountCheck.setAccountDetail(accountDetail);
                                    return accountCheck;
                                }
                        )
                        .subscribeOn(Schedulers.io())
                        .doOnSubscribe(() -> {
                            showProgressDialog("检查账户中");
                        })
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<AccountCheck>() {
                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable e) {
                                cancelProgressDialog();
                                ToastUtil.showInfoToast(PickEbikeFragment.this.getActivity(), getString(R.string.net_exception), ToastUtil.Position.TOP);
                            }

                            @Override
                            public void onNext(AccountCheck accountCheck) {
                                cancelProgressDialog();

                                UserInfo userInfo = accountCheck.getUserInfo();
                                AccountDetail accountDetail = accountCheck.getAccountDetail();

                                MyFlow myFlow = new MyFlow();
                                // A security money amount above zero counts as deposit paid. A
                                // missing account detail counts as unpaid.
                                if (accountDetail != null && accountDetail.getSecurityMoney() > 0) {
                                    myFlow.setPayDeposit(true);
                                } else {
                                    myFlow.setPayDeposit(false);
                                }

                                // The three balances are added together. For example, a balance of
                                // 0, an unlock balance of 0 and a virtual balance of 3.5 give 3.5,
                                // which counts as funded. A missing account detail gives 0f.
                                float balance = accountDetail != null ? accountDetail.getBalance() + accountDetail.getUnlockBalance() + accountDetail.getVirtualBalance() : 0f;
                                if (accountDetail != null && balance > 0) {
                                    myFlow.setRecharge(true);
                                } else {
                                    myFlow.setRecharge(false);
                                }

                                // The checks run in order: a missing real name, identity number or
                                // store id goes to real-name entry first, then a missing deposit,
                                // then a zero balance. Only a user who passes all three goes back
                                // to the scanner.
                                if (userInfo == null || TextUtils.isEmpty(userInfo.getRealname()) || TextUtils.isEmpty(userInfo.getIdentityNumber()) || TextUtils.isEmpty(userInfo.getStoreId())) {
                                    Intent intent = new Intent(getActivity(), RealNameActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("ENTEN_MODEL", 1);
                                    intent.putExtras(bundle);
                                    startActivityForResult(intent, 11);
                                } else {
                                    if (!myFlow.isPayDeposit()) {// 未交保证金
                                        // MyFlow carries both check results to the next screen, so
                                        // it can tell whether recharge is still needed after the
                                        // deposit.
                                        Intent intent = new Intent(getActivity(), PayDepositActivity.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putInt("ENTEN_MODEL", 1);
                                        bundle.putParcelable(MyFlow.TAG, myFlow);
                                        intent.putExtras(bundle);
                                        startActivityForResult(intent, 181);
                                    } else if (!myFlow.isRecharge()) {// 余额不足0
                                        Intent intent = new Intent(getActivity(), RechargeActivity.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putInt("ENTEN_MODEL", 1);
                                        bundle.putParcelable(MyFlow.TAG, myFlow);
                                        intent.putExtras(bundle);
                                        startActivityForResult(intent, 182);
                                    } else {// 交了保证金,余额大于0,添加车辆
                                        // This scanner launch shares request code 121 with the add
                                        // button, so its result goes through the same
                                        // onActivityResult branch.
                                        Intent intent = new Intent(getActivity(), CaptureActivity.class);
                                        startActivityForResult(intent, 121);

                                    }
                                }

                            }
                        })
        );
    }


    /**
     * Drops the Bluetooth link only when another vehicle is selected. If no vehicle is stored as
     * current, nothing is disconnected.
     */
    private void disConnectBt(final String ueSn) {
        final UeInfo ueInfo = WisdomFennonorApplication.getCurrentUeInfo(getContext());
        if (ueInfo != null && !ueSn.equals(ueInfo.getUeSn())) {
            WisdomFennonorApplication.getRkBluetoothClient(getContext()).disconnect();
        }
    }


    /**
     * 清除车辆的其他使用者
     */
    private void clearOtherUser(String ueSn) {
        // Reads a static connection flag kept by UeContentFragment. When it is false, no request
        // is sent and only a notice is shown.
        if (UeContentFragment.isConnected) {
            Observable<Response<ResponseBody>> observable =
                    RKServices.getUeService().clearOtherUser(getContext(), ueSn)
                            .subscribeOn(Schedulers.io())
                            .doOnSubscribe(() -> {
                                showProgressDialog("清除其他使用者中..");
                            })
                            .observeOn(AndroidSchedulers.mainThread());
            Subscription subscription = observable
                    .subscribe(new Subscriber<Response<ResponseBody>>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            cancelProgressDialog();
                            ToastUtil.showInfoToast(PickEbikeFragment.this.getActivity(), getString(R.string.net_exception), ToastUtil.Position.TOP);
                        }

                        @Override
                        public void onNext(Response<ResponseBody> response) {
                            cancelProgressDialog();
                            // Here HTTP 200 is the only success code. Other responses show the
                            // ErrorResp message when one can be parsed.
                            if (response != null && response.code() == 200) {
                                ToastUtil.showInfoToast(PickEbikeFragment.this.getActivity(), "已成功清除该车辆的其他使用者", ToastUtil.Position.TOP);
                            } else if (response != null) {
                                ErrorResp errorResp = new ErrorResp(response);
                                if (errorResp.getError() != null) {
                                    ToastUtil.showInfoToast(PickEbikeFragment.this.getActivity(), errorResp.getError().getMsg(), ToastUtil.Position.TOP);
                                } else {
                                    ToastUtil.showInfoToast(PickEbikeFragment.this.getActivity(), getString(R.string.net_exception), ToastUtil.Position.TOP);
                                }
                            } else {
                                ToastUtil.showInfoToast(PickEbikeFragment.this.getActivity(), getString(R.string.net_exception), ToastUtil.Position.TOP);
                            }
                        }
                    });
            addSub(subscription);
        } else {
            new AlertDialogWrapper.Builder(getContext())
                    .setTitle(getString(R.string.please_note))
                    .setMessage("请确认与该车辆处于连接状态时再进行该操作")
                    .setPositiveButton(R.string.confirm,
                            (dialog, which) -> dialog.dismiss())
                    .show();
        }
    }

    /**
     * 加载缓存的列表
     */
    private void loadList() {
        // Reads the list from the cache source first for a quick display. A cache error or an
        // unusable result falls through to loadFromServer.
        Subscription subscription =
                RKServices.getUserService().getUEList(getActivity(), 0, 999, DataSource.CACHE)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<UeListResp>() {
                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable e) {
                                loadFromServer();
                            }

                            @Override
                            public void onNext(UeListResp ueListResp) {
                                if (ueListResp != null && ueListResp.getState() == 0 && ueListResp.getData5() != null) {
                                    carList = ueListResp.getData5();
                                    // 刷新列表
                                    refreshListView();
                                    // After the cached list is shown, a server reload follows 800
                                    // ms later, but only while the fragment is still attached and
                                    // visible.
                                    new Handler().postDelayed(() -> {
                                        if (PickEbikeFragment.this.getActivity() != null && isVisible()) {
                                            loadFromServer();
                                        }
                                    }, 800);
                                } else {
                                    loadFromServer();
                                }
                            }
                        });
        addSub(subscription);
    }

    /**
     * 从服务器加载列表
     */
    private void loadFromServer() {
        // Reloads silently: it does not show the refresh spinner, set a chosen vehicle or close
        // the picker. An empty server list clears the stored current vehicle.
        Subscription subscription =
                RKServices.getUserService().getUEList(getActivity(), 0, 999, DataSource.SERVER)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<UeListResp>() {
                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable e) {
                                if (getActivity() != null) {
                                    ptrLayout.setRefreshing(false);
                                    ToastUtil.showInfoToast(PickEbikeFragment.this.getActivity(), getString(R.string.net_exception), ToastUtil.Position.TOP);
                                }
                            }

                            @Override
                            public void onNext(UeListResp ueListResp) {
                                ptrLayout.setRefreshing(false);
                                if (ueListResp != null && ueListResp.getState() == 0 && ueListResp.getData5() != null) {
                                    carList = ueListResp.getData5();

                                    // An empty list clears the current vehicle. refreshListView
                                    // then sees the empty list and closes the picker.
                                    if (ueListResp.getData5().size() == 0) {
                                        WisdomFennonorApplication.setCurrentUeInfo(getContext(), null);
                                    }
                                    refreshListView();
                                } else if (ueListResp != null && !TextUtils.isEmpty(ueListResp.getMessage())) {
                                    ToastUtil.showInfoToast(PickEbikeFragment.this.getActivity(), ueListResp.getMessage(), ToastUtil.Position.TOP);
                                } else {
                                    ToastUtil.showInfoToast(PickEbikeFragment.this.getActivity(), getString(R.string.net_exception), ToastUtil.Position.TOP);
                                }
                            }
                        });
        addSub(subscription);
    }

    /**
     * Server reload used after pull-to-refresh, add and delete. When ueSn is given, the matching
     * entry becomes current, and when loadAfterAddEbike is set, the picker closes after the list
     * is refreshed.
     */
    private void loadListFromServer(final SwipeRefreshLayout swipeRefreshLayout, final String ueSn) {
        Subscription subscription =
                RKServices.getUserService().getUEList(getContext(), 0, 999, DataSource.SERVER)
                        .subscribeOn(Schedulers.io())
                        .doOnSubscribe(() -> {
                            // Runs on the main thread because of the later
                            // subscribeOn(mainThread), so it can touch the view.
                            swipeRefreshLayout.setRefreshing(true);
                        })
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<UeListResp>() {
                            @Override
                            public void onCompleted() {
                                // Stopping the spinner here as well as in onNext and onError keeps
                                // it from spinning if no item is delivered.
                                swipeRefreshLayout.setRefreshing(false);
                            }

                            @Override
                            public void onError(Throwable e) {
                                cancelProgressDialog();
                                swipeRefreshLayout.setRefreshing(false);
                                loadAfterAddEbike = false;
                                ToastUtil.showInfoToast(PickEbikeFragment.this.getActivity(), getString(R.string.net_exception), ToastUtil.Position.TOP);
                            }

                            @Override
                            public void onNext(UeListResp ueListResp) {
                                cancelProgressDialog();
                                swipeRefreshLayout.setRefreshing(false);
                                if (ueListResp != null && ueListResp.getState() == 0) {
                                    carList = ueListResp.getData5();
                                    // Serials are compared without regard to case. If several
                                    // entries match, the last one stays current because the loop
                                    // does not break.
                                    if (!TextUtils.isEmpty(ueSn) && carList != null) {
                                        for (UeInfo ueInfo : carList) {
                                            if (ueSn.equalsIgnoreCase(ueInfo.getUeSn())) {
                                                WisdomFennonorApplication.setCurrentUeInfo(getActivity(), ueInfo);
                                            }
                                        }

                                    }

                                    refreshListView();

                                    // The flag is consumed here so that a later plain refresh does
                                    // not close the picker.
                                    if (loadAfterAddEbike) {
                                        loadAfterAddEbike = false;
                                        RkFragmentUtils.removeFragment(PickEbikeFragment.this);
                                        EventBus.getDefault().post(new MessageEvent("CLOSE_PICKEBIKE_FRAGMENT"));
                                        EventBus.getDefault().post(new MessageEvent("REFRESH_CURRENT_UE_FROM_CACHE"));
                                    }
                                } else if (ueListResp != null && !TextUtils.isEmpty(ueListResp.getMessage())) {
                                    // Every failure path clears the flag so that it does not close
                                    // the picker on some unrelated refresh later.
                                    loadAfterAddEbike = false;
                                    ToastUtil.showInfoToast(PickEbikeFragment.this.getActivity(), ueListResp.getMessage(), ToastUtil.Position.TOP);
                                } else {
                                    loadAfterAddEbike = false;
                                    ToastUtil.showInfoToast(PickEbikeFragment.this.getActivity(), getString(R.string.net_exception), ToastUtil.Position.TOP);
                                }
                            }
                        });
        addSub(subscription);
    }

    /**
     * 刷新列表
     */
    private void refreshListView() {
        // An empty or missing list closes the picker and asks listeners to reload the current
        // vehicle, so nothing below runs with an empty list.
        if (carList == null || carList.size() == 0) {
            this.onBackPressed();
            EventBus.getDefault().post(new MessageEvent("REFRESH_CURRENT_UE_FROM_CACHE"));
            return;
        }
        Rect rect = new Rect();
        // The visible display frame leaves out the system bars, so the height limit fits the
        // usable window area.
        getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        int itemHeight = getResources().getDimensionPixelOffset(R.dimen.vertical_height_72);
        int headerHeight = getResources().getDimensionPixelOffset(R.dimen.vertical_height_48);
        int footerHeight = getResources().getDimensionPixelOffset(R.dimen.vertical_height_53);
        // The button row is one button height plus the horizontal padding on both sides. For
        // example, 144 + 2 × 48 = 240 px.
        int buttonContainerHeight = getResources().getDimensionPixelOffset(R.dimen.vertical_height_48) + getResources().getDimensionPixelOffset(R.dimen.horizontal_padding) * 2;

        int listViewMaxHeight;
        // The statistics mode has no button row, so its list may use that space too. With a frame
        // height of 2000, a header of 144, a footer of 159 and a button row of 240, the limit is
        // 1697 in statistics mode and 1457 in home mode.
        if (getArguments().getInt(PICK_MODEL_KEY, PICK_MODEL_HOME_UE_LIST) == PICK_MODEL_STATISTICS_UE_LIST) {
            listViewMaxHeight = rect.height() - headerHeight - footerHeight;
        } else {
            listViewMaxHeight = rect.height() - headerHeight - footerHeight - buttonContainerHeight;
        }


        if (carList.size() > 0) {
            ptrLayout.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams layoutParams = ptrLayout.getLayoutParams();
            // The height is the item count times the item height, capped at the limit. With items
            // of 216 px, 3 vehicles give 648, while 8 vehicles give 1728, which is capped to 1457
            // in home mode.
            int newHeight = carList.size() * itemHeight > listViewMaxHeight ? listViewMaxHeight : carList.size() * itemHeight;
            if (layoutParams.height != newHeight) {
                layoutParams.height = newHeight;
                ptrLayout.setLayoutParams(layoutParams);
                if (firstLoad) {
                    firstLoad = false;
                    // Places the container above its final position by the list height plus the
                    // button row, then animates it down to y = 0.
                    ebikeListContainer.setY(-(layoutParams.height + buttonContainerHeight));
                    ebikeListContainer.animate().y(0);
                }
            }
        } else {
            ptrLayout.setVisibility(View.GONE);
            if (firstLoad) {
                firstLoad = false;
                ebikeListContainer.setY(-buttonContainerHeight);
                ebikeListContainer.animate().y(0);
            }
        }
        // The adapter is created once with the mode and the list. Later loads only swap in the new
        // list and notify the adapter.
        if (listViewAdapter == null) {
            listViewAdapter = new ListViewAdpter(getActivity(), carList, getArguments().getInt(PICK_MODEL_KEY, PICK_MODEL_HOME_UE_LIST));
            listView.setAdapter(listViewAdapter);
        } else {
            listViewAdapter.setListItems(carList);
            listViewAdapter.notifyDataSetChanged();
        }
        UeInfo currentUeInfo = WisdomFennonorApplication.getCurrentUeInfo(getContext());
        // If the stored current vehicle is in the new list, it stays current. Otherwise, including
        // when none is stored, the first entry becomes current and listeners are told to reload
        // it. For example, after deleting the current vehicle from a list of two, the remaining
        // vehicle is selected.
        boolean setFirstAsUeInfo = true;
        if (currentUeInfo != null) {
            for (UeInfo item : carList) {
                if (item.getUeSn().equals(currentUeInfo.getUeSn())) {
                    setFirstAsUeInfo = false;
                    break;
                }
            }
        }
        if (setFirstAsUeInfo) {
            WisdomFennonorApplication.setCurrentUeInfo(getActivity(), carList.get(0));
            EventBus.getDefault().post(new MessageEvent("REFRESH_CURRENT_UE_FROM_CACHE"));
        }
    }
}
