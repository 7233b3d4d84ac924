/*
 * Shows dealer stores as RecyclerView rows with name, address and contact text; a null list
 * becomes an empty one, otherwise the given list is used as it is. Binding a row sets its click
 * handler. Once openLoadAnimation() is on, binding fades in only rows beyond the furthest position
 * bound so far, skipping the first notDoAnimationCount positions.
 */
package com.fennonor.car.activity.fragment.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;

import com.dalbetia.rkserverapi.model.EbikeStore;
import com.fennonor.car.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The dealer stores of the store map's list: name, address and contact.
 * openLoadAnimation() fades rows in the first time they appear, except the first
 * setNotDoAnimationCount(n) rows; a tap reports the row to the item click listener.
 */
public class EbikeStoreListAdapter extends RecyclerView.Adapter<EbikeStoreListAdapter.ItemViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(EbikeStoreListAdapter adapter, View view, int position);
    }

    private List<EbikeStore> data;
    private OnItemClickListener onItemClickListener;
    private boolean animationEnabled;
    private int notDoAnimationCount;
    /**
     * Starts at -1 so the first bound row, position 0, is taken as new; it only grows, since
     * nothing here lowers it.
     */
    private int lastAnimatedPosition = -1;

    public EbikeStoreListAdapter(List<EbikeStore> data) {
        this.data = data != null ? data : new ArrayList<EbikeStore>();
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

    public EbikeStore getItem(int position) {
        // Returns null for a position outside the list rather than throwing, unlike the direct get
        // in onBindViewHolder.
        return position >= 0 && position < data.size() ? data.get(position) : null;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ebike_store_list_item, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, int position) {
        EbikeStore item = data.get(position);
        holder.tvName.setText(item.getName());
        holder.tvAddress.setText(item.getAddress());
        holder.tvPhone.setText(item.getContact());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reading the adapter position at tap time keeps the reported index right after
                // the list changes; taps at NO_POSITION are ignored, as are taps when no listener
                // is set.
                int pos = holder.getAdapterPosition();
                if (onItemClickListener != null && pos != RecyclerView.NO_POSITION) {
                    onItemClickListener.onItemClick(EbikeStoreListAdapter.this, v, pos);
                }
            }
        });
        if (animationEnabled && position > lastAnimatedPosition) {
            lastAnimatedPosition = position;
            // Positions below notDoAnimationCount are recorded as seen but never fade: with a
            // count of 2, binding rows 0, 1 and 2 fades only row 2, and rebinding row 0 later does
            // nothing because 0 is not above 2.
            if (position >= notDoAnimationCount) {
                AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
                fadeIn.setDuration(300);
                holder.itemView.startAnimation(fadeIn);
            }
        }
    }

    /**
     * Holds the three text views, found once per inflated row, so rebinding needn't search the
     * layout again.
     */
    static class ItemViewHolder extends RecyclerView.ViewHolder {
        final TextView tvName;
        final TextView tvAddress;
        final TextView tvPhone;

        ItemViewHolder(View view) {
            super(view);
            tvName = (TextView) view.findViewById(R.id.tvName);
            tvAddress = (TextView) view.findViewById(R.id.tvAddress);
            tvPhone = (TextView) view.findViewById(R.id.tv_phone);
        }
    }
}
