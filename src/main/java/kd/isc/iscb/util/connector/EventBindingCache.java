/*
 * Keeps a process-wide cache that maps an entity event in a data center to the hub triggers bound
 * to it, filled from T_ISCB_CON_EVT_BND. init reloads one data center: it drops that data center's
 * bindings, reads every row, turns each comma-separated event list into one Key per event, and
 * then merges the local maps into the two static maps. find checks the entity set first and only
 * then looks up the binding map, so init must run before lookups return bindings.
 */
package kd.isc.iscb.util.connector;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.isc.iscb.util.data.ReadLockFreeMap;
import kd.isc.iscb.util.db.DataRow;
import kd.isc.iscb.util.db.DbUtil;
import kd.isc.iscb.util.dt.D;
import kd.isc.iscb.util.io.ObjectReader;
import kd.isc.iscb.util.misc.Json;

public class EventBindingCache {

    /**
     * An entity never seen in any data center's load returns an empty list at once. Otherwise the
     * result of bindings.get is returned as is, including for a known entity that has no binding
     * for this data center and event.
     */
    public static List<EventArgs> find(String dataCenter, String entity, String event) {
        if (!entities.containsKey(entity)) {
            return Collections.emptyList();
        }
        return bindings.get(new Key(entity, dataCenter, event));
    }

    public static void init(String dataCenter, Connection cn) {
        // Clearing first makes bindings deleted from the table since the last load disappear for
        // this data center. Entity flags are only ever added, never removed.
        removeBindingsByDC(dataCenter);

        String sql = "select fisc_hub,fentity,ftrigger_type,ftrigger_id,fevents,frequired_fields from T_ISCB_CON_EVT_BND";
        ObjectReader<DataRow> reader = DbUtil.executeQuery(cn, sql, Collections.<Object>emptyList(), Collections.<Integer>emptyList());
        // Rows are gathered into local maps and merged with one putAll per map at the end, rather
        // than row by row into the shared maps.
        Map<String, Boolean> entities = new HashMap<String, Boolean>();
        Map<Key, List<EventArgs>> bindings = new HashMap<Key, List<EventArgs>>();
        for (DataRow row = reader.read(); row != null; row = reader.read()) {
            String entity = D.s(row.get("fentity"));
            String isc_hub = D.s(row.get("fisc_hub"));
            String trigger_type = D.s(row.get("ftrigger_type"));
            String trigger_id = D.s(row.get("ftrigger_id"));
            // One parsed map per row is shared by every EventArgs built from that row.
            Map<String, Object> frequired_fields = (Map<String, Object>) Json.toObject(D.s(row.get("frequired_fields")));
            // Example: fevents "save,audit" yields keys (entity, dataCenter, "save") and (entity,
            // dataCenter, "audit"), and each key gains an EventArgs with this row's hub and
            // trigger.
            String[] events = D.s(row.get("fevents")).split(",");
            entities.put(entity, Boolean.TRUE);
            for (String event : events) {
                Key key = new Key(entity, dataCenter, D.s(event));
                List<EventArgs> list = bindings.get(key);
                if (list == null) {
                    list = new ArrayList<EventArgs>(1);
                    bindings.put(key, list);
                }
                EventArgs value = new EventArgs(isc_hub, trigger_type, trigger_id, frequired_fields);
                list.add(value);
            }
        }
        EventBindingCache.entities.putAll(entities);
        EventBindingCache.bindings.putAll(bindings);
    }

    /**
     * 删除旧的事件与集成云的连接器关联绑定
     *
     * @param dataCenter 数据中心
     */
    private static void removeBindingsByDC(String dataCenter) {
        // Keys are collected first and removed afterwards, so the key set is not changed while it
        // is being iterated.
        Collection<Key> keys = new ArrayList<>();
        for (Key key : bindings.keySet()) {
            // The match is exact and case-sensitive, and dataCenter must not be null because
            // equals is called on it.
            if (dataCenter.equals(key.dataCenter)) {
                keys.add(key);
            }
        }
        bindings.removeAll(keys);
    }

    private static final ReadLockFreeMap<String, Boolean> entities = new ReadLockFreeMap<String, Boolean>();
    private static final ReadLockFreeMap<Key, List<EventArgs>> bindings = new ReadLockFreeMap<Key, List<EventArgs>>();

    /**
     * Identity of a binding. Two keys are equal only when data center, entity and event all match,
     * and a null field equals only null. The constructor takes entity before data center.
     */
    public static final class Key {
        private String dataCenter;
        private String entity;
        private String event;

        public Key(String entity, String dataCenter, String event) {
            super();
            this.entity = entity;
            this.event = event;
            this.dataCenter = dataCenter;
        }

        @Override
        public int hashCode() {
            // Mixes data center, entity and event in that order with multiplier 31, and a null
            // field adds 0. Example: all fields null gives 1→31→961→29791.
            final int prime = 31;
            int result = 1;
            result = prime * result + ((dataCenter == null) ? 0 : dataCenter.hashCode());
            result = prime * result + ((entity == null) ? 0 : entity.hashCode());
            result = prime * result + ((event == null) ? 0 : event.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            // Exact class comparison; Key is final, so no subclass instance can ever compare
            // equal.
            if (getClass() != obj.getClass())
                return false;
            Key other = (Key) obj;
            if (dataCenter == null) {
                if (other.dataCenter != null)
                    return false;
            } else if (!dataCenter.equals(other.dataCenter))
                return false;
            if (entity == null) {
                if (other.entity != null)
                    return false;
            } else if (!entity.equals(other.entity))
                return false;
            if (event == null) {
                if (other.event != null)
                    return false;
            } else if (!event.equals(other.event))
                return false;
            return true;
        }


    }

    /**
     * One binding's hub, trigger type, trigger id and required-field map. It has getters only, and
     * the map is stored as passed in.
     */
    public static final class EventArgs {
        private String trigger_type;
        private String trigger_id;
        private String isc_hub;
        private Map<String, Object> required_fields;


        public String getTriggerType() {
            return trigger_type;
        }


        public String getTriggerId() {
            return trigger_id;
        }


        public String getIscHub() {
            return isc_hub;
        }


        public Map<String, Object> getRequiredFields() {
            return required_fields;
        }

        public EventArgs(String isc_hub, String trigger_type, String trigger_id, Map<String, Object> required_fields) {
            this.isc_hub = isc_hub;
            this.trigger_type = trigger_type;
            this.trigger_id = trigger_id;
            this.required_fields = required_fields;
        }
    }


}
