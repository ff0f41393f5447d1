/* Stand-in for the host platform: whether a field may be imported and exported. */
package kd.bos.metadata.entity.commonfield;

public class FieldFeatures {
    private final boolean importable;
    private final boolean exportable;

    public FieldFeatures(boolean importable, boolean exportable) {
        this.importable = importable;
        this.exportable = exportable;
    }

    public boolean isImportable() {
        return importable;
    }

    public boolean isExportable() {
        return exportable;
    }
}
