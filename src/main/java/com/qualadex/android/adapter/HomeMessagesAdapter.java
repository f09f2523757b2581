/*
 * Supplies the pages of a home-screen ViewPager: an optional trial banner first, then
 * message-center messages, capped at MAX_ITEMS pages in total. updateMessages replaces the message
 * list, the upgrade status and the banner flag together, then calls notifyDataSetChanged. Because
 * getItemPosition returns POSITION_NONE, every page is rebuilt after that call. instantiateItem
 * builds the trial view for position 0 when the flag is set; otherwise it maps the position back
 * into the message list. Tapping the banner opens the upgrade screen with a purchase order and a
 * source string chosen by trial state, and tapping a message opens that message.
 */
package com.qualadex.android.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.MessageHelper;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.UserUtils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.ui.TrialTimer;
import com.squareup.picasso.Picasso;
import com.urbanairship.messagecenter.Message;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public class HomeMessagesAdapter extends PagerAdapter {

/**
 * Upper bound applied in getCount, so later messages are never paged to. For example, a banner
 * plus 5 messages gives 6, which is clamped to 4, so only the first three messages appear.
 */
public static final int MAX_ITEMS = 4;

private LayoutInflater mLayoutInflater;
private Context mContext;
private NavigationItemAsset mNavigationItemAsset;
private boolean mHasTrialHeaderMessage;
private ArrayList<Message> mMessages = new ArrayList<>();
/**
 * Empty placeholder until updateMessages runs. The banner flag starts false, so
 * getTrialMessageView does not read this default before the first update.
 */
private UserHelper.UpgradeStatus mUpgradeStatus = new UserHelper.UpgradeStatus();

public HomeMessagesAdapter(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset) {
	Debug.v();

	mContext = context;
	mNavigationItemAsset = navigationItemAsset;

	mLayoutInflater = LayoutInflater.from(mContext);
}

@Override
public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
	return view == object;
}

@Override
@NonNull
public Object instantiateItem(@NonNull ViewGroup container, int position) {
	Debug.v("position: %d", position);
	View view;

	// Position 0 is reserved for the banner only while the flag is set; every other position is a
	// message.
	if (mHasTrialHeaderMessage && position == 0) {
		view = getTrialMessageView(container);
	} else {
		view = getMessageView(container, position);
	}

	container.addView(view);

	return view;
}

private View getTrialMessageView(ViewGroup container) {
	Debug.v();
	View trialMessageView = mLayoutInflater.inflate(R.layout.home_trial_message, container, false);
	TextView titleTextView = trialMessageView.findViewById(R.id.trial_message_title);
	TextView offerTextView = trialMessageView.findViewById(R.id.trial_message_details);
	Button trialMessageButton = trialMessageView.findViewById(R.id.cta_button);

	Context context = mContext;
	// Locals captured by the lambda must be effectively final, so these atomic holders let the
	// switch below change the purchase order and the source after creation. The click listener
	// then reads whatever was set last.
	AtomicReference<PurchaseOrderAsset> latestTrialPurchaseOrderAtomicReference = new AtomicReference<>();
	// Source for a status matching neither case below.
	final AtomicInteger sourceAtomicInt = new AtomicInteger(R.string.property_upgrade_screen_source_home_screen_trial_view);
	// The name and its ", " separator are filled in together. Without a first name, the formatted
	// argument is an empty string rather than a dangling separator.
	String userName = "";
	String nameDelimiter = "";
	final UserAsset user = AssetHelper.loadUser(context, UserHelper.getActiveUser(mContext));

	if (null != user && !TextUtils.isEmpty(user.getFirstName())) {
		nameDelimiter = ", ";
		userName = user.getFirstName();
	}

	final boolean isTieredPricing = "Tiered Pricing".equals(mUpgradeStatus.type);

	titleTextView.setContentDescription(mUpgradeStatus.status.name());

	switch (mUpgradeStatus.status) {
	case TRIAL_ACTIVE:
		sourceAtomicInt.set(R.string.property_upgrade_screen_source_home_screen_trial_countdown_view);
		trialMessageView.setBackgroundResource(R.drawable.home_trial_active_background);
		titleTextView.setText(context.getString(R.string.welcome_xx, nameDelimiter + userName));

		PurchaseOrderAsset latestTrialActivePurchaseOrder = mUpgradeStatus.highestTrialActivePurchaseOrder;

		// The countdown, expiry text and button label are set only when a receipt exists.
		// Otherwise those views keep their layout defaults.
		if (null != latestTrialActivePurchaseOrder && null != latestTrialActivePurchaseOrder.getPurchaseReceipt()) {
			long trialExpiration = latestTrialActivePurchaseOrder.getPurchaseReceipt().getExpiresAt();

			String productName = latestTrialActivePurchaseOrder.getName();
			TrialTimer trialTimer = trialMessageView.findViewById(R.id.trial_timer);
			String trialDateFormat = "EEEE, MMM dd 'at' hh:mm aa";

			trialTimer.setContentDescription(String.valueOf(trialExpiration));
			trialTimer.setVisibility(View.VISIBLE);
			// When the countdown reaches zero, the activity is reset so the screen reflects the
			// expired state.
			trialTimer.setOnFinishedListener(() -> UserUtils.resetActivity(mContext));
			trialTimer.startCountDownTimer(trialExpiration);

			DateFormat formatter = new SimpleDateFormat(trialDateFormat, Locale.getDefault());
			String formattedExpiration = formatter.format(new Date(trialExpiration));

			// Tiered pricing names the product in the message; other types use the generic text.
			String trialMessage = isTieredPricing ? context.getString(R.string.free_trial_of_x_ends_at, productName, formattedExpiration) : context
				.getString(R.string.free_trial_ends_at, formattedExpiration);

			offerTextView.setText(trialMessage);
			trialMessageButton.setText(isTieredPricing ? context.getString(R.string.purchase_x_now, productName) : context.getString(R.string.subscribe_now));
		}

		// Stored even when null, in which case the upgrade screen receives a null purchase order.
		latestTrialPurchaseOrderAtomicReference.set(latestTrialActivePurchaseOrder);

		// Check for Trial Started dialog.
		UserHelper.checkForTrialStartedDialog(mContext, mNavigationItemAsset, mUpgradeStatus);
		break;
	case TRIAL_EXPIRED:
		sourceAtomicInt.set(R.string.property_upgrade_screen_source_home_screen_trial_expired_view);
		PurchaseOrderAsset latestTrialExpiredPurchaseOrder = mUpgradeStatus.latestTrialExpiredPurchaseOrder;
		latestTrialPurchaseOrderAtomicReference.set(latestTrialExpiredPurchaseOrder);
		trialMessageView.setBackgroundResource(R.drawable.home_trial_ended_background);
		titleTextView.setPadding(0, mContext.getResources().getDimensionPixelSize(R.dimen.margin_20), 0, 0);
		titleTextView.setText(context.getString(R.string.your_free_trial_has_ended, nameDelimiter + userName));
		// A missing expired order falls back to an empty product name instead of throwing.
		trialMessageButton.setText(isTieredPricing ? context.getString(R.string.purchase_x_now, null != latestTrialExpiredPurchaseOrder ? latestTrialExpiredPurchaseOrder.getName
			() : "") : context.getString(R.string.subscribe_now));
		offerTextView.setPadding(0, 0, 0, mContext.getResources().getDimensionPixelSize(R.dimen.margin_18));
		offerTextView.setText(AssetHelper.loadProductVar(context, context.getString(R.string.trial_expired_offer_text), context.getString(R.string.unlock_access)));

		// Show Trial Expired dialog?
		UserHelper.showTrialExpired(mContext, container, mUpgradeStatus.latestTrialExpiredPurchaseOrder);
		break;
	default:
		break;
	}

	// Attached for every status, including the default case, where the order is null and the
	// source is the generic trial-view string.
	trialMessageButton.setOnClickListener(v -> {
		Debug.v("navigationItem: %s", mNavigationItemAsset);
		FragmentFactory.showUpgradeScreen(context, latestTrialPurchaseOrderAtomicReference.get(), context.getString(sourceAtomicInt.get()), null);

		Analytics.getInstance().trackEvent(R.string.event_tapped_on_upgrade);
	});

	return trialMessageView;
}

