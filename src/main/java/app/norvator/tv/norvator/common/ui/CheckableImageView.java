/*
 * Provides an image view that carries a checked flag, read from XML or set in code, and adds
 * android.R.attr.state_checked to its drawable state so that state-list drawables can react to it.
 */
package app.norvator.tv.norvator.common.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.Checkable;

import androidx.appcompat.widget.AppCompatImageView;

import app.norvator.tv.norvator.Styleables;

public class CheckableImageView extends AppCompatImageView implements Checkable {
    private boolean checked;

    private static final int[] CHECKED_STATE_SET = new int[] {
            android.R.attr.state_checked
    };

    public CheckableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray attributes = context.obtainStyledAttributes(attrs, Styleables.CheckableImageView);
        // The view is unchecked when the attribute is absent.
        checked = attributes.getBoolean(Styleables.CheckableImageView_checked, false);
        attributes.recycle();

        // Makes a checked value read from XML take effect at once, not on the next state change.
        refreshDrawableState();
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    public int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved for the checked state merged in below.
        int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) mergeDrawableStates(drawableState, CHECKED_STATE_SET);

        return drawableState;
    }

    @Override
    public void setChecked(boolean checked) {
        // Setting the same value again skips a needless drawable-state refresh.
        if (this.checked == checked) return;
        this.checked = checked;
        refreshDrawableState();
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }
}
