package unnamed;

/**
 * A stored bookmark; only its url is kept.
 */
final class Bookmark {
    public String url;
}
