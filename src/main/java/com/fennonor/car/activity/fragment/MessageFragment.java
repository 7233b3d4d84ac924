/*
 * Shows one category of the user's messages (fault, alarm or system, picked by messageType) in a
 * swipe-to-refresh list, with deletion of single or batch-selected messages. Becoming visible
 * triggers loadMsg, which tries the cached response before the server; pull-to-refresh and single
 * deletes go to the server only. Each result passes through filterMsgByType and then
 * refreshListView, which sorts it newest first and builds the adapter once or swaps its data. The
 * fragment and MyRecyclerAdapter share isEdit and selected: the long-press menu turns edit mode
 * on, and checkbox listeners record which message ids are ticked.
 */
package com.fennonor.car.activity.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dalbetia.rkserverapi.RKServices;
import com.dalbetia.rkserverapi.common.DataSource;
import com.dalbetia.rkserverapi.model.MsgBean;
import com.dalbetia.rkserverapi.model.UeInfo;
import com.dalbetia.rkserverapi.po.User;
import com.dalbetia.rkserverapi.resp.BaseResp;
import com.dalbetia.rkserverapi.resp.MsgResp;
import com.fennonor.car.R;
import com.fennonor.car.WisdomFennonorApplication;
import com.fennonor.car.content.MessageType;
import com.fennonor.car.model.MessageEvent;
import com.fennonor.car.model.PushMessage;
import com.fennonor.car.utils.Common;
import com.fennonor.car.utils.ToastUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 消息中心
 */
public class MessageFragment extends UserVisibleFragment {
    @BindView(R.id.recyclerview)
    RecyclerView recyclerview;
    /**
     * ptrLayout and emptyLayout are never both visible: the loaders show emptyLayout when the
     * filtered list is empty, and refreshListView switches back to ptrLayout.
     */
    @BindView(R.id.ptr_layout)
    SwipeRefreshLayout ptrLayout;
    @BindView(R.id.empty_layout)
    SwipeRefreshLayout emptyLayout;
    @BindView(R.id.feedBackBtn)
    Button feedBackBtn;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    /**
     * Decides the toolbar title and which push types filterMsgByType keeps. Both read it in an
     * enum switch, so it must be non-null before onCreateView runs, since switching on a null enum
     * throws.
     */
    protected MessageType messageType;
    /**
     * True once the user picks the second long-press menu entry. The adapter then shows
     * checkboxes, item clicks toggle them, and the long-press menu is suppressed.
     */
    protected boolean isEdit;
    /**
     * Keys are message ids in String.valueOf form, and the values stored are only ever true. The
     * adapter's checkbox listeners add and remove entries, entering edit mode empties it, and a
     * successful batch delete removes the deleted ids.
     */
    protected HashMap<String, Boolean> selected = new HashMap<>();
    /**
     * Static because MsgItemComparator is a static nested class and cannot reach the instance
     * field dateFormat, which has the same pattern.
     */
    static DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Assigned only on the first refreshListView call; later refreshes reuse the adapter attached
     * to recyclerview.
     */
    private MyRecyclerAdapter myRecyclerAdapter;
    /**
     * Used by the adapter to parse each message's createTime for the relative time label.
     */
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    User curUser;
    UeInfo curUeInfo;

