/*
 * Shows the user's vehicles in a pull-to-refresh list and lets them pick one as the current
 * vehicle, delete one, clear its other users, or add one by scanning a code. On creation it
 * requests both a cached and a server copy of the list; a pull-down, a delete or a scan loads the
 * server copy again. Every accepted result replaces carList and passes through refreshListView,
 * which switches between the list layout and an empty layout and feeds the adapter. The current
 * vehicle is held by the application object: picking a row stores it and finishes, and a
 * successful reload after a scan returns RESULT_OK. Network calls run on the io scheduler, deliver
 * on the main thread and are registered through addSub.
 */
package com.fennonor.car.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.zxing.client.android.CaptureActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.dalbetia.rkserverapi.RKServices;
import com.dalbetia.rkserverapi.common.DataSource;
import com.dalbetia.rkserverapi.model.UeInfo;
import com.dalbetia.rkserverapi.resp.BaseResp;
import com.dalbetia.rkserverapi.resp.ErrorResp;
import com.dalbetia.rkserverapi.resp.UeListResp;
import com.fennonor.car.R;
import com.fennonor.car.WisdomFennonorApplication;
import com.fennonor.car.activity.fragment.UeContentFragment;
import com.fennonor.car.content.RealmManager;
import com.fennonor.car.permission.ObtainPermissionCallback;
import com.fennonor.car.permission.RkPermission;
import com.fennonor.car.po.UeCacheInfo;
import com.fennonor.car.utils.ToastUtil;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Response;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.schedulers.Schedulers;

public class UeListActivity extends BaseActivity {
    public final static int REQUEST_CODE_CAMERA = 102;
    /**
     * Request code for the app-details settings screen that startToSettingPermission opens.
     */
    public static final int REQUEST_CODE_CAMERA_PERMISSION_SETTING = 117;

    /**
     * Vehicles now shown. It is null until the first successful load, each accepted response
     * replaces it whole, and the adapter shares it by reference.
     */
    private List<UeInfo> carList;

    /**
     * Created by the first refreshListView call and reused after that.
     */
    private ListViewAdpter listViewAdapter;

    /**
     * Holder of the row whose selection icon is visible, so that a new pick can hide the old icon.
     * The adapter also updates it while drawing rows.
     */
    private ListViewAdpter.ViewHolder curViewHolder;

