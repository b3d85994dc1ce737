/*
 * Builds report envelopes for classroom statistics and alarms. Each public builder creates an
 * empty report subtype and passes it through init, which stamps shared device, user, room and
 * session metadata read from preferences and ClassroomStatReporter. The builder then sets the data
 * list, either to one converted element per stats entry or to a single event item from buildEvent
 * or buildNetworkBadEvent. The two transport-stats builders differ: they return a bare
 * DelayLossAlarm that is not wrapped in a report and not passed through init.
 */
package com.pelnonor.core.messaging;

import android.content.Context;
import android.os.Build;

import com.pelnonor.core.base.BaseApplication;
import com.pelnonor.core.component.avchannel.StatusController;
import com.pelnonor.core.report.model.ReportBase;
import com.pelnonor.core.messaging.model.AlarmItem;
import com.pelnonor.core.messaging.model.AlarmReport;
import com.pelnonor.core.messaging.model.DelayLossAlarm;
import com.pelnonor.core.messaging.model.NetworkBadAlarm;
import com.pelnonor.core.messaging.model.NetworkBadReport;
import com.pelnonor.core.messaging.model.StateAlarm;
import com.pelnonor.core.stat.report.media.BitrateReport;
import com.pelnonor.core.stat.report.media.SystemStatsEnvelope;
import com.pelnonor.core.stat.report.media.VideoReport;
import com.pelnonor.core.util.LogFiles;
import com.pelnonor.core.util.NetworkUtil;
import com.pelnonor.core.util.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 事件生产工厂
 */

public class EventFactory {

	/**
	 * Read once when the class is first initialized and never refreshed, so every preference, user
	 * id and network lookup below uses whatever getContext returned at that moment.
	 */
	private static Context context = BaseApplication.getContext();

	/**
	 * 创建本地视频状态事件
	 */
	public static BitrateReport createLocalVideoState(List<BitrateReport.BitrateStats> statsList) {
		// Each stats entry is converted in input order, so an empty statsList yields a report with
		// an empty data list; statsList must not be null because the loop dereferences it.
		List dataList = new ArrayList<>();
		for (BitrateReport.BitrateStats bitrateStats : statsList) {
			dataList.add(bitrateStats.convert());
		}
		// init returns the very object passed in, which is why the cast back to BitrateReport
		// holds; metadata is stamped before the data list is attached.
		BitrateReport bitrateReport = (BitrateReport) init(new BitrateReport());
		bitrateReport.data = dataList;
		return bitrateReport;
	}

	/**
	 * 创建远端视频状态事件
	 */
	public static VideoReport createRemoteVideoState(List<VideoReport.VideoStats> statsList) {
		// Same pattern as createLocalVideoState: one converted element per entry, then metadata
		// via init.
		List dataList = new ArrayList<>();
		for (VideoReport.VideoStats videoStats : statsList) {
			dataList.add(videoStats.convert());
		}
		VideoReport videoReport = (VideoReport) init(new VideoReport());
		videoReport.data = dataList;
		return videoReport;
	}

	/**
	 * 创建通道状态事件
	 */
	public static SystemStatsEnvelope createChannelState(List<SystemStatsEnvelope.SystemStats> statsList) {
		List dataList = new ArrayList<>();
		for (SystemStatsEnvelope.SystemStats systemStats : statsList) {
			dataList.add(systemStats.convert());
		}
		SystemStatsEnvelope systemStatsEnvelope = (SystemStatsEnvelope) init(new SystemStatsEnvelope());
		systemStatsEnvelope.data = dataList;
		return systemStatsEnvelope;
	}

	/**
	 * 创建视频模式状态事件
	 */
	public static AlarmReport createVideoModeAlarm(StatusController.VideoMode mode) {
		// Single-alarm envelopes built here hold a one-element list; the mode text comes from
		// describeVideoMode, which gives an empty description for any unlisted mode.
		AlarmReport alarmEnvelope = (AlarmReport) init(new AlarmReport());
		alarmEnvelope.data = new ArrayList<>();
		alarmEnvelope.data.add(buildEvent("switchVideoMode", describeVideoMode(mode), 1));
		return alarmEnvelope;
	}

