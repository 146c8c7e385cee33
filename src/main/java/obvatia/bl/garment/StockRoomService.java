package obvatia.bl.garment;

import obvatia.bl.GenericService;
import obvatia.bl.customer.Customer;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.Supplier;
import obvatia.dal.Transaction;
import obvatia.dal.garment.IPDStockDefinitionPerItem;
import obvatia.dal.garment.IPDStockRoomServicingBU;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

import org.springframework.stereotype.Service;

/**
 * Stockroom jobs: the stock definition of an item in a stockroom and the stockroom that serves a
 * business unit first.
 */
@Service
public class StockRoomService extends GenericService {

	private static final int DEFAULT_MAX_QTY = 999;

	private IPDStockDefinitionPerItem pdStockDefinitionPerItem;
	private IPDStockRoomServicingBU pdStockRoomServicingBU;

	/**
	 * The ID of the stock definition of the product and size in the stockroom (for the customer
	 * when customer owned, customerID -1 for none); one is created when none exists. A new
	 * definition gets the given supplier as default supplier when useSupplier is set and the
	 * supplier is known, otherwise the product's default supplier.
	 */
	public long createOrGetStockDefinitionPerItem(Transaction trans, long stockRoomID, long productID, long sizeDefinitionID,
			long customerID, boolean customerOwned, boolean useSupplier, long supplierID) throws ServerArchipelException {
		StockDefinitionPerItem sdi = pdStockDefinitionPerItem.getStockDefinitionPerItem(trans, stockRoomID, productID,
				sizeDefinitionID, customerOwned, customerID);
		if (sdi != null) {
			return sdi.getID();
		}
		sdi = new StockDefinitionPerItem();
		sdi.setStockRoom(new StockRoom(stockRoomID));
		sdi.setProduct(new Product(productID));
		sdi.setSizeDefinition(new SizeDefinition(sizeDefinitionID));
		sdi.setCustomer(customerOwned && customerID > 0 ? new Customer(customerID) : null);
		sdi.setCustomerOwned(customerOwned);
		sdi.setMaxQtyNew(DEFAULT_MAX_QTY);
		sdi.setMaxQtyUsed(DEFAULT_MAX_QTY);
		if (useSupplier && supplierID > 0) {
			sdi.setDefaultSupplier(new Supplier(supplierID));
		} else {
			pdStockDefinitionPerItem.putDefaultSupplier(trans, sdi);
		}
		long id = pdStockDefinitionPerItem.create(trans, sdi);
		logger.info("Stock definition " + id + " created for stockroom/product/size/customer " + stockRoomID + "/" + productID
				+ "/" + sizeDefinitionID + "/" + customerID);
		return id;
	}

	/**
	 * The stockroom with the highest priority among those servicing the business unit, or null
	 * when none services it.
	 */
	public StockRoom getStockRoomHighestPriorityForBU(Transaction trans, long businessUnitID) throws ServerArchipelException {
		ArrayList stockRooms = pdStockRoomServicingBU.loadAllForReservation(trans, businessUnitID, false, false, -1L, true);
		if (stockRooms == null || stockRooms.isEmpty()) {
			return null;
		}
		return (StockRoom) stockRooms.get(0);
	}
}
