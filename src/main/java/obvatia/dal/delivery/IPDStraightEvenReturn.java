package obvatia.dal.delivery;

import obvatia.bl.delivery.StraightEvenReturn;
import obvatia.dal.IPersistenceDelegate;

public interface IPDStraightEvenReturn extends IPersistenceDelegate<StraightEvenReturn> {
}
