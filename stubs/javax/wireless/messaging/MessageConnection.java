// Stand-in for JSR-120 (Wireless Messaging API), which MicroEmulator lacks: an SMS connection
package javax.wireless.messaging;

import java.io.IOException;

public interface MessageConnection extends javax.microedition.io.Connection {
    String TEXT_MESSAGE = "text";

    Message newMessage(String type);

    void send(Message message) throws IOException;
}
