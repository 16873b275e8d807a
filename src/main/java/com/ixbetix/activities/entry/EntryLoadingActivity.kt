/*
 * Hosts a Flutter screen that, on first creation, has the shared WebView load the app's page and
 * then opens the disclosure activity. It also lets Dart drive a grocery-ordering library.
 * configureFlutterEngine registers two Pigeon host APIs on the engine's messenger and keeps a
 * handler for calls back into Dart. Dart calls reach FlutterEMSBridge, which either queries
 * EMSGroceryConnect itself or passes login and shopping to this activity so the library gets it as
 * context. Each path converts between Flutter and EMS types and ends by passing a success or
 * failure Result to its callback.
 */
package com.ixbetix.activities.entry

import android.content.Intent
import android.os.Bundle
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import androidx.core.content.ContextCompat
import com.ixbetix.AppServerUrl
import com.ixbetix.SharedWebViewApplication
import com.ixbetix.activities.privacy.ProminentDisclosureActivity
import com.taltetor.ems_grocery_shopping.public_api.EMSConnectToRetailerListener
import com.taltetor.ems_grocery_shopping.public_api.EMSException
import com.taltetor.ems_grocery_shopping.public_api.EMSGroceryConnect
import com.taltetor.ems_grocery_shopping.public_api.EMSGroceryConnectConfiguration
import com.taltetor.ems_grocery_shopping.public_api.EMSItem
import com.taltetor.ems_grocery_shopping.public_api.EMSRetailerAvailabilityListener
import com.taltetor.ems_grocery_shopping.public_api.EMSRetailerInfo
import com.taltetor.ems_grocery_shopping.public_api.EMSShopWithConnectedRetailerListener
import dev.flutter.pigeon.FlutterDeliveryPartner
import dev.flutter.pigeon.FlutterEMSBridgeApi
import dev.flutter.pigeon.FlutterEMSItem
import dev.flutter.pigeon.FlutterEMSRetailerInfo
import dev.flutter.pigeonUtils.FlutterAndroidNativeUtilsApi
import dev.flutter.pigeonUtils.FlutterAndroidNativeUtilsHandler
import io.flutter.embedding.android.FlutterFragmentActivity
import io.flutter.embedding.engine.FlutterEngine
import java.io.ByteArrayOutputStream

