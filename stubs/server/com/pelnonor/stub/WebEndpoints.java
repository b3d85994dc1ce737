package com.pelnonor.stub;

/**
 * Part of the backend stand-in: the web pages' and the AI-practice page's calls — issue H.
 */
final class WebEndpoints {
    private WebEndpoints() {
    }

    static void register(BackendServer server) {
    }
}
