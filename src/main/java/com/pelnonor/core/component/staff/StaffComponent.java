/*
 * Drives a shared score view and its drawings. The static send helpers pack UI commands into
 * CMessages addressed to this component by its simple class name, and handleMessage later
 * dispatches them. Incoming messages are handled in one of two id spaces: bus message types from
 * messageTypes (remote sync, page changes, image sync, peer presence, local sync control) or the
 * local Services ids. Doodle payloads are parsed from JSON into DoodleModel lists and handed to
 * the StaffContainerFragment, and acknowledgements go back through AckSender. A local sync runs
 * from LOCAL_SYNC_START to completion or timeout; in that window syncReady is false and incoming
 * doodles collect in pendingDoodles. The fragment only exists after a STAFF command with is_reset
 * true, and most handlers use it without a null check, so that command must come first.
 */
package com.pelnonor.core.component.staff;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.orhanobut.logger.Logger;
import com.pelnonor.core.component.core.CMessage;
import com.pelnonor.core.component.core.ComponentResult;
import com.pelnonor.core.component.core.BaseComponent;
import com.pelnonor.core.component.core.ComponentMessenger;
import com.pelnonor.core.component.core.message.MessageBase;
import com.pelnonor.core.component.core.message.MessageEnvelope;
import com.pelnonor.core.component.core.send.AckSender;
import com.pelnonor.core.component.staff.doodle.doodleview.DoodleSender;
import com.pelnonor.core.component.staff.doodle.model.DoodleModel;
import com.pelnonor.core.component.staff.message.ImageLabelMessage;
import com.pelnonor.core.component.staff.message.PageMessage;
import com.pelnonor.core.component.staff.staff.ui.StaffContainerFragment;
import com.pelnonor.core.model.MusicListModel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One instance per activity. readOnly only blocks starting a sync from the server (see canSync);
 * every other command is still handled.
 */
public class StaffComponent extends BaseComponent {

    // Local service ids handled by this component
    private enum Services {
        /**
         * UNKNOWN is returned by valueOf(int) for any id not listed, and processServiceMessage
         * logs it in its default branch.
         */
        UNKNOWN(-1),
        STAFF(1000),
        PEN(1001),
        REVOKE(1002),
        CLEAR_ALL(1003),
        UPLOAD_STAFF(1004),
        SYNC_DOODLE_FROM_SERVER(1005),
        LABEL(1006),
        LABEL_VISIBLE(1007),
        LABEL_DEL(1008),
        LABEL_CLOSE(1009),
        ERASER(1010),
        LABEL_MOVE(1011),
        SWITCH_WHITE_BOARD(1012);
        private int value;

        Services(int value) {
            this.value = value;
        }

        /**
         * Overloads the enum's built-in valueOf(String) with a linear scan over the ids. For
         * example, 1005 gives SYNC_DOODLE_FROM_SERVER and 999 gives UNKNOWN.
         */
        public static Services valueOf(int value) {
            for (Services s : values()) {
                if (s.value() == value) {
                    return s;
                }
            }
            return UNKNOWN;
        }

        public int value() {
            return value;
        }
    }


