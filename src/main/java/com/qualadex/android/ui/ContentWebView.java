/*
 * Renders HTML content in a WebView, with highlighting, annotations, MathML and analytics for
 * embedded media. setContent hides the view, stores the asset and the extra analytics properties,
 * and hands the jsoup document to one background thread that every instance shares. On that
 * thread, setContentInBackground wraps the content when needed, wires onClick and onPlay
 * attributes to the "Android" JavaScript interface, swaps MathML for cached SVG or adds MathJax,
 * appends CSS and the highlighter scripts, and posts loadContent back through mHandler. Page
 * events return through WebInterface and are posted to the UI thread. Media play events wait in
 * mMediaEvents until a stop or destroy() sends them with the playback time.
 */
package com.qualadex.android.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.activity.BaseActivity;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.mathml.MathmlUtils;
import com.qualadex.android.model.AnnotationAsset;
import com.qualadex.android.model.App;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.HighlightState;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.Syncable;
import com.qualadex.android.provider.DatabaseContract;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.jsoup.nodes.DataNode;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Custom {@link android.webkit.WebView} to handle MathML content and annotations.
 */
public class ContentWebView extends WebView {

    /**
     * Runs in the page when the Highlight menu item is tapped. Its JSON result is parsed by
     * HighlightState.fromHighlighterJson.
     */
    public static final String JS_CREATE_HIGHLIGHT = "Highlighter.createHighlight();";
    /**
     * The %s is filled with the highlight id from the tapped highlight. The script returns the
     * removed highlight's JSON, which is passed to deleteHighlight.
     */
    public static final String JS_REMOVE_HIGHLIGHT = "Highlighter.removeHighlight('%s');";

    /**
     * PROPERTY_MEDIA_AUDIO and PROPERTY_MEDIA_VIDEO are the values stored under
     * PROPERTY_MEDIA_TYPE. trackMediaEndEvent uses them to choose between the listening and the
     * viewing time property.
     */
    public static final String PROPERTY_MEDIA_AUDIO = "Audio";
    public static final String PROPERTY_MEDIA_VIDEO = "Video";
    public static final String PROPERTY_MEDIA_TYPE = "Media Type";
    /**
     * Time Start and Time End work as markers in the property maps: their presence makes
     * trackAnalyticsEvent treat a call as a media start or end. They are removed before the stored
     * event is sent.
     */
    public static final String PROPERTY_TIME_START = "Time Start";
    public static final String PROPERTY_TIME_END = "Time End";

    /**
     * Added to the head only when isBold is set. Besides bolding text, it thickens the strokes of
     * SVG path elements, such as the inlined math images.
     */
    private static final String CSS_BOLD_CONTENT =
            "<style>" +
                    "body {" +
                    "font-weight: 900; " +
                    "vertical-align: -0.650ex" +
                    "}" +
                    "path {" +
                    "stroke-width: 40" +
                    "}" +
                    "</style>";

    /**
     * Both %s slots get mTextColorString, and %% becomes a literal percent after String.format.
     * For example, "#333333" yields body color #333333 with line-height 142%, and links in the
     * same color at 60% opacity.
     */
    private static final String CSS_HTML_STYLE_OVERRIDE =
            "<style>" +
                    "body {" +
                    "color:%s; " +
                    "margin:0; " +
                    "padding:0; " +
                    "line-height:142%%;" +
                    "}" +
                    "a {" +
                    "color:%s; " +
                    "opacity:0.6" +
                    "}" +
                    "</style>";

    /**
     * Used only when the parsed content has no html, head or body element. Its transparent body
     * matches the transparent view background set in setupView.
     */
    private static final String DEFAULT_HTML_TEMPLATE =
            "<html>" +
                    "<head>" +
                    "<meta name='viewport' content='width=device-width, user-scalable=no'>" +
                    "<style>" +
                    "body {" +
                    "background-color:transparent;" +
                    "}" +
                    "</style>" +
                    "</head>" +
                    "<body></body>" +
                    "</html>";

    /**
     * Defines onClickStopPropagate. The injected element handlers call it so the event does not
     * bubble up to the body's Android.onClick(). A tap on an image or annotation therefore reports
     * only that element, not a plain click as well.
     */
    private static final String JS_ONCLICK =
            "<script>" +
                    "function onClickStopPropagate(e, type, data, textContent) {" +
                    " var evt = e ? e:window.event;" +
                    " if (evt.stopPropagation) evt.stopPropagation();" +
                    " if (evt.cancelBubble!=null) evt.cancelBubble = true;" +
                    " Android.onClickElement(type, data, textContent);" +
                    "}" +
                    "</script>";

    /**
     * Evaluated after the page finishes loading, so getElementById can find the element. If no
     * element has the id showMore, it does nothing.
     */
    private static final String JS_ON_SHOW_MORE_CLICK =
            "(function() {" +
                    " var element = document.getElementById(\"showMore\");" +
                    " if (element) {" +
                    "  console.log(\"Found element id: showMore\");" +
                    "  element.addEventListener(\"click\"," +
                    "    function() {" +
                    "    Android.onClickElement('show_more', '', '');" +
                    "   }" +
                    "  );" +
                    " }" +
                    "}())";

    /**
     * The config script must come before MathJax.js in the head so MathJax picks it up at load
     * time. The queued callback runs after typesetting and reveals the hidden view. The relative
     * src resolves against the asset base URL passed in loadContent.
     */
    private static final String JS_MATHML_SUPPORT =
            "<script type='text/x-mathjax-config'>" +
                    "MathJax.Hub.Config({ " +
                    "showMathMenu:false," +
                    "messageStyle:'none'," +
                    "jax:['input/MathML','output/HTML-CSS']," +
                    "extensions:['mml2jax.js']," +
                    "'HTML-CSS':{linebreaks:{automatic:true}}" +
                    "});" +
                    "MathJax.Hub.Queue(function() { Android.onMathJaxRenderCompleted(); });" +
                    "</script>" +
                    "<script type='text/javascript' src='MathJax/MathJax.js'></script>";

