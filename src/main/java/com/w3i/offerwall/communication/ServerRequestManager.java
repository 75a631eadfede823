/*
 * Builds each offerwall server request (sessions, device balance, currency redemption, offers,
 * history, clicks and actions), attaches a completion callback, and hands the request to the
 * shared AsyncTaskManager. Each callback usually passes a successful response to the response
 * handler and then notifies the caller, often with the raw response body or null. Most
 * data-fetching methods call createSession just before submitting their own request. Ending a
 * session is normally deferred two seconds through a Handler message that createSession cancels.
 * The release flag and the static deviceBalanceExecuting flag are shared between calls, so release
 * and the balance chain depend on the order in which callbacks fire.
 */
package com.w3i.offerwall.communication;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.w3i.advertiser.NetworkConnectionManager;
import com.w3i.common.Log;
import com.w3i.common.OnRequestCompletedListener;
import com.w3i.common.OnTaskCompletedListener;
import com.w3i.common.Response;
import com.w3i.offerwall.W3iListener;
import com.w3i.offerwall.business.CTAOffer;
import com.w3i.offerwall.business.GetDeviceBalanceResponseData;
import com.w3i.offerwall.business.OfferBasic;
import com.w3i.offerwall.communication.requests.ActionTakenRequest;
import com.w3i.offerwall.communication.requests.CTAOfferClickRequest;
import com.w3i.offerwall.communication.requests.CreateSessionRequest;
import com.w3i.offerwall.communication.requests.EndSessionRequest;
import com.w3i.offerwall.communication.requests.GetCTAOffersRequest;
import com.w3i.offerwall.communication.requests.GetDeviceBalanceRequest;
import com.w3i.offerwall.communication.requests.GetFeaturedOfferRequest;
import com.w3i.offerwall.communication.requests.GetHistoryRequest;
import com.w3i.offerwall.communication.requests.GetQualifiedOffersRequest;
import com.w3i.offerwall.communication.requests.RedeemCurrencyRequest;
import com.w3i.offerwall.communication.requests.SaveOfferClickRequest;
import com.w3i.offerwall.interfaces.IServerRequestManager;
import com.w3i.offerwall.interfaces.IServerResponseHandler;
import com.w3i.offerwall.listeners.OnGetCTAOffersCompletedListener;
import com.w3i.offerwall.listeners.ProcessCompleteListener;
import com.w3i.offerwall.listeners.ResponseListener;
import com.w3i.offerwall.manager.HistoryManager;
import com.w3i.offerwall.manager.JsonParserFactory;
import com.w3i.offerwall.manager.OfferDownloadParams;
import com.w3i.offerwall.manager.SharedPreferenceManager;

import java.util.List;

/**
 * Request Manager that pass new request object to Asynchronous task manager for
 * execution.
 */
public class ServerRequestManager implements IServerRequestManager {

    /**
     * Handler message code for a deferred end session; createSession removes messages with this
     * code, and endSession removes earlier ones before posting a new one.
     */
    private static final int MSG_END_SESSION = 1000;
    /**
     * Delay in milliseconds before a deferred end session runs (2000 ms, two seconds), which
     * leaves time for a createSession call to cancel it.
     */
    private static final long END_SESSION_DELAY = 2000L;

    /**
     * Shared singleton; release sets it back to null, so the next getInstance call builds a fresh
     * manager with a new handler and response handler.
     */
    private static ServerRequestManager instance = null;
    /**
     * Static guard for the device-balance chain: getDeviceBalance sets it and skips its work while
     * it is true, and getDeviceBalanceAndCache also skips while it is true; it is cleared by the
     * balance callbacks or by the redeem callbacks.
     */
    private static boolean deviceBalanceExecuting = false;

    /**
     * Listener for the most recent endSession call; each call overwrites it, so a listener passed
     * to an earlier, still pending call is never notified. The callback clears it after notifying.
     */
    private OnTaskCompletedListener endSessionListener = null;
    /**
     * Engine used by handleEndSession and release; it is nulled once released so the engine is not
     * shut down twice, while the request methods fetch AsyncTaskManager.getInstance() directly
     * instead.
     */
    private AsyncTaskManager asyncTaskManager = null;
    /**
     * Response handler shared by most callbacks; ctaOfferClick and getCTAOffers create their own
     * ServerResponseHandler instead.
     */
    private IServerResponseHandler responseHandler = null;
    /**
     * Set by release; when true, the next handleEndSession shuts the engines down after running
     * the end-session request.
     */
    private boolean released = false;
    /**
     * Created with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that first builds the manager and delayed end-session messages are delivered on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Any exception from running the end session is logged here rather than thrown out of
            // the Looper's dispatch.
            try {
                switch (msg.what) {
                case MSG_END_SESSION:
                    // Check message structure.
                    if (msg.obj instanceof EndSessionRequest) {
                        Log.d("ServerRequestManager: Executing EndSession");
                        handleEndSession((EndSessionRequest) msg.obj);
                    }
                    break;

                default:
                    break;
                }
            } catch (Exception e) {
                Log.e("ServerRequestManager: Unexpected exception while ending session");
                e.printStackTrace();
            }
        }
    };

    /**
     * Constructor; Initializes all variables.
     */
    private ServerRequestManager() {
        // Takes the shared task manager at construction; this reference is what release and
        // handleEndSession later shut down.
        asyncTaskManager = AsyncTaskManager.getInstance();
        responseHandler = new ServerResponseHandler();
    }

