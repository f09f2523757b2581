// Stand-in for IndexFastScrollRecyclerView (in.myinnos:alphabetsindexfastscrollrecycler, served only
// from JitPack, which the build does not reach): a RecyclerView that keeps the settings of its
// alphabet index bar; the bar's drawing is not rebuilt.
package in.myinnos.alphabetsindexfastscrollrecycler;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class IndexFastScrollRecyclerView extends RecyclerView {

    private boolean mIndexBarVisible = true;
    private boolean mIndexBarHighLightTextVisible;
    private int mIndexTextSize = 12;

    public IndexFastScrollRecyclerView(@NonNull Context context) {
        super(context);
    }

    public IndexFastScrollRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public IndexFastScrollRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setIndexBarHighLightTextVisibility(boolean shown) {
        mIndexBarHighLightTextVisible = shown;
    }

    public void setIndexBarVisibility(boolean shown) {
        mIndexBarVisible = shown;
    }

    public void setIndexTextSize(int size) {
        mIndexTextSize = size;
    }
}
