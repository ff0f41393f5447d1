/*
 * Checks how MetaMenuUtil resolves menus, apps, clouds, business fields and entity numbers.
 * setUpMenusAppsAndClouds runs once for the class. It writes menu and design rows straight into
 * the meta tables with SQL, and devportal and hbss records through the ORM. Every test reads this
 * same data, so none may change it.
 */
package kd.hr.hies.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.orm.OrmStore;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hies.common.bo.MetaMenuBO;

public class MetaMenuUtilTest {

    /**
     * String form of the hbss_cloud key, which is the value getBusinessField should return for
     * hrpi.
     */
    private static String fieldId;

    @BeforeClass
    public static void setUpMenusAppsAndClouds() {
        OrmStore.clear();
        // The same form sits in two apps' menus, so getMetaMenuBOs finds two entries.
        DB.execute(DBRoute.meta, "INSERT INTO T_META_MENURUNTIME (fid, fappid, fformid) VALUES ('m1', 'hrpi', 'test_person'), ('m2', 'hspm', 'test_person')");
        DB.execute(DBRoute.meta, "INSERT INTO t_meta_formdesign (fnumber, fentityid) VALUES ('test_person', 'e1')");
        // Form design test_person points to entity design e1, whose biz app biz1 becomes the
        // menu's bizAppId.
        DB.execute(DBRoute.meta, "INSERT INTO t_meta_entitydesign (fid, fbizappid) VALUES ('e1', 'biz1')");
        save("bos_devportal_bizcloud", "id", "cloud1", "number", "HR", "name", "人力云");
        save("bos_devportal_bizapp", "id", "app1", "number", "hrpi", "name", "人员信息", "bizcloud", "cloud1");
        // An app with no bizcloud, for the empty cloud name case.
        save("bos_devportal_bizapp", "id", "app2", "number", "lonely", "name", "无云应用");
        // The hbss record points at cloud1, which is the cloud of app hrpi.
        fieldId = String.valueOf(save("hbss_cloud", "number", "F1", "cloud", "cloud1"));
    }

    private static Object save(String entity, Object... values) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entity);
        DynamicObject row = helper.generateEmptyDynamicObject();
        for (int i = 0; i < values.length; i += 2) {
            row.set((String) values[i], values[i + 1]);
        }
        return helper.saveOne(row);
    }

    @Test
    public void menusComeFromTheMetaTables() {
        MetaMenuBO menu = MetaMenuUtil.getMetaMenuBO("hrpi", "test_person");
        assertEquals("m1", menu.getMenuItemId());
        assertEquals("biz1", menu.getBizAppId());
        MetaMenuBO none = MetaMenuUtil.getMetaMenuBO("hrpi", "test_base");
        // With no menu row the lookup still returns an object; it carries the form id but no menu
        // item id.
        assertNull(none.getMenuItemId());
        assertEquals("test_base", none.getFormId());

        List<MetaMenuBO> menus = MetaMenuUtil.getMetaMenuBOs("test_person");
        assertEquals(2, menus.size());
        // App ids are compared as a set, so the order of the two menus does not matter.
        assertEquals(new HashSet<>(Arrays.asList("hrpi", "hspm")), new HashSet<>(Arrays.asList(menus.get(0).getAppId(), menus.get(1).getAppId())));
        // The third argument appears in the JSON as serviceAppId.
        assertTrue(MetaMenuUtil.warpOprPageInfo("hrpi", "test_person", "hies").contains("\"serviceAppId\":\"hies\""));
    }

    @Test
    public void appsCloudsAndBusinessFieldsComeFromTheirRecords() {
        assertEquals("app1", MetaMenuUtil.getAppId("hrpi"));
        assertEquals("人员信息", MetaMenuUtil.getAppName("hrpi"));
        assertEquals("人力云", MetaMenuUtil.getBizCloudName("hrpi"));
        assertEquals(fieldId, MetaMenuUtil.getBusinessField("hrpi"));

        // Lookups that find nothing return empty strings, not null.
        assertEquals("", MetaMenuUtil.getAppId("nosuchapp"));
        assertEquals("", MetaMenuUtil.getAppName("nosuchapp"));
        assertEquals("", MetaMenuUtil.getBizCloudName("nosuchapp"));
        assertEquals("", MetaMenuUtil.getBusinessField("nosuchapp"));
        assertEquals("", MetaMenuUtil.getBizCloudName("lonely"));
        // queryHbssBizCloudId takes the app's id, not its number, and app2 has no cloud.
        assertEquals("", MetaMenuUtil.queryHbssBizCloudId("app2"));
    }

    @Test
    public void modelTypesAndEntityNumbersComeFromMetadata() {
        assertEquals("BaseFormModel", MetaMenuUtil.getModelType("test_person"));
        assertNull(MetaMenuUtil.getModelType("nosuchentity"));
        assertEquals(new HashSet<>(Arrays.asList("test_person", "test_base")), MetaMenuUtil.getQueryEntityNumbers("test_personquery"));
        assertEquals(new HashSet<>(Arrays.asList("test_person", "test_base")), MetaMenuUtil.getAllEntityNumber("test_person"));
        // An entity without metadata comes back alone. For a set, the results for each number are
        // merged together with the numbers themselves.
        assertEquals(Collections.singleton("nosuchentity"), MetaMenuUtil.getAllEntityNumber("nosuchentity"));
        assertEquals(new HashSet<>(Arrays.asList("test_personquery", "test_person", "test_base", "nosuchentity")),
                MetaMenuUtil.getAllEntityNumber(new HashSet<>(Arrays.asList("test_personquery", "test_person", "nosuchentity"))));
    }
}