    /**
     * Obtains the instance of the system, where all requests to the server
     * would be passed through. This class is a singleton and no more than one
     * instance can be routed at any time.
     * 
     * @return - instance of the Server Request Manager (SRM)
     */
    public synchronized static ServerRequestManager getInstance() {
        // The method is synchronized, so two threads asking for the first instance at once cannot
        // each build one.
        if (instance == null) {
            instance = new ServerRequestManager();
        }

        return instance;
    }

    /**
     * Handles end session requests.
     * 
     * This method checks if an end session request exists and executes it, then
     * it shutdown the {@link NetworkConnectionManager} and the
     * {@link AsyncTaskManager} engines in case a release request had been
     * received.
     * 
     * @param endSessionRequest
     *            - End Session request
     */
    private void handleEndSession(EndSessionRequest endSessionRequest) {

        // endSession always passes a request, so this check only matters for other callers.
        if (endSessionRequest != null) {
            // Uses executeImmediate, unlike the other requests here, which are submitted with
            // executeRequest.
            asyncTaskManager.executeImmediate(endSessionRequest);
        }

        // Release engines in case a release request had been received.
        if (released) {
            // Shutdown happens only after the end-session request has been handed off, so a
            // release that arrived while an end session was pending still lets that request go out
            // first; the field is nulled so release cannot repeat it.
            NetworkConnectionManager.release();
            asyncTaskManager.release(false);
            asyncTaskManager = null;
        }
    }

    @Override
    public void actionTaken(String url, Context context) {
        // Same as the three-argument form with no listener, so the result is only passed to the
        // response handler.
        actionTaken(url, context, null);
    }

    @Override
    public void actionTaken(String url, final Context context,
            final OnTaskCompletedListener listener) {
        // No session is created here. On success the response goes to the handler and the listener
        // receives the body, or an empty string when there is none; on failure the listener
        // receives null, so a caller can tell an empty success ("") from a failure (null).
        try {

            // Create new instance of request.
            ActionTakenRequest actionTakenRequest = new ActionTakenRequest();

            // Pass received data to request object.
            actionTakenRequest.setUrl(url);

            // Set request completion listener.
            actionTakenRequest.setListener(new OnRequestCompletedListener() {

                @Override
                public void requestCompleted(boolean isSuccessful, Response response) {
                    try {
                        // Starts as "" so a successful request with no response body reports an
                        // empty string rather than null.
                        String json = "";

                        if (isSuccessful) {
                            responseHandler.handleActionTaken(response, context);

                            // Notify listener with given response.
                            if (listener != null) {
                                if (response != null && response.getResponse() != null) {
                                    json = response.getResponse();
                                }

                                listener.onTaskCompleted(json);
                            }
                        } else {
                            // Notify listener of a failed request attempt.
                            if (listener != null) {
                                // Null is the failure signal for this request's listener.
                                listener.onTaskCompleted(null);
                            }
                        }
                    } catch (Exception e) {
                        Log.d("ServerRequestManager: Unexpected exception caught while finalizing ActionTaken request.");
                        e.printStackTrace();
                    }
                }
            });

            // Pass actionTakenRequest to Asynchronous Task manager
            // for execution.
            AsyncTaskManager.getInstance().executeRequest(actionTakenRequest);

        } catch (Exception e) {
            Log.d("ServerRequestManager: Unexpected exception caught while executing ActionTaken request.");
            e.printStackTrace();
        }
    }

    @Override
    public void createSession() {
        // Same as the one-argument form with no listener.
        createSession(null);
    }

