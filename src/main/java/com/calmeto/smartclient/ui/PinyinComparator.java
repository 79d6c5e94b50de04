package com.calmeto.smartclient.ui;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * Orders names as a Chinese dictionary does: Chinese characters by their pinyin, among Latin
 * letters.
 */
public class PinyinComparator implements Comparator<String> {
    private final Collator collator = Collator.getInstance(Locale.CHINA);

    @Override
    public int compare(String a, String b) {
        return collator.compare(a, b);
    }
}