    /**
     * The relative path resolves from the app assets through the base URL in loadContent. It is
     * added only when a Syncable asset is set, which is also the only case where
     * JS_RESTORE_HIGHLIGHTS is injected.
     */
    private static final String JS_HIGHLIGHTER = "<script type='text/javascript' src='highlighter/highlighter.js'></script>";

    /**
     * Initializes the highlighter and routes highlight clicks to the Android interface.
     */
    private static final String JS_RESTORE_HIGHLIGHTS =
            "<script type='text/javascript'> Highlighter.init({" +
                    "  onClick: function(hid) {" +
                    "   Android.onClickElement('highlight', hid, '');" +
                    "  }" +
                    " }); " +
                    "</script>";

    /**
     * Pauses all audio and video embedded content.
     */
    private static final String JS_PAUSE_EMBEDDED_MEDIA =
            "(function() {" +
                    " var medias = document.querySelectorAll('audio, video');" +
                            " medias.forEach(function(media) {" +
                                "  media.pause();" +
                            " })" +
                    "}())";

    /**
     * The no-argument Handler binds to the looper of the thread that builds the view. Posting
     * through it moves work from JavaScript-interface threads and the background executor back to
     * that thread.
     */
    protected Handler mHandler = new Handler();

    /**
     * mContext is used for the content resolver, strings and toasts. It is cast to BaseActivity
     * for overlays and action modes.
     */
    protected Context mContext;
    private OnClickListener mOnClickListener;
    /**
     * A null asset turns off highlighting, highlight restoration and the asset id and type
     * analytics properties.
     */
    private Syncable mSyncableAsset;
    /**
     * Holds the final HTML string built by setContentInBackground. getContent returns it, and the
     * posted loadContent reads it.
     */
    protected String mContent;
    /**
     * Static, so content builds from all instances run one at a time, in the order they were
     * submitted.
     */
    private static ExecutorService sExecutorService = Executors.newSingleThreadExecutor();
    /**
     * Extra analytics properties supplied through setContent. They are merged last, so they
     * override custom and asset properties that share a key.
     */
    private HashMap<String, String> mProperties;
    /**
     * mTouchX and mTouchY hold the raw screen coordinates of the last ACTION_DOWN. The
     * remove-highlight toolbar is placed there.
     */
    private float mTouchX;
    private float mTouchY;
    /**
     * Read while content is built, both for recoloring cached math SVGs and for the style
     * override. A change therefore takes effect only on the next setContent.
     */
    protected String mTextColorString;
    private boolean mImageClickEnabled = true;
    private boolean mStyleOverrideEnabled = true;

    // Outer hashmap key is the media url, inner SparseArray key is the analytics event string id
    private HashMap<String, SparseArray<HashMap<String, String>>> mMediaEvents = new HashMap<>();

    /**
     * Each constructor ends in setupView, so every instance gets the same clients, settings and
     * JavaScript interface.
     */
    public ContentWebView(Context context) {
        super(context);
        setupView(context);
    }

