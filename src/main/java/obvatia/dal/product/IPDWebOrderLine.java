/*
 * Declares web order line persistence: reading the lines of one distribution point or of a whole
 * web order, and writing back changed quantities for a list of lines in one call.
 */
package obvatia.dal.product;

import java.sql.Date;
import java.util.ArrayList;

import obvatia.bl.product.WebOrderLine;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

public interface IPDWebOrderLine extends IPersistenceDelegate<WebOrderLine> {

	/**
	 * isCustomerDeliveryDate tells the implementation how deliveryDate is to be read.
	 */
	ArrayList<WebOrderLine> getWebOrdersLinesForDistributionPoint(Transaction trans, long customerID, long distributionPointID,
			long webOrderID, Date deliveryDate, long languageID, long webUserID, boolean isCustomerDeliveryDate)
			throws ServerArchipelException;

	void updateWebOrderQuantity(Transaction trans, ArrayList<WebOrderLine> lines) throws ServerArchipelException;

	/**
	 * The lines of the web order, each with its distribution point and product.
	 */
	ArrayList<WebOrderLine> getLinesForWebOrder(Transaction trans, long webOrderID) throws ServerArchipelException;
}
