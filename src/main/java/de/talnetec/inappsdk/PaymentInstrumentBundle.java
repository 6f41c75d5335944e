package de.talnetec.inappsdk;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Entity for passing payment instrument to the service for adding instruments to the queue.
 */
class PaymentInstrumentBundle {

    /**
     * PaymentInstrumentService turns the whole bundle into JSON with Gson for an intent extra, so
     * these field names are that JSON's keys.
     */
    private final String apiKey;

    private final String userToken;

    private final PaymentInstrument paymentInstrument;

    private final String useCase;

    /**
     * Constructor of the bundle.
     *
     * @param apiKey            API key used in requests.
     * @param userToken         User token for payment instrument belongs to.
     * @param paymentInstrument New payment instrument to be added.
     * @param useCase           Use case for payment instrument.
     */
    PaymentInstrumentBundle(@NonNull String apiKey, @NonNull String userToken,
                            @NonNull PaymentInstrument paymentInstrument, @Nullable String useCase) {
        this.apiKey = apiKey;
        this.userToken = userToken;
        this.paymentInstrument = paymentInstrument;
        // useCase may be null; it is stored as given.
        this.useCase = useCase;
    }

    public String getApiKey() {
        return apiKey;
    }

    public String getUserToken() {
        return userToken;
    }

    public PaymentInstrument getPaymentInstrument() {
        return paymentInstrument;
    }

    public String getUseCase() {
        return useCase;
    }
}
