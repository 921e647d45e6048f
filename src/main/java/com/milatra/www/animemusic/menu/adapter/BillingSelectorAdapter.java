/*
 * Lists billing options as radio buttons, one row for each title after the first, and reports the
 * picked row to MainActivity's container as a mission number. The constructor reads the stored
 * "fbLocked" and "emailLocked" values once and turns each into a flag through MainActivity's date
 * helpers. bindItem then grays rows whose code is "3" or "5" when the matching flag is set.
 * Selection lives in selectedPosition: the click handler sets it and every rebind reads it, so
 * only one button shows as checked.
 */
package com.milatra.www.animemusic.menu.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.milatra.www.animemusic.R;
import com.milatra.www.animemusic.home.view.MainActivity;
import com.milatra.www.animemusic.helper.PrefsHelper;

import java.util.ArrayList;
import java.util.Date;

public class BillingSelectorAdapter extends RecyclerView.Adapter<BillingSelectorAdapter.BillingViewHolder>{
    private Context context;
    private ArrayList<String> titles = new ArrayList<>();
    private ArrayList<String> codes = new ArrayList<>();
    /**
     * -1 means no row is checked yet, since bindItem compares every position against it.
     */
    private int selectedPosition = -1;
    private boolean fbExpired, emailExpired;

    BillingSelectorAdapter(Context context, ArrayList<String> titles, ArrayList<String> codes){
        this.context = context;
        this.titles.addAll(titles);
        this.codes.addAll(codes);
        // An empty stored value leaves the flag false. Otherwise the flag is true when the current
        // date from computeDate is before the date computeDate derives from the stored value with
        // 30. The context must be a MainActivity for these casts.
        if(PrefsHelper.getString2(context.getApplicationContext(),"fbLocked").equals("")) {
            fbExpired = false;
        }else {
            Date fupdateDate = ((MainActivity) context).computeDate(true, true,
                    ((MainActivity) context).getDate(true, PrefsHelper.getString2(context.getApplicationContext(), "fbLocked")), 30);
            fbExpired = ((MainActivity) context).computeDate(false, false, null, 0).before(fupdateDate);
        }

        // Same check for "emailLocked", using getDate(false, ...) and 1 in place of 30.
        if(PrefsHelper.getString2(context.getApplicationContext(),"emailLocked").equals("")) {
            emailExpired = false;
        }else {
            Date eupdateDate = ((MainActivity) context).computeDate(true, false,
                    ((MainActivity) context).getDate(false, PrefsHelper.getString2(context.getApplicationContext(), "emailLocked")), 1);
            emailExpired = ((MainActivity) context).computeDate(false, false, null, 0).before(eupdateDate);
        }
    }

    @Override
    public void onBindViewHolder(BillingViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @Override
    public int getItemCount() {
        // The row count is one less than the number of titles, because row n shows titles[n + 1];
        // with five titles there are four rows.
        return titles.size() - 1;
    }

    @Override
    public BillingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public BillingViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        return new BillingViewHolder(LayoutInflater.from(context).inflate(R.layout.item_view_holder_selector_in_billing, parent, false));
    }

    public void bindItem(BillingViewHolder holder, int position) {
        // the first title is not listed
        holder.optionButton.setText(titles.get(position + 1));
        holder.optionButton.setChecked(position == selectedPosition);
        // Only codes "3" and "5" set a color here, so any other code keeps the text color the
        // layout or an earlier bind gave it. codes must have at least as many entries as titles.
        if (codes.get(position + 1).equals("3")){
            if (fbExpired) {
                holder.optionButton.setTextColor(Color.GRAY);
            }else{
                holder.optionButton.setTextColor(Color.BLACK);
            }
        }
        if (codes.get(position + 1).equals("5")) {
            if(emailExpired){
                holder.optionButton.setTextColor(Color.GRAY);
            }else{
                holder.optionButton.setTextColor(Color.BLACK);
            }
        }
    }

    class BillingViewHolder extends RecyclerView.ViewHolder{
        private RadioButton optionButton;
        public BillingViewHolder(View itemView) {
            super(itemView);
            optionButton = (RadioButton)itemView.findViewById(R.id.radioButtonTitleInViewHolderInvite);
            optionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(getAdapterPosition() != RecyclerView.NO_POSITION){
                        // The row index plus one matches the title index bound to this row, so row
                        // 0 reports mission number 1. notifyDataSetChanged then rebinds every row
                        // so the previously checked button unchecks.
                        selectedPosition = getAdapterPosition();
                        ((MainActivity)context).getContainer().setMissionNumber(selectedPosition + 1);
                        notifyDataSetChanged();
                    }
                }
            });
        }
    }

}
