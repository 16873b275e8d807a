/*
 * Fetches the grocery delivery retailers available for an address from a web service, keeps them
 * in static caches shared by all callers, and answers lookups by retailer identifier or display
 * name. checkAvailability is the only method that fills the caches: it maps each vendor's name
 * string to a DeliveryPartner, builds details and retailer info from the same JSON, and indexes
 * both under lower-cased keys. The lookup methods first check the retailer currently held by
 * GroceryDeliveryAPI, then the caches, so anything else reads null until checkAvailability has
 * run. validatePartner asks the service for newer data for one partner and hands any result to
 * GroceryDeliveryAPI.
 */
package com.taltetor.ems_grocery_shopping.api.services;

import android.util.Log;

import com.taltetor.ems_grocery_shopping.api.GroceryDeliveryAPI;
import com.taltetor.ems_grocery_shopping.api.delivery.DeliveryPartner;
import com.taltetor.ems_grocery_shopping.api.delivery.DeliveryPartnerDetails;
import com.taltetor.ems_grocery_shopping.datasource.network.async.BossArgs;
import com.taltetor.ems_grocery_shopping.datasource.network.boss.Mentos;
import com.taltetor.ems_grocery_shopping.public_api.EMSException;
import com.taltetor.ems_grocery_shopping.public_api.EMSRetailerInfo;
import com.taltetor.ems_grocery_shopping.utility.JSON;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Service for getting the available grocery delivery services and their related data.
 */
public class GroceryDeliveryService
{
   //region Members

   private static final ArrayList<DeliveryPartnerDetails> partnerDetails = new ArrayList<>();
   /**
    * The three maps share the same keys: each retailer is stored under both its lower-cased
    * identifier and its lower-cased display name, so one lookup string works for either.
    */
   private static final Map<String, DeliveryPartner> retailerIdOrNameToPartnerMap = new HashMap<>();
   private static final Map<String, EMSRetailerInfo> retailerIdOrNameToInfoMap = new HashMap<>();
   private static final Map<String, DeliveryPartnerDetails> retailerIdOrNameToDetailsMap = new HashMap<>();

   //endregion

   //region Service Methods

   /**
    Checks the availability of the grocery delivery services using the given delivery address to refine the search.
    @param address the delivery address used to determine the retailer details
    @param retailerInfos the list to populate if successful
    @throws EMSException if the webservice call returns an error message
    */
   public static void checkAvailability(final String address, final ArrayList<EMSRetailerInfo> retailerInfos)
         throws EMSException
   {
      Log.v("checkAvailability", "checkAvailability");
      BossArgs args = new Mentos(false).checkAvailabilitySync(address);
      // An error message throws before the caches are cleared, so results from the previous
      // successful call stay usable.
      if (args.getErrorMessage() != null)
      {
         throw new EMSException(args.getErrorMessage());
      }
      // Past the error check, all four caches are emptied even when the status is not 200; in that
      // case they stay empty and retailerInfos is left unchanged.
      partnerDetails.clear();
      retailerIdOrNameToPartnerMap.clear();
      retailerIdOrNameToInfoMap.clear();
      retailerIdOrNameToDetailsMap.clear();

      if (args.getStatusCode() == 200)
      {
         JSON deliveryResults = args.getJsonResults();
         Log.v("checkAvailability", "deliveryResults == " + deliveryResults.toString());

         // Each element of the data array is one vendor, and its name field decides the partner.
         ArrayList<JSON> vendors = deliveryResults.getArray("data");
         for (JSON vendorJSON : vendors)
         {
            Log.v("checkAvailability", "vendorJSON == " + vendorJSON.toString());
            DeliveryPartner partner;
            // getVendorName maps each partner back to these same name strings, so a case added
            // here needs its counterpart there.
            switch (vendorJSON.getString("name"))
            {
               case "instacart":
                  partner = DeliveryPartner.Instacart;
                  break;
               case "walmartGrocery":
                  partner = DeliveryPartner.Walmart;
                  break;
               case "amazonFresh":
                  partner = DeliveryPartner.AmazonFresh;
                  break;
               case "shipt":
                  partner = DeliveryPartner.Shipt;
                  break;
               case "kroger":
                  partner = DeliveryPartner.Kroger;
                  break;
               case "fredMeyer":
                  partner = DeliveryPartner.FredMeyer;
                  break;
               case "frys":
                  partner = DeliveryPartner.Frys;
                  break;
               case "smiths":
                  partner = DeliveryPartner.Smiths;
                  break;
               case "ralphs":
                  partner = DeliveryPartner.Ralphs;
                  break;
               case "picknsave":
                  partner = DeliveryPartner.PickNSave;
                  break;
               case "kingSoopers":
                  partner = DeliveryPartner.KingSoopers;
                  break;
               case "albertsons":
                  partner = DeliveryPartner.Albertsons;
                  break;
               case "safeway":
                  partner = DeliveryPartner.Safeway;
                  break;
                case "heb":
                    partner = DeliveryPartner.HEB;
                    break;
               // Unknown names become None and are skipped below, so a vendor name without a case
               // here is ignored.
               default:
                  partner = DeliveryPartner.None;
            }

            if (partner != DeliveryPartner.None)
            {
               // Details and retailer info are parsed from the same vendor JSON, but only the info
               // goes into the caller's list.
               DeliveryPartnerDetails details = DeliveryPartnerDetails.fromJSON(partner, vendorJSON);
               partnerDetails.add(details);
               EMSRetailerInfo info = EMSRetailerInfo.fromJSON(partner, vendorJSON);
               // retailerInfos is appended to, not cleared, so entries the caller passed in stay
               // alongside the new ones.
               retailerInfos.add(info);
               // Lower-casing makes lookups case-insensitive: identifier "abc123" and display name
               // "My Store" give keys "abc123" and "my store". When two vendors share a key, the
               // later one in the data array wins.
               retailerIdOrNameToPartnerMap.put(info.identifier.toLowerCase(), partner);
               retailerIdOrNameToPartnerMap.put(info.displayName.toLowerCase(), partner);
               retailerIdOrNameToInfoMap.put(info.identifier.toLowerCase(), info);
               retailerIdOrNameToInfoMap.put(info.displayName.toLowerCase(), info);
               retailerIdOrNameToDetailsMap.put(info.identifier.toLowerCase(), details);
               retailerIdOrNameToDetailsMap.put(info.displayName.toLowerCase(), details);
            }
         }

         // Sorts the whole caller's list, including any earlier entries, by EMSRetailerInfo's
         // natural ordering.
         Collections.sort(retailerInfos);
      }
   }