	/**
	 * 创建摄像头权限告警事件
	 */
	public static AlarmReport createCameraPermissionAlarm() {
		AlarmReport alarmEnvelope = (AlarmReport) init(new AlarmReport());
		alarmEnvelope.data = new ArrayList<>();
		// Permission alarms use level 3, the same value the data- and AV-channel error builders
		// use, while their warning builders use 2.
		alarmEnvelope.data.add(buildEvent("permission", "摄像头权限关闭", 3));
		return alarmEnvelope;
	}

	/**
	 * 创建麦克风权限告警事件
	 */
	public static AlarmReport createMicPermissionAlarm() {
		AlarmReport alarmEnvelope = (AlarmReport) init(new AlarmReport());
		alarmEnvelope.data = new ArrayList<>();
		alarmEnvelope.data.add(buildEvent("permission", "麦克风权限关闭", 3));
		return alarmEnvelope;
	}

	/**
	 * 创建网络状态事件
	 */
	public static NetworkBadReport createNetworkStateAlarm(int txquality, int rxquality, int
			netstat) {
		// The quality values and netstat are stored unchanged; the fixed event name, description
		// and level 2 come from buildNetworkBadEvent.
		NetworkBadReport alarmEnvelope = (NetworkBadReport) init(new NetworkBadReport());
		alarmEnvelope.data = new ArrayList<>();
		alarmEnvelope.data.add(buildNetworkBadEvent(txquality, rxquality, netstat));
		return alarmEnvelope;
	}

	/**
	 * 创建用户重复登录被踢事件
	 */
	public static AlarmReport createKickOutAlarm() {
		AlarmReport alarmEnvelope = (AlarmReport) init(new AlarmReport());
		alarmEnvelope.data = new ArrayList<>();
		alarmEnvelope.data.add(buildEvent("userKicked", "用户重复登录被踢出", 1));
		return alarmEnvelope;
	}

	/**
	 * 创建用户切入后台/进入前台事件
	 */
	public static AlarmReport createAppBackgroundAlarm(boolean isBackground) {
		AlarmReport alarmEnvelope = (AlarmReport) init(new AlarmReport());
		alarmEnvelope.data = new ArrayList<>();
		// The flag selects both the event name and its level: background is reported at level 2,
		// foreground at level 1.
		if (isBackground) {
			alarmEnvelope.data.add(buildEvent("userEnterBackground", "用户切入后台", 2));
		} else {
			alarmEnvelope.data.add(buildEvent("userEnterForeground", "用户进入前台", 1));
		}

		return alarmEnvelope;
	}

	/**
	 * 创建用户加入音视频通道事件
	 */
	public static AlarmReport createUserEnterAvAlarm(boolean isEnter) {
		AlarmReport alarmEnvelope = (AlarmReport) init(new AlarmReport());
		alarmEnvelope.data = new ArrayList<>();
		// Leaving is reported at level 2, joining at level 1.
		if (isEnter) {
			alarmEnvelope.data.add(buildEvent("userEnterAVChannel", "远端用户加入媒体通道", 1));
		} else {
			alarmEnvelope.data.add(buildEvent("userLeaveAVChannel", "远端用户离开媒体通道", 2));
		}
		return alarmEnvelope;
	}

	/**
	 * 创建用户退出教室事件
	 */
	public static AlarmReport createUserQuitAlarm() {
		AlarmReport alarmEnvelope = (AlarmReport) init(new AlarmReport());
		alarmEnvelope.data = new ArrayList<>();
		alarmEnvelope.data.add(buildEvent("userQuitClassroom", "用户手动退出教室", 1));
		return alarmEnvelope;
	}

