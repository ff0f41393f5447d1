/*
 * Works out which hies_diaetplconf templates a user may use and returns them as an "id in"
 * QFilter. getTemplateQFilter unions five sources: global templates, templates listing the user,
 * templates listing any of the user's roles, templates listing the user's main org, and templates
 * pairing an org with a role. Org scopes flagged to include sub-orgs are expanded through
 * getSubAdminOrgList. That method reads haos_adminorgstruct and widens its org filter with
 * long-number prefixes so that descendant orgs match too.
 */
package kd.hr.hies.business;

import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.hr.hbp.business.dao.factory.HRBaseDaoFactory;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hies.common.constant.TemplateConfConst;

/**
 * 获取上下文中用户可用的导入导出模板
 *
 */
public class TemplateApplyScopeServiceHelper {
    private static final Log LOGGER = LogFactory.getLog(TemplateApplyScopeServiceHelper.class);
    private static final String FIELD_STRUCT_LONG_NUMBER = "structlongnumber";


    /**
     * Resolves the current user's id, main org and roles, and includes full-table global
     * templates. Any exception is logged and null is returned instead of a filter, so callers must
     * handle null.
     */
    public static QFilter getCurrentUserTemplate() {
        try {
            Long currentUserId = UserServiceHelper.getCurrentUserId();
            long mainOrgId = UserServiceHelper.getUserMainOrgId(currentUserId);
            Set<String> roles = PermissionServiceHelper.getRolesByUser(currentUserId);
            return getTemplateQFilter(currentUserId, roles, mainOrgId, true);
        } catch (Exception e) {
            LOGGER.error("TemplateApplyScopeServiceHelper getCurrentUserTemplate error", e);
        }
        return null;
    }

    /**
     * 排除全表模板
     */
    public static QFilter getCurrentUserTemplateExFullTpl() {
        // Works like getCurrentUserTemplate, but global templates come from
        // getGlobalTemplateExFullTpl. It also returns null on error.
        try {
            Long currentUserId = UserServiceHelper.getCurrentUserId();
            long mainOrgId = UserServiceHelper.getUserMainOrgId(currentUserId);
            Set<String> roles = PermissionServiceHelper.getRolesByUser(currentUserId);
            return getTemplateQFilter(currentUserId, roles, mainOrgId, false);
        } catch (Exception e) {
            LOGGER.error("TemplateApplyScopeServiceHelper getCurrentUserTemplate error", e);
        }
        return null;
    }

    /**
     * The union is built as a set, so a template matching several scopes appears once. For
     * example, a template that is global and also lists the user yields a single id. With no
     * matches at all, the result is "id in" an empty set.
     */
    public static QFilter getTemplateQFilter(long userId, Set<String> roles, long orgId, boolean isIncludeFullTpl) throws Exception {
        LOGGER.info("TemplateApplyScopeServiceHelper getTemplateQFilter parameter,userId:{},roles:{},orgId:{}", userId, roles, orgId);
        HRBaseServiceHelper baseDataListHelper = new HRBaseServiceHelper("hies_diaetplconf");
        Set<Long> templateIds = Sets.newHashSetWithExpectedSize(16);
        //全局模板
        Set<Long> globalTemplate;
        if (isIncludeFullTpl) {
            globalTemplate = getGlobalTemplate(baseDataListHelper);
        } else {
            globalTemplate = getGlobalTemplateExFullTpl(baseDataListHelper);
        }

        templateIds.addAll(globalTemplate);
        LOGGER.info("userId:{},GlobalTemplate:{}", userId, globalTemplate);
        //用户模板
        Set<Long> userScopeTemplate = getUserScopeTemplate(baseDataListHelper, userId);
        LOGGER.info("userId:{},userScopeTemplate:{}", userId, userScopeTemplate);
        templateIds.addAll(userScopeTemplate);
        //角色模板
        Set<Long> roleScopeTemplate = getRoleScopeTemplate(baseDataListHelper, roles);
        LOGGER.info("userId:{},roleScopeTemplate:{}", userId, roleScopeTemplate);

        templateIds.addAll(roleScopeTemplate);
        //组织模板
        Set<Long> orgScopeTemplate = getOrgScopeTemplate(baseDataListHelper, orgId);
        LOGGER.info("userId:{},orgScopeTemplate:{}", userId, orgScopeTemplate);
        templateIds.addAll(orgScopeTemplate);
        //含包含下级
        Set<Long> orgRoleScopeTemplate = getOrgRoleTemplate(baseDataListHelper, roles, orgId);
        templateIds.addAll(orgRoleScopeTemplate);
        LOGGER.info("userId:{},orgRoleScopeTemplate:{}", userId, orgRoleScopeTemplate);
        LOGGER.info("userId:{},templateIds:{}", userId, templateIds);
        return new QFilter("id", QCP.in, templateIds);
    }