   /**
    * Gets DeliveryPartnerDetails from the ID or name of the delivery service.
    * @param identifierOrName The identifier or name to base the search on.
    * @return DeliveryPartnerDetails
    */
   public static DeliveryPartnerDetails getDeliveryPartnerDetailsFromId(final String identifierOrName)
   {
      // The current retailer wins only on an exact, case-sensitive identifier match; the same
      // identifier in another case, or a display name, falls through to the lower-cased cache
      // lookup.
      if (GroceryDeliveryAPI.getEMSRetailerInfo() != null
            && GroceryDeliveryAPI.getEMSRetailerInfo().identifier.equals(identifierOrName))
      {
         return GroceryDeliveryAPI.getDeliveryPartnerDetails();
      }

      // Null when checkAvailability has not indexed this identifier or name; the argument must not
      // be null because it is lower-cased.
      return retailerIdOrNameToDetailsMap.get(identifierOrName.toLowerCase());
   }

   /**
    * Gets the DeliveryPartner with the given ID or name.
    * @param identifierOrName The identifier or name to base the search on.
    * @return The DeliveryPartner of the given name or null if not found.
    */
   public static DeliveryPartner getDeliveryPartnerFromId(final String identifierOrName)
   {
      // Same two-step lookup as getDeliveryPartnerDetailsFromId, returning GroceryDeliveryAPI's
      // current delivery option on an exact identifier match.
      if (GroceryDeliveryAPI.getEMSRetailerInfo() != null
            && GroceryDeliveryAPI.getEMSRetailerInfo().identifier.equals(identifierOrName))
      {
         return GroceryDeliveryAPI.getDeliveryOption();
      }

      return retailerIdOrNameToPartnerMap.get(identifierOrName.toLowerCase());
   }

