/*
 * A menu screen that keeps a horizontal strip of page titles in step with a ViewPager of menu
 * pages, both built from the entry list that MainActivity hands over at construction. All children
 * are wired in onFinishInflate. From then on, choosing a page in either place updates the other
 * and stores a MenuPage (page index plus the strip's first visible title) in the activity's
 * container, so the screen can reopen on that page. The selected page's menu id decides whether a
 * title or a search box is shown. The container's "grid"/"linear" mode decides the switch icon and
 * how pages rebuild their lists. Pages are found in the pager by the tag "page" plus their menu
 * id, and the refresh methods act only on pages that are currently attached.
 */
package com.milatra.www.animemusic.menu.view;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milatra.www.animemusic.R;
import com.milatra.www.animemusic.helper.DialogHelper;
import com.milatra.www.animemusic.home.HomeItem2;
import com.milatra.www.animemusic.home.MenuPage;
import com.milatra.www.animemusic.home.view.MainActivity;
import com.milatra.www.animemusic.menu.MenuPageView;
import com.milatra.www.animemusic.menu.adapter.PagePagerAdapter;
import com.milatra.www.animemusic.menu.adapter.TopMenuAdapter;
import com.milatra.www.animemusic.menu.callback.SwitchCallback;
import com.milatra.www.animemusic.menu.presenter.SearchHelper;

import java.util.ArrayList;

