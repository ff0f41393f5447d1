/* Stand-in for the host platform: the grid of a tree entry; all rows are loaded, so asking for children loads nothing more. */
package kd.bos.form.control;

public class TreeEntryGrid extends EntryGrid {
    private boolean collapse = true;

    public void queryTreeNodeChildren() {
    }

    public boolean isCollapse() {
        return collapse;
    }

    public void setCollapse(boolean collapse) {
        this.collapse = collapse;
    }
}
