/*
 * Defines the message record and the queue that carries messages from Java to the engine, plus the
 * table that turns Play Billing response codes into the game's purchase states.
 * ConcurrentLinkedQueue lets producers on any thread add while the engine polls, without locking.
 */
package com.quanevo.bfg.placeholder;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Queues Java-to-native messages. Any thread may push; the engine takes them, oldest first, from its
 * game loop.
 */
public class GameNativeMsgProcessor {

    /**
     * The game's purchase states, as sent with message 6000.
     */
    public static class IAPPurchaseState {
        /**
         * Values 5 to 9 are unused, and the mapping below never produces STORE_ORDER_COMPLETED.
         */
        public static final int PURCHASED = 0;
        public static final int CANCELED = 1;
        public static final int ALREADY_OWNED = 2;
        public static final int NOT_OWNED = 3;
        public static final int UNAVAILABLE = 4;
        public static final int STORE_ORDER_COMPLETED = 10;
        public static final int ERROR = 11;

        // Play Billing response codes (BillingClient.BillingResponseCode)
        public static int FromInAppBillingResponceCodeToAPPurchaseState(int responseCode) {
            // For example, 7 gives ALREADY_OWNED (2), 12 gives UNAVAILABLE (4), and an unknown
            // code such as 99 gives ERROR (11).
            switch (responseCode) {
                case 0: // OK
                    return PURCHASED;
                case 1: // USER_CANCELED
                    return CANCELED;
                case 7: // ITEM_ALREADY_OWNED
                    return ALREADY_OWNED;
                case 8: // ITEM_NOT_OWNED
                    return NOT_OWNED;
                case -3: // SERVICE_TIMEOUT
                case -2: // FEATURE_NOT_SUPPORTED
                case -1: // SERVICE_DISCONNECTED
                case 2: // SERVICE_UNAVAILABLE
                case 3: // BILLING_UNAVAILABLE
                case 4: // ITEM_UNAVAILABLE
                case 12: // NETWORK_ERROR
                    return UNAVAILABLE;
                default: // DEVELOPER_ERROR, ERROR and unknown codes
                    return ERROR;
            }
        }
    }

    /**
     * Immutable once built; the constructor is package-private, so only classes in this package
     * create messages.
     */
    public static class Message {
        public final int m_nMessageId;
        public final String m_srParam1;
        public final String m_srParam2;

        Message(int messageId, String param1, String param2) {
            m_nMessageId = messageId;
            m_srParam1 = param1;
            m_srParam2 = param2;
        }
    }

    private final ConcurrentLinkedQueue<Message> m_Messages = new ConcurrentLinkedQueue<>();

    public void pushMessage(int messageId) {
        // Missing params become empty strings, so the engine gets no null from these overloads.
        pushMessage(messageId, "", "");
    }

    public void pushMessage(int messageId, String param1) {
        pushMessage(messageId, param1, "");
    }

    public void pushMessage(int messageId, String param1, String param2) {
        // add never blocks or rejects on this unbounded queue, and messages keep their arrival
        // order.
        m_Messages.add(new Message(messageId, param1, param2));
    }

    // Called by the engine: the oldest message, or null when none is waiting
    public Message popMessage() {
        return m_Messages.poll();
    }
}
