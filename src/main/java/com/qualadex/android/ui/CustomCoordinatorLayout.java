/*
 * Builds and runs the bottom menu of a content screen inside this coordinator layout: a floating
 * action button, an overflow overlay, a navigation bar and an expandable asset tray, all filled
 * from navigation-group assets. setupMenu has to run first. It stores the ViewActions callbacks,
 * inflates the menu layout, wires the buttons and creates item views whose tags carry their
 * NavigationItemAsset, and attaches a ScrollBehavior that hides the menu as content scrolls
 * forward. setSyncableAsset then loads the current asset's bookmark state, note state and tray
 * associations; these drive item text and icons, the indicator views registered through syncUi,
 * and the tray buttons. Item taps pass through onMenuItemSelected to bookmarking, notes, email,
 * sharing or fragment navigation, and the result is reported back through ViewActions. The tray's
 * open or closed state lives in the tray view's tag, and drag and fling gestures resize the tray
 * up to fullscreen.
 */
package com.qualadex.android.ui;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;
import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringDef;
import androidx.annotation.StringRes;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ShareCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GestureDetectorCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentActivity;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.dialog.NoteDialogFragment;
import com.qualadex.android.model.AnnotationAsset;
import com.qualadex.android.model.App;
import com.qualadex.android.model.AssetAssociable;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.BookmarkState;
import com.qualadex.android.model.MonographAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.NoteState;
import com.qualadex.android.model.Syncable;
import com.qualadex.android.model.TopicAsset;
import com.samskivert.mustache.Mustache;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The static ...Of helpers near the end take an instance explicitly and forward to its private
 * members. The inner ScrollBehavior and the fling listener call them with
 * CustomCoordinatorLayout.this.
 */
public class CustomCoordinatorLayout extends CoordinatorLayout {

    /**
     * Source-retained int constants accepted by setupMenu. FAB gives a single button whose tap
     * calls onButtonPrimaryClick and attaches no item to any layout. FAB_MENU puts every item in
     * the overflow overlay. NAVIGATION lays items out in a bar and moves the extra ones to the
     * overflow overlay once there are more than MAX_ICONS_IN_NAV.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({
            MenuType.FAB,
            MenuType.FAB_MENU,
            MenuType.NAVIGATION
    })
    public @interface MenuType {

        int FAB = 1;
        int FAB_MENU = 2;
        int NAVIGATION = 3;
    }

    /**
     * Values that updateAssetTrayButton stores as the asset tray view's tag. toggleAssetTray
     * treats anything other than the opened value, including a null tag, as closed.
     */
    @Retention(RetentionPolicy.SOURCE)
    @StringDef({
            AssetTrayState.ASSET_TRAY_CLOSED,
            AssetTrayState.ASSET_TRAY_OPENED,
    })
    @interface AssetTrayState {

        String ASSET_TRAY_CLOSED = "closed";
        String ASSET_TRAY_OPENED = "opened";
    }

    /**
     * Host callbacks passed to setupMenu. Every item selection, purchased or not, ends in
     * onMenuItemSelected. sendMenuAnalytics receives string resource ids of event names, and the
     * asset overload of updateButtonSecondary hands its asset to onButtonSecondaryClick.
     */
    public interface ViewActions {

        void onButtonAssetTrayClick();
        void onButtonPrimaryClick();
        void onButtonSecondaryClick(@NonNull AssetAssociable assetAssociable);
        void onMenuItemSelected(@NonNull NavigationItemAsset navigationItemAsset);
        void sendMenuAnalytics(@StringRes int id);
    }

    /**
     * Fling velocity threshold to check entering fullscreen mode.
     */
    private static float FLING_VELOCITY_THRESHOLD = 6000f;

    /**
     * Resource icon id is not set so show default icon instead of not showing any icon.
     */
    private static int ICON_TAG_NAVIGATION = 1;

    /**
     * Tag value put on the icon views of overflow items. Unlike ICON_TAG_NAVIGATION it gets no
     * default-icon fallback, so an overflow item whose icon cannot be resolved has its icon
     * hidden.
     */
    private static int ICON_TAG_OVERFLOW = 2;

    /**
     * Maximum number of navigation items available in nav bar. Any items above this limit will push
     * items to overflow menu.
     */
    private static int MAX_ICONS_IN_NAV = 3;

    /**
     * View which contains asset tray.
     */
    private View assetTrayLayout;

    /**
     * Assets shown in Asset Tray.
     */
    private ArrayList<AssetAssociable> mAssetTrayAssets = new ArrayList<>();

    /**
     * Selected asset tray position.
     */
    private int mAssetTraySelectedAssetIndex = 0;

    /**
     * Context.
     */
    private Context mContext;

    /**
     * Views of actions currently in use.
     */
    private ArrayList<View> mMenuItems = new ArrayList<>();

    /**
     * Asset Tray button.
     */
    @Nullable
    private ImageButton mImageButtonAssetTray;

    /**
     * Floating action button.
     */
    @Nullable
    private ImageButton mImageButtonFab;

    /**
     * Primary action button.
     */
    @Nullable
    private ImageButton mImageButtonPrimary;

    /**
     * Secondary action button.
     */
    @Nullable
    private Button mImageButtonSecondary;

    /**
     * View of current bookmark view.
     */
    @Nullable
    private View mImageBookmark;

    /**
     * View of current note view.
     */
    @Nullable
    private View mImageNote;

    /**
     * Root view of actions.
     */
    private LinearLayout mMenuNavigationItemsLayout;

    /**
     * Container of overflow menu items.
     */
    private LinearLayout mMenuOverflowItemsLayout;

    /**
     * Current menu type displayed.
     */
    private int mMenuType;

    /**
     * Root which holds overlay element for fab action.
     */
    @Nullable
    private FrameLayout mOverlay;

    /**
     * Stores syncable assigned with menu.
     */
    private Syncable mSyncable;

    /**
     * Toolbar holder view.
     */
    private View mToolbarLayout;

    /**
     * View actions callback interface.
     */
    private ViewActions mViewActions;

    /**
     * Stores saved syncable BookmarkState.
     */
    private BookmarkState mBookmarkState;

    /**
     * Stores saved syncable NoteState.
     */
    private NoteState mNoteState;

