// Stand-in for Flutter's BinaryMessenger (not served here): keeps each channel's handler and lets a
// caller deliver a MethodCall to it the way the Dart side would, with a Reply that records the answer.
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

public class BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();

    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        handlers.put(channel, handler);
    }

    public boolean hasHandler(String channel) {
        return handlers.containsKey(channel);
    }

    /** Delivers a call as the Dart side would; a channel with no handler answers not implemented. */
    public Reply send(String channel, MethodCall call) {
        Reply reply = new Reply();
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            reply.notImplemented();
        } else {
            handler.onMethodCall(call, reply);
        }
        return reply;
    }

    /** The answer the Dart side receives; it may come later, as with the scanner. */
    public static class Reply implements MethodChannel.Result {
        private String answer;

        @Override
        public void success(Object result) {
            answer = "success: " + result;
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            answer = "error: " + errorCode + " " + errorMessage;
        }

        @Override
        public void notImplemented() {
            answer = "not implemented";
        }

        /** The answer, or null while none has come. */
        public String answer() {
            return answer;
        }
    }
}
