package de.talnetec.inappsdk;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import de.talnetec.inappsdk.errors.ValidationError;
import de.talnetec.inappsdk.errors.causes.ErrorCause;
import de.talnetec.inappsdk.errors.causes.InvalidBIC;
import de.talnetec.inappsdk.errors.causes.InvalidIBAN;
import de.talnetec.inappsdk.errors.codes.ApiErrorCode;
import de.talnetec.inappsdk.errors.codes.PaymentInstrumentErrorCode;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * This class implements in-app validation of an instance of {@link SepaPaymentInstrument}.
 *
 */
class SepaPaymentInstrumentValidator implements Validator {

    /**
     * Min IBAN length
     */
    private static final int MIN_IBAN_CHARACTERS = 15;
    /**
     * Max IBAN length
     */
    private static final int MAX_IBAN_CHARACTERS = 34;
    /**
     * Min BIC length
     */
    private static final int MIN_BIC_CHARACTERS = 8;
    /**
     * Max BIC length
     */
    private static final int MAX_BIC_CHARACTERS = 11;

    /**
     * Validate a given instance of a SEPA payment instrument.
     *
     * @return a {@link ValidationError} with all error causes, or null if the instrument is valid
     */
    Throwable validate(SepaPaymentInstrument paymentInstrument) {

        // Both fields are always checked, so one ValidationError can report an IBAN and a BIC
        // problem together.
        List<ErrorCause> errorCauses = new ArrayList<>();

        ErrorCause errorCauseIban = validateIBAN(paymentInstrument.getIban());
        if (errorCauseIban != null) {
            errorCauses.add(errorCauseIban);
        }

        ErrorCause errorCauseBIC = validateBIC(paymentInstrument.getBic());
        if (errorCauseBIC != null) {
            errorCauses.add(errorCauseBIC);
        }

        if (!errorCauses.isEmpty()) {
            return new ValidationError(ApiErrorCode.PAYMENT_INSTRUMENT_INVALID, errorCauses);
        }

        // Null means the instrument passed every local check.
        return null;
    }

    /**
     * Validate the IBAN
     *
     * @return the error cause, or null if the IBAN is valid
     */
    public ErrorCause validateIBAN(@Nullable String ibanValue) {
        // A null IBAN is an error, unlike a null BIC, which counts as valid.
        if (null == ibanValue) {
            return new InvalidIBAN(PaymentInstrumentErrorCode.SEPA_IBAN_MISSING, "IBAN missing");
        }

        // Only plain spaces are removed, so grouped input like "DE89 3704 …" is measured and
        // checked without them.
        String iban = ibanValue.replaceAll(" ", "");

        // Allowed length is 15 to 34 characters after removing spaces.
        if (iban.isEmpty()
                || iban.length() < MIN_IBAN_CHARACTERS
                || iban.length() > MAX_IBAN_CHARACTERS) {
            return new InvalidIBAN(PaymentInstrumentErrorCode.SEPA_IBAN_INVALID_LENGTH, "IBAN invalid length");
        }

        // Checked before the character test, so lower-case input gets its own error code.
        if (!iban.toUpperCase(Locale.getDefault()).equals(iban)) {
            return new InvalidIBAN(PaymentInstrumentErrorCode.SEPA_IBAN_NOT_UPPERCASE, "IBAN must have only upper-case characters");
        }

        // Cannot go out of range here, because the length check above guarantees at least 15
        // characters.
        String countryCode = iban.substring(0, 2);
        if (!AlphaNumericValidator.isValid(iban) || !AlphaValidator.isValid(countryCode)) {
            return new InvalidIBAN(PaymentInstrumentErrorCode.SEPA_IBAN_INVALID_CHARCATERS, "IBAN invalid characters");
        }

        // The mod-97 check runs last, only after length, case and character checks pass.
        if (!isIBANValid(iban)) {
            return new InvalidIBAN(PaymentInstrumentErrorCode.SEPA_IBAN_INVALID, "IBAN invalid");
        }

        return null;
    }

    /**
     * The algorithm to validate the IBAN check digits (mod 97).
     *
     * @param iban An IBAN to validate. Note that the IBAN will be set to lower case locally,
     *             so the check will not fail due to letter case
     * @return true if the IBAN is formally (!) valid, {@code false} otherwise
     */
    private boolean isIBANValid(@NonNull final String iban) {

        //temporary iban
        StringBuffer lowerIban = new StringBuffer(iban.toLowerCase(Locale.ENGLISH));

        //Move first 4 characters to the end
        String firstFour = lowerIban.substring(0, 4);
        // Moves the country code and check digits behind the rest, e.g. "DE89XXXX" becomes
        // "XXXXDE89".
        String afterTheFirstFour = lowerIban.substring(4);
        lowerIban = new StringBuffer(afterTheFirstFour);
        lowerIban.append(firstFour);

        //Replace letters with numeric representation
        StringBuilder digitsString = new StringBuilder();
        for (int i = 0; i < lowerIban.length(); i++) {
            // Character.getNumericValue maps a to z as 10 to 35, so "de" becomes "1314";
            // lower-casing with ENGLISH keeps this independent of the device locale.
            if (Character.isLetter(lowerIban.charAt(i))) {
                int characterValue = Character.getNumericValue(lowerIban.charAt(i));
                digitsString.append(String.valueOf(characterValue));
            } else {
                digitsString.append(lowerIban.charAt(i));
            }
        }

        // BigInteger is needed because up to 34 characters, with letters expanded to two digits
        // each, exceed the range of a long.
        BigInteger ibanInt = new BigInteger(digitsString.toString());
        Integer remainder = ibanInt.remainder(new BigInteger("97")).intValue();
        // A remainder of exactly 1 means the check digits match.
        return 1 == remainder;
    }

    /**
     * Validate the BIC
     *
     * @return the error cause, or null if the BIC is valid or missing
     */
    public ErrorCause validateBIC(@Nullable String bicValue) {

        // The BIC is optional, so a missing value is not an error.
        if (bicValue == null) {
            return null;
        }

        String bic = bicValue.replaceAll(" ", "");
        // Allowed length is 8 to 11 characters after removing spaces.
        if (bic.length() < MIN_BIC_CHARACTERS || bic.length() > MAX_BIC_CHARACTERS) {
            return new InvalidBIC(PaymentInstrumentErrorCode.SEPA_BIC_INVALID_LENGTH, "BIC invalid length");
        }

        // Cannot go out of range here, because the length check above guarantees at least 8
        // characters.
        String firstSixCharacters = bic.substring(0, 6);
        // The whole BIC must be alphanumeric, and its first six characters must be letters.
        if (!AlphaNumericValidator.isValid(bic) || !AlphaValidator.isValid(firstSixCharacters)) {
            return new InvalidBIC(PaymentInstrumentErrorCode.SEPA_BIC_INVALID, "BIC invalid characters");
        }

        return null;
    }
}
