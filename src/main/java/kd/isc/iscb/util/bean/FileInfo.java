/*
 * Constant property keys for attachment records. The src-prefixed keys describe the source
 * attachment and the tar-prefixed keys mirror them for the target attachment. Only the values
 * matter at runtime, and they are camel-case strings.
 */
package kd.isc.iscb.util.bean;

public class FileInfo {

    public static final String NUMBER = "number";
    public static final String NAME = "name";
    public static final String TYPE = "type";
    public static final String BYTES = "bytes";
    public static final String DESC = "desc";

    // 文件ID
    public static final String ATTACHID = "attachId";
    // 源附件ID
    public static final String SRCATTACHID = "srcAttachId";
    // 原文件服务器地址
    public static final String SRC_URL = "srcUrl";
    // 附件所属实体
    public static final String SRC_ENTITY = "srcEntity";
    // 附件实体类型
    public static final String SRC_ATTACH_TYPE = "srcAttachType";
    // 附件标识
    public static final String SRC_ATTACH_KEY = "srcAttachKey";
    // 附件表体单据ID
    public static final String SRC_BILL_ID = "srcBillId";
    // 单据唯一ID
    public static final String SRC_UID = "srcUId";
    // 附件绑定的实体表名
    public static final String SRC_BINDING_TABLE = "srcBindingTable";
    /**
     * The constant names are shortened, but the stored key strings spell out srcAttach in full.
     */
    public static final String SRC_ATT_CREATOR = "srcAttachCreator";
    public static final String SRC_ATT_CREATOR_NUM = "srcAttachCreatorNum";
    public static final String SRC_ATT_CREATE_TIME = "srcAttachCreateTime";

    /**
     * Counterparts of the creator and creation-time keys, with no src or tar prefix in either the
     * constant name or its value.
     */
    public static final String ATTACH_CREATE_TIME = "attachCreateTime";
    public static final String ATTACH_CREATOR = "attachCreator";

    /**
     * A plain key named ignored that has no source or target form.
     */
    public static final String IGNORED = "ignored";

    // 目标附件id
    public static final String TARATTACHID = "tarAttachId";
    // 目标文件服务器地址
    public static final String TAR_URL = "tarUrl";
    // 附件所属实体
    public static final String TAR_ENTITY = "tarEntity";
    // 附件实体类型
    public static final String TAR_ATTACH_TYPE = "tarAttachType";
    // 附件标识
    public static final String TAR_ATTACH_KEY = "tarAttachKey";
    // 附件表体单据ID
    public static final String TAR_BILL_ID = "tarBillId";
    // 单据唯一ID
    public static final String TAR_UID = "tarUId";
}
