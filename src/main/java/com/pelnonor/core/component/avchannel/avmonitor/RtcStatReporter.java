/*
 * Buffers Agora RTC engine statistics and sends them in batches through the shared
 * ClassroomStatReporter, and watches network quality for a bad-network alarm. Each save method
 * appends one converted sample to its copy-on-write list. When the list reaches
 * getCheckPackCountLimit, it is reported and then cleared. Network quality also feeds a
 * NetworkQualityCounter that only setReportStatInterval creates, so that method must run before
 * saveNetQuality, reportNetworkState or the counter methods, since counter is null until then.
 * Construction deletes earlier RtcStat_ files from the log directory.
 */
package com.pelnonor.core.component.avchannel.avmonitor;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelnonor.core.base.BaseApplication;
import com.pelnonor.core.messaging.ClassroomStatReporter;
import com.pelnonor.core.messaging.EventFactory;
import com.pelnonor.core.messaging.model.NetworkBadReport;
import com.pelnonor.core.stat.report.media.BitrateReport;
import com.pelnonor.core.stat.report.media.SystemStatsEnvelope;
import com.pelnonor.core.stat.report.media.VideoReport;
import com.pelnonor.core.util.FileUtil;
import com.pelnonor.core.util.PreferenceUtils;

import io.agora.rtc.IRtcEngineEventHandler;