    @Override
    public void createSession(final OnTaskCompletedListener listener) {

        // Removing the pending end-session message first means a session about to be closed by a
        // deferred endSession stays open, e.g. endSession() at t=0 followed by createSession() at
        // t=1 s cancels the close due at t=2 s.
        try {
            // Remove possible end session messages in case the user chose to
            // interact with other actions of the Offerwall that require a
            // session and so a CreateSession request as well.
            handler.removeMessages(MSG_END_SESSION);

            // Create new instance of request.
            CreateSessionRequest createSessionRequest = new CreateSessionRequest();

            // Set request completion listener.
            createSessionRequest.setListener(new OnRequestCompletedListener() {
                @Override
                public void requestCompleted(boolean isSuccessful,
                        final Response response) {
                    try {

                        // The handler sees only successful responses, but the listener below is
                        // notified in both cases.
                        if (isSuccessful) {
                            responseHandler.handleCreateSession(response);
                        }

                        // Call OnTaskCompletedListener
                        if (listener != null) {
                            // The listener receives the body whenever a response object exists,
                            // even for a failed request, and null only when there is no response
                            // at all.
                            String json = null;
                            if (response != null) {
                                json = response.getResponse();
                            }

                            listener.onTaskCompleted(json);
                        }
                    } catch (Exception e) {
                        Log.d("ServerRequestManager: Unexpected exception caught while finalizing CreateSession request.");
                        e.printStackTrace();
                    }
                }
            });

            // Pass CreateSessionRequest to Asynchronous Task manager
            // for execution.
            AsyncTaskManager.getInstance().executeRequest(createSessionRequest);

        } catch (Exception e) {
            Log.d("ServerRequestManager: Unexpected exception caught while executing CreateSession request.");
            e.printStackTrace();
        }

    }

    /**
     * Submitted without creating a session. On success, a fresh ServerResponseHandler processes
     * the response and is given the listener to report back; on failure the listener is called
     * directly with null.
     */
    public void ctaOfferClick(CTAOffer offer, final OnTaskCompletedListener listener) {
        final CTAOfferClickRequest request = new CTAOfferClickRequest();
        request.setCTAOffer(offer);

        request.setListener(new OnRequestCompletedListener() {
            @Override
            public void requestCompleted(final boolean isSuccessful, final Response response) {
                // No try/catch wraps this callback, so an exception from handling propagates to
                // whatever invokes requestCompleted.
                if (isSuccessful) {
                    // Process response
                    new ServerResponseHandler().handleCTAOfferClick(response, listener);
                } else {
                    listener.onTaskCompleted(null);
                }
            }
        });

        AsyncTaskManager.getInstance().executeRequest(request);
    }

    @Override
    public void endSession() {
        // Defaults to no listener and the deferred path, so the session closes two seconds later
        // unless createSession cancels it.
        endSession(null, false);
    }

    @Override
    public void endSession(OnTaskCompletedListener endSessionListener,
            boolean endImmediate) {

        try {

            // Stored in the field rather than captured, so a later endSession call before this
            // request completes redirects the notification to the newer listener.
            this.endSessionListener = endSessionListener;

            // Create new instance of request.
            EndSessionRequest endSessionRequest = new EndSessionRequest();

            // Set request completion listener.
            endSessionRequest.setListener(new OnRequestCompletedListener() {
                @Override
                public void requestCompleted(boolean isSuccessful,
                        final Response response) {

                    try {

                        // The listener below is notified whether or not the request succeeded;
                        // only a success reaches the response handler.
                        if (isSuccessful) {
                            responseHandler.handleEndSession(response);
                        }

                        // Call OnTaskCompletedListener
                        if (ServerRequestManager.this.endSessionListener != null) {

                            String json = null;

                            if (response != null) {
                                json = response.getResponse();
                            }

                            ServerRequestManager.this.endSessionListener.onTaskCompleted(json);
                            // Cleared after one notification so a later completion does not call
                            // the same listener twice.
                            ServerRequestManager.this.endSessionListener = null;
                        }
                    } catch (Exception e) {
                        Log.d("ServerRequestManager: Unexpected exception caught while finalizing EndSession request.");
                        e.printStackTrace();
                    }
                }
            });

            // The request is pre-generated at call time, before it may wait up to two seconds in
            // the handler queue.
            endSessionRequest.preGenerateRequest();

            // Pass EndSessionRequest to Asynchronous Task manager for
            // execution.
            if (endImmediate) {
                // The immediate path runs handleEndSession on the calling thread, which also shuts
                // the engines down if release was already called.
                handleEndSession(endSessionRequest);
            } else {
                if (handler != null) {
                    // Dropping any earlier pending message collapses repeated calls into one, e.g.
                    // calls at t=0 and t=1 s give a single end session at t=3 s, using the later
                    // request.
                    handler.removeMessages(MSG_END_SESSION);
                    Message msg = handler.obtainMessage();
                    msg.what = MSG_END_SESSION;
                    msg.obj = endSessionRequest;
                    // The request object travels in msg.obj; handleMessage checks its type before
                    // running it.
                    handler.sendMessageDelayed(msg, END_SESSION_DELAY);
                }
            }

        } catch (Exception e) {
            Log.d("ServerRequestManager: Unexpected exception caught while executing EndSession request.");
            e.printStackTrace();
        }

    }

