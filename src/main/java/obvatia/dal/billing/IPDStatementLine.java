/*
 * Persistence contract for statement lines that adds no methods to the generic
 * IPersistenceDelegate.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.StatementLine;
import obvatia.dal.IPersistenceDelegate;

public interface IPDStatementLine extends IPersistenceDelegate<StatementLine> {
}
