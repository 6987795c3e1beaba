/*
 * Manages hub connection settings kept in two tables. One is a single-row server table holding the
 * server URL, permission mode and an encrypted access key. The other is a permit table that maps
 * metadata names to permitted operations. Permits are cached per data center: hasPermission fills
 * the cache lazily and removePermissions drops it. Loading server info decrypts the key, checks or
 * sets the data center stamped in it, and only then registers the login info with
 * ConnectorCallback and EventBindingUtil.
 */
package kd.isc.iscb.util.connector;

import java.sql.Connection;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.isc.iscb.util.connector.server.ConnectorCallback;
import kd.isc.iscb.util.connector.server.ConnectorContext;
import kd.isc.iscb.util.data.ReadLockFreeMap;
import kd.isc.iscb.util.db.DataRow;
import kd.isc.iscb.util.db.DbUtil;
import kd.isc.iscb.util.dt.D;
import kd.isc.iscb.util.io.ObjectReader;
import kd.isc.iscb.util.misc.Cipher;
import kd.isc.iscb.util.misc.Hash;
import kd.isc.iscb.util.misc.Json;
import kd.isc.iscb.util.script.misc.log.Logger;
import kd.isc.iscb.util.script.misc.log.LoggerFactory;

public class IscHubConfigUtil {

    public static final String CURRENT_DATA_CENTER = "current_data_center";
    // 集成云服务器存储表
    public static final String T_ISC_HUB_SERVER = "T_ISC_HUB_SERVER";
    // 集成云权限存储表
    public static final String T_ISC_HUB_PERMIT = "T_ISC_HUB_PERMIT";

    /**
     * 创建权限表
     */
    public static void createIscHubPermitTable(Connection cn, String typeOfClob) {
        // typeOfClob is inserted verbatim as the column type of ffilter.
        String sql = new StringBuilder("create table ")
                .append(T_ISC_HUB_PERMIT)
                .append("(fid varchar(32) not null,fname varchar(250) not null,fpermit varchar(50) not null,ftime datetime not null,ffilter ")
                .append(typeOfClob)
                .append(",")
                .append("CONSTRAINT PK_ISC_HUB_PERMIT primary key(fid)")
                .append(")").toString();
        DbUtil.executeUpdate(cn, sql);
    }

    public static void clearIscHubPermissions(Connection cn) {
        String sql = "DELETE FROM " + T_ISC_HUB_PERMIT;
        DbUtil.executeUpdate(cn, sql);
    }

    public static void saveIscHubPermit(Connection cn, String meta, String permit) {
        // The id is the MD5 of the lowercased, trimmed name. So "Bill " and "bill" get the same
        // fid, and the primary key refuses the second insert unless clearIscHubPermissions ran
        // first.
        String id = Hash.md5(meta.toLowerCase().trim());
        Timestamp time = new Timestamp(System.currentTimeMillis());
        // 插入鉴权信息
        String insert = "INSERT INTO " + T_ISC_HUB_PERMIT + "(fid,fname,fpermit,ftime) VALUES (?,?,?,?)";
        // ffilter is not written and stays empty.
        List<Object> values = Arrays.asList(id, meta, permit, time);
        List<Integer> types = Arrays.asList(Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.TIMESTAMP);
        DbUtil.executeUpdate(cn, insert, values, types);
    }

    public static Map<String, String> loadIscHubPermissions(Connection cn, String dataCenter) {
        // dataCenter only selects the cache slot, and the whole table is read regardless.
        ObjectReader<DataRow> reader = DbUtil.executeQuery(cn, "select fname,fpermit from " + T_ISC_HUB_PERMIT, new ArrayList(0), new ArrayList(0));
        try {
            Map<String, String> map = new HashMap<String, String>();
            for (DataRow row = reader.read(); row != null; row = reader.read()) {
                String meta = D.s(row.get("fname"));
                String permit = D.s(row.get("fpermit"));
                // Names are lowercased, matching the lowercase lookup in hasPermission; they are
                // not trimmed.
                map.put(meta.toLowerCase(), permit);
            }
            // Replaces any map already cached for this data center.
            permissions.put(dataCenter, map);
            return map;
        } finally {
            reader.close();
        }
    }

    public static boolean hasPermission(String dataCenter, String meta, ConnectorContext.Operation op, ConnectorContext ctx) {
        Map<String, String> map = permissions.get(dataCenter);
        // The first call for a data center loads the permits from the database and caches them.
        // The connection is handed back to the context even if loading throws.
        if (map == null) {
            Connection cn = ctx.getConnection();
            try {
                map = IscHubConfigUtil.loadIscHubPermissions(cn, dataCenter);
            } finally {
                ctx.dispose(cn);
            }
        }
        String name = meta.toLowerCase();
        String permit = map.get(name);
        if (permit == null) {
            return false;
        }
        // A substring test on the stored permit text: an operation is allowed when its string form
        // appears anywhere in the permit. Names with no permit are denied.
        return permit.contains(op.toString());
    }


    /**
     * 创建集成云服务器存储表
     */
    public static void createIscHubServerTable(Connection cn, String typeOfClob) {
        // fid is char(1), and saveIscHubServerInfo always writes "1" into it.
        String sql = new StringBuilder("create table ")
                .append(T_ISC_HUB_SERVER)
                .append("(fid char(1) not null,fierp_server_url varchar(255) not null,fpermission_mode varchar(50) not null,fisc_access_key ")
                .append(typeOfClob)
                .append(" not null,")
                .append("CONSTRAINT PK_ISC_HUB_SERVER primary key(fid)")
                .append(")").toString();
        DbUtil.executeUpdate(cn, sql);
    }


