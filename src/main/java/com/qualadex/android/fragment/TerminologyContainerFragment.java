package com.qualadex.android.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.content.Loader;
import androidx.preference.PreferenceManager;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.dialog.TipsDialog;
import com.qualadex.android.model.App;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.model.NavigationItemAsset;

/**
 * Container fragment used to show {@link TerminologyFrontFragment} and {@link TerminologyBackFragment}
 * Together these fragments provide a flash card to study terminology.
 *
 * Each container represents 1 question and a user can navigate to the next or previous question
 * using the next / previous buttons as well as swiping right or left from the card view.
 */
public class TerminologyContainerFragment extends FlashcardContainerFragment {
	/**
	 * Multiplied by display density in the front and back fragments to set their camera distance.
	 */
	public static final int CAMERA_DISTANCE = 4000;
	public static final double MIN_CARD_HEIGHT = 0.4;

	/**
	 * Sends an event to analytics if the terminology view is loaded.
	 */
	private void checkTerminologyReady() {
		Debug.v();

		// There is no context before the fragment is attached, so no event can be built.
		if (mContext == null) {
			return;
		}

		// Make sure asset and category ids are present
		boolean hasAssetId = mAnalyticsProperties.containsKey(mContext.getString(R.string.property_asset_id));
		boolean hasCategoryId = mAnalyticsProperties.containsKey(mContext.getString(R.string.property_category_id));

		// Only proceed if fragment is resumed and both are present
		if (isResumed() && hasAssetId && hasCategoryId) {
			Analytics.getInstance().trackEvent(R.string.event_viewed_terminology, mAnalyticsProperties);
		}
	}

	/**
	 * Sends intent to email app to improve the content of the flashcard.
	 */
	private void improveThisTerminology() {
		Debug.v();

		// Build email intent
		new Utils.SupportEmailIntentBuilder((Activity) mContext)
				.setSubject(mContext.getString(R.string.improve_this_terminology_subject, App.getInstance(mContext).getProductName(), mAsset.getId()))
				.setBody(mContext.getString(R.string.improve_this_terminology_body, mAsset.getId()))
				.startIntent();

		// Send event
		Analytics.getInstance().trackEvent(R.string.event_clicked_on_improve_this_terminology, mAnalyticsProperties);
	}

	/**
	 * Creates a new instance of this fragment.
	 *
	 * @param index flash card index.
	 * @param navigationItemAsset navigation item (page).
	 * @param flashcardAsset a flashcard asset to display in the flashcard view.
	 * @param hasNavPrevious true if previous button is enabled / present on the previous item.
	 * @param hasNavNext true if next button is enabled / present on the next item.
     * @return TerminologyContainerFragment instance.
	 */
	public static TerminologyContainerFragment newInstance(int index, NavigationItemAsset navigationItemAsset, FlashcardAsset flashcardAsset, boolean hasNavPrevious, boolean hasNavNext) {
		Debug.v("index: %d, hasNavPrevious: %b, hasNavNext: %b, flashcardAsset: %s", index, hasNavPrevious, hasNavNext, flashcardAsset);

		TerminologyContainerFragment fragment = new TerminologyContainerFragment();
        Bundle args = new Bundle();
		// The flashcard asset is stored under "key_id", not "key_flashcard" as in the child
		// fragments.
		args.putParcelable("key_id", flashcardAsset);
		args.putParcelable("key_navigation_item_asset", navigationItemAsset);
		args.putBoolean("key_nav_previous", hasNavPrevious);
		args.putBoolean("key_nav_next", hasNavNext);
		args.putInt("key_index", index);
		fragment.setArguments(args);

		return fragment;
	}

