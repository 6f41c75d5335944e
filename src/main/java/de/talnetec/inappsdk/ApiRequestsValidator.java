/*
 * Guards each TalnetecApi call with one method per call, which checks the user token or e-mail
 * first and the payment instruments after, returning at the first failure. New instruments go
 * through validatePaymentInstrument, which dispatches on the runtime subtype to a validator for
 * that kind. Instruments referred to by an existing entry go through validateIdentifier and only
 * need a non-empty identifier. The CardTypeIdentifier given at construction is passed on to the
 * credit-card check, which needs it to find the brand.
 */
package de.talnetec.inappsdk;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Patterns;

import de.talnetec.inappsdk.errors.InvalidEmailError;
import de.talnetec.inappsdk.errors.InvalidPaymentInstrumentsError;
import de.talnetec.inappsdk.errors.MissingEmailError;
import de.talnetec.inappsdk.errors.MissingPaymentInstrumentsError;
import de.talnetec.inappsdk.errors.ValidationError;
import de.talnetec.inappsdk.errors.causes.ErrorCause;
import de.talnetec.inappsdk.errors.causes.InvalidAccountNumber;
import de.talnetec.inappsdk.errors.causes.InvalidRoutingNumber;
import de.talnetec.inappsdk.errors.codes.ApiErrorCode;
import de.talnetec.inappsdk.errors.codes.PaymentInstrumentErrorCode;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks the arguments of each TalnetecApi call before anything is sent. Each method returns the
 * Throwable to hand to the listener, or null when the arguments pass.
 */
class ApiRequestsValidator implements Validator {

    private static final int MAX_ACCOUNT_NUMBER_DIGITS = 10;
    private static final int ROUTING_NUMBER_DIGITS = 8;

    /**
     * Brand table used to look up a card by its number; the same instance serves every credit-card
     * validation made by this validator.
     */
    private final CardTypeIdentifier cardTypeIdentifier;

    ApiRequestsValidator(@NonNull CardTypeIdentifier cardTypeIdentifier) {
        this.cardTypeIdentifier = cardTypeIdentifier;
    }