    /**
     * 根据用户主组织获取用关联的含包含下级的模板
     */
    private static Set<Long> getOrgRoleTemplate(HRBaseServiceHelper baseDataListHelper, Set<String> roles, long orgId) {
        // First reads every template id that has org-role rows directly from t_hies_diaetplroleorg
        // on the hmp route. It then loads those templates with their orgrolelist entries.
        Set<Long> templateIds = new HashSet<>(16);
        String orgRoleAlgoKey = TemplateApplyScopeServiceHelper.class.getName() + ".getTemplateQFilter";
        Set<Long> orgRoleTplIdSet = new HashSet<>(16);
        try (DataSet orgRoleTplIds = DB.queryDataSet(orgRoleAlgoKey, new DBRoute("hmp"), "select fid from t_hies_diaetplroleorg")) {
            while (orgRoleTplIds.hasNext()) {
                Row row = orgRoleTplIds.next();
                orgRoleTplIdSet.add(row.getLong("fid"));
            }
        }
        QFilter orgRoleTplFilter = new QFilter("id", QCP.in, orgRoleTplIdSet);
        QFilter[] orgRoleTplFilterArray = {orgRoleTplFilter};
        DynamicObject[] orgRoleTplDys = baseDataListHelper.query("id,orgrolelist,orgrole,orgrolenumber,isincludesuborgrole", orgRoleTplFilterArray);
        for (DynamicObject dynamicObject : orgRoleTplDys) {
            DynamicObjectCollection orgRoleList = dynamicObject.getDynamicObjectCollection("orgrolelist");
            for (DynamicObject orgRole : orgRoleList) {
                // The org set is rebuilt for each entry, so a template matches only when a single
                // entry holds both the user's org and a role the user has. The org can match
                // directly, or as a sub-org when isincludesuborgrole is set. For example, entries
                // (org A, role R1) and (org B, role R2) do not match a user in A who holds only
                // R2.
                Set<Long> adminOrgIds = new HashSet<>(orgRoleList.size());
                Long org = (Long) ((DynamicObject) orgRole.get("orgrolenumber")).get("id");
                String role = (String) ((DynamicObject) orgRole.get("orgrole")).get("id");
                adminOrgIds.add(org);
                boolean isincludesuborg = orgRole.getBoolean("isincludesuborgrole");
                if (isincludesuborg) {
                    Set<Long> subAdminOrgList = getSubAdminOrgList(adminOrgIds, Boolean.TRUE);
                    adminOrgIds.addAll(subAdminOrgList);
                }
                if (adminOrgIds.contains(orgId) && roles.contains(role)) {
                    templateIds.add(dynamicObject.getLong("id"));
                }
            }
        }
        return templateIds;
    }

