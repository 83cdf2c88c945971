/*
 * Adapter for WebItems. Each row inflates web_item and shows the item's image resource and name.
 * The holder is its own click handler and forwards the tapped position to the ItemClickListener
 * given by setClickListener.
 */
package com.mivatec.allvideosdownloader;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * The browser's home grid: each site's icon and name; a click hands its position to the listener.
 */
public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.ViewHolder> {

    /**
     * The list passed in is used as is, so changes to it reach the screen only after the adapter
     * is notified.
     */
    private List<WebItems> websitesList;
    private ItemClickListener clickListener;

    public RecyclerViewAdapter(List<WebItems> websitesList) {
        this.websitesList = websitesList;
    }

    public void setClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.web_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        WebItems webItems = websitesList.get(position);
        // getImage is used as a drawable resource id, so it must name an existing drawable.
        holder.icon.setImageResource(webItems.getImage());
        holder.name.setText(webItems.getName());
    }

    @Override
    public int getItemCount() {
        return websitesList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView icon;
        TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.web_icon);
            name = itemView.findViewById(R.id.web_name);
            // The click handler is set once when the holder is created, so it survives rebinding,
            // and the position is read at tap time.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Taps before setClickListener has been called are ignored.
            if (clickListener != null) {
                // getAdapterPosition returns -1 (NO_POSITION) while the adapter is updating, and
                // that value is passed on unchanged.
                clickListener.onItemClick(view, getAdapterPosition());
            }
        }
    }
}