    /**
     * Null until a STAFF message with is_reset true runs setUpStaffView. The bus and service
     * handlers dereference it directly.
     */
    private StaffContainerFragment staffFragment;
    /**
     * Held weakly so the component does not keep the activity alive. It is only read when the
     * fragment is first attached.
     */
    private WeakReference<AppCompatActivity> activityRef;
    /**
     * Buffer for doodles received while syncReady is false. It is handed to the fragment on sync
     * completion and emptied then, and also in clearReady and onReset.
     */
    private List<DoodleModel> pendingDoodles = new CopyOnWriteArrayList<>();
    /**
     * True means parsed doodles go straight to the fragment. False from LOCAL_SYNC_START until
     * REMOTE_USER_SYNC_REQ_COMPLETED, LOCAL_SYNC_COMPLETE, LOCAL_SYNC_TIMEOUT or onReset. It also
     * gates canSync and the extra UI event on peer join.
     */
    private boolean syncReady = true;
    private boolean readOnly;
    /**
     * Returned by getMessageTypes. These are the bus message types that processServiceMessage's
     * first switch dispatches on.
     */
    private List<Integer> messageTypes = Arrays.asList(CMessage.MessageType.REMOTE_USER_SYNC_REQ.value(),
            CMessage.MessageType.REMOTE_USER_SYNC_REQ_COMPLETED.value(),
            CMessage.MessageType.SYNC_STAFF_DOODLE.value(),
            CMessage.MessageType.STAFF_PAGE_CHANGED.value(),
            CMessage.MessageType.SYNC_STAFF_IMAGES.value(),
            CMessage.MessageType.SYNC_STAFF_IMAGES_FROM_SERVER.value(),
            CMessage.MessageType.LOCAL_SYNC_START.value(),
            CMessage.MessageType.LOCAL_SYNC_COMPLETE.value(),
            CMessage.MessageType.LOCAL_SYNC_TIMEOUT.value(),
            CMessage.MessageType.PEER_USER_JOIN.value(),
            CMessage.MessageType.PEER_USER_LEAVE.value(),
            CMessage.MessageType.LABEL_DEL.value()
    );
    /**
     * Empty means no local sync start is waiting for an answer. Otherwise it holds the
     * LOCAL_SYNC_START message id, so that clearReady can send its result exactly once and then
     * blank it.
     */
    private String syncStartMessageId = "";
    /**
     * Static, so it is shared by every instance. It is set by PEER_USER_JOIN and cleared by
     * PEER_USER_LEAVE, onReset and onDestroy. While it is false, failed page-change acks are
     * ignored.
     */
    private static boolean peerJoined;
    /**
     * Taken from the STAFF command and passed to sendSyncDoodle when a remote sync request is
     * answered.
     */
    private String userName;

    public StaffComponent(AppCompatActivity context, boolean readOnly) {
        this.activityRef = new WeakReference<>(context);
        this.readOnly = readOnly;
    }

    /**
     * The param keys must match the reads in the STAFF branch. isSingle travels under
     * "can_scroll". isFirst true builds and attaches a new fragment in containerId; false only
     * replaces the adapter data of the existing fragment. staffModels must be an ArrayList,
     * because setUpStaffView casts it.
     */
    public static void sendStaffUIMessage(List<MusicListModel.TunesModel> staffModels, boolean isFirst,
                                          int containerId, String userName, boolean isSingle) {
        CMessage message = ComponentMessenger.obtainMessage(StaffComponent.class.getSimpleName());
        message.setService(Services.STAFF.value);
        message.addParam("staff_list", staffModels);
        message.addParam("is_reset", isFirst);
        message.addParam("staff_container", containerId);
        message.addParam("user_name", userName);
        message.addParam("can_scroll",isSingle);
        ComponentMessenger.send(message);
    }

    /**
     * Sends the PEN command to this component, which toggles the fragment's pen mode. The other
     * boolean helpers below follow the same pattern, each with its own key.
     */
    public static void sendOpenPenMessage(boolean isOpen) {
        CMessage message = ComponentMessenger.obtainMessage(StaffComponent.class.getSimpleName());
        message.setService(Services.PEN.value);
        message.addParam("open_pen", isOpen);
        ComponentMessenger.send(message);
    }

    public static void sendSwitchWhiteBoardMessage(boolean isOpen) {
        CMessage message = ComponentMessenger.obtainMessage(StaffComponent.class.getSimpleName());
        message.setService(Services.SWITCH_WHITE_BOARD.value);
        message.addParam("switch_board", isOpen);
        ComponentMessenger.send(message);
    }

    public static void sendLabelCloseMessage(boolean isOpen) {
        CMessage message = ComponentMessenger.obtainMessage(StaffComponent.class.getSimpleName());
        message.setService(Services.LABEL_CLOSE.value);
        message.addParam("label_close", isOpen);
        ComponentMessenger.send(message);
    }

    /**
     * The current picture id is read at call time and sent with the local REVOKE command. The
     * revoke doodle then goes to peers through DoodleSender, so the local and remote undo target
     * the same picture.
     */
    public static void sendRevokeMessage() {
        CMessage message = ComponentMessenger.obtainMessage(StaffComponent.class.getSimpleName());
        message.setService(Services.REVOKE.value);
        message.addParam("image_id", DoodleSender.getInstance().getCurrentPicId());
        ComponentMessenger.send(message);
        DoodleSender.getInstance().sendRevokeDoodle();
    }

