/*
 * A custom RelativeLayout that edits or merges the favorite card currently selected in
 * MainActivity's container, so its context must be a MainActivity. After inflation it fills the
 * title field with that card's name, wires the merge and cancel buttons, and shows an EditAdapter
 * in a two-column grid; the adapter reports text through onText, which lands in the count view.
 * Merge collects the adapter's selected ids and card name, the current card's id and the typed
 * title, and hands them to CardPresenter. close(), from MenuDisplayListener, leaves the page
 * through the container's back handling.
 */
package com.milatra.www.animemusic.menu.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milatra.www.animemusic.R;
import com.milatra.www.animemusic.home.view.MainActivity;
import com.milatra.www.animemusic.menu.adapter.EditAdapter;
import com.milatra.www.animemusic.menu.callback.StringCallback;
import com.milatra.www.animemusic.menu.presenter.CardPresenter;

public class MenuEditView extends RelativeLayout implements View.OnClickListener, StringCallback, MenuDisplayListener {
    private TextView countView = null;
    private EditText titleInput = null;
    
    private EditAdapter adapter = null;

    /**
     * Created during construction with this view as its listener, before onFinishInflate has found
     * any child views.
     */
    private CardPresenter presenter = new CardPresenter(this);

    public MenuEditView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }
    
    /**
     * Depends on adapter and titleInput assigned in onFinishInflate, and is reached only through
     * the merge button's click.
     */
    private void submitMerge() {
        String webIds = adapter.buildSelectedIds();
        // The card id comes from the favorite list entry at the container's selected-card index,
        // the same entry whose name pre-fills the title field.
        String cardId = ((MainActivity) getContext()).getContainer().getArrayListMyFavoriteContent().get(((MainActivity) getContext()).getContainer().getSelectedCard()).getCid();
        String shiftCardName = adapter.findSelectedCardName();
        String cardName = titleInput.getText().toString();

        presenter.sendCard(getContext(), webIds, cardId, shiftCardName, cardName);
    }

    @Override
    public void close() {
        ((MainActivity) getContext()).getContainer().handleBack();
    }

    @Override
    public void onText(String text) {
        // countView is assigned in onFinishInflate, so this callback needs inflation to have
        // finished.
        countView.setText(text);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.textMergeInMenuEdit:
                submitMerge();
                break;
            case R.id.textCancelInMenuEdit:
                close();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        countView = (TextView) findViewById(R.id.textCountsInMenuEdit);
        TextView mergeButton = (TextView) findViewById(R.id.textMergeInMenuEdit);
        TextView cancelButton = (TextView) findViewById(R.id.textCancelInMenuEdit);
        titleInput = (EditText) findViewById(R.id.editTitleInMenuEdit);
        
        // If the user leaves the title unchanged, the merge sends the card's existing name as
        // cardName.
        titleInput.setText(((MainActivity) getContext()).getContainer().getArrayListMyFavoriteContent().get(((MainActivity) getContext()).getContainer().getSelectedCard()).getName());
        
        mergeButton.setText(((MainActivity) getContext()).getText("E1_b"));
        cancelButton.setText(((MainActivity) getContext()).getText("E2_b2"));
        
        mergeButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerViewInMenuEdit);
        adapter = new EditAdapter(getContext(), this);
        // A span count of 2 lays the adapter's items out two per row.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        recyclerView.setAdapter(adapter);
    }
}