    /**
     * Constructor. Called during inflation from XML.
     *
     * @param context The Context the view is running in, through which it can
     *                access the current theme, resources, etc.
     * @param attrs   The attributes of the XML tag that is inflating the view.
     */
    public CustomCoordinatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        Debug.v();
        // Several paths cast mContext to Activity or FragmentActivity, so navigation, sharing and
        // the note dialog need this view to be inflated with an activity context.
        mContext = context;
        // Lets child views draw beyond their own bounds instead of being clipped to them.
        setClipChildren(false);
    }

    /**
     * Run animation.
     *
     * @param view View to run animation on.
     */
    private void animateIn(@NonNull final View view) {
        Debug.v();
        // Cancels any animation still running on the view so that the fade starts from the
        // beginning.
        view.clearAnimation();
        final Animation animation = AnimationUtils.loadAnimation(mContext,
                R.anim.view_animate_alpha_in);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The view may be GONE beforehand. Making it visible when the animation starts
                // lets the fade-in be seen, and it stays visible afterwards.
                view.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(animation);
    }

    /**
     * Expands Asset Tray to the full screen mode. Handles all necessary actions to be done here.
     *
     * @param fullscreenMode set true to expand.
     */
    private void assetTrayFullscreenMode(boolean fullscreenMode) {
        Debug.v("fullscreenMode: %b", fullscreenMode);
        // Only entering fullscreen changes the height here, to the larger of this layout's width
        // and height. Leaving fullscreen keeps whatever height the caller set, as the collapse
        // handler and the drag handler both do.
        if (fullscreenMode) {
            ViewGroup.LayoutParams layoutParams = assetTrayLayout.getLayoutParams();
            layoutParams.height = getAssetTrayFullHeight();
            assetTrayLayout.setLayoutParams(layoutParams);
        }
        // Fullscreen hides the toolbar, the button strip and its background, and shows the topic
        // title, the divider and the collapse graphic. Calling with false reverses each of these.
        setToolbarVisibility(fullscreenMode ? GONE : VISIBLE);
        ((ContentSmartView) assetTrayLayout.findViewById(R.id.view_topic_title))
                .setVisibility(fullscreenMode ? VISIBLE : GONE);
        assetTrayLayout.findViewById(R.id.view_topic_divider)
                .setVisibility(fullscreenMode ? VISIBLE : GONE);

        View graphicCollapse = assetTrayLayout.findViewById(R.id.graphic_collapse);
        graphicCollapse.setVisibility(fullscreenMode ? VISIBLE : GONE);
        // The collapse graphic first returns the tray to its opened height and then calls back
        // with false to restore the surrounding views. The listener is set again on every call.
        graphicCollapse.setOnClickListener(view -> {
            Debug.v();
            ViewGroup.LayoutParams layoutParams = assetTrayLayout.getLayoutParams();
            layoutParams.height = getAssetTrayOpenedHeight();
            assetTrayLayout.setLayoutParams(layoutParams);
            assetTrayFullscreenMode(false);
        });
        ((HorizontalScrollView) assetTrayLayout.findViewById(R.id.asset_tray))
                .setVisibility(fullscreenMode ? GONE : VISIBLE);
        assetTrayLayout.findViewById(R.id.asset_tray_bar_bg_1)
                .setVisibility(fullscreenMode ? GONE : VISIBLE);
    }

    /**
     * Implements closing of Asset Tray.
     */
    private void closeAssetTray() {
        Debug.v();
        // Both views exist only after setupMenu has inflated a layout that contains them. Without
        // them, only the overflow menu is closed.
        if (null != mImageButtonAssetTray && null != assetTrayLayout) {
            Debug.v("Asset Tray - Closing");
            ViewGroup.LayoutParams layoutParams = assetTrayLayout.getLayoutParams();
            // The height jumps straight to the closed dimension with no animation, unlike in
            // openAssetTray.
            layoutParams.height = mContext.getResources()
                    .getDimensionPixelSize(R.dimen.asset_tray_closed);
            assetTrayLayout.setLayoutParams(layoutParams);
            updateAssetTrayButton(false);
        }

        // Runs even when there is no tray, so callers can rely on this method to dismiss the
        // overflow overlay as well.
        closeMenu();
    }

    /**
     * Closes menu.
     */
    private void closeMenu() {
        Debug.v();
        // Restores the fab's open-menu icon and hides the overlay. The overlay step does nothing
        // when no overlay has been created yet.
        setupFabAsOpenMenu();
        if (mOverlay != null) {
            mOverlay.setVisibility(GONE);
        }
    }

    /**
     * Allocates overlay object.
     *
     * @return object.
     */
    private FrameLayout createOverlay() {
        // Builds a full-size, translucent black layer that starts out GONE. The caller adds it as
        // a child and attaches its own click handling. It is used both for the overflow menu and
        // for each annotation overlay.
        FrameLayout frameLayout = new FrameLayout(mContext);
        frameLayout.setLayoutParams(
                new FrameLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT
                )
        );
        frameLayout.setBackgroundColor(
                ContextCompat.getColor(mContext, R.color.black_60_transparent)
        );
        frameLayout.setVisibility(GONE);
        return frameLayout;
    }

    /**
     * Gets value for closed Asset Tray height.
     *
     * @return height in px.
     */
    private int getAssetTrayClosedHeight() {
        return mContext.getResources().getDimensionPixelSize(R.dimen.asset_tray_closed);
    }

    /**
     * Gets value for max Asset tray size.
     *
     * @return size in pixels.
     */
    private int getAssetTrayFullHeight() {
        // Takes the larger side, for example 1920 for a 1080 by 1920 layout, so the tray is at
        // least as tall as the layout in either orientation.
        return Math.max(getHeight(), getWidth());
    }

    /**
     * Gets value for opened Asset Tray height.
     *
     * @return height in px.
     */
    private int getAssetTrayOpenedHeight() {
        return mContext.getResources().getDimensionPixelSize(R.dimen.asset_tray_opened);
    }

    /**
     * Lower Zone Limit
     *
     * @return height in px.
     */
    private int getAssetTrayZoneLower() {
        // Minimum tray height while dragging. Drag resizing clamps smaller heights up to this
        // value.
        return mContext.getResources().getDimensionPixelSize(R.dimen.asset_tray_zone_lower);
    }

    /**
     * Upper Zone Limit
     *
     * @return height in px.
     */
    private int getAssetTrayZoneUpper() {
        // A drag whose raw screen Y is smaller than this value, meaning nearer the top of the
        // screen, switches the tray to fullscreen.
        return mContext.getResources().getDimensionPixelSize(R.dimen.asset_tray_zone_upper);
    }

    /**
     * Gets and styles drawable.
     *
     * @param drawableResourceId resource id of drawable to be loaded.
     * @return drawable.
     */
    @Nullable
    private Drawable getDrawableAndStyleFromResourceId(@DrawableRes int drawableResourceId) {
        Drawable drawable = null;
        // A resource id of zero means no resource and returns null.
        if (0 != drawableResourceId) {
            drawable = ContextCompat.getDrawable(mContext, drawableResourceId);
            if (null != drawable) {
                // mutate gives this drawable its own state, so the tint applied below does not
                // spread to other drawables loaded from the same resource.
                drawable.mutate();
                // SRC_ATOP paints the tertiary text colour over the icon's non-transparent pixels
                // and keeps its shape.
                drawable.setColorFilter(
                        new PorterDuffColorFilter(
                                ContextCompat.getColor(mContext, R.color.text_tertiary),
                                PorterDuff.Mode.SRC_ATOP
                        )
                );
            }
        }
        return drawable;
    }

    /**
     * Gets Navigation Item Drawable.
     *
     * @param iconResourceId           icon text identifier.
     * @param defaultDrawableIfInvalid default drawable will be returned if set true and provided
     *                                 drawable id is wrong. Otherwise return null.
     * @return drawable.
     */
    private Drawable getDrawableFromNavigationItemIconId(int iconResourceId,
            boolean defaultDrawableIfInvalid) {
        int drawableResourceId = 0;
        // Icon ids map to drawable names by prefix; for example, id 12 looks up a drawable named
        // nav_icon_12. An id of zero skips the lookup.
        if (iconResourceId != 0) {
            drawableResourceId = Utils.getResourceDrawableFromString(mContext,
                    "nav_icon_" + iconResourceId);
        }
        // A zero result here is treated as no drawable found. The generic default icon replaces it
        // only when the caller asks for that; otherwise null is returned.
        if (0 == drawableResourceId && defaultDrawableIfInvalid) {
            drawableResourceId = R.drawable.icon_btn_default;
        }

        Drawable drawable = null;
        if (0 != drawableResourceId) {
            drawable = getDrawableAndStyleFromResourceId(drawableResourceId);
        }

        return drawable;
    }

    /**
     * Gets screen name of the current syncable.
     *
     * @return screen name.
     */
    @Nullable
    private String getScreenName() {
        String screenName = null;
        // Only monographs and topics have a screen name. Any other syncable, or no syncable,
        // yields null, and that null reaches the note dialog's item name and the share template's
        // generic key.
        if (null != mSyncable) {
            if (mSyncable instanceof MonographAsset) {
                MonographAsset monographAsset = (MonographAsset) mSyncable;
                screenName = monographAsset.getGenericName();
            } else if (mSyncable instanceof TopicAsset) {
                TopicAsset topicAsset = (TopicAsset) mSyncable;
                screenName = topicAsset.getTitle();
            }
        }

        return screenName;
    }

    /**
     * Handles selection of navigation menu item.
     *
     * @param navigationItemAsset NavigationItemAsset of selected action.
     */
    private void onMenuItemSelected(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v("navigationItemAsset: %s", navigationItemAsset);
        // Check if user is entitled to use it.
        if (navigationItemAsset.isPurchased()) {
            // Four destinations are handled here. Every other destination goes to FragmentFactory,
            // which needs mContext to be an Activity.
            switch (navigationItemAsset.getNavigationDestination()) {
                case "create_bookmark":
                    // Toggling needs both a syncable and a loaded state. When isDeleted is true
                    // the asset is currently unbookmarked, so the bookmarked event is sent and
                    // false is passed as the last argument. A live bookmark sends the removed
                    // event and passes true. The returned state then refreshes the menu item and
                    // the indicator.
                    if (null != mSyncable && null != mBookmarkState) {
                        mViewActions.sendMenuAnalytics(mBookmarkState.isDeleted()
                                ? R.string.event_bookmarked_asset
                                : R.string.event_removed_bookmark
                        );

                        BookmarkState bookmarkState = AssetHelper.updateBookmarkState(mContext,
                                mSyncable,
                                null,
                                !mBookmarkState.isDeleted());
                        updateBookmarkState(bookmarkState);
                    }
                    break;
                case "create_note":
                    showNote();
                    break;
                case "email":
                    // Finds the activity through Utils rather than a cast. When no activity is
                    // found, nothing happens.
                    Activity activity = Utils.getActivity(mContext);
                    if (null != activity) {
                        // Topics get a prefilled subject and body built from the product name and
                        // the topic id, plus an analytics event. Other syncables open a support
                        // email without a preset subject or body.
                        if (mSyncable instanceof TopicAsset) {
                            Utils.SupportEmailIntentBuilder builder = new Utils.SupportEmailIntentBuilder(activity);
                            builder.setSubject(
                                    activity.getString(
                                            R.string.improve_this_topic_subject,
                                            App.getInstance(activity).getProductName(),
                                            mSyncable.getId()
                                    )
                            );
                            builder.setBody(
                                    activity.getString(
                                            R.string.improve_this_topic_body,
                                            mSyncable.getId()
                                    )
                            );
                            builder.startIntent();

                            mViewActions.sendMenuAnalytics(R.string.event_clicked_on_improve_this_topic);
                        } else {
                            Utils.SupportEmailIntentBuilder builder = new Utils.SupportEmailIntentBuilder(activity);
                            builder.startIntent();
                        }
                    }
                    break;
                case "share":
                    // shareAsset returns false when the product vars are missing or invalid or
                    // when no URL can be built, and the user then sees a generic error toast.
                    if (!shareAsset()) {
                        Toast.makeText(mContext, R.string.something_went_wrong, Toast.LENGTH_SHORT)
                                .show();
                    }
                    break;
                default:
                    FragmentFactory.setFragment((Activity) mContext, navigationItemAsset);
                    break;
            }
        } else {
            // Carries only a destination, which is enough for FragmentFactory to route to the
            // upgrade screen.
            NavigationItemAsset upgradeItemAsset = new NavigationItemAsset();
            upgradeItemAsset.setNavigationDestination("upgrade");
            FragmentFactory.setFragment((Activity) mContext, upgradeItemAsset);
        }

        // Reached after every branch, including the upgrade redirect, so the host hears about each
        // selection.
        mViewActions.onMenuItemSelected(navigationItemAsset);
    }

    /**
     * Implements opening of Asset Tray.
     */
    private void openAssetTray() {
        Debug.v();
        if (null != mImageButtonAssetTray && null != assetTrayLayout) {
            Debug.v("Asset Tray - Opening");

            // Reset Asset Tray button to Opened state
            updateAssetTrayButton(true);

            // Animates the layout height from the closed to the opened dimension with a
            // decelerating curve over the shared animation duration. Each frame writes the value
            // into the layout params, which triggers a relayout.
            ValueAnimator animator = ValueAnimator.ofInt(getAssetTrayClosedHeight(),
                    getAssetTrayOpenedHeight());
            animator.addUpdateListener(updatedAnimator -> {
                ViewGroup.LayoutParams layoutParams = assetTrayLayout.getLayoutParams();
                layoutParams.height = (int) updatedAnimator.getAnimatedValue();
                assetTrayLayout.setLayoutParams(layoutParams);
            });
            animator.setInterpolator(new DecelerateInterpolator());
            animator.setDuration(mContext.getResources().getInteger(R.integer.animation_duration));
            animator.start();

            ViewGroup assetTrayButtonsHolder = (ViewGroup) assetTrayLayout
                    .findViewById(R.id.asset_tray_buttons_holder);
            // The buttons are rebuilt from mAssetTrayAssets on every open, so a list replaced by
            // updateAssetTray shows up the next time the tray opens.
            assetTrayButtonsHolder.removeAllViews();
            HorizontalScrollView horizontalScrollView = ((HorizontalScrollView) assetTrayLayout
                    .findViewById(R.id.asset_tray));
            // Starts the strip at its left edge before the selected button is scrolled into view
            // below.
            horizontalScrollView.fullScroll(FOCUS_LEFT);

            if (mAssetTrayAssets.size() > 0) {
                for (int index = 0; index < mAssetTrayAssets.size(); index++) {
                    AssetAssociable assetAssociable = mAssetTrayAssets.get(index);
                    Button button = (Button) LayoutInflater.from(mContext).inflate(
                            R.layout.asset_tray_button, assetTrayButtonsHolder, false
                    );
                    button.setTag(assetAssociable);
                    button.setText(assetAssociable.getAssetAssociationButtonText());
                    button.setTypeface(null, Typeface.NORMAL);
                    // A click walks all sibling buttons. The clicked one is stored as the selected
                    // index, set bold and has its content shown; the rest go back to normal
                    // weight. The child position matches the asset list index because the buttons
                    // are added in list order.
                    button.setOnClickListener(view -> {
                        Debug.v("button clicked: %s", view);
                        for (int kindex = 0; kindex < assetTrayButtonsHolder.getChildCount(); kindex++) {
                            Button childButton = (Button) assetTrayButtonsHolder.getChildAt(kindex);
                            boolean selected = childButton == view;
                            if (selected) {
                                mAssetTraySelectedAssetIndex = kindex;
                            }
                            setSelectedAssetTrayAsset(
                                    horizontalScrollView,
                                    childButton,
                                    selected
                            );
                        }
                    });
                    assetTrayButtonsHolder.addView(button);
                }

                // Select one to open with a valid index
                if (mAssetTraySelectedAssetIndex >= mAssetTrayAssets.size()) {
                    mAssetTraySelectedAssetIndex = 0;
                }
                setSelectedAssetTrayAsset(
                        horizontalScrollView,
                        ((Button) assetTrayButtonsHolder.getChildAt(mAssetTraySelectedAssetIndex)),
                        true
                );
            }
        }

        // Opening the tray also dismisses the overflow menu.
        closeMenu();
    }

    /**
     * Opens navigation menu.
     */
    private void openMenu() {
        Debug.v();
        // This method is only reached from mMnuClickListener when mOverlay exists, and the overlay
        // is created together with mMenuOverflowItemsLayout, so that layout is present here.
        // Bottom padding equal to the tray's current height keeps the overflow items above the
        // tray.
        setupFabAsCloseMenu();
        if (assetTrayLayout != null) {
            mMenuOverflowItemsLayout
                    .setPaddingRelative(0, 0, 0, assetTrayLayout.getHeight());
        }
        if (mOverlay != null) {
            animateIn(mOverlay);
        }
    }

    /**
     * Scrolls and highlights asset tray asset item in horizontal scroll view.
     *
     * @param horizontalScrollView horizontal scroll view.
     * @param assetTrayButton      which button was selected.
     * @param selected             set true if the asset is selected.
     */
    private void setSelectedAssetTrayAsset(
            @NonNull HorizontalScrollView horizontalScrollView,
            @NonNull Button assetTrayButton,
            boolean selected) {
        Debug.v("selected: %b", selected);
        // Every button gets its weight set here; only the selected one goes on to fill the content
        // area.
        assetTrayButton.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);

        if (selected) {
            AssetAssociable assetAssociable = ((AssetAssociable) assetTrayButton.getTag());
            // Only topic assets render content. A selected button of another type is just set
            // bold.
            if (assetAssociable instanceof TopicAsset) {
                TopicAsset topicAsset = (TopicAsset) assetAssociable;
                // The title is loaded here but hidden, along with the divider and the collapse
                // graphic. assetTrayFullscreenMode shows them when the tray goes fullscreen.
                assetTrayLayout.findViewById(R.id.graphic_collapse).setVisibility(GONE);
                ContentSmartView contentSmartViewTitle = ((ContentSmartView) assetTrayLayout
                        .findViewById(R.id.view_topic_title));
                contentSmartViewTitle.setTextTypeFace(Typeface.BOLD);
                contentSmartViewTitle.setContent(
                        topicAsset,
                        topicAsset.getAssetAssociationButtonText(),
                        "title"
                );
                contentSmartViewTitle.setVisibility(GONE);
                assetTrayLayout.findViewById(R.id.view_topic_divider).setVisibility(GONE);
                ((ContentSmartView) assetTrayLayout.findViewById(R.id.view_topic_content))
                        .setContent(
                                topicAsset,
                                topicAsset.getContent(),
                                "content"
                        );

                // Centres the button in the strip: its left x plus half its width, minus half of
                // this layout's width. For example, x 800, width 200 and layout 1080 give 800 +
                // 100 - 540 = 360. A negative target for buttons near the start is clamped by the
                // scroll view to its left edge.
                horizontalScrollView.smoothScrollTo(
                        (int) (assetTrayButton.getX() + (assetTrayButton.getWidth()) / 2 - (getWidth() / 2)),
                        0
                );

                // The touch handlers are attached again after each selection so they act on the
                // rendered view of the content that was just set.
                setInitialAssetTrayFullScreenAction();
            }
        }
    }

    /**
     * Sets fab to expand menu close state.
     */
    private void setupFabAsCloseMenu() {
        // FAB menus keep the icon given through setFabIcon, so the swap between open and close
        // icons and their accessibility descriptions applies only to the other menu types.
        if (mMenuType != MenuType.FAB) {
            if (mImageButtonFab != null) {
                mImageButtonFab
                        .setImageResource(R.drawable.ic_fab_close);
                mImageButtonFab.setContentDescription(
                        mContext.getResources().getString(R.string.fab_menu_close_menu)
                );
            }
        }
    }

    /**
     * Sets fab to expand menu open state.
     */
    private void setupFabAsOpenMenu() {
        if (mMenuType != MenuType.FAB) {
            if (mImageButtonFab != null) {
                mImageButtonFab
                        .setImageResource(R.drawable.ic_fab_open);
                mImageButtonFab.setContentDescription(
                        mContext.getResources().getString(R.string.fab_menu_open_menu)
                );
            }
        }
    }

    /**
     * Sets up menu item icon.
     *
     * @param menuItem which view was selected.
     * @param selected true if action should be active.
     */
    private void setupMenuItemIcon(@NonNull View menuItem, boolean selected) {
        // The icon view's tag decides the fallback. Bar icons, tagged ICON_TAG_NAVIGATION, fall
        // back to the default icon; overflow icons do not.
        ImageView iconView = menuItem.findViewById(R.id.icon);
        if (null != iconView) {
            NavigationItemAsset navigationItemAsset = ((NavigationItemAsset) menuItem.getTag());

            Drawable drawable = null;
            // A selected item tries its active icon first. A missing active icon, or an unselected
            // item, uses the regular icon.
            if (selected) {
                drawable = getDrawableFromNavigationItemIconId(
                        navigationItemAsset.getActiveNavigationIconId(),
                        ((Integer) iconView.getTag()).equals(ICON_TAG_NAVIGATION)
                );
            }
            if (null == drawable) {
                drawable = getDrawableFromNavigationItemIconId(
                        navigationItemAsset.getNavigationIconId(),
                        ((Integer) iconView.getTag()).equals(ICON_TAG_NAVIGATION)
                );
            }

            if (null != drawable) {
                iconView.setImageDrawable(drawable);
            } else {
                // Happens for overflow items whose icon cannot be resolved, because bar items fall
                // back to the default drawable instead.
                iconView.setVisibility(GONE);
            }
        }
    }

    /**
     * @param menuItem which view was selected.
     * @param selected true if action should be active.
     */
    private void setupMenuItemText(@NonNull View menuItem, boolean selected) {
        NavigationItemAsset simpleNavigationItemAsset = (NavigationItemAsset) menuItem.getTag();
        // The active name replaces the regular name only when the item is selected and the active
        // name is non-empty. For example, a create_bookmark item shows its active name while the
        // asset is bookmarked.
        String menuItemText = (selected && !TextUtils
                .isEmpty(simpleNavigationItemAsset.getActiveName()))
                ? simpleNavigationItemAsset.getActiveName()
                : simpleNavigationItemAsset.getName();
        TextView textView = menuItem.findViewById(R.id.text);
        if (null != textView) {
            textView.setText(menuItemText);
        }
        // The content description follows the shown text so that accessibility services read the
        // current state. It is set even when the item layout has no text view.
        menuItem.setContentDescription(menuItemText);
    }

    /**
     * Starts sharing intent.
     *
     * @return true if sharing has been successful.
     */
    private boolean shareAsset() {
        Debug.v();
        // Product vars are looked up by names stored in string resources. The base URL, the key
        // and the body default to null; the title defaults to an information-from-product string.
        boolean sentShareIntent = false;

        // Check if required product vars are set up
        String contentSharingBaseUrl = AssetHelper.loadProductVar(
                mContext,
                mContext.getString(R.string.content_sharing_base_url),
                null
        );
        String contentSharingKey = AssetHelper.loadProductVar(
                mContext,
                mContext.getString(R.string.content_sharing_key),
                null
        );
        String contentSharingMessageTitle = AssetHelper.loadProductVar(
                mContext,
                mContext.getString(R.string.content_sharing_message_title),
                mContext.getString(R.string.information_from_x,
                        App.getInstance(mContext).getProductName()
                )
        );
        String contentSharingMessageBody = AssetHelper.loadProductVar(
                mContext,
                mContext.getString(R.string.content_sharing_message_body),
                null
        );

        // Sharing needs a base URL that matches Patterns.WEB_URL and a non-empty key. Otherwise
        // false is returned without building anything.
        if (null != contentSharingBaseUrl &&
                Patterns.WEB_URL.matcher(contentSharingBaseUrl).matches() &&
                !TextUtils.isEmpty(contentSharingKey)) {

            // A null URL from Utils.getShareUrl also ends in a false result.
            String url = Utils.getShareUrl(mSyncable, contentSharingBaseUrl, contentSharingKey);
            if (null != url) {

                // Build message body
                String body;
                // A configured body is a Mustache template rendered with the keys generic (the
                // screen name) and url. defaultValue makes missing variables render as empty text.
                // Without a template, a default sentence with the product name and the URL is
                // used.
                if (contentSharingMessageBody != null) {
                    HashMap<String, Object> context = new HashMap<>();
                    context.put("generic", getScreenName());
                    context.put("url", url);
                    body = Mustache.compiler()
                            .defaultValue("")
                            .compile(contentSharingMessageBody)
                            .execute(context);
                } else {
                    body = mContext.getString(R.string.im_using_x_access_here,
                            App.getInstance(mContext).getProductName(), url
                    );
                }

                // Create the sharing intent
                Intent intent = ShareCompat.IntentBuilder.from((Activity) mContext)
                        .setType("text/plain")
                        .setSubject(contentSharingMessageTitle)
                        .setText(body)
                        .getIntent();
                // The chooser starts only if some activity can handle a plain-text send. The
                // result is reported as sent once a URL has been built, whether or not a chooser
                // was shown.
                if (intent.resolveActivity(mContext.getPackageManager()) != null) {
                    mContext.startActivity(
                            Intent.createChooser(
                                    intent,
                                    mContext.getString(R.string.share)
                            )
                    );
                }
                sentShareIntent = true;
            }
        } else {
            Debug.v("One or more required product vars are not set up");
        }
        return sentShareIntent;
    }

    /**
     * Shows note dialog.
     */
    private void showNote() {
        Debug.v();

        // Does nothing without a syncable. The carrier item holds only the screen name and is
        // passed to the dialog together with the current note state and the syncable.
        if (null != mSyncable) {
            NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
            navigationItemAsset.setName(getScreenName());

            // Create and show NoteDialogFragment instance
            NoteDialogFragment noteDialogFragment =
                    NoteDialogFragment.newInstance(
                            navigationItemAsset,
                            mNoteState,
                            mSyncable,
                            null
                    );

            // When the dialog reports an update, the new state refreshes the note menu item and
            // the note indicator through updateNoteState.
            noteDialogFragment.setOnUpdateListener(new NoteDialogFragment.OnUpdateListener() {
                @Override
                public void onUpdate(@NonNull NoteState noteState) {
                    Debug.v();
                    updateNoteState(noteState);
                }
            });
            // Needs mContext to be a FragmentActivity to reach its fragment manager. The class's
            // simple name serves as the fragment tag.
            noteDialogFragment.show(
                    ((FragmentActivity) mContext).getSupportFragmentManager(),
                    NoteDialogFragment.class.getSimpleName()
            );
        }
    }

    /**
     * Calls Asset Tray toggle.
     */
    private void toggleAssetTray() {
        Debug.v();
        // The tray view's tag is the only record of open or closed. A null tag, as before any
        // update, counts as closed, so the first tap opens the tray.
        if (AssetTrayState.ASSET_TRAY_OPENED.equals(assetTrayLayout.getTag())) {
            closeAssetTray();
        } else {
            openAssetTray();
        }
    }

    /**
     * Hides and shows the menu layout on nested scroll.
     */
    public class ScrollBehavior<V extends View> extends CoordinatorLayout.Behavior<V> {

        /**
         * hideAnimation and showAnimation also serve as direction flags. Each is set when its
         * animation starts and cleared only when the opposite one starts, so a run of scroll
         * events starts at most one hide until a show happens, and the reverse.
         */
        private Animation hideAnimation;

        private Animation showAnimation;

        ScrollBehavior() {
            Debug.v();
        }

        /**
         * Hides the overlay at once, cancels a running show, then fades and slides the child out.
         * At the end the child becomes INVISIBLE and the asset tray is closed, which also resets
         * the fab icon.
         */
        private void hideLayout(@NonNull final V child) {
            Debug.v();
            if (null != getOverlayLayout(CustomCoordinatorLayout.this)) {
                getOverlayLayout(CustomCoordinatorLayout.this).setVisibility(GONE);
            }

            if (null != showAnimation) {
                showAnimation.cancel();
                showAnimation = null;
            }

            hideAnimation = AnimationUtils.loadAnimation(getContextOf(CustomCoordinatorLayout.this),
                    R.anim.view_animate_translate_alpha_out);
            hideAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // INVISIBLE, unlike GONE, keeps the menu's space in the layout while it cannot
                    // be seen.
                    child.setVisibility(INVISIBLE);

                    closeAssetTrayOf(CustomCoordinatorLayout.this);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            child.startAnimation(hideAnimation);
        }

        /**
         * Replaces a running hide with the show animation. The child is made VISIBLE when the show
         * ends, and the fab goes back to its open-menu icon straight away.
         */
        private void showLayout(@NonNull final V child) {
            if (null != hideAnimation) {
                hideAnimation.cancel();
                hideAnimation = null;
            }

            showAnimation = AnimationUtils.loadAnimation(getContextOf(CustomCoordinatorLayout.this),
                    R.anim.view_animate_translate_alpha_in);
            showAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    child.setVisibility(VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            child.startAnimation(showAnimation);

            setupFabOpenMenuOf(CustomCoordinatorLayout.this);
        }

        @Override
        public void onNestedScroll(@NonNull CoordinatorLayout coordinatorLayout,
                @NonNull V child,
                @NonNull View target,
                int dxConsumed,
                int dyConsumed,
                int dxUnconsumed,
                int dyUnconsumed,
                int type,
                @NonNull int[] consumed) {
            super.onNestedScroll(coordinatorLayout, child, target,
                    dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type, consumed);
            Debug.v();
            // Thresholds above 1 pixel ignore tiny jitters. A positive dy, consumed or unconsumed,
            // means the content moved forward and hides the menu; a negative dy shows it. For
            // example, dyConsumed 12 with no hide recorded starts a hide, and a further 8 does
            // nothing until a show clears the hide.
            if ((dyConsumed > 1 || dyUnconsumed > 1) && hideAnimation == null) {
                hideLayout(child);
            } else if ((dyConsumed < -1 || dyUnconsumed < -1) && showAnimation == null) {
                showLayout(child);
            }
        }

        @Override
        public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout,
                @NonNull V child,
                @NonNull View directTargetChild,
                @NonNull View target,
                int nestedScrollAxes,
                int type) {
            Debug.v("onStartNestedScroll");
            // Claims every vertical nested scroll so that onNestedScroll is delivered. Other axes
            // use the default answer.
            return nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL
                    || super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target,
                    nestedScrollAxes, type);
        }

        @Override
        public void onStopNestedScroll(@NonNull CoordinatorLayout coordinatorLayout,
                @NonNull V child,
                @NonNull View target,
                int type) {
            super.onStopNestedScroll(coordinatorLayout, child, target, type);
            Debug.v("onStopNestedScroll");
        }
    }

    /**
     * Gets fling velocity threshold.
     *
     * @return velocity threshold value in pixels per second.
     */
    static float getFlingVelocityThreshold() {
        return FLING_VELOCITY_THRESHOLD;
    }

    /**
     * Gets context.
     *
     * @param customCoordinatorLayout instance of class.
     * @return context.
     */
    static Context getContextOf(CustomCoordinatorLayout customCoordinatorLayout) {
        return customCoordinatorLayout.mContext;
    }

    /**
     * Gets overlay view.
     *
     * @param customCoordinatorLayout instance of class.
     * @return view.
     */
    static FrameLayout getOverlayLayout(CustomCoordinatorLayout customCoordinatorLayout) {
        return customCoordinatorLayout.mOverlay;
    }

    /**
     * Change state of asset tray.
     *
     * @param customCoordinatorLayout instance of class.
     * @param fullscreenMode          set true to expand.
     */
    static void setAssetTrayFullscreenOf(CustomCoordinatorLayout customCoordinatorLayout,
            boolean fullscreenMode) {
        customCoordinatorLayout.assetTrayFullscreenMode(fullscreenMode);
    }

    /**
     * Implements closing of asset tray.
     *
     * @param customCoordinatorLayout instance of class.
     */
    static void closeAssetTrayOf(@NonNull CustomCoordinatorLayout customCoordinatorLayout) {
        customCoordinatorLayout.closeAssetTray();
    }

    /**
     * Sets fab as open menu button.
     *
     * @param customCoordinatorLayout instance of class.
     */
    static void setupFabOpenMenuOf(@NonNull CustomCoordinatorLayout customCoordinatorLayout) {
        customCoordinatorLayout.setupFabAsOpenMenu();
    }

    /**
     * Updates note state.
     *
     * @param customCoordinatorLayout instance of class.
     * @param noteState               note state to update.
     */
    static void updateNoteStateOf(@NonNull CustomCoordinatorLayout customCoordinatorLayout,
            @NonNull NoteState noteState) {
        customCoordinatorLayout.updateNoteState(noteState);
    }

    /**
     * Sets up drag and fling actions that resize the Asset Tray.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setInitialAssetTrayFullScreenAction() {
        Debug.v();
        // Handles only ACTION_MOVE, and returning true for every event keeps the drag handle
        // receiving the whole gesture.
        assetTrayLayout.findViewById(R.id.drag_view).setOnTouchListener((view, event) -> {
            if (MotionEvent.ACTION_MOVE == event.getAction()) {
                int rawY = (int) event.getRawY();
                // Raw Y is in screen coordinates. Dragging above the upper zone line switches the
                // tray to fullscreen and marks it as opened.
                if (rawY < getAssetTrayZoneUpper()) {
                    // Change state to full screen
                    Debug.v("Asset tray entering to full screen");
                    assetTrayFullscreenMode(true);
                    updateAssetTrayButton(true);
                } else {
                    // Accommodate the adjusted height
                    Debug.v("Asset tray resizing on drag");
                    // Leaving fullscreen restores the toolbar and the button strip first; the drag
                    // then sets the height directly.
                    assetTrayFullscreenMode(false);
                    ViewGroup.LayoutParams layoutParams = assetTrayLayout.getLayoutParams();
                    int minHeight = getAssetTrayZoneLower();
                    // event.getY is relative to the drag handle, so moving above the handle gives
                    // a negative value that grows the tray. For example, height 600 with y -40
                    // gives 640, and y 30 gives 570. Anything below the lower zone is raised to
                    // it.
                    int resizedHeight = (int) (layoutParams.height - event.getY());

                    Debug.v("minHeight: %d", minHeight);
                    Debug.v("resizedHeight: %d", resizedHeight);
                    layoutParams.height = resizedHeight >= minHeight ? resizedHeight : minHeight;
                    assetTrayLayout.setLayoutParams(layoutParams);
                    updateAssetTrayButton(true);
                }
            }
            return true;
        });

        // The fling detector goes on the rendered content view, not on the handle, so an upward
        // fling on the content expands the tray to fullscreen.
        View renderedView = ((ContentSmartView) assetTrayLayout.findViewById(R.id.view_topic_content))
                .getRenderedView();
        if (null != renderedView) {
            final GestureDetectorCompat gestureDetector =
                    new GestureDetectorCompat(mContext, new GestureDetector.SimpleOnGestureListener() {
                        @Override
                        public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX,
                                float velocityY) {
                            Debug.v("onFling velocity: %s", velocityY);
                            // Swipe up
                            if (-velocityY > getFlingVelocityThreshold()) {
                                setAssetTrayFullscreenOf(CustomCoordinatorLayout.this, true);
                            }
                            return true;
                        }
                    });
            renderedView.setOnTouchListener((v, event) -> {
                gestureDetector.onTouchEvent(event);
                // Returning false lets the content view keep handling its own touches, such as
                // scrolling, while the detector only watches them.
                return false;
            });
        }
    }

    /**
     * Sets action item state.
     *
     * @param navigationDestination navigation destination of item to change state.
     * @param selected              set true to set state as active.
     */
    private void setItemState(@Nullable String navigationDestination, boolean selected) {
        Debug.v("destination: %s, active: %b", navigationDestination, selected);
        // Matches items by destination, and each matching item is updated. A null argument never
        // equals a non-null item destination.
        for (View menuItem : mMenuItems) {
            if (
                    ((NavigationItemAsset) menuItem.getTag()).getNavigationDestination()
                            .equals(navigationDestination)
            ) {
                setupMenuItemText(menuItem, selected);
                setupMenuItemIcon(menuItem, selected);
            }
        }
    }

    /**
     * Sets assets of Asset Tray.
     *
     * @param topicAssetAssociationsAssetTray list of assets to be saved.
     */
    private void updateAssetTray(@NonNull ArrayList<AssetAssociable> topicAssetAssociationsAssetTray) {
        Debug.v();
        // Keeps the passed list itself. The tray buttons are rebuilt from it on the next open, the
        // tray button is shown only for a non-empty list, and the tray is closed as a side effect.
        mAssetTrayAssets = topicAssetAssociationsAssetTray;
        updateButtonAssetTray(mAssetTrayAssets.size() > 0);
    }

    /**
     * Sets state of Asset Tray button.
     *
     * @param opened set true for opened state.
     */
    private void updateAssetTrayButton(boolean opened) {
        Debug.v("opened: %b", opened);
        // Every call of this method comes after openAssetTray or closeAssetTray has checked that
        // both the tray button and the tray layout exist.
        mImageButtonAssetTray.setImageDrawable(ContextCompat
                .getDrawable(mContext,
                        opened ? R.drawable.ic_asset_tray_close : R.drawable.ic_asset_tray_open
                )
        );
        // toggleAssetTray reads the tag written here.
        assetTrayLayout.setTag(opened ? AssetTrayState.ASSET_TRAY_OPENED : AssetTrayState.ASSET_TRAY_CLOSED);
    }

    /**
     * @param bookmarkState bookmark state to be set.
     */
    private void updateBookmarkState(@Nullable BookmarkState bookmarkState) {
        Debug.v();
        mBookmarkState = bookmarkState;

        // Check if the current asset is bookmarked
        boolean bookmark = (
                null != mBookmarkState &&
                        !mBookmarkState.isDeleted()
        );
        // A missing state and a deleted state both count as not bookmarked.
        setItemState("create_bookmark", bookmark);
        // The separate indicator view is used only for non-navigation menus. In a navigation bar,
        // the item's active text and icon show the state instead.
        if (null != mImageBookmark && mMenuType != MenuType.NAVIGATION) {
            mImageBookmark.setVisibility(!bookmark ? GONE : VISIBLE);
        }
    }

    /**
     * Sets state to provided note state.
     *
     * @param noteState note state to be set.
     */
    private void updateNoteState(@Nullable NoteState noteState) {
        Debug.v();
        mNoteState = noteState;
        // Any stored note state counts as having a note.
        boolean showNoteIndicator = (null != mNoteState);
        setItemState("create_note", showNoteIndicator);
        if (null != mImageNote && mMenuType != MenuType.NAVIGATION) {
            mImageNote.setVisibility(!showNoteIndicator ? GONE : VISIBLE);
        }
    }

    /**
     * Sets fab icon.
     *
     * @param drawableResourceId button icon id.
     */
    public void setFabIcon(@DrawableRes int drawableResourceId) {
        Debug.v("drawableResourceId: %d", drawableResourceId);
        if (mImageButtonFab != null) {
            mImageButtonFab.setImageResource(drawableResourceId);
        }
    }

    /**
     * Sets menu asset for items.
     *
     * @param syncable syncable asset.
     */
    public void setSyncableAsset(@NonNull Syncable syncable) {
        Debug.v();
        // Menu items that setupMenu has already created are updated from the loaded states. The
        // tray load closes the tray and shows its button only when associations exist.
        mSyncable = syncable;
        updateBookmarkState(AssetHelper.loadBookmarkState(mContext, mSyncable, null));
        updateNoteState(AssetHelper.loadNoteState(mContext, mSyncable, null));
        updateAssetTray(AssetHelper.loadTopicAssetAssociationsAssetTray(mContext, mSyncable));
    }

    /**
     * Sets Toolbar Visibility.
     *
     * @param visibility toolbar visibility.
     */
    public void setToolbarVisibility(int visibility) {
        // mToolbarLayout is found during setupMenu; before that call this method does nothing.
        if (null != mToolbarLayout) {
            mToolbarLayout.setVisibility(visibility);
        }
    }

    /**
     * Updates rendered menu.
     *
     * @param menuType Defines which menu type will be displayed.
     * @param menuName Identifies items to setup for displayed menu.
     */
    public void setupMenu(@MenuType int menuType,
            @Nullable String menuName,
            @NonNull ViewActions viewActions) {
        Debug.v("menuType: %d, menuString: %s", menuType, menuName);

        // mViewActions is stored before any code below can install a handler that calls it.
        mMenuType = menuType;
        mViewActions = viewActions;

        // Check if there is any navigation menu
        ArrayList<NavigationItemAsset> navigationItemAssets = new ArrayList<>();
        // A null name, an unknown group or a group with no items all give an empty list, and the
        // menu then has no items.
        if (null != menuName) {

            // Load associated navigation group
            BaseAsset navigationGroupAsset = AssetHelper
                    .loadNavigationGroupByName(mContext.getContentResolver(), menuName);

            Debug.v("navigationGroupAsset: %s", navigationGroupAsset);

            // Load NavigationItemAssets from group
            if (null != navigationGroupAsset) {
                navigationItemAssets = AssetHelper.loadNavigationItemsByGroupIdWithOwnership(mContext,
                        navigationGroupAsset.getId(), null);
            }
        }

        Debug.v("navigationItemAssets: %s", navigationItemAssets);

        // Flag to check there are any available items to display
        boolean visibleMenuNavigationItems = (navigationItemAssets.size() > 0);

        // Setup menu elements
        int menuLayoutId = 0;
        int adjustedMaxIcons = 0;
        int menuItemPaddingBottom = 0;
        // Number of overflow buttons in the nav bar, also the index where nav items are inserted
        int overflowButtonCount = 0;
        int layoutParamAlignment = Gravity.RIGHT;
        // Picks the layout, overflow slot, bar capacity, bottom offset and horizontal anchor for
        // each menu type. FAB uses the fab layout with no overflow slot and no bar slots.
        if (menuType != MenuType.FAB) {
            if (menuType == MenuType.FAB_MENU) {
                if (visibleMenuNavigationItems) {
                    overflowButtonCount = 1;
                }
                // With no items, FAB_MENU inflates nothing, so no fab or tray is created.
                menuLayoutId = overflowButtonCount != 0 ? R.layout.menu_fab : 0;
                menuItemPaddingBottom = mContext.getResources()
                        .getDimensionPixelSize(R.dimen.menu_offset_vertical_fab);
            } else if (menuType == MenuType.NAVIGATION) {
                adjustedMaxIcons = navigationItemAssets.size();
                // Past MAX_ICONS_IN_NAV, one bar slot goes to the overflow button. For example, 5
                // items keep 2 in the bar plus the overflow button and put 3 in the overlay, while
                // exactly 3 items all stay in the bar with no overlay.
                if (navigationItemAssets.size() > MAX_ICONS_IN_NAV) {
                    adjustedMaxIcons = (MAX_ICONS_IN_NAV - 1);
                    overflowButtonCount = 1;
                }
                menuLayoutId = R.layout.menu_navigation;
                menuItemPaddingBottom = mContext.getResources()
                        .getDimensionPixelSize(R.dimen.menu_offset_vertical_navigation);
                layoutParamAlignment = Gravity.LEFT;
            } else {
                // Any other menu type anchors with no horizontal gravity and inflates nothing.
                layoutParamAlignment = 0;
            }
        } else {
            menuLayoutId = R.layout.menu_fab;
        }

        // The overlay and its overflow column are built only once. Later calls reuse them even if
        // the alignment or the padding would differ.
        if (overflowButtonCount != 0) {
            if (mOverlay == null) {
                mOverlay = createOverlay();
                mOverlay.setOnClickListener(view -> closeMenu());
                addView(mOverlay);

                FrameLayout frameLayout = new FrameLayout(mContext);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
                // The column sits at the bottom edge, on the right for FAB_MENU and on the left
                // for NAVIGATION, raised by the type's vertical offset.
                layoutParams.gravity = Gravity.BOTTOM | layoutParamAlignment;
                frameLayout.setLayoutParams(layoutParams);
                int padding = mContext.getResources()
                        .getDimensionPixelSize(R.dimen.menu_offset_horizontal);
                frameLayout.setPadding(
                        padding,
                        0,
                        padding,
                        menuItemPaddingBottom
                );
                mOverlay.addView(frameLayout);

                mMenuOverflowItemsLayout = new LinearLayout(mContext);
                mMenuOverflowItemsLayout.setOrientation(LinearLayout.VERTICAL);
                mMenuOverflowItemsLayout.setLayoutParams(
                        new LinearLayout.LayoutParams(
                                LayoutParams.WRAP_CONTENT,
                                LayoutParams.WRAP_CONTENT
                        )
                );
                mMenuOverflowItemsLayout.setContentDescription(
                        mContext.getString(R.string.menu_overflow)
                );
                frameLayout.addView(mMenuOverflowItemsLayout);
            }
        }

        Debug.v("layoutId: %d", menuLayoutId);
        if (menuLayoutId != 0) {
            // Inflation happens only while neither view has been found. Once a layout has supplied
            // either one, later calls skip inflation, button wiring and item creation, and only
            // change mMenuType and mViewActions and close the menu.
            if (mMenuNavigationItemsLayout == null && mImageButtonFab == null) {
                ViewGroup menuLayout = (ViewGroup) View.inflate(mContext, menuLayoutId, null);
                addView(menuLayout);

                // Initialize required views
                mToolbarLayout = findViewById(R.id.toolbar_holder);
                mMenuNavigationItemsLayout =
                        (LinearLayout) menuLayout.findViewById(R.id.navigation_bar_menu);
                // Fab-style menus hide the bar backgrounds and the item row of the inflated
                // layout.
                if (mMenuType != MenuType.NAVIGATION) {
                    View menuLayoutSubView = menuLayout.findViewById(R.id.navigation_bar_bg_1);
                    if (menuLayoutSubView != null) {
                        menuLayoutSubView.setVisibility(View.GONE);
                    }

                    menuLayoutSubView = menuLayout.findViewById(R.id.navigation_bar_bg_2);
                    if (menuLayoutSubView != null) {
                        menuLayoutSubView.setVisibility(View.GONE);
                    }

                    if (mMenuNavigationItemsLayout != null) {
                        mMenuNavigationItemsLayout.setVisibility(GONE);
                    }
                }

                mImageButtonFab = menuLayout.findViewById(R.id.button_fab);
                if (null != mImageButtonFab) {
                    mImageButtonFab.setOnClickListener(mMnuClickListener);
                }
                mImageButtonPrimary = menuLayout.findViewById(R.id.button_action_primary);

                // The buttons start hidden, with no primary icon, no secondary text and no tray
                // button, until the host or setSyncableAsset enables them.
                updateButtonPrimary(0, false);
                mImageButtonSecondary = menuLayout.findViewById(R.id.button_action_secondary);

                updateButtonSecondary((AssetAssociable) null);
                assetTrayLayout = menuLayout.findViewById(R.id.asset_tray_layout);
                mImageButtonAssetTray = menuLayout.findViewById(R.id.button_asset_tray);
                updateButtonAssetTray(false);
                if (null != mMenuNavigationItemsLayout) {

                    // Create overflow button for nav menu
                    if (overflowButtonCount != 0) {
                        View menuActionItem = View.inflate(
                                mContext,
                                R.layout.menu_action_item_navigation,
                                null
                        );

                        menuActionItem.setContentDescription(mContext.getString(R.string.menu));
                        menuActionItem
                                .findViewById(R.id.item_view)
                                .setOnClickListener(mMnuClickListener);
                        ((ImageView) menuActionItem
                                .findViewById(R.id.icon))
                                .setImageDrawable(
                                        getDrawableAndStyleFromResourceId(R.drawable.ic_more_options_vertical)
                                );
                        if (mMenuNavigationItemsLayout != null) {
                            mMenuNavigationItemsLayout.addView(menuActionItem);
                        }
                    }
                }

                CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) menuLayout
                        .getLayoutParams();
                // menuLayout was inflated without a parent, so addView gave it CoordinatorLayout
                // params. Its width and bottom gravity are changed on those params in place.
                layoutParams.width = LayoutParams.MATCH_PARENT;
                layoutParams.gravity = Gravity.BOTTOM | layoutParamAlignment;

                // Handling layout scrolling for navigation and fab menus
                ScrollBehavior<View> invisibleOnScroll = new ScrollBehavior<>();
                ((CoordinatorLayout.LayoutParams) menuLayout.getLayoutParams())
                        .setBehavior(invisibleOnScroll);

                // Populate navigation menu
                for (NavigationItemAsset navigationItemAsset : navigationItemAssets) {
                    View menuActionItem;
                    View menuItemView;
                    int itemType;
                    if (adjustedMaxIcons > 0) {
                        menuActionItem = View.inflate(
                                mContext,
                                R.layout.menu_action_item_navigation,
                                null
                        );
                        menuItemView = menuActionItem.findViewById(R.id.item_view);
                        itemType = ICON_TAG_NAVIGATION;
                        if (mMenuNavigationItemsLayout != null) {
                            mMenuNavigationItemsLayout.addView(menuActionItem, overflowButtonCount);
                        }
                        adjustedMaxIcons--;
                    } else {
                        menuActionItem = View.inflate(
                                mContext,
                                R.layout.menu_action_item_overflow,
                                null
                        );
                        menuItemView = menuActionItem.findViewById(R.id.item_view);
                        itemType = ICON_TAG_OVERFLOW;
                        ((FrameLayout.LayoutParams) menuItemView.getLayoutParams()).gravity =
                                layoutParamAlignment;
                        // In FAB mode no overflow column exists, so the item is built and tracked
                        // but attached to no layout.
                        if (mMenuOverflowItemsLayout != null) {
                            mMenuOverflowItemsLayout.addView(menuActionItem, 0);
                        }
                    }

                    ImageView menuIconView = (ImageView) menuActionItem.findViewById(R.id.icon);
                    menuActionItem.setTag(navigationItemAsset);
                    // The icon tag records bar or overflow so setupMenuItemIcon knows whether a
                    // default icon applies. The item's own tag holds its asset, which setItemState
                    // and the setup methods read.
                    menuIconView.setTag(itemType);

                    // A tap closes the overlay and restores the fab icon before the selection is
                    // handled.
                    menuItemView.setOnClickListener(view -> {
                        Debug.v();
                        if (mOverlay != null) {
                            mOverlay.setVisibility(View.GONE);
                        }
                        setupFabAsOpenMenu();
                        onMenuItemSelected(navigationItemAsset);
                    });
                    menuItemView.setTag(navigationItemAsset.getNavigationDestination());
                    // mMenuItems only grows; setItemState walks it to show the bookmark and note
                    // states.
                    mMenuItems.add(menuActionItem);

                    setupMenuItemIcon(menuActionItem, false);
                    setupMenuItemText(menuActionItem, false);
                }
            }
        }

        // Ends in the closed state, with the fab showing its open-menu icon and the overlay
        // hidden.
        closeMenu();
    }

    /**
     * Shows annotation overlay.
     *
     * @param annotationAsset AnnotationAsset to render.
     * @param noteButtonLabel optional title.
     */
    public void showAnnotationOverlay(@NonNull AnnotationAsset annotationAsset,
            @Nullable String noteButtonLabel) {
        Debug.v();

        LayoutInflater inflater = LayoutInflater.from(mContext);

        // Create and attach overlay
        FrameLayout overlay = createOverlay();

        // Each call builds its own overlay. A tap outside the card, or on the close button,
        // removes the overlay from this layout entirely instead of hiding it.
        final OnClickListener onClickListener = view -> removeView(overlay);
        overlay.setVisibility(GONE);
        overlay.setOnClickListener(onClickListener);
        addView(overlay);

        // Create and inflate ViewGroup for annotation
        ViewGroup content =
                (ViewGroup) inflater.inflate(R.layout.view_annotation_overlay, overlay, false);
        // Setting a listener, even a null one, makes the card clickable. Taps on the card are then
        // consumed and do not reach the overlay's dismiss handler.
        content.setOnClickListener(null);

        // Setup close button
        content.findViewById(R.id.close).setOnClickListener(onClickListener);

        // Update content
        ContentWebView webView = ((ContentWebView) content.findViewById(R.id.content_web_view));
        webView.setContent(annotationAsset, annotationAsset.getBody());

        // Update title
        if (!TextUtils.isEmpty(noteButtonLabel)) {
            ((TextView) content.findViewById(R.id.title)).setText(noteButtonLabel);
        }

        // Add content the overlay
        overlay.addView(content);

        // Run animation
        content.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.slide_in_bottom));
        // The card slides up while the overlay fades in; animateIn makes the GONE overlay visible
        // as the fade starts.
        animateIn(overlay);
    }

    /**
     * Syncs action view found by id with its state.
     *
     * @param navigationDestination navigation destination of item presented by view.
     * @param actionViewId          id of the action view.
     */
    public void syncUi(@NonNull String navigationDestination, @IdRes int actionViewId) {
        Debug.v("navigationDestination: %s, resourceId: %d", navigationDestination, actionViewId);
        // findViewById returns null when no such view exists. The View overload then stores null
        // and shows nothing.
        syncUi(navigationDestination, findViewById(actionViewId));
    }

    /**
     * @param enabled if true show asset tray button.
     */
    public void updateButtonAssetTray(boolean enabled) {
        Debug.v();
        if (null != mImageButtonAssetTray) {
            // The click handler is attached again on each call. A tap toggles the tray and then
            // tells the host.
            mImageButtonAssetTray.setVisibility(enabled ? VISIBLE : GONE);
            mImageButtonAssetTray.setOnClickListener(view -> {
                Debug.v();
                toggleAssetTray();
                mViewActions.onButtonAssetTrayClick();
            });
        }
        if (assetTrayLayout != null) {
            assetTrayLayout.setVisibility(enabled ? VISIBLE : GONE);
        }

        // Always ends with the tray collapsed and the overflow menu closed.
        closeAssetTray();
    }

    /**
     * Sets primary button state.
     *
     * @param drawableResourceId if not zero sets custom icon.
     * @param enabled            if true enable primary button.
     */
    public void updateButtonPrimary(@DrawableRes int drawableResourceId, boolean enabled) {
        Debug.v();
        if (null != mImageButtonPrimary) {
            // A drawable id of zero clears the icon.
            mImageButtonPrimary.setImageDrawable(
                    drawableResourceId != 0 ? ContextCompat
                            .getDrawable(mContext, drawableResourceId) : null
            );
            mImageButtonPrimary.setVisibility(enabled ? VISIBLE : GONE);
            // Primary and secondary taps both close the menu before calling the host.
            mImageButtonPrimary.setOnClickListener(view -> {
                closeMenu();
                mViewActions.onButtonPrimaryClick();
            });
        }
    }

    /**
     * Sets secondary button state.
     *
     * @param assetAssociable if not null custom text will be set.
     */
    public void updateButtonSecondary(@Nullable AssetAssociable assetAssociable) {
        Debug.v("assetAssociable: %s", assetAssociable);
        if (null != mImageButtonSecondary) {
            // The button text comes from the asset's association text, and the same asset is
            // handed to the host on tap. A null asset hides the button and clears its text.
            if (null != assetAssociable) {
                mImageButtonSecondary.setText(assetAssociable.getAssetAssociationButtonText());
                mImageButtonSecondary.setVisibility(View.VISIBLE);
                mImageButtonSecondary.setOnClickListener(view -> {
                    closeMenu();
                    mViewActions.onButtonSecondaryClick(assetAssociable);
                });
            } else {
                mImageButtonSecondary.setText(null);
                mImageButtonSecondary.setVisibility(GONE);
            }
        }
    }

    /**
     * Sets action item state.
     *
     * @param navigationDestination navigation destination of item to change state.
     * @param view                  action item which has to be controlled by state.
     */
    public void syncUi(@NonNull String navigationDestination, @Nullable View view) {
        Debug.v("navigationDestination: %s, view: %s", navigationDestination, view);
        // Only the bookmark and note destinations are handled; others are ignored. The view is
        // stored and hidden, then shown by the state refresh if the asset is bookmarked or has a
        // note. That refresh runs only once a syncable is set, and it changes the view only for
        // non-navigation menus.
        switch (navigationDestination) {
            case "create_bookmark":
                mImageBookmark = view;
                if (null != view) {
                    view.setVisibility(GONE);
                    if (null != mSyncable) {
                        updateBookmarkState(
                                AssetHelper.loadBookmarkState(mContext, mSyncable, null)
                        );
                    }
                }
                break;
            case "create_note":
                mImageNote = view;
                if (null != view) {
                    view.setVisibility(GONE);
                    // The note indicator also opens the note dialog; the bookmark indicator gets
                    // no click handler here.
                    view.setOnClickListener(clickedView -> showNote());
                    if (null != mSyncable) {
                        updateNoteState(AssetHelper.loadNoteState(mContext, mSyncable, null));
                    }
                }
                break;
        }
    }

    /**
     * Sets secondary button state.
     *
     * @param buttonText if valid then custom text will be set.
     */
    public void updateButtonSecondary(@Nullable String buttonText) {
        Debug.v("buttonText: %s", buttonText);
        if (null != mImageButtonSecondary) {
            // Null or empty text hides the button. Non-empty text shows it with a handler that
            // closes the menu before calling the host.
            if (TextUtils.isEmpty(buttonText)) {
                mImageButtonSecondary.setText(null);
                mImageButtonSecondary.setVisibility(GONE);
            } else {
                mImageButtonSecondary.setText(buttonText);
                mImageButtonSecondary.setVisibility(View.VISIBLE);
                mImageButtonSecondary.setOnClickListener(view -> {
                    closeMenu();
                    mViewActions.onButtonSecondaryClick(null);
                });
            }
        }
    }

    /**
     * Shared by the fab and the bar's overflow button. In FAB mode it runs the primary action.
     * Otherwise it toggles the overlay and tracks an analytics event on each open, and it does
     * nothing when no overlay was built.
     */
    private View.OnClickListener mMnuClickListener = view -> {
        Debug.v();
        if (mMenuType == MenuType.FAB) {
            mViewActions.onButtonPrimaryClick();
        } else {
            if (mOverlay != null) {
                if (mOverlay.getVisibility() == VISIBLE) {
                    closeMenu();
                } else {
                    openMenu();
                    Analytics.getInstance()
                            .trackEvent(R.string.event_viewed_floating_action_screen);
                }
            }
        }
    };
}
