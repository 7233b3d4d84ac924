/*
 * Shows the user's messages in a RecyclerView, newest first, and lets the user delete one message
 * or check several rows in an edit mode. On create it loads cached messages and falls back to the
 * server when the cache is empty. Either pull-to-refresh layout reloads from the server alone, and
 * an empty result swaps the list layout for the empty layout. refreshListView builds the adapter
 * once and wires its tap and long-press callbacks; later loads only replace its list. The flag
 * isEdit and the map selected are shared with the adapter: the long-press menu turns edit mode on,
 * the back arrow turns it off, and each bind reads both to show and check the row checkboxes.
 */
package com.fennonor.car.activity;

import android.content.Context;
import android.os.Bundle;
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
import com.fennonor.car.model.MessageEvent;
import com.fennonor.car.model.PushMessage;
import com.fennonor.car.utils.Common;
import com.fennonor.car.utils.ToastUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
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

public class MessageActivity extends BaseActivity{
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.ptr_layout)
    SwipeRefreshLayout ptrLayout;
    @BindView(R.id.empty_layout)
    SwipeRefreshLayout emptyLayout;
    @BindView(R.id.feedBackBtn)
    Button feedBackBtn;
    @BindView(R.id.recyclerview)
    RecyclerView recyclerview;
    private MyRecyclerAdapter myRecyclerAdapter;
    User curUser;
    UeInfo curUeInfo;
    /**
     * True while rows show checkboxes. The long-press menu's second option sets it and the back
     * arrow clears it. Every bind and every row tap reads it.
     */
    protected boolean isEdit;
    /**
     * Ids of checked messages, keyed by String.valueOf(getId()). The bind code drops any id whose
     * value is not true, so only checked ids stay in the map.
     */
    protected HashMap<String,Boolean> selected = new HashMap<>();
    /**
     * Parses each row's createTime for display, using the same pattern as the static df that
     * sorting uses.
     */
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        ButterKnife.bind(this);
        initToolbar(toolbar);
        // Fetches the logged-in user on the io scheduler and stores it on the main thread. The
        // rest of onCreate does not wait for it, and errors are ignored.
        RKServices.getUserService().getLoginUser(this)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<User>() {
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
        curUeInfo = WisdomFennonorApplication.getCurrentUeInfo(MessageActivity.this);
        ptrLayout.setColorSchemeResources(R.color.gplus_color_1, R.color.gplus_color_2,
                R.color.gplus_color_3, R.color.gplus_color_4);
        // Each swipe layout reloads from the server only and passes itself, so the spinner that is
        // shown and stopped is the one the user pulled. The empty layout can be pulled too, so an
        // empty list can be retried.
        ptrLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadMsgFromServer(ptrLayout);
            }
        });
        emptyLayout.setColorSchemeResources(R.color.gplus_color_1, R.color.gplus_color_2,
                R.color.gplus_color_3, R.color.gplus_color_4);
        emptyLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadMsgFromServer(emptyLayout);
            }
        });
        final LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerview.setLayoutManager(manager);
        recyclerview.setItemAnimator(new DefaultItemAnimator());
        // The first load reads the cache and goes to the server only if the cache is empty; see
        // loadMsg.
        loadMsg();
        feedBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Posts a REFRESH_MESSAGE event with 0 on the default EventBus each time this activity is
        // created.
        EventBus.getDefault().post(new MessageEvent("REFRESH_MESSAGE",0));
    }

    private void deleteBatchUserMsg(final List<String> idList){
        if(idList!=null&&idList.size()>0){
            RKServices.getUserService().deleteBatchUserMsg(this,idList)
                    .subscribeOn(Schedulers.io())
                    .doOnSubscribe(new Action0() {
                        @Override
                        public void call() {
                            showProgressDialog("删除中..");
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
                            ToastUtil.showInfoToast(MessageActivity.this, "删除失败", ToastUtil.Position.TOP);
                        }

                        @Override
                        public void onNext(BaseResp baseResp) {
                            cancelProgressDialog();
                            if (baseResp != null && baseResp.getState() == 0) {
                                if (recyclerview!=null&&recyclerview.getAdapter()!=null){
                                    MyRecyclerAdapter myRecyclerAdapter = (MyRecyclerAdapter)recyclerview.getAdapter();
                                    for (String id:idList){
                                        myRecyclerAdapter.deleteItem(id);
                                        selected.remove(id);
                                    }
                                    myRecyclerAdapter.notifyDataSetChanged();
                                    ToastUtil.showInfoToast(MessageActivity.this, "删除成功", ToastUtil.Position.TOP);
                                }
                            } else if (baseResp != null && !TextUtils.isEmpty(baseResp.getMessage())) {
                                ToastUtil.showInfoToast(MessageActivity.this, baseResp.getMessage(), ToastUtil.Position.TOP);
                            } else {
                                ToastUtil.showInfoToast(MessageActivity.this, "删除失败", ToastUtil.Position.TOP);
                            }
                        }
                    });
        }
    }

    /**
     * In edit mode the back arrow clears isEdit and rebinds every row so the checkboxes hide, and
     * the activity stays on this screen. Only outside edit mode does it run the normal back
     * action. selected is kept here; it is reset the next time edit mode is entered.
     */
    @Override
    protected void clickBackArrow() {
        if (isEdit){
            if (recyclerview!=null&&recyclerview.getAdapter()!=null){
                isEdit = false;
                recyclerview.getAdapter().notifyDataSetChanged();
            }
        }else {
            super.clickBackArrow();
        }
    }

    /**
     * Shows messages from the first source that has any, cache before server. concat subscribes to
     * the server observable only after the cache one completes without passing the filter, and
     * first() unsubscribes as soon as one response gets through, so a non-empty cache never starts
     * a network call. If no response passes, first() signals an error and the net_exception toast
     * shows.
     */
    private void loadMsg(){
        Observable<MsgResp> locationResultObservable = RKServices.getUserService().getMessage(this, DataSource.CACHE);
        Observable<MsgResp> serverLocationResultObservable = RKServices.getUserService().getMessage(this, DataSource.SERVER);
        addSub(Observable.concat(locationResultObservable, serverLocationResultObservable)
                .filter(new Func1<MsgResp, Boolean>() {
                    // The counters live in this Func1 instance, so each loadMsg call starts from
                    // zero.
                    int i = 0;
                    int emptyCount = 0;
                    @Override
                    public Boolean call(MsgResp locationResp) {
                        List<MsgBean> data5 = locationResp.getData5();
                        i++;
                        if (data5 == null || data5.size() == 0) {
                            emptyCount++;
                        }
                        // Only an empty first response (the cache) is dropped; any later response
                        // passes, even when empty. Example: a cache with 3 messages gives i=1 and
                        // emptyCount=0, so it passes. An empty cache gives i=1 and emptyCount=1,
                        // so it is dropped; the server reply then gives i=2 and passes whatever it
                        // holds.
                        if (i == 1 && emptyCount == 1) {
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
                        ToastUtil.showInfoToast(MessageActivity.this, getString(R.string.net_exception), ToastUtil.Position.TOP);
                    }

                    @Override
                    public void onNext(MsgResp msgResp) {
                        // State 0 is treated as success, and an empty list then swaps in the empty
                        // layout. Any other state shows the response's message, or the generic
                        // network text if that message is empty.
                        if (msgResp != null && msgResp.getState() == 0) {
                            List<MsgBean> data5 = msgResp.getData5();
                            if (data5 != null && data5.size() > 0) {
                                refreshListView(data5);

                            } else {
                                emptyLayout.setVisibility(View.VISIBLE);
                                ptrLayout.setVisibility(View.GONE);
                            }


                        } else if (msgResp != null && !TextUtils.isEmpty(msgResp.getMessage())) {
                            ToastUtil.showInfoToast(MessageActivity.this, msgResp.getMessage(), ToastUtil.Position.TOP);
                        } else {
                            ToastUtil.showInfoToast(MessageActivity.this, getString(R.string.net_exception), ToastUtil.Position.TOP);
                        }
                    }
                })
        );
    }


    /**
     * Reloads from the server alone and drives the spinner of the layout passed in. Both
     * pull-to-refresh layouts use it, and so does a successful single delete. The spinner is
     * stopped in both onNext and onError.
     */
    private void loadMsgFromServer(final SwipeRefreshLayout swipeRefreshLayout){
        addSub(RKServices.getUserService().getMessage(this, DataSource.SERVER)
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        swipeRefreshLayout.setRefreshing(true);
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<MsgResp>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        swipeRefreshLayout.setRefreshing(false);
                        ToastUtil.showInfoToast(MessageActivity.this, getString(R.string.net_exception), ToastUtil.Position.TOP);
                    }

                    @Override
                    public void onNext(MsgResp msgResp) {
                        swipeRefreshLayout.setRefreshing(false);
                        if (msgResp != null && msgResp.getState() == 0) {
                            List<MsgBean> data5 = msgResp.getData5();
                            if (data5 != null && data5.size() > 0) {
                                refreshListView(data5);
                            } else {
                                emptyLayout.setVisibility(View.VISIBLE);
                                ptrLayout.setVisibility(View.GONE);
                            }
                        } else if (msgResp != null && !TextUtils.isEmpty(msgResp.getMessage())) {
                            ToastUtil.showInfoToast(MessageActivity.this, msgResp.getMessage(), ToastUtil.Position.TOP);
                        } else {
                            ToastUtil.showInfoToast(MessageActivity.this, getString(R.string.net_exception), ToastUtil.Position.TOP);
                        }
                    }
                })
        );
    }
    /**
     * Shows the list layout and sorts the list in place, newest first. It then builds the adapter
     * on the first call, or swaps in the new list on later calls. The listeners are attached only
     * when the adapter is created and read isEdit when they fire, so they keep working across
     * reloads.
     */
    private void refreshListView(List<MsgBean> data5) {
        emptyLayout.setVisibility(View.GONE);
        ptrLayout.setVisibility(View.VISIBLE);
        // 排序
        Collections.sort(data5, new MsgItemComparator());
        if (recyclerview.getAdapter()==null){
            myRecyclerAdapter = new MyRecyclerAdapter(this, data5);
            myRecyclerAdapter.setOnItemClickListener(new MessageActivity.OnRecyclerViewItemClickListener() {
                @Override
                public void onItemClick(MyRecyclerAdapter.MyViewHolder holder, MsgBean msgBean) {
                    // In edit mode a tap toggles the row's checkbox, whose listener then adds or
                    // removes the id in selected. Outside edit mode a tap does nothing.
                    if (isEdit){
                        holder.checkMsgBox.setChecked(!holder.checkMsgBox.isChecked());
                    }
                }
            });
            myRecyclerAdapter.setOnItemLongClickListener(new MessageActivity.OnRecyclerViewLongItemClickListener() {
                @Override
                public void onLongItemClick(final MyRecyclerAdapter.MyViewHolder myViewHolder, final MsgBean msgBean) {
                    // The menu opens only outside edit mode. Option 0 deletes this message on the
                    // server; option 1 enters edit mode with this row checked.
                    if (!isEdit){
                        new MaterialDialog.Builder(MessageActivity.this)
                                .title(getString(R.string.delete_user_msg))
                                .items(R.array.delete_lable)
                                .itemsCallback(new MaterialDialog.ListCallback() {
                                    @Override
                                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                        switch (which){
                                            case 0:
                                                //删除该用户消息
                                                deleteUserMsg(msgBean.getId());
                                                break;
                                            case 1:
                                                // The order matters. Clearing comes before
                                                // setChecked and the put, so the pressed row's id
                                                // stays selected. notifyDataSetChanged then rebinds every
                                                // row with its checkbox visible and its state read
                                                // from selected.
                                                if (recyclerview != null && recyclerview.getAdapter() != null) {
                                                    selected.clear();
                                                    myViewHolder.checkMsgBox.setChecked(true);
                                                    selected.put(String.valueOf(msgBean.getId()), true);
                                                    isEdit = true;
                                                    recyclerview.getAdapter().notifyDataSetChanged();
                                                }
                                                break;
                                        }
                                    }
                                })
                                .show();
                    }
                }
            });
            // The footer is set before setAdapter, so its notifyItemInserted has no attached
            // RecyclerView to reach, and getItemCount already counts the footer when the adapter
            // is attached.
            myRecyclerAdapter.setFooterView(R.layout.footer_view_h80_space);
            recyclerview.setAdapter(myRecyclerAdapter);
        }else{
            ((MyRecyclerAdapter)recyclerview.getAdapter()).mDatas = data5;
            recyclerview.getAdapter().notifyDataSetChanged();
        }
    }
    /**
     * Deletes one message by id on the server, with the progress dialog shown on the main thread
     * (same scheduler order as loadMsgFromServer). On state 0 it reloads the whole list from the
     * server through ptrLayout instead of removing the row locally. The success toast shows as the
     * reload starts, not when it ends.
     */
    private void deleteUserMsg(long id){
        addSub(RKServices.getUserService().deleteUserMsg(this, String.valueOf(id))
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        showProgressDialog("删除中");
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
                        ToastUtil.showInfoToast(MessageActivity.this, "删除失败", ToastUtil.Position.TOP);
                    }
                    @Override
                    public void onNext(BaseResp baseResp) {
                        cancelProgressDialog();
                        if (baseResp == null) {
                            ToastUtil.showInfoToast(MessageActivity.this, "删除失败", ToastUtil.Position.TOP);
                            return;
                        }
                        if (baseResp.getState() == 0) {
                            loadMsgFromServer(ptrLayout);
                            ToastUtil.showInfoToast(MessageActivity.this, "删除成功", ToastUtil.Position.TOP);
                        } else if(!TextUtils.isEmpty(baseResp.getMessage())){
                            ToastUtil.showInfoToast(MessageActivity.this, baseResp.getMessage(), ToastUtil.Position.TOP);
                        }else {
                            ToastUtil.showInfoToast(MessageActivity.this, "删除失败", ToastUtil.Position.TOP);
                        }
                    }
                })
        );

    }

    /**
     * Adapter over mDatas, with optional header and footer rows counted around the messages. It is
     * the tap and long-press listener of every message row and forwards both to the activity's
     * callbacks, using the holder and MsgBean that onBindViewHolder stored as view tags.
     */
    public class MyRecyclerAdapter extends RecyclerView.Adapter<MyRecyclerAdapter.MyViewHolder> implements View.OnClickListener, View.OnLongClickListener {
        public static final int TYPE_HEADER = 0;
        public static final int TYPE_FOOTER = 1;
        public static final int TYPE_NORMAL = 2;
        /**
         * A layout id of 0 means the extra row is off; any positive id turns it on.
         */
        private int mHeaderViewId;
        private int mFooterViewId;
        private LayoutInflater inflater;
        private Context mContext;
        private List<MsgBean> mDatas;
        private OnRecyclerViewItemClickListener onItemClickListener = null;
        private OnRecyclerViewLongItemClickListener onItemLongClickListener = null;

        public MyRecyclerAdapter(Context context, List<MsgBean> datas) {
            this.mContext = context;
            mDatas = datas;
            inflater = LayoutInflater.from(mContext);
        }
        public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
            this.onItemClickListener = listener;
        }
        public void setOnItemLongClickListener(MessageActivity.OnRecyclerViewLongItemClickListener listener) {
            this.onItemLongClickListener = listener;
        }
        public void deleteItem(String id){
            for (int i=0;i<mDatas.size();i++){
                MsgBean msgBean = mDatas.get(i);
                if (String.valueOf(msgBean.getId()).equals(id)){
                    mDatas.remove(msgBean);
                }
            }
        }
        public int getHeaderViewId() {
            return mHeaderViewId;
        }

        public void setHeaderViewId(int mHeaderViewId) {
            this.mHeaderViewId = mHeaderViewId;
            notifyItemInserted(0);
        }

        public int getFooterViewId() {
            return mFooterViewId;
        }

        /**
         * Stores the footer layout id, then reports an insert at the last position. mFooterViewId
         * is already set at that point, so getItemCount includes the footer: with 5 messages the
         * insert is at 5.
         */
        public void setFooterView(int headerViewId) {
            this.mFooterViewId = headerViewId;
            notifyItemInserted(getItemCount() - 1);
        }

        /**
         * Counts the messages plus one row for each extra view that is on. Example: 5 messages
         * with only a footer give 6; with both a header and a footer they give 7.
         */
        @Override
        public int getItemCount() {
            if (mHeaderViewId == 0 && mFooterViewId == 0)
                return mDatas.size();
            else if (mHeaderViewId == 0 && mFooterViewId > 0)
                return mDatas.size() + 1;
            else if (mHeaderViewId > 0 && mFooterViewId == 0)
                return mDatas.size() + 1;
            else
                return mDatas.size() + 2;
        }

        /**
         * Binds message rows only; header and footer rows have nothing to bind. Normal rows index
         * mDatas with the adapter position as it is.
         */
        @Override
        public void onBindViewHolder(MessageActivity.MyRecyclerAdapter.MyViewHolder myViewHolder, int position) {
            if (getItemViewType(position) == TYPE_NORMAL) {
                final MsgBean item = mDatas.get(position);
                // Maps messageType to a title and an icon through the PushMessage values. The
                // first five types use PushMessage's text; notice rows use the please_note string.
                if(item.getMessageType()==PushMessage.TYPE_SHOCK.getValue()){
                    myViewHolder.title.setText(PushMessage.TYPE_SHOCK.getMessage());
                    myViewHolder.img.setImageResource(R.drawable.alarm_msg);
                }else  if(item.getMessageType()==PushMessage.TYPE_BOUNDS_OUT.getValue()){
                    myViewHolder.title.setText(PushMessage.TYPE_BOUNDS_OUT.getMessage());
                    myViewHolder.img.setImageResource(R.drawable.alarm_msg);
                }else  if(item.getMessageType()==PushMessage.TYPE_LOW_POWER.getValue()){
                    myViewHolder.title.setText(PushMessage.TYPE_LOW_POWER.getMessage());
                    myViewHolder.img.setImageResource(R.drawable.alarm_msg);
                }else  if(item.getMessageType()==PushMessage.TYPE_ELEC_DIS.getValue()){
                    myViewHolder.title.setText(PushMessage.TYPE_ELEC_DIS.getMessage());
                    myViewHolder.img.setImageResource(R.drawable.alarm_msg);
                }else  if(item.getMessageType()==PushMessage.TYPE_FAULT.getValue()){
                    myViewHolder.title.setText(PushMessage.TYPE_FAULT.getMessage());
                    myViewHolder.img.setImageResource(R.drawable.fault_msg);
                }else  if(item.getMessageType()==PushMessage.TYPE_NOTICE.getValue()){
                    myViewHolder.title.setText(getString(R.string.please_note));
                    myViewHolder.img.setImageResource(R.drawable.normal_msg);
                }
                myViewHolder.secondaryTitle.setText(item.getContent());
                // createTime is parsed with the instance dateFormat and turned into display text
                // by Common.getPublishTimeString. On a ParseException the stack trace is printed
                // and the time text is not set.
                try {
                    myViewHolder.time.setText(Common.getPublishTimeString(dateFormat.parse(item.getCreateTime())));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // The listener is replaced before the checked state is set below. setChecked on a
                // recycled holder therefore updates this item's id in selected, not the id of the
                // item the holder showed before.
                myViewHolder.checkMsgBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if(isChecked) {
                            selected.put(String.valueOf(item.getId()), isChecked);
                        }else{
                            selected.remove(String.valueOf(item.getId()));
                        }
                    }
                });
                if (isEdit){
                    myViewHolder.checkMsgBox.setVisibility(View.VISIBLE);
                    // A missing or false value means unchecked. Removing the key keeps selected to
                    // checked ids only, and setChecked(false) also fires the listener above, which
                    // removes the key as well.
                    Boolean b = selected.get(String.valueOf(item.getId()));
                    if (b==null||!b){
                        selected.remove(String.valueOf(item.getId()));
                        myViewHolder.checkMsgBox.setChecked(false);
                    }else {
                        myViewHolder.checkMsgBox.setChecked(true);
                    }
                }else{
                    myViewHolder.checkMsgBox.setVisibility(View.GONE);
                }
                // The holder and the item are stored as tags so onClick and onLongClick can read
                // them back from the clicked view.
                myViewHolder.itemView.setTag(R.id.MSG_VIEW_HOLDER,myViewHolder);
                myViewHolder.itemView.setTag(item);
                return;
            } else if (getItemViewType(position) == TYPE_HEADER) {
                return;
            } else if (getItemViewType(position) == TYPE_FOOTER) {
                return;
            }
        }

        /**
         * Only a footer type, with a footer set, inflates footer_view_h80_space and gets no click
         * listeners. Every other type inflates message_item and registers this adapter for taps
         * and long presses.
         */
        @Override
        public MessageActivity.MyRecyclerAdapter.MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view;
            MyViewHolder mViewHolder;
            if (mFooterViewId > 0 && i == TYPE_FOOTER) {
                view = inflater.inflate(R.layout.footer_view_h80_space, viewGroup, false);
                mViewHolder = new MessageActivity.MyRecyclerAdapter.MyViewHolder(view, i);
                return mViewHolder;
            }
            view = inflater.inflate(R.layout.message_item, viewGroup, false);
            mViewHolder = new MessageActivity.MyRecyclerAdapter.MyViewHolder(view, i);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
            return mViewHolder;
        }

        /**
         * With no header or footer, every row is normal. Otherwise position 0 is the header when
         * one is set, and the last position is the footer when one is set. Example: 5 messages and
         * a footer give a count of 6, so position 5 is the footer.
         */
        @Override
        public int getItemViewType(int position) {
            if (mHeaderViewId == 0 && mFooterViewId == 0)
                return TYPE_NORMAL;
            if (mHeaderViewId > 0 && position == 0) {
                return TYPE_HEADER;
            } else if (mFooterViewId > 0 && position == getItemCount() - 1) {
                return TYPE_FOOTER;
            } else {
                return TYPE_NORMAL;
            }
        }

        @Override
        public void onClick(View v) {
            if (onItemClickListener != null) {
                MessageActivity.MyRecyclerAdapter.MyViewHolder myViewHolder =  (MessageActivity.MyRecyclerAdapter.MyViewHolder) v.getTag(R.id.MSG_VIEW_HOLDER);
                onItemClickListener.onItemClick(myViewHolder, (MsgBean) v.getTag());
            }
        }

        /**
         * Returns false, so the long press is not reported as consumed.
         */
        @Override
        public boolean onLongClick(View v) {
            if (onItemLongClickListener != null) {
                MessageActivity.MyRecyclerAdapter.MyViewHolder myViewHolder = (MessageActivity.MyRecyclerAdapter.MyViewHolder) v.getTag(R.id.MSG_VIEW_HOLDER);
                onItemLongClickListener.onLongItemClick(myViewHolder, (MsgBean) v.getTag());
            }
            return false;
        }

        /**
         * Holds the views of one row. A footer holder looks up only footerSpace and leaves the
         * message fields null, so binding code must check the view type first.
         */
        class MyViewHolder extends RecyclerView.ViewHolder {
            ImageView img;
            TextView title, secondaryTitle;
            TextView time;
            LinearLayout footerSpace;
            /**
             * Shadows RecyclerView.ViewHolder.itemView. It is set only for message rows, to the
             * same view passed to super.
             */
            View itemView;
            CheckBox checkMsgBox;

            public MyViewHolder(View itemView, int type) {
                super(itemView);
                if (type == TYPE_FOOTER) {
                    footerSpace = (LinearLayout) itemView.findViewById(R.id.footerSpace);
                    return;
                } else {
                    this.itemView = itemView;
                    this.img = (ImageView) itemView.findViewById(R.id.img);
                    this.title = (TextView) itemView.findViewById(R.id.title);
                    this.time = (TextView) itemView.findViewById(R.id.time);
                    this.secondaryTitle = (TextView) itemView.findViewById(R.id.secondaryTitle);
                    this.checkMsgBox = (CheckBox) itemView.findViewById(R.id.checkMsgBox);
                }
            }
        }

    }
    /**
     * Shared by all comparator instances and used only for sorting.
     */
    static DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Orders messages newest first by parsed createTime. Example: if lhs parses to 2000 ms and rhs
     * to 1000 ms, the result is -1, so lhs sorts first. Equal times, or a time that fails to
     * parse, return 0, and the pair is treated as equal.
     */
    public static class MsgItemComparator implements Comparator<MsgBean> {
        @Override
        public int compare(MsgBean lhs, MsgBean rhs) {
            // 降序
            try {
                if (df.parse(lhs.getCreateTime()).getTime() > df.parse(rhs.getCreateTime()).getTime()) {
                    return -1;
                } else if(df.parse(lhs.getCreateTime()).getTime() < df.parse(rhs.getCreateTime()).getTime()) {
                    return 1;
                }
            } catch (ParseException e) {
                e.printStackTrace();
                return 0;
            }
            return 0;
        }
    }

    /**
     * Called on a row tap with the tapped row's holder and message.
     */
    public interface OnRecyclerViewItemClickListener {
        void onItemClick(MessageActivity.MyRecyclerAdapter.MyViewHolder myViewHolder, MsgBean msgBean);
    }
    /**
     * Called on a row long press with the pressed row's holder and message.
     */
    public interface OnRecyclerViewLongItemClickListener {
        void onLongItemClick(MessageActivity.MyRecyclerAdapter.MyViewHolder myViewHolder, MsgBean msgBean);
    }
}
