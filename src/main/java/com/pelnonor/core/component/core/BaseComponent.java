/*
 * Turns each incoming CC call into a CMessage, answers core lifecycle requests itself and passes
 * every other call to the subclass's handleMessage. A core request is a MessageBase under
 * "component_message" whose msgId is 0. Its DataMessage type selects destroy (0), check ready (1),
 * wait for ready (2) or reset (3). The ready flag and the queue of waiting call ids are changed
 * under stateLock, so a wait request is either answered at once or queued and answered later by
 * setReady(true).
 */
package com.pelnonor.core.component.core;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.IComponent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import com.pelnonor.core.component.core.message.DataMessage;
import com.pelnonor.core.component.core.message.MessageBase;

/**
 * 组件基类：处理核心消息（销毁、检查、等待、复位），其他消息交给handleMessage处理
 */
public abstract class BaseComponent implements IComponent {
    /**
     * Holds only the CORE type value; getAllMessageTypes starts from a copy of it, so every
     * component registered through ComponentRegistry also receives core broadcasts.
     */
    private static List<Integer> coreMessageTypes = Arrays.asList(CMessage.MessageType.CORE.value());
    //ready状态锁，这个锁只在检查ready状态时短时间内会用到，不会影响到消息的接收、处理和响应
    private final Lock stateLock = new ReentrantLock();
    /**
     * Volatile so the check-ready case can read it without taking stateLock.
     */
    private volatile boolean ready;
    /**
     * Call ids of wait requests that arrived while not ready; they get no reply until
     * setReady(true) flushes them.
     */
    private List<String> pendingCallIds;

    protected BaseComponent() {
        ready = false;
        pendingCallIds = new CopyOnWriteArrayList<>();
        // Runs inside the super constructor, after pendingCallIds exists, so onInit may call
        // setReady, but subclass fields are not assigned yet.
        onInit();
    }

    @Override
    public boolean onCall(CC cc) {
        CMessage message = new CMessage(getName());
        message.setMessageId(cc.getCallId());
        // The action name must be a decimal integer (ComponentMessenger sends the service number
        // as a string), otherwise parseInt throws NumberFormatException.
        message.setService(Integer.parseInt(cc.getActionName()));
        message.addParams(cc.getParams());
        MessageBase messageBase = (MessageBase) message.getParamItem("component_message");
        // A core message is assumed to be a DataMessage, as the ComponentRegistry helpers build it
        // with DataMessage.build.
        if (messageBase != null && messageBase.msgId == 0) {
            DataMessage coreMessage = (DataMessage) messageBase;
            switch (coreMessage.type) {
                case 0:
                    clearReady();
                    onDestroy();//组件的销毁操作，组件自行添加代码，和组件的业务相关
                    ComponentMessenger.sendResult(message.getMessageId(), true, getName());
                    break;
                case 1:
                    //检查ready状态
                    ComponentMessenger.sendResult(message.getMessageId(), ready, getName());
                    break;
                case 2:
                    //code section in lock
                    stateLock.lock();
                    // Checking the flag and queueing the id under the same lock as setReady keeps
                    // an id from being queued just after setReady emptied the queue.
                    if (ready) {
                        ComponentMessenger.sendResult(message.getMessageId(), true, getName());
                    } else {
                        //延迟reply
                        addPendingCallId(message.getMessageId());
                    }
                    stateLock.unlock();
                    break;
                case 3:
                    clearReady();
                    onReset();//组件的复位操作，组件自行添加代码，和组件的业务相关
                    ComponentMessenger.sendResult(message.getMessageId(), true, getName());
                    break;
                // Unknown core types send no result.
                default:
                    break;
            }
        } else {
            handleMessage(message);
        }
        //异步返回
        return cc.isAsync();
    }

    /**
     * Example: RingComponent yields [CORE, RING]; a null from getMessageTypes yields just [CORE].
     */
    protected List<Integer> getAllMessageTypes() {
        List<Integer> allTypes = new ArrayList<>(coreMessageTypes);
        List<Integer> msgTypes = getMessageTypes();
        if (msgTypes != null) {
            allTypes.addAll(msgTypes);
        }
        return allTypes;
    }

    /**
     * Passing true answers every queued wait call with success and empties the queue; passing
     * false only clears the flag and leaves queued ids waiting.
     */
    protected void setReady(boolean ready) {
        //code section in lock
        stateLock.lock();
        this.ready = ready;
        if (ready) {
            for (String id : pendingCallIds) {
                ComponentMessenger.sendResult(id, true, getName());
            }
            pendingCallIds.clear();
        }
        stateLock.unlock();
    }

    private void addPendingCallId(String id) {
        pendingCallIds.add(id);
    }

    private void clearReady() {
        stateLock.lock();
        ready = false;
        stateLock.unlock();
    }

    protected abstract void onInit();

    /**
     * Receives every non-core call; onCall sends no result for these, so the implementation must
     * reply through ComponentMessenger.sendResult itself.
     */
    protected abstract void handleMessage(CMessage message);

    protected abstract List<Integer> getMessageTypes();

    protected abstract void onReset();

    protected abstract void onDestroy();
}
