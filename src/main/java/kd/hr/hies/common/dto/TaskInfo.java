/*
 * Carries one hies_taskinfo record between callers and TaskInfoHelper. Every field is a reference
 * type, so null can mean "not given". TaskInfoHelper.write skips nulls, so an update object only
 * needs the id plus the fields to change. Five fields are enums and are stored as their string
 * value; the rest are copied as they are.
 */
package kd.hr.hies.common.dto;

import java.io.Serializable;
import java.util.Date;

import kd.hr.hies.common.enu.EntityType;
import kd.hr.hies.common.enu.OprCategory;
import kd.hr.hies.common.enu.OprType;
import kd.hr.hies.common.enu.TaskResult;
import kd.hr.hies.common.enu.TaskState;

/**
 * 导入导出任务（hies_taskinfo）的一条记录。值为 null 的字段在更新时不写入。
 */
public class TaskInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * doUpdate uses this id to load the record. write never copies it, so doInsert ignores it, and
     * the id that doInsert returns must be set here before this object can be used with doUpdate.
     */
    private Long id;

    private String entityid;

    private String appid;

    private String serviceAppId;

    /**
     * Stored as getValue(), so IMPORT is written as "import". OprType.tranEnum maps that text back
     * to the constant.
     */
    private OprType oprtype;

    private OprCategory oprcategory;

    private Long usetpl;

    private EntityType entitytype;

    /**
     * Stored as the lower-case state value, for example UNINITIATED as "uninitiated".
     */
    private TaskState status;

    private String uploadfileurl;

    private Date stime;

    /**
     * Boxed Long, so a size of 0 is written, while null leaves the column as it was.
     */
    private Long filesize;

    private String extparam;

    private String reqparam;

    private String performancelog;

    /**
     * Written as given on both insert and update whenever it is non-null. The helper fills in no
     * creator or time of its own.
     */
    private Long creator;

    private Date createtime;

    private Long modifier;

    private Date modifytime;

    /**
     * A plain string, unlike the enum-backed status, and written without conversion.
     */
    private String schedulestatus;

    private Date lastretrytime;

    /**
     * Integer rather than int, so an update that should not touch the retry count leaves this
     * null.
     */
    private Integer retrynum;

    /**
     * TaskResult has only FAIL, so the stored value is "fail". If this stays null, the record
     * keeps whatever it already held.
     */
    private TaskResult result;

    private String intreason;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getEntityid() {
        return entityid;
    }

    public void setEntityid(String entityid) {
        this.entityid = entityid;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getServiceAppId() {
        return serviceAppId;
    }

    public void setServiceAppId(String serviceAppId) {
        this.serviceAppId = serviceAppId;
    }

    public OprType getOprtype() {
        return oprtype;
    }

    public void setOprtype(OprType oprtype) {
        this.oprtype = oprtype;
    }

    public OprCategory getOprcategory() {
        return oprcategory;
    }

    public void setOprcategory(OprCategory oprcategory) {
        this.oprcategory = oprcategory;
    }

    public Long getUsetpl() {
        return usetpl;
    }

    public void setUsetpl(Long usetpl) {
        this.usetpl = usetpl;
    }

    public EntityType getEntitytype() {
        return entitytype;
    }

    public void setEntitytype(EntityType entitytype) {
        this.entitytype = entitytype;
    }

    public TaskState getStatus() {
        return status;
    }

    /**
     * Setting only this and the id before doUpdate changes just the status column.
     */
    public void setStatus(TaskState status) {
        this.status = status;
    }

    public String getUploadfileurl() {
        return uploadfileurl;
    }

    public void setUploadfileurl(String uploadfileurl) {
        this.uploadfileurl = uploadfileurl;
    }

    public Date getStime() {
        return stime;
    }

    public void setStime(Date stime) {
        this.stime = stime;
    }

    public Long getFilesize() {
        return filesize;
    }

    public void setFilesize(Long filesize) {
        this.filesize = filesize;
    }

    public String getExtparam() {
        return extparam;
    }

    public void setExtparam(String extparam) {
        this.extparam = extparam;
    }

    public String getReqparam() {
        return reqparam;
    }

    public void setReqparam(String reqparam) {
        this.reqparam = reqparam;
    }

    public String getPerformancelog() {
        return performancelog;
    }

    public void setPerformancelog(String performancelog) {
        this.performancelog = performancelog;
    }

    public Long getCreator() {
        return creator;
    }

    public void setCreator(Long creator) {
        this.creator = creator;
    }

    public Date getCreatetime() {
        return createtime;
    }

    public void setCreatetime(Date createtime) {
        this.createtime = createtime;
    }

    public Long getModifier() {
        return modifier;
    }

    public void setModifier(Long modifier) {
        this.modifier = modifier;
    }

    public Date getModifytime() {
        return modifytime;
    }

    public void setModifytime(Date modifytime) {
        this.modifytime = modifytime;
    }

    public String getSchedulestatus() {
        return schedulestatus;
    }

    public void setSchedulestatus(String schedulestatus) {
        this.schedulestatus = schedulestatus;
    }

    public Date getLastretrytime() {
        return lastretrytime;
    }

    public void setLastretrytime(Date lastretrytime) {
        this.lastretrytime = lastretrytime;
    }

    public Integer getRetrynum() {
        return retrynum;
    }

    public void setRetrynum(Integer retrynum) {
        this.retrynum = retrynum;
    }

    public TaskResult getResult() {
        return result;
    }

    public void setResult(TaskResult result) {
        this.result = result;
    }

    public String getIntreason() {
        return intreason;
    }

    /**
     * A null reason leaves any stored reason in place on update.
     */
    public void setIntreason(String intreason) {
        this.intreason = intreason;
    }
}
