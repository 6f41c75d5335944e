package de.talnetec.inappsdk;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import de.talnetec.papi.PapiHttpMethod;
import de.talnetec.papi.PapiRequestCandidate;
import de.talnetec.papi.PapiRestAdapter;

import java.util.HashMap;
import java.util.List;

/**
 * Adapter to the Talnetec Backend API service.
 */
class TalnetecBackendApiRestAdapter {

    /**
     * Every endpoint starts with this base path. User tokens, use cases and instrument identifiers
     * are appended to it exactly as passed, with no encoding here.
     */
    private static final String ENDPOINT_BASE = "/v1/payers";

    private static final String ENDPOINT_USER_TOKEN = "/users";

    private static final String ENDPOINT_PAYMENT_INSTRUMENTS = "/payment-instruments";

    private static final String ENDPOINT_USE_CASE = "/use-case";

    private static final String ENDPOINT_SORT_INDEX = "/sort-index";

    /**
     * Every request goes through this adapter, which maps the response onto the entity class given
     * with each send.
     */
    private PapiRestAdapter restAdapter;

    /**
     * Constructor. Attaches TalnetecBackendApiRestAdapter to the specified Papi RestAdapter.
     *
     * @param restAdapter RestAdapter that will be used for sending backend API request.
     */
    public TalnetecBackendApiRestAdapter(PapiRestAdapter restAdapter) {
        this.restAdapter = restAdapter;
    }

    /**
     * Creates new user token. Calls POST /v1/payers/users endpoint.
     *
     * @param email User identifier to be used to obtain user token.
     * @return Identifier of newly created payer.
     */
    @Nullable
    public String createUserToken(@NonNull String email) {
        CreateUserTokenRequestEntity requestEntity = new CreateUserTokenRequestEntity(email);
        // Gives "/v1/payers/users"; the email goes in the request body, not the path.
        String endpoint = ENDPOINT_BASE + ENDPOINT_USER_TOKEN;
        PapiHttpMethod method = PapiHttpMethod.POST;
        // Every request here gets a new, empty header map, so this class adds no headers.
        PapiRequestCandidate requestData = PapiRequestCandidate.createWithBodyAndHeaders(endpoint, method, requestEntity,
                new HashMap<String, String>());
        CreateUserTokenResponseEntity responseEntity = restAdapter.send(requestData, CreateUserTokenResponseEntity.class);
        return responseEntity.getUserToken();
    }

    /**
     * Adds payment instrument for user identified by user token. Calls POST /v1/payers/{userToken}/payment-instruments entpoint.
     *
     * @param userToken         Unique identifier of the user, for whom payment instrument will be added.
     * @param paymentInstrument Payment instrument to be added.
     * @param useCase           Transaction use-case for the added payment instrument.
     */

    public void addPaymentInstrument(@NonNull String userToken, @NonNull PaymentInstrument paymentInstrument, @NonNull String useCase) {
        AddPaymentInstrumentRequestEntity requestEntity = new AddPaymentInstrumentRequestEntity(paymentInstrument, useCase);
        // With userToken "abc" this gives "/v1/payers/abc/payment-instruments".
        String endPoint = ENDPOINT_BASE + "/" + userToken + ENDPOINT_PAYMENT_INSTRUMENTS;
        PapiHttpMethod method = PapiHttpMethod.POST;
        PapiRequestCandidate requestData = PapiRequestCandidate.createWithBodyAndHeaders(
                endPoint, method, requestEntity, new HashMap<String, String>());
        // The response is mapped onto the base ResponseEntity and not used; only the send matters.
        restAdapter.send(requestData, ResponseEntity.class);
    }

    /**
     * Gets payment instruments for given use case. Calls GET /v1/payers/{userToken}/payment-instruments/use-case/{useCase} endpoint.
     *
     * @param userToken Unique identifier of the user, for whom payment instruments will be gotten.
     * @param useCase   Transaction use-case, for which payment instruments will be obtained.
     */
    @Nullable
    public List<PaymentInstrument> getPaymentInstruments(@NonNull String userToken, @NonNull String useCase) {
        StringBuilder sb = new StringBuilder();
        // With userToken "abc" and useCase "shop" this gives
        // "/v1/payers/abc/payment-instruments/use-case/shop".
        sb.append(ENDPOINT_BASE).append("/").append(userToken).append(ENDPOINT_PAYMENT_INSTRUMENTS).append(ENDPOINT_USE_CASE).append("/").append(useCase);
        String endPoint = sb.toString();
        PapiHttpMethod method = PapiHttpMethod.GET;
        // A GET carries no body, so the entity is null.
        PapiRequestCandidate requestData = PapiRequestCandidate.createWithBodyAndHeaders(endPoint, method, null, new HashMap<String, String>());
        GetPaymentInstrumentsResponseEntity responseEntity = restAdapter.send(requestData, GetPaymentInstrumentsResponseEntity.class);
        return responseEntity.getPaymentInstruments();
    }

