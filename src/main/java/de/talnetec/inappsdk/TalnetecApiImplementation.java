/*
 * Carries out the TalnetecApi operations against a backend REST adapter. Each public method stamps
 * a start time and, when a listener is present, validates its input synchronously, reporting a
 * rejection at once on the caller's thread. Otherwise it runs the blocking backend call on a
 * cached thread pool and posts the listener callback through a MainThreadExecutor. A missing or
 * empty use case becomes "DEFAULT" before any backend call. Outcomes are recorded through an
 * EventIntegratorLogger together with the elapsed seconds since the start stamp, and
 * createUserTokenWithPaymentInstrument chains into addPaymentInstrument once a token arrives.
 */
package de.talnetec.inappsdk;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import de.talnetec.inappsdk.errors.CallbackError;
import de.talnetec.inappsdk.errors.codes.ApiErrorCode;
import de.talnetec.inappsdk.listeners.AddPaymentInstrumentListener;
import de.talnetec.inappsdk.listeners.DisablePaymentInstrumentListener;
import de.talnetec.inappsdk.listeners.GetPaymentInstrumentsListener;
import de.talnetec.inappsdk.listeners.RemovePaymentInstrumentFromUseCaseListener;
import de.talnetec.inappsdk.listeners.SetPaymentInstrumentsOrderListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

class TalnetecApiImplementation implements TalnetecApi {

    private static final String LOG_TAG = TalnetecApiImplementation.class.getSimpleName();
    /**
     * Use case sent whenever the caller passes null or an empty string.
     */
    private static final String DEFAULT_USE_CASE = "DEFAULT";

    private String apiKey;
    private Context applicationContext;
    private String packageName;
    private TalnetecBackendApiRestAdapter backendApi;
    /**
     * Where listener callbacks run, and where most success events are logged; each instance builds
     * its own.
     */
    private final Executor callbackExecutor;
    /**
     * Cached pool: each request runs on an idle pooled thread or a new one. Several requests can
     * therefore be in flight at once, and their callbacks may arrive in any order.
     */
    private final Executor taskExecutor;
    private String apiVersion;
    /**
     * Supplied by the factory and handed to every validator built in this class.
     */
    private CardTypeIdentifier cardTypeIdentifer;
    private EventIntegratorLogger eventLogger;

    public TalnetecApiImplementation(Context context, String integratorApiKey, CardTypeIdentifier cardTypeIdentifier) {
        this.apiKey = integratorApiKey;
        // Whatever context is passed, the instance keeps the application-wide one.
        this.applicationContext = context.getApplicationContext();
        this.packageName = applicationContext.getPackageName();
        this.backendApi = RestAdapters.buildBackendApi(apiKey, packageName);
        this.callbackExecutor = new MainThreadExecutor();
        this.taskExecutor = Executors.newCachedThreadPool();
        this.apiVersion = "0.5.0";
        EventLogger logger = new EventLogger(applicationContext);
        this.eventLogger = new EventIntegratorLogger(logger);
        this.cardTypeIdentifer = cardTypeIdentifier;
    }