    /**
     * Same pattern as sendRevokeMessage: a local CLEAR_ALL command for the current picture, then
     * the clear-all doodle is sent through DoodleSender.
     */
    public static void sendClearAllPenMessage() {
        CMessage message = ComponentMessenger.obtainMessage(StaffComponent.class.getSimpleName());
        message.setService(Services.CLEAR_ALL.value);
        message.addParam("image_id", DoodleSender.getInstance().getCurrentPicId());
        ComponentMessenger.send(message);
        DoodleSender.getInstance().sendClearAllPenDoodle();
    }

    /**
     * Broadcasts the page to remote peers and waits up to 5000 ms for a result. isSyncRequest is
     * true when the call answers a remote sync request, so a failure there raises no UI event.
     */
    public static void sendPageChangedToRemote(int pageIndex, boolean isSyncRequest) {
        PageMessage message = PageMessage.build(pageIndex, isSyncRequest);
        Map<String, Object> params = new HashMap<>();
        params.put("component_message", message);
        ComponentMessenger.broadcastAsync(CMessage.MessageType.REMOTE, params,
                result -> handleRemotePageAck(isSyncRequest, result), 5000L);
    }

    /**
     * A failure is reported only when a peer has joined and the call was not a sync request. For
     * example, peerJoined true, isSuccess false and isSyncRequest false sends UI event 207; any
     * success, or peerJoined false, does nothing.
     */
    private static void handleRemotePageAck(boolean isSyncRequest, ComponentResult result) {
        if (!peerJoined) {
            return;
        }
        if (!result.isSuccess && !isSyncRequest) {
            ComponentMessenger.sendUiEvent(207);
            Logger.t(StaffComponent.class.getSimpleName()).d("sendPageChangedToRemote->%s", "换页失败");
        }
    }

    public static void sendUploadStaffMessage(int roomId) {
        CMessage message = ComponentMessenger.obtainMessage(StaffComponent.class.getSimpleName());
        message.setService(Services.UPLOAD_STAFF.value);
        message.addParam("room_id", roomId);
        ComponentMessenger.send(message);
    }

    public static void sendSyncDoodleMessage() {
        CMessage message = ComponentMessenger.obtainMessage(StaffComponent.class.getSimpleName());
        message.setService(Services.SYNC_DOODLE_FROM_SERVER.value);
        ComponentMessenger.send(message);
    }

    public static void sendCreateLabelMessage(float x, float y, int labelIndex) {
        CMessage message = ComponentMessenger.obtainMessage(StaffComponent.class.getSimpleName());
        message.setService(Services.LABEL.value);
        message.addParam("label_x", x);
        message.addParam("label_y", y);
        message.addParam("label_index", labelIndex);
        ComponentMessenger.send(message);
    }

    public static void sendLabelVisible(boolean isVisible) {
        CMessage message = ComponentMessenger.obtainMessage(StaffComponent.class.getSimpleName());
        message.setService(Services.LABEL_VISIBLE.value);
        message.addParam("label_visible", isVisible);
        ComponentMessenger.send(message);
    }

    /**
     * The coordinates are in screen space; the LABEL_MOVE handler converts them to doodle-relative
     * fractions. With isSendRemote false the label is moved locally and not re-sent to peers.
     */
    public static void sendMoveLabelMessage(boolean isSendRemote, int picId, int labelIndex,
                                            long labelId, float x, float y) {
        CMessage message = ComponentMessenger.obtainMessage(StaffComponent.class.getSimpleName());
        message.setService(Services.LABEL_MOVE.value);
        message.addParam("is_send_remote", isSendRemote);
        message.addParam("label_x", x);
        message.addParam("label_x", x);
        message.addParam("label_y", y);
        message.addParam("label_index", labelIndex);
        message.addParam("pic_id", picId);
        message.addParam("label_id", labelId);
        ComponentMessenger.send(message);
    }

    /**
     * Broadcasts a 3011 label-delete message to remote peers without a callback, then deletes
     * locally at once, so the local removal does not wait on the remote side.
     */
    public static void sendRemoteDelLabelMessage(int picId, long labelId) {
        ImageLabelMessage imageLabelMessage = ImageLabelMessage.build(
                3011, picId, true, labelId);
        Map<String, Object> params = new HashMap<>();
        params.put("component_message", imageLabelMessage);
        ComponentMessenger.broadcastAsync(CMessage.MessageType.REMOTE, params);
        sendLocalLabelDelete(picId, labelId);
    }

