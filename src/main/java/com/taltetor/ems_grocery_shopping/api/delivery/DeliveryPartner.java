/*
 * Enumerates delivery partners; declaration order sets each ordinal, so removing Empty1 or Empty2
 * would shift every later constant's ordinal.
 */
package com.taltetor.ems_grocery_shopping.api.delivery;

/**
 * The list of supported delivery partners.
 */
@SuppressWarnings("unused")
public enum DeliveryPartner
{
   None,
   Instacart,
   Walmart,
   AmazonFresh,
   Shipt,
   Empty1,
   Kroger,
   Empty2,
   FredMeyer,
   Frys,
   Smiths,
   Ralphs,
   PickNSave,
   KingSoopers,
   Albertsons,
   Safeway,
   HEB
}