    @Override
    public void executePendingRequests() {
        // Asks the task manager to run whatever it currently holds; the submit methods here only
        // call executeRequest.
        AsyncTaskManager.getInstance().executeTasks();
    }

    /**
     * Submitted without creating a session. On success a fresh ServerResponseHandler receives the
     * listener and reports the offers; on failure the listener gets (false, null).
     */
    public void getCTAOffers(long offerId, final OnGetCTAOffersCompletedListener listener) {
        try {
            final GetCTAOffersRequest request = new GetCTAOffersRequest();
            request.setOfferId(offerId);
            request.setListener(new OnRequestCompletedListener() {
                @Override
                public void requestCompleted(boolean isSuccessful, Response response) {
                    try {
                        if (isSuccessful) {
                            // Reporting to the listener on success is left to handleGetCTAOffers,
                            // which is passed the listener.
                            new ServerResponseHandler().handleGetCTAOffers(response, listener);
                        } else {
                            if (listener != null) {
                                listener.onCompletion(false, null);
                            }
                        }
                    } catch (Exception e) {
                        Log.d("ServerRequestManager.getCTAOffers: Unexpected exception caught in "
                                + "getCTAOffers() OnRequestCompletedListener.");
                        e.printStackTrace();
                    }
                }
            });
            AsyncTaskManager.getInstance().executeRequest(request);

        } catch (Exception e) {
            Log.d("ServerRequestManager: Unexpected exception caught in getCTAOffers().");
            e.printStackTrace();
        }
    }

    /**
     * If a balance chain is already running, the call does nothing at all and the listener is
     * never called, e.g. a second call made before the first response arrives is dropped silently.
     */
    @Override
    public void getDeviceBalance(Context context, W3iListener currencyListener,
            OnTaskCompletedListener listener, boolean silent) {
        try {
            if (!deviceBalanceExecuting) {
                // Set before the request is built so a second call arriving during setup is
                // already refused.
                deviceBalanceExecuting = true;
                final OnTaskCompletedListener endListener = listener;

                GetDeviceBalanceRequest getDeviceBalanceRequest = new GetDeviceBalanceRequest();

                final Context contextFinal = context;
                final W3iListener currencyListenerFinal = currencyListener;
                final boolean silentFinal = silent;

                // Set request completion listener.
                getDeviceBalanceRequest.setListener(new OnRequestCompletedListener() {
                    @Override
                    public void requestCompleted(boolean isSuccessful,
                            final Response response) {
                        // Defaults to false so that a failed request or an exception clears the
                        // guard; only a true result from handleGetDeviceBalance leaves it set, and
                        // redeemCurrency's callback is one place that clears it later.
                        boolean executing = false;
                        try {

                            if (isSuccessful) {
                                executing = responseHandler.handleGetDeviceBalance(response,
                                        contextFinal, currencyListenerFinal, silentFinal);
                            }

                            // Call OnTaskCompletedListener
                            if (endListener != null) {
                                String json = null;
                                if (response != null) {
                                    json = response.getResponse();
                                }

                                // The listener gets the body even on failure when a response
                                // object exists, and null when there is none.
                                endListener.onTaskCompleted(json);
                            }
                        } catch (Exception e) {
                            Log.d("ServerRequestManager: Unexpected exception caught while finalizing"
                                    + " GetDeviceBalance request.");
                            e.printStackTrace();
                            executing = false;
                        }

                        // Assigned after the listener has been notified, so a listener that calls
                        // getDeviceBalance again from inside onTaskCompleted is still refused.
                        deviceBalanceExecuting = executing;
                    }
                });

                // Session must be started before getDeviceBalance call is
                // attempted
                createSession();

                // Pass GetDeviceBalanceRequest to Asynchronous Task manager for
                // execution.
                AsyncTaskManager.getInstance().executeRequest(getDeviceBalanceRequest);
            }

        } catch (Exception e) {
            Log.d("ServerRequestManager: Unexpected exception caught while executing GetDeviceBalance request.");
            e.printStackTrace();
        }
    }

