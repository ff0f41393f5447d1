/* Stand-in for the host platform: checks the bills of an operation and collects error messages. */
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.ExtendedDataEntity;

public abstract class AbstractValidator {
    private final List<String> errors = new ArrayList<>();
    private ExtendedDataEntity[] dataEntities = new ExtendedDataEntity[0];

    public abstract void validate();

    public ExtendedDataEntity[] getDataEntities() {
        return dataEntities;
    }

    public void setDataEntities(ExtendedDataEntity[] dataEntities) {
        this.dataEntities = dataEntities;
    }

    /**
     * Ignores the bill, which the platform records with each message.
     */
    public void addErrorMessage(ExtendedDataEntity dataEntity, String message) {
        errors.add(message);
    }

    public List<String> getErrors() {
        return errors;
    }
}
