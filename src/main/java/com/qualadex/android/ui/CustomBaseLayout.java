/*
 * Hosts a full-size overlay frame above its own children, where an onboarding tooltip, a pulsing
 * marker on a tagged target view and an upgrade floating action button are drawn.
 * showUserOnboardingTip stores a tip's arguments in a TargetViewObserver. On each global layout
 * pass, the observer checks whether the tagged view is placed on screen and, if so, asks
 * renderView to draw. renderView compares the layout size and target centre with the values saved
 * on the previous pass and rebuilds the tooltip only when one of them moved. cleanUp tears down
 * the tooltip, marker, listener and observer in whatever combination the caller flags, while
 * checkUpgradeFAB separately adds or removes the upgrade button in the same overlay.
 */
package com.qualadex.android.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.gson.Gson;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.TourHelper;
import com.qualadex.android.UserHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.activity.TiersUpgradeActivity;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.fragment.BaseUpgradeFragment;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CustomBaseLayout extends FrameLayout
{
    /**
     * Bit flags returned by checkUiState. NO_CHANGE is set on every result, so callers test the
     * ORIENTATION_CHANGE and LAYOUT_CHANGE bits one by one rather than comparing the whole value.
     */
    @IntDef(flag = true, value = {
            UiState.NO_CHANGE,
            UiState.ORIENTATION_CHANGE,
            UiState.LAYOUT_CHANGE
    })
    @Retention(RetentionPolicy.SOURCE)
    private @interface UiState
    {
        int NO_CHANGE = 0x1;

        int ORIENTATION_CHANGE = 0x2;

        int LAYOUT_CHANGE = 0x4;
    }

    /**
     * Holds every argument of one onboarding tip so that renderView can be called again with the
     * same values from each layout pass until cleanUp removes its listener.
     */
    private static class TargetViewObserver
    {
        CustomBaseLayout mCustomBaseLayout;

        ViewTreeObserver.OnGlobalLayoutListener mLayoutListener;

        Context mContext;

        TourHelper.TourInterface mTourInterface;

        TourHelper.TourConfig mTourConfig;

        String mTitle;

        String mText;

        /**
         * Looked up with findViewWithTag inside the layout; null means the tip has no target and
         * is shown centered on the screen.
         */
        Object mTag;

        /**
         * When true, the tooltip still points at the target but no pulse view is added.
         */
        boolean mDisableTarget;

        NavigationItemAsset mAction;

        String mTour;

        int mUserId;

        int mSequenceNumber;

        Object[] mParams;

        TargetViewObserver(@NonNull CustomBaseLayout customBaseLayout,
                           @NonNull Context context,
                           @Nullable TourHelper.TourInterface tourInterface,
                           @NonNull TourHelper.TourConfig tourConfig,
                           @Nullable String title,
                           @Nullable String text,
                           @Nullable Object tag,
                           boolean disableTarget,
                           @Nullable NavigationItemAsset action,
                           @NonNull String tour,
                           int userId,
                           int sequenceNumber,
                           @Nullable Object... params)
        {
            Debug.v("title: %s, text: %s, tag: %s", title, text, tag);

            mCustomBaseLayout = customBaseLayout;
            mContext = context;
            mTourInterface = tourInterface;
            mTourConfig = tourConfig;
            mTitle = title;
            mText = text;
            mTag = tag;
            mDisableTarget = disableTarget;
            mAction = action;
            mTour = tour;
            mUserId = userId;
            mSequenceNumber = sequenceNumber;
            mParams = params;

            // Re-check the target on every layout pass until it can be rendered
            mLayoutListener = () -> {
                Debug.v();
                check();
            };
            // The listener is registered before the first check so that, if the target is not laid
            // out yet, later layout passes retry. The immediate check covers the case where layout
            // has already finished and no further pass may come.
            mCustomBaseLayout.getViewTreeObserver().addOnGlobalLayoutListener(mLayoutListener);
            check();
        }

        private void check()
        {
            Debug.v();

            // Rendering is attempted on every pass where the target is ready; renderView itself
            // skips the work when nothing moved since the last pass.
            if (isTargetReady(mCustomBaseLayout, mTag))
            {
                mCustomBaseLayout.renderView(mContext, mTourConfig, mTitle, mText, mTag, mDisableTarget, mAction, mTour, mUserId, mSequenceNumber, mParams);
            }
        }

        /**
         * A null tag counts as ready at once. A tagged view is not ready when it cannot be found,
         * or when both of its screen coordinates are zero or negative: a view at (0, 0) waits,
         * while one at (0, 120) is ready.
         */
        private boolean isTargetReady(CustomBaseLayout customBaseLayout, Object tag)
        {
            Debug.v("tag: %s", tag);

            boolean ready = true;

            if (tag != null)
            {
                View view = customBaseLayout.findViewWithTag(tag);
                Debug.v("view: %s", view);
                if (view != null)
                {
                    int[] location = new int[2];
                    view.getLocationOnScreen(location);
                    if (location[0] <= 0 && location[1] <= 0)
                    {
                        ready = false;
                    }
                }
                else
                {
                    ready = false;
                }
            }

            Debug.v("ready: %b", ready);
            return ready;
        }
    }

    //--------------------------------------------------------------------------------------------

    final String FAB_TAG = "TAG_FAB_UPGRADE";

    /**
     * Overlay that receives the tooltip, pulse view and upgrade button; init gives it the highest
     * Z so it is drawn over the layout's other children.
     */
    private FrameLayout mLayoutHolder;

    /**
     * Current tip. showUserOnboardingTip replaces it, and cleanUp clears it only on a user
     * dismissal when a TourInterface is present.
     */
    private TargetViewObserver mTargetViewObserver;

    /**
     * Layout size recorded by the last checkUiState call; zero means no pass has been recorded
     * yet.
     */
    private int mScreenWidth = 0;

    private int mScreenHeight = 0;

    /**
     * Target centre recorded by the last checkUiState call, measured from the visible display
     * frame's corner. A value of 0,0 means there is no target, and showUserOnboardingTip resets it
     * to -1.
     */
    private float mTargetX = -1;

    private float mTargetY = -1;

    //============================================================================================
    // System Methods
    //============================================================================================

    public CustomBaseLayout(@NonNull Context context)
    {
        super(context);
        Debug.v();
        // Every constructor funnels into init, so the overlay exists however the layout is
        // created, including by XML inflation.
        init(context);
    }

    public CustomBaseLayout(@NonNull Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        Debug.v();
        init(context);
    }

    public CustomBaseLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        Debug.v();
        init(context);
    }

    //============================================================================================
    // Methods
    //============================================================================================

    @UiState
    private int checkUiState(@NonNull Context context, @Nullable Object tag)
    {
        // Reads the current size and target centre, classifies what changed since the previous
        // call, and then stores the new values for the next comparison. Because of that side
        // effect, a second call without any movement reports no change.
        Debug.v();

        int screenWidth = getWidth();
        int screenHeight = getHeight();
        Debug.v("screenWidth w: %s, screenHeight: %s", screenWidth, screenHeight);

        float targetX = 0;
        float targetY = 0;
        if (tag != null)
        {
            View view = findViewWithTag(tag);
            Debug.v("view: %s", view);
            if (view != null)
            {
                Rect visibleFrame = new Rect();
                // The context must be an Activity here; otherwise the cast throws
                // ClassCastException.
                Window window = ((Activity)context).getWindow();
                window.getDecorView().getWindowVisibleDisplayFrame(visibleFrame);
                int topOffset = visibleFrame.top;
                int leftOffset = visibleFrame.left;
                Debug.v("topOffset: %s, leftOffset: %s", topOffset, leftOffset);

                int[] location = new int[2];
                view.getLocationOnScreen(location);
                // The centre is shifted by the visible frame's left and top edges. For example,
                // location (100, 300), a 40 by 20 view and a top offset of 60 give targetX 120 and
                // targetY 250.
                targetX = location[0] - leftOffset + (view.getWidth() / 2f);
                targetY = location[1] - topOffset + (view.getHeight() / 2f);
            }
        }
        Debug.v("targetX: %s, targetY: %s", targetX, targetY);

        @UiState int uiState;

        if (mScreenWidth == 0 || mScreenHeight == 0)
        {
            // First time
            uiState = UiState.NO_CHANGE;
        }
        else if (mScreenWidth != screenWidth || mScreenHeight != screenHeight)
        {
            // Orientation changed
            uiState = UiState.NO_CHANGE | UiState.ORIENTATION_CHANGE;
        }
        else
        {
            // No orientation change
            uiState = UiState.NO_CHANGE;
        }

        // Exact float comparison, so even a sub-pixel shift of the target counts as a layout
        // change and triggers a full rebuild.
        if (mTargetX != targetX || mTargetY != targetY)
        {
            // New target position
            uiState |= UiState.LAYOUT_CHANGE;
        }

        // These values are stored even when nothing changed, so the next pass is compared against
        // this one.
        mScreenWidth = screenWidth;
        mScreenHeight = screenHeight;
        mTargetX = targetX;
        mTargetY = targetY;
        Debug.v("uiState: %d", uiState);

        return uiState;
    }

    /**
     * Each flag selects one teardown step: listener stops the layout retries, target removes the
     * pulse view, tooltip removes the tooltip, and userClosed notifies the tour through onDismiss.
     * Views that are not present are skipped, so repeated calls, or calls before anything was
     * drawn, do nothing extra.
     */
    private void cleanUp(boolean tooltip, boolean target, boolean listener, boolean userClosed)
    {
        Debug.v("tooltip: %b, target: %b, listener: %b, userClosed: %b", tooltip, target, listener, userClosed);

        if (listener)
        {
            if (mTargetViewObserver != null)
            {
                Debug.v("Removing layout listener");
                // Removes the listener from the observer's own layout, which is the one it was
                // registered on.
                mTargetViewObserver.mCustomBaseLayout.getViewTreeObserver().removeOnGlobalLayoutListener(mTargetViewObserver.mLayoutListener);
            }
        }
        if (target)
        {
            if (mLayoutHolder != null)
            {
                // findViewById returns the first match only; a render clears the previous pulse
                // and tooltip before adding at most one of each.
                View v = mLayoutHolder.findViewById(R.id.pulse);
                Debug.v("Removing target view: %s", v);
                if (v != null)
                {
                    mLayoutHolder.removeView(v);
                }
            }
        }
        if (tooltip)
        {
            if (mLayoutHolder != null)
            {
                View v = mLayoutHolder.findViewById(R.id.tooltip);
                Debug.v("Removing tooltip view: %s", v);
                if (v != null)
                {
                    mLayoutHolder.removeView(v);
                }
            }
        }
        if (userClosed)
        {
            if (mTargetViewObserver != null)
            {
                // The observer reference is cleared only inside this branch, so a tip shown
                // without a TourInterface keeps its reference after dismissal.
                if (mTargetViewObserver.mTourInterface != null)
                {
                    Debug.v("Notifying listeners");
                    mTargetViewObserver.mTourInterface.onDismiss();
                    mTargetViewObserver = null;
                }
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void init(@NonNull Context context)
    {
        Debug.v();

        mLayoutHolder = new FrameLayout(context);
        // Maximum Z draws the overlay above the layout's other children regardless of their
        // elevation.
        mLayoutHolder.setZ(Float.MAX_VALUE);
        addView(mLayoutHolder, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // Any touch that reaches the overlay itself, rather than a tooltip control, removes
        // everything and notifies the tour. The returned value is FrameLayout's own onTouchEvent
        // result for this layout.
        mLayoutHolder.setOnTouchListener((v, event) ->
        {
            Debug.v("Touch outside the tooltip");
            cleanUp(true, true, true, true);
            return super.onTouchEvent(event);
        });
    }

    private void renderView(@NonNull Context context,
                            @NonNull TourHelper.TourConfig tourConfig,
                            @Nullable String title,
                            @Nullable String text,
                            @Nullable Object tag,
                            boolean disableTarget,
                            @Nullable NavigationItemAsset action,
                            @NonNull String tour,
                            int userId,
                            int sequenceNumber,
                            @Nullable Object... params)
    {
        // Builds the tooltip, plus the pulse when enabled, from the values checkUiState stores,
        // and returns early when neither the size nor the target centre moved. Each completed
        // render also records a tracking event and updates the tour's unique key, so a target that
        // moves between passes is tracked once per move.
        Debug.v("title: %s, text: %s, tag: %s, tour: %s, userId: %d, sequenceNumber: %d", title, text, tag, tour, userId, sequenceNumber);

        @UiState int uiState = checkUiState(context, tag);
        boolean uiOrientationChange = (uiState & UiState.ORIENTATION_CHANGE) == UiState.ORIENTATION_CHANGE;
        boolean uiLayoutChange = (uiState & UiState.LAYOUT_CHANGE) == UiState.LAYOUT_CHANGE;
        Debug.v("uiOrientationChange: %b, uiLayoutChange: %b", uiOrientationChange, uiLayoutChange);
        if (!uiOrientationChange && !uiLayoutChange)
        {
            Debug.v("No change");
            return;
        }
        Debug.v("Rendering new layout");

        // If there's an orientation change or a new layout, clean up and start fresh
        cleanUp(true, true, false, false);

        LayoutInflater inflater = LayoutInflater.from(context);

        // checkUiState yields a centre of exactly 0,0 when there is no tag or the tagged view is
        // missing, and that case selects the centered layout below.
        boolean renderTarget = !(mTargetX == 0 && mTargetY == 0);
        Debug.v("renderTarget: %b", renderTarget);

        // Add tooltip
        View tooltipLayout = inflater.inflate(R.layout.view_tooltip, mLayoutHolder, true);
        // Inflating with attach set to true returns the holder rather than the inflated root, so
        // the tooltip is looked up by id.
        View tooltip = tooltipLayout.findViewById(R.id.tooltip);

        // Title
        TextView titleTextView = tooltip.findViewById(R.id.tooltip_title);
        // Title and text are parsed as HTML. An empty or null value hides its view with GONE, so
        // it takes no space in the measured height.
        if (!TextUtils.isEmpty(title))
        {
            titleTextView.setText(Html.fromHtml(title));
        }
        else
        {
            titleTextView.setVisibility(View.GONE);
        }

        // Description
        TextView descTextView = tooltip.findViewById(R.id.tooltip_text);

        if (!TextUtils.isEmpty(text))
        {
            descTextView.setText(Html.fromHtml(text));
        }
        else
        {
            descTextView.setVisibility(View.GONE);
        }

        // Action button
        Button actionButton = tooltip.findViewById(R.id.tooltip_button);
        if (action != null)
        {
            actionButton.setText(Html.fromHtml(action.getName()));

            // Only home destinations get an icon. The drawable is mutated before tinting so the
            // tint does not spread to other users of the same cached drawable.
            if (NavigationDestination.isHome(action.getNavigationDestination()))
            {
                Drawable drawable = ContextCompat.getDrawable(context, R.drawable.ic_home);
                if (drawable != null)
                {
                    drawable.mutate();
                    drawable.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(context, R.color.text_primary), PorterDuff.Mode.SRC_ATOP));
                }

                actionButton.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null);
            }

            actionButton.setOnClickListener(v ->
            {
                Debug.v("Clicked on tooltip");

                // The tap navigates first, which needs an Activity context, and then removes
                // everything, including the listener, and notifies the tour.
                FragmentFactory.setFragment((Activity) context, action);

                cleanUp(true, true, true, true);
            });
        }
        else
        {
            actionButton.setVisibility(View.GONE);
        }

        // Close button
        tooltip.findViewById(R.id.close).setOnClickListener(v ->
        {
            Debug.v("Clicked on close button");

            // Passes target as false, so the pulse view stays in the overlay after the tooltip is
            // removed, while the listener is still removed and the tour is notified.
            cleanUp(true, false, true, true);
        });

        // Calculate tooltip width and height
        tooltipLayout.measure(MeasureSpec.makeMeasureSpec(mScreenWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // Measurement is bounded by the layout width and unbounded in height, which gives the
        // height needed to place the tooltip above the target.
        int tooltipWidth = tooltip.getMeasuredWidth();
        int tooltipHeight = tooltip.getMeasuredHeight();
        Debug.v("tooltipWidth: %s, tooltipHeight: %s", tooltipWidth, tooltipHeight);

        // Tooltip arrow
        View arrowTop = tooltip.findViewById(R.id.tooltip_arrow_top);
        View arrowBottom = tooltip.findViewById(R.id.tooltip_arrow_bottom);

        if (renderTarget)
        {
            Debug.v("Creating tooltip");
            float indicatorX = mTargetX;
            // The arrow position is clamped between the margin and width minus the margin, and
            // arrowOffset is taken relative to the layout's centre. With width 1080 and margin 48,
            // a target at x 20 becomes 48 and arrowOffset is 48 minus 540, or -492; the halving
            // uses integer division.
            final int tooltipMargin = context.getResources().getDimensionPixelSize(R.dimen.user_onboarding_tooltip_min);
            final int maxLeft = mScreenWidth - tooltipMargin;
            if (indicatorX < tooltipMargin)
            {
                indicatorX = tooltipMargin;
            }
            else if (indicatorX > maxLeft)
            {
                indicatorX = maxLeft;
            }
            int arrowOffset = (int) (indicatorX - mScreenWidth / 2);

            // Place the tooltip above or below the target view
            if (mTargetY < mScreenHeight / 2f)
            {
                // A target in the upper half gets the top arrow, and the tooltip's top edge sits
                // at the target centre: for height 2000, a target at y 600 puts the tooltip top at
                // 600.
                arrowBottom.setVisibility(View.GONE);
                tooltip.setY(mTargetY);
                arrowTop.setX(arrowOffset);
            }
            else
            {
                arrowTop.setVisibility(View.GONE);
                // A target in the lower half gets the bottom arrow, and the measured height places
                // the tooltip's bottom edge at the target centre.
                tooltip.setY(mTargetY - tooltipHeight);
                arrowBottom.setX(arrowOffset);
            }

            if (!disableTarget)
            {
                // Create target view
                Debug.v("Creating pulse view");
                // The pulse view is offset by half its size so that its centre lands on the target
                // centre.
                float targetViewWidth = context.getResources().getDimension(R.dimen.user_onboarding_pulse_layout_size);
                View pulseViewHolder = inflater.inflate(R.layout.pulse_view, mLayoutHolder, true);
                View pulseView = pulseViewHolder.findViewById(R.id.pulse);
                pulseView.setX(mTargetX - targetViewWidth / 2f);
                pulseView.setY(mTargetY - targetViewWidth / 2f);
            }
        }
        else
        {
            // Center the tooltip on the screen
            arrowTop.setVisibility(View.GONE);
            arrowBottom.setVisibility(View.GONE);
            // The cast requires the tooltip's layout params to be FrameLayout.LayoutParams;
            // otherwise it throws ClassCastException.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) tooltip.getLayoutParams();
            layoutParams.gravity = Gravity.CENTER;
            tooltip.setLayoutParams(layoutParams);
        }

        // Track
        TourHelper.trackEvent(context, tour, tourConfig, userId, sequenceNumber, title, text, params);
        TourHelper.updateUniqueKey(context, tour, userId, sequenceNumber);
    }

    //============================================================================================
    // Callbacks
    //============================================================================================

    public void checkUpgradeFAB(@NonNull Context context)
    {
        // Adds the upgrade button when the product config has a fab entry and the upgrade status
        // allows it, and removes it when the status no longer allows it. Because an existing
        // button is found by its tag, repeated calls change nothing while the status stays the
        // same.
        Debug.v();

        if (context instanceof TiersUpgradeActivity)
        {
            // Already on the upgrade screen
            return;
        }

        // The context must be a FragmentActivity; the fragment in R.id.container shows whether the
        // user is already on an upgrade form.
        Fragment fragment = ((FragmentActivity)context).getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment instanceof BaseUpgradeFragment)
        {
            // Already on a form of the upgrade screen
            return;
        }

        try
        {
            String fabJson = AssetHelper.loadProductVar(context, context.getString(R.string.fab_upgrade), null);
            // A missing product variable leaves any existing button in place.
            if (fabJson != null)
            {
                UserHelper.UpgradeStatus.Status status = UserHelper.getUpgradeStatus(context).status;
                // Every status other than these two shows the button.
                boolean showFABUpgrade = !UserHelper.UpgradeStatus.Status.NO_UPGRADE_AVAILABLE.equals(status) && !UserHelper.UpgradeStatus.Status.NOT_UPGRADEABLE_APP.equals(status);
                ExtendedFloatingActionButton fabUpgrade = (ExtendedFloatingActionButton) mLayoutHolder.findViewWithTag(FAB_TAG);
                if (!showFABUpgrade && fabUpgrade != null)
                {
                    mLayoutHolder.removeView(fabUpgrade);
                }
                else if (showFABUpgrade && fabUpgrade == null)
                {
                    UpgradeFABData fabData = new Gson().fromJson(fabJson, UpgradeFABData.class);
                    fabUpgrade = new ExtendedFloatingActionButton(context);
                    fabUpgrade.setTag(FAB_TAG);
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // Top right is the default and stays in effect for an empty or unrecognised
                    // position value.
                    int gravity = Gravity.TOP | Gravity.RIGHT;
                    if (!TextUtils.isEmpty(fabData.position))
                    {
                        switch (fabData.position)
                        {
                            case "topLeft":
                                gravity = Gravity.LEFT | Gravity.TOP;
                                break;
                            case "topRight":
                                gravity = Gravity.TOP | Gravity.RIGHT;
                                break;
                            case "bottomLeft":
                                gravity = Gravity.LEFT | Gravity.BOTTOM;
                                break;
                            case "bottomRight":
                                gravity = Gravity.RIGHT | Gravity.BOTTOM;
                                break;
                        }
                    }
                    params.gravity = gravity;
                    params.topMargin = context.getResources().getDimensionPixelSize(R.dimen.fab_upgrade_margin_vertical);
                    params.bottomMargin = context.getResources().getDimensionPixelSize(R.dimen.fab_upgrade_margin_vertical);
                    params.leftMargin = context.getResources().getDimensionPixelSize(R.dimen.fab_upgrade_margin_horizontal);
                    params.rightMargin = context.getResources().getDimensionPixelSize(R.dimen.fab_upgrade_margin_horizontal);
                    fabUpgrade.setLayoutParams(params);
                    fabUpgrade.setPadding(context.getResources().getDimensionPixelSize(R.dimen.global_padding_large), 0, context.getResources().getDimensionPixelSize(R.dimen.global_padding_large), 0);
                    if (!TextUtils.isEmpty(fabData.text))
                    {
                        fabUpgrade.setText(fabData.text);
                    }
                    if (!TextUtils.isEmpty(fabData.icon))
                    {
                        // An icon name that resolves to resource 0 leaves the button without an
                        // icon.
                        int resource = Utils.getResourceDrawableFromString(context, fabData.icon);
                        if (resource != 0)
                        {
                            fabUpgrade.setIcon(ContextCompat.getDrawable(context, resource));
                        }
                    }
                    if (!TextUtils.isEmpty(fabData.color))
                    {
                        // Color.parseColor throws on an unparseable value, which jumps to the
                        // catch block before addView, so no button is added.
                        fabUpgrade.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(fabData.color)));
                    }
                    fabUpgrade.setTextColor(ContextCompat.getColor(context, R.color.white));
                    fabUpgrade.setTypeface(null, Typeface.BOLD);
                    fabUpgrade.setGravity(Gravity.CENTER);
                    fabUpgrade.setIconTint(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.white)));
                    fabUpgrade.setOnClickListener(v ->
                    {
                        Debug.v();

                        // Opens the upgrade screen with the fab property as its source, then
                        // records the tap in analytics.
                        FragmentFactory.showUpgradeScreen(context, context.getString(R.string.property_fab_upgrade), null);

                        Analytics.getInstance().trackEvent(R.string.event_tapped_on_fab_upgrade);
                    });
                    mLayoutHolder.addView(fabUpgrade);
                }
            }
        }
        catch (Exception e)
        {
            // Any failure here, such as JSON parsing or a cast, is only logged, and the button
            // state stays as it was.
            Debug.v(e);
        }
    }

    /**
     * Gson fills these fields by name from the product JSON; keys that are absent stay null, which
     * the isEmpty checks above treat the same as empty.
     */
    private static class UpgradeFABData
    {
        public String color;
        public String icon;
        public String position;
        public String text;
    }

    //============================================================================================
    // Methods
    //============================================================================================

    public void showUserOnboardingTip(@NonNull Context context,
                                      @Nullable TourHelper.TourInterface tourInterface,
                                      @NonNull TourHelper.TourConfig tourConfig,
                                      @Nullable String title,
                                      @Nullable String text,
                                      @Nullable Object tag,
                                      boolean disableTarget,
                                      @Nullable NavigationItemAsset action,
                                      @NonNull String tour,
                                      int userId,
                                      int sequenceNumber,
                                      @Nullable Object... params)
    {
        // Replaces any current tip. The old tooltip, pulse and listener are removed without
        // calling onDismiss, the stored centre is reset, and the new observer registers its
        // listener and tries to render at once.
        Debug.v("title: %s, text: %s, tag: %s, tour: %s, userId: %d, sequenceNumber: %d", title, text, tag, tour, userId, sequenceNumber);

        cleanUp(true, true, true, false);

        // Uses -1 rather than 0 so that a tip without a target, whose centre computes as 0,0,
        // still differs from the stored value and gets rendered on its first pass.
        mTargetX = -1;
        mTargetY = -1;

        mTargetViewObserver = new TargetViewObserver(this, context, tourInterface, tourConfig, title, text, tag, disableTarget, action, tour, userId, sequenceNumber, params);
    }
}
