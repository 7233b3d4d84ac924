/*
 * Lists the store categories in a RecyclerView, and a tap opens WebContentActivity with the
 * category URL and name. On creation, loadMall shows the cached list and goes to the server only
 * when the cache is empty. Pull-to-refresh always goes to the server and drives the spinner. The
 * message badge view is registered with the application's BadgeBus between onResume and onPause.
 */
package com.fennonor.car.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalbetia.rkserverapi.RKServices;
import com.dalbetia.rkserverapi.common.DataSource;
import com.dalbetia.rkserverapi.content.RealmManager;
import com.dalbetia.rkserverapi.po.Category;
import com.dalbetia.rkserverapi.po.User;
import com.dalbetia.rkserverapi.resp.CategoryResp;
import com.fennonor.car.R;
import com.fennonor.car.WisdomFennonorApplication;
import com.fennonor.car.activity.WebContentActivity;
import com.fennonor.car.adapter.MallAdapter;
import com.fennonor.car.utils.BadgeBus;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.schedulers.Schedulers;

public class MallFragment extends BaseFragment {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.msgBadge)
    View msgBadge;
    @BindView(R.id.ptr_layout)
    SwipeRefreshLayout ptrLayout;
    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;

    /**
     * Starts with null data; refreshMall replaces the contents wholesale.
     */
    private MallAdapter mallAdapter;

    //user
    private User user;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mall, container, false);
        ButterKnife.bind(this, view);
        initToolbar(toolbar);
        setToolbarTitle("商城");

        user = RealmManager.queryUser(getActivity());

        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // No initial data; the list stays empty until a cache or server response reaches
        // refreshMall.
        mallAdapter = new MallAdapter(R.layout.mall_item, null);
        mallAdapter.openLoadAnimation();
        mallAdapter.setOnItemClickListener((adapter, view1, position) -> {
            Category category = adapter.getItem(position);
            Intent intent = new Intent(getActivity(), WebContentActivity.class);
            Bundle bundle = new Bundle();
            String url = category.getUrl();
            // With a stored user the id is appended as a query: url "/shop" and user id 42 give
            // "/shop?id=42".
            bundle.putString("TAG_URL", user != null ? url + "?id=" + user.getUserId() : url);
            bundle.putString("TAG_TITLE", category.getName());
            intent.putExtras(bundle);
            startActivity(intent);
        });

        mRecyclerView.setAdapter(mallAdapter);

        loadMall();

        // Pull-to-refresh bypasses the cache and passes the layout so the request can toggle the
        // spinner.
        ptrLayout.setOnRefreshListener(() -> loadMallFromService(ptrLayout));

        ptrLayout.setColorSchemeResources(R.color.gplus_color_1,
                R.color.gplus_color_2,
                R.color.gplus_color_3,
                R.color.gplus_color_4);
        return view;
    }

    /**
     * map runs on the main thread. It returns true for a missing or empty cached list and renders
     * nothing; otherwise it renders the cache and returns false. flatMap then fetches from the
     * server only on true and emits nothing on false, so a non-empty cache means only
     * pull-to-refresh reaches the server. Errors are dropped silently.
     */
    private void loadMall() {
        addSub(RKServices.getOrderService().getCategories(getActivity(), DataSource.CACHE)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(resp -> {
                    if (resp == null || resp.getPage() == null || resp.getPage().getList() == null || resp.getPage().getList().size() <= 0) {
                        return true;
                    }
                    refreshMall(resp.getPage().getList());
                    return false;
                })
                .observeOn(Schedulers.io())
                .flatMap(b -> {
                    if (b)
                        return RKServices.getOrderService().getCategories(getActivity(), DataSource.SERVER);
                    else
                        return Observable.empty();
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<CategoryResp>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(CategoryResp categoryResp) {
                        // A server response with no page is ignored; a page with a null list is
                        // passed to setNewData as is.
                        if (categoryResp == null || categoryResp.getPage() == null) return;
                        refreshMall(categoryResp.getPage().getList());
                    }
                }));
    }

    /**
     * The doOnSubscribe that turns the spinner on runs on the main thread because of the
     * subscribeOn(mainThread) after it, while the earlier subscribeOn(io) runs the network
     * request.
     */
    private void loadMallFromService(SwipeRefreshLayout ptrLayout) {
        addSub(RKServices.getOrderService().getCategories(getActivity(), DataSource.SERVER).subscribeOn(Schedulers.io())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        if (ptrLayout != null) ptrLayout.setRefreshing(true);
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<CategoryResp>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure only the spinner stops; the list keeps its previous contents.
                        if (ptrLayout != null) ptrLayout.setRefreshing(false);
                    }

                    @Override
                    public void onNext(CategoryResp categoryResp) {
                        // ptrLayout is the captured parameter, not the field; the listener always
                        // passes the bound layout.
                        if (ptrLayout != null) {
                            refreshMall(categoryResp.getPage().getList());
                            ptrLayout.setRefreshing(false);
                        }
                    }
                }));
    }

    /**
     * Replaces the adapter data in full with no merge, so a null list empties the adapter.
     */
    private void refreshMall(List<Category> list) {
        mallAdapter.setNewData(list);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The badge is added on resume and removed on pause, so it is registered only while the
        // fragment is resumed; a null bus skips both steps.
        BadgeBus bus = WisdomFennonorApplication.getBadgeBus(getContext());
        if (bus != null)
            bus.add(msgBadge);
    }

    @Override
    public void onPause() {
        super.onPause();

        BadgeBus bus = WisdomFennonorApplication.getBadgeBus(getContext());
        if (bus != null)
            bus.remove(msgBadge);
    }
}
