package api;

/**
 * The API's common message types; nothing here reads a member of them.
 */
public class Common {
    public static class Respone {
    }
}
