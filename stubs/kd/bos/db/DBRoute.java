/* Stand-in for the host platform: the name of a database route. */
package kd.bos.db;

public class DBRoute {
    public static final DBRoute meta = new DBRoute("meta");
    private final String routeKey;

    public DBRoute(String routeKey) {
        this.routeKey = routeKey;
    }

    public String getRouteKey() {
        return routeKey;
    }
}