    private static void sendLocalLabelDelete(int picId, long labelId) {
        CMessage message = ComponentMessenger.obtainMessage(StaffComponent.class.getSimpleName());
        message.setService(Services.LABEL_DEL.value);
        message.addParam("pic_id", picId);
        message.addParam("label_id", labelId);
        ComponentMessenger.send(message);
    }

    public static void sendOpenEraserMessage(boolean enable) {
        CMessage message = ComponentMessenger.obtainMessage(StaffComponent.class.getSimpleName());
        message.setService(Services.ERASER.value);
        message.addParam("eraser", enable);
        ComponentMessenger.send(message);
    }

    /**
     * All deliveries, whether bus types or local service ids, go through the same dispatcher.
     */
    @Override
    protected void handleMessage(CMessage message) {
        processServiceMessage(message);
    }

    @Override
    protected void onInit() {
    }

    /**
     * Returns the sync state to idle: no buffered doodles, ready, and no pending start id. The
     * fragment and userName are kept.
     */
    @Override
    protected void onReset() {
        Logger.t(StaffComponent.class.getSimpleName()).d("onReset");
        peerJoined = false;
        pendingDoodles.clear();
        syncReady = true;
        syncStartMessageId = "";
        setReady(true);
    }

    /**
     * Only the static peer flag is cleared. The fragment reference and sync fields stay as they
     * were.
     */
    @Override
    protected void onDestroy() {
        peerJoined = false;
    }

    @Override
    protected List<Integer> getMessageTypes() {
        return messageTypes;
    }

    @Override
    public String getName() {
        return StaffComponent.class.getSimpleName();
    }

