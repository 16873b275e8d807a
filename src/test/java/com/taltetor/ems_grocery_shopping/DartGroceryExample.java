package com.taltetor.ems_grocery_shopping;

import java.util.Collections;
import java.util.List;

import dev.flutter.pigeon.FlutterEMSBridgeApi;
import dev.flutter.pigeon.FlutterEMSItem;
import dev.flutter.pigeon.FlutterEMSRetailerInfo;
import io.flutter.embedding.android.FlutterFragmentActivity;
import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;

/**
 * Stands in for the Dart side of the grocery bridge: calls the Pigeon host API over the Flutter host's messenger,
 * in the order the Flutter app does (initializeGroceryOrdering, getRetailers, chooseRetailer, startShopping,
 * getPreviouslyConnectedRetailer). Replies come when the Android side answers, some only after the retailer's pages.
 */
public class DartGroceryExample {

    private final BinaryMessenger messenger;

    public DartGroceryExample(FlutterFragmentActivity host) {
        messenger = host.getFlutterEngine().getDartExecutor().getBinaryMessenger();
    }

    public Reply<Void> initializeGroceryOrdering() {
        return call("initializeGroceryOrdering", null);
    }

    public Reply<List<FlutterEMSRetailerInfo>> getRetailers(String zipCode) {
        return call("getRetailers", Collections.singletonList(zipCode));
    }

    /** Answers the identifier of the retailer the user logged in to. */
    public Reply<String> chooseRetailer(FlutterEMSRetailerInfo retailer) {
        return call("chooseRetailer", Collections.singletonList(retailer));
    }

    /** Answers the items put in the cart, or null when the user cancelled. */
    public Reply<List<FlutterEMSItem>> startShopping(List<FlutterEMSItem> items) {
        return call("startShopping", Collections.singletonList(items));
    }

    public Reply<FlutterEMSRetailerInfo> getPreviouslyConnectedRetailer() {
        return call("getPreviouslyConnectedRetailer", null);
    }

    private <T> Reply<T> call(String method, Object arguments) {
        Reply<T> reply = new Reply<>();
        new BasicMessageChannel<>(messenger, "dev.flutter.pigeon.FlutterEMSBridgeApi." + method,
                FlutterEMSBridgeApi.Companion.getCodec()).send(arguments, answer -> reply.answer = (List<?>) answer);
        return reply;
    }

    /** Pigeon's answer: [result], or [code, message, details] for an error. */
    public static class Reply<T> {
        private volatile List<?> answer;

        public boolean isAnswered() {
            return answer != null;
        }

        public boolean isError() {
            return answer.size() > 1;
        }

        @SuppressWarnings("unchecked")
        public T result() {
            if (isError()) {
                throw new IllegalStateException(answer.get(0) + ": " + answer.get(1));
            }
            return (T) answer.get(0);
        }
    }
}
