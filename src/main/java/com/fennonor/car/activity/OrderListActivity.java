/*
 * Lists payment orders and opens a detail screen when one is tapped, passing WAITING_PAYMENT to
 * both order queries. onCreate builds the list with an empty adapter and shows cached orders first
 * through loadMsgFromRealm. It then asks the server through loadMsgFromServer, and both calls feed
 * refreshListView, which swaps the adapter's list. Two pull-to-refresh layouts share the server
 * call: ptrLayout wraps the list, and emptyLayout is shown instead when the server returns no
 * orders.
 */
package com.fennonor.car.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalbetia.rkserverapi.RKServices;
import com.dalbetia.rkserverapi.common.DataSource;
import com.dalbetia.rkserverapi.resp.TradePaymentOrder;
import com.dalbetia.rkserverapi.resp.TradePaymentOrderResp;
import com.fennonor.car.R;
import com.fennonor.car.utils.ToastUtil;

import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class OrderListActivity extends BaseActivity {
  @BindView(R.id.toolbar) Toolbar toolbar;
  @BindView(R.id.recyclerview) RecyclerView recyclerview;
  @BindView(R.id.ptr_layout) SwipeRefreshLayout ptrLayout;
  /**
   * Shown in place of ptrLayout when the server returns an empty list, so the user can still pull
   * to retry.
   */
  @BindView(R.id.empty_layout) SwipeRefreshLayout emptyLayout;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_order_list);
    ButterKnife.bind(this);
    initToolbar(toolbar);

    ptrLayout.setColorSchemeResources(R.color.gplus_color_1);
    // Each layout passes itself, so the spinner that starts and stops is the one the user pulled.
    ptrLayout.setOnRefreshListener(() -> loadMsgFromServer(ptrLayout));

    emptyLayout.setColorSchemeResources(R.color.gplus_color_1);
    emptyLayout.setOnRefreshListener(() -> loadMsgFromServer(emptyLayout));
    LinearLayoutManager mLayoutManager = new LinearLayoutManager(OrderListActivity.this);
    mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
    recyclerview.setLayoutManager(mLayoutManager);
    recyclerview.setItemAnimator(new DefaultItemAnimator());
    // Starts with null data, and getItemCount reports 0 until refreshListView supplies a list.
    MyRecyclerAdapter adapter = new MyRecyclerAdapter(OrderListActivity.this, null);
    adapter.setOnItemClickListener(tradePaymentOrder -> {
      Intent intent = new Intent(OrderListActivity.this, OrderDetailActivity.class);
      // The detail screen reads the order back under this same key.
      intent.putExtra("tradePaymentOrder", tradePaymentOrder);
      startActivity(intent);
    });
    adapter.setOnItemLongClickListener(tradePaymentOrder -> {

    });
    recyclerview.setAdapter(adapter);
    // The cache read comes first so stored orders can appear while the server request is pending.
    // Whichever non-empty result arrives later replaces the list.
    loadMsgFromRealm();
    loadMsgFromServer(ptrLayout);
  }

  @Override
  protected void clickBackArrow() {
    super.clickBackArrow();
  }

  private void loadMsgFromRealm() {
    // Errors and an empty or missing cache are ignored, leaving the current list and layouts as
    // they are. Work runs on the io scheduler and results arrive on the main thread.
    Subscription subscriber = RKServices.getOrderService().getTradePaymentOrders(OrderListActivity.this, "WAITING_PAYMENT", DataSource.CACHE)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Subscriber<TradePaymentOrderResp>() {
          @Override public void onCompleted() {}
          @Override public void onError(Throwable e) {}
          @Override public void onNext(TradePaymentOrderResp resp) {
            if (resp != null) {
              List<TradePaymentOrder> tradePaymentOrders = resp.getList();
              if (tradePaymentOrders != null && tradePaymentOrders.size() > 0) {
                refreshListView(tradePaymentOrders);
              }
            }
          }
        });
    addSub(subscriber);
  }

  private void loadMsgFromServer(SwipeRefreshLayout swipeRefreshLayout) {
    Subscription subscriber = RKServices.getOrderService().getTradePaymentOrders(OrderListActivity.this, "WAITING_PAYMENT", DataSource.SERVER)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Subscriber<TradePaymentOrderResp>() {
          // onStart runs when subscribe is called, so the pulled layout shows its spinner even on
          // the first load from onCreate.
          @Override public void onStart() {
            swipeRefreshLayout.setRefreshing(true);
          }

          @Override public void onCompleted() {}

          // Failure stops the spinner and shows the network-error toast, and the list keeps what
          // it had.
          @Override public void onError(Throwable e) {
            swipeRefreshLayout.setRefreshing(false);
            ToastUtil.showInfoToast(OrderListActivity.this, getString(R.string.net_exception), ToastUtil.Position.TOP);
          }

          @Override public void onNext(TradePaymentOrderResp resp) {
            swipeRefreshLayout.setRefreshing(false);
            if (resp != null) {
              List<TradePaymentOrder> tradePaymentOrders = resp.getList();
              // A non-empty result shows the list. An empty or null list hides ptrLayout and shows
              // emptyLayout, while a null response only shows a toast and leaves visibility
              // unchanged.
              if (tradePaymentOrders != null && tradePaymentOrders.size() > 0) {
                refreshListView(tradePaymentOrders);
              } else {
                emptyLayout.setVisibility(View.VISIBLE);
                ptrLayout.setVisibility(View.GONE);
              }
            } else {
              ToastUtil.showInfoToast(OrderListActivity.this, getString(R.string.net_exception), ToastUtil.Position.TOP);
            }
          }
        });
    addSub(subscriber);
  }

  /**
   * Restores list visibility first, undoing an earlier empty state, then replaces the adapter's
   * list by reference and redraws all rows.
   */
  private void refreshListView(List<TradePaymentOrder> mDatas) {
    emptyLayout.setVisibility(View.GONE);
    ptrLayout.setVisibility(View.VISIBLE);
    ((MyRecyclerAdapter) recyclerview.getAdapter()).mDatas = mDatas;
    recyclerview.getAdapter().notifyDataSetChanged();
  }

  /**
   * Serves as the click and long-click listener of every row view, and forwards the order stored
   * in the row's tag to the listeners the activity sets.
   */
  public class MyRecyclerAdapter extends RecyclerView.Adapter<MyRecyclerAdapter.MyViewHolder>
      implements View.OnClickListener, View.OnLongClickListener {
    LayoutInflater inflater;
    Context mContext;
    List<TradePaymentOrder> mDatas;
    OnRecyclerViewItemClickListener onItemClickListener = null;
    OnRecyclerViewLongItemClickListener onItemLongClickListener = null;
    /**
     * The only view type, returned by getItemViewType for every position.
     */
    final static int TYPE_NORMAL = 0x02;

    MyRecyclerAdapter(Context context, List<TradePaymentOrder> mDatas) {
      this.mContext = context;
      this.mDatas = mDatas;
      inflater = LayoutInflater.from(mContext);
    }

    void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
      this.onItemClickListener = listener;
    }

    void setOnItemLongClickListener(OnRecyclerViewLongItemClickListener listener) {
      this.onItemLongClickListener = listener;
    }

    @Override public int getItemCount() {
      if (mDatas != null) {
        return mDatas.size();
      } else {
        return 0;
      }
    }

    @Override public void onBindViewHolder(MyViewHolder holder, int position) {
      TradePaymentOrder tradePaymentOrder = mDatas.get(position);

      holder.title.setText(tradePaymentOrder.getMerchantNoDesc());
      holder.secondaryTitle.setText(tradePaymentOrder.getProductName());
      holder.time.setText(tradePaymentOrder.getCreateTime());
      // The tag carries the bound order to onClick and onLongClick. It must be set on every bind,
      // or a recycled row would report the order it showed before.
      holder.itemView.setTag(tradePaymentOrder);

      switch (tradePaymentOrder.getStatus()) {
        case "CREATED": holder.status.setText("订单已创建"); break;
        case "CANCELED": holder.status.setText("订单已取消"); break;
        case "WAITING_PAYMENT": holder.status.setText("等待支付"); break;
        case "SUCCESS": holder.status.setText("交易成功"); break;
        case "FAILED": holder.status.setText("交易失败"); break;
        case "CLOSED": holder.status.setText("交易关闭"); break;
        case "FINISHED": holder.status.setText("交易结束"); break;
        default: holder.status.setText("未知"); break;
      }

      // The last row's divider gets no left inset, so it spans the full width, while every other
      // row indents it by activity_horizontal_margin. With 5 items, position 4 is flush and
      // positions 0 to 3 are inset.
      if (position == mDatas.size() - 1) {
        holder.divide_line.setPadding(0, 0, 0, 0);
      } else {
        holder.divide_line.setPadding(mContext.getResources().getDimensionPixelOffset(R.dimen.activity_horizontal_margin), 0, 0, 0);
      }
    }

    @Override public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View view = inflater.inflate(R.layout.adapter_order_item, parent, false);
      MyViewHolder holder = new MyViewHolder(view, viewType);
      // The adapter is attached once per created view, not per bind, and the order is read from
      // the tag at click time.
      view.setOnClickListener(this);
      view.setOnLongClickListener(this);
      return holder;
    }

    @Override public void onClick(View view) {
      if (onItemClickListener != null) {
        onItemClickListener.onItemClick((TradePaymentOrder) view.getTag());
      }
    }

    @Override public boolean onLongClick(View view) {
      if (onItemLongClickListener != null) {
        onItemLongClickListener.onLongItemClick((TradePaymentOrder) view.getTag());
      }
      // Returning false leaves the long press unconsumed, so the click is still delivered on
      // release and opens the detail screen.
      return false;
    }

    @Override public int getItemViewType(int position) {
      return TYPE_NORMAL;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
      LinearLayout divide_line;
      TextView title;
      TextView time;
      TextView secondaryTitle;
      TextView status;

      MyViewHolder(View view, int viewType) {
        super(view);
        title = (TextView) view.findViewById(R.id.title);
        time = (TextView) view.findViewById(R.id.time);
        secondaryTitle = (TextView) view.findViewById(R.id.secondaryTitle);
        status = (TextView) view.findViewById(R.id.status);
        divide_line = (LinearLayout) view.findViewById(R.id.divide_line);
      }
    }
  }

  /**
   * Receives the order of a tapped row, which OrderListActivity uses to open OrderDetailActivity.
   */
  public interface OnRecyclerViewItemClickListener {
    void onItemClick(TradePaymentOrder tradePaymentOrder);
  }

  public interface OnRecyclerViewLongItemClickListener {
    void onLongItemClick(TradePaymentOrder tradePaymentOrder);
  }
}
