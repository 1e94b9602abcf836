/*
 * Sends one text SMS to a phone number on a background thread and reports progress to a listener
 * as status bytes.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsSender implements Runnable {

	private SmsStatusListener listener;
	private String phoneNumber;
	
	private String content = null;

	public SmsSender(SmsStatusListener listener, String aPhoneNumber, String aContent) {
		this.phoneNumber = aPhoneNumber;
		this.listener = listener;
		this.content = aContent;
	}

	public final void start() {
		// Each call starts a new thread, so calling start twice sends the message twice.
		new Thread(this).start();
	}

	public final void run() {
		String userUrl = "sms://";
		userUrl += phoneNumber;
		MessageConnection connection = null;

		try {
			listener.setStatus((byte) 0);
			
			connection = (MessageConnection) Connector.open(userUrl);
			if (connection == null){
				throw new IOException("打开通道失败");
			}
			listener.setStatus((byte) 1);
			
			TextMessage textMessage = (TextMessage) connection.newMessage("text");
			textMessage.setAddress(userUrl);
			textMessage.setPayloadText(this.content);
			connection.send(textMessage);
			listener.setStatus((byte) 2);
		} catch (Throwable throwable) {
			// Any failure, including an open that returns null, reports status 3, while statuses
			// 0, 1 and 2 mark start, connection opened and message sent.
			listener.setStatus((byte) 3);
		}finally{
			if (connection != null) {
				try {
					connection.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
		
	}
}
