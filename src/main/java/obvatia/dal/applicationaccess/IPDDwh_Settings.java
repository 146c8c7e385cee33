/*
 * Extends the Dwh_Settings persistence delegate with two lookups. One takes an NLS parameter name
 * and returns a raw ArrayList, and the other takes a date format and returns a String.
 */
package obvatia.dal.applicationaccess;

import java.util.ArrayList;
import obvatia.bl.applicationaccess.Dwh_Settings;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

public interface IPDDwh_Settings extends IPersistenceDelegate<Dwh_Settings> {

	ArrayList getNlsValue(Transaction trans, String nlsParameter) throws ServerArchipelException;

	String getDateCurrentFormat(Transaction trans, String dateFormat) throws ServerArchipelException;
}
