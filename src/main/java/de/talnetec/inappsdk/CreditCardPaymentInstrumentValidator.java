/*
 * Checks a new card before it is sent: validate runs every field check and gathers all causes into
 * one ValidationError instead of stopping at the first. The number check looks the brand up in the
 * given CardTypeIdentifier, and that same brand record later decides whether an empty CVV is
 * accepted. The expiry check runs in two stages: month and year formats first, then isExpired
 * against the device clock, only when both formats passed.
 */
package de.talnetec.inappsdk;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import de.talnetec.inappsdk.errors.ValidationError;
import de.talnetec.inappsdk.errors.causes.ErrorCause;
import de.talnetec.inappsdk.errors.causes.InvalidCVV;
import de.talnetec.inappsdk.errors.causes.InvalidCardHolder;
import de.talnetec.inappsdk.errors.causes.InvalidCardNumber;
import de.talnetec.inappsdk.errors.causes.InvalidDate;
import de.talnetec.inappsdk.errors.causes.InvalidMonth;
import de.talnetec.inappsdk.errors.causes.InvalidYear;
import de.talnetec.inappsdk.errors.codes.ApiErrorCode;
import de.talnetec.inappsdk.errors.codes.PaymentInstrumentErrorCode;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Pattern;

/**
 * This class implements in-app validation of an instance of {@link CreditCardPaymentInstrument}.
 */
class CreditCardPaymentInstrumentValidator implements Validator {

    private static final int MIN_CARD_HOLDER_CHARACTERS = 2;
    private static final int MAX_CARD_HOLDER_CHARACTERS = 26;
    /**
     * Any Unicode letter plus space, dot, apostrophe and hyphen, so accented names pass while
     * digits do not.
     */
    private static final Pattern CARD_HOLDER_PATTERN = Pattern.compile("[\\p{L} .'-]+");

    /**
     * Validate a given credit card, the CVV only where its brand requires one.
     *
     * @return a {@link ValidationError} with all error causes, or null if the card is valid
     */
    Throwable validate(@NonNull CreditCardPaymentInstrument paymentInstrument, @NonNull CardTypeIdentifier identifier) {
        List<ErrorCause> errorCauses = new ArrayList<>();

        ErrorCause errorCauseNumber = validateCardNumber(paymentInstrument.getPan(), identifier);
        addIfPresent(errorCauses, errorCauseNumber);
        addIfPresent(errorCauses, validateCardHolder(paymentInstrument.getCardHolder()));

        ErrorCause errorCauseMonth = validateCardMonth(paymentInstrument.getExpiryMonth());
        ErrorCause errorCauseYear = validateCardYear(paymentInstrument.getExpiryYear());
        addIfPresent(errorCauses, errorCauseMonth);
        addIfPresent(errorCauses, errorCauseYear);
        // isExpired parses both fields with Integer.parseInt, so it must run only after both
        // format checks passed; otherwise a bad value would throw instead of adding a cause.
        if (errorCauseMonth == null && errorCauseYear == null
                && isExpired(paymentInstrument.getExpiryMonth(), paymentInstrument.getExpiryYear())) {
            errorCauses.add(new InvalidDate(PaymentInstrumentErrorCode.EXPIRY_DATE_PASSED, "Expiry date passed"));
        }

        // A card of a known brand without a CVV requirement may leave the CVV out.
        CardMetaData cardMetaData = errorCauseNumber == null ? identifier.getCardMetaDataFromIin(paymentInstrument.getPan()) : null;
        boolean cvvOptional = cardMetaData != null && !cardMetaData.isCvvRequired();
        String cvv = paymentInstrument.getCvv();
        // The brand is looked up only when the number passed, so an invalid number always demands
        // a CVV; a CVV that is given is checked even when optional, so '12' still yields
        // CVV_INVALID_LENGTH.
        if (!cvvOptional || (cvv != null && !cvv.isEmpty())) {
            addIfPresent(errorCauses, validateCVV(cvv));
        }

        if (!errorCauses.isEmpty()) {
            return new ValidationError(ApiErrorCode.PAYMENT_INSTRUMENT_INVALID, errorCauses);
        }
        return null;
    }

    /**
     * Checks characters, then the brand found by IIN, the length the brand allows and the Luhn
     * checksum.
     */
    public ErrorCause validateCardNumber(@Nullable String pan, @NonNull CardTypeIdentifier identifier) {
        // Causes are tried in order and the first one is returned: null, empty, characters,
        // unknown brand, length, Luhn.
        if (null == pan) {
            return new InvalidCardNumber(PaymentInstrumentErrorCode.CREDITCARD_NUMBER_MISSING, "Card number missing");
        }
        if (pan.isEmpty()) {
            return new InvalidCardNumber(PaymentInstrumentErrorCode.CREDITCARD_NUMBER_INVALID_NON_EMPTY, "Card number empty");
        }
        if (!NumericValidator.isValid(pan)) {
            return new InvalidCardNumber(PaymentInstrumentErrorCode.CREDITCARD_NUMBER_INVALID_CHARACTERS, "Card number invalid characters");
        }
        // The lookup runs on the full number; for a known brand whose bounds are 16 and 16, a
        // 15-digit number fails on length before Luhn is tried.
        CardMetaData cardMetaData = identifier.getCardMetaDataFromIin(pan);
        if (cardMetaData == null) {
            return new InvalidCardNumber(PaymentInstrumentErrorCode.CREDITCARD_NUMBER_INVALID, "Card brand unknown");
        }
        if (cardMetaData.getMinLength() > 0
                && (pan.length() < cardMetaData.getMinLength() || pan.length() > cardMetaData.getMaxLength())) {
            return new InvalidCardNumber(PaymentInstrumentErrorCode.CREDITCARD_NUMBER_INVALID_LENGTH, "Card number invalid length");
        }
        if (!isLuhnValid(pan)) {
            return new InvalidCardNumber(PaymentInstrumentErrorCode.CREDITCARD_NUMBER_INVALID, "Card number invalid");
        }
        return null;
    }

