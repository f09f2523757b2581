/*
 * Abstract pager page that shows one flashcard inside a child fragment and drives it from three
 * loaders: flashcard, category and bookmark state. onActivityCreated starts the loaders.
 * onLoadFinished keeps the bookmark result itself and passes the other results to the superclass,
 * and updateView forwards the flashcard or category to the child in R.id.container. The options
 * menu lets the user toggle importance, which restarts the bookmark loader with a new flag, share
 * the card by email with a screenshot, or send feedback to support. mHandler is created in
 * onCreate, and the tip runnables call showTip and hideTip, which subclasses may override.
 */
package com.qualadex.android.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.loader.content.Loader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.loader.BookmarkStateLoader;
import com.qualadex.android.loader.CategoryAssetLoader;
import com.qualadex.android.loader.FlashcardAssetLoader;
import com.qualadex.android.model.AnswerAsset;
import com.qualadex.android.model.App;
import com.qualadex.android.model.BookmarkState;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.CertificationAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.model.NavigationDestination;

import java.util.Locale;

public abstract class FlashcardContainerFragment extends BasePagerLoaderFragment
{
    /**
     * Loader ids, kept distinct so onCreateLoader and onLoadFinished can tell the loaders apart;
     * updateView also receives them as keys. Any other id goes to the superclass.
     */
    public static final int LOADER_FLASHCARD = 101;
    public static final int LOADER_CATEGORY = 102;
    public static final int LOADER_BOOKMARK = 103;

    /* TIPS. */

    public static final long TIP_DELAY_SHOW_TIME = 2000;
    /**
     * Named delays for showing and hiding a tip; nothing in this class posts them.
     */
    public static final long TIP_DELAY_HIDE_TIME = 5500;

    /**
     * Created in onCreate, so it is null until then.
     */
    protected Handler mHandler;

    /**
     * Runnables that only call the overridable hooks, so a subclass changes tip behaviour by
     * overriding showTip and hideTip rather than these fields.
     */
    protected Runnable mRunnableShowTip = new Runnable()
    {
        @Override
        public void run()
        {
            showTip();
        }
    };
    protected Runnable mRunnableHideTip = new Runnable()
    {
        @Override
        public void run()
        {
            hideTip();
        }
    };

    /**
     * Empty by default; a subclass without tips does nothing when the runnables run.
     */
    protected void showTip() {}
    protected void hideTip() {}

    /* DATA. */

    protected CategoryAsset mCategoryAsset;
    /**
     * Set from the bookmark loader result in onLoadFinished; null until that load completes.
     */
    protected BookmarkState mBookmarkState;
    /**
     * Shared status helper fetched in onCreate; updateFlashcardStatus uses it to turn a status
     * code into an analytics label.
     */
    protected FlashcardStatus mFlashcardStatus;

    /** True if the card is flipped or false if not. */
    protected boolean mFlipped;