	/**
	 * 数据通道异常事件
	 */
	public static AlarmReport createDataChannelErrorAlarm(String desc) {
		// desc is stored as given, so a null desc produces an item with a null description.
		AlarmReport alarmEnvelope = (AlarmReport) init(new AlarmReport());
		alarmEnvelope.data = new ArrayList<>();
		alarmEnvelope.data.add(buildEvent("dataChannelError", desc, 3));
		return alarmEnvelope;
	}

	/**
	 * 数据通道告警异常事件
	 */
	public static AlarmReport createDataChannelWarningAlarm(String desc) {
		AlarmReport alarmEnvelope = (AlarmReport) init(new AlarmReport());
		alarmEnvelope.data = new ArrayList<>();
		alarmEnvelope.data.add(buildEvent("dataChannelWarning", desc, 2));
		return alarmEnvelope;
	}

	/**
	 * 数据通道鉴权事件
	 */
	public static AlarmReport createDataChannelAuthAlarm() {
		AlarmReport alarmEnvelope = (AlarmReport) init(new AlarmReport());
		alarmEnvelope.data = new ArrayList<>();
		// Fixed description text; the auth and connect builders take no caller detail.
		alarmEnvelope.data.add(buildEvent("dataChannelAuth", "auth success", 1));
		return alarmEnvelope;
	}

	/**
	 * 数据通道连接事件
	 */
	public static AlarmReport createDataChannelConnectAlarm() {
		AlarmReport alarmEnvelope = (AlarmReport) init(new AlarmReport());
		alarmEnvelope.data = new ArrayList<>();
		alarmEnvelope.data.add(buildEvent("dataChannelConnect", "auth connect", 1));
		return alarmEnvelope;
	}

	/**
	 * 音视频通道告警事件
	 */
	public static AlarmReport createAVChannelWarningAlarm(String desc) {
		AlarmReport alarmEnvelope = (AlarmReport) init(new AlarmReport());
		alarmEnvelope.data = new ArrayList<>();
		alarmEnvelope.data.add(buildEvent("avChannelWarning", desc, 2));
		return alarmEnvelope;
	}

	/**
	 * 音视频通道异常事件
	 */
	public static AlarmReport createAVChannelErrorAlarm(String desc) {
		AlarmReport alarmEnvelope = (AlarmReport) init(new AlarmReport());
		alarmEnvelope.data = new ArrayList<>();
		alarmEnvelope.data.add(buildEvent("avChannelError", desc, 3));
		return alarmEnvelope;
	}

	/**
	 * 远端视频状态事件
	 */
	public static AlarmReport createRemoteVideoStateChanged(int currentState) {
		// Unlike buildEvent items, this StateAlarm gets level 0 and is not assigned a desc; the
		// state integer is stored as given.
		StateAlarm stateAlarm = new StateAlarm();
		stateAlarm.event = "remoteVideoStateChanged";
		stateAlarm.level = 0;
		stateAlarm.timeStamp = System.currentTimeMillis() / 1000;
		stateAlarm.state = currentState;
		AlarmReport alarmEnvelope = (AlarmReport) init(new AlarmReport());
		alarmEnvelope.data = new ArrayList<>();
		alarmEnvelope.data.add(stateAlarm);
		return alarmEnvelope;
	}

	/**
	 * 远端视频传输指标
	 */
	public static DelayLossAlarm createRemoteVideoTransportStats(int currentDelay, int
			currentLoss) {
		// Not passed through init and not wrapped in a report, so no device, user or room metadata
		// is stamped; the caller receives the item itself.
		DelayLossAlarm remoteDelayLossAlarm = new DelayLossAlarm();
		remoteDelayLossAlarm.event = "remoteVideoTransportStats";
		remoteDelayLossAlarm.level = 0;
		remoteDelayLossAlarm.timeStamp = System.currentTimeMillis() / 1000;
		remoteDelayLossAlarm.delay = currentDelay;
		remoteDelayLossAlarm.lost = currentLoss;
		return remoteDelayLossAlarm;
	}

