/*
 * Shows ride records for the current vehicle as a grouped list. A server query starts from
 * Common.getDateBefore(null, 7); its records are sorted newest day first and flattened into day
 * header, ride and day closer rows, with a footer row after them. The inner adapter picks a layout
 * from each row's stored view type. Two pull-to-refresh layouts swap visibility: the list layout
 * when there are rows, and the empty layout with a note when there are none; pulling either one
 * reloads. Ride rows fill addresses from a local coordinate cache or queue a lookup, and an
 * EventBus message redraws the list when that queue finishes.
 */
package com.fennonor.car.activity.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalbetia.rkserverapi.RKServices;
import com.dalbetia.rkserverapi.common.DataSource;
import com.dalbetia.rkserverapi.model.RideRecord;
import com.dalbetia.rkserverapi.model.UeInfo;
import com.dalbetia.rkserverapi.resp.RideRecordResp;
import com.fennonor.car.R;
import com.fennonor.car.WisdomFennonorApplication;
import com.fennonor.car.activity.DrivingDetailActivity;
import com.fennonor.car.content.RealmManager;
import com.fennonor.car.model.DrivingRecord;
import com.fennonor.car.model.LatLonCache;
import com.fennonor.car.model.MessageEvent;
import com.fennonor.car.utils.BusinessCommon;
import com.fennonor.car.utils.Common;
import com.fennonor.car.utils.LoginManager;
import com.fennonor.car.utils.RefreshEvent;
import com.fennonor.car.utils.ToastUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.schedulers.Schedulers;

/****************************************
 * 功能描述：驾驶记录
 *****************************************
 */
public class DrivingRecordFragment extends UserVisibleFragment {

  /**
   * Intent extra key under which the tapped DrivingRecord is passed to DrivingDetailActivity.
   */
  public static final String DRIVING_RECORD = "DRIVING_RECORD";

  /**
   * Ride list; it sits inside ptrLayout, which is visible only while there are rows to show.
   */
  @BindView(R.id.recyclerview)
  RecyclerView recyclerview;

  @BindView(R.id.ptr_layout)
  SwipeRefreshLayout ptrLayout;

  /**
   * A second SwipeRefreshLayout, so pulling on the empty-state view can also reload;
   * refreshListView and the no-data branches keep exactly one of the two layouts visible.
   */
  @BindView(R.id.empty_layout)
  SwipeRefreshLayout emptyLayout;

  /**
   * Empty-state message, set to either the no-data text or the load-failed text.
   */
  @BindView(R.id.noDataNote)
  TextView noDataNote;

  /**
   * Parses the full start and end timestamps; hmDf then reformats them to hour and minute, so a
   * time of day 08:15:42 is shown as 08:15. Both are used only from onBindViewHolder on the main
   * thread.
   */
  DateFormat timeDf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

  DateFormat hmDf = new SimpleDateFormat("HH:mm");

  /**
   * Created on the first successful load; later loads reuse the adapter already attached to the
   * RecyclerView.
   */
  private MyRecyclerAdapter myRecyclerAdapter;