    private static Set<Long> getOrgScopeTemplate(HRBaseServiceHelper baseDataListHelper, long orgId) {
        Set<Long> templateIds = new HashSet<>(16);
        String algoKey = TemplateApplyScopeServiceHelper.class.getName() + ".getTemplateQFilter";
        // Uses the same two-step load as the org-role lookup, but reads template ids from
        // t_hies_diaetplorg.
        Set<Long> hrTplIdSet = new HashSet<>(16);
        try (DataSet hrTplIds = DB.queryDataSet(algoKey, new DBRoute("hmp"), "select fid from t_hies_diaetplorg")) {
            while (hrTplIds.hasNext()) {
                Row row = hrTplIds.next();
                hrTplIdSet.add(row.getLong("fid"));
            }
        }
        QFilter tplFilter = new QFilter("id", QCP.in, hrTplIdSet);
        QFilter[] tplFilterArray = {tplFilter};
        DynamicObject[] tplDys = baseDataListHelper.query("id,orglist,org,isincludesuborg", tplFilterArray);
        for (DynamicObject dynamicObject : tplDys) {
            DynamicObjectCollection orglist = dynamicObject.getDynamicObjectCollection("orglist");
            // Unlike the org-role lookup, this org set accumulates across all orglist entries of a
            // template. Each sub-org expansion runs on the org of its own entry only, and a match
            // through any entry selects the template.
            Set<Long> adminOrgIds = new HashSet<>(orglist.size());
            for (DynamicObject org : orglist) {
                Long entryOrgId = (Long) ((DynamicObject) org.get("org")).get("id");
                adminOrgIds.add(entryOrgId);
                boolean isincludesuborg = org.getBoolean("isincludesuborg");
                if (isincludesuborg) {
                    Set<Long> subAdminOrgList = getSubAdminOrgList(Sets.newHashSet(entryOrgId), Boolean.TRUE);
                    adminOrgIds.addAll(subAdminOrgList);
                }
            }
            if (adminOrgIds.contains(orgId)) {
                templateIds.add(dynamicObject.getLong("id"));
            }
        }
        return templateIds;
    }

    private static Set<Long> getRoleScopeTemplate(HRBaseServiceHelper baseDataListHelper, Set<String> roles) {
        // Selects templates whose rolelist contains any of the given role ids.
        QFilter roleIdFilter = new QFilter("rolelist.role", QCP.in, roles);
        QFilter[] idFilterArray = {roleIdFilter};
        DynamicObject[] roleDys = baseDataListHelper.query("id", idFilterArray);
        return Arrays.stream(roleDys).map(dy -> dy.getLong("id")).collect(Collectors.toSet());
    }

    private static Set<Long> getUserScopeTemplate(HRBaseServiceHelper baseDataListHelper, long userId) {
        // Selects templates whose userlist includes this user.
        QFilter userIdFilter = new QFilter("userlist.user", QCP.equals, userId);
        QFilter[] userIdFilterArray = {userIdFilter};
        DynamicObject[] userDys = baseDataListHelper.query("id", userIdFilterArray);
        return Arrays.stream(userDys).map(dy -> dy.getLong("id")).collect(Collectors.toSet());
    }

    private static Set<Long> getGlobalTemplate(HRBaseServiceHelper baseDataListHelper) {
        // Templates with allocationpolicy "0" are returned for every user.
        QFilter globalFilter = new QFilter("allocationpolicy", QCP.equals, TemplateConfConst.ALLOCATIONPOLICY_GLOBAL);
        QFilter[] globalFilterArray = {globalFilter};
        DynamicObject[] ids = baseDataListHelper.query("id", globalFilterArray);
        return Arrays.stream(ids).map(dy -> dy.getLong("id")).collect(Collectors.toSet());
    }

    private static Set<Long> getGlobalTemplateExFullTpl(HRBaseServiceHelper baseDataListHelper) {
        QFilter globalFilter = new QFilter("allocationpolicy", QCP.equals, TemplateConfConst.ALLOCATIONPOLICY_GLOBAL);
        // Uses the same global condition, further limited to the source values listed here.
        QFilter qFilter = new QFilter("source", QCP.in, Arrays.asList("normal", ""));
        QFilter[] globalFilterArray = {globalFilter, qFilter};
        DynamicObject[] ids = baseDataListHelper.query("id", globalFilterArray);
        return Arrays.stream(ids).map(dy -> dy.getLong("id")).collect(Collectors.toSet());
    }

