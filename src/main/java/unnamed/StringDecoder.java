package unnamed;

/**
 * Stand-in, not a decoder: Root's own strings stay hidden behind their ids. Each id is given
 * back as its text, so every check looks for its sign under that name and, on a device that
 * lacks it, reads not found.
 */
public class StringDecoder
{
    public static String decode(long id) {
        return String.valueOf(id);
    }
}
