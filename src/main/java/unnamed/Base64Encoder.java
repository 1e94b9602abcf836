package unnamed;

/**
 * UrlUtil under the name some callers use.
 */
public final class Base64Encoder extends UrlUtil {
}
