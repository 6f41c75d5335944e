/*
 * Static check that a whole string is ASCII letters, through one precompiled pattern that all
 * calls share; no instance state is used.
 */
package de.talnetec.inappsdk;

import android.support.annotation.NonNull;

import java.util.regex.Pattern;

class AlphaValidator implements Validator {

    private final static Pattern ALPHA_PATTERN = Pattern.compile("[a-zA-Z]+");

    /**
     * The whole string must be ASCII letters, at least one.
     */
    static boolean isValid(@NonNull String text) {
        return ALPHA_PATTERN.matcher(text).matches();
    }
}
