/*
 * Describes one perk row for a FastAdapter list. Each item carries an icon, a title and a
 * subtitle, and its nested view holder binds them into the in_app_fag_adapter layout.
 */
package com.fenrivex.cutter.music.ringtone.proapp;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrivex.cutter.music.ringtone.R;

import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.fastadapter.items.AbstractItem;

import java.util.List;

public class ProItem extends AbstractItem<ProItem, ProItem.ProItemViewHolder> {

    public String title;
    public String subtitle;
    public Drawable icon;

    public ProItem(Drawable icon, String title, String subTitle) {
        this.icon = icon;
        this.subtitle = subTitle;
        this.title = title;
    }


    @Override
    public int getType() {
        // Every ProItem reports the same view type id, so FastAdapter can recycle their row views
        // with one another.
        return R.id.id_pro;
    }

    @Override
    public ProItemViewHolder getViewHolder(View v) {
        return new ProItemViewHolder(v);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.in_app_fag_adapter;
    }


    protected static class ProItemViewHolder extends FastAdapter.ViewHolder<ProItem> {

        public TextView titleView;
        public TextView subTitleView;
        public ImageView iconView;


        /**
         * The three child views are looked up once per inflated row, so bindView only has to set
         * values.
         */
        public ProItemViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.title);
            subTitleView = view.findViewById(R.id.sub_tile);
            iconView = view.findViewById(R.id.set_icon);
        }

        @Override
        public void bindView(ProItem item, List<Object> payloads) {
            // All three views are set on every bind, so a recycled row never shows another item's
            // text or icon.
            subTitleView.setText(item.subtitle);
            titleView.setText(item.title);
            iconView.setImageDrawable(item.icon);
        }

        @Override
        public void unbindView(ProItem item) {

        }
    }
}
