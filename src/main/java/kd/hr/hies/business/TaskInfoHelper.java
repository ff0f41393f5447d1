/*
 * Writes TaskInfo objects into hies_taskinfo records. doInsert creates a record and returns its id;
 * doUpdate loads the record by the TaskInfo's id and writes only the fields that are not null, so
 * an update object carrying just an id and a state leaves every other column as it was.
 */
package kd.hr.hies.business;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hies.common.dto.TaskInfo;
import kd.hr.hies.common.enu.HiesCommonRes;

/**
 * All members are static. Each public method opens its own HRBaseServiceHelper on hies_taskinfo,
 * and both copy fields only through write, so a new column needs just one line there.
 */
public class TaskInfoHelper {

    private static final String ENTITY_TASKINFO = "hies_taskinfo";

    /**
     * Starts from the empty object the helper generates, so a null TaskInfo field keeps that
     * object's initial value. The TaskInfo's own id is never copied, because write has no entry
     * for it.
     */
    public static long doInsert(TaskInfo taskInfo) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(ENTITY_TASKINFO);
        DynamicObject task = helper.generateEmptyDynamicObject();
        write(task, taskInfo);
        // saveOne returns Object; the cast assumes the saved record's id comes back as a Long.
        return (Long) helper.saveOne(task);
    }

    public static void doUpdate(TaskInfo taskInfo) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(ENTITY_TASKINFO);
        DynamicObject task = helper.loadSingle(taskInfo.getId());
        // A missing record stops here with a KDBizException whose localized message has the id at
        // %s, before write can touch a null object.
        if (task == null) {
            throw new KDBizException(String.format(ResManager.loadKDString("任务[%s]不存在。", HiesCommonRes.TaskInfoHelper_1.resId(),
                    HiesCommonRes.COMPONENT_ID), taskInfo.getId()));
        }
        write(task, taskInfo);
        helper.updateOne(task);
    }

    private static void write(DynamicObject task, TaskInfo taskInfo) {
        // Insertion order fixes the order in which fields are set. Null values are kept in this
        // map and dropped only in the final loop.
        Map<String, Object> values = new LinkedHashMap<>();
        values.put("entityid", taskInfo.getEntityid());
        values.put("appid", taskInfo.getAppid());
        values.put("serviceappid", taskInfo.getServiceAppId());
        // Enum fields are stored as their string value: OprType.IMPORT becomes "import" and
        // TaskState.AFOOT becomes "afoot".
        values.put("oprtype", taskInfo.getOprtype() == null ? null : taskInfo.getOprtype().getValue());
        values.put("oprcategory", taskInfo.getOprcategory() == null ? null : taskInfo.getOprcategory().getValue());
        values.put("usetpl", taskInfo.getUsetpl());
        values.put("entitytype", taskInfo.getEntitytype() == null ? null : taskInfo.getEntitytype().getValue());
        values.put("status", taskInfo.getStatus() == null ? null : taskInfo.getStatus().getValue());
        values.put("uploadfileurl", taskInfo.getUploadfileurl());
        values.put("stime", taskInfo.getStime());
        values.put("filesize", taskInfo.getFilesize());
        values.put("extparam", taskInfo.getExtparam());
        values.put("reqparam", taskInfo.getReqparam());
        values.put("performancelog", taskInfo.getPerformancelog());
        values.put("creator", taskInfo.getCreator());
        values.put("createtime", taskInfo.getCreatetime());
        values.put("modifier", taskInfo.getModifier());
        values.put("modifytime", taskInfo.getModifytime());
        values.put("schedulestatus", taskInfo.getSchedulestatus());
        values.put("lastretrytime", taskInfo.getLastretrytime());
        values.put("retrynum", taskInfo.getRetrynum());
        values.put("result", taskInfo.getResult() == null ? null : taskInfo.getResult().getValue());
        values.put("intreason", taskInfo.getIntreason());
        // Only non-null values are set. An update carrying id 5 and status TERMINATED changes just
        // the status, to "terminated", and no column can be reset to null this way.
        values.forEach((key, value) -> {
            if (value != null) {
                task.set(key, value);
            }
        });
    }
}
