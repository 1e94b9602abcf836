package unnamed;

/**
 * A WML card event (onenterforward, ontimer) that a page runs once it is shown.
 */
interface PageEvent {

    public String getEventType();

    public void execute();

    public void cancel();
}