    /**
     * CMessage.isMessage decides the id space. Bus message types are handled in the first switch,
     * which always returns, so the Services switch only sees local commands.
     */
    private void processServiceMessage(CMessage message) {
        final int rawService = message.getService();
        if (CMessage.isMessage(rawService)) {
            // The payload is read up front for every bus type. Only the doodle, page and image
            // cases use it.
            String msgData = (String) message.getParamItem("message_data");
            switch (CMessage.MessageType.valueOf(rawService)) {
                case REMOTE_USER_SYNC_REQ:
                    Logger.t(StaffComponent.class.getSimpleName()).d("processServiceAction->%s", "NIM_sync");
                    // The request's result is sent first. Then all staff doodles go out with
                    // userName, followed by the current page as a sync request and a 3009 status
                    // broadcast.
                    ComponentMessenger.sendResult(message.getMessageId(), true, "SYNC");
                    DoodleSender.getInstance().sendSyncDoodle(
                            staffFragment.getStaffModels(), userName);
                    sendPageChangedToRemote(staffFragment.getCurrentItemIndex(), true);
                    broadcastSyncStatus(3009);
                    break;
                case REMOTE_USER_SYNC_REQ_COMPLETED:
                case LOCAL_SYNC_COMPLETE:
                    Logger.t(StaffComponent.class.getSimpleName()).d("processServiceAction->%s", "syncComplete");
                    // clearReady runs before the flush. If a local sync start id is still pending
                    // (no doodle arrived since LOCAL_SYNC_START), it answers that start, empties
                    // the buffer and clears the fragment's doodles, so an empty list is flushed.
                    // Otherwise the buffered doodles are flushed.
                    clearReady();
                    Logger.t(StaffComponent.class.getSimpleName()).d("processServiceAction->%s[%d]", "syncComplete", pendingDoodles.size());
                    // A copy is passed so that clearing the buffer on the next line does not empty
                    // the list the fragment received.
                    staffFragment.syncDoodleData(new ArrayList<>(pendingDoodles));
                    pendingDoodles.clear();
                    // Ends the sync window, so later doodles go straight to the fragment. UI event
                    // 223 and a 3007 status broadcast follow.
                    syncReady = true;
                    ComponentMessenger.sendUiEvent(223);
                    broadcastSyncStatus(3007);
                    break;
                case SYNC_STAFF_DOODLE:
                    // The first doodle after LOCAL_SYNC_START answers that start and wipes the
                    // local drawings once. Because syncReady is still false, it and later doodles
                    // go to the buffer until completion.
                    clearReady();
                    // The numeric id selects the parser in parseDoodles. Ids it does not handle
                    // yield an empty list, which is still passed on.
                    int msgId = (int) message.getParamItem("message_id_key");
                    // While a local sync is running, doodles are buffered until it completes
                    if (syncReady) {
                        staffFragment.syncDoodleData(parseDoodles(msgId, msgData));
                    } else {
                        pendingDoodles.addAll(parseDoodles(msgId, msgData));
                    }
                    break;
                case STAFF_PAGE_CHANGED:
                    MessageEnvelope envelope = (MessageEnvelope) MessageEnvelope.parse(msgData, PageMessage.getType());
                    PageMessage pageInfo = (PageMessage) PageMessage.get(envelope);
                    // msgId 1003 is handled as a page change from a peer: it is acked with 2003
                    // unless the envelope is marked sync, and the fragment moves to pageNo. Any
                    // other id is passed to AckSender as the answer for a page message this side
                    // is waiting on.
                    if (pageInfo.msgId == 1003) {
                        if (!envelope.isSync()) {
                            AckSender.sendAckToRemote(2003,
                                    pageInfo.seq);
                        }
                        int pageIndex = pageInfo.pageNo;
                        staffFragment.changePage(pageIndex);
                        Logger.t(StaffComponent.class.getSimpleName()).d("processServiceAction->%s, page index->%d", "pageChange", pageIndex);
                    } else { //page ack
                        AckSender.sendResultForLocalWaiting(pageInfo.seq);
                    }
                    break;
                case SYNC_STAFF_IMAGES: {
                    MessageEnvelope envelopeImage = (MessageEnvelope) MessageEnvelope.parse(msgData, MessageBase.getType());
                    MessageBase msgImage = MessageBase.get(envelopeImage);
                    // Same split as for pages: id 1005 is acked with 2005 unless it is a sync, and
                    // UI event 204 is raised. Other ids complete a local wait keyed by seq.
                    if (msgImage.msgId == 1005) {
                        if (!envelopeImage.isSync()) {
                            AckSender.sendAckToRemote(2005,
                                    msgImage.seq);
                        }
                        ComponentMessenger.sendUiEvent(204);
                        Logger.t(StaffComponent.class.getSimpleName()).d("processServiceAction->%s", "syncStaffImages");
                    } else { //image ack
                        AckSender.sendResultForLocalWaiting(msgImage.seq);
                    }
                }
                break;
                case SYNC_STAFF_IMAGES_FROM_SERVER: {
                    Logger.t(StaffComponent.class.getSimpleName()).d("processServiceAction->%s", "staffImagesFromServer");
                    ComponentMessenger.sendUiEvent(215);
                }
                break;
                case PEER_USER_JOIN:
                    Logger.t(StaffComponent.class.getSimpleName()).d("processServiceAction->%s[%s]", "userJoin", syncReady);
                    // UI event 231 is always raised. Event 204 follows only when no local sync is
                    // running; the early return has the same effect as break here.
                    peerJoined = true;
                    ComponentMessenger.sendUiEvent(231);
                    if (!syncReady) {
                        return;
                    } else {
                        ComponentMessenger.sendUiEvent(204);
                    }
                    break;
                case PEER_USER_LEAVE:
                    Logger.t(StaffComponent.class.getSimpleName()).d("processServiceAction->%s", "userLeave");
                    peerJoined = false;
                    ComponentMessenger.sendUiEvent(232);
                    break;
                case LOCAL_SYNC_START:
                    Logger.t(StaffComponent.class.getSimpleName()).d("processServiceAction->%s", "localSyncReq");
                    // The start message id is kept so its result can be sent later by clearReady;
                    // no result is sent here.
                    syncReady = false;
                    syncStartMessageId = message.getMessageId();
                    break;
                case LOCAL_SYNC_TIMEOUT:
                    // Ends the sync window without flushing. Doodles already in pendingDoodles
                    // stay there until a later completion, a clearReady or onReset.
                    syncStartMessageId = "";
                    syncReady = true;
                    break;
                default:
                    break;
            }
            return;
        }
        Services service = Services.valueOf(rawService);
        switch (service) {
            case STAFF:
                Logger.t(StaffComponent.class.getSimpleName()).d("processServiceAction->%s", "init staff");
                // Unchecked casts that rely on the keys and types set by sendStaffUIMessage. A
                // missing boolean or int param would fail to unbox. The component is marked ready
                // only after the view is set up.
                List<MusicListModel.TunesModel> staffModels = (List<MusicListModel.TunesModel>) message.getParamItem("staff_list");
                boolean isFirst = (boolean) message.getParamItem("is_reset");
                int container = (int) message.getParamItem("staff_container");
                boolean isSingle = (boolean) message.getParamItem("can_scroll");
                userName = (String) message.getParamItem("user_name");
                setUpStaffView(staffModels, isFirst, container, userName, isSingle);
                setReady(true);
                break;
            case PEN:
                boolean openPen = (boolean) message.getParamItem("open_pen");
                staffFragment.setPen(openPen);
                Logger.t(StaffComponent.class.getSimpleName()).d("processServiceAction->%s, open->%s", "pen", openPen);
                break;
            case LABEL_CLOSE:
                boolean openLabel = (boolean) message.getParamItem("label_close");
                staffFragment.setLabelCloseVisible(openLabel);
                break;
            case LABEL:
                float labelX = (float) message.getParamItem("label_x");
                float labelY = (float) message.getParamItem("label_y");
                int labelIndex = (int) message.getParamItem("label_index");
                Log.e("jdoe",
                        "LABEL before: labelX x labelY:" + labelX + " X " + (labelY));

                // Convert to coordinates relative to the current doodle area
                float realx = (labelX - staffFragment.getCurrentDoodleXOffset()) / staffFragment.getCurrentDoodleWidth();
                float realy = (labelY - staffFragment.getCurrentDoodleYOffset()) / staffFragment.getCurrentDoodleHeight();
                Log.e("jdoe", "LABEL after: scaleX x scaleY:" + (realx) + " X " + realy);
                // Touches on or outside the doodle area's edges are dropped. For example, labelX
                // 100 gives 0 and labelX 900 gives 1, and both return without adding a label.
                if (realx >= 1 || realy >= 1 || realx <= 0 || realy <= 0) {
                    return;
                }
                // The label id is the creation time in milliseconds. The same id is later used by
                // LABEL_MOVE and LABEL_DEL to find the label.
                long labelId = System.currentTimeMillis();
                staffFragment.addLabel(realx, realy, labelIndex, labelId);
                // Peers receive a 3010 model in red with the fractional position. parseDoodleList
                // reads 3010 items back together with their label index and id.
                DoodleSender.getInstance().sendLabel(new DoodleModel(3010, realx, realy,
                        staffFragment.getCurrentPicId(), Color.RED, staffFragment.getCurrentUid(),
                        labelIndex, labelId));
                break;
            case LABEL_MOVE:
                float mLabelX = (float) message.getParamItem("label_x");
                float mLabelY = (float) message.getParamItem("label_y");
                int mLabelIndex = (int) message.getParamItem("label_index");
                long mLabelId = (long) message.getParamItem("label_id");
                boolean isSendRemote = (boolean) message.getParamItem("is_send_remote");

                Log.e("jdoe",
                        "LABEL_MOVE before: labelX x labelY:" + mLabelX + " X " + (mLabelY));
                float mRealX = (mLabelX - staffFragment.getCurrentDoodleXOffset()) / staffFragment.getCurrentDoodleWidth();
                float mRealY = (mLabelY - staffFragment.getCurrentDoodleYOffset()) / staffFragment.getCurrentDoodleHeight();
                Log.e("jdoe", "LABEL_MOVE after: labelX x labelY:" + (mRealX) + " X " + mRealY);
                // Same bounds rule as LABEL: a moved label must stay strictly inside the doodle
                // area, or nothing changes locally or remotely.
                if (mRealX >= 1 || mRealY >= 1 || mRealX <= 0 || mRealY <= 0) {
                    return;
                }
                staffFragment.moveLabel(mRealX, mRealY, mLabelIndex, mLabelId);
                // Only re-broadcast when requested, as a 3015 model, which parseDoodleList also
                // reads with label fields.
                if (isSendRemote) {
                    DoodleSender.getInstance().sendLabel(new DoodleModel(3015, mRealX, mRealY,
                            staffFragment.getCurrentPicId(), Color.RED, staffFragment.getCurrentUid(),
                            mLabelIndex, mLabelId));
                }
                break;
            case LABEL_VISIBLE:
                boolean isVisible = (boolean) message.getParamItem("label_visible");
                staffFragment.setLabelLayoutVisible(isVisible);
                break;
            case LABEL_DEL:
                int picId = (int) message.getParamItem("pic_id");
                long labelIdDel = (long) message.getParamItem("label_id");
                staffFragment.delLabel(picId, labelIdDel);
                break;
            case REVOKE:
                int imageId = (int) message.getParamItem("image_id");
                // A revoke the fragment cannot perform raises UI event 238. The log line is
                // written in both cases.
                if (!staffFragment.revoke(imageId)) {
                    ComponentMessenger.sendUiEvent(238);
                }
                Logger.t(StaffComponent.class.getSimpleName()).d("processServiceAction->%s,imageId:[%d]", "revoke", imageId);
                break;
            case CLEAR_ALL:
                int clearId = (int) message.getParamItem("image_id");
                staffFragment.clearCurrentDoodle(clearId);
                Logger.t(StaffComponent.class.getSimpleName()).d("processServiceAction->%s,imageId:[%d]", "clearAll", clearId);
                break;
            case UPLOAD_STAFF:
                int roomId = (int) message.getParamItem("room_id");
                staffFragment.uploadStaff(roomId);
                Logger.t(StaffComponent.class.getSimpleName()).d("processServiceAction->%s, roomId->%d", "uploadStaff", roomId);
                break;
            case SYNC_DOODLE_FROM_SERVER:
                // A request during a running sync (syncReady false) or on a read-only component is
                // ignored.
                if (canSync()) {
                    Logger.t(StaffComponent.class.getSimpleName()).d("processServiceAction->%s", "sync doodle from server");
                    // Starts the sync window and waits up to 2000 ms for the start to be answered,
                    // which happens in clearReady. A LOCAL_SYNC_REQ with offset 0 is then
                    // broadcast.
                    ComponentMessenger.broadcastAsync(CMessage.MessageType.LOCAL_SYNC_START, new HashMap<>(),
                            result -> handleSyncTimeout(result), 2000L);
                    Map<String, Object> params = new HashMap<>();
                    params.put("offset", 0);
                    ComponentMessenger.broadcast(CMessage.MessageType.LOCAL_SYNC_REQ, params);
                }
                break;
            case ERASER:
                boolean enable = (boolean) message.getParamItem("eraser");
                staffFragment.setEraser(enable);
                Logger.t(StaffComponent.class.getSimpleName()).d("processServiceAction->%s, eraser->%s", "eraser", enable);
                break;
            case SWITCH_WHITE_BOARD:
                boolean switchBoard = (boolean) message.getParamItem("switch_board");
                staffFragment.switchWhiteBoard(switchBoard);
                break;
            default:
                Log.w(StaffComponent.class.getSimpleName(), "unknown required service:" + service);
                break;
        }
    }

