/* Stand-in for the host platform: finds the history-model template an entity inherits from, by walking its parents' metadata. */
package kd.hr.hbp.business.application.impl.newhismodel;

import com.alibaba.fastjson.JSONObject;

import kd.bos.metadata.dao.MetadataDao;
import kd.hr.hbp.common.constants.newhismodel.EnumEntityTpl;

public class HisModelController {
    private static final HisModelController INSTANCE = new HisModelController();

    public static HisModelController getInstance() {
        return INSTANCE;
    }

    /** The number of the nearest ancestor that is a history-model template, or null. */
    public String entityInhRelation(String entityNumber) {
        JSONObject meta = MetadataDao.load(entityNumber);
        while (meta != null) {
            String parent = meta.getString("parent");
            for (EnumEntityTpl tpl : EnumEntityTpl.values()) {
                if (tpl.getNumber().equals(parent)) {
                    return parent;
                }
            }
            meta = MetadataDao.load(parent);
        }
        return null;
    }
}
