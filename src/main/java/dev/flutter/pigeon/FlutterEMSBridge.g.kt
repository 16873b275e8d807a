// Generated-style Pigeon code for the grocery bridge, written from its Android caller
// (EntryLoadingActivity.kt); the Dart side is not in this tree.
@file:Suppress("UNCHECKED_CAST", "ArrayInDataClass")

package dev.flutter.pigeon

import android.util.Log
import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec
import io.flutter.plugin.common.StandardMessageCodec
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer

/**
 * A success reply is a one-element list holding the result, or null for Unit, while an error reply
 * has three elements, so the receiving side can tell them apart by size.
 */
private fun wrapResult(result: Any?): List<Any?> {
  return listOf(result)
}

/**
 * A FlutterError keeps its own code, message and details. Any other throwable becomes its class's
 * simple name, its toString text and a details string with its cause and stack trace, so every
 * error still arrives as code, message and details.
 */
private fun wrapError(exception: Throwable): List<Any?> {
  if (exception is FlutterError) {
    return listOf(
      exception.code,
      exception.message,
      exception.details
    )
  } else {
    return listOf(
      exception.javaClass.simpleName,
      exception.toString(),
      "Cause: " + exception.cause + ", Stacktrace: " + Log.getStackTraceString(exception)
    )
  }
}

/**
 * Error class for passing custom error details to Flutter via a thrown PlatformException.
 * @property code The error code.
 * @property message The error message.
 * @property details The error details. Must be a datatype supported by the api codec.
 */
class FlutterError (
  val code: String,
  override val message: String? = null,
  val details: Any? = null
) : Throwable()

/** In the order of the grocery module's DeliveryPartner, so ordinals match. */
enum class FlutterDeliveryPartner(val raw: Int) {
  /**
   * toList sends raw rather than the enum, and each raw value equals the entry's position, so
   * inserting or reordering entries changes which partner a number means on the other side.
   */
  NONE(0),
  INSTACART(1),
  WALMART(2),
  AMAZON_FRESH(3),
  SHIPT(4),
  EMPTY1(5),
  KROGER(6),
  EMPTY2(7),
  FRED_MEYER(8),
  FRYS(9),
  SMITHS(10),
  RALPHS(11),
  PICK_NSAVE(12),
  KING_SOOPERS(13),
  ALBERTSONS(14),
  SAFEWAY(15),
  HEB(16);

  companion object {
    /**
     * Returns null for a raw value with no entry, for example 17. fromList applies !! to the
     * result, so such a value throws while a message is being decoded.
     */
    fun ofRaw(raw: Int): FlutterDeliveryPartner? {
      return values().firstOrNull { it.raw == raw }
    }
  }
}

/** Generated class from Pigeon that represents data sent in messages. */
data class FlutterEMSItem (
  val itemId: String? = null,
  val parsedItemName: String? = null,
  val quantityTotal: Double,
  val unitName: String? = null

) {
  companion object {
    @Suppress("UNCHECKED_CAST")
    fun fromList(list: List<Any?>): FlutterEMSItem {
      // Fields are read by position, so this order must match toList and the sending side.
      val itemId = list[0] as String?
      val parsedItemName = list[1] as String?
      val quantityTotal = list[2] as Double
      // quantityTotal has no default and is non-null, so a null at index 2 makes the cast throw.
      val unitName = list[3] as String?
      return FlutterEMSItem(itemId, parsedItemName, quantityTotal, unitName)
    }
  }
  fun toList(): List<Any?> {
    return listOf<Any?>(
      itemId,
      parsedItemName,
      quantityTotal,
      unitName,
    )
  }
}

/** Generated class from Pigeon that represents data sent in messages. */
data class FlutterEMSRetailerInfo (
  val partner: FlutterDeliveryPartner,
  val identifier: String,
  val displayName: String? = null,
  val shortDescription: String? = null,
  val thingsToKnow: String? = null,
  val isPromoted: Boolean,
  val promotedText: String? = null,
  val promotedButton: String? = null,
  val bannerLogoPngBytes: ByteArray

) {
  companion object {
    @Suppress("UNCHECKED_CAST")
    fun fromList(list: List<Any?>): FlutterEMSRetailerInfo {
      // A retailer must carry a known partner and an identifier; the casts at indexes 0, 1, 5 and
      // 8 throw if those values are null.
      val partner = FlutterDeliveryPartner.ofRaw(list[0] as Int)!!
      val identifier = list[1] as String
      val displayName = list[2] as String?
      val shortDescription = list[3] as String?
      val thingsToKnow = list[4] as String?
      val isPromoted = list[5] as Boolean
      val promotedText = list[6] as String?
      val promotedButton = list[7] as String?
      val bannerLogoPngBytes = list[8] as ByteArray
      return FlutterEMSRetailerInfo(partner, identifier, displayName, shortDescription, thingsToKnow, isPromoted, promotedText, promotedButton, bannerLogoPngBytes)
    }
  }
  /**
   * Writes the partner as its raw number, in the same order that fromList reads.
   */
  fun toList(): List<Any?> {
    return listOf<Any?>(
      partner.raw,
      identifier,
      displayName,
      shortDescription,
      thingsToKnow,
      isPromoted,
      promotedText,
      promotedButton,
      bannerLogoPngBytes,
    )
  }
}

/**
 * Adds two type bytes on top of the standard codec: 128 for an item and 129 for a retailer, each
 * followed by its fields as a list.
 */
