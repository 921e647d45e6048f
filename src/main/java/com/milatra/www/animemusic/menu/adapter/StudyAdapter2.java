/*
 * Lists MainActivity's home items as study rows, each with an image, a localized title and count,
 * and a hint marker. The constructor reads the items, their count, and the language and country
 * once, and bindItem uses them for each row. A tap on a row's bar leads to startStudy. Before
 * showing a page, startStudy stores the item's mode on the container. Without network it shows a
 * dialog instead.
 */
package com.milatra.www.animemusic.menu.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.milatra.www.animemusic.R;
import com.milatra.www.animemusic.home.BannerItem;
import com.milatra.www.animemusic.home.view.MainActivity;
import com.milatra.www.animemusic.helper.DialogHelper;
import com.milatra.www.animemusic.helper.PrefsHelper;

import java.util.ArrayList;

/**
 * Binds the home items from MainActivity to study rows. Tapping a row's bar opens that item's
 * study page, but only online and with a stored "userMaid".
 */
public class StudyAdapter2 extends RecyclerView.Adapter<StudyAdapter2.StudyViewHolder> {

    private Context context;
    private ArrayList<BannerItem> items;
    /**
     * The count is taken once in the constructor, so items added to the list later are not shown
     * unless a new adapter is made.
     */
    private int itemCount;
    private String language, country;

    public StudyAdapter2(Context context){
        this.context = context;
        // The context must be a MainActivity, because every field here is read through that cast.
        items = ((MainActivity)context).getHomeItems();
        itemCount = items.size();
        language = ((MainActivity)context).getLanguage();
        country = ((MainActivity)context).getCountry();
    }

    @Override
    public void onBindViewHolder(StudyViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    @Override
    public StudyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public StudyViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        return new StudyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_view_holder_linear_study, parent, false));
    }

    public void bindItem(StudyViewHolder holder, int position) {
        Glide.with(context).load(Uri.parse(items.get(position).getImageUrl())).into(holder.imageView);
        // Selects text by the language and country values from getLanguage() and
        // getCountry(). "zh" with a country other than "TW" or "CN" falls back to the default
        // title, as do unknown languages.
        switch (language) {
            case "zh":
                switch (country) {
                    case "TW":
                        //繁中
                        holder.titleView.setText(items.get(position).getTitleTw());
                        holder.countView.setText(items.get(position).getCountsTw());
                        break;
                    case "CN":
                        //簡中
                        holder.titleView.setText(items.get(position).getTitleCn());
                        holder.countView.setText(items.get(position).getCountsCn());
                        break;
                    default:
                        holder.titleView.setText(items.get(position).getTitle());
                        holder.countView.setText(items.get(position).getCounts());
                        break;
                }
                break;
            case "ja":
            case "jp":
                //日文
                holder.titleView.setText(items.get(position).getTitleJa());
                holder.countView.setText(items.get(position).getCountsJa());
                break;
            default:
                //英文或什麼其它語言
                holder.titleView.setText(items.get(position).getTitle());
                holder.countView.setText(items.get(position).getCounts());
                break;
        }
        // The hint shows only when the "hintPoint" preference is true and the item's mode is "T2".
        // INVISIBLE rather than GONE keeps the row's layout the same either way.
        if(PrefsHelper.getBoolean2(context,"hintPoint") && items.get(position).getMode().equals("T2")){
            holder.hintView.setVisibility(View.VISIBLE);
        }else{
            holder.hintView.setVisibility(View.INVISIBLE);
        }
    }

    class StudyViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private TextView titleView, countView, hintView;
        private View barView;

        public StudyViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView)itemView.findViewById(R.id.imageLeftInItemViewHolderLinearStudy);
            titleView = (TextView)itemView.findViewById(R.id.textTitleInItemViewHolderLinearStudy);
            countView = (TextView)itemView.findViewById(R.id.textCountsInItemViewHolderLinearStudy);
            hintView = (TextView)itemView.findViewById(R.id.textHintInItemViewHolderLinearStudy);
            barView = itemView.findViewById(R.id.viewBarInItemViewHolderLinearStudy);
            // Only the bar view takes taps; the image and texts have no listener here.
            barView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // NO_POSITION occurs while a row is being removed or before layout completes,
                    // and a tap is ignored then.
                    if(getAdapterPosition() != RecyclerView.NO_POSITION){
                        startStudy(getAdapterPosition());
                    }
                }
            });
        }

        private void startStudy(int pos){
            // No network shows a dialog. Online without a "userMaid" value opens account
            // settings. Only with both does the page switch.
            if(((MainActivity)context).isNetworkAvailable()){
                // With a non-empty "userMaid", the item's mode is stored on the container first,
                // even for a mode that picks no page.
                if(!PrefsHelper.getString2(context.getApplicationContext(), "userMaid").equals("")){
                    ((MainActivity)context).getContainer().setStudyMode(items.get(pos).getMode());

                    // Only "G1", "T1" and "T2" pick a page. Any other mode leaves it empty, and
                    // showPage is still called with "".
                    String page = "";
                    switch (items.get(pos).getMode()){
                        // "G1" also sets the single game mode to 1 before "singleGame" is shown.
                        case "G1":
                            page = "singleGame";
                            ((MainActivity)context).getContainer().setSingleGameMode(1);
                            break;
                        case "T1":
                            page = "menuStudy";
                            break;
                        case "T2":
                            page = "menuStudy";
                            break;
                    }

                    ((MainActivity)context).getContainer().showPage(page);
                }else{
                    ((MainActivity)context).showAccountSettings();
                }
            }else{
                // 要先登入囉
                DialogHelper.showTextMessage(context, ((MainActivity)context).getText("X7_a"), ((MainActivity)context).getText("X1_b"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                // The button's listener does nothing, so nothing further follows the dialog.
                DialogHelper.show();
            }
        }
    }

}