	/**
	 * Creates a new instance of the terminology back fragment, replacing the existing front fragment with a card flip animation.
	 *
	 * @param animate animates the card flip if true, false otherwise.
	 */
	private void showBack(boolean animate) {
		// The flag is set before the early return, so the state already records the back side even
		// if no transaction runs.
		mFlipped = true;

		if (mChildFragmentManager == null || mPagerNavigationCallbacks == null) {
			return;
		}

		// Disable pager scroll
		mPagerNavigationCallbacks.disableSwiping();

		// Begin child fragment transaction
		FragmentTransaction transaction = mChildFragmentManager.beginTransaction();
		if (animate) {
			// Arguments are enter, exit, pop-enter, pop-exit. showFront passes the mirrored set,
			// so the two directions rotate opposite ways.
			transaction.setCustomAnimations(R.animator.card_flip_left_in, R.animator.card_flip_left_out, R.animator.card_flip_right_in, R.animator.card_flip_right_out);
		}
		Fragment backFragment = TerminologyBackFragment.newInstance((FlashcardAsset) mAsset, mCategoryAsset);
		transaction.replace(R.id.container, backFragment, "back");
		transaction.addToBackStack(null);
		// Allows state loss because flip can run from onCreateView and from clicks that arrive
		// after state is saved.
		transaction.commitAllowingStateLoss();

		if (mHandler != null) {
			// Restarts the tip timer for the back side. flip cancels any pending tip before it
			// gets here.
			mHandler.postDelayed(mRunnableShowTip, TIP_DELAY_SHOW_TIME);
		}
	}

	/**
	 * Creates a new instance of the terminology front fragment, replacing the existing back fragment with a card flip animation.
	 *
	 * @param animate animates the card flip if true, false otherwise.
	 */
	private void showFront(boolean animate) {
		Debug.v();

		mFlipped = false;

		if (mChildFragmentManager == null || mPagerNavigationCallbacks == null) {
			return;
		}

		// Enable pager scroll
		mPagerNavigationCallbacks.enableSwiping();

		// Begin child fragment transaction
		FragmentTransaction transaction = mChildFragmentManager.beginTransaction();
		if (animate) {
			transaction.setCustomAnimations(R.animator.card_flip_right_in, R.animator.card_flip_right_out, R.animator.card_flip_left_in, R.animator.card_flip_left_out);
		}
		Fragment frontFragment = TerminologyFrontFragment.newInstance((FlashcardAsset) mAsset, mCategoryAsset);
		transaction.replace(R.id.container, frontFragment, "front");
		transaction.addToBackStack(null);
		transaction.commitAllowingStateLoss();
	}

	/**
	 * An unanswered status means a plain flip. Any other status is a tag: it is saved, tracked and
	 * reported to the pager for this index.
	 */
	public void flip(boolean animateFlip, int currentStatus) {
		Debug.v("flipped: %b, status: %d, animate: %b", mFlipped, currentStatus, animateFlip);

		// Don't show tip if user is flipping
		mHandler.removeCallbacks(mRunnableShowTip);

		if (mFlipped) {
			// Show the front on a plain flip, or when a next card exists
			if (FlashcardStatus.getInstance(mContext).unanswered == currentStatus || bHasNext) {
				showFront(animateFlip);
			}

			if (FlashcardStatus.getInstance(mContext).unanswered == currentStatus) {
				checkTerminologyReady();
			}
		} else {
			showBack(animateFlip);

			// Send event if flipping to the back
			Analytics.getInstance().trackEvent(R.string.event_viewed_terminology_rationale, mAnalyticsProperties);
		}

		// Update flash status
		if (FlashcardStatus.getInstance(mContext).unanswered != currentStatus) {
			// CurrentStatus is an answered status, update flashcard status
			updateFlashcardStatus(currentStatus);

			// Send event if tagging
			Analytics.getInstance().trackEvent(R.string.event_tagged_terminology, mAnalyticsProperties);

			// Notify callbacks listener of the current status
			mPagerNavigationCallbacks.flashcardColor(mIndex, currentStatus);

			// Reset flashcard's status
			resetFlashcard(mContext, (FlashcardAsset) mAsset, false);
		}
	}

	/**
	 * Hides the tip / instructions.
	 */
	@Override
	protected void hideTip() {
		Debug.v();

		if (mChildFragmentManager != null) {
			// Tips are added to card_view, not container, so this is where one is looked for.
			Fragment fragment = mChildFragmentManager.findFragmentById(R.id.card_view);
			if (fragment instanceof TipsDialog) {
				mChildFragmentManager.beginTransaction()
						.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
						.remove(fragment)
						.commitAllowingStateLoss();
			}
		}
	}

	@Override
	public void onClick(View view) {
		Debug.v();

		// Handle click
		int id = view.getId();
		if (id == R.id.text_improve_terminology) {
			improveThisTerminology();
		} else {
			// Let super handle the click
			super.onClick(view);
		}
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Debug.v(savedInstanceState);

		// Inflate the layout for this container
		mView = inflater.inflate(R.layout.fragment_terminology_container, container, false);

		// Setup click listeners
		mView.findViewById(R.id.text_improve_terminology).setOnClickListener(this);

		// Toggle the 'flipped' state so that flip() shows the current side again
		mFlipped = !mFlipped;
		flip(false, FlashcardStatus.getInstance(mContext).unanswered);

		return mView;
	}

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		Debug.v("loader: %d, data: %s", loader.getId(), data);

