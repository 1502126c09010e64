/*
 * Text input that draws a fixed prefix string in front of the typed text. After each measure pass,
 * the prefix's width is computed once by summing its per-character widths. The left padding is
 * then widened by that amount so that typed text starts after the prefix. onDraw paints the prefix
 * at the original left compound padding, on the first line's baseline, with the field's own paint.
 */
package app.norvator.tv.norvator.tvapi.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import nl.wellaria.tnd.R;
import tv.norvator.norvator_components.ComponentStyles;

public class PrefixEditText extends com.google.android.material.textfield.TextInputEditText {

    @Nullable
    private String prefix;
    /**
     * A value of -1 marks that nothing has been measured yet. After measuring, this holds the left
     * compound padding where the prefix is drawn, not the prefix's width.
     */
    float prefixWidth = -1;

    public PrefixEditText(Context context) {
        super(context);
        readAttributes(context, null);
    }

    public PrefixEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public PrefixEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, @Nullable AttributeSet attrs) {
        TypedArray styledAttrs = context.obtainStyledAttributes(attrs, ComponentStyles.PrefixEditText);
        // When the prefix attribute is absent, the prefix is null and nothing is
        // padded or drawn.
        prefix = styledAttrs.getString(R.styleable.PrefixEditText_prefix);
        styledAttrs.recycle();
    }

    private void measurePrefix() {
        // The guard makes the measurement happen once; later onMeasure calls leave the padding
        // alone, so the padding is not widened again.
        if(prefixWidth == -1 && prefix != null) {
            int countLetter = prefix.length();
            float widths[] = new float[countLetter];
            getPaint().getTextWidths(prefix, widths);
            float textWidth = 0;
            for (int i = 0; i < countLetter; i++) {
                textWidth += widths[i];
            }
            // This is read before setPadding, so it is the padding without the prefix. For
            // example, a left padding of 16 and a prefix 40 wide give a padding of 56, with the
            // prefix drawn at x 16.
            prefixWidth = getCompoundPaddingLeft();
            setPadding((int) (prefixWidth + textWidth), getPaddingTop(), getPaddingRight(), getPaddingBottom());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (prefix != null) {
            canvas.drawText(prefix, prefixWidth, getLineBounds(0, null), getPaint());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measurePrefix();
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
        // The prefix's width is measured again, and the padding with it
        requestLayout();
    }
}
