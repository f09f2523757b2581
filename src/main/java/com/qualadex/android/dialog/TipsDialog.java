package com.qualadex.android.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.qualadex.android.Debug;
import com.qualadex.android.R;

public class TipsDialog extends DialogFragment implements View.OnClickListener {

    private static final String ARGS_DRAWABLE_ID = "args_drawable_id";
    private static final String ARGS_STRING_ID = "args_string_id";

    private int mDrawableResourceId;
    private Context mContext;
    private int mStringResourceId;

    public static TipsDialog newInstance(int drawableResourceId,
                                         int stringResourceId) {
        Debug.v();

        // Store the values the caller provided into a bundle.
        // The bundle is then saved by the Android base SDK in the event of process death.
        // This bundle is then handed back to us so that we can pull out the
        // values we need to recreate the state.
        Bundle args = new Bundle();
        args.putInt(ARGS_DRAWABLE_ID, drawableResourceId);
        args.putInt(ARGS_STRING_ID, stringResourceId);

        TipsDialog fragment = new TipsDialog();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onClick(View v) {
        Debug.v();

        // Dismiss the dialog.
        dismissAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Debug.v();

        mContext = getActivity();

        Bundle args = getArguments();
        if (args != null) {
            mDrawableResourceId = args.getInt(ARGS_DRAWABLE_ID);
            mStringResourceId = args.getInt(ARGS_STRING_ID);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        Debug.v();

        View layout = LayoutInflater.from(mContext).inflate(R.layout.tips, null);

        ImageView graphic = layout.findViewById(R.id.tip_graphic);
        Drawable drawable = ContextCompat.getDrawable(mContext, mDrawableResourceId);

        graphic.setImageDrawable(drawable);

        TextView text = layout.findViewById(R.id.tip_text);
        text.setText(mStringResourceId);
        layout.setOnClickListener(this);

        return layout;
    }
}
