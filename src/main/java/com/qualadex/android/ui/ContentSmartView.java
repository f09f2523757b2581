package com.qualadex.android.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.Html;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.model.Syncable;

import org.jsoup.nodes.Document;

/***
 * A class that smartly chooses how to render the content to be displayed.
 *
 * Think of this class as a more advanced TextView.
 * You set the text, textSize, gravity, and textColor to this view.
 * Then it will chose to either render the content in a TextView or WebView based on the content.
 * If it has rich media like html then we show a WebView otherwise we show a TextView.
 */
public class ContentSmartView extends FrameLayout {

	//Default text params.
	protected int mTextColorInt;
	protected String mTextColorString;
	protected int mGravity;
	protected int mTextSize;
	protected int mTypeFace;
	protected float mTextAlpha = 1f;

	protected Context mContext;

	//The current content assigned to the view.
	protected String mText;

	public ContentSmartView(Context context) {
		this(context, null);
	}

	public ContentSmartView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Starting clickable lets onInterceptTouchEvent hand touches down to the rendered child.
		// Calling setClickable(false) makes this view take every touch instead.
		Debug.v();

		//Make the view clickable by default.
		setClickable(true);

		mContext = context;

		//Set defaults.
		//Inspect the attributes.
		if(attrs != null) {
			//Get typed array.
			TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ContentSmartView);

			//Text size.
			mTextSize = typedArray.getDimensionPixelSize(R.styleable.ContentSmartView_textSize,
					getResources().getDimensionPixelSize(R.dimen.text_smart_view_default));

			//Text color.
			mTextColorInt = typedArray.getColor(R.styleable.ContentSmartView_textColor,
					ContextCompat.getColor(mContext, R.color.text_secondary));

			//Text gravity.
			mGravity = typedArray.getInt(R.styleable.ContentSmartView_android_gravity, Gravity.NO_GRAVITY);

