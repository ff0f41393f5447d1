/*
 * Tracks import and export tasks in two places. Live progress and run status sit in the "hies" app
 * cache, under paths built from the task id, the import type and a suffix. Persisted task records
 * sit in the hies_taskinfo entity. saveTaskParams creates a record in the uninitiated state from a
 * request map. The update methods then move the record through the afoot, schedule, retry and
 * failed-termination states by writing small TaskInfo objects through TaskInfoHelper, and tasks
 * can be handed to the import or export recoveryTask service on a routed app.
 */
package kd.hr.hies.business;

import com.alibaba.fastjson.JSONObject;

import java.util.Date;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.cache.HRAppCache;
import kd.hr.hbp.common.cache.IHRAppCache;
import kd.hr.hies.common.dto.Result;
import kd.hr.hies.common.dto.TaskInfo;
import kd.hr.hies.common.enu.EntityType;
import kd.hr.hies.common.enu.OprCategory;
import kd.hr.hies.common.enu.OprType;
import kd.hr.hies.common.enu.TaskResult;
import kd.hr.hies.common.enu.TaskState;
import kd.hr.hies.common.util.MethodUtil;

import org.apache.commons.collections4.MapUtils;

public class TaskService {
    private static final Log logger = LogFactory.getLog(TaskService.class);

    /**
     * Reads the map stored under the task's "processing" cache path and returns its progress
     * entry. It returns -1 when either the map or the progress value is absent, so "no data" stays
     * distinct from a real progress of 0.
     */
    public static int getTaskProcess(String taskPkId, String importType) {
        IHRAppCache cache = HRAppCache.get("hies");
        Map<String, Object> data = cache.get(MethodUtil.getTaskCachePath(taskPkId, importType, "processing"), Map.class);
        if (data == null)
            return -1;
        Integer progress = (Integer) data.get("progress");
        if (progress == null) {
            return -1;
        }
        return progress;
    }