    /**
     * Only a failed or expired wait acts: it broadcasts LOCAL_SYNC_TIMEOUT, and that message
     * resets the start id and syncReady in processServiceMessage.
     */
    private static void handleSyncTimeout(ComponentResult result) {
        if (!result.isSuccess) {
            Logger.t(StaffComponent.class.getSimpleName()).d("SYNC_DOODLE_FROM_SERVER:LOCAL_SYNC_TIMEOUT");
            ComponentMessenger.broadcast(CMessage.MessageType.LOCAL_SYNC_TIMEOUT, new HashMap<>());
        }
    }

    /**
     * Does nothing unless a local sync start is pending. Otherwise it answers that start once,
     * blanks the id so later calls are no-ops, and discards both buffered and displayed doodles so
     * the synced data replaces them.
     */
    private void clearReady() {
        if (!TextUtils.isEmpty(syncStartMessageId)) {
            Log.w(StaffComponent.class.getSimpleName(), "resetSyncStartMessage!!!");
            ComponentMessenger.sendResult(syncStartMessageId, true, "SYNC OK");
            syncStartMessageId = "";
            pendingDoodles.clear();
            staffFragment.clearAllDoodle();
        }
    }

    /**
     * Wraps a status id in a MessageBase and broadcasts it to remote peers without waiting for a
     * result.
     */
    private void broadcastSyncStatus(int msgId) {
        MessageBase message = MessageBase.build(msgId, 2, true);
        Map<String, Object> params = new HashMap<>();
        params.put("component_message", message);
        ComponentMessenger.broadcastAsync(CMessage.MessageType.REMOTE, params);
    }

