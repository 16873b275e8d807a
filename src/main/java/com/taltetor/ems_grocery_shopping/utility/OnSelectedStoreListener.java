/*
 * Single-method callback that receives a DeliveryPartner through onSelectedStore.
 */
package com.taltetor.ems_grocery_shopping.utility;

import com.taltetor.ems_grocery_shopping.api.delivery.DeliveryPartner;

public interface OnSelectedStoreListener
{
	void onSelectedStore(DeliveryPartner partnerData);
}