    public static void saveIscHubServerInfo(Connection cn, String ierp_server_url, String isc_access_key, PermissionMode mode) {
        // Delete-then-insert leaves at most the one row with fid "1".
        String sql = "delete from " + T_ISC_HUB_SERVER;
        DbUtil.executeUpdate(cn, sql);

        sql = "INSERT INTO " + T_ISC_HUB_SERVER + "(fid,fierp_server_url,fisc_access_key,fpermission_mode) VALUES('1',?,?,?)";
        List<Object> values = Arrays.asList(ierp_server_url, isc_access_key, mode.toString());
        List<Integer> types = Arrays.asList(Types.VARCHAR, Types.VARCHAR, Types.VARCHAR);
        DbUtil.executeUpdate(cn, sql, values, types);
    }

    public static Map<String, String> loadIscHubServerInfo(Connection cn, String dataCenter) {
        String sql = "select fid,fierp_server_url,fisc_access_key,fpermission_mode from " + T_ISC_HUB_SERVER;
        // A null row makes getIscHubLoginInfo return null, and so this method returns null too.
        DataRow row = DbUtil.executeRow(cn, sql);

        //判断时候是初始化和云连接部署时所对应
        Map<String, String> loginInfo = getIscHubLoginInfo(cn, row, dataCenter);
        if (loginInfo == null) {
            return null;
        }

        // Only reached with a non-null row that was accepted for this data center.
        String ierp_server_url = D.s(row.get("fierp_server_url"));
        String permission_mode = D.s(row.get("fpermission_mode"));
        // Registration and token removal happen only for login info accepted for this data center.
        ConnectorCallback.registerLoginInfo(dataCenter, loginInfo, ierp_server_url, permission_mode);
        EventBindingUtil.registerLoginInfo(loginInfo);
        ConnectorCallback.removeAccessToken(loginInfo);
        return loginInfo;
    }

    /**
     * 判断当前的数据中心是否与初始化时所对应的集成云是否匹配
     */
    private static Map<String, String> getIscHubLoginInfo(Connection cn, DataRow row, String dataCenter) {
        if (row == null) {
            return null;
        }
        String isc_access_key = D.s(row.get("fisc_access_key"));
        // The stored key decrypts to a JSON login map, which may carry the data center that first
        // loaded it.
        Map<String, String> loginInfo = (Map<String, String>) Json.toObject(Cipher.decrypt(isc_access_key));

        // Three cases. With no stamp, this data center claims the key and it is written back. With
        // a stamp equal to dataCenter ignoring case, the key is used as is. Any other stamp is
        // rejected with a warning and null.
        String dataCenter0 = D.s(loginInfo.get(CURRENT_DATA_CENTER));
        if (dataCenter0 == null) {
            return updatedIscHubServerInfo(cn, loginInfo, dataCenter);
        } else if (dataCenter0.equalsIgnoreCase(dataCenter)) {
            return loginInfo;
        } else {
            return processedInvalidIscHubServerInfo(dataCenter, dataCenter0);
        }
    }

    private static Map<String, String> processedInvalidIscHubServerInfo(String dataCenter, String dataCenter0) {
        // 记录下hub数据不一致，以及未清空的数据
        Logger log = LoggerFactory.REF.get().getLogger(IscHubConfigUtil.class);
        log.warn(new StringBuilder()
                .append("数据中心（").append(dataCenter).append("）的集成云连接信息是本数据库作为数据中心（").append(dataCenter0)
                .append("）时部署的，该数据中心可能是通过数据库备份恢复的但没有经过数据脱敏，为避免发生测试环境数据被同步到生产环境的事故，该部署信息已忽略。")
                .append("如需继续使用集成云，请在集成云对应的连接配置上重新执行“部署”和“初始化”操作。")
                .toString());
        return null;
    }


    private static Map<String, String> updatedIscHubServerInfo(Connection cn, Map<String, String> loginInfo, String dataCenter) {
        //更新当前数据库（连接）中的当前数据中心
        loginInfo.put(CURRENT_DATA_CENTER, dataCenter);
        Object isc_access_key = Cipher.encrypt(Json.toString(loginInfo));
        // Targets the fixed row "1" written by saveIscHubServerInfo.
        String sql = "UPDATE T_ISC_HUB_SERVER SET fisc_access_key = ? WHERE fid='1'";
        DbUtil.executeUpdate(cn, sql, D.asList(isc_access_key), D.asList(Types.VARCHAR));
        return loginInfo;
    }

    /**
     * Dropping the entry makes the next hasPermission call for this data center reload from the
     * table.
     */
    public static void removePermissions(String dataCenter) {
        permissions.remove(dataCenter);
    }

    private static final ReadLockFreeMap<String, Map<String, String>> permissions = new ReadLockFreeMap<String, Map<String, String>>();

    /**
     * Returns the raw row with the access key still encrypted, without the data-center check or
     * registration.
     */
    public static Map<String,Object> getDeployInfo(Connection cn){
        String sql = "select fid,fierp_server_url,fisc_access_key,fpermission_mode from " + T_ISC_HUB_SERVER;
        DataRow row = DbUtil.executeRow(cn, sql);
        return row;
    }

}
