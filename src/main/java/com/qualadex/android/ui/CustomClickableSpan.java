/*
 * Makes a span of text clickable, passing each tap on to a supplied View.OnClickListener and
 * drawing the link in a color resource resolved through the stored Context. The color is looked up
 * again on every draw-state update, then the superclass applies it to the paint.
 */
package com.qualadex.android.ui;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.qualadex.android.R;

/**
 * A custom implementation of {@link android.text.style.ClickableSpan}.
 */
public class CustomClickableSpan extends ClickableSpan
{
    private final Context mContext;
    @ColorRes
    private final int mLinkColor;
    private final View.OnClickListener mOnClickListener;

    public CustomClickableSpan(@NonNull Context context,
                               @NonNull View.OnClickListener onClickListener)
    {
        // With no color given, the link uses R.color.floater_two.
        this(context, R.color.floater_two, onClickListener);
    }

    public CustomClickableSpan(@NonNull Context context,
                               @ColorRes int linkColor,
                               @NonNull View.OnClickListener onClickListener)
    {
        mContext = context;
        mLinkColor = linkColor;
        mOnClickListener = onClickListener;
    }

    @Override
    public void onClick(@NonNull View widget)
    {
        mOnClickListener.onClick(widget);
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds)
    {
        // This must be set before super.updateDrawState, which copies linkColor into the paint's
        // text color.
        ds.linkColor = ContextCompat.getColor(mContext, mLinkColor);

        super.updateDrawState(ds);
    }
}
