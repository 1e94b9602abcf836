package unnamed;

public interface SmsResultListener extends SmsStatusListener {
}
