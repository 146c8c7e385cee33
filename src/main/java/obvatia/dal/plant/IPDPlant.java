/*
 * Persistence of plants with many lookups: the first plant overall or for a system user, info and
 * per-user collections, plants for the web user dialog, a plant code by ID, the plant of a
 * business unit, and creation of a plant from a license with its first user profile.
 */
package obvatia.dal.plant;

import java.util.ArrayList;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.plant.Plant;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

public interface IPDPlant extends IPersistenceDelegate<Plant> {

	Plant getFirstPlant(Transaction trans) throws ServerArchipelException;

	ArrayList getInfoCollection(boolean headOfficesOnly) throws ServerArchipelException;

	ArrayList getCollectionPerSystemUser() throws ServerArchipelException;

	ArrayList getCollectionPerSystemUser(boolean checkforservicingBU) throws ServerArchipelException;

	ArrayList getPlantsForWebUserDialog(Transaction trans) throws ServerArchipelException;

	String getPlantCodeByID(Transaction trans, long plant_ID) throws ServerArchipelException;

	long createPlantFromLicense(Transaction trans, Plant blPlant, SysUserProfile firstUserProfile) throws ServerArchipelException;

	long getPlantForBusinessUnit(Transaction trans, long processBUID) throws ServerArchipelException;

	Plant getFirstPlantForSystemUser(Transaction trans, long suID) throws ServerArchipelException;
}