    public ErrorCause validateCardHolder(@Nullable String cardHolder) {
        if (null == cardHolder) {
            return new InvalidCardHolder(PaymentInstrumentErrorCode.CARD_HOLDER_MISSING, "Card holder missing");
        }
        // Length and characters are judged after trimming: '  Jo ' becomes 'Jo', 2 characters,
        // which passes.
        String holder = cardHolder.trim();
        if (holder.length() < MIN_CARD_HOLDER_CHARACTERS || holder.length() > MAX_CARD_HOLDER_CHARACTERS) {
            return new InvalidCardHolder(PaymentInstrumentErrorCode.CARD_HOLDER_INVALID_LENGTH, "Card holder invalid length");
        }
        if (!CARD_HOLDER_PATTERN.matcher(holder).matches()) {
            return new InvalidCardHolder(PaymentInstrumentErrorCode.CARD_HOLDER_INVALID_CHARACTERS, "Card holder invalid characters");
        }
        return null;
    }

    public ErrorCause validateCardMonth(@Nullable String expiryMonth) {
        if (null == expiryMonth || expiryMonth.isEmpty()) {
            return new InvalidMonth(PaymentInstrumentErrorCode.EXPIRY_DATE_MISSING, "Expiry month missing");
        }
        if (!NumericValidator.isValid(expiryMonth)) {
            return new InvalidMonth(PaymentInstrumentErrorCode.EXPIRY_DATE_INVALID_CHARACTERS, "Expiry month invalid characters");
        }
        // parseInt is called only for one or two digits, so a long digit string cannot overflow
        // it; '123' maps to 0 and fails the range check just like '13'.
        int month = expiryMonth.length() > 2 ? 0 : Integer.parseInt(expiryMonth);
        if (month < 1 || month > 12) {
            return new InvalidMonth(PaymentInstrumentErrorCode.EXPIRY_DATE_INVALID_MONTH, "Expiry month invalid");
        }
        return null;
    }

    /**
     * The year has two digits (20xx) or four.
     */
    public ErrorCause validateCardYear(@Nullable String expiryYear) {
        if (null == expiryYear || expiryYear.isEmpty()) {
            return new InvalidYear(PaymentInstrumentErrorCode.EXPIRY_DATE_MISSING, "Expiry year missing");
        }
        if (!NumericValidator.isValid(expiryYear)) {
            return new InvalidYear(PaymentInstrumentErrorCode.EXPIRY_DATE_INVALID_CHARACTERS, "Expiry year invalid characters");
        }
        // Only the length is checked here; whether the date lies in the past is left to isExpired.
        if (expiryYear.length() != 2 && expiryYear.length() != 4) {
            return new InvalidYear(PaymentInstrumentErrorCode.EXPIRY_DATE_INVALID_YEAR, "Expiry year invalid");
        }
        return null;
    }

    /**
     * The CVV is 3 or 4 digits.
     */
    public ErrorCause validateCVV(@Nullable String cvv) {
        if (null == cvv || cvv.isEmpty()) {
            return new InvalidCVV(PaymentInstrumentErrorCode.CVV_MISSING, "CVV missing");
        }
        if (!NumericValidator.isValid(cvv)) {
            return new InvalidCVV(PaymentInstrumentErrorCode.CVV_INVALID_CHARACTERS, "CVV invalid characters");
        }
        // The range is inclusive: '123' and '1234' pass, '12' fails.
        if (cvv.length() < 3 || cvv.length() > 4) {
            return new InvalidCVV(PaymentInstrumentErrorCode.CVV_INVALID_LENGTH, "CVV invalid length");
        }
        return null;
    }

    /**
     * A card stays valid through its whole expiry month.
     */
    private boolean isExpired(@NonNull String expiryMonth, @NonNull String expiryYear) {
        // A two-digit year is taken as 20xx: '30' becomes 2030.
        int year = Integer.parseInt(expiryYear);
        if (expiryYear.length() == 2) {
            year += 2000;
        }
        Calendar now = Calendar.getInstance();
        int currentYear = now.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, hence + 1. With expiry 03/2030 the card is valid through
        // March 2030 (3 < 3 is false) and expired from April.
        int currentMonth = now.get(Calendar.MONTH) + 1;
        return year < currentYear || (year == currentYear && Integer.parseInt(expiryMonth) < currentMonth);
    }

    /**
     * From the rightmost digit, every second digit is doubled (less 9 above 9); the sum must end
     * in 0.
     */
    private boolean isLuhnValid(@NonNull String pan) {
        // Expects only digits, which validateCardNumber ensured first; '59' gives 9 plus 5 doubled
        // to 10 less 9, that is 1, sum 10, so it passes.
        int sum = 0;
        boolean doubled = false;
        for (int i = pan.length() - 1; i >= 0; i--) {
            int digit = pan.charAt(i) - '0';
            if (doubled) {
                digit *= 2;
                if (digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
            // Toggled after each digit so that the rightmost digit is never doubled, whatever the
            // length.
            doubled = !doubled;
        }
        return sum % 10 == 0;
    }

    /**
     * Keeps null out of the list so that an empty list alone means the card passed.
     */
    private static void addIfPresent(List<ErrorCause> errorCauses, @Nullable ErrorCause errorCause) {
        if (errorCause != null) {
            errorCauses.add(errorCause);
        }
    }
}
