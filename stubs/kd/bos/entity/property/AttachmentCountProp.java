/* Stand-in for the host platform: the count of a form's attachments. */
package kd.bos.entity.property;

public class AttachmentCountProp extends FieldProp {
}
