/*
 * Offers email domain suffixes as the user types. Filtering runs against the text from the first
 * '@' onward, or against "@" when none is typed yet. Dropdown rows show the typed local part
 * joined to each suffix, and replaceText keeps that local part and appends the picked suffix. A
 * tap on the right compound drawable goes to a DrawableClickListener and is turned into a cancel
 * event.
 */
package cn.sylatec.sso.v2.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import cn.sylatec.sso.v2.AppResources;

/**
 * <p>Description: 自动补全邮箱后缀</p>
 */

public class EmailAutoCompleteTextView extends AutoCompleteTextView {

    private boolean suggestionsDisabled;
    /**
     * Each entry starts with '@' because ArrayAdapter's filter keeps items that start with the
     * filter string, and the filter string here always begins with '@'.
     */
    private String[] emailSuffixes = new String[]{"@qq.com", "@163.com", "@126.com", "@sina.com", "@hotmail.com",
            "@gmail.com", "@souhu.com", "@yeah.net", "@vip.qq.com", "@139.com"};
    private MutableEditText.DrawableClickListener drawableClickListener;

    public EmailAutoCompleteTextView(Context context) {
        super(context);
        setupAdapter(context);
    }

    public EmailAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupAdapter(context);
    }

    public EmailAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupAdapter(context);
    }

    private void setupAdapter(Context context) {
        // Rebuilt from scratch whenever the suffix list changes, so the dropdown always reflects
        // the current array.
        ArrayAdapter<String> adapter = new SuggestionAdapter(context, AppResources.layout.sso_autocomplete_item, emailSuffixes);
        setAdapter(adapter);
    }

    /**
     * Once set, text without '@' closes the dropdown instead of listing every suffix; nothing in
     * this class clears the flag.
     */
    public void suppressSuggestions() {
        suggestionsDisabled = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Index 2 of getCompoundDrawables is the right-hand drawable; without one, the touch is
        // passed straight to the superclass.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
            Drawable rightDrawable = getCompoundDrawables()[2];
            int x = (int) event.getX();
            int rightEdge = getWidth() - getPaddingRight();
            // The hit zone is the drawable width plus twice the drawable padding, measured left
            // from the inner right edge. With width 600, right padding 20, a 40-pixel drawable and
            // padding 8, taps where 524 < x < 580 count.
            int leftEdge = rightEdge - (rightDrawable.getBounds().width() + 2 * getCompoundDrawablePadding());
            if (x < rightEdge && x > leftEdge) {
                if (drawableClickListener != null) {
                    drawableClickListener.onDrawableClick();
                }
                // Cancelling makes the superclass treat the gesture as aborted rather than as a
                // tap on the text.
                event.setAction(MotionEvent.ACTION_CANCEL);
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        String filterText = text.toString();
        int atIndex = filterText.indexOf("@");
        if (suggestionsDisabled && atIndex == -1) {
            dismissDropDown();
        } else if (atIndex == -1) {
            // No '@' yet: filtering with "@" matches every suffix, so typing "abc" lists the full
            // set.
            super.performFiltering("@", keyCode);
        } else {
            // For "abc@g" the filter is "@g", keeping only suffixes that start with "@g".
            super.performFiltering(filterText.substring(atIndex), keyCode);
        }
    }

    @Override
    protected void replaceText(CharSequence text) {
        // The picked item is a bare suffix, so the local part before the first '@' is kept and
        // joined to it; for "abc@g" and suffix S the field becomes "abc" + S.
        String oldText = getText().toString();
        int atIndex = oldText.indexOf("@");
        if (atIndex != -1) {
            oldText = oldText.substring(0, atIndex);
        }
        super.replaceText(oldText + text);
    }

    public void setEmailSuffixes(String[] suffixes) {
        // A null or empty array is ignored and the current list stays.
        if (suffixes != null && suffixes.length > 0) {
            emailSuffixes = suffixes;
            setupAdapter(getContext());
        }
    }

    public void setDrawableClickListener(MutableEditText.DrawableClickListener listener) {
        this.drawableClickListener = listener;
    }

    /**
     * Display differs from the item value: rows show local part plus suffix, while getItem stays
     * the suffix that replaceText appends.
     */
    private class SuggestionAdapter extends ArrayAdapter<String> {
        public SuggestionAdapter(Context context, int resource, String[] suggestions) {
            super(context, resource, suggestions);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Inflated without a parent when no recycled row is available; an existing
                // convertView is reused.
                convertView = LayoutInflater.from(getContext()).inflate(AppResources.layout.sso_autocomplete_item, null);
            }
            TextView item = (TextView) convertView.findViewById(AppResources.id.tv);
            // getText here resolves to the enclosing view's text, since ArrayAdapter has no such
            // method.
            String oldText = getText().toString();
            int atIndex = oldText.indexOf("@");
            if (atIndex != -1) {
                oldText = oldText.substring(0, atIndex);
            }
            item.setText(oldText + getItem(position));
            return convertView;
        }
    }
}
