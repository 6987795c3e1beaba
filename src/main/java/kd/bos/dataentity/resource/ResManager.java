/*
 * Resolves localized text by returning the given message unchanged and ignoring the other
 * arguments.
 */
package kd.bos.dataentity.resource;

public class ResManager {

    public static String loadKDString(String message, String resourceID, String systemType, Object... args) {
        return message;
    }

}
