package com.qualadex.android.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.fragment.UpgradeOptionFragment;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.PurchaseOrderAsset;

/**
 * Provides the upgrade option pages and tabs
 */
public class TiersUpgradeAdapter extends BasePagerAdapter {

    /**
     * Creates a new instance of TiersUpgradeAdapter
     *
     * @param context       the context to use
     * @param fragmentManager the fragment manager
     * @param navigationItemAsset the asset associated with the current upgrade fragment
     */
    public TiersUpgradeAdapter(@NonNull Context context, @NonNull FragmentManager fragmentManager, @NonNull NavigationItemAsset navigationItemAsset) {
        super(context, fragmentManager, navigationItemAsset);

        Debug.v();
    }

    /**
     * @see BasePagerAdapter#getItem(int)
     */
    @Override
    public Fragment getItem(int position) {
        Debug.v(position);

        return UpgradeOptionFragment.newInstance(mNavigationItemAsset, (PurchaseOrderAsset) getAssets().get(position), position);
    }

    /**
     * @see BasePagerAdapter#getTabCustomView()
     */
    @Override
    public int getTabCustomView() {
        return R.layout.tab_item_view_upgrade;
    }

    /**
     * @see BasePagerAdapter#getPageTitle(int, boolean)
     */
    @Override
    public CharSequence getPageTitle(int position, boolean isSelected) {
        Debug.v(position);

        return ((PurchaseOrderAsset) getAssets().get(position)).getName();
    }

    /**
     * @see BasePagerAdapter#getPageDrawable(int, boolean)
     */
    @Nullable
    @Override
    public Drawable getPageDrawable(int position, boolean isSelected) {
        @DrawableRes int backgroundId = R.drawable.upgrade_option_tab_icon;

        final UserHelper.UpgradeStatus upgradeStatus = UserHelper.getUpgradeStatus(mContext);

        // The first tab shows the current option unless a free trial is active
        if (position == 0 && !upgradeStatus.status.equals(UserHelper.UpgradeStatus.Status.TRIAL_ACTIVE)) {
            backgroundId = R.drawable.upgrade_option_tab_icon_current;
        }

        return ContextCompat.getDrawable(mContext, backgroundId);
    }
}