		// Check id
		int id = loader.getId();
		if (id == LOADER_FLASHCARD) {
			// Data of any other type is ignored, and no state changes.
			if (data instanceof FlashcardAsset) {
				// Save
				mAsset = (FlashcardAsset) data;

				// Add flashcard id to analytics properties
				addAnalyticsProperty(R.string.property_asset_id, String.valueOf(mAsset.getId()));

				// Add flashcard type to analytics properties
				addAnalyticsProperty(R.string.property_asset_type, String.valueOf(mAsset.getType()));

				// Reset flashcard's status
				resetFlashcard(mContext, (FlashcardAsset) mAsset, false);

				// Update views
				updateView(id);

				// Send viewed event if ready
				checkTerminologyReady();

				// Update options menu
				((Activity) mContext).invalidateOptionsMenu();
			}
		} else if (id == LOADER_CATEGORY) {
			if (data instanceof CategoryAsset) {
				// Save
				mCategoryAsset = (CategoryAsset) data;

				// Add category id to analytics properties
				addAnalyticsProperty(R.string.property_category_id, String.valueOf(mCategoryAsset.getId()));

				// Add category name to analytics properties
				addAnalyticsProperty(R.string.property_category_name, String.valueOf(mCategoryAsset.getName()));

				// Update action bar
				updateActionBar();

				// Update views
				updateView(id);

				// Send viewed event if ready
				checkTerminologyReady();

				// Update options menu
				((Activity) mContext).invalidateOptionsMenu();
			}
		} else {
			// Let super handle other loaders
			super.onLoadFinished(loader, data);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Check terminology
		checkTerminologyReady();

		// Start tip
		if (mHandler != null) {
			mHandler.postDelayed(mRunnableShowTip, TIP_DELAY_SHOW_TIME);
		}
	}

	@SuppressLint("ApplySharedPref")
	@Override
    protected void showTip() {
		Debug.v();

        // Tips are shown only while resumed, since the delayed runnable may fire after pause.
        if (!isResumed() || mChildFragmentManager == null) {
            return;
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);

        Fragment fragment = mChildFragmentManager.findFragmentById(R.id.container);
        if (fragment instanceof TerminologyFrontFragment) {
            Debug.v();

            // Check if tip has been shown
            String key = TerminologyFrontFragment.class.getSimpleName();
            boolean show = prefs.getBoolean(key, true);
            if (show) {
                // Save
                prefs.edit().putBoolean(key, false).commit();

                // Show tip
                showTip(R.drawable.ic_tips_hand_click, R.string.tips_tap_to_see_the_other_side);

                // Hide it
                mHandler.postDelayed(mRunnableHideTip, TIP_DELAY_HIDE_TIME);
            }
        } else if (fragment instanceof TerminologyBackFragment) {
            Debug.v();

            // Check if tip has been shown
            String key = TerminologyBackFragment.class.getSimpleName();
            boolean show = prefs.getBoolean(key, true);
            if (show) {
                // Save
                prefs.edit().putBoolean(key, false).commit();

                // Show tip
                showTip(R.drawable.ic_tips_tag, R.string.tips_select_a_tag_to_continue);

                // Hide it
                mHandler.postDelayed(mRunnableHideTip, TIP_DELAY_HIDE_TIME);
            }
        }
    }

	/**
	 * Shows a tip on the card view.
	 *
	 * @param imageResId image resource id to show in the tip.
	 * @param textResId string resource id to show in the tip.
	 */
	private void showTip(int imageResId, int textResId) {
		Debug.v();

		// Create dialog
		TipsDialog tipsFragment = TipsDialog.newInstance(imageResId, textResId);

		// Commit transaction
		if (mChildFragmentManager != null) {
			FragmentTransaction transaction = mChildFragmentManager.beginTransaction();
			transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			// The tip is laid over the card in card_view, with its own back stack entry, and
			// hideTip removes it.
			transaction.add(R.id.card_view, tipsFragment)
					.addToBackStack(null)
					.commitAllowingStateLoss();
		}
	}
}
