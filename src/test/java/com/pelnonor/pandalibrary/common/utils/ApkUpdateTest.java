/*
 * Drives the update dialog from VersionDownloadManager and ApkDownloadHelper against Robolectric's
 * DownloadManager, reading the current download id from the key_download_apk_id preference, then
 * sends ApkInstallReceiver download-complete broadcasts. Tests set a request's status by hand to
 * play through the download states, and the receiver's effect is read as the next started
 * activity. The stored id goes back to -1 once the install starts, so a repeated broadcast starts
 * nothing.
 */
package com.pelnonor.pandalibrary.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.os.Bundle;

import androidx.core.content.FileProvider;
import org.robolectric.RuntimeEnvironment;

import com.pelnonor.core.util.PreferenceUtils;
import com.pelnonor.pandalibrary.R;
import com.pelnonor.pandalibrary.TestLibApplication;
import com.pelnonor.pandalibrary.common.receiver.ApkInstallReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;

/**
 * The update: "upgrade" enqueues the APK download (or leaves a running one alone, or restarts a
 * finished or failed one) and the finished download is handed to the installer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestLibApplication.class)
public class ApkUpdateTest {
    private static final String APK_URL = "https://app.service.example/download/app.apk";
    private Application app;
    private Activity activity;
    private DownloadManager downloadManager;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The downloads provider package is installed so the package manager reports it present.
        PackageInfo downloads = new PackageInfo();
        downloads.packageName = "com.android.providers.downloads";
        shadowOf(app.getPackageManager()).installPackage(downloads);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        downloadManager = (DownloadManager) app.getSystemService(Application.DOWNLOAD_SERVICE);
    }

    private void clickUpgrade() {
        // show must return true for the dialog to open; clicking yes starts or keeps the download
        // and must close the dialog.
        assertTrue(new VersionDownloadManager(activity).show("新版本", "说明", APK_URL, "PandaTeacher.apk", true));
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.yes).performClick();
        assertFalse(dialog.isShowing());
    }

    private int storedId() {
        // -1 is the default when no download id is stored; the id is read as an Integer even
        // though DownloadManager ids are long.
        return (Integer) PreferenceUtils.get(app, "key_download_apk_id", -1);
    }

    private ShadowDownloadManager.ShadowRequest request(long id) {
        return shadowOf(shadowOf(downloadManager).getRequest(id));
    }

    @Test
    public void secondUpgradeFollowsTheDownloadState() {
        clickUpgrade();
        int first = storedId();

        // A running download is left alone: the stored id and the single request both stay.
        request(first).setStatus(DownloadManager.STATUS_RUNNING);
        clickUpgrade();
        assertEquals(first, storedId());
        assertEquals(1, shadowOf(downloadManager).getRequestCount());

        // A failed download is replaced by a new request with a new id.
        request(first).setStatus(DownloadManager.STATUS_FAILED);
        clickUpgrade();
        int second = storedId();
        assertNotEquals(first, second);

        request(second).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        clickUpgrade();
        // A finished download is replaced too, and its old request is removed from the download
        // manager.
        assertNotEquals(second, storedId());
        assertNull(shadowOf(downloadManager).getRequest(second));
    }

    @Test
    public void finishedDownloadIsInstalledOnce() throws Exception {
        // The FileProvider is registered with the app's apk_file_paths so the install intent can
        // carry a content uri for the apk file.
        ProviderInfo provider = new ProviderInfo();
        provider.authority = app.getPackageName() + ".fileprovider";
        provider.name = FileProvider.class.getName();
        provider.packageName = app.getPackageName();
        provider.applicationInfo = app.getApplicationInfo();
        provider.metaData = new Bundle();
        provider.metaData.putInt("android.support.FILE_PROVIDER_PATHS", R.xml.apk_file_paths);
        shadowOf(app.getPackageManager()).addOrUpdateProvider(provider);

        ApkDownloadHelper.getInstance().startDownload(app, APK_URL, "PandaTeacher.apk");
        int id = storedId();
        // The destination file is created so that the finished download points at an existing
        // file.
        File apk = new File(request(id).getDestination().getPath());
        apk.getParentFile().mkdirs();
        assertTrue(apk.createNewFile());
        request(id).setStatus(DownloadManager.STATUS_SUCCESSFUL);

        // The stored id is put into the broadcast as a long, the type of DownloadManager ids.
        Intent complete = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, (long) id);
        new ApkInstallReceiver().onReceive(app, complete);

        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
        // The stored id is cleared to -1 after the install starts, which is why the identical
        // second broadcast below starts nothing.
        assertEquals(-1, storedId());

        new ApkInstallReceiver().onReceive(app, complete);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void otherDownloadsAreNotInstalled() {
        ApkDownloadHelper.getInstance().startDownload(app, APK_URL, "PandaTeacher.apk");
        int id = storedId();

        // A broadcast for a different id, here the stored id plus 100, must start nothing and keep
        // the stored id.
        new ApkInstallReceiver().onReceive(app, new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id + 100L));

        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(id, storedId());
    }
}