class EntryLoadingActivity: FlutterFragmentActivity() {
    /**
     * Stays null until configureFlutterEngine runs; until then the ?. call in onNewIntent sends
     * nothing to Dart.
     */
    private var flutterAndroidNativeUtilsHandler: FlutterAndroidNativeUtilsHandler? = null;

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The shared WebView and bridge load the app's page, then the native screens start at the disclosure.
        val app = application as SharedWebViewApplication
        app.initializeSharedJSBridge()
        app.getSharedWebView().loadUrl(AppServerUrl.getAppBaseUrl())
        // A null bundle means a fresh start rather than a recreation, so the disclosure screen is
        // not launched again after a configuration change.
        if (savedInstanceState == null) startActivity(Intent(this, ProminentDisclosureActivity::class.java))
    }

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        val binaryMessenger = flutterEngine.dartExecutor.binaryMessenger
        val flutterEMSBridge = FlutterEMSBridge(this)
        // Dart's grocery calls are answered by this bridge, which keeps a reference to this
        // activity.
        FlutterEMSBridgeApi.setUp(binaryMessenger, flutterEMSBridge)

        // Keeps the Intent object the activity holds right now; onNewIntent does not replace it
        // here, so getCurrentClassName keeps reporting this intent's component.
        val flutterAndroidNativeUtils = FlutterAndroidNativeUtils(intent)
        FlutterAndroidNativeUtilsApi.setUp(binaryMessenger, flutterAndroidNativeUtils)

        // Setup in the EntryLoadingActivity - this gives us Android -> Flutter communication
        val localFlutterAndroidNativeUtilsHandler = FlutterAndroidNativeUtilsHandler(binaryMessenger)
        flutterAndroidNativeUtilsHandler = localFlutterAndroidNativeUtilsHandler
    }

    /**
     * Logs into the retailer by its identifier and gives Dart the identifier of the retailer that
     * ends up connected.
     */
    fun connectToRetailer(retailer: FlutterEMSRetailerInfo, callback: (Result<String>) -> Unit) {
        EMSGroceryConnect.connectToRetailer(this, retailer.identifier, object: EMSConnectToRetailerListener {
            override fun connectToRetailerCompleted(retailerInfo: EMSRetailerInfo?) {
                if (retailerInfo == null) {
                    // No retailer reported; fall back to the currently connected one.
                    val connectedRetailer = EMSGroceryConnect.getConnectedRetailer()

                    // Fails only when the listener reported no retailer and the library also has
                    // no connected one.
                    if (connectedRetailer == null) {
                        val error = Throwable("Logging into retailer didn't connect.")
                        callback(Result.failure(error))
                    } else {
                        callback(Result.success(connectedRetailer.identifier))
                    }
                } else {
                    // Successful login
                    callback(Result.success(retailerInfo.identifier))
                }
            }

            // The retailer, the cancel flag and the message are not passed on, so every failure, a
            // user cancel included, reaches Dart as the same generic error.
            override fun connectToRetailerFailed(
                retailerInfo: EMSRetailerInfo?,
                userCanceled: Boolean,
                message: String?
            ) {
                val error = Throwable("Error connecting to retailer.")
                callback(Result.failure(error))
            }
        })
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Call onActivityLaunched with the class name
        val className = intent.component?.className
        // Dart's reply is ignored, and className is null when the intent has no component.
        flutterAndroidNativeUtilsHandler?.onActivityLaunched(className) {_ ->
        }
    }

    /**
     * Builds one EMSItem per Flutter item, narrowing the Double quantity to Float. Dart then
     * receives the items the library reports as added, null if the user cancels, or a failure.
     */
    fun shopWithConnectedRetailer(
        items: List<FlutterEMSItem>,
        callback: (Result<List<FlutterEMSItem>?>) -> Unit
    ) {
        val emsItems = mutableListOf<EMSItem>()
        for (item in items) {
            val builder = EMSItem.Builder()
                .setItemId(item.itemId)
                .setParsedItemName(item.parsedItemName)
                .setQuantityTotal(item.quantityTotal.toFloat())
                .setUnitName(item.unitName)

            emsItems.add(EMSItem(builder))
        }

        // Filled across itemAddedToShoppingCart callbacks and read on completion, so only items
        // the library confirmed come back, which may be fewer than requested.
        val itemsAdded = mutableListOf<EMSItem>()
        EMSGroceryConnect.shopWithConnectedRetailer(
            this,
            emsItems,
            object: EMSShopWithConnectedRetailerListener {
                override fun itemAddedToShoppingCart(item: EMSItem?) {
                    if (item != null) {
                        itemsAdded.add(item)
                    }
                }

                override fun shopWithConnectedRetailerCompleted(message: String?) {
                    // Each Float quantity is widened back to Double, for example 1.5f becomes 1.5.
                    val flutterItems = itemsAdded.map { item: EMSItem ->
                        FlutterEMSItem(
                            item.itemId, item.parsedItemName, item.quantityTotal.toDouble(), item.unitName
                        )
                    }

                    callback(Result.success(flutterItems))
                }

                override fun shopWithConnectedRetailerFailed(userCanceled: Boolean, message: String?) {
                    // A cancel counts as success with a null list, which Dart can tell apart from
                    // an empty list, meaning the run completed with nothing added.
                    if (userCanceled) {
                        callback(Result.success(null))
                    } else {
                        callback(Result.failure(Throwable("shopWithConnectedRetailerFailed, userCanceled false, message $message")))
                    }
                }
            }
        )
    }

    /**
     * Gives Dart the component class name of the intent passed in, or null if that intent names no
     * component.
     */
    private class FlutterAndroidNativeUtils(val intent: Intent): FlutterAndroidNativeUtilsApi {
        override fun getCurrentClassName(): String? {
            // Handler function to get the class name of the current Activity
            return intent.component?.className
        }
    }

    /**
     * Answers the Pigeon grocery API by calling EMSGroceryConnect directly or forwarding to the
     * activity.
     */
    internal class FlutterEMSBridge(val activity: EntryLoadingActivity): FlutterEMSBridgeApi {
        /**
         * Belongs to this bridge instance; each configureFlutterEngine call creates a new bridge
         * that starts false.
         */
        var initialized = false

        override fun initializeGroceryOrdering(callback: (Result<Unit>) -> Unit) {
            if (!initialized) {
                // The flag is set only after startWithConfiguration succeeds, so a failed attempt
                // is tried again on the next call.
                try {
                    EMSGroceryConnect.startWithConfiguration(
                        EMSGroceryConnectConfiguration.configurationWithPartnerName(
                            "YOUR_PARTNER_NAME",
                            "YOUR_PARTNER_KEY"
                        ),
                        activity
                    )
                    initialized = true
                    callback(Result.success(Unit))
                } catch (e: Throwable) {
                    callback(Result.failure(e))
                }
            } else {
                callback(Result.success(Unit))
            }
        }

        /**
         * Looks up retailers for the zip code and converts each one with
         * getFlutterEMSRetailerInfo.
         */
        override fun getRetailers(zipCode: String, callback: (Result<MutableList<FlutterEMSRetailerInfo>>) -> Unit) {
            EMSGroceryConnect.getRetailerAvailability(
                zipCode,
                activity,
                object : EMSRetailerAvailabilityListener {
                    override fun retailerAvailabilityCompleted(retailers: ArrayList<EMSRetailerInfo>?) {
                        if (retailers == null) {
                            // A null list from the library is reported as an empty list rather
                            // than a failure.
                            callback(Result.success(arrayListOf()))
                        } else {
                            val flutterEMSRetailerInfoList: MutableList<FlutterEMSRetailerInfo> = mutableListOf()
                            for (retailerInfo in retailers) {
                                flutterEMSRetailerInfoList.add(getFlutterEMSRetailerInfo(retailerInfo))
                            }
                            callback(Result.success(flutterEMSRetailerInfoList))
                        }
                    }

                    override fun retailerAvailabilityError(error: EMSException?) {
                        // The library's exception is passed on as is; a generic Throwable takes
                        // its place only when it is null.
                        callback(Result.failure(
                            error ?: Throwable("Error fetching retailers. EMS gave null error")
                        ))
                    }
                }
            )
        }

        /**
         * Forwards to the activity, whose connectToRetailer passes itself as the context for
         * EMSGroceryConnect.
         */
        override fun chooseRetailer(retailer: FlutterEMSRetailerInfo, callback: (Result<String>) -> Unit) {
            activity.connectToRetailer(retailer, callback)
        }

        override fun startShopping(items: List<FlutterEMSItem>, callback: (Result<List<FlutterEMSItem>?>) -> Unit) {
            activity.shopWithConnectedRetailer(items, callback)
        }

        /**
         * Success with null means no retailer is connected; it is not an error.
         */
        override fun getPreviouslyConnectedRetailer(callback: (Result<FlutterEMSRetailerInfo?>) -> Unit) {
            val connectedRetailer = EMSGroceryConnect.getConnectedRetailer()

            if (connectedRetailer == null) {
                callback(Result.success(null))
            } else {
                callback(Result.success(getFlutterEMSRetailerInfo(connectedRetailer)))
            }
        }

        /**
         * The partner is mapped by position: the EMS enum's constant with ordinal 2 becomes
         * FlutterDeliveryPartner.values()[2]. Both enums must list their partners in the same
         * order, and the Flutter enum needs at least as many constants. The logo is sent as PNG
         * bytes.
         */
        fun getFlutterEMSRetailerInfo(retailerInfo: EMSRetailerInfo): FlutterEMSRetailerInfo {
            return FlutterEMSRetailerInfo(
                partner = FlutterDeliveryPartner.values()[retailerInfo.partner.ordinal],
                identifier = retailerInfo.identifier,
                displayName = retailerInfo.displayName,
                shortDescription = retailerInfo.shortDescription,
                thingsToKnow = retailerInfo.thingsToKnow,
                isPromoted = retailerInfo.isPromoted,
                promotedText = retailerInfo.promotedText,
                promotedButton = retailerInfo.promotedButton,
                bannerLogoPngBytes = drawableData(retailerInfo.bannerLogo)
            )
        }

        // Encodes a bitmap drawable resource as PNG bytes; empty if the drawable is not found
        fun drawableData(imageId: Int): ByteArray {
            val drawable = ContextCompat.getDrawable(activity, imageId)
                ?: return byteArrayOf()

            // The cast requires a BitmapDrawable; any other drawable type, such as a vector,
            // throws ClassCastException. PNG is lossless, so the quality value of 100 has no
            // effect.
            return (drawable as BitmapDrawable).bitmap.let { bitmap ->
                ByteArrayOutputStream().let { stream ->
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
                    stream.toByteArray()
                }
            }
        }
    }

}
