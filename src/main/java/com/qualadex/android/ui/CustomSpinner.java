/*
 * A Spinner that keeps its item-selected listener to itself and calls it only from the
 * setSelection(int) override. The listener therefore also hears when the already selected position
 * is set again.
 */
package com.qualadex.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;

import androidx.appcompat.widget.AppCompatSpinner;

public class CustomSpinner extends AppCompatSpinner
{
    /**
     * This is never handed to AdapterView, so the superclass's own selection callbacks never reach
     * it.
     */
    private AdapterView.OnItemSelectedListener mListener;

    public CustomSpinner(Context context)
    {
        super(context);
    }

    public CustomSpinner(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public CustomSpinner(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener)
    {
        // Do not pass the listener to the superclass
        mListener = listener;
    }

    @Override
    public void setSelection(int position)
    {
        // Notify the listener directly, since it is not registered with the superclass
        super.setSelection(position);
        // The call is skipped when super did not settle on the given position. The view is passed
        // as null and the id as 0.
        if (position == getSelectedItemPosition() && mListener != null)
        {
            mListener.onItemSelected(this, null, position, 0);
        }
    }
}
