/*
 * Lists the resource ids of multi-language texts as enum constants, each holding the id string it
 * was built with, plus one component id shared by all of them. For every constant the string
 * passed in is the constant's own name, so resId() returns the same text as name(). For example,
 * DiaeIntEdit_1.resId() is "DiaeIntEdit_1".
 */
package kd.hr.hies.common.enu;

/**
 * 多语码表。
 */
public enum HiesCommonRes {
    /**
     * Constant names take the form prefix, underscore, number. Each constant passes its own name
     * as its id, and a new entry has to do the same to keep resId() and name() equal.
     */
    TaskInfoHelper_1("TaskInfoHelper_1"),
    TaskInfoHelper_2("TaskInfoHelper_2"),
    TaskInfoHelper_3("TaskInfoHelper_3"),
    TaskInfoHelper_4("TaskInfoHelper_4"),
    TaskInfoHelper_5("TaskInfoHelper_5"),
    TaskInfoHelper_6("TaskInfoHelper_6"),
    TaskInfoHelper_7("TaskInfoHelper_7"),
    TaskInfoHelper_8("TaskInfoHelper_8"),
    DiaeIntEdit_1("DiaeIntEdit_1"),
    DiaeMgrMonitorPlugin_1("DiaeMgrMonitorPlugin_1"),
    DiaeMgrMonitorPlugin_2("DiaeMgrMonitorPlugin_2"),
    DiaeMgrMonitorPlugin_3("DiaeMgrMonitorPlugin_3"),
    DiaeMgrMonitorPlugin_4("DiaeMgrMonitorPlugin_4"),
    DiaeMgrMonitorPlugin_5("DiaeMgrMonitorPlugin_5"),
    DiaeMgrMonitorPlugin_6("DiaeMgrMonitorPlugin_6"),
    DiaeMgrMonitorPlugin_7("DiaeMgrMonitorPlugin_7"),
    TaskInfoListPlugin_1("TaskInfoListPlugin_1"),
    TaskInfoListPlugin_2("TaskInfoListPlugin_2"),
    TaskInfoListPlugin_3("TaskInfoListPlugin_3"),
    TaskInfoListPlugin_5("TaskInfoListPlugin_5"),
    TaskInfoListPlugin_6("TaskInfoListPlugin_6"),
    TaskInfoListPlugin_7("TaskInfoListPlugin_7"),
    TaskInfoListPlugin_8("TaskInfoListPlugin_8"),
    TaskInfoListPlugin_9("TaskInfoListPlugin_9"),
    TaskInfoListPlugin_10("TaskInfoListPlugin_10"),
    TaskInfoListPlugin_11("TaskInfoListPlugin_11"),
    TaskInfoListPlugin_12("TaskInfoListPlugin_12"),
    TaskInfoListPlugin_13("TaskInfoListPlugin_13"),
    TaskInfoListPlugin_14("TaskInfoListPlugin_14"),
    TaskInfoListPlugin_15("TaskInfoListPlugin_15"),
    TaskInfoListPlugin_16("TaskInfoListPlugin_16"),
    TaskInfoListPlugin_17("TaskInfoListPlugin_17"),
    ServiceFactory_1("ServiceFactory_1"),
    IEBackgroundTaskSubscriber_1("IEBackgroundTaskSubscriber_1"),
    IEBackgroundTaskSubscriber_2("IEBackgroundTaskSubscriber_2"),
    IEBackgroundTaskSubscriber_3("IEBackgroundTaskSubscriber_3");

    private String resId;
    /**
     * COMPONENT_ID is static and final, so it is one value for the whole enum rather than a
     * per-constant field like resId.
     */
    public final static String COMPONENT_ID = "hrmp-hies-common";

    HiesCommonRes(String resId) {
        this.resId = resId;
    }

    public String resId() {
        return resId;
    }
}
