/*
 * Declares the PurchaseOrderLine contract on top of IPDPOChild, adding queries and targeted
 * quantity updates keyed by purchase order, purchase order line, work order line and supplier
 * product IDs. Every added method takes the caller's Transaction and declares
 * ServerArchipelException.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.PurchaseOrderLine;
import obvatia.dal.IPDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

public interface IPDPurchaseOrderLine extends IPDPOChild<PurchaseOrderLine> {

	/**
	 * Returns a raw ArrayList, so callers must cast its elements; orderByLineID is passed through
	 * as a flag that controls the ordering.
	 */
	ArrayList getCollection(Transaction trans, SelectionCriteria sc, boolean orderByLineID) throws ServerArchipelException;

	boolean existsLinesNotCompleted(Transaction trans, long purchaseOrderID) throws ServerArchipelException;

	/**
	 * Returns an int, unlike the void updateQuantityCancelled.
	 */
	int updateQuantityOrderedDirectIssue(Transaction trans, long purchaseOrderLineID, int qty) throws ServerArchipelException;

	boolean existsActivePOLForSupplierProduct(Transaction trans, long supplierProductID) throws ServerArchipelException;

	/**
	 * pol_taxes is a raw ArrayList, so its element type is not checked at compile time.
	 */
	void updateTaxeCodes(Transaction trans, ArrayList pol_taxes) throws ServerArchipelException;

	void updatePOLForPosExport(Transaction trans, PurchaseOrderLine pol) throws ServerArchipelException;

	/**
	 * Keyed by a work order line ID, whereas the neighbouring quantity updates take a purchase
	 * order line ID.
	 */
	void updateQuantityCancelled(Transaction trans, long workOrderLineID, int qty) throws ServerArchipelException;

	int updateQuantityCancelledDeliverFromStock(Transaction trans, long purchaseOrderLineID, int qty) throws ServerArchipelException;

	long getPurchaseOrderNumber(Transaction trans, long lineID) throws ServerArchipelException;

	/**
	 * The column to change is passed as a String together with the line ID and quantity.
	 */
	void updateQuantity(Transaction trans, long purchaseOrderLineID, String column, int qty) throws ServerArchipelException;
}
