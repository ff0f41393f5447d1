/*
 * Drives TaskService against the in-memory ORM store and the "hies" app cache. saveTaskParams
 * writes a hies_taskinfo record from a request map and returns its id. The status, retry and
 * schedule calls then update that record by id, and getAllWaitingTask feeds the import or export
 * recovery services. Progress and termination skip the store and go through cache keys of the form
 * type/id/suffix. clearStore empties the store before each test, but it does not reset the app
 * cache.
 */
package kd.hr.hies.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDBizException;
import kd.bos.orm.OrmStore;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.cache.HRAppCache;
import kd.hr.hies.common.dto.Result;
import kd.hr.hies.common.util.MethodUtil;
import kd.hr.impt.servicehelper.ServiceFactory;

public class TaskServiceTest {

    /**
     * Reads the same entity TaskService writes, so each assertion reloads the record by the id
     * that saveTaskParams returned.
     */
    private final HRBaseServiceHelper tasks = new HRBaseServiceHelper("hies_taskinfo");

    @Before
    public void clearStore() {
        // Without this, the waiting-task count of 2 would also include records left by earlier
        // tests.
        OrmStore.clear();
    }

    /**
     * Builds the request map in the shape saveTaskParams reads. formId ends up in entityid, appId
     * in appid and fileSize in filesize, while the whole map is kept as JSON in reqparam. Only
     * oprtype varies between calls.
     */
    private static Map<String, Object> params(String oprType) {
        Map<String, Object> params = new HashMap<>();
        params.put("formId", "hrpi_person");
        params.put("appId", "hrpi");
        params.put("oprtype", oprType);
        params.put("OprCategory", "new");
        params.put("userStartTime", 1000L);
        params.put("fileSize", 2048L);
        return params;
    }

    @Test
    public void taskRecordMovesThroughItsStates() {
        long id = TaskService.saveTaskParams(params("import"));
        DynamicObject task = tasks.loadSingle(id);
        assertEquals("uninitiated", task.getString("status"));
        assertEquals("hrpi_person", task.getString("entityid"));
        // The long 2048 is written as a bare JSON number, so the substring has no quotes around
        // the value.
        assertTrue(task.getString("reqparam").contains("\"fileSize\":2048"));

        TaskService.updateTaskAFOOTStatus(id);
        assertEquals("afoot", tasks.loadSingle(id).getString("status"));

        // Finishing with an exception sets status, result and retry count together. The appid and
        // filesize checks show that the fields written at save time survive the update.
        TaskService.updateTaskExceptionFinished(id, 2, "boom");
        task = tasks.loadSingle(id);
        assertEquals("terminated", task.getString("status"));
        assertEquals("fail", task.getString("result"));
        assertEquals(2, task.getInt("retrynum"));
        assertEquals("hrpi", task.getString("appid"));
        assertEquals(2048L, task.getLong("filesize"));
    }

    @Test
    public void taskTakesEntityTypeFromItsTemplate() {
        HRBaseServiceHelper templates = new HRBaseServiceHelper("hies_diaetplconf");
        DynamicObject tpl = templates.generateEmptyDynamicObject();
        tpl.set("number", "tpl01");
        tpl.set("entitytype", "MESS");
        Object tplId = templates.saveOne(tpl);
        Map<String, Object> params = params("export");
        // The template key travels as a string; the task stores it as the long usetpl and copies
        // the template's entitytype.
        params.put("tplpkid", String.valueOf(tplId));
        long id = TaskService.saveTaskParams(params);
        assertEquals("MESS", tasks.loadSingle(id).getString("entitytype"));
        // Unboxing both sides selects the assertEquals(long, long) overload.
        assertEquals((long) (Long) tplId, tasks.loadSingle(id).getLong("usetpl"));
    }

    @Test(expected = KDBizException.class)
    public void updatingAMissingTaskFails() {
        // The store is empty after clearStore, so no task has this id and the update throws.
        TaskService.updateTaskAFOOTStatus(424242L);
    }

    @Test
    public void waitingTasksAreRecoveredByTheirApplication() {
        long importTask = TaskService.saveTaskParams(params("import"));
        long exportTask = TaskService.saveTaskParams(params("export"));
        long runningTask = TaskService.saveTaskParams(params("import"));
        TaskService.updateTaskScheduleStatus(importTask, "waiting");
        TaskService.updateTaskScheduleStatus(exportTask, "waiting");
        TaskService.updateTaskScheduleStatus(runningTask, "started");
        TaskService.updateTaskRetryInfo(importTask, 1);

        DynamicObjectCollection waiting = TaskService.getAllWaitingTask();
        // The started task is left out; only the two waiting ones come back.
        assertEquals(2, waiting.size());
        for (DynamicObject task : waiting) {
            long id = task.getLong("id");
            // Each returned row carries id and oprtype, and oprtype picks the import or export
            // recovery path.
            Result result = "import".equals(task.getString("oprtype"))
                    ? TaskService.invokeImportRecoveryTaskService("hrpi", id)
                    : TaskService.invokeExportRecoveryTaskService("hrpi", id);
            assertTrue(result.isSuccess());
        }
        // The RECOVERED sets record the ids each recovery service received. The export service
        // lives in its own ServiceFactory.
        assertTrue(ServiceFactory.IImportService.RECOVERED.contains(importTask));
        assertFalse(ServiceFactory.IImportService.RECOVERED.contains(runningTask));
        assertTrue(kd.hr.expt.servicehelper.ServiceFactory.IExportService.RECOVERED.contains(exportTask));

        DynamicObject attrs = TaskService.getSomeAttrsById(importTask);
        assertEquals(1, attrs.getInt("retrynum"));
        assertTrue(attrs.getString("reqparam").contains("\"oprtype\":\"import\""));
        // getSomeAttrsById loads only some fields: retrynum and reqparam are present, but status
        // is not.
        assertNull(attrs.get("status"));
    }

    @Test
    public void progressAndTerminationGoThroughTheAppCache() {
        assertEquals("import/7/processing", MethodUtil.getTaskCachePath("7", "import", "processing"));
        // -1 means no progress, first with no cache entry and then with an entry that lacks a
        // progress key.
        assertEquals(-1, TaskService.getTaskProcess("7", "import"));
        HRAppCache.get("hies").put("import/7/processing", new HashMap<>());
        assertEquals(-1, TaskService.getTaskProcess("7", "import"));
        HRAppCache.get("hies").put("import/7/processing", new HashMap<>(Collections.singletonMap("progress", 40)));
        assertEquals(40, TaskService.getTaskProcess("7", "import"));

        // terminatorTask returns false when no status is cached. It turns RUN into stop and
        // returns true, returns true again for stop, and returns false for any other status, such
        // as done, leaving it unchanged.
        assertFalse(TaskService.terminatorTask("7", "import"));
        HRAppCache.get("hies").put("import/7/status", "RUN");
        assertTrue(TaskService.terminatorTask("7", "import"));
        assertEquals("stop", HRAppCache.get("hies").get("import/7/status", String.class));
        assertTrue(TaskService.terminatorTask("7", "import"));
        HRAppCache.get("hies").put("import/7/status", "done");
        assertFalse(TaskService.terminatorTask("7", "import"));
        assertEquals("done", HRAppCache.get("hies").get("import/7/status", String.class));
    }
}