	/**
	 * 远端音频传输指标
	 */
	public static DelayLossAlarm createRemoteAudioTransportStats(int currentDelay, int currentLoss) {
		// Same shape as the video variant; only the event name differs.
		DelayLossAlarm remoteDelayLossAlarm = new DelayLossAlarm();
		remoteDelayLossAlarm.event = "remoteAudioTransportStats";
		remoteDelayLossAlarm.level = 0;
		remoteDelayLossAlarm.timeStamp = System.currentTimeMillis() / 1000;
		remoteDelayLossAlarm.delay = currentDelay;
		remoteDelayLossAlarm.lost = currentLoss;
		return remoteDelayLossAlarm;
	}

	/**
	 * 创建网络质量事件
	 */
	private static NetworkBadAlarm buildNetworkBadEvent(int txquality, int rxquality, int
			netstat) {
		NetworkBadAlarm alarmEvent = new NetworkBadAlarm();
		alarmEvent.event = "networkbad";
		alarmEvent.desc = "网络变差";
		alarmEvent.level = 2;
		alarmEvent.timeStamp = System.currentTimeMillis() / 1000;
		alarmEvent.txAvg = txquality;
		alarmEvent.rxAvg = rxquality;
		alarmEvent.netstat = netstat;
		return alarmEvent;
	}

	/**
	 * Returns null for null input, otherwise the same object with its metadata fields overwritten;
	 * every builder in this class passes a fresh report, so the null branch is not reached from
	 * here.
	 */
	public static ReportBase init(ReportBase data) {
		if (data == null) {
			return null;
		}

		data.platform = ReportBase.PLATFORM;
		data.ver = ReportBase.VERSION;
		data.sysVer = Build.VERSION.RELEASE;
		data.development = Build.MODEL;
		data.manufacture = Build.MANUFACTURER;
		data.appVer = (String) PreferenceUtils.get(context, "app_version", "");
		data.appChannel = (String) PreferenceUtils.get(context, "app_channel", "");
		// room_id is stored as an Integer; when the key is absent the default 0 gives roomId "0".
		data.roomId = String.valueOf(((Integer) PreferenceUtils.get(context, "room_id", Integer.valueOf(0))).intValue());
		// user_role defaults to true, so with no stored role the report is tagged "t" and the
		// teacher uid is looked up.
		data.role = isTeacherRole() ? "t" : "s";
		data.uid = LogFiles.getUserId(context, isTeacherRole());
		data.network = NetworkUtil.getCurrentNetworkType(context);
		// Session times and both parameter maps are read from the ClassroomStatReporter singleton
		// at build time, so each report reflects the state when it was created.
		data.startTime = ClassroomStatReporter.getInstance().getStartTime();
		data.endTime = ClassroomStatReporter.getInstance().getEndTime();
		data.infoParams = ClassroomStatReporter.getInstance().getClassInfoMap(context);
		data.rtsParams = ClassroomStatReporter.getInstance().getRtsInfoMap();
		return data;
	}

	private static AlarmItem buildEvent(String event, String desc, int level) {
		AlarmItem alarmEvent = new AlarmItem();
		alarmEvent.event = event;
		alarmEvent.desc = desc;
		alarmEvent.level = level;
		// Seconds since the epoch, truncated by integer division: 12345 ms becomes 12.
		alarmEvent.timeStamp = System.currentTimeMillis() / 1000;
		return alarmEvent;
	}

	private static String describeVideoMode(StatusController.VideoMode mode) {
		// A null mode would throw NullPointerException at the switch; any enum constant not listed
		// yields an empty string.
		switch (mode) {
			case allVideo:
				return "双向视频";
			case onlyStudentVideo:
				return "只看学生";
			case onlyTeacherVideo:
				return "只看老师";
			default:
				return "";
		}
	}

	private static boolean isTeacherRole() {
		// Unboxes the stored Boolean; the default of true makes an unset role count as teacher.
		return (Boolean) PreferenceUtils.get(context, "user_role", true);
	}
}
