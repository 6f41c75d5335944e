/*
 * Static helpers that turn SDK results into flat string-to-string maps used as event data, keyed
 * by the private EVENT_DATA constants and kept next to the public event name constants. Most
 * builders add the caller's responseTime. The payment instrument builders start from the
 * one-argument dataFromPaymentInstrument and then add further keys, and the list variant stores
 * the instruments as one Gson JSON string. Each call returns a new mutable HashMap, so callers may
 * add keys.
 */
package de.talnetec.inappsdk;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.Gson;

import de.talnetec.inappsdk.errors.CallbackError;
import de.talnetec.inappsdk.errors.ValidationError;
import de.talnetec.inappsdk.errors.causes.ErrorCause;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class Events {

    public static final String EVENT_CREATE_USER_TOKEN_SUCCESS = "CreateUserTokenSuccess";
    public static final String EVENT_CREATE_USER_TOKEN_FAIL = "CreateUserTokenFail";
    public static final String EVENT_ADD_PAYMENT_INSTRUMENT_SUCCESS = "AddPaymentInstrumentSuccess";
    public static final String EVENT_ADD_PAYMENT_INSTRUMENT_FAIL = "AddPaymentInstrumentFail";
    public static final String EVENT_DISABLE_PAYMENT_INSTRUMENT_SUCCESS = "DisablePaymentInstrumentSuccess";
    public static final String EVENT_DISABLE_PAYMENT_INSTRUMENT_FAIL = "DisablePaymentInstrumentFail";
    public static final String EVENT_REMOVE_PAYMENT_INSTRUMENT_SUCCESS = "RemovePaymentInstrumentSuccess";
    public static final String EVENT_REMOVE_PAYMENT_INSTRUMENT_FAIL = "RemovePaymentInstrumentFail";
    public static final String EVENT_SET_PAYMENT_INSTRUMENT_ORDER_SUCCESS = "SetPaymentInstrumentsOrderSuccess";
    public static final String EVENT_SET_PAYMENT_INSTRUMENT_ORDER_FAIL = "SetPaymentInstrumentsOrderFail";
    public static final String EVENT_LIST_PAYMENT_INSTRUMENTS_SUCCESS = "ListPaymentInstrumentsSuccess";
    public static final String EVENT_LIST_PAYMENT_INSTRUMENTS_FAIL = "ListPaymentInstrumentsFail";

    private static final String EVENT_DATA_EMAIL = "email";
    private static final String EVENT_DATA_REQUEST_ERROR = "requestError";
    private static final String EVENT_DATA_REQUEST_ERROR_CODE = "requestErrorCode";
    private static final String EVENT_DATA_PAYMENT_INSTRUMENT_TYPE = "paymentInstrumentType";
    private static final String EVENT_DATA_PAYMENT_INSTRUMENT_IDENTIFIER = "paymentInstrumentIdentifier";
    private static final String EVENT_DATA_PAYMENT_INSTRUMENT_SORT_INDEX = "paymentInstrumentSortIndex";
    private static final String EVENT_DATA_USE_CASE = "useCase";
    private static final String EVENT_DATA_PAYMENT_INSTRUMENTS = "paymentInstruments";
    private static final String EVENT_DATA_RESPONSE_TIME = "responseTime";
    private static final String EVENT_DATA_ERROR_LIST = "errorList";

    public static Map<String, String> dataFromRequestError(@NonNull Throwable error,
                                                           @NonNull String responseTime) {
        HashMap<String, String> map = new HashMap<>();
        // requestError holds the error's simple class name and its message, e.g. "IOException:
        // timeout". A null message yields the text "null".
        map.put(EVENT_DATA_REQUEST_ERROR, error.getClass().getSimpleName() + ": " + error.getMessage());
        if (error instanceof CallbackError) {
            // The error code and error list are added only for a CallbackError. ValidationError is
            // checked inside that branch, so only a ValidationError that is also a CallbackError
            // gets an errorList.
            map.put(EVENT_DATA_REQUEST_ERROR_CODE, String.format("%d", ((CallbackError) error).getErrorCode()));
            if (error instanceof ValidationError) {
                StringBuffer errors = new StringBuffer();
                for (ErrorCause errorCause : ((ValidationError) error).getErrorCauses()) {
                    // Each cause is written as code, a space, then the message, with nothing
                    // between entries, so causes 12 "a" and 13 "b" give "12 a13 b".
                    errors.append(errorCause.getErrorCode() + " " + errorCause.getErrorMessage());
                }
                map.put(EVENT_DATA_ERROR_LIST, errors.toString());
            }
        }
        map.put(EVENT_DATA_RESPONSE_TIME, responseTime);
        return map;
    }

    public static Map<String, String> dataFromCreateUserToken(@NonNull String email, @NonNull String responseTime) {
        HashMap<String, String> map = new HashMap<>();
        map.put(EVENT_DATA_EMAIL, email);
        map.put(EVENT_DATA_RESPONSE_TIME, responseTime);
        return map;
    }

    public static Map<String, String> dataFromPaymentInstrumentWithUseCase(@NonNull PaymentInstrument paymentInstrument,
                                                                           @NonNull String useCase,
                                                                           @NonNull String responseTime) {
        // Starts from the instrument-only map, so the type, identifier and sort index keys match
        // the other payment instrument events.
        Map<String, String> map = dataFromPaymentInstrument(paymentInstrument);
        map.put(EVENT_DATA_USE_CASE, useCase);
        map.put(EVENT_DATA_RESPONSE_TIME, responseTime);
        return map;
    }

    public static Map<String, String> dataFromUseCase(@NonNull String useCase,
                                                      @NonNull String responseTime) {
        HashMap<String, String> map = new HashMap<>();
        map.put(EVENT_DATA_USE_CASE, useCase);
        map.put(EVENT_DATA_RESPONSE_TIME, responseTime);
        return map;
    }

    /**
     * Same as the one-argument overload plus responseTime. It differs from the use-case variant
     * only by the missing useCase key.
     */
    public static Map<String, String> dataFromPaymentInstrument(@NonNull PaymentInstrument paymentInstrument,
                                                                @NonNull String responseTime) {
        Map<String, String> map = dataFromPaymentInstrument(paymentInstrument);
        map.put(EVENT_DATA_RESPONSE_TIME, responseTime);
        return map;
    }

    public static Map<String, String> dataFromPaymentInstrument(@NonNull PaymentInstrument paymentInstrument) {
        HashMap<String, String> map = new HashMap<>();
        // Null fields are left out rather than stored as null values, so the map holds zero to
        // three keys. The type is stored by its enum name.
        if (paymentInstrument.getPaymentInstrumentType() != null) {
            map.put(EVENT_DATA_PAYMENT_INSTRUMENT_TYPE, paymentInstrument.getPaymentInstrumentType().name());
        }
        if (paymentInstrument.getPaymentInstrumentIdentifier() != null) {
            map.put(EVENT_DATA_PAYMENT_INSTRUMENT_IDENTIFIER, paymentInstrument.getPaymentInstrumentIdentifier());
        }
        if (paymentInstrument.getSortIndex() != null) {
            map.put(EVENT_DATA_PAYMENT_INSTRUMENT_SORT_INDEX, paymentInstrument.getSortIndex().toString());
        }
        return map;
    }

    public static Map<String, String> dataFromPaymentInstrumentsAndUseCase(@NonNull List<PaymentInstrument> paymentInstruments,
                                                                           @Nullable String useCase,
                                                                           @NonNull String responseTime) {
        HashMap<String, String> map = new HashMap<>();
        Gson gson = new Gson();
        // The whole list becomes a single JSON string stored under one key.
        String paymentInstrumentsJson = gson.toJson(paymentInstruments);
        map.put(EVENT_DATA_PAYMENT_INSTRUMENTS, paymentInstrumentsJson);
        // useCase may be null. HashMap accepts that, so the key is then present with a null value.
        map.put(EVENT_DATA_USE_CASE, useCase);
        map.put(EVENT_DATA_RESPONSE_TIME, responseTime);
        return map;
    }

    /**
     * Private constructor, since the class holds only constants and static builders.
     */
    private Events() {
    }

}