public class MenuView extends RelativeLayout
        implements View.OnClickListener, SwitchCallback, MenuRefreshable {

    /**
     * Kept as a field so the strip can be scrolled to the selected page and its first visible
     * position read back.
     */
    private LinearLayoutManager layoutManager;
    private SearchView searchView;
    /**
     * Built at field initialisation, before the constructor body, with this view as its owner.
     */
    private SearchHelper menuHelper = new SearchHelper(this);
    private ViewPager viewPager;
    private TextView titleText;
    private ImageView switchImage;
    private ImageView searchImage;
    /**
     * One list shared by the title strip, the pager and every index lookup here, so positions in
     * all three match.
     */
    private ArrayList<HomeItem2> menuItems;
    private TopMenuAdapter listAdapter;
    private PagePagerAdapter pagerAdapter;

    /**
     * The context must be a MainActivity, since it is cast here and throughout the class.
     */
    public MenuView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        menuItems = ((MainActivity) context).getEntries();
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.imageSideMenuControllerInMenu:
                ((MainActivity) getContext()).toggleSideMenu();
                break;
            case R.id.imageSearchInMenu:
                // Jump to the first "X_XS_1" page, or -1 if there is none
                int index = 0;
                int resultIndex = -1;
                final int menusCount = menuItems.size();
                // The do-while stops at the first match, so for ids [A, X_XS_1, B, X_XS_1]
                // resultIndex is 1.
                do {
                    if (menuItems.get(index).getMenuId().equals("X_XS_1")) {
                        resultIndex = index;
                    }
                } while (++index < menusCount && resultIndex == -1);
                // When no entry matches, -1 is passed to onIndexChanged unchanged.
                onIndexChanged(resultIndex);
                break;
            case R.id.imageSwitchInMenu:
                // The current page is read from the container's stored MenuPage, which
                // onPageSelected and the restore in onFinishInflate keep up to date.
                final int currentIndex = ((MainActivity) getContext())
                        .getContainer().getMenuDefaultPage().getIndex();
                // The icon and mode are flipped together so the icon keeps matching the pairing
                // set in onFinishInflate: grid shows btn_list_s and linear shows btn_list_m.
                if (((MainActivity) getContext())
                        .getContainer().getMenuSwitchMode().equals("grid")) {
                    switchImage.setImageResource(R.drawable.btn_list_m_v1_1_2x);
                    ((MainActivity) getContext()).getContainer().setMenuSwitchMode("linear");
                } else {
                    switchImage.setImageResource(R.drawable.btn_list_s_v1_2x);
                    ((MainActivity) getContext()).getContainer().setMenuSwitchMode("grid");
                }
                // Pages X_XP_1 and X_XT_1 are never rebuilt with a list mode, here or in
                // onPageSelected.
                if (!menuItems.get(currentIndex).getMenuId().equals("X_XP_1")
                && !menuItems.get(currentIndex).getMenuId().equals("X_XT_1")) {
                    final MenuPageView pageView = (MenuPageView) viewPager
                            .findViewWithTag("page" + menuItems.get(currentIndex).getMenuId());
                    // The lookup returns null when the page is not attached to the pager, and then
                    // there is nothing to rebuild.
                    if (pageView != null) {
                        final String mode = ((MainActivity) getContext())
                                .getContainer().getMenuSwitchMode();
                        pageView.setupAdapter(true, mode);
                    }
                }
                break;
            case R.id.imageSettingInMenu:
                // With no network the settings tap does nothing.
                if (menuHelper.isNetworkAvailable(getContext())) {
                    ((MainActivity) getContext())
                            .getContainer()
                            .showPage("setting");
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // When offline, a two-button message is shown whose first button's listener does nothing,
        // and whose second button has an empty label and a null listener.
        if (!menuHelper.isNetworkAvailable(getContext())) {
            DialogHelper.showTextMessageWithTwoButtons(getContext(),
                    ((MainActivity) getContext()).getText("X7_a"),
                    ((MainActivity) getContext()).getText("X1_b"),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }, "", null);
            DialogHelper.show();
        }
        final ImageView toggleImage =
                findViewById(R.id.imageSideMenuControllerInMenu);
        toggleImage.setOnClickListener(this);
        final RecyclerView pageTitles =
                findViewById(R.id.recyclerViewInMenu);
        // The horizontal orientation turns the RecyclerView into a side-scrolling title strip.
        layoutManager =
                new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        pageTitles.setLayoutManager(layoutManager);
        listAdapter =
                new TopMenuAdapter(getContext(), this, menuItems);
        pageTitles.setAdapter(listAdapter);
        searchImage = findViewById(R.id.imageSearchInMenu);
        searchImage.setOnClickListener(this);
        searchView = findViewById(R.id.searchViewInMenu);
        searchView.setIconifiedByDefault(false);
        searchView.setSubmitButtonEnabled(true);
        // The later false call wins, so no submit button is shown.
        searchView.setSubmitButtonEnabled(false);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            // Runs the keyword search, then selects the search page, which reloads with the
            // keyword.
            @Override
            public boolean onQueryTextSubmit(final String s) {
                menuHelper.searchKeyword(getContext(), s);
                openPage(menuHelper.findLastXsIndex(menuItems));
                return true;
            }

            @Override
            public boolean onQueryTextChange(final String s) {
                return false;
            }
        });
        viewPager = findViewById(R.id.viewPagerInMenu);
        pagerAdapter = new PagePagerAdapter(getContext(), this, menuItems);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(final int pageIndex) {
                // Updates the strip highlight and scrolls the strip to match a page that was
                // swiped to in the pager.
                listAdapter.setSelectedIndex(pageIndex);
                layoutManager.scrollToPosition(pageIndex);
                ((MainActivity) getContext()).getContainer().setMenuDefaultPage(
                        new MenuPage(pageIndex, layoutManager.findFirstVisibleItemPosition()));
                final String selectedMenu = menuItems.get(pageIndex).getMenuId();
                // The search page replaces the title with the search box.
                if (selectedMenu.equals("X_XS_1")) {
                    setSearchMode(true);
                } else {
                    setSearchMode(false);
                    final StringBuilder titleBuffer = new StringBuilder(
                            menuHelper.getDisplayTitle(getContext(), menuItems, pageIndex));
                    // Replace the first "<" and the character after it with a space
                    if (titleBuffer.toString().contains("<")) {
                        final int br = titleBuffer.indexOf("<");
                        // For example, "Ab<xCd" has "<" at 2, and replace(2, 4, " ") gives "Ab
                        // Cd". For "Ab<", StringBuilder clamps the end to the length and gives "Ab
                        // ".
                        titleBuffer.replace(br, br + 2, " ");
                    }
                    titleText.setText(titleBuffer.toString());
                }
                // The newly shown page is rebuilt with the current mode, so it reflects a switch
                // made while another page was showing.
                final MenuPageView pageView = (MenuPageView) viewPager
                        .findViewWithTag("page" + menuItems.get(pageIndex).getMenuId());
                if (pageView != null) {
                    if (!menuItems.get(pageIndex).getMenuId().equals("X_XP_1")
                            && !menuItems.get(pageIndex).getMenuId().equals("X_XT_1")) {
                        pageView.setupAdapter(true,
                                ((MainActivity) getContext())
                                        .getContainer().getMenuSwitchMode());
                    }
                }
                // Redraws the strip so the highlight moves to the new index.
                listAdapter.notifyDataSetChanged();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // titleText must be assigned before onIndexChanged below, because changing the pager item
        // can run onPageSelected, which writes to it.
        titleText = findViewById(R.id.textTitleInMenu);
        // With no saved page, the pager stays on its first item and the title keeps its inflated
        // text.
        if (((MainActivity) getContext()).getContainer().getMenuDefaultPage() != null) {
            final MenuPage page = ((MainActivity) getContext())
                    .getContainer().getMenuDefaultPage();
            final int currentIndex = page.getIndex();
            onIndexChanged(currentIndex);
            final StringBuilder titleBuffer = new StringBuilder(
                    menuHelper.getDisplayTitle(getContext(), menuItems, currentIndex));
            // Replace the first "<" and the character after it with a space
            if (titleBuffer.toString().contains("<")) {
                final int br = titleBuffer.indexOf("<");
                titleBuffer.replace(br, br + 2, " ");
            }
            titleText.setText(titleBuffer.toString());
        }
        switchImage = findViewById(R.id.imageSwitchInMenu);
        final ImageView settingImage = findViewById(R.id.imageSettingInMenu);
        switchImage.setOnClickListener(this);
        settingImage.setOnClickListener(this);
        if (((MainActivity) getContext())
                .getContainer().getMenuSwitchMode().equals("grid")) {
            switchImage.setImageResource(R.drawable.btn_list_s_v1_2x);
        } else {
            switchImage.setImageResource(R.drawable.btn_list_m_v1_1_2x);
        }
    }

    /**
     * INVISIBLE rather than GONE keeps each view's space in the layout while it is hidden.
     */
    private void setSearchMode(final boolean enabled) {
        if (enabled) {
            searchImage.setVisibility(View.INVISIBLE);
            searchView.setVisibility(View.VISIBLE);
            titleText.setVisibility(View.INVISIBLE);
        } else {
            searchImage.setVisibility(View.VISIBLE);
            searchView.setVisibility(View.INVISIBLE);
            titleText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Moves the pager and highlights the strip; onPageSelected does the title, search mode, saved
     * page and rebuild work when the item actually changes.
     */
    @Override
    public void onIndexChanged(final int position) {
        viewPager.setCurrentItem(position);
        listAdapter.setSelectedIndex(position);
        listAdapter.notifyDataSetChanged();
    }

    /**
     * Only the search page is told about adjacent-page loads, and only while it is attached.
     */
    @Override
    public void onAdjacentPageLoaded(final boolean previous) {
        final MenuPageView pageView = (MenuPageView) viewPager.findViewWithTag("pageX_XS_1");
        if (pageView != null) {
            pageView.updateRecyclerPosition(previous);
        }
    }

    /**
     * Works like onIndexChanged, but if the target is the search page it also rebuilds that page
     * in grid mode, whatever the stored mode is. pageIndex must be a valid index into menuItems.
     */
    @Override
    public void openPage(final int pageIndex) {
        viewPager.setCurrentItem(pageIndex);
        listAdapter.setSelectedIndex(pageIndex);
        listAdapter.notifyDataSetChanged();
        if (menuItems.get(pageIndex).getMenuId().equals("X_XS_1")) {
            final MenuPageView pageView = (MenuPageView) viewPager.findViewWithTag("pageX_XS_1");
            if (pageView != null) {
                pageView.setupAdapter(true, "grid");
            }
        }
    }

    @Override
    public void showAlertDialog() {
        // A one-button alert using the X4 texts; the button's listener does nothing itself.
        DialogHelper.showTextMessage(getContext(),
                ((MainActivity) getContext()).getText("X4_a"),
                ((MainActivity) getContext()).getText("X4_b"),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                    }
                });
        DialogHelper.show();
    }

    @Override
    public String getSwitchType() {
        // Reads the container on every call, so callers get the mode as last set by the switch
        // button.
        return ((MainActivity) getContext()).getContainer().getMenuSwitchMode();
    }

    /**
     * Redraws both adapters, then asks the X_XD_1 page to refresh its discovery content if that
     * page is attached.
     */
    public void refreshDetailPage() {
        listAdapter.notifyDataSetChanged();
        pagerAdapter.notifyDataSetChanged();
        final MenuPageView menuPageView = (MenuPageView) viewPager.findViewWithTag("pageX_XD_1");
        if (menuPageView != null) {
            menuPageView.refreshDiscovery();
        }
    }

    /**
     * Only the "pageX_XP_1" page marks its last tapped purchase as bought, and only when it is
     * attached.
     */
    public void refreshPurchasePage() {
        final MenuPageView menuPageView = (MenuPageView) viewPager.findViewWithTag("pageX_XP_1");
        if (menuPageView != null) {
            menuPageView.markPurchased();
        }
    }
}