    /**
     * Resets the card's stored state but keeps its image URL. The URL is read first and written
     * back after AssetHelper.resetFlashcardState, so the reset never changes it. The third
     * argument passed to the reset is always false; trackAnalytics is passed through.
     */
    static void resetFlashcard(@NonNull Context context, @NonNull FlashcardAsset asset, boolean trackAnalytics)
    {
        Debug.v("save: %b", trackAnalytics);
        String imageUrl = asset.getFlashcardState().getImageUrl();
        AssetHelper.resetFlashcardState(context, asset, false, trackAnalytics);
        asset.getFlashcardState().setImageUrl(imageUrl);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        // The loaders below read mAsset, so it must already be set when this runs.
        super.onActivityCreated(savedInstanceState);

        // Start loaders.
        mLoaderManager.initLoader(LOADER_FLASHCARD, null, this);
        // The bookmark loader is the only one that takes arguments, the flashcard and category
        // ids. initLoader reuses an existing loader with the same id, so after a configuration
        // change these arguments do not replace earlier ones.
        mLoaderManager.initLoader(LOADER_CATEGORY, null, this);
        {
            Bundle arguments = new Bundle();
            arguments.putInt("args_flashcard_id", mAsset.getId());
            arguments.putInt("args_category_id", ((FlashcardAsset) mAsset).getCategoryId());
            mLoaderManager.initLoader(LOADER_BOOKMARK, arguments, this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Debug.v();

        // Setup handler.
        mHandler = new Handler();

        // Get status.
        mFlashcardStatus = FlashcardStatus.getInstance(mContext);
    }

    @NonNull
    @Override
    public Loader onCreateLoader(int id, Bundle args)
    {
        Debug.v("index: %d, loader: %d", mIndex, id);

        // Every loader here casts mAsset to FlashcardAsset, so this fragment only works with
        // flashcard assets.
        switch (id)
        {
            case LOADER_FLASHCARD:
                return new FlashcardAssetLoader(mContext, mNavigationItemAsset,
                        mAsset.getId(), ((FlashcardAsset) mAsset).getCategoryId(), true);
            case LOADER_CATEGORY:
                // Both boolean flags are false here, while the flashcard loader above passes true.
                return new CategoryAssetLoader(mContext, mNavigationItemAsset, ((FlashcardAsset) mAsset).getCategoryId(), false, false);
            case LOADER_BOOKMARK:
                return new BookmarkStateLoader(mContext, args);
        }

        return super.onCreateLoader(id, args);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        Debug.v();

        // When the hide_overflow_menu product variable is true, the importance, share and expert
        // items are not inflated, so their handlers in onOptionsItemSelected are never reached.
        if (AssetHelper.loadProductVar(mContext, getString(R.string.hide_overflow_menu), false))
        {
            // Don't add the overflow menu items.
        }
        else
        {
            // Add overflow menu items.
            inflater.inflate(R.menu.menu_flashcard, menu);

            // Update favorite menu item.
            MenuItem menuItem = menu.findItem(R.id.action_mark_importance);
            // The importance item is only updated once mBookmarkState has loaded; before that it
            // keeps the title and icon from the menu resource.
            if (menuItem != null)
            {
                updateFavoriteMenuItem(menuItem);
            }
        }

        // Add question feedback menu item.
        if (AssetHelper.loadProductVar(mContext, getString(R.string.show_question_feedback_option), false))
        {
            inflater.inflate(R.menu.menu_question_feedback, menu);
        }

        // Hide the account icon for user certifications.
        if (NavigationDestination.isUserCertification(mNavigationItemAsset.getNavigationDestination()))
        {
            MenuItem accountIcon = menu.findItem(R.id.user_account);
            if (accountIcon != null)
            {
                accountIcon.setVisible(false);
            }
        }

        // Sets the toolbar title again each time the menu is rebuilt, which only takes effect if
        // the fragment is resumed.
        updateActionBar();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data)
    {
        Debug.v("loader: %d, data: %s", loader.getId(), data);

        switch (loader.getId())
        {
            case LOADER_BOOKMARK:
                // The bookmark state is stored but the menu is not redrawn here; the importance
                // item shows it on the next onCreateOptionsMenu.
                mBookmarkState = (BookmarkState) data;
                break;
            default:
                super.onLoadFinished(loader, data);
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        Debug.v(item);

        int itemId = item.getItemId();

        // Toggle importance.
        if (itemId == R.id.action_mark_importance)
        {
            toggleFavoriteMenuItem(item);
            return true;
        }

        // Show question feedback.
        if (itemId == R.id.action_question_feedback)
        {
            // Send the email.
            showTalkToAnExpert();

            // Analytics.
            Analytics.getInstance().trackEvent(R.string.event_selected_feedback_icon,
                    (CertificationAsset) mNavigationItemAsset.getExtraParcelable());

            return true;
        }

        // Talk to an expert.
        if (itemId == R.id.action_talk_to_an_expert)
        {
            // Send the email.
            showTalkToAnExpert();

            // Analytics.
            Analytics.getInstance().trackEvent(R.string.event_compose_question_improvement, mAnalyticsProperties);

            return true;
        }

        // Share.
        if (itemId == R.id.action_share)
        {
            Debug.v();

            // Share.
            shareFlashcard();

            // Analytics.
            Analytics.getInstance().trackEvent(R.string.event_shared_question, mAnalyticsProperties);

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);

        // The feedback icon is visible only while the child in R.id.container is a
        // FlashcardBackFragment, meaning the card's back side is showing. With no child fragment
        // manager, visibility is left as inflated.
        if (mChildFragmentManager != null)
        {
            // Hide or show the question feedback menu icon.
            MenuItem menuItem = menu.findItem(R.id.action_question_feedback);
            if (menuItem != null)
            {
                menuItem.setVisible(mChildFragmentManager.findFragmentById(R.id.container) instanceof FlashcardBackFragment);
            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        Debug.v();
    }

    void updateActionBar()
    {
        Debug.v("visible: %b, flashcard: %s, category: %s", isResumed(), mAsset,
                (mCategoryAsset == null ? "null" : mCategoryAsset.getName()));

        // The title is only set while resumed, so a page that is off screen in the pager does not
        // overwrite the toolbar title of the visible page.
        if (isResumed())
        {
            // Use the navigation item name for quizzes and certifications.
            String navigationDestination = mNavigationItemAsset.getNavigationDestination();
            // User quizzes and certifications show the navigation item's name. Other destinations
            // show the category name, and while mCategoryAsset is still null the title is left
            // unchanged.
            if (NavigationDestination.isUserQuiz(navigationDestination) ||
                    NavigationDestination.isUserCertification(navigationDestination))
            {
                // User quiz and certification.
                setToolbarTitle(mNavigationItemAsset.getName());
            }
            else if (mCategoryAsset != null)
            {
                // Set action bar title from category name.
                setToolbarTitle(mCategoryAsset.getName());
            }
        }
    }

    /**
     * favorite true gives the mark_unimportant title and the important icon; false gives the
     * reverse. The title set here is what toggleFavoriteMenuItem compares on the next tap. If the
     * drawable cannot be loaded, the old icon stays.
     */
    private void setFavoriteMenuItem(MenuItem menuItem, boolean favorite)
    {
        Debug.v("menuItem: %s, favorite: %b", menuItem, favorite);

        if (menuItem != null)
        {
            Drawable icon;
            if (favorite)
            {
                menuItem.setTitle(R.string.mark_unimportant);
                icon = ContextCompat.getDrawable(mContext, R.drawable.ic_action_important);
            }
            else
            {
                menuItem.setTitle(R.string.mark_important);
                icon = ContextCompat.getDrawable(mContext, R.drawable.ic_action_not_important);
            }

            if (icon != null)
            {
                menuItem.setIcon(icon);
            }
        }
    }

    private void setFlashcardFavorite(boolean favorite)
    {
        Debug.v(favorite);

        // Save bookmark state.
        if (mAsset != null)
        {
            // Build args bundle.
            Bundle args = new Bundle();
            args.putInt("args_flashcard_id", mAsset.getId());
            args.putInt("args_category_id", ((FlashcardAsset) mAsset).getCategoryId());
            args.putBoolean("args_bookmarked", favorite);

            // Start loader.
            mLoaderManager.restartLoader(LOADER_BOOKMARK, args, this);

            // Analytics.
            if (favorite)
            {
                // Only marking as important is tracked; unmarking sends no event.
                Analytics.getInstance().trackEvent(R.string.event_bookmarked_practice_question, mAnalyticsProperties);
            }
        }
    }

    /**
     * Writes a screenshot of the activity to the cache directory, then builds an email-type
     * ACTION_SEND intent. The intent carries that image as a stream, the share text plus the
     * question and each answer's raw content converted from HTML to plain text, and the product
     * name as subject.
     */
    private void shareFlashcard()
    {
        Debug.v();

        // Save screen capture.
        Utils.saveScreenshot((Activity) mContext, mContext.getCacheDir() + "/screenshot.jpeg");

        String productName = App.getInstance(mContext).getProductName();

        // Build share text.
        StringBuilder shareText = new StringBuilder();
        // The product name fills both placeholders of share_text.
        shareText.append(getString(R.string.share_text, productName, productName));

        if (mAsset != null)
        {
            shareText.append(((FlashcardAsset) mAsset).getQuestion());

            // Answers are appended directly after the question with no separator, so any spacing
            // must come from the content itself.
            for (AnswerAsset answer : ((FlashcardAsset) mAsset).getAnswers())
            {
                shareText.append(answer.getRawContent());
            }
        }

        // Build share intent.
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("message/rfc822");
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://flashcards.cache.example/screenshot.jpeg"));
        shareIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(shareText.toString(), Html.FROM_HTML_MODE_LEGACY).toString());
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, productName);

        // Chooser dialog.
        startActivity(Intent.createChooser(shareIntent, mContext.getString(R.string.share_flashcard)));
    }

    private void showTalkToAnExpert()
    {
        Debug.v();

        // Stays null when there is no asset, and in that case this null is what email_intro is
        // formatted with.
        String emailComposeText = null;
        if (mAsset != null)
        {
            // HTML body made of the category path, then the question, flashcard id and rationale,
            // each in its own paragraph with a localized label.
            emailComposeText = String.format(Locale.getDefault(), "%s<p>%s: %s</p><p>%s: %s</p><p>%s: %s</p>",
                    Utils.generateCategoryPathString(mContext, mCategoryAsset), getString(R.string.question),
                    ((FlashcardAsset) mAsset).getQuestion(), getString(R.string.flashcard_id),
                    String.valueOf(mAsset.getId()), getString(R.string.rationale),
                    ((FlashcardAsset) mAsset).getRationale());
        }

        // Build the intent.
        new Utils.SupportEmailIntentBuilder((Activity) mContext)
                .setBody(getString(R.string.email_intro, emailComposeText) + Utils.getAppAndDeviceInfo(mContext))
                .startIntent();
    }

    /**
     * Example: if the title currently equals mark_unimportant, the card is a favorite, so favorite
     * becomes false. The item switches to mark_important and the bookmark is saved as false. Any
     * other title makes it true.
     */
    private void toggleFavoriteMenuItem(MenuItem menuItem)
    {
        Debug.v();

        if (menuItem != null)
        {
            // Determine if favorite.
            boolean favorite = !((String) menuItem.getTitle()).equals(getString(R.string.mark_unimportant));

            // Set favorite menu item.
            setFavoriteMenuItem(menuItem, favorite);

            // Save favorite.
            setFlashcardFavorite(favorite);
        }
    }

    private void updateFavoriteMenuItem(MenuItem menuItem)
    {
        Debug.v();

        // Does nothing until the bookmark loader has delivered a state. A state that is not
        // deleted counts as a favorite.
        if (mBookmarkState != null)
        {
            setFavoriteMenuItem(menuItem, !mBookmarkState.isDeleted());
        }
    }

    void updateFlashcardStatus(int status)
    {
        Debug.v(status);

        // A status of 0 is ignored, so neither the flashcard state nor the analytics property
        // changes. Other values are saved, and their status string is recorded under
        // property_asset_marked_as.
        if (mAsset != null && status != 0)
        {
            // Save status.
            AssetHelper.updateFlashcardState(mContext, (FlashcardAsset) mAsset, status, null, null, null, null, null);

            // Analytics.
            addAnalyticsProperty(R.string.property_asset_marked_as, mFlashcardStatus.getStatusString(status));
        }
    }

    @Override
    public void updateView(int key)
    {
        // key is a loader id. Only LOADER_FLASHCARD and LOADER_CATEGORY update the child; other
        // keys do nothing.
        Debug.v("index: %d, id: %d", mIndex, key);

        if (mChildFragmentManager != null)
        {
            // Get the current fragment.
            Fragment fragment = mChildFragmentManager.findFragmentById(R.id.container);
            Debug.v("fragment: %s", fragment);

            // The child fragment is cast to SuperFlashcardFragment, so whatever is placed in
            // R.id.container must be one. When no child is attached yet, the update is skipped.
            if (fragment != null)
            {
                switch (key)
                {
                    case LOADER_FLASHCARD:
                    {
                        // Load the flashcard.
                        Debug.v("Updating flashcards");
                        ((SuperFlashcardFragment) fragment).setQuestion((FlashcardAsset) mAsset);
                        break;
                    }
                    case LOADER_CATEGORY:
                    {
                        // Load the category.
                        Debug.v("Updating category");
                        ((SuperFlashcardFragment) fragment).setCategory(mCategoryAsset);
                        break;
                    }
                }
            }
        }
    }
}
