/* Stand-in for the host platform: a shown form with its model, controls, child pages and page cache. */
package kd.bos.form;

import kd.bos.bill.OperationStatus;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;

public interface IFormView {
    String getPageId();

    String getEntityId();

    FormShowParameter getFormShowParameter();

    IDataModel getModel();

    IFormView getParentView();

    IFormView getView(String pageId);

    Control getControl(String key);

    IPageCache getPageCache();

    <T> T getService(Class<T> type);

    void showForm(FormShowParameter parameter);

    void setVisible(Boolean visible, String... keys);

    void setEnable(Boolean enable, int row, String... keys);

    void setStatus(OperationStatus status);

    void updateView(String key);

    void sendFormAction(IFormView view);

    void showTipNotification(String message);

    void returnDataToParent(Object data);

    void close();
}
