/* Stand-in for the host platform: base data, whose number and name properties identify a record. */
package kd.bos.entity;

public class BasedataEntityType extends MainEntityType {
    private String numberProperty;
    private String nameProperty;

    public String getNumberProperty() {
        return numberProperty;
    }

    public void setNumberProperty(String numberProperty) {
        this.numberProperty = numberProperty;
    }

    public String getNameProperty() {
        return nameProperty;
    }

    public void setNameProperty(String nameProperty) {
        this.nameProperty = nameProperty;
    }
}
