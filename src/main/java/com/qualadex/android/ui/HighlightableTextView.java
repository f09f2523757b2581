/*
 * Shows plain text with the user's saved highlights as yellow background spans, and lets the user
 * add new highlights from the text-selection menu. The three-argument setText must run first: it
 * stores the spannable text, the asset and the element id that createHighlight reads later. It
 * also loads the highlight states saved for that element and installs the selection callback, but
 * only for a highlightable asset. Picking the menu item builds a highlight JSON from the selection
 * offsets and parses it into a HighlightState. That state is stored through AssetHelper, and the
 * text is then painted.
 */
package com.qualadex.android.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.google.gson.JsonObject;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.model.HighlightState;
import com.qualadex.android.model.Syncable;

import java.util.ArrayList;
import java.util.UUID;

/**
 * The text view of plain content. When the content's asset is highlightable, the user's highlights
 * in it are shown and the user can highlight selected text, as in the web view of rich content.
 */
public class HighlightableTextView extends AppCompatTextView {

    /**
     * Menu item id that onActionItemClicked checks to tell the highlight item from the system
     * selection actions.
     */
    private static final int MENU_HIGHLIGHT = Menu.FIRST;

    /**
     * Spans are added to this same instance, so the highlights drawn on load and the new ones
     * accumulate on one text until the next setText call.
     */
    private SpannableString mText;
    private Syncable mSyncable;
    private String mHighlightableId;

    public HighlightableTextView(Context context) {
        super(context);
    }

    /**
     * @param syncable        the asset of the text
     * @param highlightableId the element of the asset's content the text is (e.g. "title", "content")
     */
    public void setText(@NonNull CharSequence text, @Nullable Syncable syncable, @Nullable String highlightableId) {
        mText = new SpannableString(text);
        mSyncable = syncable;
        mHighlightableId = highlightableId;

        // All three conditions must hold; otherwise the text is not selectable and no highlight is
        // loaded or created.
        boolean highlightable = syncable != null && syncable.isHighlightable() && highlightableId != null;
        if (highlightable) {
            // Returns a map keyed by element id; an element with no saved highlights yields null,
            // which the next check skips.
            ArrayList<HighlightState> highlightStates = AssetHelper.loadHighlightStatesForHighlightableAsset(
                    getContext().getContentResolver(), null, syncable).get(highlightableId);
            if (highlightStates != null) {
                for (HighlightState highlightState : highlightStates) {
                    addHighlight(highlightState.getHighlightText());
                }
            }
            setCustomSelectionActionModeCallback(new HighlightActionModeCallback());
        }
        setTextIsSelectable(highlightable);
        setText(mText);
    }

    private void addHighlight(@Nullable String highlightText) {
        // Only the first occurrence is marked: in "abcabc", the highlight "bc" spans offsets 1 to
        // 3 and the second "bc" stays plain. Null, empty or absent text yields -1 and no span.
        int start = TextUtils.isEmpty(highlightText) ? -1 : mText.toString().indexOf(highlightText);
        if (start >= 0) {
            mText.setSpan(new BackgroundColorSpan(Color.YELLOW), start, start + highlightText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    private void createHighlight() {
        // The selection end can precede the start when text is selected backwards, so min and max
        // order them (for example, 8 and 3 become 3 to 8).
        int start = Math.min(getSelectionStart(), getSelectionEnd());
        int end = Math.max(getSelectionStart(), getSelectionEnd());
        // A start of -1 means there is no selection, and start equal to end means an empty one.
        if (mSyncable == null || start < 0 || start == end) {
            return;
        }

        // The same fields as a highlight of the web view's highlighter script
        JsonObject json = new JsonObject();
        json.addProperty("highlight_id", UUID.randomUUID().toString());
        json.addProperty("element_id", mHighlightableId);
        json.addProperty("start_offset", start);
        json.addProperty("end_offset", end);
        json.addProperty("highlight_text", mText.subSequence(start, end).toString());
        HighlightState highlightState = HighlightState.fromHighlighterJson(json.toString());
        Debug.v("highlightState: %s", highlightState);

        // The parse may yield null; in that case nothing is saved and no span is drawn.
        if (highlightState != null) {
            AssetHelper.updateHighlight(getContext(), highlightState, mSyncable, false);
            mText.setSpan(new BackgroundColorSpan(Color.YELLOW), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            setText(mText);
        }
    }

    private class HighlightActionModeCallback implements ActionMode.Callback {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            menu.add(Menu.NONE, MENU_HIGHLIGHT, Menu.NONE, R.string.highlight);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu built in onCreateActionMode was left
            // unchanged.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            if (item.getItemId() == MENU_HIGHLIGHT) {
                createHighlight();
                // Closes the selection action mode once the highlight is applied.
                mode.finish();
                return true;
            }
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
        }
    }
}
