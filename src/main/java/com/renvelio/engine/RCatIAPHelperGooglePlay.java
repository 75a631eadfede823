/*
 * Connects the engine's purchase flow to Google Play billing through RCatBillingService. init
 * creates the service and a PurchaseObserver, registers that observer with RCatResponseHandler,
 * and probes in-app and subscription support. buyProduct and restoreTransactions then go through
 * the service. Billing callbacks reach the inner PurchaseObserver, which turns them into
 * completion, cancellation or restore calls on the IRCatIAPObserver given to init. onStart and
 * onStop register and unregister that same observer, and onDestroy unbinds the service, so init
 * must come before any other call.
 */
package com.renvelio.engine;

import android.app.Activity;
import android.util.Log;

import java.util.Set;

/** This class provide remote google play connection API.
 */
public class RCatIAPHelperGooglePlay implements IRCatIAPHelper
    {
    private static final String TAG = RCatIAPHelperGooglePlay.class.getSimpleName();
	private static RCatIAPHelperGooglePlay instance = null;

    public static final String LAST_PURCHASE_ID = "test_last_purchase_id";
    public static final boolean USE_TEST_PURCHASE_ID = false;
    public static final boolean SYNCHRONOUS_VERIFICATION = false;
    public static final VerificationType VERIFICATION_TYPE = VerificationType.INNER_VERIFICATION;

    private static final String 
        LOG_TEXT_KEY = "RCAT_IAP_HELPER_LOG_TEXT",
        DB_INITIALIZED = "db_initialized";

    
    /* -----<<< DIALOGS >>>--------------------------------------------------- */
    // These are the names of the dialogs that we create.
    private static final int
        DIALOG_BILLING_NOT_SUPPORTED_ID = 1,
        DIALOG_SUBSCRIPTIONS_NOT_SUPPORTED_ID = 2;
	
    /**
     * Reuses a single handler across calls. The first call creates one whose positive button does
     * nothing, and every call overwrites its title, body and button text, so all dialogs built
     * here share one object.
     */
    private RCatAlertDialogHandler getDialogHandler(final String title, final String body, final String confirmation)
        {
        if(mDialogHandler == null)
            {
            mDialogHandler = new RCatAlertDialogHandler() {
                @Override
                public void onClickPositiveButton()
                    {
                    // no nothing
                    }  
            };
            }
        mDialogHandler.title = title;
        mDialogHandler.body = body;
        mDialogHandler.positiveButtonTitle = confirmation;
        return mDialogHandler;
        }

    /**
     * Returns the key unchanged; the key and the product id are the same string.
     */
    public static String getProductId(final String key)
        {
        return key;
        }

    private void showDialog(final int dialogId)
        {
        RCatAlertDialogHandler handler = null;
        // Both known ids use the billing title and the confirmation text; only the body differs.
        switch (dialogId)
            {
            case DIALOG_BILLING_NOT_SUPPORTED_ID:
                handler = getDialogHandler(
                    RCatLocalization.getStringLocalized(RCatLocalization.BILLING_TITLE),
                    RCatLocalization.getStringLocalized(RCatLocalization.BILLING_NOT_SUPPORTED),
                    RCatLocalization.getStringLocalized(RCatLocalization.CONFIRMATION));
                break;
            case DIALOG_SUBSCRIPTIONS_NOT_SUPPORTED_ID:
                handler = getDialogHandler(
                    RCatLocalization.getStringLocalized(RCatLocalization.BILLING_TITLE),
                    RCatLocalization.getStringLocalized(RCatLocalization.SUBSCRIPTION_NOT_SUPPORTED),
                    RCatLocalization.getStringLocalized(RCatLocalization.CONFIRMATION));
                break;
            default:
                break;
            }
        // An unknown id leaves handler null, and that null is still passed to showMessageBox.
        RCatGameActivity.showMessageBox(handler);
        }


    /**
     * Cached results of checkBillingSupported for the "inapp" and "subs" types, first set at the
     * end of init.
     */
    private boolean isBillingSupported;
    private boolean isSubscriptionSupported;
    private RCatBillingService mBillingService;
    private PurchaseObserver mPurchaseObserver;
    private IRCatIAPObserver mIAPObserver;
	
	/* -----<<< VARIABLES >>>------------------------------------------------- */
    private RCatAlertDialogHandler mDialogHandler;


	/* --------------------------------------------------------------------- <</
	 * 							INTERFACE IMPLEMENTATION
	\* --------------------------------------------------------------------- */

    @Override
    public void init(final IRCatIAPObserver observer)
    	{
    	mPurchaseObserver = new PurchaseObserver();
    	mBillingService = new RCatBillingService();
    	// The context is set before the support checks below, which run through this service.
    	mBillingService.setContext(RCatGameActivity.getContext());
		mIAPObserver = observer;
		// Registered here and again in onStart; onStop is the only place it is removed.
		RCatResponseHandler.register(mPurchaseObserver);
        
		isBillingSupported = mBillingService.checkBillingSupported("inapp");
		isSubscriptionSupported = mBillingService.checkBillingSupported("subs");
        }


    @Override
    public void requestProductsInfo(final Set<String> productsSetId)
    	{
        // we do not use google play products data cache
    	mIAPObserver.onProductDataResponse(null);
    	}


    @Override
    public void buyProduct(final RCatProductData.RCatProductInfo productInfo)
    	{
    	// A negative result from init is checked once more before giving up, so support that
    	// appears later is picked up. Only a second failure shows the not-supported dialog and
    	// drops the purchase.
    	if (!isBillingSupported) 
    		{
			isBillingSupported = mBillingService.checkBillingSupported("inapp");
	    	if (!isBillingSupported) 
    			{
				showDialog(DIALOG_BILLING_NOT_SUPPORTED_ID);
				return;
    			}
    		}
        // The product type and payload from RCatProductInfo go to the service unchanged.
        mBillingService.requestPurchase(
        	productInfo.getProductId(), 
        	productInfo.getProductType(), 
        	productInfo.getPayloadContents());
    	}


    @Override
    public void restoreTransactions()
        {
        // Uses the cached flag without rechecking, unlike buyProduct. If billing was unsupported
        // at init and no purchase has rechecked it, nothing happens and the observer gets no
        // callback.
        if (isBillingSupported)
            {
            mBillingService.restoreTransactions();
            }
        }


    @Override
    public void onDestroy(Activity activity)
        {
        mBillingService.unbind();
        }


    @Override
    public void onStart(Activity activity)
        {
        // Pairs with onStop, so the observer is registered only while the activity is started.
        RCatResponseHandler.register(mPurchaseObserver);
        }


    @Override
    public void onStop(Activity activity)
        {
        RCatResponseHandler.unregister(mPurchaseObserver);
        }


    @Override
    public void initVerificationServer(String serverUrl)
        {
        // Stores the URL in RCatSecurity; this class does not read it back.
        RCatSecurity.setServerUrl(serverUrl);
        }


    /** Forwards billing responses to the registered IAP observer. */
    private class PurchaseObserver extends RCatPurchaseObserver
        {
        /**
         * Hands the game activity and its handler to the base RCatPurchaseObserver.
         */
        public PurchaseObserver()
            {
            super(RCatGameActivity.getActivity(), RCatGameActivity.getHandler());
            }

        @Override
        public void onBillingSupported(boolean supported, String type)
            {
            if (type != null && !type.equals("inapp") && type.equals("subs"))
                {
                }
            }

        @Override
        public void onPurchaseStateChange(RCatIAPConsts.PurchaseState purchaseState, String itemId,
                int quantity, long purchaseTime, String developerPayload)
            {
            // The payload is added to the log only when one is present.
            if (developerPayload == null)
                {
                Log.d(TAG, itemId + " " + purchaseState);
                }
            else
                {
                Log.d(TAG, itemId + " " + purchaseState + "\n\t" + developerPayload);
                }

            // Any state other than PURCHASED or REFUNDED is reported as a cancellation; REFUNDED
            // goes through buyProductOnComplete, the same as PURCHASED.
            if (purchaseState != RCatIAPConsts.PurchaseState.PURCHASED
                    && purchaseState != RCatIAPConsts.PurchaseState.REFUNDED)
                {
                mIAPObserver.buyProductOnCancelled(itemId, true, "");
                }
            else
                {
                mIAPObserver.buyProductOnComplete(itemId, true);
                }
            }

        @Override
        public void onRequestPurchaseResponse(RCatBillingService.RequestPurchase request,
                RCatIAPConsts.ResponseCode responseCode)
            {
            // RESULT_OK only logs, because the purchase result is reported from
            // onPurchaseStateChange instead. A user cancel and any other code both report a
            // cancellation carrying the code's name; the boolean argument is true only for the
            // user cancel.
            if (responseCode == RCatIAPConsts.ResponseCode.RESULT_OK)
                {
                Log.d(TAG, request.mProductId + "sending purchase request");
                }
            else if (responseCode == RCatIAPConsts.ResponseCode.RESULT_USER_CANCELED)
                {
                Log.d(TAG, request.mProductId + "dismissed purchase dialog");
                mIAPObserver.buyProductOnCancelled(request.mProductId, true, responseCode.toString());
                }
            else
                {
                Log.d(TAG, request.mProductId + "request purchase returned " + responseCode);
                mIAPObserver.buyProductOnCancelled(request.mProductId, false, responseCode.toString());
                }
            }

        @Override
        public void onRestoreTransactionsResponse(RCatBillingService.RestoreTransactions request,
                RCatIAPConsts.ResponseCode responseCode)
            {
            // Only a successful restore is forwarded; any other response code is dropped without a
            // callback.
            if (responseCode == RCatIAPConsts.ResponseCode.RESULT_OK)
                {
                mIAPObserver.onPurchaseRestored();
                }
            }
        }


    /**
     * Verification modes; VERIFICATION_TYPE above selects INNER_VERIFICATION.
     */
    public enum VerificationType
        {
        WITHOUT_VERIFICATION,
        INNER_VERIFICATION,
        SERVER_VERIFICATION
        }
    }
