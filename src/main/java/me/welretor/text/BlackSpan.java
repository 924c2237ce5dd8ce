package me.welretor.text;

import android.text.style.ForegroundColorSpan;

/**
 * The plain (not linked) parts of a sentence, in the same dark grey as
 * SpannableUtils.createBlackSpannableString.
 */
public class BlackSpan extends ForegroundColorSpan {

    public BlackSpan() {
        super(0xFF303030);
    }
}
