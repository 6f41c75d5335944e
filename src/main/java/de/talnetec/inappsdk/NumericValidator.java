/*
 * Checks that a string consists only of ASCII digits.
 */
package de.talnetec.inappsdk;

import android.support.annotation.NonNull;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class NumericValidator implements Validator {

    private final static Pattern NUMERIC_PATTERN = Pattern.compile("\\d+");

    static boolean isValid(@NonNull String text) {

        Matcher matcher = NUMERIC_PATTERN.matcher(text);
        // matches() needs the whole string to match, so "123" passes but "12a" and "" fail.
        if (matcher.matches()) {
            return true;
        }
        return false;
    }
}
