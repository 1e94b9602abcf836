package unnamed;

/**
 * Receives SmsSender's status: 0 opening, 1 opened, 2 sent, 3 failed.
 */
public interface SmsStatusListener {

    void setStatus(byte status);
}
