/*
 * Runs the checks behind the send-to-partner screen on background threads and reports completion
 * through allTasksFinished. executeTasks starts a MainWorker, which launches a timer thread and a
 * partner-tasks thread and waits on a two-count latch. Each thread counts down once, so the value
 * is posted only when both are done. The partner thread records whether the store validated and,
 * for enabled integrated partners, fetches a preview URL. The activity reads both through the
 * getters after the post.
 */
package com.taltetor.ems_grocery_shopping.feature.grocerydelivery;

import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.taltetor.ems_grocery_shopping.api.EMSAPI;
import com.taltetor.ems_grocery_shopping.api.EMSIntegratedShoppingAPI;
import com.taltetor.ems_grocery_shopping.api.GroceryDeliveryAPI;
import com.taltetor.ems_grocery_shopping.api.delivery.DeliveryPartner;
import com.taltetor.ems_grocery_shopping.api.delivery.DeliveryPartnerDetails;
import com.taltetor.ems_grocery_shopping.api.services.GroceryDeliveryService;
import com.taltetor.ems_grocery_shopping.public_api.EMSException;
import com.taltetor.ems_grocery_shopping.public_api.EMSGroceryConnect;
import com.taltetor.ems_grocery_shopping.public_api.EMSItem;
import com.taltetor.ems_grocery_shopping.public_api.ServerErrorException;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;

public class SendToDeliveryPartnerViewModel extends ViewModel {

    /**
     * Minimum delay in milliseconds before completion is posted. If the server work takes 800 ms,
     * the post comes after about 2500 ms, and if it takes 4000 ms, after about 4000 ms.
     */
    public static final int ANIMATION_MIN_DURATION = 2500;
    private CountDownLatch doneSignal;
    private boolean started = false;
    private DeliveryPartner partner;
    private String integratedShoppingUrlString = null;
    private boolean isStoreAvailable;


    private final MutableLiveData<Boolean> allTasksFinished = new MutableLiveData<>();

    @Override
    protected void onCleared() {
        super.onCleared();
    }

    public void executeTasks(DeliveryPartner partner) {

        // The lock and the started flag let only the first call start work, and that call's
        // partner is kept. Later calls, for example from a rebuilt activity, are ignored.
        synchronized(this) {
            if (!started) {
                this.partner = partner;
                started = true;
                Thread executeTasks = new Thread(new MainWorker());
                executeTasks.start();
            }
        }
    }

    public MutableLiveData<Boolean> getAllTasksFinished() {
        return allTasksFinished;
    }

    public String getIntegratedShoppingUrlString() {
        return integratedShoppingUrlString;
    }

    public boolean isIntegratedShoppingPartner() {
        DeliveryPartnerDetails details = GroceryDeliveryAPI.getGroceryVendor(partner);
        // A partner with no vendor details counts as not integrated.
        return details != null && details.isIntegratedShoppingSupported();
    }

    public boolean isStoreAvailable() {
        return isStoreAvailable;
    }

    class MainWorker implements Runnable {

        @Override
        public void run() {
            try {
                // The latch is created before either worker starts, since both count it down. The
                // count of two matches one countdown from the timer and one from the partner
                // tasks.
                doneSignal = new CountDownLatch(2);

                long start = System.currentTimeMillis();


                Thread timerWorker = new Thread(new AnimationTimerWorker());
                timerWorker.start();

                Thread deliveryPartnerTasksWorker = new Thread(new DeliveryPartnerTasksWorker());
                deliveryPartnerTasksWorker.start();


                doneSignal.await();

                long end = System.currentTimeMillis();

                Log.d("SendToDPartnerViewModel", String.format("MainWorker completed in %d ms", (end - start)));

                // postValue hands the value to the main thread, where the activity's observer
                // runs. If the wait is interrupted, nothing is posted.
                allTasksFinished.postValue(true);

            } catch (InterruptedException e) {
                Log.d("SendToDPartnerViewModel", "MainWorker interrupted...");
            }

        }
    }

    class DeliveryPartnerTasksWorker implements Runnable {

        @Override
        public void run() {

            try {
                GroceryDeliveryService.validatePartner(partner);  // throws exception if invalid
                isStoreAvailable = true;
            } catch (EMSException e) {
                e.printStackTrace();
                // A failed validation skips the URL fetch but still counts down, so the
                // unavailable alert appears once the timer has also finished.
                isStoreAvailable = false;
                notifyFinishedServerTasks();
                return;
            }

            DeliveryPartnerDetails details = GroceryDeliveryAPI.getGroceryVendor(partner);
            ArrayList<EMSItem> shoppingItems = EMSGroceryConnect.getShoppingItems();
            final String customerId =  EMSGroceryConnect.getCustomerId();
            final String email = EMSAPI.getMemberEmailForShopping();
            final String zipcode = EMSAPI.getMemberZipcodeForShopping();

            if (details != null) {
                // The URL is fetched only for enabled partners that support integrated shopping.
                // Any of the three caught exceptions leaves it null, which the activity reports as
                // integrated shopping unavailable.
                if (details.isEnabled() && details.isIntegratedShoppingSupported()) {
                    try {
                        integratedShoppingUrlString = EMSIntegratedShoppingAPI.getWalmartShoppingPreviewUrl(
                                shoppingItems,
                                customerId,
                                email,
                                zipcode,
                                details
                        );

                        Log.d("SendToDeliveryPartnerViewModel", "integratedShoppingUrlString = " + integratedShoppingUrlString);
                    } catch (EMSException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (ServerErrorException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Reached on every path past validation, including when details are null, so the latch
            // always gets this worker's one countdown.
            notifyFinishedServerTasks();
        }
    }


    class AnimationTimerWorker implements Runnable {

        @Override
        public void run() {
            try {
                Thread.sleep(ANIMATION_MIN_DURATION);
                doneSignal.countDown();

                Log.d("SendToDPartnerViewModel", "AnimationTimerWorker completed...");

            } catch (InterruptedException e) {
                Log.d("SendToDPartnerViewModel", "AnimationTimerWorker interrupted...");
            }
        }
    }

    /**
     * Uses the latch that MainWorker creates, so it works only once MainWorker has started; here
     * it is called only from the partner worker.
     */
    public void notifyFinishedServerTasks() {
        Log.d("SendToDPartnerViewModel", "Server tasks completed...");
        doneSignal.countDown();
    }
}