   /**
    * Same two-step lookup, returning the current retailer info object itself on an exact
    * identifier match, else the cached info or null.
    */
   public static EMSRetailerInfo getDeliveryPartnerInfoFromId(final String identifierOrName)
   {
      if (GroceryDeliveryAPI.getEMSRetailerInfo() != null
            && GroceryDeliveryAPI.getEMSRetailerInfo().identifier.equals(identifierOrName))
      {
         return GroceryDeliveryAPI.getEMSRetailerInfo();
      }

      return retailerIdOrNameToInfoMap.get(identifierOrName.toLowerCase());
   }
   public static ArrayList<DeliveryPartnerDetails> getPartnerDetails()
   {
      // Returns a new list, so callers can add or remove entries without changing the cache,
      // though the details objects inside are shared.
      return new ArrayList<>(partnerDetails);
   }

   public static String getVendorDisplayName(DeliveryPartner partner)
   {
      // None, Empty1 and Empty2 fall to the empty default and return null.
      String str = null;
      switch(partner)
      {
         case Instacart:
            str = "Instacart";
            break;
         case AmazonFresh:
            str = "Amazon Fresh";
            break;
         case Walmart:
            str = "Walmart";
            break;
         case Shipt:
            str = "Shipt";
            break;
         case Kroger:
            str = "Kroger";
            break;
         case FredMeyer:
            str = "Fred Meyer";
            break;
         case Frys:
            str = "Fry's";
            break;
         case Smiths:
            str = "Smith's";
            break;
         case Ralphs:
            str = "Ralph's";
            break;
         case PickNSave:
            str = "Pick 'N Save";
            break;
         case KingSoopers:
            str = "King Soopers";
            break;
         case Albertsons:
            str = "Albertsons";
            break;
         case Safeway:
            str = "Safeway";
            break;
          case HEB:
             str = "H-E-B";
             break;
         default:
      }

      return str;
   }
   /**
    * Inverse of the name switch in checkAvailability: each partner maps back to the vendor name
    * the service sends, and None, Empty1 and Empty2 give null.
    */
   private static String getVendorName(DeliveryPartner service)
   {
      String vendorName;
      switch (service)
      {
         case Instacart:
            vendorName = "instacart";
            break;
         case Walmart:
            vendorName = "walmartGrocery";
            break;
         case AmazonFresh:
            vendorName = "amazonFresh";
            break;
         case Shipt:
            vendorName = "shipt";
            break;
         case Kroger:
            vendorName = "kroger";
            break;
         case FredMeyer:
            vendorName = "fredMeyer";
            break;
         case Frys:
            vendorName = "frys";
            break;
         case Smiths:
            vendorName = "smiths";
            break;
         case Ralphs:
            vendorName = "ralphs";
            break;
         case PickNSave:
            vendorName = "picknsave";
            break;
         case KingSoopers:
            vendorName = "kingSoopers";
            break;
         case Albertsons:
            vendorName = "albertsons";
            break;
         case Safeway:
            vendorName = "safeway";
            break;
         case HEB:
            vendorName = "heb";
            break;
         default:
            vendorName = null;
            break;
      }
      return vendorName;
   }

   public static void validatePartner(DeliveryPartner service) throws EMSException
   {
      Mentos mentos = new Mentos(false);
      String serviceName = getVendorName(service);
      // The vendor name doubles as the lookup key, so cached details are found only if it matches
      // a cached identifier or display name ignoring case, or exactly matches the current
      // retailer's identifier.
      DeliveryPartnerDetails existingService = getDeliveryPartnerDetailsFromId(serviceName);
      // Without cached details the version sent is 0; cached details at version 3 send 3 along
      // with the vendor name.
      int versionNumber = existingService != null ? existingService.getVersion() : 0;
      BossArgs args = mentos.validatePartnerSync(serviceName, versionNumber);

      // A service error is thrown as EMSException and nothing is updated.
      if (args.getErrorMessage() != null)
      {
         throw new EMSException(args.getErrorMessage());
      }

      if (args.getStatusCode() == 200)
      {
         JSON deliveryResults = args.getJsonResults();
         ArrayList<JSON> updatedServices = deliveryResults.getArray("data");
         // An empty data array leaves everything unchanged; otherwise only the first element is
         // used as the updated partner data.
         if (!updatedServices.isEmpty())
         {
            JSON updatedService = updatedServices.get(0);
            Log.d("GroceryDeliveryService", "Found a new version of the partner data. Updating the current one");
            // The cached details' partner is used when details were found, otherwise the argument,
            // and the update goes to GroceryDeliveryAPI with the true flag as given.
            GroceryDeliveryAPI.updateDeliveryOptionData(existingService != null ? existingService.getPartner() : service, updatedService, true);
         }
      }
   }

   //endregion
}
