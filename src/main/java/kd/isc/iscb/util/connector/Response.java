/*
 * Result of saving one record: an id, a save type, entry mappings on success or an error message
 * on failure. It also serves as a read-only script Context that exposes type, id and message.
 */
package kd.isc.iscb.util.connector;

import java.io.Serializable;
import java.util.Map;

import kd.isc.iscb.util.misc.StringUtil;
import kd.isc.iscb.util.script.context.Context;

/**
 * 保存数据返回的实例对象
 */
public final class Response implements Context, Serializable {

    private static final long serialVersionUID = -354079661899163772L;

    private String id;
    private SaveDataType type;
    private Map<String, String> entry_mappings;
    private String errorMessage;

    /**
     * Both failure constructors force type FAILED and leave entry mappings null.
     */
    public Response(String id, Throwable error) {
        this.id = id;
        this.errorMessage = StringUtil.toString(error);
        this.type = SaveDataType.FAILED;
    }

    public Response(String id, String errorMessage) {
        this.id = id;
        this.errorMessage = errorMessage;
        this.type = SaveDataType.FAILED;
    }

    /**
     * type is stored as given, and errorMessage stays null.
     */
    public Response(String id, SaveDataType type, Map<String, String> entry_mappings) {
        this.id = id;
        this.type = type;
        this.entry_mappings = entry_mappings;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public Map<String, String> getEntryMappings() {
        return entry_mappings;
    }

    public String getId() {
        return id;
    }

    public SaveDataType getType() {
        return type;
    }

    @Override
    public String toString() {
        // Leaves out the message and the mappings.
        return "Response{" + "id='" + id + '\'' + ", type=" + type + '}';
    }

    @Override
    public Object get(String property) {
        if ("type".equals(property)) {
            return type.name();
        } else if ("id".equals(property)) {
            return id;
        } else if ("message".equals(property)) {
            return errorMessage;
        }
        return null;
    }

    @Override
    public boolean set(String property, Object value) {
        // Always refuses writes, which keeps the context read-only.
        return false;
    }

    @Override
    public boolean contains(String property) {
        // Reports true for the same three names get answers, even when the value behind one is
        // null.
        if ("type".equals(property)) {
            return true;
        } else if ("id".equals(property)) {
            return true;
        } else if ("message".equals(property)) {
            return true;
        }
        return false;
    }

}
