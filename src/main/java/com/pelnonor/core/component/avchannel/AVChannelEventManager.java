/*
 * Receives AVChannelApi callbacks from the engine and turns them into component actions, error
 * broadcasts and ClassroomStatReporter alarms. Create and join failures and abnormal kick-outs
 * broadcast an ERROR message built by ErrorMessage, while user join/leave and decoded remote video
 * drive the component's view methods. One instance is made per component in onInit and passed to
 * the engine, so every callback reaches that component.
 */
package com.pelnonor.core.component.avchannel;

import android.Manifest;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.orhanobut.logger.Logger;
import com.pelnonor.core.component.avchannel.api.AVChannelApi;
import com.pelnonor.core.component.core.CMessage;
import com.pelnonor.core.component.core.ComponentMessenger;
import com.pelnonor.core.component.core.message.ErrorMessage;
import com.pelnonor.core.messaging.ClassroomStatReporter;
import com.pelnonor.core.messaging.EventFactory;

import java.util.HashMap;
import java.util.Map;

public class AVChannelEventManager implements AVChannelApi.AVChannelListener {

    private AVChannelComponent component;

    public AVChannelEventManager(AVChannelComponent component) {
        this.component = component;
    }

    @Override
    public void onCreateAVChannelSuccess() {
        Logger.t(AVChannelEventManager.class.getSimpleName()).d( "onCreateAVChannelSuccess");
        component.initCameraView();//初始化视图（控制容器中的View合理地切换）
        // Runs after view setup; it only reports missing permissions as alarms and requests none.
        checkPermissions();
    }

    @Override
    public void onCreateAVChannelFailure() {
        Logger.t(AVChannelEventManager.class.getSimpleName()).d("onCreateAVChannelFailure");
        Map<String, Object> data = new HashMap<>();
        // Sent with broadcast, not the broadcastAsync the component uses for remote updates, and
        // with no result callback.
        data.put("component_message", ErrorMessage.build(309, 2000));
        ComponentMessenger.broadcast(CMessage.MessageType.ERROR, data);
    }

    @Override
    public void onJoinAVChannelSuccess() {
        Logger.t(AVChannelEventManager.class.getSimpleName()).d("onJoinAVChannelSuccess");
    }

    @Override
    public void onJoinAVChannelFailure() {
        Logger.t(AVChannelEventManager.class.getSimpleName()).d("onJoinAVChannelFailure");
        Map<String, Object> data = new HashMap<>();
        data.put("component_message", ErrorMessage.build(310, 2000));
        ComponentMessenger.broadcast(CMessage.MessageType.ERROR, data);
    }

    @Override
    public void onUserJoinAVChannel(String userAccount, boolean videoAvailable) {
        Logger.t(AVChannelEventManager.class.getSimpleName()).d("onUserJoinAVChannel:%s,%s", userAccount, videoAvailable ? "hasVideo" : "noVideo");
        ClassroomStatReporter.getInstance().send(EventFactory.createUserEnterAvAlarm(true));
        component.showUserJoinRemind();
    }

    @Override
    public void onUserLeaveAVChannel(String userAccount) {
        Logger.t(AVChannelEventManager.class.getSimpleName()).d("onUserLeaveAVChannel:%s", userAccount);
        // The remote view goes offline before the alarm is sent and the leave prompt is shown.
        component.offlineRemoteCamera();
        ClassroomStatReporter.getInstance().send(EventFactory.createUserEnterAvAlarm(false));
        component.showUserLeaveRemind();
    }

    @Override
    public void onAVChannelKickOut(boolean normal) {
        Logger.t(AVChannelEventManager.class.getSimpleName()).d("onAVChannelKickOut");
        // A normal kick-out only raises UI event 233; any other kick-out sends an alarm and
        // broadcasts an error.
        if(normal){
            ComponentMessenger.sendUiEvent(233);
        } else {
            ClassroomStatReporter.getInstance().send(EventFactory.createKickOutAlarm());
            Map<String, Object> data = new HashMap<>();
            data.put("component_message", ErrorMessage.build(311, 2001));
            ComponentMessenger.broadcast(CMessage.MessageType.ERROR, data);
        }
    }
    @Override
    public void onLeaveAVChannel() {
        Logger.t(AVChannelEventManager.class.getSimpleName()).d("onLeaveAVChannel");
    }

    @Override
    public boolean isUserIdAvailable(String userId){
        // The engine asks whether a user may be admitted; the answer comes from the component's
        // static allowed-user lists.
        return component.isUserIdAvailable(userId);
    }

    @Override
    public void onRemoteVideoDecoded() {
        Logger.t(AVChannelEventManager.class.getSimpleName()).d("onRemoteVideoDecoded");
        component.bindRemoteCamera();
    }

    private void checkPermissions(){

        // Needs the component's activity, which clearReady sets to null.
        if (ContextCompat.checkSelfPermission(component.getContext(), Manifest.permission.CAMERA) !=
                PackageManager.PERMISSION_GRANTED ) {
            ClassroomStatReporter.getInstance().send(EventFactory.createCameraPermissionAlarm());

        }
        if (ContextCompat.checkSelfPermission(component.getContext(), Manifest.permission.RECORD_AUDIO) !=
                PackageManager.PERMISSION_GRANTED) {
            ClassroomStatReporter.getInstance().send(EventFactory.createMicPermissionAlarm());
        }
    }

}
