/*
 * Registers TemplateSaveValidator as this operation's validator; all other behaviour is inherited
 * from HRDataBaseOp.
 */
package kd.hr.hies.opplugin.web;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hr.hies.opplugin.validate.TemplateSaveValidator;

public class TemplateSaveOp  extends HRDataBaseOp {
    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        args.addValidator(new TemplateSaveValidator());
    }
}
