/*
 * Names the kinds of delivery-partner pages, plus BaseUrl, SearchQuery and UnknownPage entries.
 */
package com.taltetor.ems_grocery_shopping.api.delivery;

public enum DeliveryPartnerPageType
{
   BaseUrl,
   HomePage,
   LaunchPage,
   SearchPage,
   SearchQuery,
   ProductPage,
   CartPage,
   CheckoutPage,
   PurchasedPage,
   LoginPage,
   UnknownPage,
   SignUpPage,
   ChooseStorePage,
   StoreChosenPage
}
