/*
 * Shows an upgrade dialog for a new APK and starts or restarts its download through
 * ApkDownloadHelper. show stores the URL and target path, sets the yes-button label for each
 * control state and shows the dialog; tapping upgrade checks that the system download provider is
 * enabled, then uses the download id saved under key_download_apk_id to decide whether to start a
 * new download, and closes the dialog. When canUpgrade is false the dialog has no cancel button
 * and cannot be cancelled.
 */
package com.pelnonor.pandalibrary.common.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.pelnonor.core.util.PreferenceUtils;

public class VersionDownloadManager {

    private Context context ;
    private String apkUrl ;
    private String apkPath ;
    private DownloadProgressDialog dialog ;

    public VersionDownloadManager(Context context) {
        this.context = context;
    }

    /**
     * Returns false and shows nothing for an empty URL or a null path; returns true once the
     * dialog is shown.
     */
    public boolean show(String title,String message,String apkUrl,String apkPath,boolean canUpgrade){

        if( TextUtils.isEmpty(apkUrl)  ) return false ;
        this.apkUrl = apkUrl ;

        if( null == apkPath ) return false ;
        this.apkPath = apkPath ;

        dialog = new DownloadProgressDialog(context);

        dialog.setTitleText(title);
        dialog.setMessageText(message);

        dialog.putButtonState(DownloadProgressDialog.ControlState.State_Normal,"去升级",true);
        dialog.putButtonState(DownloadProgressDialog.ControlState.State_Downloading,"下载中",false);
        dialog.putButtonState(DownloadProgressDialog.ControlState.State_DownloadOk,"去安装",true);
        dialog.putButtonState(DownloadProgressDialog.ControlState.State_DownloadFailed,"重新下载",true);

        // The label shown comes from the State_Normal entry above, because setYesClickListener
        // only stores the listener.
        dialog.setYesClickListener("去升级",()->{
            onUpgradeClick();
        });

        // Without a no listener, the dialog keeps its no button invisible.
        if( canUpgrade ){
            dialog.setNoButton("取消",()->{
                onCancelClick();
            });
        }

        // The back key closes the dialog only when a cancel button is offered.
        dialog.setCancelable(canUpgrade);

        dialog.setControlState(DownloadProgressDialog.ControlState.State_Normal);

        dialog.show();


        return true ;
    }

    private void onUpgradeClick() {
        handleDownload();

        // The dialog closes right after handleDownload returns, whichever branch it took.
        dialog.dismiss();
    }

    private void onCancelClick() {
        dialog.dismiss();
    }


    private void handleDownload() {

        if(!isDownloadManagerEnabled(context)){
            return;
        }
        // -1 means no download has been recorded; the cast needs the stored value to be an
        // Integer.
        int preDownloadId = (int) PreferenceUtils.get(context, "key_download_apk_id", -1) ;
        ApkDownloadHelper helper = ApkDownloadHelper.getInstance();
        // A running or paused download is left alone, a successful one is removed from
        // DownloadManager before a new one starts, and a failed one is simply started again.
        if(preDownloadId != -1){
            int downloadStatus = helper.getDownloadStatus(context,preDownloadId);
            switch (downloadStatus){
                case DownloadManager.STATUS_RUNNING:
                    break;
                case DownloadManager.STATUS_PAUSED:
                    break;
                case DownloadManager.STATUS_SUCCESSFUL:
                    helper.getDownloadManager(context).remove(preDownloadId);
                    helper.startDownload(context,apkUrl,apkPath);
                    break;
                case DownloadManager.STATUS_FAILED:
                    helper.startDownload(context,apkUrl,apkPath);
                    break;
            }
        }else {
            helper.startDownload(context,apkUrl,apkPath);
        }

    }

    /**
     * Returns true unless the downloads provider is disabled in one of three ways; any exception,
     * such as the provider package not being installed, gives false.
     */
    private boolean isDownloadManagerEnabled(Context context) {
        try {
            int state = context.getPackageManager().getApplicationEnabledSetting("com.android.providers.downloads");
            return !(state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                    || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER
                    || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED);

        }catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


}
