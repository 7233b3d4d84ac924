/*
 * A SwipeRefreshLayout that also triggers a load-more when the user drags upward while its list
 * child shows its last item. It finds the list among its children on layout, or by id through
 * findRefreshViewById, sets itself as the list's scroll listener and forwards scroll events to any
 * listener given to addOnScrollListener. Touch events record the down and latest y positions; the
 * load condition is checked on finger up and on each scroll, and loadData sets isLoading so loads
 * do not repeat until setLoading(false).
 */
package com.fennonor.car.widgets;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

import com.fennonor.car.R;

/**
 * 只处理listview的刷新拉取
 */
public abstract class RefreshLayout<T extends AbsListView> extends SwipeRefreshLayout implements
		AbsListView.OnScrollListener {
	protected boolean isLoading = false; // 正在加载•
	protected View mFooterView;
	protected int mYDown;
	protected int mLastY;
	/**
	 * System touch slop in pixels; an upward drag must reach three times this to count as a pull
	 * up.
	 */
	private int mTouchSlop;

    protected ListView mAbsListView;
	private OnLoadListener mOnLoadListener;

	private OnResultListener mScrollListener;
	private AbsListView.OnScrollListener mListViewOnScrollListener;
	/**
	 * 1 when the last gesture ended as a pull up, else 0; updated on finger up only while a
	 * direction listener is set.
	 */
	private int mScrollDirection = 0;

	public RefreshLayout(Context context) {
		this(context, null);
	}

	public RefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		if (!isInEditMode()) {
			mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
            // These are color resource ids, applied through setColorScheme on every onLayout.
            mColor1 = R.color.gplus_color_1;
            mColor2 = R.color.gplus_color_2;
            mColor3 = R.color.gplus_color_3;
            mColor4 = R.color.gplus_color_4;
		}
	}

    private int mColor1;
    private int mColor2;
    private int mColor3;
    private int mColor4;

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        if(!isInEditMode()){
            super.onLayout(changed, left, top, right, bottom);
            if (mAbsListView == null) {
                getRefreshView();
            }

            //设置下拉刷新的按钮的颜色
            setColorScheme(mColor1, mColor2, mColor3, mColor4);

        }

    }

	@SuppressWarnings("unchecked")
	protected void getRefreshView() {
		// Scans all children, so if more than one is an AbsListView the last one found is kept.
		int childs = getChildCount();
		if (childs > 0) {
			for (int i = 0; i < childs; i++) {
				View childView = getChildAt(i); // 在子view中查找列表控件
				if (childView instanceof AbsListView) {
					mAbsListView = (ListView) childView;
                    //加载滑动监听
					mAbsListView.setOnScrollListener(this);
				} 
			}
		}
	}

	public  ListView findRefreshViewById(int id) {
        mAbsListView = (ListView) findViewById(id);
        //加载滑动监听
        mAbsListView.setOnScrollListener(this);
        return mAbsListView;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		try {
			// An IllegalStateException from dispatching is swallowed, and the event is then
			// reported as handled.
			return dealTouchEvent(ev);
		} catch (IllegalStateException e) {
		}
		return true;
	}

	private boolean dealTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 按下的时候记录y坐标
			mYDown = (int) ev.getRawY();
			// Reset so that a tap with no movement is not taken as a pull up, since isPullUp
			// requires mLastY > 0.
			mLastY = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			// 每次移动时记录最后的y坐标
			mLastY = (int) ev.getRawY();
			break;
		case MotionEvent.ACTION_UP:
			if (canLoad()) {
				loadData();
			}
			if(mScrollListener != null){
				if (isPullUp()) {
					mScrollDirection = 1;
				}else{
					mScrollDirection = 0;
				}
			}
			break;
		default:
			break;
		}

		return super.dispatchTouchEvent(ev);
	}

	private boolean canLoad() {
		return isBottom() && !isLoading && isPullUp() && mOnLoadListener != null;
	}

	private boolean isBottom() {
        if (mAbsListView == null) {
            getRefreshView();
        }
		if (mAbsListView != null && mAbsListView.getAdapter() != null) {
			int count = mAbsListView.getAdapter().getCount();
			// A list with zero or one item never counts as at the bottom, so load-more never fires
			// for it.
			if(count > 1){
				return mAbsListView.getLastVisiblePosition() == (count - 1);
			}
			
		}
		return false;
	}

	private boolean isPullUp() {
		// With a touch slop of 8 px, a drag from y=900 up to y=870 gives 30 ≥ 24 and counts;
		// stopping at y=880 gives 20 and does not.
		return mLastY > 0 && (mYDown - mLastY) >= (mTouchSlop* 3);
	}

	/**
	 * setLoading(false) must be called when loading ends, or canLoad stays false for good.
	 */
	protected void loadData() {
		setLoading(true);
		mOnLoadListener.onLoad();
	}

	public void setLoading(boolean loading) {
		isLoading = loading;
	}

	public AbsListView getListView() {
        if (mAbsListView == null) {
            getRefreshView();
        }
        return mAbsListView;
	}

    /**
     * listview滚动监听接口
     * @param l
     */
    public void addOnScrollListener(AbsListView.OnScrollListener l){
        mListViewOnScrollListener = l;
    }

	/**
	 * 加载数据接口
	 * 
	 */
	public interface OnLoadListener {

		public void onLoad();
	}

	public void setOnLoadListener(OnLoadListener loadListener) {
		mOnLoadListener = loadListener;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
        if(mListViewOnScrollListener != null){
            mListViewOnScrollListener.onScrollStateChanged(view,scrollState);
        }
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
        if(mListViewOnScrollListener != null){
            mListViewOnScrollListener.onScroll(view,firstVisibleItem,visibleItemCount,totalItemCount);
        }

		if (mScrollListener != null) {
			// Reports the direction of the last finger up, not of this scroll, on every scroll
			// callback.
			mScrollListener.onResult(mScrollDirection);
		}
		// Checking here as well catches the list reaching its last item while still scrolling
		// after the finger lifts, since mYDown and mLastY still hold the last gesture.
		if (canLoad()) {
			loadData();
		}
	}

	public void setOnScrollDirectionListener(OnResultListener listener) {
		this.mScrollListener = listener;
	}

	public interface OnResultListener {

		public void onResult(int dir);
	}

}
