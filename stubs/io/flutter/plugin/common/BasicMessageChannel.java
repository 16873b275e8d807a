// Stands in for Flutter's BasicMessageChannel: typed messages on one channel of a messenger, through a codec.
package io.flutter.plugin.common;

public class BasicMessageChannel<T> {

    public interface MessageHandler<T> {
        void onMessage(T message, Reply<T> reply);
    }

    public interface Reply<T> {
        void reply(T reply);
    }

    private final BinaryMessenger mMessenger;
    private final String mName;
    private final MessageCodec<T> mCodec;

    public BasicMessageChannel(BinaryMessenger messenger, String name, MessageCodec<T> codec) {
        mMessenger = messenger;
        mName = name;
        mCodec = codec;
    }

    public void send(T message) {
        send(message, null);
    }

    public void send(T message, final Reply<T> callback) {
        mMessenger.send(mName, mCodec.encodeMessage(message),
                callback == null ? null : reply -> callback.reply(reply == null ? null : mCodec.decodeMessage(reply)));
    }

    public void setMessageHandler(final MessageHandler<T> handler) {
        // A handler that throws here throws on into the sender's call, whereas Flutter's channel
        // catches the RuntimeException, logs it and replies null.
        mMessenger.setMessageHandler(mName, handler == null ? null
                : (message, reply) -> handler.onMessage(mCodec.decodeMessage(message),
                        answer -> reply.reply(mCodec.encodeMessage(answer))));
    }
}
