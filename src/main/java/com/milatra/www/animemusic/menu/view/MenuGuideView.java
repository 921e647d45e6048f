/*
 * A five-page guide shown in a ViewPager, with a horizontal RecyclerView of dots whose highlighted
 * position follows the selected page. Pages are inflated in a loop: the first has a background
 * picked by language and country, the middle three have fixed backgrounds, and the last turns its
 * title into a button. That button, like the back button, goes through onClick; it opens the C9_b1
 * web page in the container, with a link chosen by the same language and country rules. The
 * context must be a MainActivity, which supplies text, the database entry, locale values and the
 * container.
 */
package com.milatra.www.animemusic.menu.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milatra.www.animemusic.R;
import com.milatra.www.animemusic.database.entity.DbEntry;
import com.milatra.www.animemusic.helper.SpacingItemDecoration;
import com.milatra.www.animemusic.home.PageListener;
import com.milatra.www.animemusic.home.view.MainActivity;
import com.milatra.www.animemusic.menu.adapter.GuideDotAdapter;
import com.milatra.www.animemusic.menu.adapter.ViewListPagerAdapter;

import java.util.ArrayList;

public class MenuGuideView extends RelativeLayout implements View.OnClickListener {
    
    public MenuGuideView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /**
     * Handles the back button and the title of the last guide page, the only page title given this
     * listener.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.textLeftInGuide:
                ((MainActivity) getContext()).getContainer().handleBack();
                break;
            case R.id.textTitleInItemViewPagerGuide:
                // This database entry holds one link per locale, and the switch below picks one of
                // them.
                DbEntry entry = ((MainActivity) getContext()).getDatabaseEntry("C9_b1");
                String target;
                // Pick the link matching the current language and region
                switch (((MainActivity) getContext()).getLanguage()) {
                    case "zh":
                        // Only "zh" is split further by the country. A country other than "TW" or "CN"
                        // falls back to the English link, like any other language.
                        switch (((MainActivity) getContext()).getCountry()) {
                            case "TW":
                                target = entry.getUrlTW();
                                break;
                            case "CN":
                                target = entry.getUrlCN();
                                break;
                            default:
                                target = entry.getUrlEN();
                                break;
                        }
                        break;
                    // Both "jp" and "ja" select the Japanese link.
                    case "jp":
                    case "ja":
                        target = entry.getUrlJP();
                        break;
                    default:
                        target = entry.getUrlEN();
                        break;
                }

                ((MainActivity) getContext()).getContainer().setListener(new PageListener(((MainActivity) getContext()).getText("C9_b1"), target));
                ((MainActivity) getContext()).getContainer().showPage("webView");
                break;
            default:
                break;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Collects the inflated pages in order; its size later sets the number of dots.
        ArrayList<View> views = new ArrayList<>();
        // The ViewPager gets its adapter and page listener at the end of this method, once every
        // page is built.
        final ViewPager viewPager = (ViewPager) findViewById(R.id.viewPagerInGuide);
        TextView backButton = (TextView) findViewById(R.id.textLeftInGuide);
        TextView title = (TextView) findViewById(R.id.textTitleInGuide);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerViewInGuide);

        backButton.setText(((MainActivity) getContext()).getText("X5"));
        backButton.setOnClickListener(this);

        title.setText(((MainActivity) getContext()).getText("S3_t"));
        
        // Exactly five pages are built: index 0 to 3 match the explicit cases, and index 4 falls
        // into default.
        for (int index = 0; index < 5; index++) {
            // Inflated with a null parent, so the layout root's layout_* attributes are not
            // applied here; the pager adapter places the view later.
            View itemView = LayoutInflater.from(getContext()).inflate(R.layout.item_view_pager_in_web_view, null);
            TextView itemTitle = (TextView) itemView.findViewById(R.id.textTitleInItemViewPagerGuide);
            TextView itemMessage = (TextView) itemView.findViewById(R.id.textMessageInItemViewPagerGuide);

            switch (index) {
                case 0:
                    // Same rule as in onClick: "zh" is split by country into TW, CN or English,
                    // "jp" and "ja" give Japanese, and everything else gives English.
                    switch (((MainActivity) getContext()).getLanguage()) {
                        case "zh":
                            switch (((MainActivity) getContext()).getCountry()) {
                                case "TW":
                                    itemView.setBackgroundResource(R.drawable.bg_note01_tw_v4_2x);
                                    break;
                                case "CN":
                                    itemView.setBackgroundResource(R.drawable.bg_note01_ch_v4_2x);
                                    break;
                                default:
                                    itemView.setBackgroundResource(R.drawable.bg_note01_en_v4_2x);
                                    break;
                            }
                            break;
                        case "jp":
                        case "ja":
                            itemView.setBackgroundResource(R.drawable.bg_note01_jp_v4_2x);
                            break;
                        default:
                            itemView.setBackgroundResource(R.drawable.bg_note01_en_v4_2x);
                            break;
                    }

                    itemTitle.setText(((MainActivity) getContext()).getText("C1"));
                    itemMessage.setText(((MainActivity) getContext()).getText("C2"));
                    break;
                case 1:
                    // Pages 1 to 3 use one background whatever the language.
                    itemView.setBackgroundResource(R.drawable.bg_note02_en_v4_2x);

                    itemTitle.setText(((MainActivity) getContext()).getText("C3"));
                    itemMessage.setText(((MainActivity) getContext()).getText("C4"));
                    break;
                case 2:
                    itemView.setBackgroundResource(R.drawable.bg_note03_en_v4_2x);

                    itemTitle.setText(((MainActivity) getContext()).getText("C5"));
                    itemMessage.setText(((MainActivity) getContext()).getText("C6"));
                    break;
                case 3:
                    itemView.setBackgroundResource(R.drawable.bg_note04_en_v4_2x);

                    itemTitle.setText(((MainActivity) getContext()).getText("C7"));
                    itemMessage.setText(((MainActivity) getContext()).getText("C8"));
                    break;
                // Only the last page reaches this branch. Its title becomes a centered, outlined
                // button with this view as its click listener, and its message is hidden.
                default:
                    itemView.setBackgroundResource(R.drawable.bg_note05_en_v4_2x);
                    itemTitle.setBackgroundResource(R.drawable.bg_btn_guide_surround);
                    itemTitle.setText(((MainActivity) getContext()).getText("C9_b1"));
                    itemTitle.setGravity(Gravity.CENTER);
                    itemTitle.setOnClickListener(this);

                    // INVISIBLE rather than GONE keeps the message's space, so the page layout
                    // does not shift.
                    itemMessage.setVisibility(View.INVISIBLE);
                    break;
            }
            
            views.add(itemView);
        }

        ViewListPagerAdapter pagerAdapter = new ViewListPagerAdapter(views);

        viewPager.setAdapter(pagerAdapter);
        // The guide always opens on the first page.
        viewPager.setCurrentItem(0);

        SpacingItemDecoration decoration = new SpacingItemDecoration(getContext(), 0, 0, 4, 0);
        recyclerView.addItemDecoration(decoration);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        // The dots run in one horizontal row.
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        // final so the anonymous page listener can use it; the dot count is views.size(), so five
        // dots, one per page.
        final GuideDotAdapter guideDotAdapter = new GuideDotAdapter(getContext(), views.size());
        recyclerView.setAdapter(guideDotAdapter);

        // Only onPageSelected acts, moving the highlighted dot to the new page; scroll progress
        // and state changes are ignored.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                guideDotAdapter.setSelectedPosition(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }
}
