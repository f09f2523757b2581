/*
 * Turns a list of user certification assets into RecyclerView cards, with a different layout for
 * each certification state: unstarted, in progress or completed. setData replaces the list, totals
 * the available questions across in-progress and completed items, and triggers a full rebind.
 * onCreateViewHolder picks the layout from the state code that getItemViewType returns, and each
 * holder's bind reads its item from mData at its current adapter position. The constructor reads
 * the card title font size and the expiry of a paid subscription once, and every bind uses them.
 * Tapping a card opens the certification screen, shows a web-only message, or, for unstarted
 * items, shows a contact dialog.
 */
package com.qualadex.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.annotation.UserCertificationState;
import com.qualadex.android.dialog.CustomDialogFragment;
import com.qualadex.android.model.App;
import com.qualadex.android.model.Asset;
import com.qualadex.android.model.CertificationAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.UserCertificationAsset;
import com.qualadex.android.ui.ProgressRing;
import com.samskivert.mustache.Mustache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.commons.lang3.time.DateFormatUtils;

public class HomeSectionUserCertificationsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context mContext;

    private final LayoutInflater mLayoutInflater;

    /**
     * Every element must be a UserCertificationAsset, because getItemViewType, setData and each
     * bind cast elements to that type without checking.
     */
    private ArrayList<Asset> mData = new ArrayList<>();

    /**
     * Stays 0 when there is no paid, non-trial subscription, and getNextDeliveryText treats 0 as
     * no expiry.
     */
    private long mSubscriptionExpiresAt;

    /**
     * Recomputed by each setData call; unstarted certifications are not counted.
     */
    private int mNumberOfAvailableQuestions = 0;

    /**
     * Passed to TextView.setTextSize(float), which reads the value as scaled pixels. The default
     * therefore divides the text_size_16 pixel dimension by the display density: a 32 px dimension
     * at density 2.0 becomes 16.
     */
    private float mCardTitleFontSize;

    public HomeSectionUserCertificationsAdapter(@NonNull Context context) {
        Debug.v();
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);

        // Fetch style settings.
        float defaultCardTitleFontSize = mContext.getResources().getDimension(R.dimen.text_size_16) / mContext.getResources().getDisplayMetrics().density;
        // A product variable, when present, overrides the dimension-based default.
        mCardTitleFontSize = AssetHelper.loadProductVar(context, mContext.getString(R.string.card_title_font_size), defaultCardTitleFontSize);

        // Save reference to the non-trial subscription, if one exists.
        final PurchaseOrderAsset activeSubscription = UserHelper.getUpgradeStatus(context).highestNonTrialActivePurchaseOrder;
        // A free order leaves the expiry at 0, so delivery dates are never compared against it.
        if (activeSubscription != null && !activeSubscription.isFree()) {
            mSubscriptionExpiresAt = activeSubscription.getPurchaseReceipt().getExpiresAt();
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The certification state doubles as the view type, so its values must match the cases
        // handled in onCreateViewHolder.
        final UserCertificationAsset certification = (UserCertificationAsset) mData.get(position);
        return certification.getUserCertificationState();
    }

    public int getNumberOfAvailableQuestions() {
        return mNumberOfAvailableQuestions;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Debug.v("position: %d", position);
        // The fallback holder does not implement ViewHolderBinder, so nothing is bound for items
        // with an unrecognised state.
        if (holder instanceof ViewHolderBinder) {
            ((ViewHolderBinder) holder).bind();
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, final int viewType) {
        View itemView;
        switch (viewType) {
            case UserCertificationState.UNSTARTED:
                itemView = mLayoutInflater.inflate(R.layout.home_section_user_certification_unstarted, viewGroup, false);
                return new UnstartedViewHolder(itemView);
            case UserCertificationState.IN_PROGRESS:
                itemView = mLayoutInflater.inflate(R.layout.home_section_user_certification_in_progress, viewGroup, false);
                return new InProgressViewHolder(itemView);
            case UserCertificationState.COMPLETED:
                itemView = mLayoutInflater.inflate(R.layout.home_section_user_certification_completed, viewGroup, false);
                return new CompletedViewHolder(itemView);
        }
        // Any state other than the three handled ones gets an empty placeholder view instead of an
        // inflated card.
        return new RecyclerView.ViewHolder(new View(mContext)) {
        };
    }

    public void setData(@NonNull ArrayList<Asset> data) {
        Debug.v();
        // The caller's list is stored by reference, and the running total below is rebuilt from
        // it.
        mData = data;

        // Update number of available questions.
        int numberOfAvailableQuestions = 0;
        // Example: an in-progress item with 3 available questions, a completed item with 2 and an
        // unstarted item with 5 give a total of 5.
        for (Asset asset : mData) {
            final UserCertificationAsset certification = (UserCertificationAsset) asset;
            switch (certification.getUserCertificationState()) {
                case UserCertificationState.IN_PROGRESS:
                case UserCertificationState.COMPLETED:
                    numberOfAvailableQuestions += certification.getAvailableQuestions().size();
                    break;
            }
        }
        mNumberOfAvailableQuestions = numberOfAvailableQuestions;

        // Rebinds every row, because the whole list may have been replaced.
        notifyDataSetChanged();
    }

    class UnstartedViewHolder extends RecyclerView.ViewHolder implements ViewHolderBinder {
        TextView title;

        UnstartedViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
        }

        @Override
        public void bind() {
            // The position is read at bind time; the click lambda below shadows the title field
            // with a local string.
            final UserCertificationAsset userCertification = (UserCertificationAsset) mData.get(getAdapterPosition());
            setCertificationTitle(title, userCertification);
            itemView.setOnClickListener(v -> {
                // Title and message come from product variables, with string resources as
                // fallbacks; the fallback message includes the product's email address.
                String title = AssetHelper.loadProductVar(
                        mContext,
                        mContext.getString(R.string.certification_locked_alert_title),
                        mContext.getString(R.string.your_certifications_not_registered)
                );
                String message = AssetHelper.loadProductVar(
                        mContext,
                        mContext.getString(R.string.certification_locked_alert_subtitle),
                        mContext.getString(R.string.for_assistance_contact_us_x, App.getInstance(mContext).getProductEmail())
                );

                AlertDialog dialog = new AlertDialog.Builder(mContext)
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButton(R.string.contact_us, (dialogInterface, i) -> {
                            String appTitle = App.getInstance(mContext).getProductName();
                            // mContext must be an Activity here, or the cast throws when the
                            // contact button is pressed.
                            new Utils.SupportEmailIntentBuilder((Activity) mContext)
                                    .setSubject(mContext.getString(R.string.register_certifications, appTitle))
                                    .setBody(mContext.getString(R.string.need_assistance_registering_certifications, appTitle))
                                    .startIntent();
                        }).create();

                dialog.show();
            });
        }
    }

    class InProgressViewHolder extends RecyclerView.ViewHolder implements ViewHolderBinder {
        TextView title;
        TextView nextDelivery;
        ProgressRing progressRing;
        TextView progressNumber;
        TextView notificationText;

        InProgressViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            nextDelivery = itemView.findViewById(R.id.next_delivery);
            progressRing = itemView.findViewById(R.id.progress_ring);
            progressNumber = itemView.findViewById(R.id.progress_number);
            notificationText = itemView.findViewById(R.id.notification_text);
        }

        @Override
        public void bind() {
            final UserCertificationAsset userCertification = (UserCertificationAsset) mData.get(getAdapterPosition());
            setCertificationTitle(title, userCertification);
            // A delivery date of 0 hides the line, though its text is still set below.
            nextDelivery.setVisibility(userCertification.getNextQuestionsDeliveryDate() == 0 ? View.GONE : View.VISIBLE);
            nextDelivery.setText(getNextDeliveryText(userCertification));
            // Sets the ring's starting value to zero before the new progress is applied on each
            // bind.
            progressRing.setInitialValue(0);
            progressRing.setProgress(getProgress(userCertification));
            progressNumber.setText(getProgressText(userCertification));
            setNotificationView(notificationText, userCertification);
            // The listener captures the item from this bind, so a recycled holder opens its newly
            // bound certification.
            itemView.setOnClickListener(v -> openUserCertification(userCertification));
        }
    }

    class CompletedViewHolder extends RecyclerView.ViewHolder implements ViewHolderBinder {
        TextView title;
        TextView progressNumber;
        TextView notificationText;
        TextView nextDelivery;

        CompletedViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            progressNumber = itemView.findViewById(R.id.progress_number);
            notificationText = itemView.findViewById(R.id.notification_text);
            nextDelivery = itemView.findViewById(R.id.next_delivery);
        }

        @Override
        public void bind() {
            final UserCertificationAsset userCertification = (UserCertificationAsset) mData.get(getAdapterPosition());
            setCertificationTitle(title, userCertification);
            progressNumber.setText(getProgressText(userCertification));
            setNotificationView(notificationText, userCertification);
            // Show the delivery indicator only when a delivery date is set.
            if (userCertification.getNextQuestionsDeliveryDate() != 0) {
                nextDelivery.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        ContextCompat.getDrawable(mContext, R.drawable.ic_delivery_text_primary),
                        null,
                        null,
                        null
                );
                nextDelivery.setCompoundDrawablePadding(mContext.getResources().getDimensionPixelSize(R.dimen.global_padding_small));
            } else {
                // Holders are recycled, so an icon set by an earlier bind must be cleared here.
                nextDelivery.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
            }
            nextDelivery.setText(getNextDeliveryText(userCertification));
            itemView.setOnClickListener(v -> openUserCertification(userCertification));
        }
    }

    /**
     * Resolves one of three texts. A date of 0 gives the extended message. A set expiry earlier
     * than the delivery date gives the expiring-soon message. Otherwise the date is formatted as
     * weekday, month and day, such as "Tuesday, Mar 5". Both values are compared as the same
     * millisecond timestamps that DateFormatUtils expects.
     */
    private String getNextDeliveryText(@NonNull UserCertificationAsset asset) {
        if (asset.getNextQuestionsDeliveryDate() == 0) {
            return mContext.getString(R.string.certification_extended);
        } else if (mSubscriptionExpiresAt != 0 && mSubscriptionExpiresAt < asset.getNextQuestionsDeliveryDate()) {
            // Check if question delivery date falls after subscription expires date.
            return mContext.getString(R.string.subscription_expiring_soon);
        } else {
            // Formatting in UTC keeps the shown day from shifting with the device time zone; only
            // the names follow the default locale.
            return DateFormatUtils.format(
                    asset.getNextQuestionsDeliveryDate(),
                    "EEEE, MMM d",
                    TimeZone.getTimeZone("UTC"),
                    Locale.getDefault()
            );
        }
    }

    /**
     * Returns a percentage: 6 earned of 8 required gives 75. A requirement of 0 or less returns 0
     * instead of dividing, and results above 100 are not clamped.
     */
    private float getProgress(@NonNull UserCertificationAsset asset) {
        CertificationAsset certification = asset.getCertificationAsset();
        float progress;
        if (certification.getMinimumCreditsRequired() > 0) {
            progress = (float) asset.getNumberOfEarnedCredits() / certification.getMinimumCreditsRequired() * 100;
        } else {
            progress = 0;
        }
        return progress;
    }

    /**
     * Fills progress_x_x with the raw counts, for example "6" and "8", rather than the percentage.
     */
    private String getProgressText(@NonNull UserCertificationAsset asset) {
        CertificationAsset certification = asset.getCertificationAsset();
        return mContext.getResources().getString(
                R.string.progress_x_x,
                String.valueOf(asset.getNumberOfEarnedCredits()),
                String.valueOf(certification.getMinimumCreditsRequired())
        );
    }

    private void openUserCertification(@NonNull UserCertificationAsset userCertification) {
        Debug.v();
        // Web-only certifications show a message instead of navigating. Any other certification
        // opens the internal certification screen.
        if (userCertification.getCertificationAsset().isWebOnly()) {
            // Fetch title from app config.
            String title = AssetHelper.loadProductVar(
                    mContext,
                    mContext.getString(R.string.web_only_certification_message),
                    mContext.getString(R.string.web_only_cert_message_default)
            );
            // Create mustache template map.
            HashMap<String, Object> mustacheMap = new HashMap<>();
            // The template may reference {{certificate_number}}, which is replaced with this
            // certification's number.
            mustacheMap.put("certificate_number", userCertification.getCertificationAsset().getCertificateNumber());
            // Compile mustache template.
            title = Mustache.compiler().compile(title).execute(mustacheMap);

            new CustomDialogFragment.Builder(mContext).setTitle(title).setPositiveButton(android.R.string.ok, null).create().show();
        } else {
            NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
            navigationItemAsset.setName(userCertification.getCertificationAsset().getDisplayName());
            // FragmentFactory uses the destination key and the user certification id to choose and
            // load the screen; mContext must be an Activity for the cast below.
            navigationItemAsset.setNavigationDestination("internal_user_certification");
            navigationItemAsset.setResourceId(userCertification.getId());
            FragmentFactory.setFragment((Activity) mContext, navigationItemAsset);
        }
    }

    private void setCertificationTitle(@NonNull TextView view, @NonNull UserCertificationAsset userCertification) {
        // The size is reapplied on every bind, so recycled views always use the configured size.
        view.setTextSize(mCardTitleFontSize);
        view.setText(userCertification.getCertificationAsset().getDisplayNameAsSpanned());
    }

    private void setNotificationView(@NonNull TextView view, @NonNull UserCertificationAsset userCertification) {
        Debug.v();
        int availableQuestions = userCertification.getAvailableQuestions().size();
        // The count badge is hidden when no questions are available, though its text is still set
        // to "0".
        view.setVisibility(availableQuestions > 0 ? View.VISIBLE : View.GONE);
        view.setText(String.valueOf(availableQuestions));
    }
}