import java.io.File;
import java.lang.reflect.Type;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RtcStatReporter {

    /**
     * Static, so every reporter instance sends through the same ClassroomStatReporter instance.
     */
    private static ClassroomStatReporter sender = ClassroomStatReporter.getInstance();
    /**
     * Raw value as set; the effective interval used everywhere is half of it, see
     * getReportStatInterval.
     */
    private int reportStatInterval = 0;
    private CopyOnWriteArrayList<SystemStatsEnvelope.SystemStats> rtcStats = new CopyOnWriteArrayList<>();
    private CopyOnWriteArrayList<NetQuality> netQualities = new CopyOnWriteArrayList<>();
    private CopyOnWriteArrayList<BitrateReport.BitrateStats> localVideoStats = new CopyOnWriteArrayList<>();
    private CopyOnWriteArrayList<VideoReport.VideoStats> remoteVideoStats = new CopyOnWriteArrayList<>();
    private NetworkQualityCounter counter;


    public RtcStatReporter() {
        deleteOldFile();
    }

    /**
     * 保存本地视频传输状态
     *
     * @param stats
     */
    public void saveLocalVideoStat(IRtcEngineEventHandler.LocalVideoStats stats) {
        BitrateReport.BitrateStats statInfo = new BitrateReport.BitrateStats();
        statInfo.sentBitrate = stats.sentBitrate;
        statInfo.sentFrameRate = stats.sentFrameRate;
        // Timestamps here are in seconds, unlike NetQuality.time, which is in milliseconds.
        statInfo.timeStamp = System.currentTimeMillis() / 1000L;
        localVideoStats.add(statInfo);
        int packSize = getCheckPackCountLimit();
        // The batch is reported before clearing so the message is built from the full list; when
        // reporting is disabled the batch is simply discarded once it reaches 150 samples.
        if (localVideoStats.size() >= packSize) {
            reportLocalVideoStatList();
            localVideoStats.clear();
        }
    }

    /**
     * 保存远端视频状态
     *
     * @param stats
     */
    public void saveRemoteVideoStat(IRtcEngineEventHandler.RemoteVideoStats stats) {
        VideoReport.VideoStats statInfo = new VideoReport.VideoStats();
        statInfo.timeStamp = System.currentTimeMillis() / 1000L;
        statInfo.delay = stats.delay;
        statInfo.receivedBitrate = stats.receivedBitrate;
        statInfo.decoderOutputFrameRate = stats.decoderOutputFrameRate;
        statInfo.rendererOutputFrameRate = stats.rendererOutputFrameRate;
        statInfo.packetLossRate = stats.packetLossRate;
        statInfo.totalFrozenTime = stats.totalFrozenTime;
        statInfo.frozenRate = stats.frozenRate;
        statInfo.uid = stats.uid;
        statInfo.width = stats.width;
        statInfo.height = stats.height;
        statInfo.rxStreamType = stats.rxStreamType;
        remoteVideoStats.add(statInfo);
        int packSize = getCheckPackCountLimit();
        // Same batching rule as the local stats: report the full list, then clear it.
        if (remoteVideoStats.size() >= packSize) {
            reportRemoteVideoStatList();
            remoteVideoStats.clear();
        }
    }

    public void saveNetQuality(Context context, int uid, int txQuality, int rxQuality) {
        NetQuality netQuality = new NetQuality();
        netQuality.time = System.currentTimeMillis();
        netQuality.uid = uid;
        netQuality.txQuality = txQuality;
        netQuality.rxQuality = rxQuality;

        // These samples are never sent from this class; the list is only emptied when an RtcStats
        // batch is flushed.
        netQualities.add(netQuality);
        // The aux values are 0, so the averages are just the trimmed rx and tx means. With the
        // window of 5 from setReportStatInterval, the fifth call returns true and the alarm check
        // runs. startCounter then empties the windows for the next five samples.
        if (counter.checkCounter(rxQuality, txQuality, 0, 0)) {
            reportNetworkState(context);
            counter.startCounter();
        }

    }

    /**
     * 保存rtc状态
     *
     * @param stats     rtc状态信息
     * @param channelId 频道id
     * @param uid       用户id
     */
    public void saveRtcStats(Context context, IRtcEngineEventHandler.RtcStats stats, String channelId, String uid) {

        SystemStatsEnvelope.SystemStats channelInfo = new SystemStatsEnvelope.SystemStats();
        channelInfo.timeStamp = System.currentTimeMillis() / 1000L;
        channelInfo.users = stats.users;
        channelInfo.totalDuration = stats.totalDuration;
        channelInfo.txBytes = stats.txBytes;
        channelInfo.rxBytes = stats.rxBytes;
        channelInfo.txKBitRate = stats.txKBitRate;
        channelInfo.rxKBitRate = stats.rxKBitRate;
        channelInfo.txAudioKBitRate = stats.txAudioKBitRate;
        channelInfo.rxAudioKBitRate = stats.rxAudioKBitRate;
        channelInfo.txVideoKBitRate = stats.txVideoKBitRate;
        channelInfo.rxVideoKBitRate = stats.rxVideoKBitRate;
        channelInfo.cpuAppUsage = stats.cpuAppUsage;
        channelInfo.cpuTotalUsage = stats.cpuTotalUsage;
        rtcStats.add(channelInfo);
        int checkCountLimit = getCheckPackCountLimit();
        if (rtcStats.size() >= checkCountLimit) {
            reportRtcStatList();
            rtcStats.clear();
            // Network quality samples are cleared together with the RtcStats batch.
            netQualities.clear();
        }
    }


    public static void deleteOldFile() {

        try {
            String filePath = FileUtil.getLogBasePath(BaseApplication.getContext());
            File file = new File(filePath);
            if (!file.exists()) {
                return;
            }
            File[] files = file.listFiles();
            // listFiles returns null when the path is not a readable directory; the resulting
            // NullPointerException is swallowed below and nothing is deleted.
            for (int i = 0; i < files.length; i++) {
                File f = files[i];
                // Any file whose name contains RtcStat_ anywhere is removed, not only names
                // starting with it.
                if (f.getName().contains("RtcStat_")) {
                    f.delete();
                }
            }

        } catch (NullPointerException e) {

        }

    }

    public void reportRtcStatList() {
        // An effective interval of 0 or less, such as a raw value of 0 or 1, disables sending; the
        // caller still clears the list.
        if (getReportStatInterval() <= 0) {
            return;
        }
        SystemStatsEnvelope rtcMsg = EventFactory.createChannelState(rtcStats);
        sender.send(rtcMsg);
    }

    public void reportLocalVideoStatList() {
        if (getReportStatInterval() <= 0) {
            return;
        }
        BitrateReport videMsg = EventFactory.createLocalVideoState(localVideoStats);
        sender.send(videMsg);
    }

    public void reportRemoteVideoStatList() {
        if (getReportStatInterval() <= 0) {
            return;
        }
        VideoReport videMsg = EventFactory.createRemoteVideoState(remoteVideoStats);
        sender.send(videMsg);
    }

    /**
     * The batch size equals the effective interval, falling back to 150 when that is 0 or less.
     * Example: a raw interval of 10 gives batches of 5 samples.
     */
    public int getCheckPackCountLimit() {
        int interval = getReportStatInterval();
        if (interval <= 0) {
            interval = 150;
        }
        return interval;
    }

    public int getReportStatInterval() {
        // Integer halving: a raw 10 gives 5, 3 gives 1 and 1 gives 0.
        return reportStatInterval / 2;
    }

    public void setReportStatInterval(int reportStatInterval) {
        this.reportStatInterval = reportStatInterval;
        // Each call replaces the counter with a fresh running one over 5 samples, discarding any
        // partly filled window.
        counter = new NetworkQualityCounter(5);
        counter.startCounter();
    }

    public void reportNetworkState(Context context) {

        int tx = counter.getTxAvg();
        int rx = counter.getRxAvg();

        // Rules come from the stat_rule preference as a JSON array of NetworkStateModel; the
        // default "[]" parses to an empty list, so no range matches.
        String ruleModel = (String) PreferenceUtils.get(context, "stat_rule", "[]");
        Type type = new TypeToken<List<NetworkStateModel>>() {
        }.getType();
        List<NetworkStateModel> models = new Gson().fromJson(ruleModel, type);

        // Only the tx average is rated, against rules with mode "21". Because isInRange tests
        // equality, a match means tipLevel equals tx. Example: tx samples 1, 4, 4, 5, 6 average
        // (20 - 6 - 1) / 3 = 4, so a mode "21" range with level 4 yields tipLevel 4 and an alarm.
        NetworkStateModel.NetworkStatRange range = NetworkStateModel.getMatchRange("21", tx, models);
        int tipLevel = range != null ? range.getLevel() : 0;

        // No match gives 0, so only levels above 3 produce an alarm, which carries both averages.
        if (tipLevel <= 3) {
            //网络情况可以接受,暂时不上报
            return;
        }

        NetworkBadReport alarmMessage = EventFactory.createNetworkStateAlarm(tx, rx, tipLevel);
        sender.send(alarmMessage);
    }

    /**
     * Delegates to the counter; like startCounter and stopCounter it needs setReportStatInterval
     * to have run first.
     */
    public boolean checkCounter(int rx, int tx, int rxAux, int txAux) {
        return counter.checkCounter(rx, tx, rxAux, txAux);
    }

    public void startCounter(){
        counter.startCounter();
    }
    public void stopCounter(){
        counter.stopCounter();
    }
}
