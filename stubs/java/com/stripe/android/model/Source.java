// Stand-in for the billing SDK's Source: parsed from JSON (id, type, card {brand, last4}).
package com.stripe.android.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads only id, type and the card's brand and last4 from the source JSON, while Stripe's Source
 * parses many more fields.
 */
public class Source {

    public static final String CARD = "card";

    private final String id;
    private final String type;
    private final SourceCardData cardData;

    private Source(String id, String type, SourceCardData cardData) {
        this.id = id;
        this.type = type;
        this.cardData = cardData;
    }

    public static Source fromString(String jsonString) {
        if (jsonString == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(jsonString);
            SourceCardData cardData = null;
            JSONObject card = json.optJSONObject(CARD);
            if (card != null) {
                cardData = new SourceCardData(card.optString("brand"), card.optString("last4"));
            }
            return new Source(json.optString("id"), json.optString("type"), cardData);
        } catch (JSONException e) {
            return null;
        }
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public Object getSourceTypeModel() {
        return CARD.equals(type) ? cardData : null;
    }
}
