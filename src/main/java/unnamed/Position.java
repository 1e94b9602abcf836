package unnamed;

/**
 * A parser that can say where it is in its input, for error messages.
 */
public interface Position {

    String getPosition();
}
