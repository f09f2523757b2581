package com.qualadex.android;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;

import com.qualadex.android.activity.SplashActivity;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationGroupAsset;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's launcher shortcuts: one for each of the first items of the home navigation group, each
 * a deep link to its destination opened through the splash screen.
 */
public class ShortcutsHelper {

    // The action FragmentFactory.startHomeActivity recognises as an opened app shortcut.
    private static final String ACTION_SHORTCUTS = "com.gwhizmobile.mghpretestneurology.shortcuts";

    private ShortcutsHelper() {
    }

    /**
     * Replaces the app's dynamic shortcuts with those of the home navigation items (after a content sync).
     */
    public static void updateShortcuts(@NonNull Context context) {
        ContentResolver cr = context.getContentResolver();
        List<ShortcutInfoCompat> shortcuts = new ArrayList<>();
        NavigationGroupAsset navigationGroupAsset = AssetHelper.loadNavigationGroupByName(cr, "home");
        if (navigationGroupAsset != null) {
            List<Integer> hiddenIds = ApptimizeHelper.getHiddenNavigationItemsIds(context);
            hiddenIds.addAll(Utils.getHiddenNavItemIdsTieredUsers(context));
            int maxShortcuts = ShortcutManagerCompat.getMaxShortcutCountPerActivity(context);
            for (NavigationItemAsset navigationItem : AssetHelper.loadNavigationItemsByGroupId(cr, navigationGroupAsset.getId(), hiddenIds)) {
                if (shortcuts.size() >= maxShortcuts) {
                    break;
                }
                if (TextUtils.isEmpty(navigationItem.getName())
                        || !NavigationDestination.isSupported(navigationItem.getNavigationDestination())) {
                    continue;
                }
                Intent intent = new Intent(context, SplashActivity.class)
                        .setAction(ACTION_SHORTCUTS)
                        .setData(Utils.createDeeplinkUri(navigationItem));
                shortcuts.add(new ShortcutInfoCompat.Builder(context, "navigation_item_" + navigationItem.getId())
                        .setShortLabel(navigationItem.getName())
                        .setIntent(intent)
                        .build());
            }
        }
        Debug.v("shortcuts: %d", shortcuts.size());
        ShortcutManagerCompat.setDynamicShortcuts(context, shortcuts);
    }
}