    public void createUserTokenWithPaymentInstrument(final String email, final PaymentInstrument paymentInstrument, final String useCase, final AddPaymentInstrumentListener listener) {

        // Start stamp for the elapsed time recorded in this request's events.
        final Long integratorRequestTime = System.currentTimeMillis();

        // A validation failure is reported synchronously, before any thread switch. With a null
        // listener the input goes unchecked to the background task.
        if (listener != null) {
            Throwable throwable = new ApiRequestsValidator(cardTypeIdentifer).validateCreateUserTokenWithPaymentInstruments(email, paymentInstrument);
            if(throwable != null) {
                listener.onPaymentInstrumentAddFailed(throwable);
                logCreateUserTokenFail(throwable, integratorRequestTime);
                return;
            }
        }

        taskExecutor.execute(new Runnable() {
            @Override
            public void run() {

                try {

                    final String useCaseUpdated = (useCase == null || useCase.isEmpty()) ? DEFAULT_USE_CASE : useCase;
                    // Blocking backend call on the pool thread; any exception it throws lands in
                    // the catch below.
                    final String userToken = backendApi.createUserToken(email);

                    // Logged as a success here, on the pool thread, before the instrument is
                    // added. A later failure to add still leaves this success event in place.
                    logCreateUserTokenSuccess(email, integratorRequestTime);

                    callbackExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            // A token chains into a full addPaymentInstrument call, which
                            // validates again, runs its own backend request and is what finally
                            // calls the listener, on success with this token. A null token that
                            // comes without an exception is reported as UNKNOWN_ERROR.
                            if(userToken != null) {
                                Log.d(LOG_TAG, "User token retrieved");
                                addPaymentInstrument(userToken, paymentInstrument, useCaseUpdated, listener);
                            } else {
                                if(listener != null) {
                                    listener.onPaymentInstrumentAddFailed(new CallbackError(ApiErrorCode.UNKNOWN_ERROR, "Unknown error"));
                                }
                            }
                        }
                    });
                }
                catch (final Throwable throwable) {
                    // ErrorHelper maps the raw throwable to the CallbackError the listener
                    // receives; the raw throwable is what gets logged.
                    final CallbackError resolvedError = ErrorHelper.resolveError(throwable);
                    if(listener != null) {
                        // The failure event is logged inside this posted runnable, so with no
                        // listener nothing is logged at all.
                        callbackExecutor.execute(new Runnable() {
                            @Override public void run() {
                                listener.onPaymentInstrumentAddFailed(resolvedError);
                                logCreateUserTokenFail(throwable, integratorRequestTime);
                            }
                        });
                    }
                }
            }
        });
    }

    @Override
    public void addPaymentInstrument(final String userToken, final PaymentInstrument paymentInstrument, final String useCase, final AddPaymentInstrumentListener listener) {
        // Same pattern as the method above: a start stamp, then synchronous validation only when a
        // listener exists.
        final Long integratorRequestTime = System.currentTimeMillis();

        if (listener != null) {
            Throwable throwable = new ApiRequestsValidator(cardTypeIdentifer).validateAddPaymentInstrument(userToken, paymentInstrument);
            if(throwable != null) {
                listener.onPaymentInstrumentAddFailed(throwable);
                logAddPaymentInstrumentFail(throwable, integratorRequestTime);
                return;
            }
        }

        taskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Defaulting here, inside the task, means the backend call and the retry
                    // hand-off below get the same value.
                    final String useCaseUpdated = (useCase == null || useCase.isEmpty()) ? DEFAULT_USE_CASE : useCase;
                    // Blocking call; returning normally counts as success.
                    backendApi.addPaymentInstrument(userToken, paymentInstrument, useCaseUpdated);
                    callbackExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            // The success event is logged only when a listener exists. It records
                            // the use case as passed in, null or empty included, not the defaulted
                            // value.
                            if(listener != null) {
                                Log.d(LOG_TAG, "Payment Instrument added successfully");
                                listener.onPaymentInstrumentAddedSuccessfully(userToken);
                                logAddPaymentInstrumentSuccess(userToken, paymentInstrument, useCase, integratorRequestTime);
                            }
                        }
                    });
                }
                catch (final Throwable throwable) {
                    final CallbackError resolvedError = ErrorHelper.resolveError(throwable);

                    // The failure is logged before the retry decision, so a request that is later
                    // handed to the service still shows a failure event here.
                    logAddPaymentInstrumentFail(throwable, integratorRequestTime);
                    final boolean shouldRetry = ErrorHelper.shouldRetry(throwable);

                    // For an error ErrorHelper deems retryable, the request is queued to
                    // PaymentInstrumentService with the defaulted use case, key and package. In
                    // that case the listener is told the add succeeded, with the same token,
                    // instead of failed. Example: a retryable error yields
                    // onPaymentInstrumentAddedSuccessfully(userToken), while a non-retryable one
                    // yields onPaymentInstrumentAddFailed with the resolved error.
                    if (shouldRetry) {
                        // hand the request over to the background service for retrying
                        final String useCaseUpdated = (useCase == null || useCase.isEmpty()) ? DEFAULT_USE_CASE : useCase;
                        PaymentInstrumentService.startAddingPaymentInstrument(applicationContext, new PaymentInstrumentBundle(apiKey, userToken, paymentInstrument, useCaseUpdated), apiKey, packageName);
                    }

                    if (listener != null) {
                        callbackExecutor.execute(new Runnable() {
                            @Override public void run() {
                                Log.d(LOG_TAG, resolvedError.getMessage() + "Payment Instrument add failed ");
                                if (shouldRetry) {
                                    listener.onPaymentInstrumentAddedSuccessfully(userToken);
                                } else {
                                    listener.onPaymentInstrumentAddFailed(resolvedError);
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    @Override
    public void getPaymentInstrumentsList(final String userToken, final String useCase, final GetPaymentInstrumentsListener listener) {
        final Long integratorRequestTime = System.currentTimeMillis();

        if (listener != null) {
            // Only the token is validated; the use case is never checked.
            Throwable throwable = new ApiRequestsValidator(cardTypeIdentifer).validateListPaymentInstruments(userToken);
            if(throwable != null) {
                listener.onPaymentInstrumentsRetrieveFailed(throwable);
                logListPaymentInstrumentFail(throwable, integratorRequestTime);
                return;
            }
        }

        taskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final String useCaseUpdated = (useCase == null || useCase.isEmpty()) ? DEFAULT_USE_CASE : useCase;
                    final List<PaymentInstrument> paymentInstruments = backendApi.getPaymentInstruments(userToken, useCaseUpdated);

                    callbackExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                // A null result is delivered as an empty list, so the listener
                                // never receives null. A non-null list is sorted in place by
                                // PaymentInstrumentComparator on the callback thread before
                                // delivery, so the backend's order is not kept.
                                if(paymentInstruments!=null) {
                                    Collections.sort(paymentInstruments, new PaymentInstrumentComparator());
                                    listener.onPaymentInstrumentsRetrieved(paymentInstruments);
                                }
                                else
                                    listener.onPaymentInstrumentsRetrieved(new ArrayList<PaymentInstrument>());
                            }
                            // Logged even when there is no listener, and with the defaulted use
                            // case.
                            logListPaymentInstrumentSuccess(userToken, useCaseUpdated, integratorRequestTime);
                        }
                    });
                }
                catch (final Throwable throwable) {
                    final CallbackError resolvedError = ErrorHelper.resolveError(throwable);

                    if(listener != null) {
                        callbackExecutor.execute(new Runnable() {
                            @Override public void run() {
                                listener.onPaymentInstrumentsRetrieveFailed(resolvedError);
                            }
                        });
                    }
                    // Logged on the pool thread right after the callback is posted, so this event
                    // may be written before the listener runs.
                    logListPaymentInstrumentFail(throwable, integratorRequestTime);
                }
            }
        });
    }

    /**
     * Reduces each instrument to a fresh PaymentInstrument holding null, its identifier and its
     * index in the list, so the list order becomes the requested order. Example: [A, B, C] becomes
     * (null, A.identifier, 0), (null, B.identifier, 1), (null, C.identifier, 2), and an empty list
     * gives an empty request.
     */
    private List<PaymentInstrument> constructPaymentInstrumentForOrderRequest(@NonNull List<PaymentInstrument> paymentInstruments) {
        List<PaymentInstrument> simplifiedPaymentInstruments = new ArrayList<>();

        for (int i = 0; i < paymentInstruments.size(); i++) {
            PaymentInstrument simplePaymentInstrument = new PaymentInstrument(null, paymentInstruments.get(i).identifier, i);
            simplifiedPaymentInstruments.add(simplePaymentInstrument);
        }
        return simplifiedPaymentInstruments;
    }

    @Override
    public void setPaymentInstrumentsOrder(final String userToken, final String useCase, final List<PaymentInstrument> paymentInstruments, final SetPaymentInstrumentsOrderListener listener) {
        final Long integratorRequestTime = System.currentTimeMillis();

        if (listener != null) {
            // Validates the token and the list. With a null listener neither is checked before the
            // list is walked.
            Throwable throwable = new ApiRequestsValidator(cardTypeIdentifer).validateSetPaymentInstrumentsOrder(userToken, paymentInstruments);
            if(throwable != null) {
                listener.onPaymentInstrumentsSetFailed(throwable);
                logSetPaymentInstrumentOrderFail(throwable, integratorRequestTime);
                return;
            }
        }

        taskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final String useCaseUpdated = (useCase == null || useCase.isEmpty()) ? DEFAULT_USE_CASE : useCase;
                    // Built on the pool thread; this same reduced list is what the success event
                    // records.
                    final List<PaymentInstrument> paymentInstrumentsForRequest = constructPaymentInstrumentForOrderRequest(paymentInstruments);
                    // The int the backend returns is passed unchanged to
                    // onPaymentInstrumentsSetSuccessfully.
                    final int reordered = backendApi.setPaymentInstrumentsOrder(userToken, useCaseUpdated, paymentInstrumentsForRequest);

                    callbackExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onPaymentInstrumentsSetSuccessfully(reordered);
                            }
                            // Runs whether or not a listener exists, and records the use case as
                            // passed rather than the defaulted one.
                            logSetPaymentInstrumentOrderSuccess(userToken, useCase, paymentInstrumentsForRequest, integratorRequestTime);
                        }
                    });
                }
                catch (final Throwable throwable) {
                    final CallbackError resolvedError = ErrorHelper.resolveError(throwable);
                    if(listener != null) {
                        callbackExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                listener.onPaymentInstrumentsSetFailed(resolvedError);
                            }
                        });
                    }
                    logSetPaymentInstrumentOrderFail(throwable, integratorRequestTime);
                }
            }
        });
    }

    @Override
    public void disablePaymentInstrument(final String userToken, final PaymentInstrument paymentInstrument, final DisablePaymentInstrumentListener listener) {
        final Long integratorRequestTime = System.currentTimeMillis();

        if (listener != null) {
            Throwable throwable = new ApiRequestsValidator(cardTypeIdentifer).validateDisablePaymentInstrument(userToken, paymentInstrument);
            if(throwable != null) {
                listener.onPaymentInstrumentDisableFailed(throwable);
                logDisablePaymentInstrumentFail(throwable, integratorRequestTime);
                return;
            }
        }

        taskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {

                    // Disabling takes no use case, so unlike the other calls nothing is defaulted;
                    // the request carries only the token and the instrument.
                    backendApi.disablePaymentInstrument(userToken, paymentInstrument);

                    callbackExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            if(listener != null) {
                                Log.d(LOG_TAG, "Payment Instrument disabled successfully");
                                listener.onPaymentInstrumentDisabledSuccessfully();
                            }
                            logDisablePaymentInstrumentSucess(userToken, paymentInstrument, integratorRequestTime);
                        }
                    });
                }
                catch (final Throwable throwable) {
                    final CallbackError resolvedError = ErrorHelper.resolveError(throwable);
                    if(listener != null) {
                        callbackExecutor.execute(new Runnable() {
                            @Override public void run() {
                                listener.onPaymentInstrumentDisableFailed(resolvedError);
                            }
                        });
                    }
                    logDisablePaymentInstrumentFail(throwable, integratorRequestTime);
                }
            }
        });
    }

    @Override
    public void removePaymentInstrumentFromUseCase(final String userToken, final PaymentInstrument paymentInstrument, final String useCase, final RemovePaymentInstrumentFromUseCaseListener listener) {
        final Long integratorRequestTime = System.currentTimeMillis();

        if (listener != null) {
            Throwable throwable = new ApiRequestsValidator(cardTypeIdentifer).validateRemovePaymentInstrumentFromUseCase(userToken, paymentInstrument);
            if(throwable != null) {
                listener.onPaymentInstrumentRemoveFailed(throwable);
                logRemovePaymentInstrumentFail(throwable, integratorRequestTime);
                return;
            }
        }

        taskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {

                    // The instrument is removed from this defaulted use case.
                    final String useCaseUpdated = (useCase == null || useCase.isEmpty()) ? DEFAULT_USE_CASE : useCase;
                    backendApi.removePaymentInstrumentFromUseCase(userToken, paymentInstrument, useCaseUpdated);

                    callbackExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            if(listener != null) {
                                Log.d(LOG_TAG, "Payment Instrument disabled successfully");
                                listener.onPaymentInstrumentRemovedSuccessfully();
                            }
                            // Like the add and order events, this records the use case as passed,
                            // not the defaulted one.
                            logRemovePaymentInstrumentSuccess(userToken, paymentInstrument, useCase, integratorRequestTime);
                        }
                    });
                }
                catch (final Throwable throwable) {
                    final CallbackError resolvedError = ErrorHelper.resolveError(throwable);
                    if(listener != null) {
                        callbackExecutor.execute(new Runnable() {
                            @Override public void run() {
                                listener.onPaymentInstrumentRemoveFailed(resolvedError);
                            }
                        });
                    }
                    logRemovePaymentInstrumentFail(throwable, integratorRequestTime);
                }
            }
        });
    }

    /**
     * Unlike the other success events, this one carries no user token; the request is identified
     * by email.
     */
    private void logCreateUserTokenSuccess(String email, Long integratorRequestTime) {
        String elapsedTime = computeElapsedTime(integratorRequestTime);
        eventLogger.log(Events.EVENT_CREATE_USER_TOKEN_SUCCESS, Events.dataFromCreateUserToken(email, elapsedTime));
    }

    private void logCreateUserTokenFail(Throwable throwable, Long integratorRequestTime) {
        requestFailed(Events.EVENT_CREATE_USER_TOKEN_FAIL, throwable, integratorRequestTime);
    }

    /**
     * Shared by every failure event: the elapsed time plus data built from the throwable, with no
     * user token.
     */
    private void requestFailed(String request, Throwable throwable, Long integratorRequestTime) {
        String elapsedTime = computeElapsedTime(integratorRequestTime);
        eventLogger.log(request, Events.dataFromRequestError(throwable, elapsedTime));
    }

    private void logAddPaymentInstrumentSuccess(String userToken, PaymentInstrument paymentInstrument, String useCase, Long integratorRequestTime) {
        String elapsedTime = computeElapsedTime(integratorRequestTime);
        eventLogger.log(Events.EVENT_ADD_PAYMENT_INSTRUMENT_SUCCESS, userToken, Events.dataFromPaymentInstrumentWithUseCase(paymentInstrument, useCase, elapsedTime));
    }

    private void logAddPaymentInstrumentFail(Throwable throwable, Long integratorRequestTime) {
        requestFailed(Events.EVENT_ADD_PAYMENT_INSTRUMENT_FAIL, throwable, integratorRequestTime);
    }


    private void logListPaymentInstrumentSuccess(String userToken, String useCase, Long integratorRequestTime) {
        String elapsedTime = computeElapsedTime(integratorRequestTime);
        eventLogger.log(Events.EVENT_LIST_PAYMENT_INSTRUMENTS_SUCCESS, userToken, Events.dataFromUseCase(useCase, elapsedTime));
    }

    private void logListPaymentInstrumentFail(Throwable throwable, Long integratorRequestTime) {
        requestFailed(Events.EVENT_LIST_PAYMENT_INSTRUMENTS_FAIL, throwable, integratorRequestTime);
    }

    private void logDisablePaymentInstrumentSucess(String userToken, PaymentInstrument paymentInstrument, Long integratorRequestTime) {
        String elapsedTime = computeElapsedTime(integratorRequestTime);
        eventLogger.log(Events.EVENT_DISABLE_PAYMENT_INSTRUMENT_SUCCESS, userToken, Events.dataFromPaymentInstrument(paymentInstrument, elapsedTime));
    }

    private void logDisablePaymentInstrumentFail(Throwable throwable, Long integratorRequestTime) {
        requestFailed(Events.EVENT_DISABLE_PAYMENT_INSTRUMENT_FAIL, throwable, integratorRequestTime);
    }

    private void logRemovePaymentInstrumentSuccess(String userToken, PaymentInstrument paymentInstrument, String useCase, Long integratorRequestTime) {
        String elapsedTime = computeElapsedTime(integratorRequestTime);
        eventLogger.log(Events.EVENT_REMOVE_PAYMENT_INSTRUMENT_SUCCESS, userToken, Events.dataFromPaymentInstrumentWithUseCase(paymentInstrument, useCase, elapsedTime));
    }

    private void logRemovePaymentInstrumentFail(Throwable throwable, Long integratorRequestTime) {
        requestFailed(Events.EVENT_REMOVE_PAYMENT_INSTRUMENT_FAIL, throwable, integratorRequestTime);
    }

    private void logSetPaymentInstrumentOrderSuccess(String userToken, String useCase, List<PaymentInstrument> paymentInstruments, Long integratorRequestTime) {
        String elapsedTime = computeElapsedTime(integratorRequestTime);
        eventLogger.log(Events.EVENT_SET_PAYMENT_INSTRUMENT_ORDER_SUCCESS, userToken, Events.dataFromPaymentInstrumentsAndUseCase(paymentInstruments, useCase, elapsedTime));
    }

    private void logSetPaymentInstrumentOrderFail(Throwable throwable, Long integratorRequestTime) {
        requestFailed(Events.EVENT_SET_PAYMENT_INSTRUMENT_ORDER_FAIL, throwable, integratorRequestTime);
    }

    // elapsed time in seconds, formatted with five decimals
    private String computeElapsedTime(Long initialTime) {
        Long timeElapsed = System.currentTimeMillis() - initialTime;
        // Dividing by 1000.0 keeps the fraction of a second. Example: 12,345,678 ms gives
        // 12345.678 s, printed as "12,345.67800" under an English default locale; the grouping and
        // decimal characters follow the device's default locale.
        return String.format("%1$,.5f", timeElapsed / 1000.0);
    }
}
