/*
 * Lists mall categories in a RecyclerView using the row layout given at construction, writing each
 * name into the first text view found in that layout. setNewData() replaces the list and also
 * restarts the fade-in, so the new rows animate from the top. Each bound row gets a click handler
 * that reports its position at tap time.
 */
package com.fennonor.car.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;

import com.dalbetia.rkserverapi.po.Category;

import java.util.ArrayList;
import java.util.List;

/**
 * The mall's categories, each row showing the category name in the given row layout (its first
 * text view).
 * openLoadAnimation() fades rows in the first time they appear; a tap reports the row to the item
 * click listener.
 */
public class MallAdapter extends RecyclerView.Adapter<MallAdapter.ItemViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(MallAdapter adapter, View view, int position);
    }

    private List<Category> data;
    /**
     * Any layout works; if it holds no TextView, the rows stay blank rather than failing.
     */
    private final int layoutResId;
    private OnItemClickListener onItemClickListener;
    private boolean animationEnabled;
    private int lastAnimatedPosition = -1;

    public MallAdapter(int layoutResId, List<Category> data) {
        this.layoutResId = layoutResId;
        this.data = data != null ? data : new ArrayList<Category>();
    }

    public void openLoadAnimation() {
        animationEnabled = true;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    /**
     * Shows the new list (none when null) from the top.
     */
    public void setNewData(List<Category> data) {
        this.data = data != null ? data : new ArrayList<Category>();
        // Resetting to -1 lets every row of the new list fade in again; without it, only rows past
        // the old list's furthest position would fade.
        lastAnimatedPosition = -1;
        notifyDataSetChanged();
    }

    public Category getItem(int position) {
        return position >= 0 && position < data.size() ? data.get(position) : null;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, int position) {
        Category item = data.get(position);
        // name is null when the layout has no TextView.
        if (holder.name != null) {
            holder.name.setText(item.getName());
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                if (onItemClickListener != null && pos != RecyclerView.NO_POSITION) {
                    onItemClickListener.onItemClick(MallAdapter.this, v, pos);
                }
            }
        });
        // Every position reached for the first time since the last setNewData() fades in over 300
        // ms; scrolling back shows earlier rows without fading.
        if (animationEnabled && position > lastAnimatedPosition) {
            lastAnimatedPosition = position;
            AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
            fadeIn.setDuration(300);
            holder.itemView.startAnimation(fadeIn);
        }
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {
        final TextView name;

        ItemViewHolder(View view) {
            super(view);
            name = firstTextView(view);
        }

        /**
         * Searches depth-first in child order and returns the view itself when it is a TextView. A
         * LinearLayout holding an ImageView and then a FrameLayout with a TextView returns that
         * TextView; subclasses of TextView such as Button also match.
         */
        private static TextView firstTextView(View view) {
            if (view instanceof TextView) {
                return (TextView) view;
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    TextView found = firstTextView(group.getChildAt(i));
                    if (found != null) {
                        return found;
                    }
                }
            }
            return null;
        }
    }
}
