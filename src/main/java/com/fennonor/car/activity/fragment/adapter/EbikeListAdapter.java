/*
 * Turns a list of Ebike records into RecyclerView rows showing serial number, mileage and an
 * online or offline label. A null list becomes an empty one, and any other list is used as given,
 * not copied. Each bind sets a click handler that reads the row's position at tap time. When
 * openLoadAnimation() has been called, rows whose position is past the furthest one bound so far
 * fade in.
 */
package com.fennonor.car.activity.fragment.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;

import com.dalbetia.rkserverapi.model.Ebike;
import com.fennonor.car.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The vehicles of the store map's vehicle list: serial number, mileage and whether it is online.
 * openLoadAnimation() fades rows in the first time they appear, except the first
 * setNotDoAnimationCount(n) rows; a tap reports the row to the item click listener.
 */
public class EbikeListAdapter extends RecyclerView.Adapter<EbikeListAdapter.ItemViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(EbikeListAdapter adapter, View view, int position);
    }

    private List<Ebike> data;
    private OnItemClickListener onItemClickListener;
    private boolean animationEnabled;
    private int notDoAnimationCount;
    /**
     * Highest position bound while animation is on; starting at -1 makes position 0 count as new.
     * Nothing here resets it, so a row fades at most once per adapter.
     */
    private int lastAnimatedPosition = -1;

    public EbikeListAdapter(List<Ebike> data) {
        this.data = data != null ? data : new ArrayList<Ebike>();
    }

    public void openLoadAnimation() {
        animationEnabled = true;
    }

    public void setNotDoAnimationCount(int count) {
        notDoAnimationCount = count;
    }


    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public Ebike getItem(int position) {
        // Out-of-range positions, including -1, give null instead of throwing.
        return position >= 0 && position < data.size() ? data.get(position) : null;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ebike_list_item, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, int position) {
        Ebike item = data.get(position);
        holder.tvSN.setText(item.getCcuSn());
        holder.tvMileage.setText(item.getOdo() + "km");
        holder.status.setText(item.isOnline() ? "在线" : "离线");
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when tapped rather than captured at bind time, so inserts
                // or removals after binding don't report a stale row; NO_POSITION means the row is
                // being removed or laid out, and the tap is dropped.
                int pos = holder.getAdapterPosition();
                if (onItemClickListener != null && pos != RecyclerView.NO_POSITION) {
                    onItemClickListener.onItemClick(EbikeListAdapter.this, v, pos);
                }
            }
        });
        if (animationEnabled && position > lastAnimatedPosition) {
            lastAnimatedPosition = position;
            // With setNotDoAnimationCount(3), rows 0 to 2 still advance lastAnimatedPosition but
            // don't fade, row 3 fades in over 300 ms, and scrolling back to row 1 fades nothing.
            if (position >= notDoAnimationCount) {
                AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
                fadeIn.setDuration(300);
                holder.itemView.startAnimation(fadeIn);
            }
        }
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {
        final TextView tvSN;
        final TextView tvMileage;
        final TextView status;

        ItemViewHolder(View view) {
            super(view);
            tvSN = (TextView) view.findViewById(R.id.tvSN);
            tvMileage = (TextView) view.findViewById(R.id.tvMileage);
            status = (TextView) view.findViewById(R.id.status);
        }
    }
}
