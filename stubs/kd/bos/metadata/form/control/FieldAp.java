/* Stand-in for the host platform: the layout item of a field; its index is its place inside its parent. */
package kd.bos.metadata.form.control;

import kd.bos.metadata.form.ControlAp;

public class FieldAp extends ControlAp<Object> {
}
