/* Stand-in for the host platform: a tab control with pages. */
package kd.bos.form.container;

import java.util.Arrays;

public class Tab extends Container {
    private String currentTab;

    public void deleteControls(String... keys) {
        getItems().removeIf(item -> Arrays.asList(keys).contains(item.getKey()));
    }

    public void activeTab(String key) {
        currentTab = key;
    }

    public String getCurrentTab() {
        return currentTab;
    }
}