    /**
     * The cast to ArrayList throws if the caller passed another List type. The fragment is
     * committed to containerId only on the first call.
     */
    private void setUpStaffView(List<MusicListModel.TunesModel> staffModels, boolean isFirst,
                                int containerId,
                                String userName, boolean isSingle) {
        Logger.t(StaffComponent.class.getSimpleName()).d("setUpStaffView->%s", isFirst);
        if (isFirst) {
            staffFragment = StaffContainerFragment.newInstance((ArrayList<MusicListModel.TunesModel>) staffModels, userName, isSingle);
            if (activityRef != null) {
                activityRef.get().getSupportFragmentManager()
                        .beginTransaction()
                        .add(containerId, staffFragment)
                        .commit();
            }

        } else {
            // Reuses the fragment created by an earlier first call, so a non-first call must not
            // come before one.
            staffFragment.setAdapterData(staffModels);
        }
    }

    // Parses synced doodle data according to its message id
    private List<DoodleModel> parseDoodles(int messageId, String pageDoodleData) {
        List<DoodleModel> doodleModels = new ArrayList<>();
        switch (messageId) {
            case 3000:
            case 3001:
            case 3002:
                doodleModels = parseDoodleList(pageDoodleData);
                break;
            case 3003:
            case 3004:
                doodleModels = parseFirstDoodle(pageDoodleData);
                break;
            case 3005:
            case 3006:
            case 3007:
            case 3008:
            case 3009:
                break;
            case 3010:
            case 3012:
            case 3013:
            case 3014:
            case 3015:
                doodleModels = parseDoodleList(pageDoodleData);
                break;
            case 3011:

                doodleModels = addPendingCallId(pageDoodleData);
                break;
            default:

                break;
        }
        return doodleModels;

    }