    public ContentWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView(context);
    }

    public ContentWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupView(context);
    }

    // Interface set here is for communication between the web page and Android
    public class WebInterface {

        /**
         * The web view this interface belongs to. onMathJaxRenderCompleted posts through it, and
         * onClick passes it to the click listener.
         */
        private WebView webView;

        /**
         * Registered under the name "Android" in setupView. That name must match the Android.*
         * calls in the injected scripts.
         */
        public WebInterface(WebView webView) {
            this.webView = webView;
        }

        /**
         * Called by the body onClick attribute. It reports a plain tap on the content as a click
         * on the web view itself.
         */
        @JavascriptInterface
        public void onClick() {
            Debug.v();
            if (mOnClickListener != null) {
                // JavaScript interface methods run off the UI thread, so the listener call is
                // posted through mHandler.
                mHandler.post(() -> mOnClickListener.onClick(webView));
            }
        }

        /**
         * Dispatches by the type string written into the page's handlers. data and textContent
         * mean different things per type: an image src, an annotation id with its text, a
         * highlight id, or a media URL with an attachment id. Types that match no case are
         * ignored.
         */
        @JavascriptInterface
        public void onClickElement(String type, String data, String textContent) {
            Debug.v("type: %s, data: %s, textContent: %s", type, data, textContent);
            switch (type) {
                case ContentWebView.DataType.IMAGE:
                    Debug.v("imageClickEnabled: %b, url: %s", mImageClickEnabled, data);
                    // disableImageClick turns this off. The click still does not bubble to the
                    // body, because onClickStopPropagate has already stopped it.
                    if (!mImageClickEnabled) break;
                    mHandler.post(() -> Utils.openImageUrlInFullscreen(mContext, data));
                    break;

                case ContentWebView.DataType.ANNOTATION:
                    // The annotation is loaded here on the interface thread. Only the overlay is
                    // posted to the UI thread.
                    AnnotationAsset annotationAsset = AssetHelper.loadAnnotation(
                            mContext.getContentResolver(),
                            Integer.parseInt(data));
                    Debug.v("annotation: %s", annotationAsset);

                    // The overlay needs a BaseActivity context. Otherwise, or if no annotation
                    // matches the id, the tap does nothing.
                    if (annotationAsset != null && mContext instanceof BaseActivity) {
                        mHandler.post(() -> ((BaseActivity) mContext).showAnnotationOverlay(
                                annotationAsset,
                                textContent,
                                mSyncableAsset));
                    }
                    break;

                case ContentWebView.DataType.HIGHLIGHT:
                    // Highlight taps come from the Highlighter onClick callback with the highlight
                    // id as data. Empty ids, and taps when no asset is set, are ignored.
                    if (mSyncableAsset != null && !TextUtils.isEmpty(data)) {
                        mHandler.post(() -> ((BaseActivity) mContext).startActionMode(
                                new ActionMode.Callback2() {
                                    @Override
                                    public boolean onCreateActionMode(@NonNull ActionMode actionMode, @NonNull Menu menu) {
                                        // Replaces the menu with Remove highlight and Close, which
                                        // carry their own click listeners. That is why
                                        // onActionItemClicked can return false.
                                        addRemoveHighlightActionMode(actionMode, data);
                                        return true;
                                    }

                                    @Override
                                    public boolean onPrepareActionMode(@NonNull ActionMode actionMode, @NonNull Menu menu) {
                                        return false;
                                    }

                                    @Override
                                    public boolean onActionItemClicked(@NonNull ActionMode actionMode, @NonNull MenuItem menuItem) {
                                        return false;
                                    }

                                    @Override
                                    public void onDestroyActionMode(@NonNull ActionMode actionMode) {
                                    }

                                    @Override
                                    public void onGetContentRect(@NonNull ActionMode mode, @NonNull View view, @NonNull Rect outRect) {
                                        super.onGetContentRect(mode, view, outRect);
                                        // A zero-size rectangle at the last touch-down point
                                        // anchors the floating toolbar where the user tapped the
                                        // highlight.
                                        outRect.set(
                                                (int) mTouchX,
                                                (int) mTouchY,
                                                (int) mTouchX,
                                                (int) mTouchY);
                                    }
                                },
                                ActionMode.TYPE_FLOATING));
                    }
                    break;

                case ContentWebView.DataType.SHOW_MORE:
                    Debug.v("Clicked Show More button");
                    if (mOnClickListener != null) {
                        // The throwaway view carries R.id.more, so the listener can tell Show More
                        // apart from a plain content click by checking the view id.
                        View fakeView = new View(mContext);
                        fakeView.setId(R.id.more);
                        mHandler.post(() -> mOnClickListener.onClick(fakeView));
                    }
                    break;

                case ContentWebView.DataType.VIDEO_PLAY: {
                    Debug.v("onVideoPlay url: %s", data);

                    // data is the media URL and textContent is the attachment id, both taken from
                    // the first source element. The Time Start marker makes trackAnalyticsEvent
                    // hold this event instead of sending it.
                    trackAnalyticsEvent(R.string.event_viewed_embedded_video, createEmbeddedMediaUrlProperties(data, textContent, PROPERTY_MEDIA_VIDEO, PROPERTY_TIME_START));
                    break;
                }

                case ContentWebView.DataType.VIDEO_STOP: {
                    Debug.v("onVideoStop url: %s", data);

                    // The Time End marker makes trackAnalyticsEvent close the stored play event
                    // for the same URL. Pause and ended both arrive here.
                    trackAnalyticsEvent(R.string.event_viewed_embedded_video, createEmbeddedMediaUrlProperties(data, textContent, PROPERTY_MEDIA_VIDEO, PROPERTY_TIME_END));
                    break;
                }

                // Video and audio taps are only logged. Their handler exists to stop the tap from
                // bubbling up to the body's onClick.
                case ContentWebView.DataType.VIDEO:
                    Debug.v("onVideoClick");
                    break;

                case ContentWebView.DataType.AUDIO_PLAY: {
                    Debug.v("onAudioPlay url: %s", data);

                    // Same flow as video: the play event for this URL is stored, to be sent when a
                    // stop or destroy() closes it.
                    trackAnalyticsEvent(R.string.event_played_embedded_audio, createEmbeddedMediaUrlProperties(data, textContent, PROPERTY_MEDIA_AUDIO, PROPERTY_TIME_START));
                    break;
                }

                case ContentWebView.DataType.AUDIO_STOP: {
                    Debug.v("onAudioStop url: %s", data);

                    trackAnalyticsEvent(R.string.event_played_embedded_audio, createEmbeddedMediaUrlProperties(data, textContent, PROPERTY_MEDIA_AUDIO, PROPERTY_TIME_END));
                    break;
                }

                case ContentWebView.DataType.AUDIO:
                    Debug.v("onAudioClick");
                    break;
            }
        }

        @JavascriptInterface
        public void onMathJaxRenderCompleted() {
            Debug.v();
            if (webView != null) {
                // Visibility must change on the UI thread, so it is posted to the view. This
                // reveals content that was kept hidden while MathJax rendered.
                webView.post(() -> webView.setVisibility(VISIBLE));
            }
        }

        @JavascriptInterface
        public void removeHighlight(String highlight) {
            // Called from the page without a menu, so deleteHighlight runs with showError false
            // and fails silently.
            mHandler.post(() -> deleteHighlight(highlight, false));
        }
    }

    /**
     * The string values must match the type arguments written into the injected JavaScript, such
     * as 'image', 'video_play' and 'show_more'.
     */
    public static class DataType {
        public static final String ANNOTATION = "annotation";
        public static final String AUDIO = "audio";
        public static final String AUDIO_PLAY = "audio_play";
        public static final String AUDIO_STOP = "audio_stop";
        public static final String HIGHLIGHT = "highlight";
        public static final String IMAGE = "image";
        public static final String SHOW_MORE = "show_more";
        public static final String VIDEO = "video";
        public static final String VIDEO_PLAY = "video_play";
        public static final String VIDEO_STOP = "video_stop";
    }

    //--------------------------------------------------------------------------
    // OVERRIDES
    //--------------------------------------------------------------------------

    @Override
    public ActionMode startActionMode(ActionMode.Callback callback) {
        // This overload and the typed one below both replace the menu of any action mode the view
        // starts, such as the text-selection toolbar, with Highlight and Close.
        Debug.v();
        ActionMode mode = super.startActionMode(callback);

        // Only the menu is replaced. The callback passed in still receives the mode's lifecycle
        // calls.
        addCreateHighlightActionMode(mode);

        return mode;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public ActionMode startActionMode(ActionMode.Callback callback, int type) {
        Debug.v();
        ActionMode mode = super.startActionMode(callback, type);

        addCreateHighlightActionMode(mode);

        return mode;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // remember the touch position for placing the floating action mode
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mTouchX = event.getRawX();
            mTouchY = event.getRawY();
        }

        // The touch is only recorded. The event still goes to WebView as usual.
        return super.onTouchEvent(event);
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        // Stored instead of passed to super, so plain View clicks never fire it. It is called only
        // from the page's onClick and Show More paths.
        Debug.v();
        mOnClickListener = l;
    }

    @Override
    public void destroy() {
        // Every media event that is still playing is sent with the current time as its end, so no
        // playback time is lost when the view goes away.
        Debug.v();

        // close active events and track them asap
        for (String mediaUri : new ArrayList<>(mMediaEvents.keySet())) {
            // The loop iterates over a copy of the keys, because each entry is removed from the
            // map inside the loop.
            SparseArray<HashMap<String, String>> event = mMediaEvents.remove(mediaUri);
            trackMediaEndEvent(event, System.currentTimeMillis());
        }

        // Called last, after the events are flushed, so the WebView is torn down only after the
        // analytics have been sent.
        super.destroy();
    }

    //--------------------------------------------------------------------------
    // PRIVATE METHODS
    //--------------------------------------------------------------------------

    private void addCreateHighlightActionMode(@NonNull final ActionMode actionMode) {
        Debug.v();

        // clear() drops the default selection actions, such as copy, so only the two items added
        // below remain.
        Menu menu = actionMode.getMenu();
        if (menu != null) {
            menu.clear();

            menu.add(R.string.highlight).setOnMenuItemClickListener(item -> {
                // The JavaScript result arrives asynchronously on the UI thread as a JSON value.
                // The action mode stays open until the callback runs.
                evaluateJavascript(JS_CREATE_HIGHLIGHT, highlight -> {
                    Debug.v("highlight: %s; highlightableAsset: %s", highlight, mSyncableAsset);

                    HighlightState highlightState = HighlightState.fromHighlighterJson(highlight);
                    Debug.v("highlightState: %s", highlightState);

                    // The highlight is saved only when an asset is set, the result parses, the
                    // JavaScript error code is 0 and some text was selected. Any other case shows
                    // a toast.
                    if (mSyncableAsset == null
                            || highlightState == null
                            || highlightState.getJsErrorCode() != 0
                            || TextUtils.isEmpty(highlightState.getHighlightText())) {
                        // If js error we want to show a useful message to the user
                        int messageId = (highlightState != null && highlightState.getJsErrorCode() == 100) ?
                                R.string.cannot_highlight_multiple_sections : R.string.cannot_save_highlight;

                        // Error code 100 selects the multiple-sections message. Every other
                        // failure, including a null asset or empty text, shows the generic
                        // cannot-save message.
                        Toast.makeText(
                                mContext,
                                messageId,
                                Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        // The false flag marks a save. deleteHighlight passes true for the same
                        // call.
                        AssetHelper.updateHighlight(
                                mContext,
                                highlightState,
                                mSyncableAsset,
                                false);
                        trackAnalyticsEvent(R.string.event_highlighted_text);
                    }

                    // Finished in both branches, so the toolbar always closes once the JavaScript
                    // has answered.
                    actionMode.finish();
                });
                return true;
            });

            menu.add(R.string.close).setIcon(R.drawable.icon_close).setOnMenuItemClickListener(item -> {
                actionMode.finish();
                return true;
            });
        }
    }

    private void addRemoveHighlightActionMode(@NonNull final ActionMode actionMode, @NonNull String highlightId) {
        Debug.v(highlightId);

        // Builds the menu for a tapped highlight, not for a text selection. It is called from the
        // callback passed to startActionMode in onClickElement.
        Menu menu = actionMode.getMenu();
        if (menu != null) {
            menu.clear();

            menu.add(R.string.remove_highlight).setOnMenuItemClickListener(item -> {
                evaluateJavascript(
                        String.format(JS_REMOVE_HIGHLIGHT, highlightId),
                        highlightJson -> {
                            // showError is true here because the user asked for the removal, so a
                            // failure shows a toast. The interface's removeHighlight path stays
                            // silent.
                            deleteHighlight(highlightJson, true);
                            actionMode.finish();
                        });
                return true;
            });

            menu.add(R.string.close).setIcon(R.drawable.icon_close).setOnMenuItemClickListener(item -> {
                actionMode.finish();
                return true;
            });
        }
    }

    private void deleteHighlight(String highlight, boolean showError) {
        Debug.v("Highlight to delete: %s", highlight);
        // Both the highlight id and text must come back from the JavaScript. A null state or empty
        // text leads to the error branch.
        HighlightState highlightState = HighlightState.fromHighlighterJson(highlight);
        if (mSyncableAsset != null && highlightState != null && !TextUtils.isEmpty(highlightState.getHighlightText())) {
            // The true flag marks a deletion, unlike the false used when a highlight is created.
            AssetHelper.updateHighlight(
                    mContext,
                    highlightState,
                    mSyncableAsset,
                    true);
            trackAnalyticsEvent(R.string.event_remove_highlighted_text);
        } else if (showError) {
            Toast.makeText(
                    mContext,
                    mContext.getString(R.string.cannot_delete_highlight),
                    Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Builds the properties for one media event. For example, ("v.mp4", "42", Video, Time Start)
     * gives media name v.mp4, Time Start set to now in milliseconds, Media Type Video, AV id 42
     * and, if attachment 42 exists, its name as the AV title.
     */
    private HashMap<String, String> createEmbeddedMediaUrlProperties(String data, String textContent, String mediaType, String eventType) {
        Debug.v("url: %s, attachmentId: %s", data, textContent);
        HashMap<String,String> customProperties = new HashMap<String,String>();
        customProperties.put(mContext.getString(R.string.property_media_name), data);
        customProperties.put(eventType, String.valueOf(System.currentTimeMillis()));
        customProperties.put(PROPERTY_MEDIA_TYPE, mediaType);
        // An empty attachment id adds no attachment properties. A non-numeric id makes parseInt
        // throw, which the empty catch ignores, so the AV id stays but no title is added.
        if (!TextUtils.isEmpty(textContent)) {
            // add attachment properties
            customProperties.put(mContext.getString(R.string.property_av_id), textContent);
            try {
                AttachmentAsset attachmentAsset = AssetHelper.loadAttachment(mContext.getContentResolver(), Integer.parseInt(textContent));
                Debug.v("attachmentAsset: %s", attachmentAsset);
                if (attachmentAsset != null) {
                    customProperties.put(mContext.getString(R.string.property_av_title), attachmentAsset.getName());
                }
            } catch (Exception e) {
            }
        }
        return customProperties;
    }

    /**
     * Rewrites the document in place and returns the same instance. Only the body onClick calls
     * Android.onClick directly. Element handlers go through onClickStopPropagate, so a tap reports
     * only the most specific element.
     */
    private Document setClickListeners(@NonNull Document document) {
        Debug.v("Document: %s", document);

        Element body = document.body();
        if (body != null) body.attr("onClick", "Android.onClick()");

        Element head = document.head();
        // The helper script goes in the head so it is defined before any element handler can call
        // it.
        if (head != null) head.appendChild(new DataNode(JS_ONCLICK));

        for (Element image : document.getElementsByTag("img")) {
            // An element opts out when data-hlt-ignore parses as "true", in any case. Such images
            // get no handler, so a tap bubbles up as a plain click.
            if (!Boolean.parseBoolean(image.attr("data-hlt-ignore"))) {
                image.attr("onClick", "onClickStopPropagate(event, 'image', this.src)");
            }
            Debug.v("element: %s", image);
        }

        for (Element element : document.select("span[class=annotation]")) {
            if (!Boolean.parseBoolean(element.attr("data-hlt-ignore"))) {
                // Inside the attribute, getAttribute resolves on the element itself, so data is
                // the annotation's data-id and textContent is its text.
                element.attr("onClick", "onClickStopPropagate(event, 'annotation', getAttribute('data-id'), this.textContent)");
            }
            Debug.v("element: %s", element);
        }

        // Media events are attached to the media element, using the first <source> for url and attachment id
        for (Element video : document.getElementsByTag("video")) {
            // Only the first source element is used. Without one, the events still fire, with an
            // empty URL and attachment id.
            Element sourceElement = video.getElementsByTag("source").first();
            String videoUrl = "";
            String attachmentId = "";
            if (sourceElement != null) {
                // The values are escaped because they are placed inside single-quoted JavaScript
                // strings within an HTML attribute.
                videoUrl = escapeJsString(sourceElement.attr("src"));
                attachmentId = escapeJsString(sourceElement.attr("data-hlt-attachment-id"));
            }
            video.attr("onPlay", "Android.onClickElement('video_play', '" + videoUrl + "', '" + attachmentId + "')");
            // Pause and ended both send video_stop, so either one closes the stored play event.
            video.attr("onPause", "Android.onClickElement('video_stop', '" + videoUrl + "', '" + attachmentId + "')");
            video.attr("onEnded", "Android.onClickElement('video_stop', '" + videoUrl + "', '" + attachmentId + "')");
            // The click handler only stops bubbling, so using the player controls does not count
            // as a tap on the content.
            video.attr("onClick", "onClickStopPropagate(event, 'video', '')");
        }

        for (Element audio : document.getElementsByTag("audio")) {
            Element sourceElement = audio.getElementsByTag("source").first();
            String audioUrl = "";
            String attachmentId = "";
            if (sourceElement != null) {
                audioUrl = escapeJsString(sourceElement.attr("src"));
                attachmentId = escapeJsString(sourceElement.attr("data-hlt-attachment-id"));
            }
            audio.attr("onPlay", "Android.onClickElement('audio_play', '" + audioUrl + "', '" + attachmentId + "')");
            audio.attr("onPause", "Android.onClickElement('audio_stop', '" + audioUrl + "', '" + attachmentId + "')");
            audio.attr("onEnded", "Android.onClickElement('audio_stop', '" + audioUrl + "', '" + attachmentId + "')");
            audio.attr("onClick", "onClickStopPropagate(event, 'audio', '')");
        }

        return document;
    }

    private static String escapeJsString(@NonNull String value) {
        StringBuilder builder = new StringBuilder(value.length());
        for (char c : value.toCharArray()) {
            if (c == '\\' || c == '\'' || c == '"' || c < 0x20 || c == 0x2028 || c == 0x2029) {
                builder.append(String.format(Locale.US, "\\u%04x", (int) c));
            } else {
                builder.append(c);
            }
        }
        return builder.toString();
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void setupView(Context context) {
        Debug.v();

        // Focus is turned off for the view as a whole.
        setFocusable(false);

        mContext = context;

        // In the layout editor, only the context is stored. Clients, the interface and settings
        // are skipped.
        if (isInEditMode()) {
            return;
        }

        // CHROME / CONSOLE
        setWebChromeClient(new ChromeClient());
        // WebClient takes over link navigation and visibility. ChromeClient handles fullscreen
        // video.
        setWebViewClient(new WebClient());

        setBackgroundColor(Color.TRANSPARENT);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        setLayoutParams(params);
        // Exposes WebInterface to page scripts as window.Android. Every injected handler depends
        // on this name.
        addJavascriptInterface(new WebInterface(this), "Android");

        // SETTINGS
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(false);
        settings.setLoadsImagesAutomatically(true);
        settings.setAllowFileAccess(true);
        settings.setDomStorageEnabled(true);
        // LOAD_NO_CACHE makes WebView load resources from the network instead of its cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
    }

    private boolean supportsActionMenu() {
        // Selection and highlight menus are kept only when the asset exists and reports that it
        // can be highlighted.
        return mSyncableAsset != null && mSyncableAsset.isHighlightable();
    }

    private void loadContent(@NonNull String html, boolean containsMathml) {
        Debug.v();

        // Keep the view hidden while MathJax renders
        useMathmlFallback(containsMathml);

        // The asset base URL makes relative paths like MathJax/MathJax.js resolve to the app's
        // assets. The null MIME type defaults to text/html.
        loadDataWithBaseURL("file:///android_asset/", html, null, null, null);
    }

    /**
     * Runs on the shared executor, so it does no direct view work and ends by posting loadContent
     * to mHandler. The steps go in order: wrap, add click handlers, convert math, add head
     * content, restore highlights. Math replacement runs after the handlers are set, so the
     * inlined SVGs get none.
     */
    private void setContentInBackground(Document document, boolean isBold, String idForTracking) {
        Debug.v();

        // Wrap content without html, head and body in the default template
        Element documentElement = document.selectFirst("html");
        // Only when none of html, head or body is present is the whole document appended into the
        // template body.
        if (documentElement == null) {
            documentElement = document.head();
            if (documentElement == null) {
                documentElement = document.body();
                if (documentElement == null) {
                    Document templateDocument = Utils.createJsoupDocument(DEFAULT_HTML_TEMPLATE);
                    templateDocument.body().appendChild(document);
                    document = templateDocument;
                }
            }
        }

        // ON CLICKS
        document = setClickListeners(document);

        boolean needsMathJax = false;
        // NOTE: always set content regardless if no 'math' tags exist
        Elements mathElements = document.getElementsByTag("math");
        if (mathElements.size() > 0) {
            // REPLACE MATHML WITH 'IMAGE'
            for (Element mathElement : mathElements) {
                // The element's full markup, tags included, is hashed. A cached image matches only
                // if the MathML is identical.
                String mathMl = mathElement.toString();
                // Create MD5 hash to lookup mathml mapping
                String hash = MathmlUtils.getMD5Hash(mathMl);
                boolean foundImageMapping = false;
                // A cached image is looked up by hash in the content provider. Its content column
                // holds SVG markup.
                if (hash != null) {
                    Uri uri = DatabaseContract.MathmlImages.buildMathmlImageUri(hash);
                    Cursor cursor = mContext.getContentResolver().query(uri, null, null, null, null);
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            int imageIndex = cursor.getColumnIndex("content");
                            if (imageIndex != -1) {
                                String svgString = cursor.getString(imageIndex);

                                // Recolor the cached image with the current text color
                                String updatedSvgString = MathmlUtils.getColoredImage(svgString, mTextColorString);

                                if (!TextUtils.isEmpty(updatedSvgString)) {
                                    // A DataNode inserts the SVG as raw markup instead of escaped
                                    // text.
                                    mathElement.replaceWith(new DataNode(updatedSvgString));
                                    foundImageMapping = true;
                                }
                            }
                        }
                        cursor.close();
                    }
                }
                // At the first element with no usable image, the loop stops. That element and any
                // later ones stay as MathML for MathJax, and earlier ones stay as SVG.
                if (!foundImageMapping) {
                    // Leave the remaining MathML to MathJax
                    needsMathJax = true;
                    break;
                }
            }
        }

        // HEAD (CSS / JS)
        Element head = document.head();
        if (head != null) {
            // MATHML SUPPORT (If needed)
            if (needsMathJax) {
                // NOTE: onMathJaxRenderCompleted shows the web view
                // once MathML content has been rendered
                head.appendChild(new DataNode(JS_MATHML_SUPPORT));
            }

            // The script is loaded only when highlights can be restored, which matches the
            // condition for JS_RESTORE_HIGHLIGHTS below.
            if (mSyncableAsset != null) {
                head.appendChild(new DataNode(JS_HIGHLIGHTER));
            }

            // Theme CSS is appended before the bold and override styles. With equal specificity,
            // the later rules win, so the text color override applies last.
            String webviewCss = App.getInstance(mContext).getThemeContentCss();
            if (webviewCss == null) {
                webviewCss = "";
            }
            // A null theme still adds an empty style element, so the head always gets one.
            Element stylistEl = new Element("style").append(webviewCss);
            head.appendChild(stylistEl);

            if (isBold) {
                head.appendChild(new DataNode(CSS_BOLD_CONTENT));
            }

            // HTML OVERRIDES
            if (mStyleOverrideEnabled) {
                String styleOverride = String.format(
                        Locale.getDefault(),
                        CSS_HTML_STYLE_OVERRIDE,
                        mTextColorString,
                        mTextColorString);
                head.appendChild(new DataNode(styleOverride));
            }
        }

        // ADD ANNOTATIONS HIGHLIGHTING & RESTORATION IF SyncableAsset IS AVAILABLE
        if (mSyncableAsset != null) {
            // The highlight states are keyed by highlightable id. Elements whose ids are not in
            // the map get no data-highlights attribute.
            HashMap<String, ArrayList<HighlightState>> highlightStateMap =
                    AssetHelper.loadHighlightStatesForHighlightableAsset(
                            mContext.getContentResolver(),
                            null,
                            mSyncableAsset);

            Element body = document.body();
            // Tagging the body lets whole-document content be restored as a single highlightable
            // unit under idForTracking.
            if (idForTracking != null) {
                body.attr("data-highlightable-id", idForTracking);
            }

            for (Element element : body.getElementsByAttribute("data-highlightable-id")) {
                ArrayList<HighlightState> highlightStates = highlightStateMap.get(element.attr("data-highlightable-id"));
                if (highlightStates != null) {
                    // Each element carries its saved highlights as JSON, for Highlighter.init to
                    // restore when the page loads.
                    String highlightStateJson = HighlightState.toHighlighterJson(highlightStates);
                    element.attr("data-highlights", highlightStateJson);
                }
            }

            Elements scripts = body.getElementsByTag("script");
            // The init script goes before the first body script when there is one. Otherwise it is
            // appended at the end of the body, after the elements it reads.
            if (scripts.size() != 0) {
                scripts.first().before(JS_RESTORE_HIGHLIGHTS);
            } else {
                body.append(JS_RESTORE_HIGHLIGHTS);
            }
        }

        // WEBVIEW CONTENT
        final boolean finalNeedsMathJax = needsMathJax;
        // The HTML is stored in the field so the posted task and getContent both use it.
        mContent = document.toString();

        mHandler.post(() -> {
            Debug.v();
            loadContent(mContent, finalNeedsMathJax);
        });
    }

    private void trackAnalyticsEvent(@StringRes int descriptionId) {
        trackAnalyticsEvent(descriptionId, null);
    }

    /**
     * Properties are merged in order: custom, then asset id and type, then mProperties. Later puts
     * overwrite earlier keys. Non-media events are sent right away. Media start events are stored,
     * and end events close a stored start.
     */
    private void trackAnalyticsEvent(@StringRes int descriptionId, @Nullable HashMap<String, String> customProperties) {
        Debug.v();

        HashMap<String, String> properties = new HashMap<>();

        if (customProperties != null) {
            properties.putAll(customProperties);
        }

        // Add all asset properties to a non-null hashmap
        if (mSyncableAsset != null) {
            properties.put(mContext.getString(R.string.property_asset_id), String.valueOf(mSyncableAsset.getId()));
            properties.put(mContext.getString(R.string.property_asset_type), mSyncableAsset.getType());
        }

        // Add any properties set by the view's owner
        if (mProperties != null) {
            properties.putAll(mProperties);
        }

        boolean mediaEventStart = false;
        boolean mediaEventEnd = false;
        String mediaUrl = null;

        // Check if this is a media event and if we should calculate time spent listening or watching
        if (customProperties != null) {
            mediaEventStart = customProperties.containsKey(PROPERTY_TIME_START);
            mediaEventEnd = customProperties.containsKey(PROPERTY_TIME_END);
            // The media URL keys mMediaEvents. It is the same media-name property that
            // createEmbeddedMediaUrlProperties puts in.
            mediaUrl = customProperties.get(mContext.getString(R.string.property_media_name));
        }

        Debug.v("mediaEventStart: %b, mediaEventEnd: %b, mediaUrl: %s", mediaEventStart, mediaEventEnd, mediaUrl);
        if (!mediaEventStart && !mediaEventEnd) {
            Analytics.getInstance()
                    .trackEvent(descriptionId, properties);
        } else {
            if (mediaEventStart) {
                // store open media event details so we can use it later
                SparseArray<HashMap<String, String>> event = new SparseArray<>();
                // The SparseArray pairs the event string id with its properties, so the later send
                // uses the play event's id. A second play for the same URL replaces the first.
                event.append(descriptionId, properties);
                mMediaEvents.put(mediaUrl, event);
            }

            // get previous media event so we can calculate amount of time spent playing
            if (mediaEventEnd) {
                // find previous media event and calculate the time with new properties
                SparseArray<HashMap<String, String>> prevEvent = mMediaEvents.remove(mediaUrl);
                // The end time is removed from the caller's map. The end call's other properties
                // are never sent. Only the stored play event goes out, with its playback time
                // added.
                String timeEndStr = customProperties.remove(PROPERTY_TIME_END);
                long timeEnd = timeEndStr != null ? Long.parseLong(timeEndStr) : 0;
                trackMediaEndEvent(prevEvent, timeEnd);
            }
        }
    }

    private void trackMediaEndEvent(@Nullable SparseArray<HashMap<String,String>> prevEvent, long eventTimeEnd) {
        if (prevEvent != null) {
            // The key at index 0 is the only key, because each stored SparseArray holds one entry.
            // A null prevEvent, from a stop with no play, sends nothing.
            int eventDescription = prevEvent.keyAt(0);
            HashMap<String,String> properties = prevEvent.get(eventDescription);
            String timeStartStr = properties.remove(PROPERTY_TIME_START);
            long eventTimeStart = timeStartStr != null ? Long.parseLong(timeStartStr) : 0;
            Debug.v("eventTimeStart: %s, eventTimeEnd: %s", eventTimeStart, eventTimeEnd);

            // The duration is added only when both times are positive. toSeconds truncates: a
            // start of 1000 and an end of 6500 give 5500 ms, which is 5 seconds.
            if (eventTimeStart > 0 && eventTimeEnd > 0) {
                long mediaPlaybackTime = TimeUnit.MILLISECONDS.toSeconds(eventTimeEnd - eventTimeStart);
                Debug.v("mediaPlaybackTime: %d", mediaPlaybackTime);

                // add the playback time under a property that depends on the media type
                String mediaType = properties.remove(PROPERTY_MEDIA_TYPE);
                Debug.v("mediaType: %s", mediaType);
                if (mediaType != null) {
                    switch (mediaType) {
                        case PROPERTY_MEDIA_AUDIO:
                            properties.put(mContext.getString(R.string.property_time_spent_listening), String.valueOf(mediaPlaybackTime));
                            break;
                        case PROPERTY_MEDIA_VIDEO:
                            properties.put(mContext.getString(R.string.property_time_spent_viewing), String.valueOf(mediaPlaybackTime));
                            break;
                    }
                }
            }

            // Sends the start event's stored properties, minus Time Start, plus the playback time
            // when it was computed.
            Analytics.getInstance().trackEvent(eventDescription, prevEvent.get(eventDescription));
        }
    }

    //--------------------------------------------------------------------------
    // PUBLIC METHODS
    //--------------------------------------------------------------------------

    public void disableImageClick(boolean disable) {
        Debug.v("disable: %b", disable);
        // Stored as an enabled flag, so true turns image taps off. It is checked per tap and
        // applies right away.
        mImageClickEnabled = !disable;
    }

    public void disableStyleOverride(boolean disable) {
        Debug.v("disable: %b", disable);
        // Checked only while content is built, so it affects the next setContent.
        mStyleOverrideEnabled = !disable;
    }

    /**
     * Returns the HTML of the last completed build. It is null until the first build finishes.
     */
    public String getContent() {
        return mContent;
    }

    public void pauseEmbeddedMedia() {
        Debug.v();

        // Pausing fires each element's onPause handler, which closes any open media analytics
        // event.
        evaluateJavascript(JS_PAUSE_EMBEDDED_MEDIA, null);
    }

    //--------------------------------------------------------------------------
    // SETTERS
    //--------------------------------------------------------------------------

    public void setContent(@Nullable Syncable syncableAsset, @Nullable String content) {
        // All setContent overloads feed into the Document version. Missing arguments default to no
        // properties, no tracking id and not bold.
        setContent(syncableAsset, content, null);
    }

    public void setContent(@Nullable Syncable syncableAsset, @Nullable String content, @Nullable String idForTracking) {
        setContent(syncableAsset, null, content, idForTracking);
    }

    public void setContent(@Nullable Syncable syncableAsset, @Nullable String content, @Nullable String idForTracking, boolean isBold) {
        setContent(syncableAsset, null, content, idForTracking, isBold);
    }

    public void setContent(@Nullable Syncable syncableAsset, @Nullable HashMap<String, String> properties, @Nullable String content) {
        setContent(syncableAsset, properties, content, null);
    }

    public void setContent(@Nullable Syncable syncableAsset, @Nullable HashMap<String, String> properties, @Nullable String content, @Nullable String idForTracking) {
        setContent(syncableAsset, properties, content, idForTracking, false);
    }

    public void setContent(@Nullable Syncable syncableAsset, @Nullable HashMap<String, String> properties, @Nullable String content, @Nullable String idForTracking, boolean isBold) {
        Debug.v(content);

        // Null content becomes an empty document, so the view still loads the styles and scripts.
        if (content == null) {
            content = "";
        }

        setContent(syncableAsset, properties, Utils.createJsoupDocument(content), idForTracking, isBold);
    }

    public void setContent(@Nullable Syncable syncableAsset, @Nullable HashMap<String, String> properties, @NonNull Document document, @Nullable String idForTracking, boolean isBold) {
        Debug.v();

        // Keep the web view hidden until the new content has been shown
        setVisibility(View.INVISIBLE);

        mSyncableAsset = syncableAsset;
        mProperties = properties;

        // Consuming long clicks and turning off haptics stops text selection, and with it the
        // highlight toolbar. Nothing here turns these back on when a later asset does support
        // highlighting.
        if (!supportsActionMenu()) {
            this.setLongClickable(false);
            this.setOnLongClickListener(v -> true);
            this.setHapticFeedbackEnabled(false);
        }

        // The document must not be changed by the caller after this point, because the background
        // task edits it.
        sExecutorService.submit(() -> setContentInBackground(document, isBold, idForTracking));
    }

    public void setTextColor(String textColorString) {
        Debug.v(textColorString);
        mTextColorString = textColorString;
    }

    public void setTextSize(int fontSizePixels) {
        Debug.v(fontSizePixels);
        WebSettings settings = getSettings();
        // Applied through WebSettings right away, unlike the text color, which waits for the next
        // build.
        settings.setDefaultFontSize(fontSizePixels);
    }

    public void useMathmlFallback(boolean useMathmlFallback) {
        Debug.v(useMathmlFallback);
        // false has no effect. It does not make a hidden view visible.
        if (useMathmlFallback) {
            // Hidden until MathJax reports that rendering has completed
            setVisibility(View.INVISIBLE);
        }
    }

    //--------------------------------------------------------------------------
    // INTERNAL CLASSES
    //--------------------------------------------------------------------------

    private class ChromeClient extends WebChromeClient {
        @Override
        public void onHideCustomView() {
            Debug.v();

            // Fullscreen video is handed to the hosting activity. If it is not a BaseActivity, the
            // request is ignored.
            Activity activity = Utils.getActivity(mContext);
            if (activity instanceof BaseActivity) {
                ((BaseActivity) activity).hideHTML5FullscreenVideo();
            }
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            Debug.v();

            Activity activity = Utils.getActivity(mContext);
            if (activity instanceof BaseActivity) {
                ((BaseActivity) activity).showHTML5FullscreenVideo(view, callback);
            }
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            // Passed through to the default handling unchanged.
            return super.onConsoleMessage(consoleMessage);
        }
    }

    private class WebClient extends WebViewClient {
        @Override
        public void onPageCommitVisible(WebView view, String url) {
            // onPageCommitVisible and onPageFinished both make the view visible, whichever of the
            // two runs.
            super.onPageCommitVisible(view, url);
            Debug.v();

            // Make sure the view is visible once the page is shown
            view.setVisibility(VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // add "show more" button listeners
            evaluateJavascript(JS_ON_SHOW_MORE_CLICK, null);

            // Make sure the view is visible once the page has loaded
            view.setVisibility(VISIBLE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Debug.v("url: %s", url);

            // Every navigation is handled in app code and the method always returns true, so the
            // WebView never loads a link itself.
            if (url != null) {
                Context context = view.getContext();
                Activity activity = Utils.getActivity(context);

                NavigationItemAsset navigationItemAsset = Utils.getNavigationItemAssetFromUri(Uri.parse(url));
                Debug.v("navigationItemAsset: %s", navigationItemAsset);

                // Links that map to a navigation item open in-app. mailto links go to the email
                // intent builder. Anything else opens in Custom Tabs and is tracked.
                if (activity != null && navigationItemAsset != null) {
                    FragmentFactory.startDeeplinkNavigationItem(activity, navigationItemAsset);
                } else {
                    // A mailto link with no resolvable activity falls through to Custom Tabs.
                    if (activity != null && url.startsWith("mailto:")) {
                        new Utils.SupportEmailIntentBuilder(activity)
                                .setUri(Uri.parse(url))
                                .startIntent();
                    } else {
                        Utils.openUrlInCustomTabs(context, url);

                        // Track a clicked hyperlink
                        HashMap<String, String> properties = new HashMap<>();
                        properties.put(context.getString(R.string.property_link_destination), url);

                        trackAnalyticsEvent(R.string.event_clicked_hyperlink, properties);
                    }
                }
            }

            return true;
        }
    }
}