    /**
     * Sets payment instruments order for given use-case and user. Calls POST /v1/payers/{userToken}/payment-instruments/use-case/{useCase}/sort-index entpoint.
     *
     * @param userToken          Unique identifier of the user, for whom order of payment instruments will be changed.
     * @param useCase            Transaction use-case, for which payment instruments will be reordered.
     * @param paymentInstruments List of payment instruments in desired order.
     * @return Number of reordered instruments.
     */
    public int setPaymentInstrumentsOrder(@NonNull String userToken, @NonNull String useCase, @NonNull List<PaymentInstrument> paymentInstruments) {
        // The list order is the order sent in the body, which is the order the backend is asked to
        // apply.
        SetPaymentInstrumentsOrderRequestEntity requestEntity = new SetPaymentInstrumentsOrderRequestEntity(paymentInstruments);
        StringBuilder sb = new StringBuilder();
        // Same path as the GET for this use case, plus "/sort-index".
        sb.append(ENDPOINT_BASE).append("/").append(userToken).append(ENDPOINT_PAYMENT_INSTRUMENTS).append(ENDPOINT_USE_CASE).append("/").append(useCase).append(ENDPOINT_SORT_INDEX);
        String endPoint = sb.toString();
        PapiHttpMethod method = PapiHttpMethod.POST;
        PapiRequestCandidate candidate = PapiRequestCandidate.createWithBodyAndHeaders(
                endPoint, method, requestEntity, new HashMap<String, String>());
        SetPaymentInstrumentsOrderResponseEntity responseEntity = restAdapter.send(candidate,
                SetPaymentInstrumentsOrderResponseEntity.class);
        return responseEntity.getReordered();
    }

    /**
     * Disables payment instrument. Calls DELETE /v1/payers/{userToken}/payment-instruments/{payment-instrument-identifier} entpoint.
     *
     * @param userToken         Unique identifier of the user, for whom the payment instrument will be disabled.
     * @param paymentInstrument Payment instrument to be disabled.
     */
    @Nullable
    public void disablePaymentInstrument(@NonNull String userToken, @NonNull PaymentInstrument paymentInstrument) {
        StringBuilder sb = new StringBuilder();
        // The instrument is addressed only by its identifier, e.g.
        // "/v1/payers/abc/payment-instruments/{identifier}"; its type is not sent.
        sb.append(ENDPOINT_BASE).append("/").append(userToken).append(ENDPOINT_PAYMENT_INSTRUMENTS).append("/").append(paymentInstrument.getPaymentInstrumentIdentifier());
        String endPoint = sb.toString();
        PapiHttpMethod method = PapiHttpMethod.DELETE;
        PapiRequestCandidate requestData = PapiRequestCandidate.createWithBodyAndHeaders(endPoint, method, null, new HashMap<String, String>());
        restAdapter.send(requestData, ResponseEntity.class);
    }

    /**
     * Removes payment instrument from use-case. Calls DELETE /v1/payers/{userToken}/payment-instruments/{payment-instrument-identifier}/use-case/{useCase} entpoint.
     *
     * @param userToken         Unique identifier of the user, for whom the payment instrument will be removed from use case.
     * @param paymentInstrument Payment instrument to be removed from use case.
     * @param useCase           Transaction use case from which payment instrument will be removed.
     */
    @Nullable
    public void removePaymentInstrumentFromUseCase(@NonNull String userToken, @NonNull PaymentInstrument paymentInstrument, @NonNull String useCase) {
        StringBuilder sb = new StringBuilder();
        // With identifier "id1" and useCase "shop" this gives
        // "/v1/payers/abc/payment-instruments/id1/use-case/shop".
        sb.append(ENDPOINT_BASE).append("/").append(userToken).append(ENDPOINT_PAYMENT_INSTRUMENTS).append("/").append(paymentInstrument.getPaymentInstrumentIdentifier()).append(ENDPOINT_USE_CASE).append("/").append(useCase);
        String endPoint = sb.toString();
        PapiHttpMethod method = PapiHttpMethod.DELETE;
        PapiRequestCandidate requestData = PapiRequestCandidate.createWithBodyAndHeaders(endPoint, method, null, new HashMap<String, String>());
        restAdapter.send(requestData, ResponseEntity.class);
    }

}
