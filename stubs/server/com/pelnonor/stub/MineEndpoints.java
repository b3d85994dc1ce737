package com.pelnonor.stub;

/**
 * Part of the backend stand-in: the mine tab, profile, profile editing, uploads' tokens and settings — issue M.
 */
final class MineEndpoints {
    private MineEndpoints() {
    }

    static void register(BackendServer server) {
    }
}
