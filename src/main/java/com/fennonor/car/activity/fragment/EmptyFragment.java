/*
 * Lets the user bind a bike by scanning its code. Tapping bindUe checks login and camera
 * permission and opens the scanner. onActivityResult then hands the scanned serial to
 * getEbikeInfo, which branches on the bike's rental flag: non-rental bikes are bound through
 * addEbike, and rental bikes go through checkAccountInfo. checkAccountInfo walks the user through
 * the real-name, deposit and recharge screens before scanning again. A successful bind and
 * pull-to-refresh both post a REFRESH_CURRENT_UE event on EventBus for other screens to reload,
 * and the message badge view is registered with the application's BadgeBus only while the fragment
 * is resumed.
 */
package com.fennonor.car.activity.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.google.zxing.client.android.CaptureActivity;
import com.dalbetia.rkserverapi.RKServices;
import com.dalbetia.rkserverapi.common.DataSource;
import com.dalbetia.rkserverapi.model.AccountDetail;
import com.dalbetia.rkserverapi.model.EbikeInfo;
import com.dalbetia.rkserverapi.model.UserInfo;
import com.dalbetia.rkserverapi.resp.ErrorResp;
import com.fennonor.car.R;
import com.fennonor.car.WisdomFennonorApplication;
import com.fennonor.car.activity.PayDepositActivity;
import com.fennonor.car.activity.RealNameActivity;
import com.fennonor.car.activity.RechargeActivity;
import com.fennonor.car.activity.UserDetailActivity;
import com.fennonor.car.model.AccountCheck;
import com.fennonor.car.model.MessageEvent;
import com.fennonor.car.model.MyFlow;
import com.fennonor.car.permission.ObtainPermissionCallback;
import com.fennonor.car.permission.RkPermission;
import com.fennonor.car.utils.BadgeBus;
import com.fennonor.car.utils.LoginManager;
import com.fennonor.car.utils.ToastUtil;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

public class EmptyFragment extends BaseFragment {
  /**
   * Extras key; each screen opened from the rental-account flow receives the value 1 under it.
   */
  public static final String ENTEN_MODEL = "ENTEN_MODEL";
  public static final int REQUEST_CODE_CAMERA = 101;
  public static final int REQUEST_CODE_CAMERA_PERMISSION_SETTING = 117;

