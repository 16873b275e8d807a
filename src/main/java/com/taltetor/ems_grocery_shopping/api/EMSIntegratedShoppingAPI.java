/*
 * Sends the shopping list to the EMS back end in one signed JSON POST and returns the preview URL
 * from the reply. It checks connectivity, builds the body from the items and retailer details, and
 * stamps one date that both the Date header and the signature use. A missing reply, a non-200
 * status or a reply without "url" becomes an exception.
 */
package com.taltetor.ems_grocery_shopping.api;

import com.taltetor.ems_grocery_shopping.api.delivery.DeliveryPartnerDetails;
import com.taltetor.ems_grocery_shopping.constants.EMSAPIHelper;
import com.taltetor.ems_grocery_shopping.constants.ErrorConstants;
import com.taltetor.ems_grocery_shopping.datasource.network.boss.Boss;
import com.taltetor.ems_grocery_shopping.datasource.network.http.HttpClient;
import com.taltetor.ems_grocery_shopping.datasource.network.http.HttpPost;
import com.taltetor.ems_grocery_shopping.datasource.network.http.HttpResponse;
import com.taltetor.ems_grocery_shopping.public_api.EMSException;
import com.taltetor.ems_grocery_shopping.public_api.EMSGroceryConnect;
import com.taltetor.ems_grocery_shopping.public_api.EMSItem;
import com.taltetor.ems_grocery_shopping.public_api.ServerErrorException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Integrated shopping: the EMS back end puts the shopping list into the retailer's cart and answers
 * with the URL of a page that previews it, which the shopping screen then opens.
 */
public class EMSIntegratedShoppingAPI {

    /**
     * Blocks, so it must run off the UI thread. POSTs the items to the connected retailer's shop
     * recipe path, signed like the other EMS back end calls, and reads "url" from the reply.
     */
    public static String getWalmartShoppingPreviewUrl(ArrayList<EMSItem> items, String customerId, String email, String zipcode, DeliveryPartnerDetails details)
            throws EMSException, JSONException, ServerErrorException {
        // Fails early, before any JSON is built or a request sent.
        if (!EMSAPI.isInternetConnected()) {
            throw new EMSException(ErrorConstants.buildMessage(ErrorConstants.NO_NETWORK));
        }

        // An empty list still sends a request, with an empty items array.
        JSONArray itemsJSON = new JSONArray();
        for (EMSItem item : items) {
            JSONObject itemJSON = new JSONObject();
            itemJSON.put("itemId", item.getItemId());
            itemJSON.put("name", item.getParsedItemName());
            itemJSON.put("quantity", (double) item.getQuantityTotal());
            itemJSON.put("unit", item.getUnitName());
            itemsJSON.put(itemJSON);
        }
        JSONObject body = new JSONObject();
        body.put("retailer", details.getName());
        body.put("customerId", customerId);
        body.put("email", email);
        body.put("zipcode", zipcode);
        body.put("items", itemsJSON);

        String url = EMSAPIHelper.getIntegratedShoppingAPIEndpoint();
        // Locale.US keeps day and month names in English whatever the device language, so the
        // server can parse the header and check the signature over the same text.
        DateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss ZZZZ", Locale.US);
        // A calendar in the device's default time zone, which the Z field writes as a numeric
        // offset.
        dateFormat.setCalendar(Calendar.getInstance());
        String date = dateFormat.format(new Date());

        HttpPost request = new HttpPost(url);
        request.setContentType("application/json");
        request.setHeader("Date", date);
        // The header and the signature both use the one date string; formatting twice could
        // straddle a second and make them differ.
        request.setHeader("Authorization", EMSGroceryConnect.getConfiguration().getApiKey() + ":" + Boss.getBossSignatureV2(date));
        request.setBody(body.toString());
        HttpResponse response = new HttpClient().execute(request);

        int status = response.getStatusCode();
        // A status of -1 is treated as no reply; any other status but 200, other 2xx codes
        // included, becomes a server error carrying the URL and the body.
        if (status == -1) {
            throw new EMSException(ErrorConstants.buildMessage(ErrorConstants.SERVER_NOT_REACHABLE));
        }
        String content = response.getContentAsString();
        if (status != 200) {
            throw new ServerErrorException(url, content);
        }
        return new JSONObject(content).getString("url");
    }
}
