/*
 * Draws a row of page-indicator dots, with the count fixed at construction. The dot at
 * selectedPosition is white and the others are red. Callers move the highlight with
 * setSelectedPosition, which rebinds every dot.
 */
package com.milatra.www.animemusic.menu.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.milatra.www.animemusic.R;

public class GuideDotAdapter extends RecyclerView.Adapter<GuideDotAdapter.GuideDotViewHolder> {

    private Context context;
    /**
     * selectedPosition starts at 0, so the first dot is white. A value outside 0..dotCount-1
     * leaves all dots red.
     */
    private int dotCount, selectedPosition = 0;

    public GuideDotAdapter(Context context, int dotCount){
        this.context = context;
        this.dotCount = dotCount;
    }

    @Override
    public void onBindViewHolder(GuideDotViewHolder holder, int position) {
        bindDot(holder, position);
    }

    @Override
    public int getItemCount() {
        return dotCount;
    }

    @Override
    public GuideDotViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public GuideDotViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        return new GuideDotViewHolder(LayoutInflater.from(context).inflate(R.layout.item_view_holder_in_guide, parent, false));
    }

    public void bindDot(GuideDotViewHolder holder, int position){
        if(selectedPosition == position){
            holder.dotView.setBackgroundResource(R.drawable.bg_guide_point_white);
        }else{
            holder.dotView.setBackgroundResource(R.drawable.bg_guide_point_red);
        }
    }

    public void setSelectedPosition(int position){
        selectedPosition = position;
        // Rebinds every dot, because both the old and the new white dot must be redrawn.
        notifyDataSetChanged();
    }

    class GuideDotViewHolder extends RecyclerView.ViewHolder{

        private TextView dotView;

        public GuideDotViewHolder(View itemView) {
            super(itemView);
            dotView = (TextView)itemView.findViewById(R.id.textPointInItemGuide);
        }

    }

}
