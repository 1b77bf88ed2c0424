// Stand-in for the phone's SMS service: MicroEmulator's Connector opens "sms://<number>" here.
// Each message sent is printed to the console as "SMS to <number>: <text>" and kept in sent.
package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.Vector;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, MessageConnection {
    public static final Vector sent = new Vector();
    private String number;

    public javax.microedition.io.Connection open(String name) throws IOException {
        this.number = name.substring(name.indexOf("://") + 3);
        return this;
    }

    public Message newMessage(String type) {
        return new Text();
    }

    public void send(Message message) throws IOException {
        String record = "SMS to " + this.number + ": " + ((Text) message).text;
        sent.addElement(record);
        System.out.println(record);
    }

    public void close() {
    }

    static class Text implements TextMessage {
        String text;

        public void setPayloadText(String text) {
            this.text = text;
        }
    }
}
