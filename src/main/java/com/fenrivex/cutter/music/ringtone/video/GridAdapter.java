/*
 * Shows a grid of cards that each pair a label from names with an image resource from images at
 * the same index, and reports card taps through GridClickListener with the adapter position. The
 * two lists are parallel, and images alone decides the item count, so names must be at least as
 * long. onCreateViewHolder loads the shared typeface that onBindViewHolder then applies to every
 * label.
 */
package com.fenrivex.cutter.music.ringtone.video;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.fenrivex.cutter.music.ringtone.R;

import java.util.ArrayList;

public class GridAdapter extends RecyclerView.Adapter<GridAdapter.GridViewHolder> {

    private GridClickListener listener;
    /**
     * Elements are shown through toString() and read at the same index as images.
     */
    ArrayList names;
    /**
     * Each element must be an Integer drawable resource id, because binding unboxes it with an int
     * cast.
     */
    ArrayList images;
    Context context;
    Typeface typeface;

    public GridAdapter(Context context, ArrayList names, ArrayList images,
    GridClickListener checkListener) {
        this.context = context;
        this.names = names;
        this.images = images;
        listener = checkListener;
    }

    @Override
    public void onBindViewHolder(GridViewHolder holder, final int position) {
        holder.nameView.setText(names.get(position).toString());
        holder.imageView.setImageResource((int) images.get(position));
        holder.nameView.setTypeface(typeface);
    }

    @Override
    public GridViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        // Stored in the field and read by onBindViewHolder, which RecyclerView only calls once at
        // least one holder has been created here.
        typeface = Typeface.createFromAsset(context.getAssets(), "Rubik-Regular.ttf");
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_grid, parent, false);
        return new GridViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    public class GridViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        TextView nameView;
        ImageView imageView;
        CardView cardView;

        public GridViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.name);
            imageView = (ImageView) itemView.findViewById(R.id.image);
            cardView = (CardView) itemView.findViewById(R.id.cardView);
            cardView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // getAdapterPosition can return RecyclerView.NO_POSITION (-1) while the adapter is
                // updating, and that value is passed on unchanged.
                listener.onItemClick(v, getAdapterPosition());
            }
        }
    }

    public interface GridClickListener {
        void onItemClick(View v, int position);
    }

}