    @Override
    public void getDeviceBalance(Context context, W3iListener currencyListener, boolean silent) {
        // Same as the four-argument form with no completion listener.
        getDeviceBalance(context, currencyListener, null, silent);
    }

    /**
     * Fetches the balance, stores the raw JSON and chains into redeemCurrencyAndCache when the
     * balance list is non-empty. It checks the guard but does not set it itself, and returns
     * without notifying the listener when the guard is set.
     */
    public void getDeviceBalanceAndCache(Context context, ResponseListener listener) {
        try {
            if (!deviceBalanceExecuting) {

                GetDeviceBalanceRequest getDeviceBalanceRequest = new GetDeviceBalanceRequest();

                final Context contextFinal = context;
                final ResponseListener listenerFinal = listener;

                // Set request completion listener.
                getDeviceBalanceRequest.setListener(new OnRequestCompletedListener() {
                    @Override
                    public void requestCompleted(boolean isSuccessful, final Response response) {
                        // Three states: null means the redeem step was chained and will report to
                        // the listener itself, false means this step failed; true is never
                        // assigned.
                        Boolean executing = null;

                        try {

                            if (isSuccessful) {

                                // response.getResponse() is called without a null check; a null
                                // response throws and is caught below, which reports false.
                                GetDeviceBalanceResponseData model =
                                        JsonParserFactory.getAvailableDeviceBalance(response
                                                .getResponse());

                                if (model != null) {
                                    List<?> balances = model.getBalances();
                                    // A missing or empty balance list counts as failure, so
                                    // nothing is stored and no redemption is attempted.
                                    if (balances == null || balances.size() <= 0) {
                                        executing = false;
                                    } else {

                                        SharedPreferenceManager prefs = new SharedPreferenceManager(
                                                contextFinal);
                                        // The raw balance JSON is stored before redemption starts,
                                        // so it is kept even if the redeem step later fails.
                                        prefs.storeBalances(response.getResponse());

                                        // Goes through getInstance rather than this manager, so if
                                        // release has cleared the singleton in the meantime a new
                                        // manager is built to run the redemption.
                                        ServerRequestManager.getInstance().redeemCurrencyAndCache(
                                                contextFinal, model, listenerFinal);
                                    }
                                } else {
                                    executing = false;
                                }
                            } else {
                                executing = false;
                            }
                        } catch (Exception e) {
                            Log.d("ServerRequestManager: Unexpected exception caught while finalizing"
                                    + " GetDeviceBalance request.");
                            e.printStackTrace();
                            executing = false;
                        }

                        // The guard is cleared for every outcome except a chained redemption,
                        // whose callback clears it instead.
                        if (executing == null || executing == false) {
                            deviceBalanceExecuting = false;
                        }

                        // Only false is ever passed from here; a success is reported later by
                        // redeemCurrencyAndCache with the same listener.
                        if (executing != null && listenerFinal != null) {
                            listenerFinal.onComplete(executing.booleanValue());
                        }
                    }
                });

                // Session must be started before getDeviceBalance call is
                // attempted
                createSession();

                // Pass GetDeviceBalanceRequest to Asynchronous Task manager for
                // execution.
                AsyncTaskManager.getInstance().executeRequest(getDeviceBalanceRequest);
            }

        } catch (Exception e) {
            Log.d("ServerRequestManager: Unexpected exception caught while executing GetDeviceBalance request.");
            e.printStackTrace();
        }
    }

    @Override
    public void getFeaturedOffer(Context context) {
        // Same as the two-argument form with no listener.
        getFeaturedOffer(context, null);

    }

    @Override
    public void getFeaturedOffer(Context context, OnTaskCompletedListener listener) {
        final Context contextFinal = context;
        final OnTaskCompletedListener endListener = listener;

        try {

            GetFeaturedOfferRequest getFeaturedOfferRequest = new GetFeaturedOfferRequest();

            // Set request completion listener.
            getFeaturedOfferRequest.setListener(new OnRequestCompletedListener() {
                @Override
                public void requestCompleted(boolean isSuccessful, final Response response) {

                    try {

                        // Only a success is handed to handleGetFeaturedOffer together with the
                        // context; the listener is notified either way.
                        if (isSuccessful) {
                            responseHandler.handleGetFeaturedOffer(response, contextFinal);
                        }
                        // Call OnTaskCompletedListener
                        if (endListener != null) {
                            String json = null;

                            if (response != null) {
                                json = response.getResponse();
                            }
                            endListener.onTaskCompleted(json);
                        }
                    } catch (Exception e) {
                        // Unlike most callbacks here, an exception still notifies the listener
                        // with null; a listener that itself throws from onTaskCompleted is
                        // therefore called a second time, with null.
                        Log.e("ServerRequestManager: Unexpected exception caught while finalizing"
                                + " GetFeaturedOffer request.", e);
                        // Call OnTaskCompletedListener
                        if (endListener != null) {
                            endListener.onTaskCompleted(null);
                        }
                    }
                }
            });

            // Session must be started before GetFeaturedOffer call is attempted
            createSession();

            // Pass GetFeaturedOfferRequest to Asynchronous Task manager for
            // execution.
            AsyncTaskManager.getInstance().executeRequest(getFeaturedOfferRequest);

        } catch (Exception e) {
            Log.d("ServerRequestManager: Unexpected exception caught while executing"
                    + " GetFeaturedOffer request.");
            e.printStackTrace();
        }

    }

