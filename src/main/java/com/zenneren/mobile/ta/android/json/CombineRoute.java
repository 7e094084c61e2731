package com.zenneren.mobile.ta.android.json;

/**
 * One entry of the My 511 route list: either a remote route or a local one.
 */
public class CombineRoute {

    private Remote511Route remote511Route;
    private RouteProfile localRoute;

    public Remote511Route getRemote511Route() {
        return remote511Route;
    }

    public void setRemote511Route(Remote511Route remote511Route) {
        this.remote511Route = remote511Route;
    }

    public RouteProfile getLocalRoute() {
        return localRoute;
    }

    public void setLocalRoute(RouteProfile localRoute) {
        this.localRoute = localRoute;
    }
}
