package com.pelnonor.stub;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Runner of the tests that reach the backend stand-in: Robolectric, with the stand-in (package
 * com.pelnonor.stub and what it loads) left to the application class loader, outside the sandbox. The server
 * is then one per JVM, shared by every sandbox, and started here before any sandbox exists; the tests call it
 * through its JDK-typed API (BackendServer.start().issuedCode(...), .log).
 * Every test class that touches the stand-in uses this runner: a plain-runner class would load its own copy
 * in the sandbox and fail to bind port 443 again.
 */
public class BackendRunner extends RobolectricTestRunner {
    public BackendRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        try {
            BackendServer.start();
        } catch (Exception e) {
            throw new InitializationError(e);
        }
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Robolectric 4.18.1 keys its sandboxes on classesToNotAcquire but not on packagesToNotAcquire: the class
        // line keeps this runner's sandbox apart from the plain runner's.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("com.pelnonor.stub")
                .doNotAcquireClass(BackendServer.class.getName())
                .build();
    }
}
