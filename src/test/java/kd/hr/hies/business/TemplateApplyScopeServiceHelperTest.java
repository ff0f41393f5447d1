/*
 * Checks which hies_diaetplconf templates the scope filters select for a user. Policy "0"
 * templates apply to everyone; policy "1" templates apply through user, role, org or org-role
 * scope rows, and org rows may reach down the org tree. The tree comes from haos_adminorgstruct
 * long numbers joined by "!": orgA is 01, orgB 01!02, orgC 01!02!03 and otherOrg 09. The current
 * user has main org orgC and role R1. selected runs each QFilter against the store and compares
 * the result as a set of ids.
 */
package kd.hr.hies.business;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.property.EntryProp;
import kd.bos.orm.OrmStore;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class TemplateApplyScopeServiceHelperTest {

    private long orgA;
    private long orgB;
    private long orgC;
    private long otherOrg;
    private long user;

    @Before
    public void setUpOrgsUsersAndRoles() {
        OrmStore.clear();
        orgA = org("01", "01", "1");
        orgB = org("02", "01!02", "1");
        orgC = org("03", "01!02!03", "1");
        otherOrg = org("09", "09", "1");
        // Roles are saved with their number as id, so scope rows and user-role rows refer to them
        // by the strings R1 and R2.
        for (String role : new String[]{"R1", "R2"}) {
            save("perm_role", "id", role, "number", role);
        }
        user = save("bos_user", "number", "u1", "mainorg", orgC);
        save("perm_userrole", "user", user, "role", "R1");
        // The getCurrentUserTemplate calls read the user from this context.
        RequestContext.get().setCurrUserId(user);
    }

    /**
     * Values are alternating property names and values. The key comes back as a long only when it
     * is a Long, otherwise as 0; callers that set a string id ignore the result.
     */
    private static long save(String entity, Object... values) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entity);
        DynamicObject row = helper.generateEmptyDynamicObject();
        for (int i = 0; i < values.length; i += 2) {
            row.set((String) values[i], values[i + 1]);
        }
        Object pk = helper.saveOne(row);
        return pk instanceof Long ? (Long) pk : 0L;
    }

    private static long org(String number, String longNumber, String enable) {
        long id = save("haos_adminorghr", "number", number, "enable", enable);
        // The structure row is marked current and valid. A row with iscurrentversion 0 is not
        // followed when sub-orgs are collected.
        save("haos_adminorgstruct", "adminorg", id, "structlongnumber", longNumber, "iscurrentversion", "1", "datastatus", "1");
        return id;
    }

    /** A template with the given policy and source, plus one scope row of the given entry. */
    private static long template(String policy, String source, String entry, Object... rowValues) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hies_diaetplconf");
        DynamicObject tpl = helper.generateEmptyDynamicObject();
        tpl.set("allocationpolicy", policy);
        tpl.set("source", source);
        // A null entry leaves the template without scope rows, which is how the policy 0 templates
        // are saved.
        if (entry != null) {
            tpl.getDynamicObjectCollection(entry).add(scopeRow(entry, rowValues));
        }
        return (Long) helper.saveOne(tpl);
    }

    private static DynamicObject scopeRow(String entry, Object... rowValues) {
        // The row takes the entry's item type from metadata so that it can be added to that
        // entry's collection.
        EntryProp prop = (EntryProp) EntityMetadataCache.getDataEntityType("hies_diaetplconf").getProperty(entry);
        DynamicObject row = new DynamicObject(prop.getItemType());
        for (int i = 0; i < rowValues.length; i += 2) {
            row.set((String) rowValues[i], rowValues[i + 1]);
        }
        return row;
    }

    private static Set<Long> selected(QFilter filter) {
        return Arrays.stream(new HRBaseServiceHelper("hies_diaetplconf").query("id", new QFilter[]{filter}))
                .map(row -> row.getLong("id")).collect(Collectors.toSet());
    }

    private static Set<Long> ids(long... ids) {
        return Arrays.stream(ids).boxed().collect(Collectors.toSet());
    }

    @Test
    public void currentUserGetsTheTemplatesOfEveryScopeTheyAreIn() throws Exception {
        // Trace for the user in orgC with R1: both policy 0 templates match, as do the user and R1
        // role rows. byOrgWithSubs matches because orgC lies below orgA and subs are included. The
        // orgB row without subs misses because the user is not in orgB itself. byOrgRole matches
        // R1 on orgB with subs, while the R2 rows and R1 on orgB without subs miss.
        long global = template("0", "normal", null);
        long fullGlobal = template("0", "full", null);
        long byUser = template("1", "normal", "userlist", "user", user);
        long byRole = template("1", "normal", "rolelist", "role", "R1");
        long byOrgWithSubs = template("1", "normal", "orglist", "org", orgA, "isincludesuborg", true);
        template("1", "normal", "orglist", "org", orgB, "isincludesuborg", false);
        long byOrgRole = template("1", "normal", "orgrolelist", "orgrole", "R1", "orgrolenumber", orgB, "isincludesuborgrole", true);
        template("1", "normal", "orgrolelist", "orgrole", "R2", "orgrolenumber", orgA, "isincludesuborgrole", true);
        template("1", "normal", "orgrolelist", "orgrole", "R1", "orgrolenumber", orgB, "isincludesuborgrole", false);
        template("1", "normal", "rolelist", "role", "R2");

        assertEquals(ids(global, fullGlobal, byUser, byRole, byOrgWithSubs, byOrgRole), selected(TemplateApplyScopeServiceHelper.getCurrentUserTemplate()));
        // The ExFullTpl variant drops the template whose source is full.
        assertEquals(ids(global, byUser, byRole, byOrgWithSubs, byOrgRole), selected(TemplateApplyScopeServiceHelper.getCurrentUserTemplateExFullTpl()));
        // An unknown user with no roles, in an unrelated org, gets only the global templates, the
        // full one included.
        assertEquals(ids(global, fullGlobal),
                selected(TemplateApplyScopeServiceHelper.getTemplateQFilter(4711L, Collections.emptySet(), otherOrg, true)));
    }

    @Test
    public void subOrgsComeOnlyFromTheOrgRowsThatIncludeThem() throws Exception {
        // orgB is listed without subs and otherOrg is added with subs, so neither row reaches
        // orgC.
        long tpl = template("1", "normal", "orglist", "org", orgB, "isincludesuborg", false);
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hies_diaetplconf");
        DynamicObject saved = helper.loadSingle(tpl);
        saved.getDynamicObjectCollection("orglist").add(scopeRow("orglist", "org", otherOrg, "isincludesuborg", true));
        helper.updateOne(saved);

        assertEquals(Collections.emptySet(), selected(TemplateApplyScopeServiceHelper.getTemplateQFilter(4711L, Collections.emptySet(), orgC, true)));
        assertEquals(ids(tpl), selected(TemplateApplyScopeServiceHelper.getTemplateQFilter(4711L, Collections.emptySet(), orgB, true)));
    }

    @Test
    public void noTemplatesSelectNothing() throws Exception {
        template("1", "normal", "userlist", "user", user);
        // Clearing after saving leaves no templates, so the filter selects nothing rather than
        // failing.
        OrmStore.clear();
        assertEquals(Collections.emptySet(), selected(TemplateApplyScopeServiceHelper.getTemplateQFilter(user, Collections.singleton("R1"), orgC, true)));
    }

    @Test
    public void subOrgsFollowLongNumbersAndTheEnabledFlag() {
        // Org 04 sits under 02 but is disabled. Org 05 has an empty long number in its current
        // row, and its 01!02!05 row is not current, so it never shows up.
        long disabled = org("04", "01!02!04", "0");
        save("haos_adminorgstruct", "adminorg", org("05", "", "1"), "structlongnumber", "01!02!05", "iscurrentversion", "0", "datastatus", "1");
        // TRUE leaves the disabled org out and FALSE keeps it; the start orgs themselves are
        // included.
        assertEquals(ids(orgA, orgB, orgC), TemplateApplyScopeServiceHelper.getSubAdminOrgList(ids(orgA), Boolean.TRUE));
        assertEquals(ids(orgB, orgC, disabled), TemplateApplyScopeServiceHelper.getSubAdminOrgList(ids(orgB, orgC), Boolean.FALSE));
        // An id with no structure row yields an empty set, not the id itself.
        assertEquals(new HashSet<Long>(), TemplateApplyScopeServiceHelper.getSubAdminOrgList(ids(4711L), Boolean.TRUE));
        long sibling = org("020", "01!020", "1");
        long underSibling = org("021", "01!020!021", "1");
        // Long number 01!020 shares its text prefix with 01!02 but is not below it, so only the
        // sibling's own descendant is added.
        assertEquals(ids(orgB, orgC, sibling, underSibling), TemplateApplyScopeServiceHelper.getSubAdminOrgList(ids(orgB, sibling), Boolean.TRUE));
    }
}
