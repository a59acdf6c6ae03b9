package api.live;

/**
 * The live API's stream messages; nothing here reads a member of them.
 */
public class Stream {
    public static class Source {
    }
}
