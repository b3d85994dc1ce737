package com.pelnonor.stub;

/**
 * Part of the backend stand-in: the main shell's counts and the home tab (banners, popup banner, sections) — issue G.
 */
final class HomeEndpoints {
    private HomeEndpoints() {
    }

    static void register(BackendServer server) {
    }
}
