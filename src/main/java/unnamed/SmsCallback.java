package unnamed;

public interface SmsCallback extends SmsStatusListener {
}
