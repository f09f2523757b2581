/*
 * Shows the user's custom quizzes as RecyclerView rows, and a tap either opens the quiz or, in
 * edit mode, marks the quiz for deletion. Each bound row carries its NavigationItemAsset as the
 * item view's tag, and the shared click listener reads that tag back in onItemClick. Marks are
 * kept in a pending list rather than in the views, so onBindViewHolder can restore the checkbox
 * state on recycled rows. deleteQuizzes then consumes that list.
 */
package com.qualadex.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The adapter is itself the click listener for every row; each view holder registers it in its
 * constructor.
 */
public class CustomQuizAdapter extends RecyclerView.Adapter<CustomQuizAdapter.CustomQuizViewHolder> implements View.OnClickListener {
    private Context mContext;
    private LayoutInflater mLayoutInflater;

    private boolean mEditMode = false;
    private NavigationItemAsset mNavigationItemAsset;
    /**
     * Rows shown, in adapter order; setData replaces this reference with the caller's list instead
     * of copying it.
     */
    private ArrayList<NavigationItemAsset> mNavigationUserQuizAssets = new ArrayList<>();
    /**
     * Quizzes marked in edit mode and waiting for deleteQuizzes; contains, add and remove here
     * rely on NavigationItemAsset.equals.
     */
    private ArrayList<NavigationItemAsset> mNavigationUserQuizAssetsToDelete = new ArrayList<>();

    public CustomQuizAdapter(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset) {
        mContext = context;
        mNavigationItemAsset = navigationItemAsset;
        mLayoutInflater = LayoutInflater.from(context);
    }


    /**
     * The view must be a row bound by onBindViewHolder, because its tag supplies the asset. In
     * edit mode the checkbox and the pending list are flipped together so they stay in step.
     */
    private void onItemClick(@NonNull View itemView) {

        NavigationItemAsset navigationItemAsset = (NavigationItemAsset) itemView.getTag();
        // Outside edit mode mContext is cast to Activity, so a tap can only open a quiz when the
        // adapter was built with an Activity context.
        if (mEditMode) {
            //Edit mode, mark checkbox
            CheckBox checkBox = itemView.findViewById(R.id.checkbox);
            if (!checkBox.isChecked()) {
                mNavigationUserQuizAssetsToDelete.add(navigationItemAsset);
                checkBox.setChecked(true);
            } else {
                mNavigationUserQuizAssetsToDelete.remove(navigationItemAsset);
                checkBox.setChecked(false);
            }
        } else {
            //Start quiz
            FragmentFactory.setFragment(((Activity) mContext), navigationItemAsset);
        }
    }

    /**
     * Handles each marked quiz that is still in the shown list: it deletes the quiz through
     * UserHelper, removes it from the list and logs a deleted-quiz event named after it. A marked
     * quiz that is no longer shown (indexOf gives -1, e.g. after setData swapped the list) is
     * skipped and not deleted, and the pending list is emptied either way.
     */
    public void deleteQuizzes() {
        Debug.v();
        for (NavigationItemAsset navigationItemAsset : mNavigationUserQuizAssetsToDelete) {
            int idx = mNavigationUserQuizAssets.indexOf(navigationItemAsset);
            if (idx != -1) {
                UserHelper.deleteUserQuiz(mContext, navigationItemAsset.getId());
                // remove(int) removes the entry at the index found above, not by object.
                mNavigationUserQuizAssets.remove(idx);
                //Analytics
                HashMap<String, String> analyticsPropertiesObject = new HashMap<>();
                analyticsPropertiesObject.put(mContext.getString(R.string.property_name_of_quiz), navigationItemAsset.getName());

                Analytics analytics = Analytics.getInstance();
                analytics.trackEvent(R.string.event_deleted_custom_quiz, analyticsPropertiesObject);
            }
        }
        mNavigationUserQuizAssetsToDelete.clear();
    }

    @Override
    public int getItemCount() {
        return mNavigationUserQuizAssets.size();
    }

    @Override
    public void onClick(View view) {

        Debug.v();

        // Only a click from a view whose id is subcategory_cell is handled; any other id is
        // ignored.
        switch (view.getId()) {
            case R.id.subcategory_cell:
                onItemClick(view);
                break;
        }
    }

    public void setData(@NonNull ArrayList<NavigationItemAsset> navigationUserQuizAssets) {
        Debug.v();
        mNavigationUserQuizAssets = navigationUserQuizAssets;
        notifyDataSetChanged();
    }

    /**
     * Rebinding every row shows or hides the checkboxes. The pending list is not cleared here, so
     * marks show as checked again when edit mode is turned back on.
     */
    public void setEditMode(boolean editMode) {
        Debug.v("editMode: %b", editMode);
        mEditMode = editMode;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(CustomQuizViewHolder holder, int position) {

        Debug.v("position: %d", position);

        NavigationItemAsset navigationUserQuizAsset = mNavigationUserQuizAssets.get(position);

        // The lock shows only for quizzes that are not purchased.
        holder.lock.setVisibility(navigationUserQuizAsset.isPurchased() ? View.GONE : View.VISIBLE);
        holder.title.setText(navigationUserQuizAsset.getName());
        holder.status.setText(navigationUserQuizAsset.getExtraString());

        //Edit mode
        holder.checkbox.setVisibility(mEditMode ? View.VISIBLE : View.GONE);
        // The checked state comes from the pending list, not from the recycled view, so a reused
        // row never shows another quiz's mark.
        holder.checkbox.setChecked(mNavigationUserQuizAssetsToDelete.contains(navigationUserQuizAsset));
        // The accessibility label includes the adapter position, e.g. row 3 formats checkbox_x
        // with 3.
        holder.checkbox.setContentDescription(mContext.getString(R.string.checkbox_x, position));

        // onItemClick reads this tag to find which quiz was tapped.
        holder.itemView.setTag(navigationUserQuizAsset);
    }

    @Override
    public CustomQuizAdapter.CustomQuizViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CustomQuizAdapter.CustomQuizViewHolder(mLayoutInflater.inflate(R.layout.category_row, parent, false));
    }

    class CustomQuizViewHolder extends RecyclerView.ViewHolder {
        ImageView lock;
        TextView title, status;
        CheckBox checkbox;

        CustomQuizViewHolder(View itemView) {
            super(itemView);

            //Header
            itemView.findViewById(R.id.bar).setVisibility(View.GONE);

            //Body
            title = (TextView) itemView.findViewById(R.id.category);
            status = (TextView) itemView.findViewById(R.id.status);

            //Right
            checkbox = (CheckBox) itemView.findViewById(R.id.checkbox);
            // Not clickable, so a tap reaches the row listener, which toggles the checkbox in
            // onItemClick.
            checkbox.setClickable(false);
            checkbox.setButtonDrawable(R.drawable.ic_custom_quiz_category_checkbox);

            lock = (ImageView) itemView.findViewById(R.id.btn_lock);
            // Hidden until onBindViewHolder decides from the purchase state.
            lock.setVisibility(View.GONE);

            itemView.setOnClickListener(CustomQuizAdapter.this);
        }
    }
}
