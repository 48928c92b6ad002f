package com.fenrivex.cutter.music.ringtone.video.adapter;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Base adapter for the app's lists; binding a holder does nothing by default.
 */
public abstract class BaseRecyclerAdapter<V extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<V> {

    /**
     * Subclasses override this to fill each row; without an override the holder is left as
     * inflated.
     */
    @Override
    public void onBindViewHolder(V holder, int position) {

    }


}
