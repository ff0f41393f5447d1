/* Stand-in for the host platform: the base of operation plug-ins. */
package kd.bos.entity.plugin;

public class AbstractOperationServicePlugIn {
    public void onAddValidators(AddValidatorsEventArgs args) {
    }
}
