package unnamed;

public interface SmsListener extends SmsStatusListener {
}
