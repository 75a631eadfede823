/*
 * Checks signed in-app purchase data and turns it into a list of VerifiedPurchase records.
 * verifyPurchase is the entry point. It rejects null data and checks a non-empty signature through
 * verify, which picks local RSA checking, a server request or no check, based on
 * RCatIAPHelperGooglePlay.VERIFICATION_TYPE. It then parses the JSON and accepts it only if its
 * nonce is in the shared static set filled by generateNonce. After a fully successful parse, the
 * nonce is removed, so the same data cannot pass twice.
 */
package com.renvelio.engine;

import android.text.TextUtils;
import android.util.Log;

import com.renvelio.engine.utils.Base64;
import com.renvelio.engine.utils.Base64DecoderException;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashSet;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Security-related methods for verifying in-app purchases.
 */
public class RCatSecurity {

    private static final String TAG = "RCatSecurity";
    
    /** The URL path to the server for verifying purchases */
    private static String SERVER_URL = "";

    /**
     * RSA key factory and SHA1withRSA signature used only by innerVerification.
     */
    static private final String KEY_FACTORY_ALGORITHM = "RSA";
    static private final String SIGNATURE_ALGORITHM = "SHA1withRSA";

    /** Random number generator */
    private static final SecureRandom RANDOM = new SecureRandom();

    /** Nonces that were generated and not yet consumed */
    private static HashSet<Long> sKnownNonces = new HashSet<Long>();

    /**
     * Generates a nonce (a random number used once).
     */
    public static long generateNonce() {
        // nextLong can return any 64-bit value, including negatives. A repeated value is stored
        // once, because the set ignores duplicates.
        long nonce = RANDOM.nextLong();
        // The nonce stays in the set until removeNonce runs, so verifyPurchase accepts any
        // response carrying it until then.
        sKnownNonces.add(nonce);
        return nonce;
    }

    /**
     * Decodes the Base64 text into X.509 SubjectPublicKeyInfo bytes and builds an RSA key from
     * them. Malformed input is logged and rethrown as IllegalArgumentException. A missing RSA
     * provider becomes a RuntimeException.
     */
    public static PublicKey generatePublicKey(String encodedPublicKey) {
        try {
            byte[] decodedKey = Base64.decode(encodedPublicKey);
            KeyFactory keyFactory = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM);
            return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (InvalidKeySpecException e) {
            Log.e(TAG, "Invalid key specification.");
            throw new IllegalArgumentException(e);
        } catch (Base64DecoderException e) {
            Log.e(TAG, "Base64 decoding failed.");
            throw new IllegalArgumentException(e);
        }
    }

