/*
 * Shows one e-bike store's details in a sliding-up panel and lets the user call the store or start
 * cycling navigation to it. The host sets the store through setEbikeStore before the view is
 * built, and fillView copies its fields into the bound views. onResume slides the panel up to an
 * anchor, popUpPercent, computed from screen height. The panel slide listener fades the toolbar in
 * above the anchor and removes the fragment once the panel fully collapses. Back presses and taps
 * on the faded area only collapse the panel, so that listener is the single exit path.
 */
package com.fennonor.car.activity.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.blankj.utilcode.util.FragmentUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.dalbetia.rkserverapi.model.EbikeStore;
import com.sothree.slidinguppanel.SlidingUpPanelAccess;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.fennonor.car.R;
import com.fennonor.car.activity.MainActivity;
import com.fennonor.car.model.Gps;
import com.fennonor.car.permission.ObtainPermissionCallback;
import com.fennonor.car.permission.RkPermission;
import com.fennonor.car.utils.AndroidTools;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class EbikeStoreDetailFragment extends BackHandledFragment implements View.OnClickListener {
    private static final String TAG = "EbikeListFragment";
    @BindView(R.id.sliding_layout)
    SlidingUpPanelLayout mLayout;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.headImage)
    CircleImageView headImage;
    @BindView(R.id.tvName)
    TextView tvName;
    @BindView(R.id.tvBrand)
    TextView tvBrand;
    @BindView(R.id.tvEbikeStoreType)
    TextView tvEbikeStoreType;
    @BindView(R.id.tvBusinessTime)
    TextView tvBusinessTime;
    @BindView(R.id.tvAddress)
    TextView tvAddress;
    @BindView(R.id.contact)
    TextView contact;
    @BindView(R.id.tv_phone)
    TextView tv_phone;
    @BindView(R.id.addressLayout)
    LinearLayout addressLayout;
    @BindView(R.id.phoneLayout)
    LinearLayout phoneLayout;

    /**
     * Anchor height as a fraction of the panel's travel; 0.5 is only a default until
     * onActivityCreated computes it from the window height.
     */
    private float popUpPercent = 0.5f;



    /**
     * Must be set before onActivityCreated runs, or fillView leaves the views at their layout
     * defaults; the click handlers also read it at tap time.
     */
    private EbikeStore ebikeStore;
    private DisplayImageOptions options;
    /**
     * Shared fade-in listener for the logo, so a logo URI already shown once appears without the
     * animation.
     */
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_ebike_store_detail, container, false);
        ButterKnife.bind(this, rootView);

        // Both rows are dispatched by view id in onClick.
        addressLayout.setOnClickListener(this);
        phoneLayout.setOnClickListener(this);


        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.phoneLayout:
                // An empty or missing contact makes the tap a no-op rather than dialing "tel:"
                // with nothing after it.
                if (ebikeStore != null && !TextUtils.isEmpty(ebikeStore.getContact())) {
                    callUserPhone();
                }
                break;
            case R.id.addressLayout:
                if(AndroidTools.isAppInstalled(getActivity(),"com.baidu.BaiduMap")){
                    // The host activity must be MainActivity, or this cast throws.
                    Gps userGps = ((MainActivity)getActivity()).getUserGps();
                    double slat = 0;
                    double slon = 0;
                    // Without any known user position or store there is no route to request, so
                    // the tap does nothing.
                    if(EbikeStoresFragment.userLocation ==null && userGps ==null) return;
                    if(ebikeStore ==null) return;

                    // The location held by EbikeStoresFragment takes priority; the activity's GCJ
                    // coordinates are used only when that location is null.
                    if(EbikeStoresFragment.userLocation!=null){
                        slat = EbikeStoresFragment.userLocation.getLatitude();
                        slon = EbikeStoresFragment.userLocation.getLongitude();
                    }else if(userGps!=null){
                        slat = userGps.getGcjLat();
                        slon = userGps.getGcjLon();
                    }
                    double elat = ebikeStore.getLat();
                    double elon = ebikeStore.getLon();

                    // A zero or negative coordinate, including the 0 defaults when no position was
                    // found, silently skips navigation.
                    if(slat>0&&slon>0&&elat >0&&elon>0){
                        Intent intent = new Intent();
                       // Both points go in latitude,longitude order, so a user at 31.2,121.4
                       // produces origin=31.2,121.4.
                       intent.setData(Uri.parse("baidumap://map/bikenavi?origin=" + slat+","+slon + "&destination=" + elat+","+elon));
                        startActivity(intent); //启动百度地图骑行导航

                    }

                }else {
                    // When the map app's package is absent, a dialog offers to open its download
                    // page in a browser; cancelling just dismisses it.
                    new AlertDialogWrapper.Builder(getActivity()).setTitle(getString(R.string.please_note)).setMessage("您没有安装百度地图客户端，需要先安装百度地图客户端后才能使用导航功能。是否前往下载安装百度地图客户端？").
                            setPositiveButton(R.string.goforward, new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    dialog.dismiss();
                                    Intent intent = new Intent();
                                    //打开百度地图下载页面
                                    intent.setAction("android.intent.action.VIEW");
                                    Uri content_url = Uri.parse("http://shouji.baidu.com/software/21921487.html");
                                    intent.setData(content_url);
                                    startActivity(intent);
                                }
                            }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                        }
                    }).show();
                }

                break;
        }
    }

    /**
     * Asks for CALL_PHONE at runtime; the call is placed only from the granted callback, and the
     * tips strings cover refusal and rationale.
     */
    private void callUserPhone() {
        new RkPermission.Builder(this)
                .permissions(android.Manifest.permission.CALL_PHONE)
                .noPermissionMsg(getString(R.string.permission_call_refuse_tips))
                .rationaleMsg(getString(R.string.permission_call_rationale_tips))
                .obtainPermissionCallback(new ObtainPermissionCallback() {
                    @Override
                    public void onPermissionsGranted() {
                        // Reads ebikeStore when permission is granted, not when the row was
                        // tapped.
                        call(ebikeStore.getContact());
                    }
                })
                .obtain();
    }



    /**
     * ACTION_CALL dials immediately without a dialer confirmation, which is why CALL_PHONE must be
     * granted first.
     */
    private void call(String currentChatUser) {
        startActivity(new Intent(Intent.ACTION_CALL,
                Uri.parse("tel:" + currentChatUser)));

    }





    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initToolbar(toolbar);
        setToolbarTitle("网点详情");

        // 获取窗口的可见区域
        Rect outRect1Visibility = new Rect();
        getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect1Visibility);
        // The panel's content height over the visible window minus the toolbar height. For
        // example, 300 px over 1920 − 144 px gives about 0.169.
        popUpPercent = (float) getResources().getDimensionPixelOffset(R.dimen.ebike_store_panel_height) / (outRect1Visibility.height() - getResources().getDimensionPixelOffset(R.dimen.vertical_height_48));

        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        // The toolbar back arrow goes through the same collapse as the system back key.
        toolbar.setNavigationOnClickListener(v -> {
            onBackPressed();
        });

        mLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                Log.i(TAG, "onPanelSlide, offset " + slideOffset);
                // Offset 0 means fully collapsed, so every close path ends here with the fragment
                // removed.
                if (slideOffset == 0) {
                    FragmentUtils.removeFragment(EbikeStoreDetailFragment.this);
                }
                float alpha;
                // The toolbar stays invisible up to the anchor and fades in linearly above it.
                // With an anchor of 0.5, an offset of 0.6 gives 0.1 / 0.5 = 0.2 alpha, and an
                // offset of 1 gives full opacity.
                if (slideOffset > popUpPercent) {
                    alpha = (slideOffset - popUpPercent) / (1 - popUpPercent);
                } else {
                    alpha = 0;
                }
                toolbar.setAlpha(alpha);
            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                Log.i(TAG, "onPanelStateChanged " + newState);
            }
        });

        // Tapping the dimmed area outside the panel collapses it, which then removes the fragment.
        mLayout.setFadeOnClickListener(v -> mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED));
        // Runs after the listeners are attached, so a null store still leaves a working panel that
        // can be closed.
        fillView();
    }

    /**
     * Returns without touching any view when no store was set.
     */
    private void fillView() {
        if (ebikeStore == null) {
            return;
        }

        tvName.setText(ebikeStore.getName());

        tvBrand.setText(ebikeStore.getBrands());
        // Only types 0 and 4 have labels; any other value leaves the type view's text unchanged.
        if(ebikeStore.getType()==0)
            tvEbikeStoreType.setText("电动车经销商");
        else if(ebikeStore.getType()==4)
            tvEbikeStoreType.setText("电池经销商");
        // Shown as "start~end" with seconds dropped; missing times leave an empty side, such as
        // "08:30~".
        tvBusinessTime.setText(formatHMTime(ebikeStore.getOpenStartTime()) + "~" + formatHMTime(ebikeStore.getOpenEndTime()));
        tvAddress.setText(ebikeStore.getAddress() == null ? "" : ebikeStore.getAddress());
        tv_phone.setText(ebikeStore.getContact() == null ? "" : ebikeStore.getContact());
        if (!TextUtils.isEmpty(ebikeStore.getLogo())) {
            ImageLoader.getInstance().displayImage(ebikeStore.getLogo(), headImage, options, animateFirstListener);
        }

    }

    /**
     * Keeps hours and minutes when there are at least three colon-separated parts: "08:30:00"
     * becomes "08:30". A value with fewer parts, such as "08:30", is returned as is, and null or
     * empty becomes "".
     */
    private String formatHMTime(String time) {
        if (!TextUtils.isEmpty(time)) {
            String splitStr[] = time.split(":");
            if (splitStr.length >= 3) {
                time = splitStr[0] + ":" + splitStr[1];
            }
        } else {
            time = "";
        }
        return time;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The Handler is created on the main thread, so this runs there 50 ms later: it sets the
        // anchor, marks the panel ANCHORED, then smooth-slides it to popUpPercent.
        new Handler().postDelayed(() -> {
            mLayout.setAnchorPoint(popUpPercent);
            mLayout.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
            SlidingUpPanelAccess.smoothSlideTo(mLayout, popUpPercent, 0);
        }, 50);
    }


    @Override
    public boolean onBackPressed() {
        // Returns true so the host does not handle back itself; removal happens when the collapse
        // reaches offset 0.
        mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        return true;
    }

    public EbikeStore getEbikeStore() {
        return ebikeStore;
    }

    /**
     * Call before the fragment is attached; a later call is not reflected in the views.
     */
    public void setEbikeStore(EbikeStore ebikeStore) {
        this.ebikeStore = ebikeStore;
    }

    /**
     * Fades in a loaded logo only the first time its URI completes and records the URI so later
     * loads show it directly.
     */
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * Static and synchronized, so it is shared by every instance and survives across fragments
         * for the life of the process; entries are never removed.
         */
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedBitmap) {
            if (loadedBitmap != null) {
                ImageView imageView = (ImageView) view;
                // A null bitmap is skipped entirely, so a failed load does not mark the URI as
                // displayed.
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 100);
                    displayedImages.add(imageUri);
                }
            }
        }
    }

}
