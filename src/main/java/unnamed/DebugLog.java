package unnamed;

/// <summary>
/// Global in-memory log
/// </summary>
public final class DebugLog {

    /**
     * Ring buffer of MAX entries. Both indexes at -1 mean it is empty, as reset sets them.
     */
    private static String[] messages;
    private static int oldestIndex;
    private static int newestIndex;

    /// Max number of entries
    private static final int MAX = 50;

    static {
        reset();
    }

    // Convenience methods for logging to the application debug log

    public static void log(String message) {
        // All five public entry points behave the same; no level is recorded.
        append(message, null);
    }

    public static void log(String message, Throwable e) {
        append(message, e);
    }

    public static void logError(String message, Throwable e) {
        append(message, e);
    }

    public static void logError(String message) {
        append(message, null);
    }

    public static void logWarning(String message, Throwable e) {
        append(message, e);
    }

    /// <summary>
    /// Prints a message and stores it, with the throwable's text, in the log.
    /// @param message the text to append
    /// @param e the throwable context
    /// </summary>
    private static synchronized void append(String message,
        Throwable e) {

        // A null message is stored and printed as an empty string.
        if (message == null) {
            message = "";
        }

        String entry = message;

        if (e != null) {
            entry = new StringBuffer(String.valueOf(entry)).append("\n").append(
                e.toString()).toString();
        }

        // Only the message goes to stderr. The throwable's text is stored, and its trace is
        // printed separately.
        System.err.println(message);

        if (e != null) {
            e.printStackTrace();
        }

        // When full, the new slot lands on the oldest, which is overwritten and advanced. On the
        // first entry oldestIndex moves from -1 to 0.
        newestIndex = (newestIndex + 1) % MAX;
        if (newestIndex == oldestIndex) {
            messages[newestIndex] = entry;
            oldestIndex = (oldestIndex + 1) % MAX;
        } else {
            messages[newestIndex] = entry;
            if (oldestIndex < 0) {
                oldestIndex = 0;
            }
        }
    }

    /// <summary>
    /// Gets the current log contents
    /// </summary>
    public synchronized static String[] getHistory() {
        int numEntries;

        // Newest sits behind oldest only after wrapping, so the buffer is full. After 51 logs
        // newest is 0 and oldest 1, giving 50 entries.
        if (newestIndex < 0) {
            numEntries = 0;
        } else if (newestIndex >= oldestIndex) {
            numEntries = newestIndex - oldestIndex + 1;
        } else {
            numEntries = MAX;
        }

        String[] result = new String[numEntries];

        for (int i = 0; i < numEntries; i++) {
            int pos = newestIndex - i;
            if (pos < 0) {
                pos += MAX;
            }

            // Filled backwards from the newest, so the result is oldest first.
            result[numEntries - i - 1] = messages[pos];
        }

        return result;
    }

    public synchronized static void reset() {
        oldestIndex = -1;
        newestIndex = -1;
        messages = new String[MAX];
    }
}