			//Recycle the array.
			typedArray.recycle();
		}
		//Else no attributes use default value.
		else {
			//Text color.
			mTextColorInt = ContextCompat.getColor(context, R.color.text_secondary);

			//Text size.
			mTextSize = getResources().getDimensionPixelSize(R.dimen.text_smart_view_default);
			
			//Text gravity.
			mGravity = Gravity.NO_GRAVITY;
		}

		//Create string color from int.
		mTextColorString = convertIntColorToString(mTextColorInt);

		//Text type face.
		mTypeFace = Typeface.NORMAL;
	}

	/**
	 * Does this html contain rich media. That can't be rendered in a text view.
	 */
	public static boolean containsRichMedia(Document content) {
		// The first matching selector returns true. "[style]" and "[class]" match any element with
		// that attribute. Tags not listed here, such as b, i, p and br, stay plain and are
		// rendered through Html.fromHtml. content must be non-null.
		Debug.v();

		//If contains math tag then robust content.
		if(!content.select("math").isEmpty()) return true;
		//If contains image tag then robust content.
		if(!content.select("img").isEmpty()) return true;
		//If contains a tag then robust content.
		if(!content.select("a").isEmpty()) return true;
		//If contains table tag then robust content.
		if(!content.select("table").isEmpty()) return true;
		//If contains a style attribute then robust content.
		if(!content.select("[style]").isEmpty()) return true;
		//If contains styles then robust content.
		if(!content.select("style").isEmpty()) return true;
		//If contains ol then robust content.
		if(!content.select("ol").isEmpty()) return true;
		//If contains ul then robust content.
		if(!content.select("ul").isEmpty()) return true;
		//If contains li then robust content.
		if(!content.select("li").isEmpty()) return true;
		//If contains sup tag then robust content.
		if(!content.select("sup").isEmpty()) return true;
		//If contains sub tag then robust content.
		if(!content.select("sub").isEmpty()) return true;
		//If contains class attribute then robust content.
		if(!content.select("[class]").isEmpty()) return true;
		//If contains span tag then robust content.
		if(!content.select("span").isEmpty()) return true;
		//If contains video tag then robust content.
		if(!content.select("video").isEmpty()) return true;
		//If contains audio tag then robust content.
		if(!content.select("audio").isEmpty()) return true;

		//All checks pass then only basic plain content.
		return false;
	}

	/**
	 * Set the gravity of the content.
	 *
	 * @param gravity the gravity for the content.
	 */
	public void setGravity(int gravity) {

		Debug.v(gravity);

		// Like the other text setters, this only stores the value. It has no effect until the next
		// setContent call rebuilds the child view.
		mGravity = gravity;
	}

	/**
	 * Set the html text for this view.
	 */
	public void setContent(@Nullable Syncable syncable, @Nullable String content) {
		setContent(syncable, content, null);
	}

	/**
	 * Set the html text for this view.
	 */
	public void setContent(@Nullable Syncable syncable, @Nullable String content, @Nullable String highlightableId) {

		Debug.v(content);

		Debug.v("text: %s", content);

		//Save text content.
		if (content == null) {
			// Null becomes "", so after any setContent call getText and the content description
			// are never null. Before the first call, mText is null.
			content = "";
		}
		mText = content;

		//Parse html into jsoup
		//And check if it contains rich media.
		Document document = Utils.createJsoupDocument(mText);
		// Rich content goes to the web view as the parsed Document. Plain content goes to the text
		// view as the raw string.
		boolean containRichMedia = containsRichMedia(document);

		Debug.v("Rich media: %b", containRichMedia);

		//Render rich content.
		if(containRichMedia) {
			//Set as web view content.
			setupAsWebView(syncable, document, highlightableId);
		}
		//Render basic content.
		else {
			//Set as text view content.
			setupAsTextView(syncable, mText, highlightableId);
		}

		//Set a content description for the content already contained within us.
		setContentDescription(content);
	}

	/**
	 * Set the text color.
	 */
	public void setTextColor(int color) {

		Debug.v(color);

		//Set the color.
		mTextColorInt = color;
		// mTextColorInt must be set before this call, because the conversion formats the field,
		// not its argument. Example: 0xFF336699 becomes "#336699", and the alpha byte is dropped.
		mTextColorString = convertIntColorToString(color);

		Debug.v(mTextColorString);
	}

	/**
	 * Set the text alpha.
	 */
	public void setTextAlpha(@FloatRange(from = 0.0, to = 1.0) float alpha) {

		Debug.v(alpha);

		//Set the text alpha.
		mTextAlpha = alpha;
	}

	/**
	 * Set the text size.
	 */
	public void setTextSize(int size) {

		Debug.v(size);

		//Set the textSize.
		mTextSize = size;
	}

	/**
	 * Set the text type face.
	 */
	public void setTextTypeFace(int typeFace) {

		Debug.v(typeFace);

		// The web view only learns whether this equals Typeface.BOLD, so ITALIC or BOLD_ITALIC
		// render non-bold there. The text view applies the style as given.
		mTypeFace = typeFace;
	}

	public void setTextTypeFace(boolean bold) {
		setTextTypeFace(bold ? Typeface.BOLD : Typeface.NORMAL);
	}

	/**
	 * Get the derived rendered view.
	 */
	@Nullable
	public View getRenderedView() {
		Debug.v();
		View renderView = null;
		//Currently only 1 view is in this view group.
		if(getChildCount() > 0) {
			// Each setup method clears all children before adding one, so index 0 is the current
			// rendered view.
			renderView = getChildAt(0);
		}
		return renderView;
	}

	/**
	 * Get the loaded html content.
	 */
	public String getLoadedContent() {
		Debug.v();

		// This stays null when nothing has been rendered yet.
		String content = null;
		//Get the render view.
		View renderView = getRenderedView();
		//If a view is rendered.
		if(renderView != null) {
			//Rendered view is a web view.
			if(renderView instanceof ContentWebView) {
				//Get the content of the web view.
				content = ((ContentWebView) renderView).getContent();
			}
			//Rendered view is otherwise a text view.
			else {
				//Basic content.
				content = mText;
			}
		}
		return content;
	}

	/**
	 * Get the current text.
	 */
	public String getText() {
		return mText;
	}

	/**
	 * Convert the int color to string.
	 */
	private String convertIntColorToString(int color) {
		//Convert the product color.
		String colorStr = String.format("#%06X", (0xFFFFFF & mTextColorInt));
		Debug.v("Int color: %d, String color: %s", color, colorStr);
		return colorStr;
	}

	/**
	 * Setup the rendered content as a web view.
	 */
	private void setupAsWebView(@Nullable Syncable syncable, @NonNull Document html, @Nullable String highlightableId) {
		// Old children are removed first, so the new view is the only child and getRenderedView's
		// index 0 finds it. The pixel size is divided by scaledDensity and then truncated.
		// Example: 40px at scaledDensity 3 gives 13.33, which is sent as 13.
		Debug.v();
		//Remove any old view.
		removeAllViews();
		//Create a new web view and add it to this view.
		ContentWebView webView = new ContentWebView(mContext);

		//Font size.
		//Convert the pixel text size to scaled pixels.
		float fontSize = mTextSize / getResources().getDisplayMetrics().scaledDensity;

		//Set the default text size and color.
		webView.setTextSize((int)(fontSize));
		webView.setTextColor(mTextColorString);
		//Set the alpha.
		webView.setAlpha(mTextAlpha);
		//Pass the html rich content data to the webview.
		webView.setContent(syncable, null, html, highlightableId, (mTypeFace == Typeface.BOLD));
		//Disable vertical scroll bar in the webivew
		webView.setVerticalScrollBarEnabled(false);
		//Add it.
		addView(webView);
	}

	/**
	 * Setup the rendered content as a text view.
	 */
	private void setupAsTextView(@Nullable Syncable syncable, @NonNull String html, @Nullable String highlightableId) {
		// Old children are removed first, so the new view is the only child. Unlike the web view,
		// the size is kept in exact pixels.
		Debug.v();
		//Remove any old view.
		removeAllViews();
		//Create a new text view for the content and add it.
		HighlightableTextView text = new HighlightableTextView(mContext);

		//Set the text color.
		text.setTextColor(mTextColorInt);
		//Set the text alpha.
		text.setAlpha(mTextAlpha);
		//Set the default text size in pixels.
		text.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
		//Set the typeface.
		text.setTypeface(text.getTypeface(), mTypeFace);
        //Set the text trimming whitespace.
		//This is done to avoid Layout exceptions.
		text.setText(Utils.trimSpanned(Html.fromHtml(html)), syncable, highlightableId);
		//Prevent text cropping.
		text.setLineSpacing(0.0f, 1.2f);
		//Update its gravity.
		text.setGravity(mGravity);
		//Add it.
		addView(text);
	}

	/**
	 * When not clickable, returning true intercepts every touch, so the child text or web view
	 * never sees any of them.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		//Are we clickable.
		if(isClickable()) {
			//Do super.
			return super.onInterceptTouchEvent(event);
		}
		//No we aren't then eat all our children touches.
		return true;
	}
}
