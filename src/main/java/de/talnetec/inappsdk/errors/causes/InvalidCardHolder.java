/*
 * Gives card-holder failures their own ErrorCause subtype, passing code and message on unchanged.
 */
package de.talnetec.inappsdk.errors.causes;

import de.talnetec.inappsdk.errors.codes.ErrorCode;

public class InvalidCardHolder extends ErrorCause {
    public InvalidCardHolder(final ErrorCode type, final String detailMessage) {
        super(type, detailMessage);
    }
}
