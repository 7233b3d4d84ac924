/*
 * Builds the rows of a ListView of vehicles. Each row takes its name from the locally cached
 * nickname for that serial number, or the default name string when there is none. Only the vehicle
 * the application reports as current shows a check. View holders are reused through each row
 * view's tag, and the holder now showing the current vehicle is remembered and exposed through
 * getCurViewHolder().
 */
package com.fennonor.car.activity.fragment.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalbetia.rkserverapi.model.UeInfo;
import com.fennonor.car.R;
import com.fennonor.car.WisdomFennonorApplication;
import com.fennonor.car.content.RealmManager;
import com.fennonor.car.po.UeCacheInfo;

import java.util.List;

/**
 * The vehicles of the pick list (home or statistics mode, the rows are the same): nickname (or the
 * default name), serial number, and a check on the current vehicle. Each row carries its
 * ViewHolder as tag; the holder of the checked row is kept as the current one.
 */
public class ListViewAdpter extends BaseAdapter {

    private final Context context;
    private final LayoutInflater inflater;
    private List<UeInfo> listItems;
    /**
     * Holder of the row currently showing the check, or null; getView updates it as rows are bound
     * and recycled.
     */
    private ViewHolder curViewHolder;

    public ListViewAdpter(Context context, List<UeInfo> cars, int pickModel) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.listItems = cars;
    }

    public void setListItems(List<UeInfo> listItems) {
        this.listItems = listItems;
    }

    public ViewHolder getCurViewHolder() {
        return curViewHolder;
    }

    public void setCurViewHolder(ViewHolder curViewHolder) {
        this.curViewHolder = curViewHolder;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return listItems == null ? 0 : listItems.size();
    }

    @Override
    public Object getItem(int position) {
        return listItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        // A new row view gets its holder stored as its tag, and a recycled one brings its holder
        // back, so findViewById runs once per view.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.ue_list_item, parent, false);
            vh = new ViewHolder(convertView);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        UeInfo ueInfo = listItems.get(position);
        // A cache lookup runs for every bound row; a missing entry or an empty nickname falls back
        // to the default name.
        UeCacheInfo ueCacheInfo = RealmManager.queryUeCacheInfo(ueInfo.getUeSn());
        vh.carName.setText(ueCacheInfo != null && !TextUtils.isEmpty(ueCacheInfo.getNickName())
                ? ueCacheInfo.getNickName() : context.getString(R.string.zxc));
        vh.carNum.setText(ueInfo.getUeSn());
        UeInfo current = WisdomFennonorApplication.getCurrentUeInfo(context);
        if (current != null && ueInfo.getUeSn() != null && ueInfo.getUeSn().equals(current.getUeSn())) {
            vh.selectedIcon.setVisibility(View.VISIBLE);
            curViewHolder = vh;
        } else {
            vh.selectedIcon.setVisibility(View.GONE);
            // A recycled holder that showed the current vehicle is now bound to another one, so it
            // stops being the current holder; otherwise curViewHolder would point at a row showing
            // a different vehicle.
            if (curViewHolder == vh) {
                curViewHolder = null;
            }
        }
        return convertView;
    }

    public class ViewHolder {
        public TextView carName;
        public TextView carNum;
        public ImageView selectedIcon;

        public ViewHolder(View view) {
            carName = (TextView) view.findViewById(R.id.car_name);
            carNum = (TextView) view.findViewById(R.id.car_num);
            selectedIcon = (ImageView) view.findViewById(R.id.selected);
        }
    }
}