    /**
     * Reads only the reqparam, extparam and retrynum columns of one task record.
     */
    public static DynamicObject getSomeAttrsById(Long taskPkid) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hies_taskinfo");
        return helper.queryOriginalOne("reqparam,extparam,retrynum", taskPkid);
    }

    /*
    all waiting task
     */
    public static DynamicObjectCollection getAllWaitingTask() {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hies_taskinfo");
        QFilter filter = new QFilter("schedulestatus", QCP.equals, "waiting");
        return helper.queryOriginalCollection("id,oprpage,oprtype,reqparam", new QFilter[]{filter});
    }

    /**
     * Returns true when the cached status is "run" or "stop" in any letter case, and writes "stop"
     * in both cases. Repeating the call on a stopped task therefore still returns true, while a
     * missing or other status leaves the cache untouched and returns false.
     */
    public static boolean terminatorTask(String taskId, String importType) {
        IHRAppCache cache = HRAppCache.get("hies");
        String status = cache.get(MethodUtil.getTaskCachePath(taskId, importType, "status"), String.class);
        if (!"run".equalsIgnoreCase(status) && !"stop".equalsIgnoreCase(status)) {
            return false;
        }
        cache.put(MethodUtil.getTaskCachePath(taskId, importType, "status"), "stop");
        return true;
    }

    /**
     * Maps the request map onto a new TaskInfo, inserts it and returns the new id. Keys are read
     * exactly as spelled, for example "ServiceAppId", "OprCategory" and "exportModle".
     * userStartTime and fileSize must be Long values, and a missing userStartTime fails on
     * unboxing.
     */
    public static long saveTaskParams(Map<String, Object> params) {
        TaskInfo taskInfo = new TaskInfo();
        taskInfo.setEntityid((String) params.get("formId"));
        taskInfo.setAppid((String) params.get("appId"));
        taskInfo.setServiceAppId((String) params.get("ServiceAppId"));
        taskInfo.setOprtype(OprType.tranEnum((String) params.get("oprtype")));
        String oprCategory = MapUtils.getString(params, "OprCategory");
        taskInfo.setOprcategory(OprCategory.tranEnum(oprCategory));
        String tplPkId = (String) params.get("tplpkid");
        taskInfo.setUsetpl(StringUtils.isBlank(tplPkId) ? null : Long.parseLong(tplPkId));
        String exportModule = MapUtils.getString(params, "exportModle");
        // Entity type is taken from the template only when no export module is given or it is
        // "Tpl", and only when a template id is present. For example, with exportModle absent and
        // tplpkid "123", template 123 is loaded and its entitytype is copied.
        if (exportModule == null || "Tpl".equals(exportModule)) {
            if (StringUtils.isNotBlank(tplPkId)) {
                DynamicObject tpl = TemplateConfService.load(tplPkId);
                taskInfo.setEntitytype(EntityType.tranEnum(tpl.getString("entitytype")));
            }
        }
        taskInfo.setStatus(TaskState.UNINITIATED);
        taskInfo.setUploadfileurl((String) params.get("fileuploadid"));
        taskInfo.setStime(new Date((Long) params.get("userStartTime")));
        taskInfo.setFilesize((Long) params.get("fileSize"));
        String extParam = (String) params.get("extParam");
        taskInfo.setExtparam(extParam);
        // The whole request map is kept as JSON, so later readers of reqparam see every original
        // key.
        taskInfo.setReqparam(JSONObject.toJSONString(params));
        taskInfo.setPerformancelog(RequestContext.get().getTraceId());
        // The current user is both creator and modifier, and one shared timestamp is used for both
        // times.
        long id = RequestContext.get().getCurrUserId();
        Date now = new Date();
        taskInfo.setCreator(id);
        taskInfo.setCreatetime(now);
        taskInfo.setModifier(id);
        taskInfo.setModifytime(now);
        return TaskInfoHelper.doInsert(taskInfo);
    }

    /**
     * Each update method fills a fresh TaskInfo with only the id and the fields it changes, then
     * passes it to doUpdate.
     */
    public static void updateTaskAFOOTStatus(Long taskPkid) {
        TaskInfo info = new TaskInfo();
        info.setId(taskPkid);
        info.setStatus(TaskState.AFOOT);
        TaskInfoHelper.doUpdate(info);
    }

    public static void updateTaskScheduleStatus(Long taskPkid, String scheduleStatus) {
        TaskInfo info = new TaskInfo();
        info.setId(taskPkid);
        info.setSchedulestatus(scheduleStatus);
        TaskInfoHelper.doUpdate(info);
    }

    /**
     * Stamps the current time as the last retry time together with the given retry count.
     */
    public static void updateTaskRetryInfo(Long taskPkid, int currentRetryTimes) {
        TaskInfo info = new TaskInfo();
        info.setId(taskPkid);
        info.setLastretrytime(new Date());
        info.setRetrynum(currentRetryTimes);
        TaskInfoHelper.doUpdate(info);
    }

    /**
     * Ends a task as failed. Besides the retry info, it sets schedulestatus to "started", status
     * to TERMINATED, result to FAIL and records the reason text.
     */
    public static void updateTaskExceptionFinished(Long taskPkid, int currentRetryTimes, String reason) {
        TaskInfo info = new TaskInfo();
        info.setId(taskPkid);
        info.setLastretrytime(new Date());
        info.setRetrynum(currentRetryTimes);
        info.setSchedulestatus("started");
        info.setStatus(TaskState.TERMINATED);
        info.setResult(TaskResult.FAIL);
        info.setIntreason(reason);
        TaskInfoHelper.doUpdate(info);
    }

    /**
     * Calls recoveryTask(id) on IImportService in the kd.hr.impt.servicehelper factory of
     * routeAppId and casts the reply to Result. The export variant below does the same against
     * IExportService.
     */
    public static Result invokeImportRecoveryTaskService(String routeAppId, long id) {
        return (Result) DispatchServiceHelper.invokeService("kd.hr.impt.servicehelper", routeAppId,
                "IImportService", "recoveryTask", id);
    }

    public static Result invokeExportRecoveryTaskService(String routeAppId, long id) {
        return (Result) DispatchServiceHelper.invokeService("kd.hr.expt.servicehelper", routeAppId,
                "IExportService", "recoveryTask", id);
    }
}
