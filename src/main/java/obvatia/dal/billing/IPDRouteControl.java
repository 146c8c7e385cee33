package obvatia.dal.billing;

import obvatia.bl.billing.RouteControl;
import obvatia.dal.IPersistenceDelegate;

public interface IPDRouteControl extends IPersistenceDelegate<RouteControl> {
}
