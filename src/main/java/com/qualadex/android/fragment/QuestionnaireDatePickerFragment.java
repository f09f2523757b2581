/*
 * Shows one questionnaire question whose answer is a date. In onCreate the fragment takes the
 * flashcard from the current question, and onCreateView then builds its views: the question text,
 * a read-only date field and a submit button. Tapping the field opens a date picker dialog.
 * Confirming a date in the dialog writes it into a shared Calendar and shows it in the field.
 * Submit sends that Calendar to the questionnaire callbacks as an ISO 8601 string.
 */
package com.qualadex.android.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.dialog.DatePickerDialog;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.ui.ContentSmartView;

import java.text.DateFormat;
import java.util.Calendar;

import org.apache.commons.lang3.time.DateFormatUtils;

/**
 * Every view field is set only when a flashcard is present, so they stay null for a question
 * without one.
 */
public class QuestionnaireDatePickerFragment extends QuestionnaireBaseFragment
{
	// Views
	private DatePickerDialog mDatePickerDialog;
	private TextView mDateInput;
	private Button mSubmit;
	
	// Data
	private FlashcardAsset mFlashcardAsset;
	
	/**
	 * Create a new instance of {@link QuestionnaireDatePickerFragment}.
	 * 
	 * @param navigationItemAsset The {@link NavigationItemAsset} associated with this fragment.
	 * 
	 * @return A new instance of {@link QuestionnaireDatePickerFragment}.
	 */
	public static QuestionnaireDatePickerFragment newInstance(@NonNull final NavigationItemAsset navigationItemAsset)
	{
		Debug.v();
		
		// The asset is put under the same bundle key that ResetPasswordFragment uses.
		final Bundle bundle = new Bundle();
		bundle.putParcelable("key_navigation_item_asset", navigationItemAsset);
		
		final QuestionnaireDatePickerFragment fragment = new QuestionnaireDatePickerFragment();
		fragment.setArguments(bundle);
		return fragment;
	}
	
	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Without a question the flashcard stays null, and onCreateView then inflates the layout
		// but wires nothing.
		if (mQuestionnaire.getQuestion() != null)
		{
			mFlashcardAsset = mQuestionnaire.getQuestion().getFlashcardAsset();
		}
	}
	
	@Nullable
	@Override
	public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup parent, @Nullable final Bundle savedInstanceState)
	{
		mView = inflater.inflate(R.layout.fragment_questionnaire_date_picker, parent, false);
		
		if (mFlashcardAsset != null)
		{
			// The Calendar starts at the current moment and changes only in the dialog's submit
			// listener, so Submit sends whatever date was last confirmed.
			final Calendar calendar = Calendar.getInstance();
			// Only the first answer's format is used, so the answers list must have at least one
			// element.
			final String formatString = mFlashcardAsset.getAnswers().get(0).getAnswerAsDateFormat();
			
			final ContentSmartView questionView = mView.findViewById(R.id.question);
			questionView.setTextTypeFace(Typeface.BOLD);
			questionView.setContent(null, mFlashcardAsset.getQuestion());
			
			mDateInput = mView.findViewById(R.id.date_input);
			// The dialog is created further down, but this lambda reads the field only when
			// tapped, so it is set by then.
			mDateInput.setOnClickListener(v -> mDatePickerDialog.show());
			
			mSubmit = mView.findViewById(R.id.button_submit);
			mSubmit.setSelected(true);
			mSubmit.setOnClickListener(v -> {
				if (mQuestionnaireCallbacks != null)
				{
					// Grab the ISO 8601 date string from the calendar.
					final String dateIso8601 = Utils.formatCalendarAsISO8601(calendar, false, true);
					mQuestionnaireCallbacks.onStartNextQuestion(dateIso8601);
				}
			});
			
			mDatePickerDialog = new DatePickerDialog(mContext);
			mDatePickerDialog.setOnSubmitListener((dialog, which) -> {
				try
				{
					Debug.v("Selected date: Day: %s; Month: %s; Year: %s",
							mDatePickerDialog.getDayOfMonth(),
							mDatePickerDialog.getMonth(),
							mDatePickerDialog.getYear());
					
					// Calendar.set takes a zero-based month, so the dialog's month value must be
					// in that range.
					calendar.set(mDatePickerDialog.getYear(), mDatePickerDialog.getMonth(), mDatePickerDialog.getDayOfMonth());
					// With a format such as "dd/MM/yyyy" the field shows that pattern; with no
					// format it falls back to the default locale's date style.
					mDateInput.setText(formatString != null
							? DateFormatUtils.format(calendar, formatString)
							: DateFormat.getDateInstance().format(calendar.getTime()));
					mSubmit.setEnabled(true);
				}
				catch (Exception e)
				{
					// If any step fails, the field text and button state keep their earlier values
					// and only a toast is shown.
					e.printStackTrace();
					Toast.makeText(mContext, R.string.something_went_wrong, Toast.LENGTH_LONG).show();
				}
			});
			
			// Each match is case-sensitive. For example, "MM/yyyy" has no "d", so only the day
			// spinner is hidden.
			if (formatString != null)
			{
				if (!formatString.contains("y"))
				{
					mDatePickerDialog.hideSpinnerField("year");
				}
				
				if (!formatString.contains("M"))
				{
					mDatePickerDialog.hideSpinnerField("month");
				}
				
				if (!formatString.contains("d"))
				{
					mDatePickerDialog.hideSpinnerField("day");
				}
			}
		}
		
		return mView;
	}
	
	@Override
	public void updateLoadingUi(final boolean loading, @Nullable final String loadingText)
	{
		super.updateLoadingUi(loading, loadingText);
		
		mSubmit.setClickable(!loading);
	}
}