    public void getFeaturedOfferBanner() {
        // Same as the one-argument form with no listener.
        getFeaturedOfferBanner(null);
    }

    /**
     * Same flow as getFeaturedOffer, including the session and the same request type, but success
     * goes to handleGetFeaturedOfferBanner, which takes no context.
     */
    public void getFeaturedOfferBanner(OnTaskCompletedListener listener) {

        final OnTaskCompletedListener endListener = listener;

        try {

            GetFeaturedOfferRequest getFeaturedOfferRequest = new GetFeaturedOfferRequest();

            // Set request completion listener.
            getFeaturedOfferRequest.setListener(new OnRequestCompletedListener() {
                @Override
                public void requestCompleted(boolean isSuccessful, final Response response) {

                    try {

                        if (isSuccessful) {
                            // Banner handling needs no context, so this method has no Context
                            // parameter.
                            responseHandler.handleGetFeaturedOfferBanner(response);
                        }

                        // Call OnTaskCompletedListener
                        if (endListener != null) {
                            String json = null;

                            if (response != null) {
                                json = response.getResponse();
                            }
                            endListener.onTaskCompleted(json);
                        }
                    } catch (Exception e) {
                        Log.e("ServerRequestManager: Unexpected exception caught while finalizing"
                                + " GetFeaturedOfferBanner request.", e);
                        // Call OnTaskCompletedListener
                        if (endListener != null) {
                            endListener.onTaskCompleted(null);
                        }
                    }
                }
            });

            // Session must be started before GetFeaturedOffer call is attempted
            createSession();

            // Pass GetFeaturedOfferRequest to Asynchronous Task manager for
            // execution.
            AsyncTaskManager.getInstance().executeRequest(getFeaturedOfferRequest);

        } catch (Exception e) {
            // Logged with the exception attached and also printed, so the stack trace appears
            // twice.
            Log.e("ServerRequestManager: Unexpected exception caught while executing"
                    + " GetFeaturedOfferBanner request.", e);
            e.printStackTrace();
        }

    }

    @Override
    public void getHistory(Context context, OnTaskCompletedListener listener) {

        // The context parameter is not used; only the listener is captured for the callback.
        final OnTaskCompletedListener endListener = listener;

        try {

            // Create new instance of request.
            GetHistoryRequest getHistoryRequest = new GetHistoryRequest();
            // Download parameters are read from the HistoryManager singleton when the request is
            // built, not when it is sent.
            getHistoryRequest.setParams(HistoryManager.getInstance().getDownloadParams());

            // Set request completion listener.
            getHistoryRequest.setListener(new OnRequestCompletedListener() {
                @Override
                public void requestCompleted(boolean isSuccessful, final Response response) {
                    try {
                        // Only a success reaches the response handler; the listener below gets the
                        // body or null either way.
                        if (isSuccessful) {
                            responseHandler.handleGetHistory(response);
                        }

                        // Call OnTaskCompletedListener
                        if (endListener != null) {
                            String json = null;

                            if (response != null) {
                                json = response.getResponse();
                            }
                            endListener.onTaskCompleted(json);
                        }

                    } catch (Exception e) {
                        Log.d("ServerRequestManager: Unexpected exception caught while finalizing"
                                + " GetHistory request.");
                        e.printStackTrace();
                    }
                }
            });

            // Session must be started before GetHistory call is attempted
            createSession();
            // Pass GetHistoryRequest to Asynchronous Task manager for
            // execution.
            AsyncTaskManager.getInstance().executeRequest(getHistoryRequest);

        } catch (Exception e) {
            Log.d("ServerRequestManager: Unexpected exception caught while executing"
                    + " GetHistory request.");
            e.printStackTrace();
        }
    }

