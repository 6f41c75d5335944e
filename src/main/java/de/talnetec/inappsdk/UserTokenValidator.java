/*
 * Checks a user token in order (null, then empty, then length) and returns an
 * InvalidUserTokenError for the first check that fails, or null when the token passes.
 */
package de.talnetec.inappsdk;

import de.talnetec.inappsdk.errors.InvalidUserTokenError;
import de.talnetec.inappsdk.errors.codes.ApiErrorCode;

/**
 * This class validates the user token
 */
class UserTokenValidator implements Validator {

    private static final int MIN_USER_TOKEN_LENGTH = 5;

    public Throwable validate(String userToken) {

        if (null == userToken) {
            return new InvalidUserTokenError(ApiErrorCode.USER_TOKEN_MISSING, "Missing user token");
        }

        // This check runs before the length check, so an empty token reports USER_TOKEN_MISSING
        // rather than USER_TOKEN_INVALID.
        if (userToken.isEmpty()) {
            return new InvalidUserTokenError(ApiErrorCode.USER_TOKEN_MISSING, "Empty user token");
        }

        // A token of four characters fails here, while five passes.
        if (userToken.length() < MIN_USER_TOKEN_LENGTH) {
            return new InvalidUserTokenError(ApiErrorCode.USER_TOKEN_INVALID, "Invalid user token");
        }

        return null;
    }
}
