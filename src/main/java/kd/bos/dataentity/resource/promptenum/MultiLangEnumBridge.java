/*
 * Holds one message for enum constants and returns it as given; the key and pack are dropped.
 */
package kd.bos.dataentity.resource.promptenum;

public class MultiLangEnumBridge {
    private String message;

    public MultiLangEnumBridge(String message, String key, String pack) {
        this.message = message;
    }

    public String loadKDString() {
        return this.message;
    }
}
