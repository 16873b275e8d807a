package com.taltetor.ems_grocery_shopping.public_api;

import com.taltetor.ems_grocery_shopping.utility.AndroidHelper;
import com.taltetor.ems_grocery_shopping.utility.StringUtility;

/**
 * One shopping-list item. The names and detail strings shown while shopping are built from its
 * quantity, unit and parsed name.
 */
public class EMSItem {
    private final String itemId;
    private final String parsedItemName;
    private final float quantityTotal;
    private final String unitName;

    public EMSItem(Builder builder) {
        this.itemId = builder.itemId;
        this.parsedItemName = builder.parsedItemName;
        this.quantityTotal = builder.quantityTotal;
        this.unitName = builder.unitName;
    }

    public String getItemId() {
        return itemId;
    }

    public String getParsedItemName() {
        return parsedItemName;
    }

    public float getQuantityTotal() {
        return quantityTotal;
    }

    public String getUnitName() {
        return unitName;
    }

    /**
     * The whole list line, for example "2 lbs chicken breast".
     */
    public String getItemName() {
        return (getItemDetailString() + " " + (parsedItemName != null ? parsedItemName : "")).trim();
    }

    /**
     * Quantity and unit, for example "2 lbs"; empty when neither is known.
     */
    public String getItemDetailString() {
        return (getQuantityString() + " " + (unitName != null ? unitName : "")).trim();
    }

    /**
     * The list line with its abbreviations written out, for example "2 pounds chicken breast".
     */
    public String getItemNameCleaned() {
        return AndroidHelper.replaceAbbreviations(getItemName());
    }

    /**
     * Null when there is no parsed name, so callers can fall back on the item name.
     */
    public String getParsedItemNameCleaned() {
        return parsedItemName != null ? AndroidHelper.replaceAbbreviations(parsedItemName).trim() : null;
    }

    /**
     * Never null: "" when the quantity is not positive.
     */
    public String getQuantityString() {
        return StringUtility.buildQuantityString(quantityTotal);
    }

    public String getSizeUnitsPkgString() {
        return unitName;
    }

    public boolean hasFullDetailedItemInfo() {
        return StringUtility.isValidString(parsedItemName) && !parsedItemName.trim().isEmpty();
    }

    public boolean hasItemDetailString() {
        return !getItemDetailString().isEmpty();
    }

    public static class Builder {
        private String itemId;
        private String parsedItemName;
        private float quantityTotal;
        private String unitName;

        public Builder setItemId(String itemId) {
            this.itemId = itemId;
            return this;
        }

        public Builder setParsedItemName(String parsedItemName) {
            this.parsedItemName = parsedItemName;
            return this;
        }

        public Builder setQuantityTotal(float quantityTotal) {
            this.quantityTotal = quantityTotal;
            return this;
        }

        public Builder setUnitName(String unitName) {
            this.unitName = unitName;
            return this;
        }
    }
}
