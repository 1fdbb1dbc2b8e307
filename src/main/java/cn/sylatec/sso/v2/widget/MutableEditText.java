/*
 * An EditText that forwards text changes to an optional TextChangeCallback and reports taps on its
 * right compound drawable to a DrawableClickListener. Every constructor registers the text watcher
 * through addTextWatcher, which subclasses override to install their own watcher. Because that
 * override runs from the superclass constructor, a subclass's field initializers have not yet run
 * when it is called.
 */
package cn.sylatec.sso.v2.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

public class MutableEditText extends EditText {

    /**
     * Protected so a subclass's own watcher can forward changes to the same callback.
     */
    protected TextChangeCallback textChangeCallback;

    private DrawableClickListener drawableClickListener;

    public MutableEditText(Context context) {
        super(context);
        addTextWatcher();
    }

    public MutableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextWatcher();
    }

    public MutableEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        addTextWatcher();
    }

    /**
     * Runs once per instance from the constructor, registering a single watcher.
     */
    protected void addTextWatcher() {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Null until setTextChangeCallback is called, and changes before then are not
                // reported.
                if (textChangeCallback != null) {
                    textChangeCallback.onTextChanged(s, start, before, count);
                }
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The right drawable's hit zone is its width plus twice the drawable padding, left of the
        // inner right edge: a view 400 wide with right padding 10, a 30-pixel drawable and padding
        // 5 accepts 350 < x < 390.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
            Drawable rightDrawable = getCompoundDrawables()[2];
            int x = (int) event.getX();
            int rightEdge = getWidth() - getPaddingRight();
            int leftEdge = rightEdge - (rightDrawable.getBounds().width() + 2 * getCompoundDrawablePadding());
            if (x < rightEdge && x > leftEdge) {
                if (drawableClickListener != null) {
                    drawableClickListener.onDrawableClick();
                }
                // Turning the touch into a cancel stops the superclass from handling it as a tap
                // on the text.
                event.setAction(MotionEvent.ACTION_CANCEL);
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Shared with EmailAutoCompleteTextView for its drawable taps.
     */
    public interface DrawableClickListener {
        void onDrawableClick();
    }

    public interface TextChangeCallback {
        void onTextChanged(CharSequence s, int start, int before, int count);
    }

    public void setDrawableClickListener(DrawableClickListener listener) {
        this.drawableClickListener = listener;
    }

    public void setTextChangeCallback(TextChangeCallback textChangeCallback) {
        this.textChangeCallback = textChangeCallback;
    }
}
