/*
 * Collects classroom session settings and send-result counters in a process-wide singleton and
 * posts JSON stat reports to a remote repository. Reporting is off until start() is called. send()
 * then serializes each ReportBase with Gson and posts it with the app id, keeping the subscription
 * in a CompositeDisposable. stop() turns reporting off and disposes any subscriptions still
 * pending. Setters record current session values, which the two map builders read on demand.
 */
package com.pelnonor.core.messaging;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.orhanobut.logger.Logger;
import com.google.gson.Gson;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.Map;

import com.pelnonor.core.model.ResponseModel2;
import com.pelnonor.core.report.model.ReportBase;
import com.pelnonor.core.stat.app.AppInfo;
import com.pelnonor.core.stat.remote.StatRepository;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class ClassroomStatReporter {

    /**
     * Checked at each send; while false, reports are dropped, not queued.
     */
    private boolean enabled = false;

    private StatRepository classInfoCollector;
    private int videoMode;
    private String videoSize;
    private boolean videoDualStream;
    private boolean muteMic;
    private boolean penOpen;
    private long startTime;
    private long endTime;
    private int successCount;
    private int failCount;

    private CompositeDisposable disposables;

    private ClassroomStatReporter() {
        classInfoCollector = new StatRepository();
        disposables = new CompositeDisposable();
    }


    /**
     * Holder idiom: the instance is created when getInstance first touches this class, and JVM
     * class initialization makes that creation happen once.
     */
    private static class InstanceHolder {
        static private ClassroomStatReporter instance = new ClassroomStatReporter();
    }

    public static ClassroomStatReporter getInstance() {
        return InstanceHolder.instance;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void send(ReportBase baseReport) {
        if (!isEnabled()) {
            return;
        }
        String serialNumber = AppInfo.getAppId();
        String content = new Gson().toJson(baseReport);
        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), content);
        // Subscribing starts the request, and keeping the Disposable lets stop() cancel it while
        // it is still in flight.
        addDisposable(classInfoCollector.reportStat(serialNumber, body).subscribe(ClassroomStatReporter::onModelReceived, ClassroomStatReporter::logError));
    }

    /**
     * Success responses are ignored; only failures leave a trace, through logError.
     */
    private static void onModelReceived(ResponseModel2 res) {
    }

    private static void logError(Throwable throwable) {
        Logger.t("ClassroomMonitor").e("reportStat: error[%s]", throwable.getMessage());
    }

    public void start() {
        this.enabled = true;
    }

    public void stop() {
        this.enabled = false;
        // clear() disposes the pending subscriptions but leaves the container usable, so start()
        // followed by send() works again.
        disposables.clear();
    }


    /**
     * 上课时手机配置信息
     */

    public Map<String, Object> getClassInfoMap(Context context) {
        Map<String, Object> map = new HashMap<>();
        // Permissions are read at call time, so the map reflects current grants rather than those
        // at session start.
        boolean permissionCamera = ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        boolean permissionRecord = ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED ;
        map.put("permissionCamera", permissionCamera);
        map.put("permissionMic", permissionRecord);
        map.put("videoMode", videoMode);
        map.put("videoDualStream", videoDualStream);
        // This is null if setVideoSize was never called, and HashMap stores the null.
        map.put("videoSize", videoSize);
        map.put("muteMic", muteMic);
        map.put("penOpen", penOpen);

        return map;
    }

    /**
     * 网络相关信息
     */


    public Map<String, Object> getRtsInfoMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("total", successCount + failCount);
        map.put("fail", failCount);
        // Reading resets both counters, so each call covers only sends since the previous call.
        // After 7 successes and 2 failures it returns total 9 and fail 2, and the next call
        // returns 0 and 0.
        resetCounts();
        return map;
    }

    public void setStartTime(long startTime){
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getStartTime(){
        return startTime;
    }
    public long getEndTime(){
        return endTime;
    }

    public void setVideoMode(int videoMode) {
        this.videoMode = videoMode;
    }

    public void setVideoDualStream(boolean videoDualStream) {
        this.videoDualStream = videoDualStream;
    }

    public void setVideoSize(String videoSize) {
        this.videoSize = videoSize;
    }

    public void setMuteMic(boolean muteMic) {
        this.muteMic = muteMic;
    }

    public void setPenOpen(boolean penOpen) {
        this.penOpen = penOpen;
    }

    /**
     * Counts one send outcome per call; getRtsInfoMap reads and clears the totals.
     */
    public void setSendPackCount(boolean isSuccess) {
        if (isSuccess) {
            successCount++;
        } else {
            failCount++;
        }
    }

    private void resetCounts() {
        successCount = 0;
        failCount = 0;
    }

    private void addDisposable(Disposable d) {
        disposables.add(d);
    }
}
