/*
 * Market settings read from a JSON object with a nested country object, and written back in the
 * same shape for storage. updateFrom requires id, country_id, url_configurator, dealer_finder_url
 * and the country's code and name; the other keys are optional. The API token, dealer code and
 * service line fields turn the text "null" into a real null.
 */
package de.cydafen.app.model;

import de.belvivel.kvdbmodel.IJson;

import org.json.JSONException;
import org.json.JSONObject;

public class MarketModel implements IJson {

    public int id;
    public int countryId;
    public String urlConfigurator;
    public String urlVideo;
    public String dealerFinderUrl;
    public String dealerFindApiToken;
    public String dealerCode;
    public String testDriveUrl;
    public String countryCode;
    public String countryName;
    public String serviceLineHeadline;
    public String serviceLinePhone;
    public String serviceLineEmail;

    @Override
    public boolean updateFrom(JSONObject o) throws JSONException {
        id = o.getInt("id");
        countryId = o.getInt("country_id");
        urlConfigurator = o.getString("url_configurator");
        dealerFinderUrl = o.getString("dealer_finder_url");
        dealerFindApiToken = o.optString("dealer_finder_api_token",null);
        // A token that is blank or reads "null" after trimming becomes null, so both kinds of
        // value end the same way.
        if (dealerFindApiToken!=null && (dealerFindApiToken.trim().length() ==0 || dealerFindApiToken.trim().equalsIgnoreCase("null"))){
            dealerFindApiToken = null;
        }
        dealerCode = null;
        // An absent dealer_code gives an empty string, not null. A JSON null reaches this point as
        // the text "null" from optString, and this check turns it into a real null.
        dealerCode = o.optString("dealer_code","");
        if (dealerCode!=null && dealerCode.equalsIgnoreCase("null")){
            dealerCode = null;
        }

        // url_testdrive falls back to null, url_video to an empty string.
        testDriveUrl = o.optString("url_testdrive",null);
        urlVideo = o.optString("url_video","");



        // The country object is required; if it is missing, getJSONObject throws JSONException.
        JSONObject c = o.getJSONObject("country");
        countryCode = c.getString("code");
        countryName = c.getString("name");

        serviceLineHeadline = null;
        serviceLineHeadline= c.optString("serviceline_headline",null);
        if (serviceLineHeadline!=null && serviceLineHeadline.equalsIgnoreCase("null")){
            serviceLineHeadline = null;
        }
        serviceLinePhone = null;
        serviceLinePhone= c.optString("serviceline_phone",null);
        if (serviceLinePhone!=null && serviceLinePhone.equalsIgnoreCase("null")){
            serviceLinePhone = null;
        }
        serviceLineEmail = null;
        serviceLineEmail= c.optString("serviceline_email",null);
        if (serviceLineEmail!=null && serviceLineEmail.equalsIgnoreCase("null")){
            serviceLineEmail = null;
        }

        return true;
    }

    @Override
    public boolean toJSON(JSONObject o) throws JSONException {
        // org.json's put with a null value removes the key, so null fields are left out. On
        // reload, a null dealerCode therefore comes back as an empty string, and a null
        // testDriveUrl as null.
        o.put("id",                 id);
        o.put("country_id",         countryId);
        o.put("url_configurator",   urlConfigurator);
        o.put("dealer_finder_url",   dealerFinderUrl);
        o.put("dealer_finder_api_token",   dealerFindApiToken);
        o.put("dealer_code",   dealerCode);
        o.put("url_video",   urlVideo);
        o.put("url_testdrive",   testDriveUrl);

        // The nested object also gets an id from countryId, which updateFrom does not read back.
        JSONObject c = new JSONObject();
        c.put("id",           countryId);
        c.put("name",         countryName);
        c.put("code",         countryCode);

        c.put("serviceline_headline",         serviceLineHeadline);
        c.put("serviceline_phone",         serviceLinePhone);
        c.put("serviceline_email",         serviceLineEmail);

        o.put("country",c);

        return true;
    }

}
