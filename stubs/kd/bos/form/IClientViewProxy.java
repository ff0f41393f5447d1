/* Stand-in for the host platform: queues actions for the client. */
package kd.bos.form;

public interface IClientViewProxy {
    void addAction(String action, Object param);
}