    @BindView(R.id.listView)
    ListView listView;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.addUeBtn)
    Button addUeBtn;
    /**
     * ptrLayout wraps the list and emptyLayout replaces it when there are no vehicles, so a
     * pull-down reloads in both states.
     */
    @BindView(R.id.ptr_layout)
    SwipeRefreshLayout ptrLayout;
    @BindView(R.id.empty_layout)
    SwipeRefreshLayout emptyLayout;

    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    private DisplayImageOptions options;

    /**
     * Set by a long press and cleared by the next item click, which it suppresses.
     */
    private boolean itemLongClick = false;

    /**
     * Static, so it is shared by every instance. It is set when the scanner returns a bound
     * serial, and the next server load clears it; if that load succeeds, it sets RESULT_OK and
     * finishes.
     */
    public static boolean loadAfterAddEbike;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ue_list);
        ButterKnife.bind(this);
        initToolbar(toolbar);

        // Each layout passes itself to the reload, so the indicator the user pulled is the one
        // that spins and then stops.
        ptrLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                loadListFromServer(ptrLayout, null);
            }
        });
        ptrLayout.setColorSchemeResources(R.color.gplus_color_1, R.color.gplus_color_2, R.color.gplus_color_3, R.color.gplus_color_4);

        emptyLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                loadListFromServer(emptyLayout, null);
            }
        });
        emptyLayout.setColorSchemeResources(R.color.gplus_color_1, R.color.gplus_color_2, R.color.gplus_color_3, R.color.gplus_color_4);

        // Shows the car drawable while loading, for an empty URI and on failure, and caches images
        // in memory and on disk.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_car_img)
                .showImageForEmptyUri(R.drawable.ic_car_img)
                .showImageOnFail(R.drawable.ic_car_img)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();

        View listFooterView = LayoutInflater.from(this).inflate(R.layout.list_blank_footer, null);
        // The footer is not selectable, so the item listeners see only vehicle rows, and position
        // indexes carList directly.
        listView.addFooterView(listFooterView, null, false);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // a click that follows a long click is ignored
                if (!itemLongClick) {
                    final UeInfo ueInfo = carList.get(position);
                    // This runs before setCurrentUeInfo because it compares the tapped serial with
                    // the stored current one. Storing first would make them always equal and skip
                    // the disconnect.
                    disConnectBt(ueInfo.getUeSn());
                    WisdomFennonorApplication.setCurrentUeInfo(UeListActivity.this, ueInfo);
                    if (curViewHolder != null) {
                        curViewHolder.selectedIcon.setVisibility(View.GONE);
                    }
                    // The row view carries its ViewHolder as its tag, which getView sets.
                    ListViewAdpter.ViewHolder holder = (ListViewAdpter.ViewHolder) view.getTag();
                    holder.selectedIcon.setVisibility(View.VISIBLE);
                    curViewHolder = holder;
                    // Picking a vehicle ends the screen; the choice lives on in the application
                    // object.
                    finish();
                }
                // Reset on every click, so only the single click after a long press is skipped.
                itemLongClick = false;
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                itemLongClick = true;
                // Captured before the menu opens, so the dialogs act on the pressed row even if
                // carList is replaced meanwhile.
                final UeInfo deleteUeInfo = carList.get(position);
                new MaterialDialog.Builder(UeListActivity.this)
                        .items(R.array.delete_ue_lable)
                        .itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                // Menu index 0 deletes the vehicle and index 1 clears its other
                                // users, following the order of the delete_ue_lable array.
                                switch (which) {
                                    case 0:
                                        new AlertDialogWrapper.Builder(UeListActivity.this).setTitle(getString(R.string.delete_ue))
                                                .setMessage(getString(R.string.delete_ue_confirm, deleteUeInfo.getUeSn()))
                                                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                        // The first subscribeOn(io) runs the delete request.
                                                        // The later subscribeOn(mainThread) makes the
                                                        // doOnSubscribe progress dialog open on the main
                                                        // thread.
                                                        addSub(RKServices.getUeService().deleteUe(UeListActivity.this, deleteUeInfo.getUeSn())
                                                                .subscribeOn(Schedulers.io())
                                                                .doOnSubscribe(new Action0() {
                                                                    @Override
                                                                    public void call() {
                                                                        showProgressDialog(getString(R.string.delete_ing));
                                                                    }
                                                                })
                                                                .subscribeOn(AndroidSchedulers.mainThread())
                                                                .observeOn(AndroidSchedulers.mainThread())
                                                                .subscribe(new Subscriber<BaseResp>() {
                                                                    @Override
                                                                    public void onCompleted() {

                                                                    }

                                                                    @Override
                                                                    public void onError(Throwable throwable) {
                                                                        cancelProgressDialog();
                                                                        //网络错误
                                                                        ToastUtil.showInfoToast(UeListActivity.this, getString(R.string.net_exception), ToastUtil.Position.TOP);
                                                                    }

                                                                    @Override
                                                                    public void onNext(BaseResp baseResp) {
                                                                        cancelProgressDialog();
                                                                        // State 0 means success. Otherwise the server's
                                                                        // message is shown if it has one, and the generic
                                                                        // network error if not.
                                                                        if (baseResp != null && baseResp.getState() == 0) {
                                                                            ToastUtil.showInfoToast(UeListActivity.this, getString(R.string.delete_success), ToastUtil.Position.TOP);

                                                                            UeInfo sUeInfo = WisdomFennonorApplication.getCurrentUeInfo(UeListActivity.this);
                                                                            // Clearing the selection when the deleted vehicle
                                                                            // was the current one lets the adapter's redraw
                                                                            // auto-select row 0 if any rows remain.
                                                                            if (deleteUeInfo.getUeSn().equals(sUeInfo.getUeSn())) {
                                                                                WisdomFennonorApplication.setCurrentUeInfo(UeListActivity.this, null);
                                                                            }
                                                                            // Reloads with the indicator on ptrLayout, because
                                                                            // the list had rows when this one was pressed.
                                                                            loadListFromServer(ptrLayout, null);
                                                                        } else if (baseResp != null && !TextUtils.isEmpty(baseResp.getMessage())) {
                                                                            //业务错误
                                                                            ToastUtil.showInfoToast(UeListActivity.this, baseResp.getMessage(), ToastUtil.Position.TOP);
                                                                        } else {
                                                                            //网络错误
                                                                            ToastUtil.showInfoToast(UeListActivity.this, getString(R.string.net_exception), ToastUtil.Position.TOP);
                                                                        }
                                                                    }
                                                                }));
                                                    }
                                                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        }).show();
                                        break;
                                    // Clearing other users goes ahead only while a vehicle is
                                    // connected, which clearOtherUser checks.
                                    case 1:
                                        new AlertDialogWrapper.Builder(UeListActivity.this).setTitle(getString(R.string.please_note))
                                                .setMessage("是否确认要清除该车辆的其他使用者？")
                                                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                        clearOtherUser(deleteUeInfo.getUeSn());
                                                    }
                                                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        }).show();
                                        break;
                                }
                            }
                        }).show();
                // Returning false leaves the long press unconsumed, so the item click fires as
                // well; itemLongClick turns that click into a no-op.
                return false;
            }
        });

        addUeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The camera permission gates the scanner. Once it is granted, CaptureActivity
                // starts with AddUeActivity.CAPTURE_ACTIVITY, whose result onActivityResult reads.
                new RkPermission.Builder(UeListActivity.this).
                        permissions("android.permission.CAMERA")//添加权限
                        .noPermissionMsg(getString(R.string.permission_camera_refuse_tips))//无权限提示
                        .rationaleMsg(getString(R.string.permission_camera_rationale_tips))//再次申请权限提示
                        .obtainPermissionCallback(new ObtainPermissionCallback() {
                            @Override
                            public void onPermissionsGranted() {
                                Intent intent = new Intent();
                                intent.setClass(UeListActivity.this, CaptureActivity.class);
                                startActivityForResult(intent, AddUeActivity.CAPTURE_ACTIVITY);
                            }
                        })//安全拿到权限后执行的代码
                        .obtain();
            }
        });
        // Initial load from both the cache and the server.
        loadList();
    }

    /**
     * Disconnects the Bluetooth client when the picked vehicle differs from the stored current
     * one. Nothing happens when no vehicle is stored or the serials match.
     */
    private void disConnectBt(String currentUeSn) {
        UeInfo ueInfo = WisdomFennonorApplication.getCurrentUeInfo(this);
        if (ueInfo != null) {
            String ueSn = ueInfo.getUeSn();
            if (!currentUeSn.equals(ueSn)) {
                WisdomFennonorApplication.getRkBluetoothClient(this).disconnect();
            }
        }
    }

    private void clearOtherUser(String ueSn) {
        // Reads the connection flag that UeContentFragment holds statically. When it is false,
        // only an explanatory dialog is shown.
        if (UeContentFragment.isConnected) {
            addSub(RKServices.getUeService().clearOtherUser(this, ueSn)
                    .subscribeOn(Schedulers.io())
                    .doOnSubscribe(new Action0() {
                        @Override
                        public void call() {
                            // doOnSubscribe runs on the subscribing thread. With no mainThread
                            // subscribeOn after it, that is the caller's thread, here the UI
                            // thread of the confirm click.
                            showProgressDialog("清除其他使用者中..");
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<Response<ResponseBody>>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable throwable) {
                            cancelProgressDialog();
                            //网络错误
                            ToastUtil.showInfoToast(UeListActivity.this, getString(R.string.net_exception), ToastUtil.Position.TOP);
                        }

                        @Override
                        public void onNext(Response<ResponseBody> response) {
                            cancelProgressDialog();
                            // Success is judged by HTTP status 200 alone, not by a state field in
                            // the body.
                            if (response != null && response.code() == 200) {
                                //清除成功
                                ToastUtil.showInfoToast(UeListActivity.this, "已成功清除该车辆的其他使用者", ToastUtil.Position.TOP);
                            } else if (response != null) {
                                //业务错误
                                ErrorResp error = new ErrorResp(response);
                                // Other statuses are parsed into ErrorResp. Its message is shown
                                // when one was parsed, and the generic error otherwise.
                                if (error != null && error.getError() != null) {
                                    ToastUtil.showInfoToast(UeListActivity.this, error.getError().getMsg(), ToastUtil.Position.TOP);
                                } else {
                                    ToastUtil.showInfoToast(UeListActivity.this, getString(R.string.net_exception), ToastUtil.Position.TOP);
                                }
                            } else {
                                //网络错误
                                ToastUtil.showInfoToast(UeListActivity.this, getString(R.string.net_exception), ToastUtil.Position.TOP);
                            }
                        }
                    }));
        } else {
            new AlertDialogWrapper.Builder(this).setTitle(getString(R.string.please_note))
                    .setMessage("请确认与该车辆处于连接状态时再进行该操作")
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
        }
    }

    /**
     * Sends two requests with the same arguments, one to the cache and one to the server. Cache
     * failures and unusable cache results are ignored silently. Each accepted result replaces
     * carList, so the list ends up showing whichever response arrived last.
     */
    private void loadList() {
        addSub(RKServices.getUserService().getUEList(UeListActivity.this, 0, 999, DataSource.CACHE)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<UeListResp>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable throwable) {

                    }

                    @Override
                    public void onNext(UeListResp ueListResp) {
                        if (ueListResp != null && ueListResp.getState() == 0 && ueListResp.getData5() != null) {
                            carList = ueListResp.getData5();
                            refreshListView();
                        }
                    }
                }));

        // The server request keeps the ptrLayout indicator spinning while it runs.
        addSub(RKServices.getUserService().getUEList(UeListActivity.this, 0, 999, DataSource.SERVER)
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        ptrLayout.setRefreshing(true);
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<UeListResp>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        ptrLayout.setRefreshing(false);
                        //网络错误
                        ToastUtil.showInfoToast(UeListActivity.this, getString(R.string.net_exception), ToastUtil.Position.TOP);
                    }

                    @Override
                    public void onNext(UeListResp ueListResp) {
                        ptrLayout.setRefreshing(false);
                        if (ueListResp != null && ueListResp.getState() == 0
                                && ueListResp.getData5() != null) {
                            carList = ueListResp.getData5();
                            refreshListView();
                            // An empty server list clears the stored current vehicle, since no row
                            // can hold it.
                            if(ueListResp.getData5().size() == 0){
                                WisdomFennonorApplication.setCurrentUeInfo(getApplicationContext(), null);
                            }
                        } else if (ueListResp != null && !TextUtils.isEmpty(ueListResp.getMessage())) {
                            //业务错误
                            ToastUtil.showInfoToast(UeListActivity.this, ueListResp.getMessage(), ToastUtil.Position.TOP);
                        } else {
                            //网络错误
                            ToastUtil.showInfoToast(UeListActivity.this, getString(R.string.net_exception), ToastUtil.Position.TOP);
                        }
                    }
                }));

    }

    /**
     * Reloads from the server while the given layout's indicator spins. The progress dialog from
     * onActivityResult is closed on every outcome, and every failure path clears
     * loadAfterAddEbike.
     */
    private void loadListFromServer(final SwipeRefreshLayout swipeRefreshLayout, final String bindUeSn) {
        addSub(RKServices.getUserService().getUEList(UeListActivity.this, 0, 999, DataSource.SERVER)
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        swipeRefreshLayout.setRefreshing(true);
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<UeListResp>() {
                    @Override
                    public void onCompleted() {
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        cancelProgressDialog();
                        swipeRefreshLayout.setRefreshing(false);
                        loadAfterAddEbike = false;
                        //网络错误
                        ToastUtil.showInfoToast(UeListActivity.this, getString(R.string.net_exception), ToastUtil.Position.TOP);
                    }

                    @Override
                    public void onNext(UeListResp ueListResp) {
                        cancelProgressDialog();
                        swipeRefreshLayout.setRefreshing(false);
                        // Unlike loadList, an empty list does not clear the current vehicle.
                        if (ueListResp != null && ueListResp.getState() == 0
                                && ueListResp.getData5() != null) {
                            carList = ueListResp.getData5();
                            // When bindUeSn is set, the vehicle with that serial becomes current,
                            // matched ignoring case. The loop has no break, so the last match
                            // wins; for example, bindUeSn "ab12" selects a row with serial "AB12".
                            if (!TextUtils.isEmpty(bindUeSn)) {
                                for (UeInfo ueInfo : carList) {
                                    if (bindUeSn.equalsIgnoreCase(ueInfo.getUeSn())) {
                                        WisdomFennonorApplication.setCurrentUeInfo(UeListActivity.this, ueInfo);
                                    }
                                }
                            }
                            refreshListView();
                            // On the scan-add path, the screen returns RESULT_OK to its caller and
                            // closes once the new list is in place.
                            if (loadAfterAddEbike) {
                                loadAfterAddEbike = false;
                                UeListActivity.this.setResult(RESULT_OK);
                                UeListActivity.this.finish();
                            }
                        } else if (ueListResp != null && !TextUtils.isEmpty(ueListResp.getMessage())) {
                            loadAfterAddEbike = false;
                            //业务错误
                            ToastUtil.showInfoToast(UeListActivity.this, ueListResp.getMessage(), ToastUtil.Position.TOP);
                        } else {
                            loadAfterAddEbike = false;
                            //网络错误
                            ToastUtil.showInfoToast(UeListActivity.this, getString(R.string.net_exception), ToastUtil.Position.TOP);
                        }
                    }
                }));

    }

    /**
     * Requires carList to be non-null. For example, 3 vehicles show ptrLayout and hide
     * emptyLayout, while 0 vehicles do the reverse.
     */
    private void refreshListView() {
        if (carList.size() > 0) {
            ptrLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        } else {
            ptrLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
        if (listViewAdapter == null) {
            listViewAdapter = new ListViewAdpter(this, carList);
            listView.setAdapter(listViewAdapter);
        } else {
            // The existing adapter is pointed at the new list reference and told to redraw.
            listViewAdapter.listItems = carList;
            listViewAdapter.notifyDataSetChanged();
        }
    }

    public void startToSettingPermission() {
        // Opens this app's system details page, where the user can grant the camera permission by
        // hand.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        startActivityForResult(intent, REQUEST_CODE_CAMERA_PERMISSION_SETTING);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // displayedImages is static, so clearing it here lets images fade in again the next time
        // the screen opens.
        AnimateFirstDisplayListener.displayedImages.clear();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a scanner result carrying a BIND_UE_SN extra triggers a reload. A missing intent,
        // bundle or extra ends quietly.
        if (requestCode == AddUeActivity.CAPTURE_ACTIVITY) {
            if (data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    String ueSn = bundle.getString("BIND_UE_SN");
                    if (ueSn != null) {
                        loadAfterAddEbike = true;
                        showProgressDialog("加载车辆列表中");
                        // Spins the indicator of the layout in view: ptrLayout when the list has
                        // rows, emptyLayout when it is empty or not yet loaded.
                        if (carList != null && carList.size() > 0) {
                            loadListFromServer(ptrLayout, ueSn);
                        } else {
                            loadListFromServer(emptyLayout, ueSn);
                        }
                    }
                }
            }
        }
    }

    /**
     * An inner class over listItems, which refreshListView swaps out. Being inner lets it read and
     * set the activity's curViewHolder and use its resources.
     */
    public class ListViewAdpter extends BaseAdapter {
        private LayoutInflater listContainer;

        private List<UeInfo> listItems;

        public ListViewAdpter(Context context, List<UeInfo> cars) {
            listContainer = LayoutInflater.from(context);
            listItems = cars;
        }

        //获取数据的条数
        public int getCount() {
            return listItems.size();
        }

        //获取数据的id
        public long getItemId(int position) {
            // Row ids are positions, so they do not stay fixed when the list changes.
            return position;
        }

        public Object getItem(int position) {
            return listItems.get(position);
        }

        //每一行的视图
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            // Rows are recycled: a new row stores a fresh ViewHolder in its tag, and a reused row
            // takes its holder back from there.
            if (convertView == null) {
                convertView = listContainer.inflate(R.layout.ue_list_item, parent, false);
                vh = new ViewHolder(convertView);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            UeInfo ueInfo = listItems.get(position);
            UeCacheInfo ueCacheInfo = RealmManager.queryUeCacheInfo(ueInfo.getUeSn());
            // Takes the nickname from the local cache by serial, and falls back to the default
            // name string when none is cached or it is empty.
            String nickName = ueCacheInfo != null && !TextUtils.isEmpty(ueCacheInfo.getNickName())
                    ? ueCacheInfo.getNickName() : getString(R.string.zxc);
            vh.carName.setText(nickName);
            vh.carNum.setText(ueInfo.getUeSn());
            UeInfo preSelectedUeInfo = WisdomFennonorApplication.getCurrentUeInfo(getApplicationContext());
            // Marks the stored current vehicle. If none is stored, drawing row 0 auto-selects it
            // and saves it as current, and later rows compare against it. For example, with no
            // current vehicle and rows A and B, row 0 stores A and shows its icon, then row B
            // hides its icon. A stored vehicle that is not in the list shows no icon on any row.
            if (preSelectedUeInfo != null && !TextUtils.isEmpty(preSelectedUeInfo.getUeSn()) && preSelectedUeInfo.getUeSn().equals(ueInfo.getUeSn())) {
                vh.selectedIcon.setVisibility(View.VISIBLE);
                curViewHolder = vh;
            } else {
                if (position == 0 && preSelectedUeInfo == null) {
                    vh.selectedIcon.setVisibility(View.VISIBLE);
                    WisdomFennonorApplication.setCurrentUeInfo(getApplicationContext(), ueInfo);
                    curViewHolder = vh;
                } else {
                    vh.selectedIcon.setVisibility(View.GONE);
                }
            }
            convertView.setTag(vh);

            return convertView;
        }

        /**
         * ButterKnife fills these fields through the generated binding for this holder.
         */
        public class ViewHolder {
            @BindView(R.id.car_name)
            TextView carName;
            @BindView(R.id.car_num)
            TextView carNum;
            @BindView(R.id.selected)
            ImageView selectedIcon;

            public ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }
        }
    }

    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * A synchronized static list of URIs that have already faded in, shared across instances
         * until onDestroy clears it.
         */
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                // A 100 ms fade-in runs only for a URI's first completed load; later loads of the
                // same URI appear at once.
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 100);
                    displayedImages.add(imageUri);
                }
            }
        }
    }
}
