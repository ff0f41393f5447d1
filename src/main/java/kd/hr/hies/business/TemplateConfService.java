/*
 * Reads template configuration records of hies_diaetplconf, either as a full record by primary key
 * or, by template number, with a fixed field list that includes entry rows.
 */
package kd.hr.hies.business;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Template获取模板数据的工具类
 */
public class TemplateConfService {
    /**
     * 根据主键获取模板数据
     * @param pkid 模板ID
     */
    public static DynamicObject load(Object pkid){
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hies_diaetplconf");
        return helper.loadSingle(pkid);
    }

    /**
     * 根据模板编号获取模板数据
     * @param number 模板编号
     */
    public static DynamicObject getByNumber(String number){
        // Runs queryOne with an exact number filter. The selected fields cover entity relations
        // and the tpltreeentryentity rows with their field settings, sequence and parent ids.
        return new HRBaseServiceHelper("hies_diaetplconf").queryOne("number,entity,entitytype,baseinfoformat,entityrelation,entityrelation.rentity,entityrelation.relationleftprop,entityrelation.relationrightprop,plugin,importtype,tpltreeentryentity,tpltreeentryentity.childentity,tpltreeentryentity.fieldnumber,tpltreeentryentity.ismustinput,tpltreeentryentity.isimport,tpltreeentryentity.isfield,tpltreeentryentity.entitydescription,tpltreeentryentity.seq,tpltreeentryentity.pid",
                new QFilter("number", QCP.equals,number));
    }
}
