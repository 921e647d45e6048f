/*
 * Renders a row of selectable menu tabs from HomeItem2 entries, with each title localized by the
 * language and region read once at construction. The tab at selectedIndex is drawn with a red bar
 * and white text, and the others in gray. A tap only reports its position through SwitchCallback.
 * The caller must call setSelectedIndex and refresh the adapter to move the highlight.
 */
package com.milatra.www.animemusic.menu.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.milatra.www.animemusic.R;
import com.milatra.www.animemusic.home.HomeItem2;
import com.milatra.www.animemusic.home.view.MainActivity;
import com.milatra.www.animemusic.menu.callback.SwitchCallback;

import java.util.ArrayList;

public class TopMenuAdapter extends RecyclerView.Adapter{

    private Context context;
    private SwitchCallback selectListener;
    /**
     * Holds the caller's list reference, so changes the caller makes appear after the next notify.
     */
    private ArrayList<HomeItem2> items;
    /**
     * Read once, so a locale change needs a new adapter.
     */
    private String language, region;
    private int selectedIndex = 0;

    public TopMenuAdapter(Context context, SwitchCallback selectListener, ArrayList<HomeItem2> items) {
        super();
        this.context = context;
        this.selectListener = selectListener;
        this.items = items;
        language = ((MainActivity)context).getLanguage();
        region = ((MainActivity)context).getCountry();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemView((TopItemHolder)holder, position);
    }

    class TopItemHolder extends RecyclerView.ViewHolder {

        private TextView titleText;
        private View bar;

        public TopItemHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.textTitleInItemViewHolderMenuTop);
            bar = itemView.findViewById(R.id.viewBarInItemViewHolderMenuTop);
            titleText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the current adapter position rather than the bound one, so it stays
                    // correct after items shift.
                    notifySelected(getAdapterPosition());
                }
            });
        }

        private void notifySelected(int position) {
            selectListener.onIndexChanged(position);
        }

    }

    public void bindItemView(TopItemHolder holder, int position) {
        StringBuilder stringBuilder = new StringBuilder();
        // Chooses titleCn for zh-CN, titleTw for zh-TW, titleJp for ja or jp, and the plain title
        // for everything else.
        switch (language) {
            case "zh":
                switch (region) {
                    case "CN":
                        stringBuilder.append(items.get(position).getTitleCn());
                        break;
                    case "TW":
                        stringBuilder.append(items.get(position).getTitleTw());
                        break;
                    default:
                        stringBuilder.append(items.get(position).getTitle());
                        break;
                }
                break;
            case "jp":
            case "ja":
                stringBuilder.append(items.get(position).getTitleJp());
                break;
            default:
                stringBuilder.append(items.get(position).getTitle());
                break;
        }
        // Every two-character line-break marker becomes a newline
        while (stringBuilder.toString().contains("<")) {
            int index = stringBuilder.indexOf("<");
            stringBuilder.replace(index, index+2, "\n");
        }
        holder.titleText.setText(stringBuilder.toString());
        // The highlight is decided only at bind time, so a new selectedIndex shows only on rows
        // bound afterwards.
        if (position == selectedIndex){
            holder.bar.setBackgroundColor(Color.parseColor("#F44336"));
            holder.titleText.setTextColor(Color.WHITE);
        } else {
            holder.bar.setBackgroundColor(Color.parseColor("#1D1D1D"));
            holder.titleText.setTextColor(Color.parseColor("#808080"));
        }
    }

    public TopItemHolder createItemHolder(ViewGroup parent, int viewType) {
        return new TopItemHolder(LayoutInflater.from(context).inflate(R.layout.item_view_holder_menu_top, parent, false));
    }

    /**
     * Stores the index without notifying, so the caller must refresh the adapter.
     */
    public void setSelectedIndex(int position) {
        selectedIndex = position;
    }

}
