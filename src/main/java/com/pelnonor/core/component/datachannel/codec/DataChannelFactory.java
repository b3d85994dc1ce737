/*
 * Chooses the transport for a data channel type and the matching session object that authenticates
 * it. NIM gets a NimDataChannel keyed by channel name and session id. Every other type gets a
 * SocketIoDataChannel built from the room-entry API, third-party info and host info. Both methods
 * are static and synchronized on the class, so concurrent callers create channels one at a time.
 */
package com.pelnonor.core.component.datachannel.codec;

import com.pelnonor.core.component.datachannel.DataChannelComponent;
import com.pelnonor.core.component.datachannel.auth.DataChannel;
import com.pelnonor.core.component.datachannel.auth.DataChannelSession;
import com.pelnonor.core.component.datachannel.socketio.SocketIoDataChannel;
import com.pelnonor.core.component.datachannel.nim.NimAuthenticator;
import com.pelnonor.core.component.datachannel.nim.NimDataChannel;
import com.pelnonor.core.component.datachannel.socketio.SocketIoChannelProvider;

public class DataChannelFactory {

    public static synchronized DataChannel createDataChannel(DataChannelComponent.DataChannelType type, String channelName, String ssid,
                                                             String enterRoomApi, String thirdInfo, String hostInfo) {
        // Only NIM is tested explicitly, so any other enum value yields a Socket.IO channel; the
        // NIM branch ignores enterRoomApi, thirdInfo and hostInfo, and the other branch ignores
        // channelName and ssid.
        if (type == DataChannelComponent.DataChannelType.NIM) {
            return new NimDataChannel(channelName, ssid);
        } else {

            return new SocketIoDataChannel(enterRoomApi, thirdInfo, hostInfo);
        }

    }

    /**
     * Non-NIM types need the SocketIoDataChannel created for the same type, or the cast throws. NIM
     * returns a shared instance and ignores dataChannel.
     */
    public static synchronized DataChannelSession createAuthenticator(DataChannelComponent.DataChannelType type, DataChannel dataChannel) {
        if (type == DataChannelComponent.DataChannelType.NIM) {
            return NimAuthenticator.getInstance();
        } else {
            return SocketIoChannelProvider.getInstance((SocketIoDataChannel) dataChannel);

        }

    }


}