@Suppress("UNCHECKED_CAST")
private object FlutterEMSBridgeApiCodec : StandardMessageCodec() {
  override fun readValueOfType(type: Byte, buffer: ByteBuffer): Any? {
    return when (type) {
      128.toByte() -> {
        // as? yields null when the payload is not a list, so a malformed value decodes to null
        // instead of throwing here.
        return (readValue(buffer) as? List<Any?>)?.let {
          FlutterEMSItem.fromList(it)
        }
      }
      129.toByte() -> {
        return (readValue(buffer) as? List<Any?>)?.let {
          FlutterEMSRetailerInfo.fromList(it)
        }
      }
      else -> super.readValueOfType(type, buffer)
    }
  }
  override fun writeValue(stream: ByteArrayOutputStream, value: Any?)   {
    when (value) {
      is FlutterEMSItem -> {
        stream.write(128)
        // The field list goes back through writeValue, and the standard codec's list writer also
        // calls writeValue for each element. That is how a list of retailers from getRetailers
        // gets byte 129 in front of every element.
        writeValue(stream, value.toList())
      }
      is FlutterEMSRetailerInfo -> {
        stream.write(129)
        writeValue(stream, value.toList())
      }
      else -> super.writeValue(stream, value)
    }
  }
}

/** Generated interface from Pigeon that represents a handler of messages from Flutter. */
interface FlutterEMSBridgeApi {
  /**
   * Every method answers through its callback, so a handler can finish later, and the reply stays
   * open until the callback runs. A failure Result is sent as an error reply.
   */
  fun initializeGroceryOrdering(callback: (Result<Unit>) -> Unit)
  fun getRetailers(zipCode: String, callback: (Result<MutableList<FlutterEMSRetailerInfo>>) -> Unit)
  fun chooseRetailer(retailer: FlutterEMSRetailerInfo, callback: (Result<String>) -> Unit)
  fun startShopping(items: List<FlutterEMSItem>, callback: (Result<List<FlutterEMSItem>?>) -> Unit)
  fun getPreviouslyConnectedRetailer(callback: (Result<FlutterEMSRetailerInfo?>) -> Unit)

  companion object {
    /** The codec used by FlutterEMSBridgeApi. */
    val codec: MessageCodec<Any?> by lazy {
      FlutterEMSBridgeApiCodec
    }
    /** Sets up an instance of `FlutterEMSBridgeApi` to handle messages through the `binaryMessenger`. */
    @Suppress("UNCHECKED_CAST")
    fun setUp(binaryMessenger: BinaryMessenger, api: FlutterEMSBridgeApi?) {
      run {
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.FlutterEMSBridgeApi.initializeGroceryOrdering", codec)
        if (api != null) {
          // This method takes no arguments, so the incoming message is ignored.
          channel.setMessageHandler { _, reply ->
            api.initializeGroceryOrdering() { result: Result<Unit> ->
              val error = result.exceptionOrNull()
              if (error != null) {
                reply.reply(wrapError(error))
              } else {
                // A Unit result is sent as null.
                reply.reply(wrapResult(null))
              }
            }
          }
        } else {
          channel.setMessageHandler(null)
        }
      }
      run {
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.FlutterEMSBridgeApi.getRetailers", codec)
        if (api != null) {
          channel.setMessageHandler { message, reply ->
            val args = message as List<Any?>
            // Arguments arrive as a list in parameter order.
            val zipCodeArg = args[0] as String
            api.getRetailers(zipCodeArg) { result: Result<MutableList<FlutterEMSRetailerInfo>> ->
              val error = result.exceptionOrNull()
              if (error != null) {
                reply.reply(wrapError(error))
              } else {
                val data = result.getOrNull()
                reply.reply(wrapResult(data))
              }
            }
          }
        } else {
          channel.setMessageHandler(null)
        }
      }
      run {
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.FlutterEMSBridgeApi.chooseRetailer", codec)
        if (api != null) {
          channel.setMessageHandler { message, reply ->
            val args = message as List<Any?>
            // The codec has already turned the message's byte-129 value into a
            // FlutterEMSRetailerInfo.
            val retailerArg = args[0] as FlutterEMSRetailerInfo
            api.chooseRetailer(retailerArg) { result: Result<String> ->
              val error = result.exceptionOrNull()
              if (error != null) {
                reply.reply(wrapError(error))
              } else {
                val data = result.getOrNull()
                reply.reply(wrapResult(data))
              }
            }
          }
        } else {
          channel.setMessageHandler(null)
        }
      }
      run {
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.FlutterEMSBridgeApi.startShopping", codec)
        if (api != null) {
          channel.setMessageHandler { message, reply ->
            val args = message as List<Any?>
            // This cast is unchecked, so element types are only checked when the implementation
            // reads each item.
            val itemsArg = args[0] as List<FlutterEMSItem>
            api.startShopping(itemsArg) { result: Result<List<FlutterEMSItem>?> ->
              val error = result.exceptionOrNull()
              if (error != null) {
                reply.reply(wrapError(error))
              } else {
                val data = result.getOrNull()
                reply.reply(wrapResult(data))
              }
            }
          }
        } else {
          channel.setMessageHandler(null)
        }
      }
      run {
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.FlutterEMSBridgeApi.getPreviouslyConnectedRetailer", codec)
        if (api != null) {
          channel.setMessageHandler { _, reply ->
            api.getPreviouslyConnectedRetailer() { result: Result<FlutterEMSRetailerInfo?> ->
              val error = result.exceptionOrNull()
              if (error != null) {
                reply.reply(wrapError(error))
              } else {
                val data = result.getOrNull()
                reply.reply(wrapResult(data))
              }
            }
          }
        } else {
          channel.setMessageHandler(null)
        }
      }
    }
  }
}