    /**
     * An empty e-mail is reported as missing, not invalid, before the Android EMAIL_ADDRESS
     * pattern runs; the instrument is checked only when the e-mail passes, so a caller sees one
     * error at a time.
     */
    Throwable validateCreateUserTokenWithPaymentInstruments(@Nullable String email, @Nullable PaymentInstrument paymentInstrument) {
        if (email == null || email.isEmpty()) {
            return new MissingEmailError(ApiErrorCode.EMAIL_MISSING, "Missing e-mail");
        }
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            return new InvalidEmailError(ApiErrorCode.EMAIL_INVALID, "Invalid e-mail");
        }
        return validatePaymentInstrument(paymentInstrument);
    }

    Throwable validateAddPaymentInstrument(@Nullable String userToken, @Nullable PaymentInstrument paymentInstrument) {
        // A fresh UserTokenValidator per call; its result is returned as is, so a bad token hides
        // any instrument error.
        Throwable userTokenError = new UserTokenValidator().validate(userToken);
        if (userTokenError != null) {
            return userTokenError;
        }
        return validatePaymentInstrument(paymentInstrument);
    }

    Throwable validateListPaymentInstruments(@Nullable String userToken) {
        return new UserTokenValidator().validate(userToken);
    }

    Throwable validateSetPaymentInstrumentsOrder(@Nullable String userToken, @Nullable List<PaymentInstrument> paymentInstruments) {
        Throwable userTokenError = new UserTokenValidator().validate(userToken);
        if (userTokenError != null) {
            return userTokenError;
        }
        // A null list and an empty list both count as missing; after that each item needs only an
        // identifier, and the first item without one ends the check.
        if (paymentInstruments == null || paymentInstruments.isEmpty()) {
            return new MissingPaymentInstrumentsError(ApiErrorCode.PAYMENT_INSTRUMENTS_MISSING, "Missing payment instruments");
        }
        for (PaymentInstrument paymentInstrument : paymentInstruments) {
            Throwable identifierError = validateIdentifier(paymentInstrument);
            if (identifierError != null) {
                return identifierError;
            }
        }
        return null;
    }

    Throwable validateDisablePaymentInstrument(@Nullable String userToken, @Nullable PaymentInstrument paymentInstrument) {
        return validateStoredPaymentInstrument(userToken, paymentInstrument);
    }

    Throwable validateRemovePaymentInstrumentFromUseCase(@Nullable String userToken, @Nullable PaymentInstrument paymentInstrument) {
        return validateStoredPaymentInstrument(userToken, paymentInstrument);
    }

    /**
     * Disabling and removing check only the token, the presence of the instrument and its
     * identifier, never card or account details.
     */
    private Throwable validateStoredPaymentInstrument(@Nullable String userToken, @Nullable PaymentInstrument paymentInstrument) {
        Throwable userTokenError = new UserTokenValidator().validate(userToken);
        if (userTokenError != null) {
            return userTokenError;
        }
        if (paymentInstrument == null) {
            return new MissingPaymentInstrumentsError(ApiErrorCode.PAYMENT_INSTRUMENTS_MISSING, "Missing payment instrument");
        }
        return validateIdentifier(paymentInstrument);
    }

    /**
     * Null, a null identifier and an empty identifier all give the same PAYMENT_INSTRUMENT_INVALID
     * error.
     */
    private Throwable validateIdentifier(@Nullable PaymentInstrument paymentInstrument) {
        if (paymentInstrument == null || paymentInstrument.getPaymentInstrumentIdentifier() == null
                || paymentInstrument.getPaymentInstrumentIdentifier().isEmpty()) {
            return new InvalidPaymentInstrumentsError(ApiErrorCode.PAYMENT_INSTRUMENT_INVALID, "Payment instrument without identifier");
        }
        return null;
    }

    /**
     * A new instrument is checked by the validator of its own kind.
     */
    private Throwable validatePaymentInstrument(@Nullable PaymentInstrument paymentInstrument) {
        if (paymentInstrument == null) {
            return new MissingPaymentInstrumentsError(ApiErrorCode.PAYMENT_INSTRUMENTS_MISSING, "Missing payment instrument");
        }
        // Dispatch is on the runtime class; an instrument of any other PaymentInstrument subclass
        // gets no check and passes with null.
        if (paymentInstrument instanceof CreditCardPaymentInstrument) {
            return new CreditCardPaymentInstrumentValidator().validate((CreditCardPaymentInstrument) paymentInstrument, cardTypeIdentifier);
        }
        if (paymentInstrument instanceof SepaPaymentInstrument) {
            return new SepaPaymentInstrumentValidator().validate((SepaPaymentInstrument) paymentInstrument);
        }
        if (paymentInstrument instanceof PayPalPaymentInstrument) {
            return new PayPalPaymentInstrumentValidator().validate((PayPalPaymentInstrument) paymentInstrument);
        }
        if (paymentInstrument instanceof DebitCardPaymentInstrument) {
            return validateDebitCard((DebitCardPaymentInstrument) paymentInstrument);
        }
        return null;
    }

    /**
     * The account number has up to 10 digits, the routing number exactly 8.
     */
    private Throwable validateDebitCard(@NonNull DebitCardPaymentInstrument paymentInstrument) {
        // Both fields are checked independently and all causes go into one ValidationError: an
        // 11-digit account number with a 7-digit routing number yields
        // ACCOUNT_NUMBER_INVALID_LENGTH and ROUTING_NUMBER_INVALID_LENGTH together.
        List<ErrorCause> errorCauses = new ArrayList<>();

        String accountNumber = paymentInstrument.getAccountNumber();
        // At most one cause is added per field, tried as missing, then characters, then length, so
        // a 12-character value with letters reports only the characters.
        if (accountNumber == null || accountNumber.isEmpty()) {
            errorCauses.add(new InvalidAccountNumber(PaymentInstrumentErrorCode.ACCOUNT_NUMBER_MISSING, "Account number missing"));
        } else if (!NumericValidator.isValid(accountNumber)) {
            errorCauses.add(new InvalidAccountNumber(PaymentInstrumentErrorCode.ACCOUNT_NUMBER_INVALID_CHARACTERS, "Account number invalid characters"));
        } else if (accountNumber.length() > MAX_ACCOUNT_NUMBER_DIGITS) {
            errorCauses.add(new InvalidAccountNumber(PaymentInstrumentErrorCode.ACCOUNT_NUMBER_INVALID_LENGTH, "Account number invalid length"));
        }

        String routingNumber = paymentInstrument.getRoutingNumber();
        if (routingNumber == null || routingNumber.isEmpty()) {
            errorCauses.add(new InvalidRoutingNumber(PaymentInstrumentErrorCode.ROUTING_NUMBER_MISSING, "Routing number missing"));
        } else if (!NumericValidator.isValid(routingNumber)) {
            errorCauses.add(new InvalidRoutingNumber(PaymentInstrumentErrorCode.ROUTING_NUMBER_INVALID, "Routing number invalid"));
        } else if (routingNumber.length() != ROUTING_NUMBER_DIGITS) {
            errorCauses.add(new InvalidRoutingNumber(PaymentInstrumentErrorCode.ROUTING_NUMBER_INVALID_LENGTH, "Routing number invalid length"));
        }

        // No causes means null, the pass value all methods here share.
        if (!errorCauses.isEmpty()) {
            return new ValidationError(ApiErrorCode.PAYMENT_INSTRUMENT_INVALID, errorCauses);
        }
        return null;
    }
}
