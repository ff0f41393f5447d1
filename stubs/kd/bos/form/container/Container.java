/* Stand-in for the host platform: a control holding other controls; added controls become reachable in its view. */
package kd.bos.form.container;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.FormView;
import kd.bos.form.control.Control;

public class Container extends Control {
    private final List<Control> items = new ArrayList<>();

    public List<Control> getItems() {
        return items;
    }

    public void addControls(List<? extends Control> controls) {
        for (Control control : controls) {
            items.add(control);
            ((FormView) getView()).register(control);
        }
    }
}
