package in.co.caltazo.caltazo1.Notifications;

import io.socket.client.IO;
import io.socket.client.Socket;

import in.co.caltazo.caltazo1.Config;

import java.net.URISyntaxException;

/**
 * The application class named in the manifest. Callers also create it with new Application() just
 * to reach the socket, so the one socket of the app is static and made on first use.
 */
public class Application extends android.app.Application {

    private static Socket mSocket;

    public Socket getSocket() {
        if (mSocket == null) {
            try {
                mSocket = IO.socket(Config.BASE_URL);
            } catch (URISyntaxException e) {
                throw new RuntimeException(e);
            }
        }
        return mSocket;
    }
}