    @Override
    public void getQualifiedOffers(Context context, OfferDownloadParams params,
            ProcessCompleteListener listener) {
        // The listener is told only success or failure, never the body; if handling a successful
        // response throws, neither onSuccess nor onFailure is called.
        try {
            final OfferDownloadParams paramsFinal = params;
            final Context contextFinal = context;
            final ProcessCompleteListener listenerFinal = listener;

            // Create new instance of request.
            GetQualifiedOffersRequest getQualifiedOffersRequest = new GetQualifiedOffersRequest();
            // The caller's parameters are attached before submission, so later changes to that
            // object may still reach the request.
            getQualifiedOffersRequest.setDownloadParams(paramsFinal);

            // Set request completion listener.
            getQualifiedOffersRequest.setListener(new OnRequestCompletedListener() {
                @Override
                public void requestCompleted(boolean isSuccessful, final Response response) {
                    try {
                        if (isSuccessful) {
                            responseHandler.handleGetQualifiedOffers(response, contextFinal);
                            if (listenerFinal != null) {
                                listenerFinal.onSuccess();
                            }
                        } else if (listenerFinal != null) {
                            listenerFinal.onFailure();
                        }

                    } catch (Exception e) {
                        Log.d("ServerRequestManager: Unexpected exception caught while finalizing"
                                + " GetQualifiedOffers request.");
                        e.printStackTrace();
                    }
                }
            });

            // Session must be started before GetQualifiedOffers call is
            // attempted
            createSession();
            // Pass GetQualifiedOffersRequest to Asynchronous Task manager for
            // execution.
            AsyncTaskManager.getInstance().executeRequest(getQualifiedOffersRequest);

        } catch (Exception e) {
            Log.d("ServerRequestManager: Unexpected exception caught while executing"
                    + " GetQualifiedOffers request.");
            e.printStackTrace();
        }
    }

    /**
     * Submitted without creating a session. The balance data is both sent with the request and
     * passed back to the handler on success, and the balance guard is cleared after every
     * completion.
     */
    @Override
    public void redeemCurrency(final GetDeviceBalanceResponseData data,
            W3iListener currencyListener, Context context, OnTaskCompletedListener listener,
            boolean silent) {
        try {
            final W3iListener currencyListenerFinal = currencyListener;

            // Create new instance of request.
            RedeemCurrencyRequest redeemCurrencyRequest = new RedeemCurrencyRequest();

            redeemCurrencyRequest.setDeviceBalance(data);

            // Set request completion listener.
            final Context contextFinal = context;
            final boolean silentFinal = silent;
            final OnTaskCompletedListener endListener = listener;
            redeemCurrencyRequest.setListener(new OnRequestCompletedListener() {
                @Override
                public void requestCompleted(boolean isSuccessful, final Response response) {
                    try {

                        if (isSuccessful) {
                            // data is captured so the handler can match the redemption against the
                            // balance it was based on.
                            responseHandler.handleRedeemCurrency(response, contextFinal,
                                    currencyListenerFinal, data, silentFinal);
                        }

                        // Call OnTaskCompletedListener
                        if (endListener != null) {
                            String json = null;
                            if (response != null) {
                                json = response.getResponse();
                            }

                            // As elsewhere, the listener gets the body or null whether or not the
                            // request succeeded.
                            endListener.onTaskCompleted(json);
                        }
                    } catch (Exception e) {
                        Log.d("ServerRequestManager: Unexpected exception caught while finalizing"
                                + " RedeemCurrency request.");
                        e.printStackTrace();
                    }

                    // Placed after the try/catch so the balance guard is released even when
                    // handling throws, which ends a chain started by getDeviceBalance.
                    deviceBalanceExecuting = false;
                }
            });

            // Pass RedeemCurrencyRequest to Asynchronous Task manager for
            // execution.
            AsyncTaskManager.getInstance().executeRequest(redeemCurrencyRequest);

        } catch (Exception e) {
            Log.d("ServerRequestManager: Unexpected exception caught while executing"
                    + " RedeemCurrency request.");
            e.printStackTrace();
        }
    }

    @Override
    public void redeemCurrency(GetDeviceBalanceResponseData data,
            W3iListener currencyListener, Context context, boolean silent) {
        // Same as the five-argument form with no completion listener.
        redeemCurrency(data, currencyListener, context, null, silent);
    }