private View getMessageView(ViewGroup container, int position) {
	Debug.v();
	// The banner shifts message indexes by one. With the banner, pager position 2 reads mMessages
	// index 1; without it, position 2 reads index 2.
	int modifiedPosition = mHasTrialHeaderMessage ? position - 1 : position;

	Message message = mMessages.get(modifiedPosition);

	View messageView = mLayoutInflater.inflate(R.layout.home_message_item, container, false);

	TextView titleTextView = messageView.findViewById(R.id.title_text_view);
	ImageView mediaImageView = messageView.findViewById(R.id.media_image_view);

	titleTextView.setText(message.getTitle());

	String imageUrl = null;
	Map<String, String> extras = message.getExtras();

	// Messages without extras, or without an "image_url" key, leave imageUrl null.
	if (null != extras) {
		imageUrl = extras.get("image_url");
	}

	Debug.v("imageUrl: %s", imageUrl);

	if (TextUtils.isEmpty(imageUrl)) {
		// Clears the image so the view shows no stale picture when the message has no URL.
		mediaImageView.setImageDrawable(null);
	} else {
		Picasso.get()
			.load(imageUrl)
			.into(mediaImageView);
	}

	messageView.setOnClickListener(v -> MessageHelper.openMessage(mContext, message, R.string.event_viewed_message));

	return messageView;
}

@Override
public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
	// The object is the View returned by instantiateItem, matching the identity check in
	// isViewFromObject.
	container.removeView((View) object);
}

@Override
public int getCount() {
	// The banner counts as one extra page. For example, 2 messages with the banner gives 3.
	int count = mHasTrialHeaderMessage ? mMessages.size() + 1 : mMessages.size();

	if (count > MAX_ITEMS) {
		count = MAX_ITEMS;
	}

	return count;
}

public void updateMessages(@NonNull ArrayList<Message> messages, @NonNull UserHelper.UpgradeStatus upgradeStatus, boolean hasTrialHeaderMessage) {
	Debug.v();

	mMessages = messages;
	mUpgradeStatus = upgradeStatus;
	mHasTrialHeaderMessage = hasTrialHeaderMessage;

	// Combined with POSITION_NONE, this makes the pager destroy and re-instantiate every visible
	// page, so banner and message changes both show.
	notifyDataSetChanged();
}

@Override
public int getItemPosition(@NonNull Object object) {
	// Trigger changes after notifyDataSetChanged()
	return POSITION_NONE;
}

public boolean hasTrialHeaderMessage() {
	return mHasTrialHeaderMessage;
}

}
