/* Stand-in for the host platform: the layout item of a tab page. */
package kd.bos.metadata.form.container;

import kd.bos.metadata.form.ContainerAp;

public class TabPageAp extends ContainerAp<Object> {
}
