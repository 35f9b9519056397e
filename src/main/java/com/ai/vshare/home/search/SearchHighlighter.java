/*
 * Builds a copy of a name with every case-insensitive occurrence of a search word colored, to mark
 * search hits. highlight asks findMatches for the start index of each match and sets one
 * foreground-color span over the word's length at each index.
 */
package com.ai.vshare.home.search;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;

import java.util.ArrayList;
import java.util.List;

public final class SearchHighlighter {
    /**
     * Returns an empty builder for a null or empty name. Each span covers [index, index +
     * word.length()), so for name "Abcabc" and word "bc" the spans cover 1..3 and 4..6.
     */
    public static SpannableStringBuilder highlight(String word, String name, int color) {
        if (TextUtils.isEmpty(name)) return new SpannableStringBuilder("");
    
        final SpannableStringBuilder ssb = new SpannableStringBuilder(name);
        final List<Integer> matches = findMatches(name, word);
        final ForegroundColorSpan span = new ForegroundColorSpan(color);
    
        for (Integer index : matches) {
            if (index >= 0) {
                // wrap gives each match its own span object, because setting the same object again
                // on a Spannable moves it instead of adding a second one.
                ssb.setSpan(CharacterStyle.wrap(span),
                    index,
                        index +  word.length(),
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
        }
        return ssb;
    }

    private static List<Integer> findMatches(String name, String key) {
        name = name.toLowerCase();
        key = key.toLowerCase();
        int index = 0;
        List<Integer> indexes = new ArrayList<>();
        // An empty key would match at the same index forever
        if (key.isEmpty()) {
            return indexes;
        }
        while (true) {
            index = name.indexOf(key, index);
            if (index == -1) {
                break;
            } else {
                indexes.add(index);
                // Moving past the whole match keeps matches from overlapping: in "aaa" the key
                // "aa" matches only at 0.
                index += key.length();
            }
        }
    
        return indexes;
    }
}
