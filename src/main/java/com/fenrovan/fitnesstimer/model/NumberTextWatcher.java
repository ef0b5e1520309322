package com.fenrovan.fitnesstimer.model;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the time typed in a field, written the way Timer.format writes it ("01m30s", or with
 * hours "1h01m30s"). Text that doesn't read as a time, an empty field among it, keeps the last
 * time read.
 */
public class NumberTextWatcher implements TextWatcher {
    /**
     * Hours are optional; minutes and seconds are not. Spaces around the time are allowed because
     * format pads hours with a leading space. Each group has at most nine digits, so parseLong
     * cannot overflow.
     */
    private static final Pattern TIME = Pattern.compile("\\s*(?:(\\d{1,9})h)?(\\d{1,9})m(\\d{1,9})s\\s*");

    private long mMillis;

    public NumberTextWatcher(EditText editText) {
        // Reads the field's current text, so getMillis holds its time before any edit.
        afterTextChanged(editText.getText());
    }

    public long getMillis() {
        return mMillis;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        Matcher matcher = TIME.matcher(s);
        // A failed match leaves mMillis as it was.
        if (matcher.matches()) {
            long hours = matcher.group(1) == null ? 0 : Long.parseLong(matcher.group(1));
            long minutes = hours * 60 + Long.parseLong(matcher.group(2));
            // " 1h01m30s" gives 61 minutes, then 3690 s, then 3690000 ms.
            mMillis = (minutes * 60 + Long.parseLong(matcher.group(3))) * 1000;
        }
    }
}
