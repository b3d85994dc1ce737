package com.pelnonor.stub;

/**
 * Part of the backend stand-in: the message centre: lists, read-all, unread counts, accept/refuse — issue L.
 */
final class MessageEndpoints {
    private MessageEndpoints() {
    }

    static void register(BackendServer server) {
    }
}
