/*
 * Shows the discussion thread for one flashcard and lets the active user post to it. onCreate
 * resolves the flashcard from the navigation item's extra and builds the adapter. onCreateView
 * wires the input field, send button and list, and onActivityCreated starts the loader whose
 * result fills the adapter and toggles the empty view. Pull-to-refresh and a successful post both
 * rerun the loader through startLoading. Focusing the comment field animates it open with a send
 * button, and losing focus animates it closed.
 */
package com.qualadex.android.fragment;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.activity.BaseActivity;
import com.qualadex.android.adapter.DiscussionAdapter;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.dialog.CustomDialogFragment;
import com.qualadex.android.loader.DiscussionLoader;
import com.qualadex.android.model.DiscussionAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.network.NetworkClient;
import com.qualadex.android.network.Response;
import com.qualadex.android.network.StatusCode;
import com.qualadex.android.ui.ClearFocusEditText;
import com.qualadex.android.ui.RecyclerViewListDivider;

import java.util.ArrayList;
import java.util.HashMap;

public class DiscussionFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

	/**
	 * Id for the discussion loader; onCreateLoader and onLoadFinished branch on it.
	 */
	private final static int LOADER_DISCUSSION = 100;

	private View mInputHolder;
	private ClearFocusEditText mInputText;
	private Button mButtonSend;
	private View mDiscussionEmptyView;
	private RecyclerView mRecyclerView;
	private SwipeRefreshLayout mySwipeRefreshLayout;

	private FlashcardAsset mFlashcardAsset;
	private DiscussionAdapter mAdapter;
	/**
	 * Scrolls the list to newly inserted comments. It is registered in onResume and unregistered
	 * in onPause, so it is attached only while the fragment is resumed.
	 */
	private RecyclerView.AdapterDataObserver mAdapterObserver;

	public static DiscussionFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
		Debug.v();

		DiscussionFragment fragment = new DiscussionFragment();
		Bundle args = new Bundle();
		args.putParcelable("key_navigation_item_asset", navigationItemAsset);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Show the offline dialog with the provided context
	 * @param context Pass this in, so that when the displayed dialog is created, already has context it needs
	 */
	public static void showOfflineDialog(@NonNull Context context) {
		Debug.v();

		CustomDialogFragment dialog = new CustomDialogFragment.Builder(context)
				.setIcon(R.drawable.ic_alert)
				.setTitle(R.string.discussion_offline_dialog_title)
				.setSubTitle(R.string.discussion_offline_dialog_text)
				.setPositiveButton(R.string.got_it, null)
				.create();
		// The cast requires the context to be a FragmentActivity; the dialog is shown through its
		// support fragment manager, tagged with the dialog class's simple name.
		dialog.show(
				((FragmentActivity) context).getSupportFragmentManager(),
				CustomDialogFragment.class.getSimpleName()
		);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Debug.v();

		final Parcelable extra = mNavigationItemAsset.getExtraParcelable();

		// Only a FlashcardAsset extra yields a discussion; any other extra, or none, leaves
		// mFlashcardAsset null.
		if (extra instanceof FlashcardAsset) {
			FlashcardAsset item = (FlashcardAsset) extra;

			// A first lookup within the item's category is tried. When it returns null, the second
			// call differs only in its fifth flag.
			mFlashcardAsset = AssetHelper.loadFlashcard(mContext,
					item.getId(),
					item.getCategoryId(),
					true,
					false,
					false);
			if (mFlashcardAsset == null) {
				// Not in the category (a custom quiz's question): the flashcard by its id
				mFlashcardAsset = AssetHelper.loadFlashcard(mContext, item.getId(), item.getCategoryId(), true, true, false);
			}
		}

		// The adapter and observer exist only for a resolved flashcard, so later code checks
		// mFlashcardAsset or mAdapterObserver before touching them.
		if (mFlashcardAsset != null) {
			mAdapter = new DiscussionAdapter(mContext, mNavigationItemAsset);
			mAdapter.updateFlashcard(mFlashcardAsset);

			mAdapterObserver = new RecyclerView.AdapterDataObserver() {
				@Override
				public void onItemRangeInserted(int positionStart, int itemCount) {
					if (mRecyclerView != null) {
						// positionStart is the first new row, so a batch of inserted comments
						// scrolls to its top.
						mRecyclerView.smoothScrollToPosition(positionStart);
					}
				}
			};
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
		Debug.v();

		mView = inflater.inflate(R.layout.fragment_discussion, container, false);

		mySwipeRefreshLayout = mView.findViewById(R.id.swipe_refresh);
		mySwipeRefreshLayout.setOnRefreshListener(this);

		mInputHolder = mView.findViewById(R.id.text_input_holder);

		mButtonSend = mView.findViewById(R.id.button_send);
		mButtonSend.setOnClickListener(this);

		mInputText = mView.findViewById(R.id.input_comment);
		// Focus changes drive the expand and collapse animation in toggleCommentArea.
		mInputText.setOnFocusChangeListener((v, hasFocus) -> toggleCommentArea(hasFocus));

		mInputText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Send is enabled for any non-empty text, whitespace included, since isEmpty
				// checks only length; clearing the field after a post disables it again.
				mButtonSend.setEnabled(!TextUtils.isEmpty(s.toString()));
			}
		});

		mRecyclerView = mView.findViewById(R.id.recycler_view);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
		mRecyclerView.addItemDecoration(new RecyclerViewListDivider(mContext) {
			@Override
			protected boolean isIgnoreViewId(int id) {
				// Rows with this id are drawn without a divider.
				return id == R.id.ordered_response_answer_row;
			}
		});
		// mAdapter is null when no flashcard was resolved, which leaves the list without content.
		mRecyclerView.setAdapter(mAdapter);

		mDiscussionEmptyView = mView.findViewById(R.id.discussion_empty_holder);

		return mView;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Loading starts here, after onCreateView has set up the refresh layout that startLoading
		// shows.
		startLoading();
	}

	@Override
	public void onResume() {
		super.onResume();
		Debug.v();

		setToolbarTitle(mContext.getString(R.string.discussions));

		if (mAdapterObserver != null) {
			mAdapter.registerAdapterDataObserver(mAdapterObserver);
		}
	}

	@Override
	public Loader onCreateLoader(int id, Bundle args) {
		Debug.v();

		switch (id) {
			case LOADER_DISCUSSION:
				return new DiscussionLoader(mContext, mFlashcardAsset);

			default:
				return super.onCreateLoader(id, args);
		}
	}

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		int id = loader.getId();
		Debug.v("id: %d", id);

		switch (id) {
			case LOADER_DISCUSSION:
				stopLoading();
				ArrayList discussionQuestionAssets = (ArrayList) data;
				// An empty result shows the empty-state holder; any comments hide it.
				mDiscussionEmptyView.setVisibility(discussionQuestionAssets.size() > 0 ? View.GONE : View.VISIBLE);
				mAdapter.updateData(discussionQuestionAssets);
				break;

			default:
				super.onLoadFinished(loader, data);
				break;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		Debug.v();

		if (mAdapterObserver != null) {
			mAdapter.unregisterAdapterDataObserver(mAdapterObserver);
		}
	}

	@Override
	public void updateView(int id) {
		Debug.v();
	}

	@Override
	public void onRefresh() {
		Debug.v();

		startLoading();
	}

	@Override
	public void onClick(View view) {
		Debug.v();

		if (view.getId() == R.id.button_send) {
			submitComment();
		}
	}

	private void startLoading() {
		Debug.v();

		// Show the refresh indicator and reload the discussion
		if (mFlashcardAsset != null) {
			mySwipeRefreshLayout.setRefreshing(true);
			// restartLoader discards any earlier loader, so each call fetches fresh data. No
			// bundle is needed because the loader takes mFlashcardAsset directly.
			mLoaderManager.restartLoader(LOADER_DISCUSSION, null, this);
		}
	}

	private void stopLoading() {
		Debug.v();

		if (mFlashcardAsset != null) {
			mySwipeRefreshLayout.setRefreshing(false);
		}
	}

	private void submitComment() {
		String text  = mInputText.getText().toString();
		Debug.v("Submitted text: %s", text);

		// Don't press send button until the submit has finished
		mButtonSend.setEnabled(false);

		// Attempt to get the current user
		UserAsset userAsset = AssetHelper.loadUser(mContext, UserHelper.getActiveUser(mContext));

		// With no active user, nothing is sent and the send button stays disabled until the text
		// changes again, which re-enables it through the text watcher.
		if (userAsset != null) {
			// Create post for server
			DiscussionAsset postAsset = new DiscussionAsset();
			postAsset.setResourceType("flashcard");
			postAsset.setResourceId(mFlashcardAsset.getId());
			postAsset.setMessage(text);

			// Build the url
			String url = "https://api.example/api/v3/" + DiscussionAsset.class.getAnnotation(Api.class).path();

			// Send the post
			new NetworkClient.Builder(mContext)
					.setUrl(url)
					.setMethod(NetworkClient.Method.POST)
					.setRequestBody(postAsset.toString())
					.setUserAsset(userAsset)
					.setCallback(new NetworkClient.Callback() {
						@Override
						public void success(Response response) {
							Toast.makeText(mContext, R.string.comment_submitted, Toast.LENGTH_SHORT).show();

							// Hide keyboard
							Utils.hideKeyboard(mContext, mInputText);

							// Remove focus and clear text
							mInputText.clearFocus();
							// clearFocus above triggers toggleCommentArea(false), collapsing the
							// field. Setting null text then fires the watcher, which disables send
							// until new input arrives.
							mInputText.setText(null);

							// Fetch updated discussion data
							startLoading();
						}

						@Override
						public void failed(Response response) {
							// The entered text is kept on failure, so re-enabling send allows a
							// retry of the same comment.
							Debug.v();

							// Allow the send button to be pressed again
							mButtonSend.setEnabled(true);

							// 999 marks an offline request
							if (StatusCode.OFFLINE == response.status) {
								showOfflineDialog(mContext);
							} else {
								Toast.makeText(mContext, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
							}
						}
					})
					.buildAndExecute();

			// Analytics
			HashMap<String, String> properties = new HashMap<>();
			// The event is recorded outside the callback whenever a user is found, so it counts
			// the attempt whether or not the post succeeds.
			properties.put(mContext.getString(R.string.property_flashcard_id), String.valueOf(mFlashcardAsset.getId()));
			properties.put(mContext.getString(R.string.property_category_id), String.valueOf(mFlashcardAsset.getCategoryId()));

			Analytics.getInstance().trackEvent(R.string.event_added_comment, properties);
		}
	}

	/**
	 * Opening makes the holder white, raises the text size and shows three lines plus the send
	 * button; closing shrinks the field to one smaller line. Both heights are then animated from
	 * their current pixel size to the new target.
	 */
	private void toggleCommentArea(boolean hasFocus) {
		// Show/hide back button
		((BaseActivity) mContext).showHomeAsUp(!hasFocus);

		if (hasFocus) {
			mInputHolder.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));
			mInputText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_16));
			mInputText.setLines(3);
			mButtonSend.setVisibility(View.VISIBLE);
		} else {
			mInputText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_12));
			mInputText.setLines(1);
		}

		// Measuring at the current width with unspecified height gives the height the field needs
		// for its new text size and line count, before layout applies it.
		int widthSpec = View.MeasureSpec.makeMeasureSpec(mInputText.getWidth(), View.MeasureSpec.EXACTLY);
		int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

		mInputText.measure(widthSpec, heightSpec);

		final ViewGroup.LayoutParams inputLp = mInputText.getLayoutParams();
		int inputCurrentHeight = mInputText.getHeight();
		final int inputTargetHeight = mInputText.getMeasuredHeight();

		final ViewGroup.LayoutParams buttonLp = mButtonSend.getLayoutParams();
		int buttonCurrentHeight = mButtonSend.getHeight();
		// The button grows to the small-button height on focus and shrinks to 0 on blur; for
		// example, a 40 px button animates from 40 down to 0 when the field loses focus.
		final int buttonTargetHeight = hasFocus
				? getResources().getDimensionPixelSize(R.dimen.button_small_height)
				: 0;

		ValueAnimator inputAnimator = ValueAnimator.ofInt(inputCurrentHeight, inputTargetHeight);
		inputAnimator.addUpdateListener((animation) -> {
			inputLp.height = (int) animation.getAnimatedValue();

			// On collapse, once the target height is reached the tinted background returns and the
			// height reverts to WRAP_CONTENT, so the field is not left pinned at a fixed pixel
			// height.
			if (!hasFocus && inputLp.height == inputTargetHeight) {
				mInputHolder.setBackgroundColor(ContextCompat.getColor(mContext, R.color.accent_one_10_transparent));
				inputLp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			}

			mInputText.requestLayout();
		});

		ValueAnimator buttonAnimator = ValueAnimator.ofInt(buttonCurrentHeight, buttonTargetHeight);
		buttonAnimator.addUpdateListener((animation) -> {
			buttonLp.height = (int) animation.getAnimatedValue();

			mButtonSend.requestLayout();

			// The button is hidden only once its height has reached 0, so it stays visible while
			// it shrinks.
			if (!hasFocus && buttonLp.height == buttonTargetHeight) {
				mButtonSend.setVisibility(View.GONE);
			}
		});

		AnimatorSet animations = new AnimatorSet();
		// Both animators run in parallel with one shared duration, so the field and the button
		// change size together.
		animations.playTogether(inputAnimator, buttonAnimator);
		animations.setDuration(getResources().getInteger(R.integer.animation_duration));
		animations.start();
	}
}
