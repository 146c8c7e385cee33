/*
 * Persistence contract for route transactions that adds three lookups and two updates. The lookups
 * find a transaction by type code within a route control, and by type code for a given invoice
 * header and invoice line. The updates are an explicit update of one transaction and an update of
 * the transactions of one route.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.RouteTransaction;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

public interface IPDRouteTransaction extends IPersistenceDelegate<RouteTransaction> {

	RouteTransaction getRouteTansactionForRouteControl(Transaction trans, int transactionTypeCode, long routeControlID) throws ServerArchipelException;

	void updateRouteTransaction(Transaction trans, RouteTransaction routeTransaction) throws ServerArchipelException;

	void UpdateTransactionsForNewlyAddedPerson(Transaction trans, Long routeID) throws ServerArchipelException;

	RouteTransaction getRouteTransactionForInvoiceLineAndTransType(Transaction trans, InvoiceHeader invoice, InvoiceLine invoiceLine,
			int transactionTypeCode) throws ServerArchipelException;
}