    /**
     * Only the first element of array "3" is read: module from "1", picture id from "8" and label
     * id from "18". Any parse error is printed and an empty list is returned.
     */
    private List<DoodleModel> addPendingCallId(String save3011) {
        List<DoodleModel> models = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(save3011);
            JSONArray jsonSyncReq3 = jsonObject.getJSONArray("3");
            int module = jsonSyncReq3.getJSONObject(0).getInt("1");
            int remotePicId = jsonSyncReq3.getJSONObject(0).getInt("8");
            long labelId = jsonSyncReq3.getJSONObject(0).getLong("18");
            models.add(new DoodleModel(module, remotePicId, labelId));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return models;
    }

    /**
     * Each item in array "3" has an id under "1" and a point array under "5". Each point becomes
     * one model with x "6", y "7" and color "8", plus label index "17" and label id "18" for ids
     * 3010 and 3015. For example, items with 3 and 2 points give 5 models.
     */
    private List<DoodleModel> parseDoodleList(String pageDoodles) {
        List<DoodleModel> doodleModels = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(pageDoodles);
            JSONArray jsonSyncReq3 = jsonObject.getJSONArray("3");
            for (int i = 0; i < jsonSyncReq3.length(); i++) {
                JSONObject jsonSyncItem = jsonSyncReq3.getJSONObject(i);
                int id = jsonSyncItem.getInt("1");
                JSONArray jsonSync5 = jsonSyncItem.getJSONArray("5");
                float startX;
                float startY;
                int color;

                for (int j = 0; j < jsonSync5.length(); j++) {
                    JSONObject point = jsonSync5.getJSONObject(j);
                    startX = (float) point.getDouble("6");
                    startY = (float) point.getDouble("7");
                    color = point.getInt("8");
                    DoodleModel doodleModel = new DoodleModel(id, startX, startY, color, 0);
                    if (3010 == id
                            || 3015 == id) {
                        int labelIndex = point.getInt("17");
                        long labelId = point.getLong("18");
                        doodleModel.setLabelId(labelId);
                        doodleModel.setLabelIndex(labelIndex);
                    }
                    doodleModels.add(doodleModel);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return doodleModels;
    }

    /**
     * Only the first element of array "3" is read, for its id and color. The model is placed at 0,
     * 0.
     */
    private List<DoodleModel> parseFirstDoodle(String pageDoodles) {
        List<DoodleModel> doodleModels = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(pageDoodles);
            JSONArray jsonSyncReq3 = jsonObject.getJSONArray("3");
            int color;
            int id = jsonSyncReq3.getJSONObject(0).getInt("1");
            color = jsonSyncReq3.getJSONObject(0).getInt("8");
            DoodleModel doodleModel = new DoodleModel(id, 0.0F, 0.0F, color, 0);
            doodleModels.add(doodleModel);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return doodleModels;
    }

    /**
     * Sync from the server may start only when no local sync is running and the component is not
     * read-only.
     */
    private boolean canSync() {
        return syncReady && !readOnly;
    }
}
