/*
 * Relative layout whose measured width is capped at a maxSize read in pixels from XML attributes,
 * leaving height untouched.
 */
package pl.obsalix.poczta.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import pl.obsalix.poczta.R;

public class MaxSizeAbleRelativeLayout extends RelativeLayout {

    /**
     * Max size of layout width in pixels
     */
    public int maxSize = Integer.MAX_VALUE;

    public MaxSizeAbleRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Without the attribute, the Integer.MAX_VALUE default means no cap; the TypedArray must
        // be recycled after reading.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.MaxSizeAbleRelativeLayout);
        maxSize = typedArray.getDimensionPixelSize(R.styleable.MaxSizeAbleRelativeLayout_maxSize, Integer.MAX_VALUE);
        typedArray.recycle();
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Only the size shrinks and the mode is kept: maxSize 600 with an EXACTLY 1080 spec
        // becomes EXACTLY 600; a maxSize of 0 or less turns the cap off.
        if (maxSize > 0 && maxSize < width)
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(maxSize, MeasureSpec.getMode(widthMeasureSpec));
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
