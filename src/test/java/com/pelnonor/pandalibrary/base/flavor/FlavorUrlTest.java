/*
 * Checks how FlavorUrl picks its base url from the stored flavour and the application's build
 * flavour; tests set the build flavour through the static TestLibApplication.buildFlavor, and the
 * @After method puts it back to dev.
 */
package com.pelnonor.pandalibrary.base.flavor;

import static org.junit.Assert.assertEquals;

import com.pelnonor.pandalibrary.TestLibApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestLibApplication.class)
public class FlavorUrlTest {

    @After
    public void restoreBuildFlavor() {
        TestLibApplication.buildFlavor = "dev";
    }

    @Test
    public void nonMasterBuildUsesTheStoredFlavour() {
        TestLibApplication.buildFlavor = "dev";

        FlavorUrl.setFlavor("test");
        // A known stored flavour such as test or pre picks its own http host.
        assertEquals("http://app-test.service.example", FlavorUrl.getBaseUrl());
        assertEquals("test", FlavorUrl.getFlavor());

        FlavorUrl.setFlavor("pre");
        assertEquals("http://app-pre.service.example", FlavorUrl.getBaseUrl());
        assertEquals("pre", FlavorUrl.getFlavor());
    }

    @Test
    public void unknownStoredFlavourFallsBackToProduction() {
        TestLibApplication.buildFlavor = "dev";

        FlavorUrl.setFlavor("staging");

        // An unknown stored flavour gets the application's https base url.
        assertEquals("https://app.service.example", FlavorUrl.getBaseUrl());
    }

    @Test
    public void masterBuildIgnoresTheStoredFlavour() {
        TestLibApplication.buildFlavor = "master";

        FlavorUrl.setFlavor("dev");

        assertEquals("https://app.service.example", FlavorUrl.getBaseUrl());
        // getFlavor reports the build flavour master, not the stored dev.
        assertEquals("master", FlavorUrl.getFlavor());
    }
}
