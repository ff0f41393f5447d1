/* Stand-in for the host platform: the layout item of a container, holding the items inside it. */
package kd.bos.metadata.form;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.container.Container;

public class ContainerAp<T> extends ControlAp<T> {
    private LocaleString name;
    private final List<ControlAp<?>> items = new ArrayList<>();

    public LocaleString getName() {
        return name;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }

    public List<ControlAp<?>> getItems() {
        return items;
    }

    @Override
    public Container createControl() {
        Container container = new Container();
        container.setKey(getKey());
        for (ControlAp<?> item : items) {
            container.getItems().add(item.createControl());
        }
        return container;
    }
}
