/*
 * Types the generic persistence delegate to FieldsPerDialog and adds nothing.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.FieldsPerDialog;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDFieldsPerDialog extends IPersistenceDelegate<FieldsPerDialog> {
}
