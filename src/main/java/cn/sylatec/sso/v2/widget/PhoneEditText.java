/*
 * Groups a mobile number's digits as 3-4-4 with spaces while the user types. Before each edit the
 * watcher records the change start and previous text. After the edit it extracts the digits,
 * reformats them, calls setText, and places the cursor from the recorded values. settingText and
 * updatingText stop that setText from formatting again. Once the digits fail isValidPhone,
 * formatting pauses until the text is empty, exactly "1", or valid again.
 */
package cn.sylatec.sso.v2.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PhoneEditText extends MutableEditText {

    /**
     * Text before the latest edit, captured in beforeTextChanged because afterTextChanged only
     * sees the result.
     */
    private String previousText;

    private int changeStart;

    /**
     * Characters removed by the last delete when it was a single connector or several characters;
     * reset to 0 after each shrinking edit.
     */
    private int changeCount;

    private boolean settingText;

    private boolean updatingText;

    /**
     * While true, afterTextChanged leaves the text unformatted until the number becomes acceptable
     * again.
     */
    private boolean invalidNumber;

    /**
     * Used only to detect deletion of a single separator; the formatting itself joins groups with
     * " ".
     */
    private String defaultConnector = " ";

    public PhoneEditText(Context context) {
        super(context);
    }

    public PhoneEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhoneEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Called once, from MutableEditText's constructors, so this is the only watcher.
     */
    @Override
    protected void addTextWatcher() {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (!settingText) {
                    changeStart = start;
                    // The previous text will be used after text has already been replaced.
                    previousText = s.toString();
                    // A one-character delete is recorded only if that character equals the
                    // connector; multi-character deletes are always recorded, and inserts leave
                    // changeCount as it was.
                    if (count == 1 ? previousText.subSequence(start, start + count).equals(defaultConnector)
                            : count > 1) {
                        changeCount = count;
                    }
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (textChangeCallback != null) {
                    textChangeCallback.onTextChanged(s, start, before, count);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (invalidNumber) {
                    // Recomputed on every change: cleared when the text is empty, exactly "1", or
                    // its digits pass isValidPhone.
                    invalidNumber = (s.length() != 0) && (!(s.length() == 1 && s.toString().equals("1")))
                            && (!isValidPhone(getOnlyNumber()));
                    if (invalidNumber) {
                        return;
                    } else {
                        // Clearing both flags lets the formatting below run for this same change.
                        updatingText = false;
                        settingText = false;
                    }
                }
                // We don't update the text if this change is triggered by setText method.
                if (!settingText && !updatingText) {
                    updatingText = true;
                    int selection = changeStart;
                    String oldText = previousText;
                    String curText = s.toString();
                    settingText = true;
                    // getOnlyNumber reads the view's current text, which is s, keeping only the
                    // digit runs.
                    String target = formatNumber(getOnlyNumber(), " ");
                    setText(target);
                    if (curText.length() > oldText.length()) {
                        // Growing text keeps the cursor the same distance from the end: old "138
                        // 123" with the change at 7 becomes target "138 1234", so newStart = 8 -
                        // (7 - 7) = 8.
                        int newStart = target.length() - (oldText.length() - selection);
                        setSelection(newStart < 0 ? 0 : newStart);
                    } else {
                        if (changeCount <= 1) {
                            // Deleting the space in "138 1234" gives changeStart 3 and changeCount
                            // 1; curText "1381234" reformats to "138 1234", so selection = 8 - (7
                            // - 3) - 1 = 3. Larger deletes keep the cursor at changeStart.
                            selection = target.length() - (curText.length() - selection) - changeCount;
                        }
                        setSelection(selection < 0 ? 0 : selection);
                        changeCount = 0;
                    }

                    if (!isValidPhone(getOnlyNumber())) {
                        invalidNumber = true;
                    }
                    // A lone "1" cannot match the pattern, which needs at least four digits, so it
                    // is exempted to let typing continue.
                    if (target.length() == 1 && target.equals("1")) {
                        invalidNumber = false;
                    }

                    // Both flags are reset only after setText and setSelection, so their watcher
                    // callbacks skip formatting.
                    updatingText = false;
                    settingText = false;
                }
            }
        });
    }

    /**
     * Input that fails isValidPhone is returned unchanged; 4 to 7 digits become 3 + rest, and 8 to
     * 11 become 3 + 4 + rest, so "1381234" gives "138 1234".
     */
    private String formatNumber(String rawNumber, String connStr) {
        String resultStr = rawNumber;
        if (isValidPhone(resultStr)) {
            if (rawNumber.length() > 3) {
                if (rawNumber.length() > 3 && rawNumber.length() <= 7) {
                    resultStr = rawNumber.substring(0, 3) + connStr
                            + rawNumber.substring(3, rawNumber.length());
                } else if (rawNumber.length() > 7 && rawNumber.length() <= 11) {
                    resultStr = rawNumber.substring(0, 3) + connStr + rawNumber.substring(3, 7) + connStr
                            + rawNumber.substring(7, rawNumber.length());
                }
            }
        }
        return resultStr;
    }

    protected boolean isValidPhone(String phone) {
        // A 1, then one of 3, 4, 5, 7 or 8, then 2 to 9 digits: 4 to 11 digits in total. It is
        // compiled on every call.
        String pattern = "^1[34578]\\d{2,9}$";
        // Compile the ReGex
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(phone);
        return m.matches();
    }

    public String getDefaultConnector() {
        return defaultConnector;
    }

    public String getOnlyNumber() {
        // Joins every digit run and drops spaces and any other characters, so "138 1234" yields
        // "1381234".
        StringBuffer sb = new StringBuffer();
        String value = getText().toString();
        Pattern pattern = Pattern.compile("\\d+");
        Matcher matcher = pattern.matcher(value);
        while (matcher.find()) {
            sb.append(matcher.group(0));
        }
        return sb.toString();
    }

    /**
     * Changes only which single deleted character counts as a connector, not the separator used in
     * formatting.
     */
    public void setDefaultConnector(String defaultConnector) {
        this.defaultConnector = defaultConnector;
    }
}
