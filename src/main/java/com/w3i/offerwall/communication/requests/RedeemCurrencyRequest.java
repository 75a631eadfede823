/*
 * Builds the body of the redeem POST from an earlier balance reply. generateRequest puts the
 * current session and that reply's balances into an insertion-ordered map and serializes it with
 * Gson, so the JSON keys come out as Session, then Balances.
 */
package com.w3i.offerwall.communication.requests;

import com.w3i.common.Request;
import com.w3i.offerwall.business.GetDeviceBalanceResponseData;
import com.w3i.offerwall.communication.ServerResponseHandler;
import com.w3i.offerwall.manager.JsonParserFactory;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Redeems the amounts of a balance reply: {"Session", "Balances"}; the reply lists what was
 * redeemed.
 */
public class RedeemCurrencyRequest extends Request {

    private GetDeviceBalanceResponseData deviceBalance;

    /**
     * Must be set before generateRequest, which otherwise throws a NullPointerException when it
     * reads the balances.
     */
    public void setDeviceBalance(GetDeviceBalanceResponseData deviceBalance) {
        this.deviceBalance = deviceBalance;
    }

    public RedeemCurrencyRequest() {
        setHttpAction(HTTP_ACTION.POST);
        setRequestType("RedeemCurrencyRequest");
        setUrl("https://api.offerwall.example/PublicServices/MobileOfferwallApiRestV1.svc/Balance/Redeem");
    }

    @Override
    public void generateRequest() {
        Map<String, Object> body = new LinkedHashMap<String, Object>();
        body.put("Session", ServerResponseHandler.getSession());
        body.put("Balances", deviceBalance.getBalances());
        setRequest(JsonParserFactory.toJson(body));
    }
}