    public static boolean innerVerification(String signedData, String signature) {
        // Base64-encoded RSA public key, assembled from several pieces
        String base64EncodedPublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCg";
        base64EncodedPublicKey += "KCAQEAga5zQExPB6U16o+ZeqDt2BfUq326axUC3BT";
        base64EncodedPublicKey += "Qo2+eeV7R2H0Az7v010BXfgtBLDPjGO1wMwa2dOzstKavE8R";
        base64EncodedPublicKey += "F4UaiApghBlZ6m1mad74wmh/SsxNUOkdcuTxJnraGu3UgwzjcKU";
        base64EncodedPublicKey += "w909NLFEkuKbMK0i9BbbmzONueayWttASGBCIQXTA35y+V0fxoy+Wel";
        base64EncodedPublicKey += "VB2BdWZcuWQXWcfeQTazc24I4K0bhoLHWzjubQ3qtmdr3WrirACjq";
        base64EncodedPublicKey += "xWgU81wbCta8S+5MHP3tMo0D4AMyRT5WMf/4HojMCYcwBxkK8nP7X";
        base64EncodedPublicKey += "C1IeQE93dV/KfeWM7qDYDh1gDKjHz2exNw7fr2cJ4eFMtBwIDAQAB";

        // The key is rebuilt on every call. It is built outside the try below, so an
        // IllegalArgumentException from generatePublicKey reaches the caller instead of turning
        // into false.
        PublicKey key = RCatSecurity.generatePublicKey(base64EncodedPublicKey);

        try {
            Signature sig = Signature.getInstance(SIGNATURE_ALGORITHM);
            sig.initVerify(key);
            // The signed bytes come from the platform default charset, so the signer must have
            // hashed the same encoding.
            sig.update(signedData.getBytes());
            // The signature is Base64 text and is decoded before the check. A mismatch is logged
            // and returns false.
            if (!sig.verify(Base64.decode(signature))) {
                Log.e(TAG, "Signature verification failed.");
                return false;
            }
            return true;
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "NoSuchAlgorithmException.");
        } catch (InvalidKeyException e) {
            Log.e(TAG, "Invalid key specification.");
        } catch (SignatureException e) {
            Log.e(TAG, "Signature exception.");
        } catch (Base64DecoderException e) {
            Log.e(TAG, "Base64 decoding failed.");
        }
        // Reached only when one of the exceptions above was caught, so every failure inside the
        // try becomes false.
        return false;
    }

    /**
     * Checks if the specified nonce is a known nonce.
     * Returns true if the nonce was generated
     * by {@link #generateNonce()}, otherwise returns false.
     */
    public static boolean isNonceKnown(long nonce) {
        return sKnownNonces.contains(nonce);
    }

    /**
     * Removes the specified nonce from the cache.
     */
    public static void removeNonce(long nonce) {
        sKnownNonces.remove(nonce);
    }

    /**
     * Sends the data and signature as the "Data" and "Signature" headers of a GET to SERVER_URL.
     * The result is the response's "verified" boolean parameter, default false. Any exception is
     * printed and also gives false.
     */
    public static boolean serverVerification(String signedData, String signature) {
        boolean verified = false;
        try {
            HttpClient httpClient = new DefaultHttpClient();
            // SERVER_URL comes from setServerUrl and starts as an empty string.
            HttpGet request = new HttpGet(RCatSecurity.SERVER_URL);
            request.setHeader("Data", signedData);
            request.setHeader("Signature", signature);
            HttpResponse response = httpClient.execute(request);
            verified = response.getParams().getBooleanParameter("verified", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return verified;
    }

    public static void setServerUrl(String serverUrl) {
        SERVER_URL = serverUrl;
    }

    /**
     * WITHOUT_VERIFICATION accepts any input. INNER_VERIFICATION and SERVER_VERIFICATION use the
     * checks above. Any other value, including null, gives false.
     */
    public static boolean verify(String signedData, String signature) {        
        if (RCatIAPHelperGooglePlay.VERIFICATION_TYPE == RCatIAPHelperGooglePlay.VerificationType.WITHOUT_VERIFICATION) {
            return true;
        } else if (RCatIAPHelperGooglePlay.VERIFICATION_TYPE == RCatIAPHelperGooglePlay.VerificationType.INNER_VERIFICATION) {
            return innerVerification(signedData, signature);
        } else if (RCatIAPHelperGooglePlay.VERIFICATION_TYPE == RCatIAPHelperGooglePlay.VerificationType.SERVER_VERIFICATION) {
            return serverVerification(signedData, signature);
        } else {
            return false;
        }
    }
    
    /**
     * A class to hold the verified purchase information.
     */
    public static class VerifiedPurchase {
        /**
         * Public mutable fields, filled from one entry of the "orders" array.
         */
        public RCatIAPConsts.PurchaseState purchaseState;
        public String notificationId;
        public String productId;
        public String orderId;
        public long purchaseTime;
        public String developerPayload;

        /**
         * Constructs a VerifiedPurchase object with the specified fields.
         */
        public VerifiedPurchase(RCatIAPConsts.PurchaseState purchaseState, String notificationId,
                String productId, String orderId, long purchaseTime,
                String developerPayload) {
            this.purchaseState = purchaseState;
            this.notificationId = notificationId;
            this.productId = productId;
            this.orderId = orderId;
            this.purchaseTime = purchaseTime;
            this.developerPayload = developerPayload;
        }
    }
    
    /** 
     * Verifies that the data was signed with the given signature.
     * @param signedData the signed JSON string (signed, not encrypted)
     * @param signature the signature for the data, signed with the private key
     */
    public static ArrayList<VerifiedPurchase> verifyPurchase(String signedData, String signature) {
        // Null data returns null, which callers can tell apart from an empty list.
        if (signedData == null) {
            Log.e(TAG, "data is null");
            return null;
        }
        boolean verified = false;
        // A null or empty signature skips verification, leaving verified false. Later, only orders
        // that are not PURCHASED are kept.
        if (!TextUtils.isEmpty(signature)) {
            verified = verify(signedData, signature);
            if (!verified) {
                Log.w(TAG, "signature does not match data.");
                return null;
            }
        }

        ArrayList<VerifiedPurchase> purchases;
        long nonce;
        JSONArray orders;
        int numTransactions = 0;
        try {
            // Malformed JSON returns null before the nonce is checked.
            JSONObject json = new JSONObject(signedData);
            // optLong gives 0 when "nonce" is absent, so such data passes only if 0 was ever
            // generated.
            nonce = json.optLong("nonce");
            orders = json.optJSONArray("orders");
            // A missing "orders" array leaves the count at 0. The result is then an empty list,
            // and the nonce is still removed.
            if (orders != null) {
                numTransactions = orders.length();
            }
        } catch (JSONException e) {
            return null;
        }

        // Rejects a nonce that was never generated, or was already removed by an earlier
        // successful call with the same data.
        if (!RCatSecurity.isNonceKnown(nonce)) {
            Log.w(TAG, "Nonce not found: " + nonce);
            return null;
        }

        purchases = new ArrayList<VerifiedPurchase>();
        for (int i = 0; i < numTransactions; i++) {
            try {
                JSONObject jElement = orders.getJSONObject(i);
                // getInt, getString and getLong throw if their key is missing. That aborts the
                // whole batch through the catch below.
                final int response = jElement.getInt("purchaseState");
                final RCatIAPConsts.PurchaseState purchaseState = RCatIAPConsts.PurchaseState.valueOf(response);
                final String productId = jElement.getString("productId");
                // Only the presence of "packageName" is required; a missing key fails the batch.
                jElement.getString("packageName");
                final long purchaseTime = jElement.getLong("purchaseTime");
                // Absent keys give orderId "", developerPayload null and notificationId null.
                final String orderId = jElement.optString("orderId", "");
                String notifyId = null;
                if (jElement.has("notificationId")) {
                    notifyId = jElement.getString("notificationId");
                }
                String developerPayload = jElement.optString("developerPayload", null);

                // If the purchase state is PURCHASED, then we require a
                // verified signature.
                if (purchaseState == RCatIAPConsts.PurchaseState.PURCHASED && !verified) {
                    continue;
                }
                purchases.add(new VerifiedPurchase(purchaseState, notifyId, productId, orderId, purchaseTime, developerPayload));
            } catch (JSONException e) {
                Log.e(TAG, "JSON exception: ", e);
                // One bad order returns null for the whole batch and leaves the nonce in the set.
                return null;
            }
        }
        // Removal happens only after every order parsed, so calling again with the same data fails
        // the nonce check.
        removeNonce(nonce);
        return purchases;
    }
}
