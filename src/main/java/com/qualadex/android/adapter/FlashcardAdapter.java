/*
 * Builds a RecyclerView list that shows one flashcard: position 0 is the question, the middle
 * positions are its answer rows, and an optional last position is a footer. The question type
 * string on mFlashcardAsset picks the answer holder class at creation and the setup method at
 * binding, so both switches must agree. updateFlashcard and updateCategory bring in new data;
 * mIsSata, computed in updateFlashcard, chooses checkbox or radio icons and the select-all hint.
 * Answer taps and typed entries are written back to the flashcard's answers or state object, and
 * then updateSubmitButtonState is called. The package-private render and setup hooks are empty
 * here, and subclasses fill them to draw status, review marks and hotspot overlays.
 */
package com.qualadex.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.MediaHelper;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.dialog.CaseDialogFragment;
import com.qualadex.android.dialog.DrawDialogFragment;
import com.qualadex.android.model.AnswerAsset;
import com.qualadex.android.model.AnswerNumericEntry;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.CaseAsset;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.HotspotAsset;
import com.qualadex.android.model.ImageAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.ui.AnswerButtonType;
import com.qualadex.android.ui.AssetAssociationFlexboxLayout;
import com.qualadex.android.ui.ContentSmartView;
import com.qualadex.android.ui.QuestionTimer;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public abstract class FlashcardAdapter extends BaseRecyclerViewAdapter {

    /**
     * View type ids for rows. getItemViewType in this class returns only TYPE_QUESTION,
     * TYPE_ANSWER and TYPE_FOOTER.
     */
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_QUESTION_STATUS = 1;
    public static final int TYPE_TOGGLE_QUESTION = 2;

    public static final int TYPE_QUESTION = 3;
    public static final int TYPE_ANSWER = 4;
    public static final int TYPE_EXPLANATION = 5;
    public static final int TYPE_DISCUSSION_ITEM = 6;
    public static final int TYPE_FOOTER = 7;

    /**
     * Appended index + 1 times to build the row label passed to the blank_text_completion_header
     * string, so row 0 gets one copy and row 2 gets three.
     */
    private final static String INSERT_BLANK_TEXT_COMPLETION_ASTERISK = "i";

    // User settings
    private boolean mUsesMultipleChoiceLetters;

    /**
     * Shared with subclasses. The click handlers cast it to FragmentActivity for the case and
     * scratch pad dialogs and to Activity for exhibits, so it must be such an activity.
     */
    Context mContext;
    /**
     * Created once from mContext and used for every row, attachment view and blank text cell this
     * adapter inflates.
     */
    LayoutInflater mLayoutInflater;

    /**
     * Starts as an empty FlashcardAsset until updateFlashcard replaces it. Every count, create and
     * bind reads whichever instance is current.
     */
    FlashcardAsset mFlashcardAsset = new FlashcardAsset();
    /**
     * Only gates the scratch pad button and is replaced through updateCategory.
     */
    private CategoryAsset mCategoryAsset = new CategoryAsset();
    /**
     * The button from the last bound question row, kept so updateCategory can apply a new category
     * to it. It is null until a question row has been bound.
     */
    private View mScratchPadButton;

    /**
     * True when the card allows several selections. It is set in updateFlashcard and read when
     * binding the question hint and the answer icons.
     */
    boolean mIsSata;

    /**
     * The answer-letters setting is read only once here, so a later change to it shows only in a
     * new adapter instance.
     */
    FlashcardAdapter(@NonNull Context context) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);

        // Load user's "Answer Choices as Letters" setting
        mUsesMultipleChoiceLetters = AssetHelper.loadProductVar(mContext, mContext.getString(R.string.uses_answer_choice_letters), false);
    }

    /*
     * Overridable
     */
    int getAnswersItemOffset() {
        // Number of rows before the first answer. Position minus this offset gives the answer
        // index, so with the default of 1, position 1 binds answer 0.
        return 1;
    }

    /**
     * When true, getItemCount reserves one last row, and getItemViewType maps that row to
     * TYPE_FOOTER.
     */
    boolean hasFooterView() {
        return true;
    }

    /**
     * Returns the number of answer rows, which can differ from the number of answers. Hotspot
     * always uses one row. Blank Text Completion packs getBlankTextColumns answers into each row,
     * so 6 answers in 3 columns give 2 rows, and integer division drops any remainder.
     */
    int getAnswersItemCount() {
        String type = mFlashcardAsset.getQuestionType();
        switch (type) {
            case "Hotspot":
                return 1;
            case "Blank Text Completion":
                return mFlashcardAsset.getAnswers().size() / mFlashcardAsset.getBlankTextColumns();
            case "Numeric Entry":
            case "Fractional Numeric Entry":
                // Numeric types still get one row per answer when more than one exists; the only
                // effect is a logged warning.
                if (mFlashcardAsset.getAnswers().size() > 1) {
                    Debug.w("Question type does not support multiple answers");
                }
                return mFlashcardAsset.getAnswers().size();
            default:
                return mFlashcardAsset.getAnswers().size();
        }
    }

    /**
     * Hook called from setupMultipleChoiceAnswers with "selected" or "unselected" after the
     * selection state is applied; empty here.
     */
    void setAnswerStatusTag(@NonNull ImageView answerSelectedView, int position, int offset, String tagValue) {

    }

    /**
     * Hook called after the row's selection state is set and before its answer content is set;
     * empty here.
     */
    void renderMultipleChoiceAnswers(@NonNull MultipleChoiceAnswerHolder holder, @NonNull AnswerAsset assetAnswer, int position, int offset) {

    }

    /**
     * Hook for the status icon of an ordered response row, called after the row's content is set;
     * empty here.
     */
    void renderOrderedResponseAnswers(@NonNull ImageView answerStatusView, int position, int offset) {

    }

    /**
     * Hook called with the first answer's numeric entry after the unit label is filled; empty
     * here.
     */
    void renderNumericEntryAnswer(@NonNull NumericEntryAnswerHolder holder, AnswerNumericEntry answerAsNumericEntry) {

    }

    /**
     * Hook called after any saved numerator and denominator have been restored; empty here.
     */
    void renderFractionNumericEntryAnswer(@NonNull FractionNumericEntryAnswerHolder holder) {

    }

    /**
     * Hook called from setupQuestionHolder right after the question text and the select-all hint
     * are set; empty here.
     */
    void renderQuestion(@NonNull QuestionHolder holder) {

    }

    /**
     * Called after each blank text completion pick and after each numeric or fraction edit; empty
     * here.
     */
    void updateSubmitButtonState() {

    }

    /*
     * RecyclerView.Adapter
     */
    @Override
    public int getItemCount() {
        // NOTE: Each answer is treated as a separate item
        return getAnswersItemCount() + 1 + (hasFooterView() ? 1 : 0);
    }

    /**
     * getItemCount adds one question row, plus one footer row when hasFooterView is true, to
     * getAnswersItemCount. With 4 answer rows and a footer the list has 6 items: position 0 is the
     * question, 5 is the footer, and 1 to 4 are answers.
     */
    @Override
    public int getItemViewType(int position) {
        int type;
        if (position == 0) {
            type = TYPE_QUESTION;
        } else if (position == getItemCount() - 1) {
            type = TYPE_FOOTER;
        } else {
            type = TYPE_ANSWER;
        }
        return type;
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case TYPE_QUESTION:
                viewHolder = new QuestionHolder(mLayoutInflater.inflate(R.layout.flashcard_question, parent, false));
                break;
            case TYPE_ANSWER:
                viewHolder = createAnswerViewHolder(parent);
                break;
            case TYPE_FOOTER:
                viewHolder = new FooterHolder(mLayoutInflater.inflate(R.layout.flashcard_footer, parent, false));
                break;
        }

        // Each created holder is tracked through a WeakReference in mWeakReferenceViewHolders, so
        // this list does not by itself keep recycled holders alive.
        mWeakReferenceViewHolders.add(new WeakReference<>(viewHolder));

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the holder's view type. Answer rows are bound with the offset from
        // getAnswersItemOffset, and footer rows need no binding.
        int viewType = holder.getItemViewType();
        switch (viewType) {
            case TYPE_QUESTION:
                setupQuestionHolder((QuestionHolder) holder);
                break;
            case TYPE_QUESTION_STATUS:
                // Ignore
                break;
            case TYPE_ANSWER:
                setupAnswerViewHolder(holder, position, getAnswersItemOffset());
                break;
            case TYPE_FOOTER:
                // Ignore
                break;
        }
    }

    /*
     * Internal
     */
    private RecyclerView.ViewHolder createAnswerViewHolder(ViewGroup parent) {
        // All answer types share TYPE_ANSWER, so the holder class comes from the question type at
        // creation time. setupAnswerViewHolder later casts by the question type at bind time, so
        // both switches must list the same cases. Numeric holders receive selectable as true only
        // when this is a FlashcardFrontAdapter, and that decides whether their text watchers are
        // attached.
        RecyclerView.ViewHolder viewHolder;
        String type = mFlashcardAsset.getQuestionType();
        switch (type) {
            case "Blank Text Completion":
                viewHolder = new BlankTextCompletionAnswerHolder(mLayoutInflater.inflate(R.layout.flashcard_blank_text_completion_row, parent, false), mFlashcardAsset.getBlankTextColumns());
                break;
            case "Ordered Response":
                viewHolder = new OrderedResponseAnswerHolder(mLayoutInflater.inflate(R.layout.flashcard_ordered_response_answer_row, parent, false));
                break;
            case "Numeric Entry":
                viewHolder = new NumericEntryAnswerHolder(mLayoutInflater.inflate(R.layout.flashcard_numeric_entry, parent, false), this instanceof FlashcardFrontAdapter);
                break;
            case "Fractional Numeric Entry":
                viewHolder = new FractionNumericEntryAnswerHolder(mLayoutInflater.inflate(R.layout.flashcard_fraction_entry, parent, false), this instanceof FlashcardFrontAdapter);
                break;
            case "Hotspot":
                viewHolder = new HotSpotHolder(mLayoutInflater.inflate(R.layout.flashcard_hotspot_answer, parent, false));
                break;
            case "Multiple Choice":
            case "Single Correct SATA":
            // Unknown types fall back to the multiple choice row, the same fallback
            // setupAnswerViewHolder uses, so the cast there matches.
            default:
                viewHolder = new MultipleChoiceAnswerHolder(mLayoutInflater.inflate(R.layout.flashcard_multiple_choice_answer_row, parent, false));
                break;
        }
        return viewHolder;
    }

    private void setupAnswerViewHolder(RecyclerView.ViewHolder holder, int position, int offset) {
        String type = mFlashcardAsset.getQuestionType();
        switch (type) {
            case "Blank Text Completion":
                // Blank text rows accept taps only on a FlashcardFrontAdapter; on other adapters
                // they show correct and incorrect marks instead.
                setupBlankTextCompletionAnswers((BlankTextCompletionAnswerHolder) holder, position, offset, this instanceof FlashcardFrontAdapter);
                break;
            case "Ordered Response":
                setupOrderedResponseAnswers((OrderedResponseAnswerHolder) holder, position, offset);
                break;
            case "Numeric Entry":
                setupNumericEntryAnswer((NumericEntryAnswerHolder) holder);
                break;
            case "Fractional Numeric Entry":
                setupFractionNumericEntryAnswer((FractionNumericEntryAnswerHolder) holder);
                break;
            case "Hotspot":
                setupHotSpotAnswer((HotSpotHolder) holder);
                break;
            case "Multiple Choice":
            case "Single Correct SATA":
            default:
                setupMultipleChoiceAnswers((MultipleChoiceAnswerHolder) holder, position, offset);
                break;
        }
    }
    /*
     * QuestionHolder
     */
    private void setupQuestionHolder(@NonNull QuestionHolder holder) {
        // Fills the question row in a fixed order: text and hint, status hook, attachments, case,
        // exhibit, associations, then the scratch pad. The scratch pad button is stored before it
        // is rendered so that a later updateCategory can reach it.
        Debug.v();
        holder.question.setContent(mFlashcardAsset, mFlashcardAsset.getQuestion());
        holder.selectAllThatApply.setVisibility(mIsSata ? View.VISIBLE : View.GONE);

        // Render question status
        renderQuestion(holder);

        // Render question attachments
        renderAttachments(holder.attachmentHolder);

        // Render case button
        renderCaseButton(holder.caseButton);

        // Render exhibit button
        renderExhibitButton(holder.exhibitButton);

        // Setup associations
        holder.associationsHolderView.setAssociations(mFlashcardAsset.getAssetAssociables(), "question", mFlashcardAsset.getId(), null);

        // Setup scratch pad button
        mScratchPadButton = holder.scratchPadButton;
        renderScratchpadButton(mScratchPadButton);

        // Handle view setup per question type
        String type = mFlashcardAsset.getQuestionType();
        switch (type) {
            case "Ordered Response":
                // Ordered Response gives the question row a margin_20 bottom margin. The cast
                // relies on the item view's params being RecyclerView.LayoutParams.
                ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
                ((RecyclerView.LayoutParams) layoutParams).bottomMargin = mContext.getResources().getDimensionPixelSize(R.dimen.margin_20);
                break;
            case "Blank Text Completion":
                // Tags the question container with the row count, so 6 answers in 3 columns give
                // "2::Blank Text Completion".
                holder.questionContainer.setContentDescription((mFlashcardAsset.getAnswers().size() / mFlashcardAsset.getBlankTextColumns()) + "::Blank Text Completion");
                break;
        }
    }

    /**
     * Shows the case button only when the card has a case; otherwise its visibility is not changed
     * here. An empty button text keeps the label the button already has. A tap opens
     * CaseDialogFragment with the case and the flashcard id converted to a string.
     */
    private void renderCaseButton(@NonNull Button caseButton) {
        Debug.v();

        final CaseAsset caseAsset = mFlashcardAsset.getCase();
        Debug.v("caseAsset: %s", caseAsset);

        if (caseAsset != null) {
            if (!TextUtils.isEmpty(caseAsset.getButtonText())) {
                caseButton.setText(caseAsset.getButtonText());
            }
            caseButton.setVisibility(View.VISIBLE);
            caseButton.setOnClickListener(view -> {
                CaseDialogFragment caseDialogFragment = CaseDialogFragment.newInstance(caseAsset, String.valueOf(mFlashcardAsset.getId()));
                caseDialogFragment.show(((FragmentActivity) mContext).getSupportFragmentManager(), CaseDialogFragment.class.getSimpleName());
            });
        }
    }

    /**
     * Clears and hides the container first because a recycled question row may still hold views
     * from an earlier card. Only audio and video attachments produce a view; any other content
     * type leaves both ids at 0 and is skipped. The container is shown again only if at least one
     * view was added.
     */
    private void renderAttachments(@NonNull ViewGroup holder) {
        Debug.v();
        holder.setVisibility(View.GONE);
        holder.removeAllViews();

        // When this product flag is true, no attachment is listed at all.
        boolean disableAttachments = AssetHelper.loadProductVar(mContext, mContext.getString(R.string.flashcards_disable_attachment_ids), false);
        Debug.v("disableAttachments: %s", disableAttachments);

        if (!disableAttachments) {
            ArrayList<AttachmentAsset> attachments = mFlashcardAsset.getAttachments();
            for (final AttachmentAsset attachment : attachments) {

                String contentType = attachment.getContentContentType();

                int imageResourceId = 0;
                int descriptionId = 0;
                if (MediaHelper.isMediaTypeAudio(contentType)) {
                    imageResourceId = R.drawable.icon_play;
                    descriptionId = R.string.listen_to_audio_clip;
                } else if (MediaHelper.isMediaTypeVideo(contentType)) {
                    imageResourceId = R.drawable.icon_play_video;
                    descriptionId = R.string.watch_video_clip;
                }

                if (imageResourceId != 0 && descriptionId != 0) {
                    View attachmentView = mLayoutInflater.inflate(R.layout.attachment, holder, false);
                    holder.addView(attachmentView);

                    attachmentView.findViewById(R.id.attachment_clickable).setOnClickListener(view -> {
                        // When the attachment has no URL, the tap does nothing.
                        if (attachment.getUrl() != null) {
                            MediaHelper.startMediaAttachments(mContext, attachment, null);
                        }
                    });

                    // The thumbnail load is skipped for an empty preview URL, and the thumb view
                    // is left as it is.
                    final String previewUrl = Utils.getImagePreviewUrl(mContext, attachment, 1);
                    if (!TextUtils.isEmpty(previewUrl)) {
                        final ImageView thumb = (ImageView) attachmentView.findViewById(R.id.attachment_thumb);
                        Picasso.get()
                                .load(previewUrl)
                                .into(thumb);
                    }

                    ImageView play = (ImageView) attachmentView.findViewById(R.id.attachment_play);
                    TextView description = (TextView) attachmentView.findViewById(R.id.attachment_description);
                    play.setImageResource(imageResourceId);
                    description.setText(mContext.getString(descriptionId));
                }
            }
        }

        if (holder.getChildCount() > 0) {
            holder.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Chooses the card's exhibits or its exhibit topics according to the
     * flashcard_disable_exhibit_ids product flag, and only the topics path replaces the button
     * text. The button is made visible and wired only when the chosen list is not empty.
     */
    private void renderExhibitButton(@NonNull Button exhibitButton) {
        Debug.v();

        boolean disableExhibitIds = AssetHelper.loadProductVar(mContext, mContext.getString(R.string.flashcards_disable_exhibit_ids), false);
        Debug.v("disableExhibitIds: %b", disableExhibitIds);
        ArrayList<BaseAsset> exhibits = new ArrayList<>();
        if (!disableExhibitIds) {
            exhibits.addAll(mFlashcardAsset.getExhibits());
        } else {
            exhibits.addAll(mFlashcardAsset.getExhibitTopics());
            exhibitButton.setText(mFlashcardAsset.getExhibitButtonText());
        }
        Debug.v("exhibits: %s", exhibits);
        if (exhibits.size() > 0) {
            exhibitButton.setVisibility(View.VISIBLE);
            exhibitButton.setOnClickListener(view -> {
                showExhibit(exhibits);
            });
        }
    }

    /**
     * Opens the exhibit screen through FragmentFactory, using a navigation item with destination
     * "internal_exhibit" and the flashcard id as its resource id. mContext must be an Activity for
     * the cast.
     */
    private void showExhibit(ArrayList<BaseAsset> exhibits) {
        Debug.v();

        // Set up the Navigation Item for the Exhibits Fragment
        NavigationItemAsset exhibit = new NavigationItemAsset();
        exhibit.setNavigationDestination("internal_exhibit");
        exhibit.setResourceId(mFlashcardAsset.getId());
        FragmentFactory.setFragment((Activity) mContext, exhibit, exhibits);
    }


    /**
     * Fills a StateListDrawable for an answer status icon. StateListDrawable uses the first entry
     * whose states all match, so the order matters. Correct and incorrect win over selection,
     * selected with focus or press comes before plain focus or press, and the empty state set
     * comes last as the catch-all "_hidden" icon.
     */
    private void createButtonStates(@NonNull StateListDrawable stateListDrawable, @NonNull String name, @Nullable String letter) {
        Debug.v(name);
        setupState(stateListDrawable, name, letter, "_correct", false, new int[]{R.attr.state_correct});
        setupState(stateListDrawable, name, letter, "_incorrect", false, new int[]{R.attr.state_incorrect});

        // Interactive states pass basePressed as true so setupState layers the pressed icon on
        // top.
        setupState(stateListDrawable, name, letter, "_selected", true, new int[]{android.R.attr.state_selected, android.R.attr.state_focused});
        setupState(stateListDrawable, name, letter, "_selected", true, new int[]{android.R.attr.state_selected, android.R.attr.state_pressed});
        setupState(stateListDrawable, name, letter, "_unselected", true, new int[]{android.R.attr.state_focused});
        setupState(stateListDrawable, name, letter, "_unselected", true, new int[]{android.R.attr.state_pressed});

        setupState(stateListDrawable, name, letter, "_selected", false, new int[]{android.R.attr.state_selected});
        setupState(stateListDrawable, name, letter, "_unselected", false, new int[]{android.R.attr.state_activated});
        setupState(stateListDrawable, name, letter, "_hidden", false, new int[]{});
    }

    /**
     * Looks up a drawable named "icon_" + name + letter + status. For example, name "abcd_radio",
     * letter "_2" and status "_selected" give "icon_abcd_radio_2_selected". When basePressed is
     * true and "icon_" + name + "_pressed" exists (a name with no letter), that drawable is
     * layered on top with a LayerDrawable. If the main id is not positive, the state is not added.
     */
    private void setupState(@NonNull StateListDrawable stateListDrawable, @NonNull String name, @Nullable String letter, @Nullable String status, boolean basePressed, int[] states) {
        // icon_radio_selected
        String unpressedKey = name;
        // With a null status the name itself is the resource key; createButtonStates passes a
        // status in every call.
        if (status != null) {
            unpressedKey = "icon_" + name + (letter == null ? "" : letter) + status;
        }
        Debug.v("name: %s", unpressedKey);
        int unpressedId = Utils.getResourceDrawableFromString(mContext, unpressedKey);
        if (unpressedId > 0) {
            Drawable unpressedDrawable = ContextCompat.getDrawable(mContext, unpressedId);
            Drawable pressedDrawable = null;

            // icon_radio_pressed
            if (basePressed) {
                String pressedKey = "icon_" + name + "_pressed";
                Debug.v("pressed: %s", pressedKey);
                int pressedId = Utils.getResourceDrawableFromString(mContext, pressedKey);
                if (pressedId > 0) {
                    pressedDrawable = ContextCompat.getDrawable(mContext, pressedId);
                }
            }

            Drawable checkboxDrawable = unpressedDrawable;
            if (pressedDrawable != null) {
                checkboxDrawable = new LayerDrawable(new Drawable[]{unpressedDrawable, pressedDrawable});
            }
            stateListDrawable.addState(states, checkboxDrawable);
        }
    }

    /**
     * Called when the question row is bound and from updateCategory. The null check covers the
     * time before any question row has been bound. This method only ever shows the button, and the
     * dialog receives the flashcard's state at the moment of the tap.
     */
    void renderScratchpadButton(View scratchpadButton) {
        Debug.v();
        if (mCategoryAsset.isScratchpadEnabled() && scratchpadButton != null) {
            scratchpadButton.setVisibility(View.VISIBLE);
            scratchpadButton.setOnClickListener(view -> {
                DrawDialogFragment drawDialogFragment = DrawDialogFragment.newInstance(mFlashcardAsset.getFlashcardState(), true);
                drawDialogFragment.show(((FragmentActivity) mContext).getSupportFragmentManager(), DrawDialogFragment.class.getSimpleName());
            });
        }
    }

    /*
     * AnswerHolder
     */
    private void setupMultipleChoiceAnswers(@NonNull MultipleChoiceAnswerHolder holder, int position, int offset) {
        // For example, position 3 with offset 1 binds answer index 2.
        int index = position - offset;
        AnswerAsset assetAnswer = mFlashcardAsset.getAnswers().get(index);
        Debug.v("Multiple choice answer: %s", assetAnswer);
        holder.itemView.setContentDescription("Answer row: " + index);

        // The icon index comes from indexOf on the answer list, and lettered icon sets use it as
        // the "_" + index suffix.
        setMultipleChoiceStates(holder.answerStatusView, mFlashcardAsset.getAnswers().indexOf(assetAnswer));
        boolean selected = assetAnswer.isSelected();
        // Selection is copied to the row, the icon, the typeface and the accessibility text, so
        // the row background selector and the icon selector both follow it.
        holder.itemView.setSelected(selected);
        holder.answerStatusView.setSelected(selected);
        holder.answerStatusHolder.setContentDescription(selected ? "Selected" : "Unselected");
        holder.answerView.setTextTypeFace(selected);
        holder.answerView.setClickable(false);

        String selectedTag = selected ? "selected" : "unselected";

        setAnswerStatusTag(holder.answerStatusView, position, offset, selectedTag);
        renderMultipleChoiceAnswers(holder, assetAnswer, position, offset);
        holder.answerView.setContent(assetAnswer, assetAnswer.getRawContent());
    }

    /**
     * Binds one row of a blank text completion grid. The row index is position minus offset, and
     * column c of row r reads answer r * columnCount + c, so with 3 columns row 1 covers answers
     * 3, 4 and 5. Selectable rows allow a single choice within the row; otherwise each cell shows
     * a correct or incorrect background.
     */
    private void setupBlankTextCompletionAnswers(@NonNull BlankTextCompletionAnswerHolder holder, int position, int offset, boolean selectable) {
        Debug.v("Position %s; Selectable: %s", position, selectable);

        // Calculate position/row
        int index = position - offset;
        int columnCount = mFlashcardAsset.getBlankTextColumns();

        // Update row header
        StringBuilder asterisk = new StringBuilder();
        // Runs index + 1 times, so the label grows by one copy per row.
        for (int i = 0; i <= index; i++) {
            asterisk.append(INSERT_BLANK_TEXT_COMPLETION_ASTERISK);
        }
        holder.rowDescription.setText(mContext.getString(R.string.blank_text_completion_header, asterisk.toString()));
        holder.answerChoiceHolder.setContentDescription("Answer Row: " + index);

        // Update row answers
        holder.answerChoiceHolder.setWeightSum(columnCount);

        // Relies on the holder having been built with the same column count, because
        // getChildAt(column) must return a cell.
        for (int column = 0; column < columnCount; column++) {

            // Determine answer position
            int answerPosition = index * columnCount + column;

            // Get answer asset
            AnswerAsset answerAsset = mFlashcardAsset.getAnswers().get(answerPosition);

            boolean answerSelected = answerAsset.isSelected();

            ViewGroup answerHolder = (ViewGroup) holder.answerChoiceHolder.getChildAt(column);
            ContentSmartView answerView = (ContentSmartView) answerHolder.getChildAt(0);

            // Reset background
            answerHolder.setBackgroundResource(R.drawable.btn_blank_text_completion);

            // The background is reset just before this because a recycled cell may still carry a
            // correct or incorrect background from review mode.
            answerHolder.setSelected(answerSelected);
            answerView.setTextTypeFace(answerSelected);
            answerView.setTextColor(ContextCompat.getColor(mContext, answerSelected ? R.color.text_primary : R.color.text_tertiary));
            answerView.setClickable(false);

            // Handle selectable state
            if (selectable) {

                // The answer's list position is stored as the tag and read back when the cell is
                // tapped.
                answerHolder.setTag(answerPosition);

                answerHolder.setOnClickListener(view -> {
                    // A tap selects only the tapped answer within this row's range and clears the
                    // others. With 3 columns, tapping position 4 in row 1 leaves answers 3 and 5
                    // unselected. The row is then rebound with its height as the payload, and the
                    // submit state is refreshed.
                    int selectedPosition = (int) answerHolder.getTag();
                    // Update answer states
                    int startRow = index * columnCount;
                    int endRow = startRow + columnCount;
                    for (int i = startRow; i < endRow; i++) {

                        mFlashcardAsset.getAnswers().get(i).setSelected(selectedPosition == i);
                    }

                    // Update view
                    notifyItemChanged(position, holder.itemView.getHeight());
                    updateSubmitButtonState();
                });

            } else { // Handle review state

                // Review mode. A correct answer always gets the correct background and primary
                // text color, a selected wrong answer gets the incorrect background, and an
                // unselected wrong answer keeps the reset look.
                answerHolder.setEnabled(false);

                // Handle correct state
                if (answerAsset.getCorrect()) {
                    answerHolder.setBackgroundResource(R.drawable.btn_blank_text_completion_correct);
                    answerView.setTextColor(ContextCompat.getColor(mContext, R.color.text_primary));
                } else if (answerSelected) { // Handle incorrect state
                    answerHolder.setBackgroundResource(R.drawable.btn_blank_text_completion_incorrect);
                }
            }

            // Set content
            answerView.setContent(answerAsset, answerAsset.getRawContent());
        }
    }

    /**
     * Restores the user's saved numeric entry from the flashcard state when one exists, then shows
     * the unit of the first answer. Reading get(0) requires at least one answer.
     */
    private void setupNumericEntryAnswer(@NonNull NumericEntryAnswerHolder holder) {
        Debug.v();

        // Set answer state data (if it exists)
        if (mFlashcardAsset.getFlashcardState() != null) {
            AnswerNumericEntry stateAnswer = mFlashcardAsset.getFlashcardState().getRawAnswerDataAsNumericEntry();
            holder.userAnswer.setText(stateAnswer.getNumeric());
        }

        // Set view state data
        AnswerNumericEntry answerNumericEntry = mFlashcardAsset.getAnswers().get(0).getAnswerAsNumericEntry();
        holder.userAnswerUnit.setText((answerNumericEntry.getUnit()));
        // Render answer
        renderNumericEntryAnswer(holder, answerNumericEntry);
    }

    /**
     * Restores the saved numerator and denominator when a state exists. Showing the correct
     * fraction is left to the render hook.
     */
    private void setupFractionNumericEntryAnswer(@NonNull FractionNumericEntryAnswerHolder holder) {
        Debug.v();

        // Set answer state data (if it exists)
        if (mFlashcardAsset.getFlashcardState() != null) {
            AnswerNumericEntry stateAnswer = mFlashcardAsset.getFlashcardState().getRawAnswerDataAsNumericEntry();
            holder.userAnswerNumerator.setText(stateAnswer.getNumerator());
            holder.userAnswerDenominator.setText(stateAnswer.getDenominator());
        }

        // Render answer
        renderFractionNumericEntryAnswer(holder);
    }

    /**
     * One row per answer, indexed by position minus offset. Its content description is the
     * answer's raw content.
     */
    private void setupOrderedResponseAnswers(@NonNull OrderedResponseAnswerHolder holder, int position, int offset) {
        AnswerAsset assetAnswer = mFlashcardAsset.getAnswers().get(position - offset);
        Debug.v("Ordered response answer: %s", assetAnswer);

        // Render row
        holder.answerView.setContent(assetAnswer, assetAnswer.getRawContent());
        holder.answerView.setContentDescription(assetAnswer.getRawContent());
        renderOrderedResponseAnswers(holder.answerStatusView, position, offset);
    }

    /**
     * Loads the hotspot for this flashcard and then its image; nothing is rendered if either is
     * missing or the image URL is empty. The image is resized to the screen width minus twice
     * global_padding, and a height of 0 tells Picasso to keep the aspect ratio. For example, a
     * 1080 px screen with 16 px padding gives 1048 px. setupHotspotImageView runs only after a
     * successful load and receives that same width.
     */
    private void setupHotSpotAnswer(@NonNull HotSpotHolder hotSpotHolder) {
        HotspotAsset hotspot = AssetHelper.loadHotspot(mContext.getContentResolver(), mFlashcardAsset.getId());
        Debug.v("Hotspot: %s", hotspot);

        if (hotspot != null) {
            ImageAsset imageAsset = AssetHelper.loadImage(mContext.getContentResolver(), hotspot.getImageId());
            Debug.v("Image: %s", imageAsset);
            if (imageAsset != null && !TextUtils.isEmpty(imageAsset.getUrl())) {
                String imagePath = Utils.getImagePathWithUrlAsDefault(mContext, imageAsset.getUrl());
                Debug.v("Image path: %s", imagePath);
                int imageWidth = (mContext.getResources().getDisplayMetrics().widthPixels - (mContext.getResources().getDimensionPixelSize(R.dimen.global_padding) * 2));
                Debug.v("Image width: %s", imageWidth);

                Picasso.get().load(imagePath)
                        .resize(imageWidth, 0)
                        .into(hotSpotHolder.hotspotImage, new Callback() {
                            @Override
                            public void onSuccess() {
                                Debug.v();
                                if (mContext != null) {
                                    hotSpotHolder.hotspotImage.setContentDescription("Image id: " + hotspot.getImageId());
                                    setupHotspotImageView(hotSpotHolder, hotspot, imageWidth);
                                }
                            }

                            @Override
                            public void onError(Exception e) {
                                // A failed load is only logged, and setupHotspotImageView is not
                                // called.
                                Debug.v();
                            }
                        });
            }
        }
    }

    /**
     * Hook called after the hotspot image loads, with the width used for the resize; empty here.
     */
    void setupHotspotImageView(@NonNull HotSpotHolder hotSpotHolder, @NonNull HotspotAsset hotspot, int imageWidth) {
        // Override in subclasses
    }

    /*
     * QuestionHolder
     */
    class QuestionHolder extends RecyclerView.ViewHolder {
        // Default
        QuestionTimer questionTimer;

        // Question holder
        View questionContainer;
        ViewGroup attachmentHolder;
        ContentSmartView question;
        Button caseButton;
        Button exhibitButton;
        View scratchPadButton;
        View selectAllThatApply;
        AssetAssociationFlexboxLayout associationsHolderView;

        /**
         * Views are found once here and reused each time the row is rebound for another card.
         */
        QuestionHolder(View view) {
            super(view);

            // Default
            questionTimer = view.findViewById(R.id.question_timer);

            questionContainer = view.findViewById(R.id.question_container);

            attachmentHolder = view.findViewById(R.id.attachments_holder);
            question = view.findViewById(R.id.question);

            caseButton = view.findViewById(R.id.btn_case);
            exhibitButton = view.findViewById(R.id.btn_exhibit);
            scratchPadButton = view.findViewById(R.id.scratchpad_button);
            selectAllThatApply = view.findViewById(R.id.select_all_that_apply);
            associationsHolderView = view.findViewById(R.id.associations_holder);
        }
    }

    /**
     * Holder for one multiple choice row. Its item background is a selector: the selected state
     * uses primary_10_transparent passed through Utils.convertARGBToRGB with white, the activated
     * state uses white, and any other state uses accent_one_10_transparent. Because the first
     * matching state wins, a row that is both selected and activated shows the selected color.
     */
    class MultipleChoiceAnswerHolder extends RecyclerView.ViewHolder {
        View answerStatusHolder;
        ImageView answerStatusView;

        View answerCompareStatHolder;
        TextView answerCompareStatView;
        ContentSmartView answerView;
        ImageView answerHideView;
        ViewGroup answerRationaleHolder;
        ContentSmartView answerRationaleView;
        View answerRationaleViewOverlay;
        View answerItem;

        MultipleChoiceAnswerHolder(View view) {
            super(view);

            answerStatusHolder = view.findViewById(R.id.answer_status_holder);
            answerStatusView = view.findViewById(R.id.answer_status_view);

            answerCompareStatHolder = view.findViewById(R.id.answer_compare_stat_holder);
            answerCompareStatView = view.findViewById(R.id.answer_compare_stat_view);
            answerView = view.findViewById(R.id.answer_view);

            answerHideView = view.findViewById(R.id.answer_hide);

            answerRationaleHolder = view.findViewById(R.id.answer_rationale_holder);
            answerRationaleView = view.findViewById(R.id.answer_rationale);
            answerRationaleViewOverlay = view.findViewById(R.id.view_overlay);

            answerItem = view.findViewById(R.id.answer_item);

            int primaryOverlay = ContextCompat.getColor(mContext, R.color.white);
            int selectedState = Utils.convertARGBToRGB(ContextCompat.getColor(mContext, R.color.primary_10_transparent), primaryOverlay);
            int unselectedState = ContextCompat.getColor(mContext, R.color.accent_one_10_transparent);

            StateListDrawable selectorDrawable = new StateListDrawable();
            selectorDrawable.addState(new int[]{android.R.attr.state_selected}, new ColorDrawable(selectedState));
            selectorDrawable.addState(new int[]{android.R.attr.state_activated}, new ColorDrawable(primaryOverlay));
            selectorDrawable.addState(new int[]{}, new ColorDrawable(unselectedState));
            answerItem.setBackground(selectorDrawable);
        }
    }

    /*
     * HotSpotHolder
     */
    class HotSpotHolder extends RecyclerView.ViewHolder {
        ImageView hotspotImage;
        ImageView hotspotTarget;
        ImageView hotspotTargetCorrect;

        HotSpotHolder(View view) {
            super(view);

            // This class binds only hotspotImage; the two target views are left for
            // setupHotspotImageView overrides.
            hotspotImage = view.findViewById(R.id.hotspot_image);
            hotspotTarget = view.findViewById(R.id.hotspot_target);
            hotspotTargetCorrect = view.findViewById(R.id.hotspot_target_correct);
        }
    }

    /*
     * BlankTextCompletionAnswerHolder
     */
    private class BlankTextCompletionAnswerHolder extends RecyclerView.ViewHolder {
        TextView rowDescription;
        LinearLayout answerChoiceHolder;

        /**
         * Inflates one answer cell per column up front, so setupBlankTextCompletionAnswers can
         * reach each cell by getChildAt(column) without adding views during binding.
         */
        BlankTextCompletionAnswerHolder(View view, int columnCount) {
            super(view);

            rowDescription = view.findViewById(R.id.row_description);
            answerChoiceHolder = view.findViewById(R.id.answer_choice_holder);

            for (int i = 0; i < columnCount; i++) {
                answerChoiceHolder.addView(mLayoutInflater.inflate(R.layout.flashcard_blank_text_completion_answer, answerChoiceHolder, false));
            }
        }
    }

    /*
     * NumericEntryAnswerHolder
     */
    class NumericEntryAnswerHolder extends RecyclerView.ViewHolder implements TextWatcher {
        View correctAnswerHolder;
        TextView correctAnswerLabel;
        EditText correctAnswer;
        TextView correctAnswerUnit;
        ImageView correctAnswerStatus;

        View userAnswerHolder;
        TextView userAnswerLabel;
        EditText userAnswer;
        TextView userAnswerUnit;
        ImageView userAnswerStatus;

        /**
         * The correct and user answer blocks share the same inner view ids, so each lookup is
         * scoped to its own holder view. The correct answer field is always disabled.
         */
        NumericEntryAnswerHolder(View view, boolean selectable) {
            super(view);

            correctAnswerHolder = view.findViewById(R.id.correct_answer);
            correctAnswerLabel = correctAnswerHolder.findViewById(R.id.answer_label);
            correctAnswerStatus = correctAnswerHolder.findViewById(R.id.icon_status);
            correctAnswer = correctAnswerHolder.findViewById(R.id.numeric);
            correctAnswer.setEnabled(false);
            correctAnswerUnit = correctAnswerHolder.findViewById(R.id.unit);

            userAnswerHolder = view.findViewById(R.id.user_answer);
            userAnswerLabel = userAnswerHolder.findViewById(R.id.answer_label);
            userAnswerStatus = userAnswerHolder.findViewById(R.id.icon_status);
            userAnswer = userAnswerHolder.findViewById(R.id.numeric);
            userAnswerUnit = userAnswerHolder.findViewById(R.id.unit);

            // Only front-side rows listen to typing, so other rows never write answer state.
            if (selectable) {
                userAnswer.addTextChangedListener(this);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        /**
         * Rebuilds the raw answer on every edit. Empty text, or text that fails
         * hasValidNumericEntryData, stores "" in the flashcard state; otherwise the string form of
         * AnswerNumericEntry is stored. Nothing is stored when the card has no state object, but
         * the submit button is refreshed in either case.
         */
        @Override
        public void afterTextChanged(Editable s) {
            Debug.v(s);

            // Build answer
            String rawAnswer = "";
            if (!TextUtils.isEmpty(s.toString())) {
                AnswerNumericEntry answerNumericEntry = new AnswerNumericEntry();
                answerNumericEntry.setNumeric(s.toString());
                if (answerNumericEntry.hasValidNumericEntryData()) {
                    rawAnswer = answerNumericEntry.toString();
                }
            }
            Debug.v("Raw answer: %s", rawAnswer);

            // Update asset's state object
            if (mFlashcardAsset.getFlashcardState() != null) {
                mFlashcardAsset.getFlashcardState().setRawAnswerData(rawAnswer);
            }

            updateSubmitButtonState();
        }
    }

    class FractionNumericEntryAnswerHolder extends RecyclerView.ViewHolder implements TextWatcher {
        View correctAnswerHolder;
        TextView correctAnswerLabel;
        EditText correctAnswerNumerator;
        EditText correctAnswerDenominator;
        ImageView correctAnswerStatus;

        View userAnswerHolder;
        TextView userAnswerLabel;
        EditText userAnswerNumerator;
        EditText userAnswerDenominator;
        ImageView userAnswerStatus;

        /**
         * One watcher instance is shared by both user fields, so an edit to either field rebuilds
         * the whole fraction.
         */
        FractionNumericEntryAnswerHolder(View view, boolean selectable) {
            super(view);

            correctAnswerHolder = view.findViewById(R.id.correct_answer);
            correctAnswerLabel = correctAnswerHolder.findViewById(R.id.answer_label);
            correctAnswerStatus = correctAnswerHolder.findViewById(R.id.icon_status);
            correctAnswerNumerator = correctAnswerHolder.findViewById(R.id.numerator);
            correctAnswerNumerator.setEnabled(false);
            correctAnswerDenominator = correctAnswerHolder.findViewById(R.id.denominator);
            correctAnswerDenominator.setEnabled(false);

            userAnswerHolder = view.findViewById(R.id.user_answer);
            userAnswerLabel = userAnswerHolder.findViewById(R.id.answer_label);
            userAnswerStatus = userAnswerHolder.findViewById(R.id.icon_status);
            userAnswerNumerator = userAnswerHolder.findViewById(R.id.numerator);
            userAnswerDenominator = userAnswerHolder.findViewById(R.id.denominator);

            if (selectable) {
                userAnswerNumerator.addTextChangedListener(this);
                userAnswerDenominator.addTextChangedListener(this);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        /**
         * The emptiness check looks only at the field just edited, but the answer is built from
         * both fields. Typing a numerator while the denominator is empty therefore still runs
         * hasValidFractionalEntryData, and an invalid pair stores "".
         */
        @Override
        public void afterTextChanged(Editable s) {
            Debug.v(s);

            // Build answer
            String rawAnswer = "";
            if (!TextUtils.isEmpty(s.toString())) {
                AnswerNumericEntry answerNumericEntry = new AnswerNumericEntry();
                answerNumericEntry.setNumerator(userAnswerNumerator.getText().toString());
                answerNumericEntry.setDenominator(userAnswerDenominator.getText().toString());

                if (answerNumericEntry.hasValidFractionalEntryData()) {
                    rawAnswer = answerNumericEntry.toString();
                }
            }
            Debug.v("Raw answer: %s", rawAnswer);

            // Update asset's state object
            if (mFlashcardAsset.getFlashcardState() != null) {
                mFlashcardAsset.getFlashcardState().setRawAnswerData(rawAnswer);
            }

            updateSubmitButtonState();
        }
    }

    /*
     * OrderedResponseAnswerHolder
     */
    class OrderedResponseAnswerHolder extends RecyclerView.ViewHolder {
        View answerHolder;
        ImageView answerStatusView;
        ContentSmartView answerView;

        /**
         * The answer view is made non-clickable once here, because binding only sets its content.
         */
        OrderedResponseAnswerHolder(View view) {
            super(view);

            answerHolder = view.findViewById(R.id.answer_holder);
            answerStatusView = view.findViewById(R.id.answer_status_view);
            answerView = view.findViewById(R.id.answer_view);
            answerView.setClickable(false);
        }
    }

    /*
     * FooterHolder
     */
    private class FooterHolder extends RecyclerView.ViewHolder {
        /**
         * The footer row carries no data, and onBindViewHolder skips it.
         */
        FooterHolder(View view) {
            super(view);
        }
    }

    /*
     * HeaderHolder
     */
    class HeaderHolder extends RecyclerView.ViewHolder {
        TextView tagLeft;
        TextView tagRight;

        /**
         * Looks up the left and right tag text views of a header row layout.
         */
        HeaderHolder(View view) {
            super(view);
            tagLeft = view.findViewById(R.id.tag_left);
            tagRight = view.findViewById(R.id.tag_right);
        }
    }

    /**
     * Replaces the category and reapplies the scratch pad rule to the last bound question row's
     * button, without a full rebind.
     */
    public void updateCategory(@NonNull CategoryAsset categoryAsset) {
        mCategoryAsset = categoryAsset;
        renderScratchpadButton(mScratchPadButton);
    }

    /**
     * Swaps in a new card and recomputes mIsSata before calling notifyDataSetChanged, so every row
     * rebinds with the new flag. A card allows several selections when its type is "Single Correct
     * SATA" or when Utils.hasMultipleCorrectAnswers returns true for its answers. Blank Text
     * Completion is excluded because its rows are single choice.
     */
    public void updateFlashcard(@NonNull FlashcardAsset flashcardAsset) {
        this.mFlashcardAsset = flashcardAsset;

        // Cache answer states
        Debug.v("answers: %d", flashcardAsset.getAnswers().size());
        String type = mFlashcardAsset.getQuestionType();
        mIsSata = !"Blank Text Completion".equals(type) && ("Single Correct SATA".equals(type) || Utils.hasMultipleCorrectAnswers(mFlashcardAsset.getAnswers()));

        // Update
        notifyDataSetChanged();
    }

    /**
     * Picks one of four icon families from mIsSata and the letters setting: radio or checkbox,
     * each plain or lettered. Lettered families pass "_" + iteration, so answer 0 uses names such
     * as "icon_abcd_checkbox_0_selected". A new StateListDrawable is built on every bind.
     */
    private void setMultipleChoiceStates(@NonNull ImageView view, int iteration) {
        Debug.v();
        StateListDrawable statesDrawable = new StateListDrawable();

        // Set fallback state
        AnswerButtonType fallbackType = mUsesMultipleChoiceLetters ? AnswerButtonType.TYPE_ABCD_RADIO : AnswerButtonType.TYPE_RADIO;
        AnswerButtonType baseType = mIsSata ? (mUsesMultipleChoiceLetters ? AnswerButtonType.TYPE_ABCD_CHECKBOX : AnswerButtonType.TYPE_CHECKBOX) : fallbackType;
        switch (baseType) {
            case TYPE_RADIO:
                createButtonStates(statesDrawable, "radio", null);
                break;
            case TYPE_ABCD_RADIO:
                createButtonStates(statesDrawable, "abcd_radio", "_" + iteration);
                break;
            case TYPE_CHECKBOX:
                createButtonStates(statesDrawable, "checkbox", null);
                break;
            case TYPE_ABCD_CHECKBOX:
                createButtonStates(statesDrawable, "abcd_checkbox", "_" + iteration);
                break;
        }

        view.setImageDrawable(statesDrawable);
    }
}
