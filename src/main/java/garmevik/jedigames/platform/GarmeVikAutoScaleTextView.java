/*
 * Shrinks the text size one pixel at a time, starting from the size captured at construction,
 * until the widest line fits the padded width or a floor of 8sp is reached. It refits on every
 * size or text change. Measuring uses a private Paint copy, so the view's own paint never changes
 * during the search.
 */
package garmevik.jedigames.platform;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * 文字过长时自动缩小字号，使其在一行内放下
 */
public class GarmeVikAutoScaleTextView extends TextView {
    private static final float MIN_TEXT_SIZE = 8f;
    /**
     * Captured once, so every refit starts from the original size, and shorter text grows back to
     * it.
     */
    private float preferredTextSize;
    private final Paint textPaint = new Paint();

    public GarmeVikAutoScaleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        preferredTextSize = getTextSize();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        refitText(getText().toString(), w);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        refitText(text.toString(), getWidth());
    }

    private void refitText(String text, int width) {
        // Before layout the width is 0, so nothing happens until onSizeChanged delivers a real
        // width.
        if (width <= 0 || preferredTextSize <= 0) {
            return;
        }
        float available = width - getPaddingLeft() - getPaddingRight();
        // At a scaledDensity of 3, the floor is 24px.
        float minSize = MIN_TEXT_SIZE * getResources().getDisplayMetrics().scaledDensity;
        float size = preferredTextSize;
        textPaint.set(getPaint());
        textPaint.setTextSize(size);
        // Stops at the first size whose widest line fits, or once the floor is reached even if the
        // text still overflows.
        while (size > minSize && widestLine(text) > available) {
            size -= 1;
            textPaint.setTextSize(size);
        }
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    private float widestLine(String text) {
        float widest = 0;
        // Each newline-separated line is measured on its own, so a multi-line string is sized by
        // its longest line.
        for (String line : text.split("\n")) {
            widest = Math.max(widest, textPaint.measureText(line));
        }
        return widest;
    }
}
