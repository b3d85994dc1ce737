/*
 * Keeps a map from message type value to the names of components that declared that type, and
 * registers or unregisters each component with CC at the same time. ComponentMessenger's
 * broadcasts read this map to find their recipients. The lifecycle helpers broadcast a core
 * DataMessage under "component_message" with type 0 to 3, which BaseComponent.onCall carries out,
 * so each of them reaches every registered component.
 */
package com.pelnonor.core.component.core;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.h;
import com.pelnonor.core.component.core.message.DataMessage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ComponentRegistry {
    /**
     * A list emptied by unregistering is removed, so a lookup for a type with no handlers gives
     * null rather than an empty list.
     */
    private static ConcurrentHashMap<Integer, CopyOnWriteArrayList<String>> typeToComponents = new ConcurrentHashMap<>();

    /**
     * Registering the same component twice adds its name twice to each list, and broadcasts then
     * call it twice.
     */
    public static void registerComponent(BaseComponent component) {
        addComponentTypes(component);
        CC.registerComponent(component);
    }

    public static void unregisterComponent(BaseComponent component) {
        removeComponentTypes(component);
        CC.unregisterComponent(component);
    }

    /**
     * 判断该组建是否注册过消息
     */
    public static boolean isMessageHandler(CMessage.MessageType messageType, String componentId) {
        //component not found;
        if (!CC.hasComponent(componentId)) {
            return false;
        }
        // Both checks must pass: CC knows the component and the map lists it under this type.
        CopyOnWriteArrayList<String> componentIds = typeToComponents.get(messageType.value());
        return componentIds != null && componentIds.contains(componentId);
    }

    public static CopyOnWriteArrayList<String> getMessageHandlers(CMessage.MessageType messageType) {
        return typeToComponents.get(messageType.value());
    }

    /**
     * 检查所有组件的状态
     */
    public static boolean checkAllComponentsReady() {
        // True only if every handler replies that it is ready; with no handlers the result is
        // false.
        Map<String, Object> params = new HashMap<>();
        params.put("component_message", DataMessage.build(1));
        ComponentResult result = ComponentMessenger.broadcast(CMessage.MessageType.CORE, params);
        return result.isSuccess;
    }

    /**
     * Components not yet ready hold their reply until setReady(true), so the callback fires once
     * every handler has replied or timed out.
     */
    public static void waitAllComponentsReady(MessageCallback callback, long timeOut) {
        Map<String, Object> params = new HashMap<>();
        params.put("component_message", DataMessage.build(2));
        ComponentMessenger.broadcastAsync(CMessage.MessageType.CORE, params, callback, timeOut);
    }

    /**
     * Blocks until every component has replied and ignores the result; components stay registered
     * afterwards.
     */
    public static void destroyAllComponents() {
        Map<String, Object> params = new HashMap<>();
        params.put("component_message", DataMessage.build(0));
        ComponentMessenger.broadcast(CMessage.MessageType.CORE, params);
    }

    public static void resetAllComponents() {
        Map<String, Object> params = new HashMap<>();
        params.put("component_message", DataMessage.build(3));
        ComponentMessenger.broadcast(CMessage.MessageType.CORE, params);
    }

    public static void threadPool(Runnable runnable) {
        h.threadPool(runnable);
    }

    private static void addComponentTypes(BaseComponent component) {
        List<Integer> types = component.getAllMessageTypes();
        if (types == null) {
            return;
        }
        for (int type : types) {
            // Creates the list on first use of a type; the put stores it back, which is needed
            // only for a new list.
            CopyOnWriteArrayList<String> componentIds = typeToComponents.get(type);
            if (componentIds == null) {
                componentIds = new CopyOnWriteArrayList<>();
            }
            componentIds.add(component.getName());
            typeToComponents.put(type, componentIds);
        }
    }

    /**
     * Removes one occurrence of the name per type and drops a type whose list becomes empty.
     */
    private static void removeComponentTypes(BaseComponent component) {
        List<Integer> types = component.getAllMessageTypes();
        if (types == null) {
            return;
        }
        for (int type : types) {
            CopyOnWriteArrayList<String> componentIds = typeToComponents.get(type);
            if (componentIds != null) {
                componentIds.remove(component.getName());
                if (componentIds.size() == 0) {
                    typeToComponents.remove(type);
                } else {
                    typeToComponents.replace(type, componentIds);
                }
            }
        }
    }
}
