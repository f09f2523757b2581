/*
 * Turns touch gestures into freehand strokes drawn over the view's image and can save the result
 * as an image file. onTouchEvent builds each stroke in a Path, and on finger lift draws it into an
 * offscreen bitmap that onSizeChanged creates. onDraw paints that bitmap, then the stroke still in
 * progress. saveDrawing reads the drawing cache, which setupCanvas and setDrawingEnabled turn on
 * or off together with drawing.
 */
package com.qualadex.android.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.Utils;

import java.io.File;

public class DrawView extends AppCompatImageView {

    /**
     * Holds the finished strokes; mDrawCanvas draws into it, and both are replaced on each size
     * change.
     */
    private Bitmap mCanvasBitmap;
    private Context mContext;
    private Paint mCanvasPaint;
    private Paint mDrawPaint;
    private Canvas mDrawCanvas;
    private Path mDrawPath;
    private boolean mIsDrawingEnabled = true;

    public DrawView(Context context) {
        this(context, null);
    }

    public DrawView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DrawView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        setupCanvas();
    }

    private void setupCanvas() {
        // Prepare for drawing and setup paint stroke properties.
        float brushSize = 5 * 2f;
        mDrawPath = new Path();
        mDrawPaint = new Paint();
        mDrawPaint.setColor(ContextCompat.getColor(mContext, R.color.white));
        mDrawPaint.setAntiAlias(true);
        // Stroke width is 5 * 2 = 10 pixels, with round joins and caps so segments meet smoothly.
        mDrawPaint.setStrokeWidth(brushSize);
        mDrawPaint.setStyle(Paint.Style.STROKE);
        mDrawPaint.setStrokeJoin(Paint.Join.ROUND);
        mDrawPaint.setStrokeCap(Paint.Cap.ROUND);
        mCanvasPaint = new Paint(Paint.DITHER_FLAG);

        // The drawing cache must be on for getDrawingCache in saveDrawing to return a bitmap.
        setDrawingCacheEnabled(mIsDrawingEnabled);
    }

    /**
     * Clears the canvas.
     */
    public void clear() {
        // Clear the canvas.
        mDrawCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        // Also drops the image drawable, so neither strokes nor the underlying picture stay
        // visible.
        setImageDrawable(null);

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stored bitmap goes first so the live path is painted on top of earlier strokes.
        canvas.drawBitmap(mCanvasBitmap, 0, 0, mCanvasPaint);
        canvas.drawPath(mDrawPath, mDrawPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        // Math.max(1, ...) keeps the size at least 1x1, since a bitmap cannot have a zero
        // dimension. A new bitmap starts empty, so a resize discards earlier strokes.
        mCanvasBitmap = Bitmap.createBitmap(Math.max(1, w), Math.max(1, h), Bitmap.Config.ARGB_8888);
        mDrawCanvas = new Canvas(mCanvasBitmap);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mIsDrawingEnabled) {
            // Returning false leaves the gesture unconsumed, so the view receives no further
            // events from it.
            return false;
        }

        boolean validEvent = true;
        float touchX = event.getX();
        float touchY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDrawPath.moveTo(touchX, touchY);
                break;
            case MotionEvent.ACTION_MOVE:
                mDrawPath.lineTo(touchX, touchY);
                break;
            case MotionEvent.ACTION_UP:
                // Commits the stroke to the bitmap, then resets the path so the next ACTION_DOWN
                // begins a separate stroke.
                mDrawCanvas.drawPath(mDrawPath, mDrawPaint);
                mDrawPath.reset();
                break;
            default:
                // Other actions return false and skip the redraw.
                validEvent = false;
                break;
        }

        if (validEvent) {
            invalidate();
        }

        return validEvent;
    }

    /**
     * Returns a non-null boolean indicating whether the drawing was saved or not.
     *
     * @param imageName
     * @return boolean
     */
    public boolean saveDrawing(@NonNull String imageName) {
        Debug.v("Saving drawing");

        final boolean canWrite = Utils.canWriteToExternalStorage();
        if (canWrite) {
            File path = Utils.getExternalStorageImageDirectory(mContext);
            if (path != null) {
                Bitmap drawing = getDrawingCache();
                if (drawing != null) {
                    // The file name is the SHA1 result of imageName, so saving twice under one
                    // name targets the same path.
                    final String fullPath = path.getPath() + "/" + Utils.SHA1(imageName);
                    return Utils.saveImage(drawing, fullPath);
                }
            }
        }

        return false;
    }

    /**
     * Set whether drawing is enabled.
     *
     * Setting this to false will prevent any drawing to occur on the canvas.
     *
     * @param enabled
     */
    public void setDrawingEnabled(boolean enabled) {
        mIsDrawingEnabled = enabled;
        // Cache, enabled state and drawing flag change together, so a disabled view neither draws
        // nor supplies a cache to save.
        setDrawingCacheEnabled(mIsDrawingEnabled);
        setEnabled(mIsDrawingEnabled);
    }
}
