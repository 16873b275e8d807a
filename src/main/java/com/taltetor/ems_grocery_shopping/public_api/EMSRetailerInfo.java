package com.taltetor.ems_grocery_shopping.public_api;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import androidx.annotation.NonNull;

import com.taltetor.ems_grocery_shopping.api.GroceryDeliveryAPI;
import com.taltetor.ems_grocery_shopping.api.delivery.DeliveryPartner;
import com.taltetor.ems_grocery_shopping.utility.JSON;

/**
 * This class models the retailer information. This class implements {@link Parcelable} so it can used to set
 * as extra to the Intent class and passing to the other components.
 */
public class EMSRetailerInfo implements Parcelable, Comparable<EMSRetailerInfo> {
    /**
     * Logo fields hold drawable resource ids looked up for the partner, not values read from JSON.
     */
    public int bannerLogo;
    public int smallBannerLogo;
    public int whiteBannerLogo;
    public String displayName;
    public String identifier;
    public boolean isPromoted;
    /**
     * Not written to the parcel, so an instance rebuilt through CREATOR has a null partner.
     */
    public DeliveryPartner partner;
    public String promotedButton;
    public String promotedText;
    public String shortDescription;
    public String thingsToKnow;
    public int version;
    public  int priority;

    /**
     * Constructor
     * @param partner the retailer with which this retailer information is associated with
     */
    public EMSRetailerInfo(DeliveryPartner partner) {
        this.partner = partner;
    }

    @Override
    public int compareTo(EMSRetailerInfo item) {
        // Sorts by ascending priority, so a lower value comes first. A null item throws
        // NullPointerException.
        return Integer.compare(this.priority, item.priority);
    }

    /**
     * Convert {@link JSON} data into an {@link EMSRetailerInfo}
     *
     * @param partner the retailer with which this connected retailer information is associated with
     * @param json the JSON data which needs to be converted to the EMSRetailerInfo
     * @return the retailer information instance, or null if json is null
     */
    public static EMSRetailerInfo fromJSON(DeliveryPartner partner, JSON json) {
        // A null json gives null rather than throwing, so callers must check the result.
        if (json != null) {
            Log.v("Grocery Delivery", "Json Data:- " + json.toString());
            EMSRetailerInfo ret = new EMSRetailerInfo(partner);
            // The JSON key "name" feeds identifier and "description" feeds shortDescription. The
            // field names differ from the keys.
            ret.identifier = json.getString("name");
            ret.displayName = json.getString("displayName");
            ret.version = json.getInteger("version");
            ret.priority = json.getInteger("priority");
            ret.thingsToKnow = json.getString("thingsToKnow");
            ret.shortDescription = json.getString("description");
            ret.isPromoted = json.getBoolean("isPromoted");
            ret.promotedText = json.getString("promotedText");
            ret.promotedButton = json.getString("promotedButton");
            // Logos come from the partner rather than the payload, so they stay tied to the
            // partner passed in.
            ret.bannerLogo = GroceryDeliveryAPI.getBannerLogo(partner);
            ret.smallBannerLogo = GroceryDeliveryAPI.getSmallBannerLogo(partner);
            ret.whiteBannerLogo = GroceryDeliveryAPI.getWhiteBannerLogo(partner);
            return ret;
        } else {
            return null;
        }
    }

    /**
     * Default parcelable constructor. See {@link Parcelable} for more details
     * @param in the parcel object from which this object needs to be populated
     */
    protected EMSRetailerInfo(Parcel in) {
        // The read order must match writeToParcel field for field. The boolean is one byte, and
        // any nonzero value counts as true.
        identifier = in.readString();
        displayName = in.readString();
        shortDescription = in.readString();
        thingsToKnow = in.readString();
        isPromoted = in.readByte() != 0;
        promotedText = in.readString();
        promotedButton = in.readString();
        bannerLogo = in.readInt();
        smallBannerLogo = in.readInt();
        whiteBannerLogo = in.readInt();
        version = in.readInt();
        priority = in.readInt();
    }

    /**
     * See {@link Parcelable} for more details
     */
    public static final Creator<EMSRetailerInfo> CREATOR = new Creator<EMSRetailerInfo>() {
        @Override
        public EMSRetailerInfo createFromParcel(Parcel in) {
            return new EMSRetailerInfo(in);
        }

        @Override
        public EMSRetailerInfo[] newArray(int size) {
            return new EMSRetailerInfo[size];
        }
    };

    /**
     * See {@link Parcelable} for more details
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * See {@link Parcelable} for more details
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keep this order in step with the Parcel constructor. Adding, removing or reordering a
        // field on only one side shifts every later read.
        dest.writeString(identifier);
        dest.writeString(displayName);
        dest.writeString(shortDescription);
        dest.writeString(thingsToKnow);
        dest.writeByte((byte) (isPromoted ? 1 : 0));
        dest.writeString(promotedText);
        dest.writeString(promotedButton);
        dest.writeInt(bannerLogo);
        dest.writeInt(smallBannerLogo);
        dest.writeInt(whiteBannerLogo);
        dest.writeInt(version);
        dest.writeInt(priority);
    }

    @Override
    @NonNull
    public String toString() {
        // Only identifier and displayName are shown.
        return "EMSRetailerInfo {" +
                "identifier='" + identifier + '\'' +
                ", displayName='" + displayName + '\'' +
                '}';
    }


}
