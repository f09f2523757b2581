/*
 * Lists navigation items in a RecyclerView. Each row shows the item's name, a purchased/total
 * count, an optional icon and a lock marker. refreshAdapter supplies the list, and until it is
 * called there are no rows. Tapping a purchased item notifies the optional NavigationItemsCallback
 * and opens the item's fragment through FragmentFactory. Tapping any other item shows the upgrade
 * screen and logs an analytics event. The context must be an Activity, because startFragment casts
 * it to one.
 */
package com.qualadex.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.NavigationItemsCallback;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NavigationItemAdapter extends RecyclerView.Adapter<NavigationItemAdapter.ListViewHolder> {
    private List<NavigationItemAsset> mNavigationItems;
    private Context mContext;
    private NavigationItemsCallback mNavigationItemsCallback;
    private FragmentManager mFragmentManager;

    public NavigationItemAdapter(@NonNull Context context, @NonNull FragmentManager fragmentManager) {
        mContext = context;
        mFragmentManager = fragmentManager;

        // The callback is optional. It stays null when the context does not implement
        // NavigationItemsCallback, and startFragment checks for that.
        if(context instanceof NavigationItemsCallback){
            mNavigationItemsCallback = (NavigationItemsCallback) context;
        }
    }

    static class ListViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView status;
        ImageView menuIcon;
        ImageView lock;

        ListViewHolder(@NonNull View view) {
            super(view);

            title = (TextView) view.findViewById(R.id.text);
            status = (TextView) view.findViewById(R.id.status);
            menuIcon = (ImageView) view.findViewById(R.id.image);
            lock = view.findViewById(R.id.img_lock);
        }
    }

    private void setupItemOwnership(@NonNull final NavigationItemAsset navigationItem, @NonNull View view, @NonNull TextView status, @NonNull ImageView lock) {
        // An item looks locked when it is not purchased or when its purchased count is 0. The
        // click handler tests only isPurchased, so a purchased item with 0 assets looks locked but
        // still opens its fragment.
        boolean lockItem = !navigationItem.isPurchased() || navigationItem.getPurchasedAssetsCount() == 0 ;

        // Locked items show their status text at half opacity.
        status.setAlpha(lockItem ? 0.5f : 1.0f);
        lock.setVisibility(lockItem ? View.VISIBLE : View.GONE);

        // The listener is set on every bind so it captures the item now shown in this recycled
        // view.
        view.setOnClickListener(view1 -> {
            if(navigationItem.isPurchased()) {
                startFragment(navigationItem);
            } else {
                //TODO: pass in feature type based on the type of nav item
                FragmentFactory.showUpgradeScreen(mContext);

                // The analytics properties carry the item's id as a string, keyed by the
                // navigation-item-id property name resource.
                HashMap<String, String> props = new HashMap<>();
                props.put(mContext.getString(R.string.property_navigation_item_id), String.valueOf(navigationItem.getId()));

                Analytics.getInstance().trackEvent(R.string.event_selected_locked_feature, props);
            }
        });
    }

    /**
     * Starts corresponding fragment when NavigationItem is selected.
     */
    private void startFragment(NavigationItemAsset navigationItem) {
        Debug.v(navigationItem);

        // Listeners hear about the selection before any fragment is created or committed.
        if(mNavigationItemsCallback != null){
            mNavigationItemsCallback.onNavigationItemSelected(navigationItem);
        }

        // A context that is not an Activity fails this cast with a ClassCastException.
        Fragment fragment = FragmentFactory.getFragment((Activity) mContext, navigationItem);

        // When no fragment is returned, the item is handed to setFragment and the commit below is
        // skipped.
        if(fragment == null){
            // No fragment available yet; let FragmentFactory handle the item instead
            FragmentFactory.setFragment((Activity) mContext, navigationItem);
            return;
        }

        FragmentFactory.commitFragment(mFragmentManager, fragment);
    }

    @Override
    public int getItemCount() {
        // Returns 0 before the first refreshAdapter call, so binding is never reached while the
        // list is null.
        if(mNavigationItems != null)   return  mNavigationItems.size();
        else return 0;
    }

    public void refreshAdapter(ArrayList<NavigationItemAsset> navigationItemAssets) {
        Debug.v();

        // Held by reference; the adapter does not copy the caller's list.
        mNavigationItems = navigationItemAssets;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull ListViewHolder holder, int position) {
        NavigationItemAsset navigationItemAsset = mNavigationItems.get(position);

        holder.title.setText(navigationItemAsset.getName());
        // The status text is built from singular and plural labels plus the purchased and total
        // asset counts.
        holder.status.setText(Utils.getStatusText(mContext, mContext.getString(R.string.item), mContext.getString(R.string.items), navigationItemAsset.getPurchasedAssetsCount(), navigationItemAsset.getTotalAssetsCount()));

        // The drawable is looked up by name, e.g. icon id 7 gives "nav_icon_7". When the helper
        // reports false the icon view is hidden, so a missing resource leaves no empty gap.
        boolean isSet = Utils.setResourceDrawableFromString(mContext, holder.menuIcon, "nav_icon_" + navigationItemAsset.getNavigationIconId());
        if(isSet){
            holder.menuIcon.setVisibility(View.VISIBLE);
        } else {
            holder.menuIcon.setVisibility(View.GONE);
        }

        setupItemOwnership(navigationItemAsset, holder.itemView, holder.status, holder.lock);
    }

    @NonNull
    @Override
    public ListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.navigation_item, parent, false);
        return new ListViewHolder(view);
    }
}