    /**
     * Second step of getDeviceBalanceAndCache: redeems the given balance and stores the raw
     * redemption JSON, then reports the overall result to the same ResponseListener.
     */
    public void redeemCurrencyAndCache(Context context, GetDeviceBalanceResponseData data,
            ResponseListener listener) {
        try {
            // Create new instance of request.
            RedeemCurrencyRequest redeemCurrencyRequest = new RedeemCurrencyRequest();

            redeemCurrencyRequest.setDeviceBalance(data);

            // Set request completion listener.
            final Context contextFinal = context;
            final ResponseListener listenerFinal = listener;
            redeemCurrencyRequest.setListener(new OnRequestCompletedListener() {
                @Override
                public void requestCompleted(boolean isSuccessful, final Response response) {
                    // The guard is cleared first, before any parsing, so a failure below cannot
                    // leave it stuck.
                    deviceBalanceExecuting = false;
                    boolean success = false;
                    try {
                        if (isSuccessful) {

                            // A null response makes getResponse throw, which the catch turns into
                            // success = false.
                            if (JsonParserFactory.getRedeemDeviceBalance(response.getResponse()) != null) {

                                SharedPreferenceManager prefs = new SharedPreferenceManager(
                                        contextFinal);
                                prefs.storeRedeemBalance(response.getResponse());
                                // True only when the response parsed and was stored; every other
                                // path reports false.
                                success = true;
                            }
                        }
                    } catch (Exception e) {
                        Log.d("ServerRequestManager: Unexpected exception caught while finalizing"
                                + " RedeemCurrency request.");
                        e.printStackTrace();
                    }

                    // Called exactly once per completion, with true only for a parsed and stored
                    // redemption.
                    if (listenerFinal != null) {
                        listenerFinal.onComplete(success);
                    }
                }
            });

            // Pass RedeemCurrencyRequest to Asynchronous Task manager for
            // execution.
            AsyncTaskManager.getInstance().executeRequest(redeemCurrencyRequest);

        } catch (Exception e) {
            Log.d("ServerRequestManager: Unexpected exception caught while executing"
                    + " RedeemCurrency request.");
            e.printStackTrace();
        }

    }

    @Override
    public void release() {
        try {
            // Setting this first makes a still-pending deferred end session shut the engines down
            // when it runs.
            released = true;

            if (handler != null) {

                // If an end session is still pending, queued requests are cancelled but the
                // engines are kept alive so that end session can still be sent; handleEndSession
                // then releases them.
                if (handler.hasMessages(MSG_END_SESSION)) {
                    if (asyncTaskManager != null) {
                        // cancelRequests is static, so it acts on the task manager as a whole; the
                        // field check only tells whether this manager still owns an engine.
                        AsyncTaskManager.cancelRequests();
                    }
                } else {
                    // Release engines
                    if (asyncTaskManager != null) {
                        // Without a pending end session the engines are released at once through
                        // the no-argument release, unlike the release(false) used in
                        // handleEndSession.
                        asyncTaskManager.release();
                        asyncTaskManager = null;
                    }
                }
            }

            // Only the singleton reference is dropped; this object keeps its handler, so a pending
            // end-session message is still delivered to it and finishes the shutdown.
            instance = null;

        } catch (Exception e) {
            Log.d("ServerRequestManager: Unexpected exception caught while releasing the manager.");
            e.printStackTrace();
        }
    }

    @Override
    public void saveOfferClick(Context context, OfferBasic offer) {
        // Same as the three-argument form with no listener.
        saveOfferClick(context, offer, null);
    }

    /**
     * Creates a session and then submits the click. Success with a response goes to the handler
     * along with the offer's id; the listener gets the body, or null when there is no response.
     */
    @Override
    public void saveOfferClick(final Context context, final OfferBasic offer,
            final OnTaskCompletedListener listener) {
        try {
            final SaveOfferClickRequest request = new SaveOfferClickRequest();
            request.setOffer(offer);

            request.setListener(new OnRequestCompletedListener() {
                @Override
                public void requestCompleted(final boolean isSuccessful, final Response response) {
                    try {
                        if (isSuccessful && response != null) {
                            // offer.getId() is read inside the callback, from the offer captured
                            // when the request was built.
                            responseHandler.handleSaveOfferClick(context, response, offer.getId());
                        }
                        if (listener != null) {
                            // The listener is notified even when the request failed, with whatever
                            // body came back.
                            listener.onTaskCompleted(response == null ? null : response
                                    .getResponse());
                        }
                    } catch (Exception e) {
                        Log.d("ServerRequestManager: Unexpected exception caught while finalizing"
                                + " SaveOfferClick request.");
                        e.printStackTrace();
                    }
                }
            });

            // Session must be established
            createSession();
            // Submitted right after createSession, in the same order the other session-dependent
            // methods use.
            AsyncTaskManager.getInstance().executeRequest(request);
        } catch (Exception e) {
            Log.d("ServerRequestManager: Unexpected exception caught while executing"
                    + " SaveOfferClick request.");
            e.printStackTrace();
        }
    }
}
