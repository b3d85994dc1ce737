package com.pelnonor.core.component.core;

import java.util.HashMap;
import java.util.Map;

/**
 * One call to a component: the component's name, the CC call id, an int service (a MessageType
 * value for broadcast messages, or a component's own service code) and the params.
 */
public class CMessage {
    private final String componentId;
    private String messageId;
    private int service;
    private final Map<String, Object> params = new HashMap<>();

    public CMessage(String componentId) {
        this.componentId = componentId;
    }

    public String getComponentId() {
        return componentId;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public int getService() {
        return service;
    }

    public void setService(int service) {
        this.service = service;
    }

    public void addParam(String key, Object value) {
        params.put(key, value);
    }

    public void addParams(Map<String, Object> params) {
        if (params != null) {
            this.params.putAll(params);
        }
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public Object getParamItem(String key) {
        return params.get(key);
    }

    /**
     * True when the service is a MessageType value, false for a component's own service code.
     */
    public static boolean isMessage(int service) {
        return MessageType.valueOf(service) != null;
    }

    /**
     * Message types components subscribe to. The values stay below the components' service codes
     * (1000 and up).
     */
    public enum MessageType {
        CORE(100),
        REMOTE(101),
        REMOTE_LIST(102),
        ERROR(103),
        WARNING(104),
        LOCAL_SYNC_START(110),
        LOCAL_SYNC_REQ(111),
        LOCAL_SYNC_COMPLETE(112),
        LOCAL_SYNC_TIMEOUT(113),
        PEER_USER_JOIN(120),
        PEER_USER_LEAVE(121),
        PEER_USER_SYNCING(122),
        PEER_USER_SYNC_COMPLETE(123),
        REMOTE_USER_SYNC_REQ(130),
        REMOTE_USER_SYNC_REQ_COMPLETED(131),
        SWITCH_VIDEO_MODE(140),
        SYNC_MIC_STATE(141),
        CAMERA_STATE(142),
        SYNC_STAFF_DOODLE(150),
        STAFF_PAGE_CHANGED(151),
        SYNC_STAFF_IMAGES(152),
        SYNC_STAFF_IMAGES_FROM_SERVER(153),
        LABEL_DEL(154),
        LIKE(160),
        RING(161);

        private final int value;

        MessageType(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }

        /**
         * Null when no type has this value.
         */
        public static MessageType valueOf(int value) {
            for (MessageType type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return null;
        }
    }
}