    /**
     * Returns current-version admin org ids under orgIds, including the given orgs themselves
     * because orgIdFilter still matches them. When the first query finds no current structure row
     * with datastatus "1", an empty set is returned without a second query.
     */
    public static Set<Long> getSubAdminOrgList(Set<Long> orgIds, Boolean isEnabled) {
        QFilter orgIdFilter = new QFilter("adminorg.id", QCP.in, orgIds);
        QFilter currentFilter = new QFilter("iscurrentversion", QCP.equals, "1");
        QFilter dataStatusFilter = new QFilter("datastatus", QCP.equals, "1");
        DynamicObject[] longNumberDys = HRBaseDaoFactory.getInstance("haos_adminorgstruct").query(FIELD_STRUCT_LONG_NUMBER, new QFilter[]{orgIdFilter, currentFilter, dataStatusFilter});
        Set<Long> subOrgIds = Sets.newHashSetWithExpectedSize(16);
        if (Objects.isNull(longNumberDys) || longNumberDys.length == 0) {
            return subOrgIds;
        }
        //初始化组织长编码
        initLongNumberParams(orgIdFilter, longNumberDys);
        QFilter[] filters;
        // isEnabled is unboxed here, so a null Boolean throws.
        if (isEnabled) {
            QFilter enableFilter = new QFilter("adminorg.enable", QCP.equals, "1");
            filters = new QFilter[]{orgIdFilter, enableFilter, currentFilter};
        } else {
            filters = new QFilter[]{orgIdFilter, currentFilter};
        }
        DynamicObjectCollection dyColl = HRBaseDaoFactory.getInstance("haos_adminorgstruct").queryColl("adminorg.id adminorg", filters, null);
        int size = dyColl.size();
        for (int i = 0; i < size; ++i) {
            subOrgIds.add(dyColl.get(i).getLong("adminorg"));
        }
        return subOrgIds;
    }

    private static void initLongNumberParams(QFilter orgIdFilter, DynamicObject[] longNumberDys) {
        // Sorting puts a parent long number before its descendants, so the prefix check keeps only
        // the top-most ones. For example, sorted 01!02, 01!02!05, 01!020 keeps 01!02 and 01!020, and
        // skips 01!02!05 because it starts with 01!02!.
        List<String> longNumList = Arrays.stream(longNumberDys).map(it -> it.getString(FIELD_STRUCT_LONG_NUMBER))
                .sorted().collect(Collectors.toList());
        LOGGER.info("initLongNumberParams_before,count:{}", longNumList.size());
        Set<String> longNumSet = Sets.newHashSetWithExpectedSize(longNumberDys.length);
        for (String longNumber : longNumList) {
            // Empty long numbers are skipped and add no branch.
            if (HRStringUtils.isNotEmpty(longNumber)) {
                if (longNumSet.stream().noneMatch(kept -> longNumber.startsWith(kept + "!"))) {
                    longNumSet.add(longNumber);
                }
            }
        }
        if (longNumSet.size() > 0) {
            LOGGER.info("initLongNumberParams_after,count:{}", longNumSet.size());
            for (String longNum : longNumSet) {
                // Each kept prefix adds "structlongnumber LIKE prefix!%" as an or-branch, which
                // matches only deeper rows. For example, 01!02 matches 01!02!05 and 01!02!05!07
                // but not 01!02 itself, which the id condition already covers.
                QFilter longNumberFilter = new QFilter(FIELD_STRUCT_LONG_NUMBER, QCP.like, longNum + "!" + "%");
                orgIdFilter.or(longNumberFilter);
            }
        }
    }

}
