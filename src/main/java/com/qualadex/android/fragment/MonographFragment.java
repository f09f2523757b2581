/*
 * Shows a monograph by loading it in onCreateView from the navigation item's resource id and
 * rendering a product-specific Mustache template into a web view. The template gets the
 * monograph's fixed fields and its primitive data attributes. The floating action menu is synced
 * for bookmarks and notes and given the monograph as its syncable asset. When the template is
 * missing or empty, no content is set and no viewed event is sent, but the menu still gets the
 * asset; when the monograph cannot be loaded, neither happens. Analytics events go out when the
 * page is viewed and when show-more is clicked.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.google.gson.JsonElement;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.AssetAssociable;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.MonographAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.ui.ContentWebView;
import com.qualadex.android.ui.CustomCoordinatorLayout;
import com.samskivert.mustache.Mustache;

import java.util.HashMap;
import java.util.Map;

public class MonographFragment extends BaseFragment implements CustomCoordinatorLayout.ViewActions {
	/**
	 * Get an instance of the fragment with the supplied arguments pre-set
	 *
	 * @param navigationItemAsset Navigation item asset associated with this monograph
	 * @return A new instance of fragment
	 */
	public static MonographFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
		Debug.v();

		// Construct the fragment
		MonographFragment fragment = new MonographFragment();

		// Add the arguments
		Bundle args = new Bundle();
		args.putParcelable("key_navigation_item_asset", navigationItemAsset);
		fragment.setArguments(args);

		return fragment;
	}

	/**
	 * Set in onCreateView; analytics calls made from this class run only after it is known to be
	 * non-null.
	 */
	private MonographAsset mMonograph;

	// UI
	private CustomCoordinatorLayout mCustomCoordinatorLayout;
	private ContentWebView mContentWebView;

	@Override
	public void onButtonAssetTrayClick() {
		Debug.v();
	}

	@Override
	public void onButtonPrimaryClick() {
		Debug.v();
	}

	@Override
	public void onButtonSecondaryClick(@NonNull AssetAssociable assetAssociable) {
		Debug.v();
	}

	@Override
	public void onClick(View v) {
		Debug.v();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Debug.v();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle state) {
		Debug.v();

		mView = inflater.inflate(R.layout.fragment_monograph, container, false);

		mCustomCoordinatorLayout = mView.findViewById(R.id.floating_action_menu_view);
		// Sync with the app states
		mCustomCoordinatorLayout.syncUi("create_bookmark", R.id.image_bookmark);
		mCustomCoordinatorLayout.syncUi("create_note", R.id.image_note);
		// Show the menu
		mCustomCoordinatorLayout.setupMenu(CustomCoordinatorLayout.MenuType.FAB_MENU, "menu_monograph", this);

		// UI
		mContentWebView = mView.findViewById(R.id.webview);

		// The monograph comes from the navigation item's resource id; the analytics category uses
		// its extra int instead.
		int monographId = mNavigationItemAsset.getResourceId();
		Debug.v("monographId: %d", monographId);

		mMonograph = AssetHelper.loadMonograph(mContext.getContentResolver(), monographId);
		Debug.v("monograph: %s", mMonograph);

		if (mMonograph != null) {
			// Null is the fallback, so an undefined product variable skips rendering entirely.
			String template = AssetHelper.loadProductVar(mContext, mContext.getString(R.string.monograph_template), null);
			Debug.v("template: %s", template);

			if (template != null && !TextUtils.isEmpty(template)) {
				// One timestamp is shared so both relative times are measured against the same
				// moment.
				long currentTime = System.currentTimeMillis();
				Map<String, String> templateValues = new HashMap<>();
				templateValues.put("publisher_id", mMonograph.getPublisherId());
				templateValues.put("description", mMonograph.getDescription());
				templateValues.put("publisher_last_updated_at", getReadableTime(currentTime, mMonograph.getPublisherLastUpdatedAt()));
				templateValues.put("updated_at", getReadableTime(currentTime, mMonograph.getUpdatedAt()));

				// Include all monograph "data_attributes" in the template values map for inclusion in the template
				JsonElement dataAttributes = mMonograph.getDataAttributes();
				// Only primitive values are copied, so objects, arrays and JSON nulls are skipped;
				// because they are put after the fixed keys, an attribute named description
				// replaces the monograph's description.
				if (dataAttributes != null && dataAttributes.isJsonObject()) {
					for (Map.Entry<String, JsonElement> entry : dataAttributes.getAsJsonObject().entrySet()) {
						if (entry.getValue().isJsonPrimitive()) {
							templateValues.put(entry.getKey(), entry.getValue().getAsString());
						}
					}
				}

				// With a default value of "", variables that are missing or null render as empty
				// text.
				Mustache.Compiler c = Mustache.compiler().defaultValue("");
				com.samskivert.mustache.Template t = c.compile(template);
				String content = t.execute(templateValues);

				mContentWebView.setContent(mMonograph, content);
				mContentWebView.setOnClickListener((v) -> {
					// Only a click on the view with id more counts as expanding show-more.
					if (v.getId() == R.id.more) {
						sendMenuAnalytics(R.string.event_expanded_show_more);
					}
				});

                sendMenuAnalytics(R.string.event_viewed_monograph);
			}

			// This runs even when the template is missing, so the menu can still bookmark or
			// annotate the monograph.
			mCustomCoordinatorLayout.setSyncableAsset(mMonograph);
		}

		return mView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Debug.v();
	}

	@Override
	public void onMenuItemSelected(@NonNull NavigationItemAsset navigationItemAsset) {
		Debug.v();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Each time the page resumes, the search view is filled with the navigation item's extra
		// string.
		setSearchViewQuery(mNavigationItemAsset.getExtraString());
	}

    @Override
    public void sendMenuAnalytics(@StringRes int event) {
        Debug.v();

		// The category comes from the navigation item and not from the monograph.
		int categoryId = mNavigationItemAsset.getExtraInt();

		CategoryAsset category = AssetHelper.loadCategory(mContext.getContentResolver(), categoryId, false, false);

        HashMap<String, String> parameters = new HashMap<>();
        parameters.put(getString(R.string.property_asset_id), String.valueOf(mMonograph.getId()));
        parameters.put(getString(R.string.property_asset_type), mMonograph.getType());
        parameters.put(getString(R.string.property_monograph_title), mMonograph.getGenericName());
		parameters.put(getString(R.string.property_category_id), String.valueOf(categoryId));
        // When the category lookup fails, the name is put in as null while the id is still sent.
        parameters.put(getString(R.string.property_category_name), (category != null) ? category.getName() : null);

        Analytics.getInstance().trackEvent(event, parameters);
    }

	@Override
	public void updateView(int loaderId) {
		Debug.v();
	}

    /**
     * A timestamp of 0 gives an empty string; any other value becomes a relative phrase measured
     * in whole days at least, so three days before now reads as days ago and never as hours.
     */
    private String getReadableTime(long now, long updatedAt) {
        return (updatedAt != 0) ?
               (String) DateUtils.getRelativeTimeSpanString(updatedAt,
                                                            now,
                                                            DateUtils.DAY_IN_MILLIS) : "";
    }
}