    @Override
    public void onVisibleToUserChanged(boolean nowVisible, boolean invokeInInit) {
        super.onVisibleToUserChanged(nowVisible, invokeInInit);
        /** 只有当fragment可见时才会调用该段代码，实现懒加载 **/
        if (nowVisible) {
            loadMsg();
        }else{
            clearSub();
        }
    }
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_message, container, false);
        ButterKnife.bind(this, view);

        // setToolbar runs after initToolbar, so its back arrow and click listener are the ones
        // that end up on the toolbar.
        initToolbar(toolbar);
        setToolbar(toolbar);
        // Needs messageType already set; see the field's comment.
        initTitle();
        // 获取当前用户信息
        RKServices.getUserService().getLoginUser(getActivity()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<User>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(User user) {
                curUser = user;
            }
        });

        curUeInfo = WisdomFennonorApplication.getCurrentUeInfo(getActivity());

        // Each refresh layout passes itself to loadMsgFromServer, so the spinner that is stopped
        // is the one the user pulled.
        ptrLayout.setColorSchemeResources(R.color.gplus_color_1, R.color.gplus_color_2, R.color.gplus_color_3, R.color.gplus_color_4);
        ptrLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadMsgFromServer(ptrLayout);
            }
        });
        // The empty layout is also pullable, so a user who sees no messages can retry from the
        // server.
        emptyLayout.setColorSchemeResources(R.color.gplus_color_1, R.color.gplus_color_2, R.color.gplus_color_3, R.color.gplus_color_4);
        emptyLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadMsgFromServer(emptyLayout);
            }
        });

        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        recyclerview.setLayoutManager(manager);
        recyclerview.setItemAnimator(new DefaultItemAnimator());
        feedBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // Posted on the default bus every time the view is created, before any message load has
        // finished.
        EventBus.getDefault().post(new MessageEvent("REFRESH_MESSAGE", 0));
        return view;
    }


    /**
     * The navigation arrow closes the host activity; the null check covers a click arriving after
     * the fragment has detached.
     */
    protected void setToolbar(Toolbar toolbar) {

        if (toolbar != null) {
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
            });
        }
    }

    /**
     * Enum values other than the three listed leave the title unchanged.
     */
    private void initTitle() {
        switch (messageType) {
            case FAULT:
                setToolbarTitle("故障消息");
                break;
            case ALARM:
                setToolbarTitle("告警消息");
                break;
            case SYSTEM:
                setToolbarTitle("系统消息");
                break;
        }
    }

    /**
     * A null or empty list sends no request. On success each id is removed from the adapter's data
     * and from selected, followed by one full rebind.
     */
    private void deleteBatchUserMsg(final List<String> idList) {

        if (idList != null && idList.size() > 0) {
            RKServices.getUserService().deleteBatchUserMsg(getActivity(), idList)
                    .subscribeOn(Schedulers.io())
                    .doOnSubscribe(new Action0() {
                        @Override
                        public void call() {
                            showProgressDialog(getActivity(), "删除中..");
                        }
                    })
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<BaseResp>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            cancelProgressDialog();
                            ToastUtil.showInfoToast(getActivity(), "删除失败", ToastUtil.Position.TOP);

                        }

                        @Override
                        public void onNext(BaseResp resp) {
                            cancelProgressDialog();
                            // State 0 is treated as success; any other state shows the server's
                            // message if present, otherwise a generic failure toast.
                            if (resp != null && resp.getState() == 0) {
                                if (recyclerview != null && recyclerview.getAdapter() != null) {
                                    MyRecyclerAdapter adapter = (MyRecyclerAdapter) recyclerview.getAdapter();
                                    for (String id : idList) {
                                        adapter.deleteItem(id);
                                        selected.remove(id);
                                    }
                                    adapter.notifyDataSetChanged();
                                    ToastUtil.showInfoToast(getActivity(), "删除成功", ToastUtil.Position.TOP);
                                }
                            } else if (resp != null && !TextUtils.isEmpty(resp.getMessage())) {
                                ToastUtil.showInfoToast(getActivity(), resp.getMessage(), ToastUtil.Position.TOP);
                            } else {
                                ToastUtil.showInfoToast(getActivity(), "删除失败", ToastUtil.Position.TOP);
                            }
                        }
                    });
        }
    }

    /**
     * 加载消息列表
     */
    private void loadMsg() {

        // concat subscribes to the server source only after the cache source completes, and
        // first() unsubscribes after the first item that passes the filter. So a usable cached
        // response means no server request is made.
        addSub(Observable.concat(RKServices.getUserService().getMessage(getActivity(), DataSource.CACHE),
                RKServices.getUserService().getMessage(getActivity(), DataSource.SERVER))
                .filter(new Func1<MsgResp, Boolean>() {
                    // These counters live in this Func1 instance, which is created anew on each
                    // loadMsg call, so counting restarts per load.
                    int filterCount = 0;
                    int emptyDataCount = 0;

                    @Override
                    public Boolean call(MsgResp resp) {
                        List<MsgBean> data1 = resp.getData5();
                        filterCount++;
                        if (data1 == null || data1.size() == 0) {
                            emptyDataCount++;
                        }
                        // Only the first response is dropped, and only when it is empty. Example:
                        // cache gives 0 messages (counts 1,1) and is dropped; server gives 5
                        // (counts 2,1) and passes. If the server is the first response and it is
                        // empty, nothing passes and first() ends in onError.
                        if (filterCount == 1 && emptyDataCount == 1) {
                            return false;
                        } else {
                            return true;
                        }
                    }
                })
                .first()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<MsgResp>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.showInfoToast(getActivity(), getString(R.string.net_exception), ToastUtil.Position.TOP);
                    }

                    // The category filter runs here, after first() has chosen a response, so a
                    // cached response with messages of other categories only still ends in the
                    // empty layout.
                    public void onNext(MsgResp resp) {
                        if (resp != null && resp.getState() == 0) {
                            final List<MsgBean> data1 = resp.getData5();
                            final List<MsgBean> filtered = filterMsgByType(data1);
                            if (filtered != null && filtered.size() > 0) {
                                refreshListView(filtered);
                            } else {
                                emptyLayout.setVisibility(View.VISIBLE);
                                ptrLayout.setVisibility(View.GONE);
                            }
                        } else if (resp != null && !TextUtils.isEmpty(resp.getMessage())) {
                            ToastUtil.showInfoToast(getActivity(), resp.getMessage(), ToastUtil.Position.TOP);
                        } else {
                            ToastUtil.showInfoToast(getActivity(), getString(R.string.net_exception), ToastUtil.Position.TOP);
                        }
                    }
                }));
    }
    /**
     * 加载消息列表，从服务抓取
     */
    private void loadMsgFromServer(final SwipeRefreshLayout swipeRefreshLayout) {
        // Server-only load used by pull-to-refresh and after a single delete. The same subscribeOn
        // placement as in deleteBatchUserMsg makes setRefreshing(true) run on the main thread.
        addSub(RKServices.getUserService().getMessage(getActivity(), DataSource.SERVER).subscribeOn(Schedulers.io())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        swipeRefreshLayout.setRefreshing(true);
                    }
                }).subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<MsgResp>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        swipeRefreshLayout.setRefreshing(false);
                        ToastUtil.showInfoToast(getActivity(), getString(R.string.net_exception), ToastUtil.Position.TOP);
                    }

                    @Override
                    public void onNext(MsgResp resp) {
                        // The spinner is stopped before the response is inspected, so it stops on
                        // every outcome, including onError above.
                        swipeRefreshLayout.setRefreshing(false);
                        if (resp != null && resp.getState() == 0) {
                            final List<MsgBean> data1 = resp.getData5();
                            final List<MsgBean> filtered = filterMsgByType(data1);
                            if (filtered != null && filtered.size() > 0) {
                                refreshListView(filtered);
                            } else {
                                emptyLayout.setVisibility(View.VISIBLE);
                                ptrLayout.setVisibility(View.GONE);
                            }
                        } else if (resp != null && !TextUtils.isEmpty(resp.getMessage())) {
                            ToastUtil.showInfoToast(getActivity(), resp.getMessage(), ToastUtil.Position.TOP);
                        } else {
                            ToastUtil.showInfoToast(getActivity(), getString(R.string.net_exception), ToastUtil.Position.TOP);
                        }
                    }
                }));
    }

    /**
     * 根据不同的页面显示的功能不同显示不同类型的消息内容
     */
    private List<MsgBean> filterMsgByType(List<MsgBean> list) {
        // A null or empty input is returned unchanged, so callers still test for null and size
        // zero themselves.
        if (list != null && list.size() > 0) {
            List<MsgBean> temp = new ArrayList<>();
            for (MsgBean bean : list) {
                switch (messageType) {
                    case FAULT:
                        if (bean.getMessageType() == PushMessage.TYPE_FAULT.getValue()) {
                            temp.add(bean);
                        }
                        break;
                    // Alarm groups four push types. Example: for ALARM, an input of shock, fault
                    // and notice messages yields only the shock message.
                    case ALARM:
                        if (bean.getMessageType() == PushMessage.TYPE_SHOCK.getValue()
                                || bean.getMessageType() == PushMessage.TYPE_BOUNDS_OUT.getValue()
                                || bean.getMessageType() == PushMessage.TYPE_LOW_POWER.getValue()
                                || bean.getMessageType() == PushMessage.TYPE_ELEC_DIS.getValue()) {
                            temp.add(bean);
                        }
                        break;
                    case SYSTEM:
                        if (bean.getMessageType() == PushMessage.TYPE_NOTICE.getValue()) {
                            temp.add(bean);
                        }
                        break;
                }
            }
            return temp;
        } else {
            return list;
        }
    }

    /**
     * Called only with a non-empty list. It makes the list visible and the empty layout hidden
     * before binding the data.
     */
    private void refreshListView(final List<MsgBean> list) {
        emptyLayout.setVisibility(View.GONE);
        ptrLayout.setVisibility(View.VISIBLE);
        {
            // Sorts the caller's list in place with newest createTime first; that same list object
            // becomes the adapter's data.
            Collections.sort(list, new MsgItemComparator());
            // The adapter is built only once, together with its listeners and footer. Later calls
            // just replace its data and rebind.
            if (recyclerview.getAdapter() == null) {

                myRecyclerAdapter = new MyRecyclerAdapter(getActivity(), list);
                myRecyclerAdapter.setOnItemClickListener(new OnRecyclerViewItemClickListener() {
                    // Outside edit mode a tap does nothing. In edit mode it flips the checkbox,
                    // whose listener updates selected.
                    public void onItemClick(MyRecyclerAdapter.MyViewHolder holder, MsgBean msgBean) {
                        if (isEdit) {
                            holder.checkMsgBox.setChecked(!holder.checkMsgBox.isChecked());
                        }
                    }
                });
                myRecyclerAdapter.setOnItemLongClickListener(new OnRecyclerViewLongItemClickListener() {
                    @Override
                    public void onLongItemClick(final MyRecyclerAdapter.MyViewHolder holder, final MsgBean msgBean) {
                        // The delete menu is offered only outside edit mode.
                        if (!isEdit) {
                            new MaterialDialog.Builder(getActivity())
                                    .items(R.array.delete_lable)
                                    .itemsCallback(new MaterialDialog.ListCallback() {
                                        @Override
                                        public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                            switch (which) {
                                                case 0: {
                                                    // Deletes one message on the server, then reloads
                                                    // the list from the server instead of removing it
                                                    // locally.
                                                    deleteUserMsg(msgBean.getId());
                                                    break;
                                                }
                                                case 1: {
                                                    if (recyclerview != null && recyclerview.getAdapter() != null) {
                                                        // Order matters: selected is cleared first, then
                                                        // ticking this row's box makes its bound listener
                                                        // add the id. When the rebind runs with isEdit true,
                                                        // it finds that id in selected and keeps the box
                                                        // checked.
                                                        selected.clear();
                                                        holder.checkMsgBox.setChecked(true);
                                                        //记录用户选择的消息都有哪些
                                                        isEdit = true;
                                                        recyclerview.getAdapter().notifyDataSetChanged();
                                                    }
                                                    break;
                                                }
                                            }
                                        }
                                    }).show();
                        }
                    }
                });
                // Set before setAdapter, so the footer spacer row counts as the last item from the
                // first layout pass.
                myRecyclerAdapter.setFooterView(R.layout.footer_view_h80_space);

                recyclerview.setAdapter(myRecyclerAdapter);
            } else {
                ((MyRecyclerAdapter) recyclerview.getAdapter()).mDatas = list;
                recyclerview.getAdapter().notifyDataSetChanged();
            }
        }
}

    /**
     * 删除消息
     */
    private void deleteUserMsg(long id) {
        addSub(RKServices.getUserService()
                .deleteUserMsg(getActivity(), String.valueOf(id))
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        showProgressDialog(getActivity(), "删除中");
                    }
                }).subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<BaseResp>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        cancelProgressDialog();
                        ToastUtil.showInfoToast(getActivity(), "删除失败", ToastUtil.Position.TOP);
                    }

                    @Override
                    public void onNext(BaseResp resp) {
                        cancelProgressDialog();
                        if (resp != null) {
                            if (resp.getState() == 0) {
                                /**
                                 * 重新加载服务器消息
                                 */
                                loadMsgFromServer(ptrLayout);
                                ToastUtil.showInfoToast(getActivity(), "删除成功", ToastUtil.Position.TOP);
                            } else {
                                if (!TextUtils.isEmpty(resp.getMessage())) {
                                    ToastUtil.showInfoToast(getActivity(), resp.getMessage(), ToastUtil.Position.TOP);
                                } else {
                                    ToastUtil.showInfoToast(getActivity(), "删除失败", ToastUtil.Position.TOP);
                                }
                            }
                        } else {
                            ToastUtil.showInfoToast(getActivity(), "删除失败", ToastUtil.Position.TOP);
                        }
                    }
                }));
    }

    /**
     * Adapter for message rows plus an optional header and footer slot. It registers itself as the
     * click and long-click listener of each message row view and forwards both to the fragment's
     * callbacks, using the holder and MsgBean stored as view tags.
     */
    public class MyRecyclerAdapter extends RecyclerView.Adapter<MyRecyclerAdapter.MyViewHolder>
            implements View.OnClickListener, View.OnLongClickListener {
        private OnRecyclerViewItemClickListener onItemClickListener = null;
        private OnRecyclerViewLongItemClickListener onItemLongClickListener = null;
        private LayoutInflater inflater;
        private Context mContext;
        /**
         * The same list object the fragment sorted. deleteItem and refreshListView change it, so
         * the fragment must notify the adapter afterwards.
         */
        private List<MsgBean> mDatas;

        /**
         * 头部view的id
         */
        private int mHeaderViewId;
        /**
         * 定义底部view的id
         */
        private int mFooterViewId;
        /**
         * 各种列的定义
         */
        public static final int TYPE_HEADER = 0;
        /**
         * A header or footer counts as present when its layout id is greater than zero. The view
         * type is derived from position in getItemViewType.
         */
        public static final int TYPE_FOOTER = 1;
        public static final int TYPE_NORMAL = 2;

        public MyRecyclerAdapter(Context context, List<MsgBean> datas) {
            mContext = context;
            mDatas = datas;
            inflater = LayoutInflater.from(mContext);
        }

        public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
            this.onItemClickListener = listener;
        }

        public void setOnItemLongClickListener(OnRecyclerViewLongItemClickListener listener) {
            this.onItemLongClickListener = listener;
        }

        /**
         * Matches on the id's string form, so callers pass ids as String.valueOf produced them. It
         * does not notify the adapter itself.
         */
        public void deleteItem(String id) {
            for (int i = 0; i < mDatas.size(); i++) {
                MsgBean item = mDatas.get(i);
                if (String.valueOf(item.getId()).equals(id)) {
                    mDatas.remove(item);
                }
            }
        }

        public int getHeaderViewId() {
            return mHeaderViewId;
        }

        /**
         * 设置列表的头部view
         */
        public void setHeaderViewId(int headerViewId) {
            // Notifies an insert at position 0, which getItemViewType reports as TYPE_HEADER once
            // the id is positive.
            mHeaderViewId = headerViewId;
            notifyItemInserted(0);
        }

        public int getFooterViewId() {
            return mFooterViewId;
        }

        /**
         * The id is stored before getItemCount is called, so the count already includes the footer
         * and the notified position is the footer's own. Example: 3 messages gives count 4, and
         * the insert is reported at 3.
         */
        public void setFooterView(int viewId) {
            mFooterViewId = viewId;
            notifyItemInserted(getItemCount() - 1);
        }


        @Override
        public int getItemCount() {
            // Adds one row for each configured header or footer. Example: 5 messages with only a
            // footer gives 6; with both a header and a footer it gives 7.
            if (mHeaderViewId == 0 && mFooterViewId == 0) {
                return mDatas.size();
            } else {
                if (mHeaderViewId == 0 && mFooterViewId > 0) {
                    return mDatas.size() + 1;
                } else if (mHeaderViewId > 0 && mFooterViewId == 0) {
                    return mDatas.size() + 1;
                } else {
                    return mDatas.size() + 2;
                }
            }
        }


        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            // Header and footer positions are left unbound; only normal rows get data.
            if (getItemViewType(position) == TYPE_NORMAL) {

                // Position is used directly as the data index. This matches when only a footer is
                // configured, as refreshListView does, because the footer sits after all data
                // rows.
                MsgBean item = mDatas.get(position);
                if (item.getMessageType() == PushMessage.TYPE_SHOCK.getValue()) {
                    holder.title.setText(PushMessage.TYPE_SHOCK.getMessage());
                    holder.img.setImageResource(R.drawable.alarm_msg);
                } else if (item.getMessageType() == PushMessage.TYPE_BOUNDS_OUT.getValue()) {
                    holder.title.setText(PushMessage.TYPE_BOUNDS_OUT.getMessage());
                    holder.img.setImageResource(R.drawable.alarm_msg);
                } else if (item.getMessageType() == PushMessage.TYPE_LOW_POWER.getValue()) {
                    holder.title.setText(PushMessage.TYPE_LOW_POWER.getMessage());
                    holder.img.setImageResource(R.drawable.alarm_msg);
                } else if (item.getMessageType() == PushMessage.TYPE_ELEC_DIS.getValue()) {
                    holder.title.setText(PushMessage.TYPE_ELEC_DIS.getMessage());
                    holder.img.setImageResource(R.drawable.alarm_msg);
                } else if (item.getMessageType() == PushMessage.TYPE_FAULT.getValue()) {
                    holder.title.setText(PushMessage.TYPE_FAULT.getMessage());
                    holder.img.setImageResource(R.drawable.fault_msg);
                } else if (item.getMessageType() == PushMessage.TYPE_NOTICE.getValue()) {
                    // Notice messages use a string resource title rather than the push type's
                    // text. Types outside the six listed keep whatever title and icon the recycled
                    // view had.
                    holder.title.setText(getString(R.string.please_note));
                    holder.img.setImageResource(R.drawable.normal_msg);
                }
                holder.secondaryTitle.setText(item.getContent());
                // If parsing fails the time label is not updated, so a recycled view keeps its
                // previous text.
                try {
                    holder.time.setText(Common.getPublishTimeString(dateFormat.parse(item.getCreateTime())));
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // The listener is replaced before setChecked below, so restoring the box state
                // writes to this item's entry in selected, not to the entry of the item this
                // holder last showed.
                holder.checkMsgBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            selected.put(String.valueOf(item.getId()), isChecked);
                        } else {
                            selected.remove(String.valueOf(item.getId()));
                        }
                    }
                });
                // In edit mode the box follows selected. Ids not marked true are removed there and
                // shown unchecked.
                if (isEdit) {
                    holder.checkMsgBox.setVisibility(View.VISIBLE);
                    Boolean state = selected.get(String.valueOf(item.getId()));
                    if (state != null && state) {
                        holder.checkMsgBox.setChecked(true);
                    } else {
                        selected.remove(String.valueOf(item.getId()));
                        holder.checkMsgBox.setChecked(false);
                    }

                } else {
                    holder.checkMsgBox.setVisibility(View.GONE);
                }
                // These tags are what onClick and onLongClick read back. The holder is stored
                // under a key and the MsgBean as the plain tag.
                holder.itemView.setTag(R.id.MSG_VIEW_HOLDER, holder);
                holder.itemView.setTag(item);
            } else if (getItemViewType(position) == TYPE_HEADER) {
                return;
            } else {
                return;
            }
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            MyViewHolder holder;
            // Footer rows get the spacer layout and no click listeners. Every other view type, a
            // header included, gets a message_item view.
            if (mFooterViewId > 0 && viewType == TYPE_FOOTER) {
                View view = inflater.inflate(R.layout.footer_view_h80_space, parent, false);
                holder = new MyViewHolder(view, viewType);
                return holder;
            }
            View view = inflater.inflate(R.layout.message_item, parent, false);
            holder = new MyViewHolder(view, viewType);

            // Only message row views forward clicks, so the tag casts in onClick and onLongClick
            // only ever see views bound in onBindViewHolder.
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
            return holder;
        }

        //根据position返回view的类型，获取不同类型的view holder
        @Override
        public int getItemViewType(int position) {
            // With neither slot configured every row is normal. Otherwise position 0 is the header
            // when one is set, and the last position is the footer. Example: 4 messages plus a
            // footer gives positions 0–3 as normal and 4 as the footer.
            if (mHeaderViewId == 0 && mFooterViewId == 0) {
                return TYPE_NORMAL;
            } else {
                if (mHeaderViewId > 0 && position == 0) {
                    return TYPE_HEADER;
                } else if (mFooterViewId > 0 && position == getItemCount() - 1) {
                    return TYPE_FOOTER;
                } else {
                    return TYPE_NORMAL;
                }
            }
        }

        @Override
        public void onClick(View view) {
            if (onItemClickListener != null) {
                MyViewHolder holder = (MyViewHolder) view.getTag(R.id.MSG_VIEW_HOLDER);
                onItemClickListener.onItemClick(holder, (MsgBean) view.getTag());
            }
        }

        @Override
        public boolean onLongClick(View view) {
            if (onItemLongClickListener != null) {
                MyViewHolder holder = (MyViewHolder) view.getTag(R.id.MSG_VIEW_HOLDER);
                onItemLongClickListener.onLongItemClick(holder, (MsgBean) view.getTag());
            }
            // Returning false leaves the long press unconsumed, so the view's normal click
            // handling may still follow it.
            return false;
        }

        /**
         * Footer holders fill only footerSpace; the message view fields stay null for them.
         */
        class MyViewHolder extends RecyclerView.ViewHolder {
            View itemView;
            ImageView img;
            TextView title;
            TextView time;
            TextView secondaryTitle;
            CheckBox checkMsgBox;

            LinearLayout footerSpace;

            // 底部space
            // 通过判断viewType获取不同的view
            // footer加载一个空间布局
            public MyViewHolder(View itemView, int viewType) {
                super(itemView);

                // The message_item child views are looked up for every type except the footer.
                if (viewType != TYPE_FOOTER) {

                    this.itemView = itemView;

                    img = (ImageView) itemView.findViewById(R.id.img);
                    title = (TextView) itemView.findViewById(R.id.title);
                    time = (TextView) itemView.findViewById(R.id.time);
                    secondaryTitle = (TextView) itemView.findViewById(R.id.secondaryTitle);
                    checkMsgBox = (CheckBox) itemView.findViewById(R.id.checkMsgBox);
                } else {
                    footerSpace = (LinearLayout) itemView.findViewById(R.id.footerSpace);
                }
            }
        }
    }

    /**
     * Orders messages newest first by the createTime text parsed with the static df.
     */
    public static class MsgItemComparator implements Comparator<MsgBean> {

        @Override
        public int compare(MsgBean i1, MsgBean i2) {
            try {
                long en1 = df.parse(i1.getCreateTime()).getTime();
                long en2 = df.parse(i2.getCreateTime()).getTime();
                // A later instant in i1 returns -1, so i1 sorts before i2; earlier returns 1.
                if (en1 > en2) {
                    return -1;
                } else if (en1 < en2) {
                    return 1;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return 0;
        }
    }

    /**
     * Called from the adapter's onClick with the tapped row's holder and message.
     */
    public interface OnRecyclerViewItemClickListener {
        void onItemClick(MyRecyclerAdapter.MyViewHolder holder, MsgBean msgBean);
    }

    /**
     * Called from the adapter's onLongClick with the pressed row's holder and message.
     */
    public interface OnRecyclerViewLongItemClickListener {
        void onLongItemClick(MyRecyclerAdapter.MyViewHolder holder, MsgBean msgBean);
    }
}
