/*
 * Stand-in for the host platform: runs an operation of an entity. The entity metadata's
 * "operations" names the op plug-ins of each operation key; each is created, asked for its
 * validators, the validators run over the bills, and only when none reports an error are the
 * bills saved ("save") and their keys set.
 */
package kd.bos.servicehelper.operation;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.orm.OrmStore;

public class OperationServiceHelper {
    public static OperationResult executeOperate(String operationKey, String entityNumber, DynamicObject[] dataEntities) {
        JSONObject operations = MetadataDao.load(entityNumber).getJSONObject("operations");
        JSONArray plugins = operations == null ? null : operations.getJSONArray(operationKey);
        ExtendedDataEntity[] extended = new ExtendedDataEntity[dataEntities.length];
        for (int i = 0; i < dataEntities.length; i++) {
            extended[i] = new ExtendedDataEntity(dataEntities[i]);
        }
        OperationResult result = new OperationResult();
        AddValidatorsEventArgs args = new AddValidatorsEventArgs();
        for (Object className : plugins == null ? new JSONArray() : plugins) {
            try {
                ((AbstractOperationServicePlugIn) Class.forName((String) className).getDeclaredConstructor().newInstance()).onAddValidators(args);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create op plug-in " + className, e);
            }
        }
        for (AbstractValidator validator : args.getValidators()) {
            validator.setDataEntities(extended);
            validator.validate();
            result.getMessages().addAll(validator.getErrors());
        }
        if (result.isSuccess() && "save".equals(operationKey)) {
            for (DynamicObject dataEntity : dataEntities) {
                result.getSuccessPkIds().add(OrmStore.save(dataEntity));
            }
        }
        return result;
    }
}