  /**
   * Set in initData; both queries read its ue serial, so initData must run before either one.
   */
  private UeInfo ueInfo;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_driving_record, container, false);
    // Binding must come first, because the layout fields used below are null until ButterKnife
    // fills them.
    ButterKnife.bind(this, view);

    ptrLayout.setColorSchemeResources(R.color.gplus_color_1, R.color.gplus_color_2, R.color.gplus_color_3, R.color.gplus_color_4);
    // Each layout's pull gesture reloads through getRideRecord, which then stops only that
    // layout's spinner.
    ptrLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {
        getRideRecord(ptrLayout);
      }
    });

    emptyLayout.setColorSchemeResources(R.color.gplus_color_1, R.color.gplus_color_2, R.color.gplus_color_3, R.color.gplus_color_4);
    emptyLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {
        getRideRecord(emptyLayout);
      }
    });

    LinearLayoutManager manager = new LinearLayoutManager(getActivity());// 创建布局管理
    recyclerview.setLayoutManager(manager);
    recyclerview.setItemAnimator(new DefaultItemAnimator());

    // Loads the first data as soon as the view exists.
    initData();

    return view;
  }

  @Override public void onVisibleToUserChanged(boolean isVisibleToUser, boolean invokeResumeMethod) {
    super.onVisibleToUserChanged(isVisibleToUser, invokeResumeMethod);
  }

  /**
   * Resolves the current vehicle, then loads records if the user is logged in; otherwise it shows
   * the no-data note on the empty layout.
   */
  public void initData() {
    ueInfo = WisdomFennonorApplication.getCurrentUeInfo(getActivity());
    if(LoginManager.checkLogin(getActivity())){
      initRideRecord();
    }else {
      // Guards against being called before the views are bound or after they are gone.
      if(emptyLayout == null || ptrLayout == null){
        return;
      }
      noDataNote.setText("亲，暂无数据哦~");
      emptyLayout.setVisibility(View.VISIBLE);
      ptrLayout.setVisibility(View.GONE);
    }
  }

  /**
   * Initial load. Unlike getRideRecord, it starts the spinner on whichever layout is visible and
   * stops both layouts' spinners, and when the list is null it sets the failure note without a
   * toast.
   */
  public void initRideRecord() {
    Date date = Common.getDateBefore(null, 7);
    String startTime = Common.formatDateToString(date,"yyyy-MM-dd HH:mm:ss");
    // Fixed query arguments and a "start_time,desc" ordering; the response is still sorted again
    // by day below.
    addSub(RKServices.getUeService().getRideRecord(getActivity(),ueInfo.getUeSn(),startTime,"1","999","start_time,desc", DataSource.SERVER)
        .subscribeOn(Schedulers.io())
        .doOnSubscribe(new Action0() {
          @Override public void call() {
            if(ptrLayout != null && ptrLayout.getVisibility()==View.VISIBLE){
              ptrLayout.setRefreshing(true);
            }
            if(emptyLayout != null && emptyLayout.getVisibility()==View.VISIBLE){
              emptyLayout.setRefreshing(true);
            }
          }
        }).subscribeOn(AndroidSchedulers.mainThread())  //doOnSubscribe在主线程中执行
        .observeOn(AndroidSchedulers.mainThread())    //结果在主线程中处理
        .subscribe(new Subscriber<RideRecordResp>(){

          @Override public void onCompleted() {

          }

          // On failure both spinners stop and a toast appears; visibility is left as it was, so a
          // list already on screen stays.
          @Override public void onError(Throwable e) {
            emptyLayout.setRefreshing(false);
            ptrLayout.setRefreshing(false);
            ToastUtil.showInfoToast(getActivity(), getString(R.string.net_exception),ToastUtil.Position.TOP);
          }

          @Override public void onNext(RideRecordResp resp) {
            emptyLayout.setRefreshing(false);
            ptrLayout.setRefreshing(false);
            // Four outcomes: a non-empty list is rendered; an empty list shows the no-data note; a
            // null list shows the load-failed note; a null response only shows a toast.
            if(resp != null ){
              List<RideRecord> list = resp.getList();
              if(list != null && list.size()>0){
                // Sorting must happen before assembly, because assembleDrivingRecord starts a new
                // group every time the day changes from the previous record.
                Collections.sort(list, new RideRecordComparator()); //排序数据
                List<DrivingRecord> result = assembleDrivingRecord(list);
                refreshListView(result);
              }else {
                if(list != null && list.size()==0){
                  noDataNote.setText("亲，暂无数据哦~");
                }else {
                  noDataNote.setText("数据加载失败，请下拉重试~");
                }
                emptyLayout.setVisibility(View.VISIBLE);
                ptrLayout.setVisibility(View.GONE);
              }
            }else {
              ToastUtil.showInfoToast(getActivity(), getString(R.string.net_exception), ToastUtil.Position.TOP);
            }
          }
        }));
  }

  /**
   * Redraws every row when the address lookup queue reports it has finished; rebinding ride rows
   * reads the coordinate cache again and picks up addresses stored since the last bind.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onMessageEvent(MessageEvent event){
    if(event.getMessage().equals("DRIVING_RECORD_QUEUE_FINISH")){ //接收EventBus
      // The fragment stays registered while attached even after its view is destroyed, so the list
      // or its adapter may be absent here.
      if(recyclerview != null && recyclerview.getAdapter() != null){
        recyclerview.getAdapter().notifyDataSetChanged();
      }
    }
  }

  @Override public void onAttach(Context context) {
    super.onAttach(context);
    // Registration is tied to attach and detach, pairing with the unregister in onDetach.
    EventBus.getDefault().register(this);
  }

  @Override
  public void onDetach() {
    super.onDetach();
    EventBus.getDefault().unregister(this);
  }

  /**
   * 查询驾驶记录
   */
  private void getRideRecord(final SwipeRefreshLayout swipeRefreshLayout) {
    // The spinner shows at once and is cleared immediately when the user is not logged in, so no
    // request is made.
    swipeRefreshLayout.setRefreshing(true);
    if(!LoginManager.isLogin(this)){
      swipeRefreshLayout.setRefreshing(false);
      return;
    }
    Date date = Common.getDateBefore(null, 7);
    String startTime = Common.formatDateToString(date,"yyyy-MM-dd HH:mm:ss");
    // Same query as initRideRecord, but the spinner is the layout that was pulled.
    addSub(RKServices.getUeService().getRideRecord(getActivity(),ueInfo.getUeSn(),startTime,"1","999","start_time,desc", DataSource.SERVER)
        .subscribeOn(Schedulers.io())
        .doOnSubscribe(new Action0() {
          @Override public void call() {
            swipeRefreshLayout.setRefreshing(true);
          }
        }).subscribeOn(AndroidSchedulers.mainThread())  //doOnSubscribe在主线程中执行
        .observeOn(AndroidSchedulers.mainThread())    //结果在主线程中处理
        .subscribe(new Subscriber<RideRecordResp>(){

          @Override public void onCompleted() {

          }

          @Override public void onError(Throwable e) {
            swipeRefreshLayout.setRefreshing(false);
            ToastUtil.showInfoToast(getActivity(), getString(R.string.net_exception),ToastUtil.Position.TOP);
          }

          @Override public void onNext(RideRecordResp resp) {
            swipeRefreshLayout.setRefreshing(false);
            if(resp != null) {
              List<RideRecord> list = resp.getList();
              if (list != null && list.size() > 0) {
                Collections.sort(list, new RideRecordComparator()); //排序数据
                List<DrivingRecord> result = assembleDrivingRecord(list);
                refreshListView(result);
              }else {
                // A list that is present but empty means no data; a missing list counts as a
                // failure, and the server's message is shown if it has one, otherwise the generic
                // network text.
                if(list != null && list.size()==0){
                  noDataNote.setText("亲，暂无数据哦~");
                }else {
                   noDataNote.setText("数据加载失败，请下拉重试~");
                   if(!TextUtils.isEmpty(resp.getMessage())){
                     ToastUtil.showInfoToast(getActivity(), resp.getMessage(), ToastUtil.Position.TOP);
                   }else {
                     ToastUtil.showInfoToast(getActivity(), getString(R.string.net_exception),ToastUtil.Position.TOP);
                   }
                }
                // Both the no-data and the failure branches switch to the empty layout.
                emptyLayout.setVisibility(View.VISIBLE);
                ptrLayout.setVisibility(View.GONE);
              }
            }else {
              ToastUtil.showInfoToast(getActivity(), getString(R.string.net_exception),ToastUtil.Position.TOP);
            }
          }
        }));
  }

  /**
   * 数据处理、组装
   * @param list
   * @return
   */
  private List<DrivingRecord> assembleDrivingRecord(List<RideRecord> list){
    // Flattens records sorted newest day first into rows: type 1 is a day header, type 2 is a
    // ride, and type 3 closes a day. Example for days A, A, B: i=0 adds header A and a ride; i=1
    // has the same day, so it adds only a ride; i=2 changes day, so it adds a closer, header B and
    // a ride; the final closer then gives [1,2,2,3,1,2,3]. Callers pass only non-empty lists; an
    // empty list would give just one closer.
    List<DrivingRecord> result = new ArrayList<>();
    // Starts at 0 so the first record always counts as a new day and takes the i == 0 branch,
    // which has no earlier group to close.
    long lastTime = 0;
    for(int i=0; i<list.size(); i++){
      RideRecord item = list.get(i);
      // Days are compared as millisecond values of the parsed yyyy-MM-dd date, so rides on the
      // same calendar day fall into one group.
      Date d = Common.parseStringToDate(item.getDay(), "yyyy-MM-dd");
      long time = d.getTime();
      if(lastTime != time){
        if(i == 0){
          DrivingRecord headItem = new DrivingRecord();
          headItem.setTime(item.getDay());
          headItem.setViewType(1);
          result.add(headItem);

          DrivingRecord contentItem = new DrivingRecord();
          contentItem.setViewType(2);
          contentItem.setUeSn(item.getCcuSn());
          // The address fields start out holding the start and end time strings; onBindViewHolder
          // overwrites them with a cached address when one is found.
          contentItem.setStartAddress(item.getStartTime());
          contentItem.setEndAddress(item.getEndTime());
          contentItem.setStartLat(item.getStartLat());
          contentItem.setStartLon(item.getStartLon());
          contentItem.setEndLat(item.getEndLat());
          contentItem.setEndLon(item.getEndLon());
          contentItem.setMiles(item.getMileage());
          contentItem.setSpeed(item.getAverageSpeed());
          contentItem.setMaxSpeed(item.getHighestSpeed());
          contentItem.setStartTime(item.getStartTime());
          contentItem.setTakingTime(item.getTotalTime());
          contentItem.setsTime(item.getStartTime());
          contentItem.seteTime(item.getEndTime());
          result.add(contentItem);
        }else {
          // A day change after the first record first closes the previous day's group, then opens
          // the new one.
          DrivingRecord endItem = new DrivingRecord();
          endItem.setViewType(3);
          result.add(endItem);

          DrivingRecord headItem = new DrivingRecord();
          headItem.setTime(item.getDay());
          headItem.setViewType(1);
          result.add(headItem);

          DrivingRecord contentItem = new DrivingRecord();
          contentItem.setViewType(2);
          contentItem.setUeSn(item.getCcuSn());
          contentItem.setStartAddress(item.getStartTime());
          contentItem.setEndAddress(item.getEndTime());
          contentItem.setStartLat(item.getStartLat());
          contentItem.setStartLon(item.getStartLon());
          contentItem.setEndLat(item.getEndLat());
          contentItem.setEndLon(item.getEndLon());
          contentItem.setMiles(item.getMileage());
          contentItem.setSpeed(item.getAverageSpeed());
          contentItem.setMaxSpeed(item.getHighestSpeed());
          contentItem.setStartTime(item.getStartTime());
          contentItem.setTakingTime(item.getTotalTime());
          contentItem.setsTime(item.getStartTime());
          contentItem.seteTime(item.getEndTime());
          result.add(contentItem);
        }
      }else {
        DrivingRecord contentItem = new DrivingRecord();
        contentItem.setViewType(2);
        contentItem.setUeSn(item.getCcuSn());
        contentItem.setStartAddress(item.getStartTime());
        contentItem.setEndAddress(item.getEndTime());
        contentItem.setStartLat(item.getStartLat());
        contentItem.setStartLon(item.getStartLon());
        contentItem.setEndLat(item.getEndLat());
        contentItem.setEndLon(item.getEndLon());
        contentItem.setMiles(item.getMileage());
        contentItem.setSpeed(item.getAverageSpeed());
        contentItem.setMaxSpeed(item.getHighestSpeed());
        contentItem.setStartTime(item.getStartTime());
        contentItem.setTakingTime(item.getTotalTime());
        contentItem.setsTime(item.getStartTime());
        contentItem.seteTime(item.getEndTime());
        result.add(contentItem);
      }
      // Remembers this record's day so the next record can tell whether it starts a new group.
      lastTime = time;
    }
    // Closes the last day's group; refreshListView then appends the footer after it.
    DrivingRecord endItem = new DrivingRecord();
    endItem.setViewType(3);
    result.add(endItem);

    return result;
  }

  /**
   * 更新UI
   */
  private void refreshListView(List<DrivingRecord> list){
    // Each call gets a freshly assembled list, so replacing mDatas and calling addFooter once
    // leaves exactly one footer.
    ptrLayout.setVisibility(View.VISIBLE);
    emptyLayout.setVisibility(View.GONE);
    if(recyclerview.getAdapter() != null){
      MyRecyclerAdapter recyclerAdapter = (MyRecyclerAdapter)recyclerview.getAdapter();
      recyclerAdapter.mDatas = list;
      recyclerAdapter.addFooter();
      recyclerview.getAdapter().notifyDataSetChanged();
    }else {
      myRecyclerAdapter = new MyRecyclerAdapter(getActivity(),list);
      myRecyclerAdapter.setOnItemClickListener(new OnRecyclerViewItemClickListener() {
        @Override public void onItemClick(View view, DrivingRecord d) {
          Intent intent = new Intent(getActivity(), DrivingDetailActivity.class);
          // putExtra accepts the record here only because DrivingRecord is Serializable or
          // Parcelable.
          intent.putExtra(DRIVING_RECORD, d);
          startActivity(intent);
        }
      });  // 创建Adapter
      myRecyclerAdapter.addFooter();
      recyclerview.setAdapter(myRecyclerAdapter);  // 设置适配器
    }
  }

  /**
   * 监听各事件的点击事件接口
   */
  public interface OnRecyclerViewItemClickListener {
    void onItemClick(View view, DrivingRecord d);
  }

  /**
   * MyRecyclerAdapter适配器
   */
  public class MyRecyclerAdapter extends RecyclerView.Adapter<MyRecyclerAdapter.MyViewHolder> implements View.OnClickListener{
    private Context mContext;
    /**
     * Rows in display order; each row's viewType (1 to 4) selects both its layout and its binding.
     */
    private List<DrivingRecord> mDatas;
    private LayoutInflater inflater;
    private OnRecyclerViewItemClickListener mOnItemClickListener = null;
    private Typeface typeFace;

    // 构造方法，传入数据
    public MyRecyclerAdapter(Context context, List<DrivingRecord>  data) {
      mContext = context;
      mDatas = data;
      inflater = LayoutInflater.from(mContext);
      // Loaded once per adapter and applied only to the day number in header rows.
      typeFace = Typeface.createFromAsset(getActivity().getAssets(), "fonts/pt_din_condensed_cyrillic.ttf");
    }

    // 自定义的ViewHolder，持有每个Item的的所有界面元素
    public class MyViewHolder extends RecyclerView.ViewHolder {
      /**
       * Only the views that belong to the holder's own type are looked up; the others stay null,
       * so binding must touch only the fields for that type.
       */
      TextView saveDataText;
      TextView endAddress;
      TextView startAddress;
      TextView startTimeText;
      TextView takingTimeText;
      TextView milesText;
      TextView speedText;
      TextView monthText;
      TextView dayText;
      TextView weekText;
      TextView usSnText;
      View largeRoundView;

      public MyViewHolder(View view,int viewType) {
        super(view);
        if(viewType == 1){
          dayText = (TextView) view.findViewById(R.id.dayText);
          monthText = (TextView) view.findViewById(R.id.monthText);
          weekText = (TextView) view.findViewById(R.id.weekText);

        }else if(viewType == 2){
          largeRoundView = view.findViewById(R.id.largeRoundView);
          usSnText = (TextView) view.findViewById(R.id.usSnText);
          startAddress = (TextView) view.findViewById(R.id.startAddress);
          endAddress = (TextView) view.findViewById(R.id.endAddress);
          startTimeText = (TextView) view.findViewById(R.id.startTimeText);
          milesText = (TextView) view.findViewById(R.id.milesText);
          takingTimeText = (TextView) view.findViewById(R.id.takingTimeText);
          speedText = (TextView) view.findViewById(R.id.speedText);
          saveDataText = (TextView) view.findViewById(R.id.saveDataText);
        }
      }
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
      this.mOnItemClickListener = listener;
    }

    /**
     * Appends a type 4 footer row, but only to a non-empty list; each call adds another row, so it
     * must run once per fresh list.
     */
    public void addFooter(){
      if(mDatas != null && mDatas.size()>0){
        DrivingRecord d = new DrivingRecord();
        d.setViewType(4);
        mDatas.add(d);
      }
    }

    @Override
    public int getItemCount() {
      // mDatas must not be null here.
      return mDatas.size();
    }

    @Override public void onBindViewHolder(MyViewHolder holder, final int position) {
      DrivingRecord d = mDatas.get(position);
      if (getItemViewType(position) == 1) {
        String date = d.getTime();
        holder.dayText.setText(String.valueOf(Common.getDay(date)));
        holder.monthText.setText(Common.getMonth(date) + "月");
        holder.weekText.setText(Common.getWeek(date));

      } else if (getItemViewType(position) == 2) {
        try {
          // Start and end times in HH:mm are the first text shown in the address views; a cache
          // hit below replaces them. A parse failure is logged and binding goes on.
          if (!TextUtils.isEmpty(d.getsTime())) {
            holder.startAddress.setText(hmDf.format(timeDf.parse(d.getsTime())));
          } else {
            holder.startAddress.setText("");
          }

          if (!TextUtils.isEmpty(d.geteTime())) {
            holder.endAddress.setText(hmDf.format(timeDf.parse(d.geteTime())));
          } else {
            holder.endAddress.setText("");
          }
        } catch (ParseException e) {
          e.printStackTrace();
        }

        holder.startAddress.setTag(d);
        holder.endAddress.setTag(d);
        String startLat = d.getStartLat();
        String startLon = d.getStartLon();
        // The cache key joins latitude and longitude with '|', so coordinates 30.1 and 120.2 give
        // "30.1|120.2".
        String saveKey = startLat + '|' + startLon;
        LatLonCache latLonCache = RealmManager.queryLatLonCache(saveKey);
        // A cache hit writes the address into both the record and the view, so the record passed
        // on a tap carries the address too.
        if (latLonCache != null) {
          d.setStartAddress(latLonCache.getAddress());
          holder.startAddress.setText(latLonCache.getAddress());
        } else {
          // A cache miss queues a lookup that carries type 1 for the start point (2 for the end),
          // the coordinates, the target view and the record; onMessageEvent redraws once
          // DRIVING_RECORD_QUEUE_FINISH arrives.
          RefreshEvent refreshEvent = new RefreshEvent();
          refreshEvent.setType(1);
          refreshEvent.setLat(startLat);
          refreshEvent.setLon(startLon);
          refreshEvent.setTv(holder.startAddress);
          refreshEvent.setItem(d);
          WisdomFennonorApplication.getDrivingRecordRefresh(getContext()).queue(refreshEvent);
        }

        String endLat = d.getEndLat();
        String endLon = d.getEndLon();
        String endKey = endLat + '|' + endLon;
        LatLonCache endLatLonCache = RealmManager.queryLatLonCache(endKey);
        if (endLatLonCache != null) {
          d.setEndAddress(endLatLonCache.getAddress());
          holder.endAddress.setText(endLatLonCache.getAddress());
        } else {
          RefreshEvent refreshEvent = new RefreshEvent();
          refreshEvent.setType(2);
          refreshEvent.setLat(endLat);
          refreshEvent.setLon(endLon);
          refreshEvent.setTv(holder.endAddress);
          refreshEvent.setItem(d);
          WisdomFennonorApplication.getDrivingRecordRefresh(getContext()).queue(refreshEvent);
        }

        if (!TextUtils.isEmpty(d.getStartTime())) {
          holder.startTimeText.setText(Common.getHMTime(d.getStartTime()));
        }

        if (!TextUtils.isEmpty(d.getMiles())) {
          // Distance is formatted with Common.formatOnePoint; speed below is cut to a whole number
          // by the int cast, so 23.9 shows as 23km/h.
          holder.milesText.setText(Common.formatOnePoint(Double.parseDouble(d.getMiles())) + "km");
        }

        if (!TextUtils.isEmpty(d.getSpeed())) {
          holder.speedText.setText((int) Double.parseDouble(d.getSpeed()) + "km/h");
        }

        if (!TextUtils.isEmpty(d.getTakingTime())) {
          holder.takingTimeText.setText(d.getTakingTime() + "分钟");
        }
        holder.largeRoundView.setBackgroundResource(BusinessCommon.getRidingImage(d));
        // This tag is how onClick finds the record behind a tapped row.
        holder.saveDataText.setTag(d);
        holder.usSnText.setText(d.getUeSn());

      } else if (getItemViewType(position) == 3) {

      } else if (getItemViewType(position) == 4) {

      }
    }

    /**
     * Only ride rows get a click listener, and the adapter itself serves as that listener for all
     * of them; a view type other than 1 to 4 yields null.
     */
    @Override public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View view;
      if (viewType == 1) {
        view = inflater.inflate(R.layout.group_start_item, parent, false);
        MyViewHolder holder = new MyViewHolder(view, viewType);
        holder.dayText.setTypeface(typeFace);
        return holder;
      } else if (viewType == 2) {
        view = inflater.inflate(R.layout.group_content_item, parent, false);
        MyViewHolder holder = new MyViewHolder(view, viewType);
        view.setOnClickListener(this);
        return holder;
      } else if (viewType == 3) {
        view = inflater.inflate(R.layout.group_end_item, parent, false);
        return new MyViewHolder(view, viewType);
      } else if (viewType == 4) {
        view = inflater.inflate(R.layout.footer_item, parent, false);
        return new MyViewHolder(view, viewType);
      }
      return null;
    }

    /**
     * Returns the type stored on the row by assembleDrivingRecord or addFooter, matching the
     * branches in onCreateViewHolder.
     */
    @Override public int getItemViewType(int position) {
      DrivingRecord item = mDatas.get(position);
      return item.getViewType();
    }

    @Override
    public void onClick(View v) {
      // Looks up saveDataText inside the tapped row and hands the record tagged on it to the
      // listener.
      if (mOnItemClickListener != null) {
        TextView saveDataText = (TextView) v.findViewById(R.id.saveDataText);
        mOnItemClickListener.onItemClick(v, (DrivingRecord)(saveDataText.getTag()));
      }
    }
  }

  /**
   * 查询驾驶记录 排序比较器
   */
  public static class RideRecordComparator implements Comparator<RideRecord> {
    /**
     * Compares only the day part, putting the later day first: if B is a later day than A,
     * compare(B, A) is -1. Rides on the same day compare as 0, and Collections.sort is stable, so
     * they keep the server's order.
     */
    @Override
    public int compare(RideRecord source, RideRecord back) {
      long sourceTime = Common.parseStringToDate(source.getDay(), "yyyy-MM-dd").getTime();
      long backTime = Common.parseStringToDate(back.getDay(), "yyyy-MM-dd").getTime();
      if (sourceTime > backTime) {
        return -1;
      } else if (sourceTime < backTime) {
        return 1;
      } else {
        return 0;
      }
    }
 }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // For request code 91, it posts REFRESH_CURRENT_UE and reloads through the list layout 600 ms
    // later.
    if(requestCode == 91){
      EventBus.getDefault().post(new MessageEvent("REFRESH_CURRENT_UE")); //EventBus通知刷新当前车辆
      new Handler().postDelayed(new Runnable() {
        public void run() {
          getRideRecord(ptrLayout);
        }
      }, 600);
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }
}
