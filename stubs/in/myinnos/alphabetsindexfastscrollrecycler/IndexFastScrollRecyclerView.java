// Stand-in for IndexFastScrollRecyclerView (in.myinnos:alphabetsindexfastscrollrecycler, served only
// from JitPack, which the build does not reach): a RecyclerView; its alphabet index bar is not
// rebuilt, so the bar's settings are not kept.
package in.myinnos.alphabetsindexfastscrollrecycler;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class IndexFastScrollRecyclerView extends RecyclerView {

    public IndexFastScrollRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIndexBarHighLightTextVisibility(boolean shown) {
    }

    public void setIndexBarVisibility(boolean shown) {
    }

    public void setIndexTextSize(int size) {
    }
}
