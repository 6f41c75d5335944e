/*
 * Static check that a string is made entirely of ASCII letters and digits, using one precompiled
 * pattern shared by all calls; it keeps no state.
 */
package de.talnetec.inappsdk;

import android.support.annotation.NonNull;

import java.util.regex.Pattern;

class AlphaNumericValidator implements Validator {

    private final static Pattern ALPHA_NUMERIC_PATTERN = Pattern.compile("[a-zA-Z0-9]+");

    /**
     * The whole string must be ASCII letters or digits, at least one.
     */
    static boolean isValid(@NonNull String text) {
        return ALPHA_NUMERIC_PATTERN.matcher(text).matches();
    }
}
