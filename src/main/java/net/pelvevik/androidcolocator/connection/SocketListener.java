/*
 * Reacts to WebSocket events for the ServerConnector. Connection changes flip
 * coordinator.connected and notify listeners once per transition. A failed send resends the whole
 * batch, and each binary frame is parsed as a ServerMessage and passed to
 * messageSender.applySettings. All state lives on the coordinator; this class holds only the
 * reference to it.
 */
package net.pelvevik.androidcolocator.connection;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import net.pelvevik.androidcolocator.CoLocator;
import net.pelvevik.androidcolocator.k.AdvertiserMessage;
import net.pelvevik.androidcolocator.k.ConfigKeys;
import net.pelvevik.androidcolocator.k.LogLevel;
import net.pelvevik.androidcolocator.messaging.ClientMessagingProtocol;
import com.neovisionaries.ws.client.WebSocketAdapter;
import com.neovisionaries.ws.client.WebSocketException;
import com.neovisionaries.ws.client.WebSocketFrame;
import com.neovisionaries.ws.client.WebSocket;

public class SocketListener extends WebSocketAdapter {
    public ServerConnector coordinator;

    public SocketListener(ServerConnector coordinator) {
        this.coordinator = coordinator;
    }

    /**
     * Runs on every disconnect, whatever the cause. The OFFLINE message goes out only when the
     * previous state was connected, so repeated disconnects notify once, while a reconnect is
     * scheduled every time.
     */
    @Override
    public void onDisconnected(WebSocket socket, WebSocketFrame serverCloseFrame, WebSocketFrame clientCloseFrame, boolean closedByServer) {
        Logger.log(LogLevel.WARN, ConfigKeys.SOCKET_TAG.value, "Connection Closed");

        if (CoLocator.isDebugging()) {
            coordinator.broadcastConnected(false);
        }

        // Tell the listeners that the connection went offline
        if (coordinator.connected) {
            coordinator.messageSender.dispatchMessage(AdvertiserMessage.OFFLINE_MESSAGE.code, null);
        }
        coordinator.connected = false;

        // Set up a reconnect attempt timer here
        coordinator.reconnectTimer.scheduleReconnect();
    }

    @Override
    public void onFrame(WebSocket socket, WebSocketFrame frame) {
        Logger.log(LogLevel.VERBOSE, ConfigKeys.SOCKET_TAG.value, "Messages Sent");
    }

    /**
     * Any send failure clears the record of sent message ids and calls sendBatch again at once,
     * without waiting for scheduleSend.
     */
    @Override
    public void onSendError(WebSocket socket, WebSocketException e, WebSocketFrame frame) {
        Logger.log(LogLevel.WARN, ConfigKeys.SOCKET_TAG.value, "Send Error", e);
        // Forget what was already sent so the whole batch goes out again
        coordinator.sentMessageIds.clear();
        coordinator.sendBatch();
    }

    @Override
    public void onError(WebSocket socket, WebSocketException e) {
        Logger.log(LogLevel.ERROR, ConfigKeys.SOCKET_TAG.value, "Connection Error ", e);
    }

    /**
     * The ONLINE message goes out only on a false-to-true transition. The order is aliases first,
     * then the pending batch, then the periodic send timer, so nothing waits a full interval after
     * reconnecting.
     */
    @Override
    public void onConnected(WebSocket socket, Map<String, List<String>> headers) {
        Logger.log(LogLevel.VERBOSE, ConfigKeys.CONN_TAG.value, "Socket OnOpen");
        if(CoLocator.isDebugging()) {
            Logger.log(LogLevel.VERBOSE, ConfigKeys.SOCKET_TAG.value, "WebSocket Connected");
            coordinator.broadcastConnected(true);
        }

        // Tell the listeners that the connection is online
        if (!coordinator.connected) {
            coordinator.messageSender.dispatchMessage(AdvertiserMessage.ONLINE_MESSAGE.code, null);
        }
        coordinator.connected = true;

        // Send the aliases collected so far
        if (!coordinator.aliases.isEmpty()) {
            coordinator.sendAliases(coordinator.aliases);
        }

        coordinator.sendBatch();
        coordinator.scheduleSend();
    }

    @Override
    public void onBinaryMessage(WebSocket client, byte[] binary) {
        try {
            ClientMessagingProtocol.ServerMessage serverMessage = ClientMessagingProtocol.ServerMessage.parseFrom(binary);
            coordinator.messageSender.applySettings(serverMessage);
        } catch (IOException e) {
            Logger.log(LogLevel.ERROR, ConfigKeys.SOCKET_TAG.value, "Message parse failed", e);
        }

    }

}
