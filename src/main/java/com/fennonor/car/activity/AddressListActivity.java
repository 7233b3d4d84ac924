/*
 * Lists the places from a reverse-geocoding result passed in the "ADDRESS_RESULT" extra and
 * returns the one the user taps. Tapping a row puts that PoiInfo under POIINFO with RESULT_OK and
 * finishes. The adapter stores each row's holder and PoiInfo as view tags when binding, and its
 * single shared click handler reads them back to call the activity's listener.
 */
package com.fennonor.car.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.fennonor.car.R;

import java.util.List;

/**
 * 地址列表
 */

public class AddressListActivity extends BaseActivity {


    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.recyclerview)
    RecyclerView recyclerview;
    /**
     * Parcelable result from the launching intent; its POI list supplies the rows.
     */
    private ReverseGeoCodeResult addressResult;
    private MyRecyclerAdapter myRecyclerAdapter;
    /**
     * Extra key under which the chosen PoiInfo is returned to the caller.
     */
    public static final String POIINFO = "POIINFO";
    public static final int ADDRESS_LIST_REQUEST_CODE = 111;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_list);
        ButterKnife.bind(this);
        initToolbar(toolbar);
        addressResult = getIntent().getParcelableExtra("ADDRESS_RESULT");
        List<PoiInfo> datas = addressResult.getPoiList();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerview.setLayoutManager(layoutManager);
        recyclerview.setItemAnimator(new DefaultItemAnimator()); //设置动画


        refreshListView(datas);
        Log.d("cyytest", "addressResult:" + addressResult);
    }

    /**
     * The first call creates the adapter and its click listener; later calls reuse the adapter,
     * swap in the new list and redraw. The outer class can assign the inner adapter's private
     * mDatas directly.
     */
    private void refreshListView(List<PoiInfo> datas) {

        if (recyclerview.getAdapter() == null) {

            myRecyclerAdapter = new MyRecyclerAdapter(AddressListActivity.this,
                    datas);
            // A tap ends the screen at once, returning the tapped place as the result.
            myRecyclerAdapter.setOnItemClickListener(new OnRecyclerViewItemClickListener() {
                @Override
                public void onItemClick(MyRecyclerAdapter.MyViewHolder holder, PoiInfo poiInfo) {
                    Intent data = new Intent();
                    data.putExtra(POIINFO, poiInfo);
                    setResult(RESULT_OK, data);
                    finish();
                }
            });
            recyclerview.setAdapter(myRecyclerAdapter);
        } else {
            ((MyRecyclerAdapter) recyclerview.getAdapter()).mDatas = datas;
            recyclerview.getAdapter().notifyDataSetChanged();
        }
    }

    public interface OnRecyclerViewItemClickListener {
        void onItemClick(MyRecyclerAdapter.MyViewHolder holder, PoiInfo poiInfo);
    }


    /**
     * Description:RecyclerView的适配器
     */
    public class MyRecyclerAdapter extends RecyclerView.Adapter<MyRecyclerAdapter.MyViewHolder> implements View.OnClickListener {

        /**
         * 上下文
         */
        private Context mContext;
        /**
         * 数据集合
         */
        private List<PoiInfo> mDatas;
        private LayoutInflater inflater;

        public MyRecyclerAdapter(Context context, List<PoiInfo> datats) {
            mContext = context;
            mDatas = datats;
            inflater = LayoutInflater.from(mContext);
        }


        private OnRecyclerViewItemClickListener onItemClickListener = null;

        public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
            this.onItemClickListener = listener;
        }


        @Override
        public int getItemCount() {
            // The row count comes straight from mDatas, so the list passed in must not be null.
            return mDatas.size();
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            final PoiInfo poiInfo = mDatas.get(position);
            //将数据保存在itemView的Tag中，以便点击时进行获取
            holder.addressName.setText(poiInfo.name);
            holder.addressDetail.setText(poiInfo.address);
            // Two tags are written: the keyed one holds the holder and the plain one holds the
            // PoiInfo. Rebinding overwrites both, so a recycled row view always reports the place
            // it currently shows.
            holder.itemView.setTag(R.id.ADDRESS_VIEW_HOLDER, holder);
            holder.itemView.setTag(poiInfo);
        }

        @Override
        public int getItemViewType(int position) {
            // Every row uses the same layout, so a single view type is enough.
            return 0;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.address_item, parent, false);
            MyViewHolder nHolder = new MyViewHolder(view);
            // The adapter itself handles clicks for every row; it tells rows apart through the
            // tags set in onBindViewHolder.
            view.setOnClickListener(this); //注册点击事件
            return nHolder;
        }

        @Override
        public void onClick(View v) {
            // With no listener set, taps are ignored.
            if (onItemClickListener != null) {

                MyViewHolder holder = (MyViewHolder) v.getTag(R.id.ADDRESS_VIEW_HOLDER);
                onItemClickListener.onItemClick(holder, (PoiInfo) v.getTag());
            }

        }


        /**
         * Caches the row's name and address text views so binding does not look them up again.
         */
        class MyViewHolder extends RecyclerView.ViewHolder {
            TextView addressName,addressDetail;

            public MyViewHolder(View itemView) {
                super(itemView);
                //绑定控件
                addressName = (TextView) itemView.findViewById(R.id.addressName);
                addressDetail=(TextView) itemView.findViewById(R.id.addressDetail);

            }
        }

    }
}
