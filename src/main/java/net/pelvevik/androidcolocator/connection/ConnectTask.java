/*
 * Runs one connection attempt for a ServerConnector by calling connect on the controller's
 * WebSocket, then resets the reconnect timer if nothing was thrown. Handshake, hostname and other
 * WebSocket failures are logged and InternalError is swallowed, and in each of these cases, or
 * when there is no socket, another attempt is scheduled on the reconnect timer.
 */
package net.pelvevik.androidcolocator.connection;

import static net.pelvevik.androidcolocator.k.LogLevel.ERROR;

import com.neovisionaries.ws.client.HostnameUnverifiedException;
import com.neovisionaries.ws.client.OpeningHandshakeException;
import com.neovisionaries.ws.client.StatusLine;
import com.neovisionaries.ws.client.WebSocketException;
import net.pelvevik.androidcolocator.k.ConfigKeys;

public class ConnectTask implements Runnable {

    public final ServerConnector controller;

    public ConnectTask(ServerConnector controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        boolean connected = false;
        try {
            if (controller.tcpClient != null) {
                controller.tcpClient.connect();
                // Set only after connect returns, so any caught exception leaves it false and
                // leads to a reconnect below.
                connected = true;
            }

            // Reset also runs when tcpClient is null; connected then stays false, so a new attempt
            // is still scheduled below, on a freshly reset timer.
            if (controller.reconnectTimer != null) {
                controller.reconnectTimer.reset();
            }

        } catch (OpeningHandshakeException e) {
            StatusLine handshakeServerData = e.getStatusLine();
            Logger.log(ERROR, ConfigKeys.CONN_TAG.value,
                    "HTTP Version: " + handshakeServerData.getHttpVersion() + " Status " +
                            "Code: " + handshakeServerData.getStatusCode() + " Reason Phrase: " +
                            handshakeServerData.getReasonPhrase(), e);
        } catch (HostnameUnverifiedException e) {
            Logger.log(ERROR, ConfigKeys.CONN_TAG.value, "The certificate of the peer does not match the expected hostname", e);
        } catch (WebSocketException e) {
            Logger.log(ERROR, ConfigKeys.CONN_TAG.value, "Web Socket Exception", e);
        } catch (InternalError e) {
            // Ignored; a reconnect is scheduled below
        }

        // Only the exceptions caught above reach this point; any other runtime exception leaves
        // run without scheduling a retry.
        if (!connected && controller.reconnectTimer != null) {
            controller.reconnectTimer.scheduleReconnect();
        }
    }
}