  @BindView(R.id.toolbar) Toolbar toolbar;
  @BindView(R.id.bindUe) LinearLayout bindUe;
  @BindView(R.id.ptr_layout) SwipeRefreshLayout ptrLayout;
  @BindView(R.id.msgBtn) ImageView msgBtn;
  @BindView(R.id.msgBadge) View msgBadge;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_empty, container, false);
    // Fills the @BindView fields from the inflated view; they stay null until this runs, so it
    // must come before any use of them below.
    ButterKnife.bind(this, view);

    initToolbar(toolbar);
    ptrLayout.setColorSchemeResources(R.color.gplus_color_1,R.color.gplus_color_2
        ,R.color.gplus_color_3,R.color.gplus_color_4);
    // The spinner is stopped right after posting, so it does not wait for whichever screens handle
    // the refresh event.
    ptrLayout.setOnRefreshListener(() -> { EventBus.getDefault().post(new MessageEvent("REFRESH_CURRENT_UE"));ptrLayout.setRefreshing(false); });

    bindUe.setOnClickListener(v -> {
      // Returns quietly when not logged in; LoginManager is given the parent fragment, not this
      // one.
      if(!LoginManager.isLogin(getParentFragment())) {
        return;
      }
      // The scanner opens only after the camera permission is granted. The two message strings are
      // passed to the permission helper for the refused and rationale cases.
      new RkPermission.Builder(this)
          .permissions(Manifest.permission.CAMERA)
          .noPermissionMsg(getString(R.string.permission_camera_refuse_tips))
          .rationaleMsg(getString(R.string.permission_camera_rationale_tips))
          .obtainPermissionCallback(new ObtainPermissionCallback() {
            @Override
            public void onPermissionsGranted() {
              Intent intent = new Intent(getActivity(), CaptureActivity.class);
              Bundle extras = new Bundle();
              // KEY_SCAN_MODEL true is sent only on this path; the scanner launches in
              // checkAccountInfo and checkAccount send no extras.
              extras.putBoolean("KEY_SCAN_MODEL", true);
              intent.putExtras(extras);
              // Request 121 is the only code onActivityResult acts on; the scanned serial comes
              // back in the RESULT extra.
              startActivityForResult(intent, 121);
            }
          })
          .obtain();
    });
    return view;
  }

  @Override
  public void onResume() {
    super.onResume();
    // Adds the badge view while the fragment is visible; onPause removes the same view, so the two
    // calls must stay paired.
    BadgeBus badgeBus = WisdomFennonorApplication.getBadgeBus(getContext());
    if (badgeBus != null) {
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

  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode,resultCode,data);
    switch (requestCode) {
      case 121:
        // A cancelled or failed scan falls through with nothing done.
        if (resultCode == Activity.RESULT_OK) {
          // A non-empty RESULT is taken as the bike serial; an OK result without it only triggers
          // a refresh of the other screens.
          if (data!= null && !TextUtils.isEmpty(data.getStringExtra("RESULT"))) {
            String ebikeSn = data.getStringExtra("RESULT");
            getEbikeInfo(ebikeSn);
          } else {
            dispatchEvent();
          }
        }
        break;
      default:
        break;
    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
  }

  /**
   * 回调多个界面刷新
   */
  private void dispatchEvent(){
    EventBus.getDefault().post(new MessageEvent("REFRESH_CURRENT_UE"));
  }

  /**
   * 获取车辆信息
   * @param ebikeSn
   */
  private void getEbikeInfo(String ebikeSn){
    // The request runs on io because, in RxJava 1, the subscribeOn nearest the source wins. The
    // later main-thread subscribeOn makes doOnSubscribe, and so the progress dialog, run on the
    // main thread.
    addSub(RKServices.getUeService().getEbikeInfo(getActivity(),ebikeSn).subscribeOn(Schedulers.io())
        .doOnSubscribe(new Action0() {
          @Override
          public void call() {
            showProgressDialog(getActivity(),"检查车辆信息中");
          }
        })
        .subscribeOn(AndroidSchedulers.mainThread())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Subscriber<EbikeInfo>() {
          @Override
          public void onCompleted() {
          }

          @Override
          public void onError(Throwable e) {
            // Both the error and the onNext paths cancel the dialog shown in doOnSubscribe;
            // onCompleted does nothing.
            cancelProgressDialog();
            ToastUtil.showInfoToast(getActivity(),getString(R.string.net_exception), ToastUtil.Position.TOP);
          }

          @Override
          public void onNext(EbikeInfo ebikeInfo) {
            cancelProgressDialog();
            if (ebikeInfo!=null) {
              // Rental flag 0 binds the bike straight away with the scanned serial, 1 starts the
              // account checks, and any other value only shows a notice dialog.
              if (ebikeInfo.getRentalFlag() == 0) {//非租赁车
                 addEbike(ebikeSn);
              } else if (ebikeInfo.getRentalFlag() == 1) {//租赁车
                 checkAccountInfo();
              } else {
                new AlertDialogWrapper.Builder(getActivity())
                    .setTitle(getString(R.string.please_note))
                    .setMessage("未知类型车辆")
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                      @Override public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                      }
                    })
                    .show();
              }
            } else {
              ToastUtil.showInfoToast(getActivity(),getString(R.string.net_exception), ToastUtil.Position.TOP);
            }
          }
        }));
  }

  /**
   * 绑定非租赁车
   * @param ebikeSn
   */
  private void addEbike(String ebikeSn) {
    // Binds with the fixed model name defaultModel. The response is read by status code, so a
    // server rejection arrives in onNext rather than onError.
    addSub(RKServices.getUeService().addUserEbike(getActivity(),ebikeSn,"defaultModel").subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Response<ResponseBody>>() {
      @Override
      public void onCompleted() {

      }

      @Override
      public void onError(Throwable e) {
        ToastUtil.showInfoToast(getActivity(),getString(R.string.net_exception), ToastUtil.Position.TOP);
      }

      @Override
      public void onNext(Response<ResponseBody> responseBodyResponse) {

        // Only HTTP 201 counts as success; a 200, for example, still goes to the error branch.
        if (responseBodyResponse!=null && responseBodyResponse.code() == 201){
          dispatchEvent();
        }else {
          if(responseBodyResponse!=null){
            // The error body is parsed into ErrorResp. When it carries an error, its message is
            // shown in a non-cancelable dialog that must be closed with the button; otherwise a
            // generic network toast appears.
            ErrorResp errorResp = new ErrorResp(responseBodyResponse);
            if(errorResp!=null&&errorResp.getError()!=null){
              new AlertDialogWrapper.Builder(getActivity())
                  .setTitle("温馨提示")
                  .setCancelable(false)
                  .setMessage(errorResp.getError().getMsg())
                  .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                      dialog.dismiss();
                    }
                  })
                  .show();
            }else{
              ToastUtil.showInfoToast(getActivity(),getString(R.string.net_exception), ToastUtil.Position.TOP);
            }
          }else{
            ToastUtil.showInfoToast(getActivity(),getString(R.string.net_exception), ToastUtil.Position.TOP);
          }

        }
      }
    }));

  }


  /**
   * 检查是否可以扫描租赁车
   */
  private void checkAccountInfo(){
    // zip waits for both the user detail and account detail requests, both read from the server,
    // and emits one AccountCheck pairing them. If either request fails, onError runs and nothing
    // is emitted.
    addSub(Observable.zip(RKServices.getUserService().getUserDetail(getActivity(), DataSource.SERVER), RKServices.getPayService().getAccountDetail(getActivity(),DataSource.SERVER), new Func2<UserInfo, AccountDetail,AccountCheck>() {
      @Override
      public AccountCheck call(UserInfo userInfo, AccountDetail accountDetail) {
        AccountCheck accountCheck = new AccountCheck();
        accountCheck.setUserInfo(userInfo);
        accountCheck.setAccountDetail(accountDetail);
        return accountCheck;
      }
    }).subscribeOn(Schedulers.io())
        .doOnSubscribe(new Action0() {
          @Override
          public void call() {
            showProgressDialog(getActivity(),"检查账户中");
          }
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
            ToastUtil.showInfoToast(getActivity(),getString(R.string.net_exception), ToastUtil.Position.TOP);
          }

          @Override
          public void onNext(AccountCheck accountCheck) {
            cancelProgressDialog();
            UserInfo userInfo = accountCheck.getUserInfo();
            AccountDetail accountDetail = accountCheck.getAccountDetail();
            MyFlow myFlow = new MyFlow();
              // No account detail, or security money of zero or less, counts as deposit not paid.
              if (accountDetail == null || accountDetail.getSecurityMoney() <= 0) {//未缴纳保证金
                myFlow.setPayDeposit(false);
              } else {//已缴纳保证金
                myFlow.setPayDeposit(true);
              }
              // The balance sums the unlock, ordinary and virtual balances, so 0 + 0 + 5 gives 5
              // and counts as recharged; a missing account gives 0.
              float balance = accountDetail != null ? accountDetail.getUnlockBalance() + accountDetail.getBalance() + accountDetail.getVirtualBalance() : 0;
              if (accountDetail == null || balance <= 0) {//未充值
                myFlow.setRecharge(false);
              } else {//已充值
                myFlow.setRecharge(true);
              }

            // Checks run in a fixed order: real name, then deposit, then recharge, and only the
            // first unmet one opens its screen. Real name needs the name, identity number and
            // store id all non-empty.
            if(userInfo==null|| TextUtils.isEmpty(userInfo.getRealname())||TextUtils.isEmpty(userInfo.getIdentityNumber())||TextUtils.isEmpty(userInfo.getStoreId())){//未实名
              Intent intent = new Intent(getActivity(), RealNameActivity.class);
              Bundle bundle = new Bundle();
              bundle.putInt(ENTEN_MODEL, 1);
              intent.putExtras(bundle);
              startActivityForResult(intent,11);
            }else {//已实名

              if (!myFlow.isPayDeposit()) {//未缴纳保证金
                Intent intent = new Intent(getActivity(), PayDepositActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt(ENTEN_MODEL, 1);
                // The computed flags go to the deposit and recharge screens as a parcelable under
                // MyFlow.TAG; the real-name screen gets only ENTEN_MODEL.
                bundle.putParcelable(MyFlow.TAG, myFlow);
                intent.putExtras(bundle);
                startActivityForResult(intent, 181);
              } else {

                if (!myFlow.isRecharge()) {//未充值
                  Intent intent = new Intent(getActivity(), RechargeActivity.class);
                  Bundle bundle = new Bundle();
                  bundle.putInt(ENTEN_MODEL, 1);
                  bundle.putParcelable(MyFlow.TAG, myFlow);
                  intent.putExtras(bundle);
                  startActivityForResult(intent, 182);
                } else {//扫描用车
                  Intent intent = new Intent(getActivity(), CaptureActivity.class);
                  // With every check met, the scanner reopens under request 121, so its result
                  // again passes through getEbikeInfo.
                  startActivityForResult(intent, 121);
                }
              }
            }
          }
        }));
  }

  /**
   * 检查账号是否可以间距扫描用车
   */
  private void checkAccount(){
    // Requires a phone number, then both a deposit and a balance, before opening the scanner; each
    // unmet step offers a dialog leading to the matching screen.
    addSub(RKServices.getUserService().getUserDetail(getActivity(), DataSource.SERVER).subscribeOn(Schedulers.io())
        .doOnSubscribe(new Action0() {
          @Override
          public void call() {
            showProgressDialog(getActivity(),"检查账户中");
          }
        })
        .subscribeOn(AndroidSchedulers.mainThread())
        .observeOn(AndroidSchedulers.mainThread())
        .map(new Func1<UserInfo, Boolean>() {
          @Override
          public Boolean call(UserInfo userInfo) {
            // 未验证手机号码,先验证手机号码
            if (userInfo == null || TextUtils.isEmpty(userInfo.getPhoneNumber())) {
              cancelProgressDialog();
              new AlertDialogWrapper.Builder(getActivity())
                  .setTitle(getString(R.string.please_note))
                  .setMessage("为了更好的服务于您，您还需要设置手机号码后才能扫码用车。是否前往设置手机号码？")
                  .setPositiveButton(R.string.goforward, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                      dialog.dismiss();
                      Intent intent = new Intent(getActivity(), UserDetailActivity.class);
                      startActivityForResult(intent, 11);
                    }
                  })
                  .setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                      dialog.dismiss();
                    }
                  })
                  .show();
              return false;
            } else {
              return true;
            }
          }
        })
        .observeOn(Schedulers.io())
        .flatMap(new Func1<Boolean, Observable<AccountDetail>>() {
          @Override
          public Observable<AccountDetail> call(Boolean validate) {
            // false becomes an empty stream, so the subscriber only receives onCompleted, which
            // does nothing.
            return validate ? RKServices.getPayService().getAccountDetail(getActivity(), DataSource.SERVER):Observable.<AccountDetail>empty();
          }
        })
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Subscriber<AccountDetail>() {
          @Override
          public void onCompleted() {
            
          }

          @Override
          public void onError(Throwable e) {
            cancelProgressDialog();
            ToastUtil.showInfoToast(getActivity(),getString(R.string.net_exception), ToastUtil.Position.TOP);
          }

          @Override
          public void onNext(AccountDetail accountDetail) {
            cancelProgressDialog();
            if (accountDetail!=null){
              // Both the balance and the security money must be positive to go straight to
              // scanning.
              if (!(accountDetail.getBalance() > 0 && accountDetail.getSecurityMoney() > 0)) {
                int flag = 0;
                String message;
                // The deposit is checked before the balance, so an account with neither gets flag
                // 2 and the deposit prompt; flag 1 means a deposit is present but there is no
                // balance.
                if (accountDetail.getSecurityMoney() <= 0) {
                  flag = 2;
                  message = "由于您的账户没有押金，需要缴纳押金后才能扫码用车。是否前往缴纳押金？";
                } else if (accountDetail.getBalance() <= 0) {
                  flag = 1;
                  message = "由于您的账户没有余额，需要充值余额后才能扫码用车。是否前往对余额进行充值？";
                } else {
                  message = "未知异常";
                }
                final int finalFlag = flag;
                new AlertDialogWrapper.Builder(getActivity())
                    .setTitle(getString(R.string.please_note))
                    .setMessage(message)
                    .setPositiveButton(R.string.goforward, new DialogInterface.OnClickListener() {
                      @Override public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // A flag left at 0 only dismisses the dialog.
                        if (finalFlag == 1) {
                          Intent intent = new Intent(getActivity(), RechargeActivity.class);
                          startActivityForResult(intent,182);
                        } else if (finalFlag == 2) {
                          Intent intent = new Intent(getActivity(), PayDepositActivity.class);
                          startActivityForResult(intent,181);
                        }
                      }
                    })
                    .setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
                      @Override public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                      }
                    })
                    .show();
              } else {
                Intent intent = new Intent(getActivity(), CaptureActivity.class);
                startActivityForResult(intent,121);
              }
            } else {
              ToastUtil.showInfoToast(getActivity(),getString(R.string.net_exception), ToastUtil.Position.TOP);
            }
          }
        }));
  }
}
