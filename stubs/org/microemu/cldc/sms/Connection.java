// Stand-in for the phone's SMS device (MicroEmulator's sms:// connection), not a real SMS sender.
package org.microemu.cldc.sms;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import javax.microedition.io.Connector;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;
import org.microemu.microedition.io.ConnectionImplementation;

/**
 * Ahead of microemu-jsr-120 on the class path (whose connection opens as null), so that
 * Connector.open("sms://N") gives this. A sent text is kept in SENT as {number, text}, printed,
 * and passed to the stand-in server's state.
 */
public class Connection implements MessageConnection, ConnectionImplementation {
    public static final List<String[]> SENT = Collections.synchronizedList(new ArrayList<String[]>());

    private String address;

    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) {
        Connection c = new Connection();
        c.address = name;
        return c;
    }

    public Message newMessage(String type) {
        return newMessage(type, address);
    }

    public Message newMessage(String type, final String to) {
        return new TextMessage() {
            private String number = to;
            private String text;

            public String getAddress() {
                return number;
            }

            public void setAddress(String a) {
                number = a;
            }

            public Date getTimestamp() {
                return null;
            }

            public String getPayloadText() {
                return text;
            }

            public void setPayloadText(String t) {
                text = t;
            }
        };
    }

    public int numberOfSegments(Message m) {
        return 1;
    }

    public Message receive() throws java.io.IOException {
        throw new java.io.IOException("the SMS stand-in receives nothing");
    }

    public void send(Message m) {
        String number = m.getAddress().replaceFirst("^sms://", "").replaceFirst(":.*$", "");
        String text = ((TextMessage) m).getPayloadText();
        SENT.add(new String[] {number, text});
        System.out.println("SMS to " + number + ": " + text);
        stubs.StubServer.sms(number, text);
    }

    public void setMessageListener(MessageListener l) {
    }

    public void close() {
    }
}
