// Stand-in for the price engine (general and customer price lists, discounts, price updates): its real
// rules would outgrow every caller. It answers the sales price look-up of work order approval from the
// customer's sales prices (CUSTOMERSALESPRICE: the latest price of the product and size that starts on or
// before the date) and logs the scheduled anniversary price update. For the mass price update
// (bl/customer/PriceUpdates) it lists the items of the general price lists of a list type (wash, rent,
// sales, replacement, repair, emblem, insurance, weight and special charge prices), the customers that
// have a price list per customer of a price type, and their price-list products (wash, rent, sales,
// replacement, image care, easy care, repair, weight, emblem, wearer employment, wearer inventory,
// special charge and wearer function lists); it finds the latest price of an item, or with the date
// flag the one in force on the date. Every other member is not reached by the running code and
// refuses.
package obvatia.dal.customer;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Hashtable;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.CustomerEasyCarePrice;
import obvatia.bl.billing.CustomerImageCarePrice;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerRentPrice;
import obvatia.bl.customer.CustomerRepairPrice;
import obvatia.bl.customer.CustomerReplacementPrice;
import obvatia.bl.customer.CustomerSalesPrice;
import obvatia.bl.customer.CustomerSpecialChargePrice;
import obvatia.bl.customer.CustomerWashPrice;
import obvatia.bl.customer.CustomerWeightPrice;
import obvatia.bl.customer.GeneralEmblemPrice;
import obvatia.bl.customer.GeneralInsurancePrice;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.customer.GeneralRentPrice;
import obvatia.bl.customer.GeneralRepairPrice;
import obvatia.bl.customer.GeneralReplacementPrice;
import obvatia.bl.customer.GeneralSalesPrice;
import obvatia.bl.customer.GeneralSpecialChargePrice;
import obvatia.bl.customer.GeneralWashPrice;
import obvatia.bl.customer.GeneralWeightPrice;
import obvatia.bl.customer.GenericDiscount;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.GenericRentPrice;
import obvatia.bl.customer.GenericRepairPrice;
import obvatia.bl.customer.GenericSpecialChargePrice;
import obvatia.bl.customer.GenericWashPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.WeighingCategoryPerCustomer;
import obvatia.bl.garment.EmblemTemplateLine;
import obvatia.bl.garment.EmblemTemplateLinePrice;
import obvatia.bl.garment.Wearer;
import obvatia.bl.garment.WearerEmpPrice;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerFunction;
import obvatia.bl.garment.WearerInvPrice;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.WeighingCategory;
import obvatia.bl.pwb.ResidentialRent;
import obvatia.bl.scan.RepairType;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import org.apache.log4j.Logger;

public class PricesPDHelper implements IPricesPDHelper {

	private static final Logger logger = Logger.getLogger(PricesPDHelper.class);

	/**
	 * The only price type that pickSalesPrice and getAllActivePriceLists answer for; both throw
	 * UnsupportedOperationException for any other value.
	 */
	private static final int SALES_PRICE_TYPE = 4;

	/**
	 * Only setWashCOGPriceSeparate writes this flag, and no member of this stub reads it.
	 */
	private boolean washCOGPriceSeparate;

	/**
	 * Returns every sales price row of the customer starting on or before priceDate, oldest first,
	 * so pickSalesPrice can keep the last match it sees. Errors are passed to
	 * ExceptionHandlerServer.handle.
	 */
	private ArrayList loadCustomerSalesPrices(Transaction trans, long customerID, Date priceDate) throws ServerArchipelException {
		ArrayList prices = new ArrayList();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = trans.getConnection().prepareStatement(
					"SELECT CUSTOMERSALESPRICE_ID, PRODUCT_ID, SIZEDEFINITION_ID, PRICE, STARTDATE, SYSTEMUSER_ID, TIMESTAMP "
							+ "FROM CUSTOMERSALESPRICE WHERE CUSTOMER_ID = ? AND STARTDATE <= ? ORDER BY STARTDATE");
			stmt.setLong(1, customerID);
			stmt.setDate(2, priceDate);
			rs = stmt.executeQuery();
			while (rs.next()) {
				CustomerSalesPrice price = new CustomerSalesPrice(rs.getLong(1));
				price.setCustomerID(customerID);
				price.setProduct(new Product(rs.getLong(2)));
				price.setSizeDefinition(new SizeDefinition(rs.getLong(3)));
				price.setPrice(rs.getDouble(4));
				price.setStartDate(rs.getDate(5));
				price.setSystemUserID(rs.getLong(6));
				price.setTimestamp(rs.getTimestamp(7));
				prices.add(price);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		return prices;
	}

	/**
	 * Keeps the newest matching price that is not later than priceDate. Example: rows starting Jan
	 * 1 and Mar 1 with priceDate Feb 15 give the Jan 1 row. A price list with no size accepts any
	 * size. A bare Product gives null, because only ProductListPerCustomer is accepted.
	 */
	private GenericPrice pickSalesPrice(int priceType, ArrayList prices, PersistentObject productOrProductList, Date priceDate) {
		if (priceType != SALES_PRICE_TYPE) {
			throw new UnsupportedOperationException("price type " + priceType + " is outside the price engine stand-in");
		}
		if (prices == null || !(productOrProductList instanceof ProductListPerCustomer)) {
			return null;
		}
		ProductListPerCustomer plpc = (ProductListPerCustomer) productOrProductList;
		CustomerSalesPrice found = null;
		for (Object o : prices) {
			if (!(o instanceof CustomerSalesPrice)) {
				continue;
			}
			CustomerSalesPrice price = (CustomerSalesPrice) o;
			if (plpc.getProduct() == null || price.getProduct().getID() != plpc.getProduct().getID()) {
				continue;
			}
			if (plpc.getSizeDefinition() != null && price.getSizeDefinition().getID() != plpc.getSizeDefinition().getID()) {
				continue;
			}
			if (priceDate != null && price.getStartDate() != null && price.getStartDate().after(priceDate)) {
				continue;
			}
			// Uses not-before rather than after, so among equal start dates the row listed later
			// wins. A found price with no start date is replaced by any later candidate.
			if (found == null || found.getStartDate() == null
					|| (price.getStartDate() != null && !price.getStartDate().before(found.getStartDate()))) {
				found = price;
			}
		}
		return found;
	}

	/**
	 * isGPL is not consulted here. customer must not be null, since its id is read straight away.
	 */
	@Override
	public ArrayList getAllActivePriceLists(Transaction transaction, Customer customer, int priceListType, Date priceDate, boolean isGPL) throws ServerArchipelException {
		if (priceListType != SALES_PRICE_TYPE) {
			throw new UnsupportedOperationException("price list type " + priceListType + " is outside the price engine stand-in");
		}
		return loadCustomerSalesPrices(transaction, customer.getID(), priceDate);
	}

	@Override
	public GenericPrice findPrice(Transaction transaction, int priceType, PersistentObject productOrProductList, Date priceDate) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public GenericPrice findPriceWithVolume(Transaction transaction, int priceType, PersistentObject productOrProductList, Date priceDate, int volume) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public GenericPrice findPrice(Transaction transaction, int priceType, PersistentObject productOrProductList, Date priceDate, boolean isGPL) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	/**
	 * The transaction is ignored: the choice is made only from the prices list passed in.
	 */
	@Override
	public GenericPrice findPrice(Transaction transaction, int priceType, ArrayList prices, PersistentObject productOrProductList, Date priceDate) throws ServerArchipelException {
		return pickSalesPrice(priceType, prices, productOrProductList, priceDate);
	}

	@Override
	public GenericPrice findPrice(Transaction transaction, int priceType, ArrayList prices, PersistentObject productOrProductList, Date priceDate, boolean checkDiscount) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList findAllPrices(Transaction transaction, int priceType, ArrayList prices, PersistentObject productOrProductList, Date priceDateFrom, Date priceDateTo, boolean checkDiscount) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public GenericPrice findFuturePrice(Transaction transaction, int priceType, ArrayList prices, PersistentObject productOrProductList, Date priceDate, boolean checkDiscount, Date currentPriceDate) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList findPrice(Transaction transaction, int priceType, ArrayList prices, PersistentObject productOrProductList, Date fromDate, Date toDate) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public GenericRepairPrice findRepairPrice(Transaction transaction, ArrayList prices, RepairType repairType, Customer customer, Date priceDate) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public GenericDiscount findDiscount(Transaction transaction, int discountType, PersistentObject productOrProductList, Date priceDate) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public GenericDiscount findDiscount(Transaction transaction, int discountType, ArrayList discounts, PersistentObject productOrProductList, Date priceDate) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public GenericDiscount findDiscount(Transaction transaction, int discountType, ArrayList discounts, PersistentObject productOrProductList, Date priceDate, boolean isGPL) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public GenericRentPrice findChangesPerWeekPrice(Transaction transaction, int priceType, int volume, long rentType, long businessType, long locType, long category, Date priceDate) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public GenericRentPrice findChangesPerWeekPrice(Transaction transaction, int priceType, int volume, long rentType, long businessType, long locType, long category, Date priceDate, boolean isGPL) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public GenericRentPrice findChangesPerWeekFuturePrice(Transaction transaction, int priceType, int volume, long rentType, long businessType, long locType, long category, Date priceDate, ArrayList prices, Date currentPriceDate) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList findChangesPerWeekPrices(Transaction transaction, ArrayList prices, ProductListPerCustomer customerProductList, Date priceDate) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList findChangesPerWeekPrices(Transaction transaction, ProductListPerCustomer customerProductList, Date priceDate) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList findChangesPerWeekPrices(Transaction transaction, ProductListPerCustomer customerProductList, Date priceDate, boolean isGPL) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList findChangesPerWeekPrices(Transaction transaction, ProductListPerCustomer customerProductList, Date priceDate, boolean isGPL, boolean checkExpired) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getAllCustomerChangesPerWeekPrices(Transaction transaction, ProductListPerCustomer pl) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public double findCustomerProductPrice(Transaction transaction, long customerId, long productId, Date priceDate) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList findChangesPerWeekPrice(Transaction transaction, int priceType, int volume, long rentType, long businessType, long locType, long category, Date priceDateFrom, Date priceDateTo) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList findChangesPerWeekPrice(Transaction transaction, int priceType, int volume, long rentType, long businessType, long locType, long category, Date priceDateFrom, Date priceDateTo, boolean isGPL) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public GenericRentPrice findChangesPerWeekPrice(Transaction transaction, int priceType, int volume, long rentType, long businessType, long locType, long category, Date priceDate, boolean isGPL, boolean depositCost) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public GenericRentPrice findChangesPerWeekPrice(Transaction transaction, int priceType, int volume, long rentType, long businessType, long locType, long category, Date priceDate, boolean isGPL, boolean depositCost, boolean alsoInactive) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList findWashPrices(Transaction transaction, ArrayList prices, ProductListPerCustomer customerProductList, Date priceDate) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList findWashPrices(Transaction transaction, ProductListPerCustomer customerProductList, Date priceDate) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public Hashtable getSpecificPriceListPriorities(Transaction transaction, long customerId, Date priceDate) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public Hashtable getSpecificDiscountListPriorities(Transaction transaction, long customerId, Date priceDate) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void saveAllCustomerPrices(Transaction transaction, int priceType, PersistentObject productOrProductList, ArrayList customerPrices) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getAllCustomerPrices(Transaction transaction, int priceType, PersistentObject productOrProductList) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void saveAllCustomerDiscounts(Transaction transaction, int discountType, PersistentObject productOrProductList, ArrayList customerDiscounts) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getAllCustomerDiscounts(Transaction transaction, int discountType, PersistentObject productOrProductList) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void deleteCustomerPrice(Transaction transaction, int priceType, GenericPrice productOrProductListPrice) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void deleteCustomerDiscount(Transaction transaction, int discountType, GenericDiscount productOrProductListDiscount) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public int getSpecificPriceListPriority(Transaction transaction, long customerId, int priceType, Date priceDate) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public int getSpecificPriceListPriority(Transaction transaction, long customerId, int priceType, Date priceDate, String customerName) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	/**
	 * Only logs the request; no price is written or changed in this stub.
	 */
	@Override
	public void priceUpdateAtAnniversaryDate(Transaction transaction, PersistentObject pObject) throws ServerArchipelException {
		logger.info("Price update at anniversary date requested by " + pObject);
	}

	/**
	 * isGPL and checkExpired are ignored. priceDate limits the rows only when isFuture is set;
	 * otherwise the newest row of the list and wash price type is returned, whatever its start
	 * date.
	 */
	@Override
	public PersistentObject findCustomerWashPriceDiscount(Transaction transaction, ProductListPerCustomer productListPerCustomer, Date priceDate, boolean isGPL, boolean isFuture, boolean checkExpired, int washPriceType) throws ServerArchipelException {
		ArrayList values = new ArrayList();
		values.add(Long.valueOf(productListPerCustomer.getID()));
		values.add(Integer.valueOf(washPriceType));
		String sql = "SELECT CUSTOMERWASHPRICE_ID, PRICE, STARTDATE, SYSTEMUSER_ID, TIMESTAMP FROM CUSTOMERWASHPRICE "
				+ "WHERE PRODUCTLISTPERCUSTOMER_ID = ? AND PRICETYPE = ?";
		if (isFuture) {
			sql += " AND STARTDATE <= ?";
			values.add(priceDate);
		}
		Object[] row = firstRow(transaction, sql + " ORDER BY STARTDATE DESC, CUSTOMERWASHPRICE_ID DESC", values, 5);
		if (row == null) {
			return null;
		}
		CustomerWashPrice price = new CustomerWashPrice(((Number) row[0]).longValue());
		fillPrice(price, row);
		price.setProductListPerCustomer(productListPerCustomer);
		price.setPriceType(washPriceType);
		return price;
	}

	@Override
	public GenericPrice findCustomerReplacementSalesPrice(Transaction transaction, ProductListPerCustomer productList, Date date, boolean isReplacement, boolean isFuture, boolean checkExpired) throws ServerArchipelException {
		String table = isReplacement ? "CUSTOMERREPLACEMENTPRICE" : "CUSTOMERSALESPRICE";
		long customerID = productList.getCustomer() != null ? productList.getCustomer().getID() : productList.getCustomerID();
		ArrayList values = new ArrayList();
		values.add(Long.valueOf(customerID));
		values.add(Long.valueOf(productList.getProduct().getID()));
		values.add(Long.valueOf(productList.getSizeDefinition().getID()));
		String sql = "SELECT " + table + "_ID, PRICE, STARTDATE, SYSTEMUSER_ID, TIMESTAMP FROM " + table
				+ " WHERE CUSTOMER_ID = ? AND PRODUCT_ID = ? AND SIZEDEFINITION_ID = ?";
		if (isFuture) {
			sql += " AND STARTDATE <= ?";
			values.add(date);
		}
		// Ties on start date are broken by the highest row id, so the result is the same on every
		// run.
		Object[] row = firstRow(transaction, sql + " ORDER BY STARTDATE DESC, " + table + "_ID DESC", values, 5);
		if (row == null) {
			return null;
		}
		long id = ((Number) row[0]).longValue();
		if (isReplacement) {
			CustomerReplacementPrice price = new CustomerReplacementPrice(id);
			fillPrice(price, row);
			price.setCustomerID(customerID);
			price.setProduct(productList.getProduct());
			price.setSizeDefinition(productList.getSizeDefinition());
			return price;
		}
		CustomerSalesPrice price = new CustomerSalesPrice(id);
		fillPrice(price, row);
		price.setCustomerID(customerID);
		price.setProduct(productList.getProduct());
		price.setSizeDefinition(productList.getSizeDefinition());
		return price;
	}

	/**
	 * The general price table that a price update list type writes; 
	 */
	private static String generalPriceTable(int listType) {
		switch (listType) {
		case 1: case 13: case 15: case 24:
			return "GENERALWASHPRICE";
		case 2: case 3: case 4: case 14: case 16: case 17: case 21: case 22: case 23:
			return "GENERALRENTPRICE";
		case 7:
			return "GENERALSALESPRICE";
		case 8:
			return "GENERALREPLACEMENTPRICE";
		case 9:
			return "GENERALREPAIRPRICE";
		case 10:
			return "GENERALEMBLEMPRICE";
		case 18: case 19: case 26:
			return "GENERALINSURANCEPRICE";
		case 5: case 6:
			return "GENERALWEIGHTPRICE";
		case 20:
			return "GENERALSPECIALCHARGEPRICE";
		}
		throw new UnsupportedOperationException("price list type " + listType + " is outside the price engine stand-in");
	}

	/**
	 * Only these three general tables are joined and filtered on a finishing method by the queries
	 * here.
	 */
	private static boolean hasFinishingMethod(String table) {
		return table.equals("GENERALWASHPRICE") || table.equals("GENERALRENTPRICE") || table.equals("GENERALINSURANCEPRICE");
	}

	/**
	 * Adds nothing, neither SQL nor values, when all is set, so the placeholders and the values
	 * list stay in step. BETWEEN includes both ends.
	 */
	private static void addRange(StringBuilder sql, ArrayList values, boolean all, String column, Object from, Object to) {
		if (all) {
			return;
		}
		sql.append(" AND ").append(column).append(" BETWEEN ? AND ?");
		values.add(from);
		values.add(to);
	}

	/**
	 * priceType, the frequency range, startDate and undoPriceUpdateDate are ignored. The list
	 * filter uses GPL.PRICETYPE = listType.
	 */
	@Override
	public ArrayList getProductsForPriceUpdateGPL(Transaction transaction, int priceType, int listType, boolean allPriceIndexCodes, String fromPriceIndexCode, String toPriceIndexCode, boolean allPriceList, String fromPriceCode, String toPriceCode, boolean allProductGroups, boolean allProducts, boolean allSizes, boolean allFinishingMethods, boolean allWeighingCategories, boolean allRepairTypes, boolean allChanges, boolean allSpecialCharges, String fromProductGroupCode, String toProductGroupCode, String fromProductCode, String toProductCode, String fromSizeCode, String toSizeCode, String fromFinishingMethodCode, String toFinishingMethodCode, String fromWeighingCategoryCode, String toWeighingCategoryCode, long fromChanges, long toChanges, long fromFrequency, long toFrequency, String fromRepairTypeCode, String toRepairTypeCode, String fromSpecialChargeCode, String toSpecialChargeCode, boolean applyCurrency, long currencyID, long chainID, Date startDate, Date undoPriceUpdateDate) throws ServerArchipelException {
		String table = generalPriceTable(listType);
		boolean repair = table.equals("GENERALREPAIRPRICE");
		boolean weight = table.equals("GENERALWEIGHTPRICE");
		boolean specialCharge = table.equals("GENERALSPECIALCHARGEPRICE");
		boolean rent = table.equals("GENERALRENTPRICE");
		boolean fm = hasFinishingMethod(table);
		ArrayList values = new ArrayList();
		StringBuilder sql = new StringBuilder("SELECT DISTINCT GPL.GENERALPRICELIST_ID, GPL.CODE, GPL.DESCRIPTION, GPL.PRICEINDEXCODE, GPL.PRICEUPDATELOCKDATE, GPL.CURRENCY_ID, GPL.PRICETYPE");
		// Every branch selects exactly 14 columns, padding the key-only tables with 0 and '', so
		// newGeneralPrice can read fixed positions.
		if (repair) {
			sql.append(", RT.REPAIRTYPE_ID, RT.CODE, 0, '', 0, '', 0");
		} else if (weight) {
			sql.append(", WC.WEIGHINGCATEGORY_ID, WC.CODE, 0, '', 0, '', 0");
		} else if (specialCharge) {
			sql.append(", SC.SPECIALCHARGE_ID, SC.CODE, 0, '', 0, '', 0");
		} else {
			sql.append(", PR.PRODUCT_ID, PR.CODE, SD.SIZEDEFINITION_ID, SD.CODE");
			sql.append(fm ? ", FM.FINISHINGMETHOD_ID, FM.CODE" : ", 0, ''");
			sql.append(rent ? ", P.CHANGESPERWEEK" : ", 0");
		}
		sql.append(" FROM ").append(table).append(" P JOIN GENERALPRICELIST GPL ON GPL.GENERALPRICELIST_ID = P.GENERALPRICELIST_ID");
		if (repair) {
			sql.append(" JOIN REPAIRTYPE RT ON RT.REPAIRTYPE_ID = P.REPAIRTYPE_ID");
		} else if (weight) {
			sql.append(" JOIN WEIGHINGCATEGORY WC ON WC.WEIGHINGCATEGORY_ID = P.WEIGHINGCATEGORY_ID");
		} else if (specialCharge) {
			sql.append(" JOIN SPECIALCHARGE SC ON SC.SPECIALCHARGE_ID = P.SPECIALCHARGE_ID");
		} else {
			sql.append(" JOIN PRODUCT PR ON PR.PRODUCT_ID = P.PRODUCT_ID LEFT JOIN PRODUCTGROUP PG ON PG.PRODUCTGROUP_ID = PR.PRODUCTGROUP_ID");
			sql.append(" JOIN SIZEDEFINITION SD ON SD.SIZEDEFINITION_ID = P.SIZEDEFINITION_ID");
			if (fm) {
				sql.append(" JOIN FINISHINGMETHOD FM ON FM.FINISHINGMETHOD_ID = P.FINISHINGMETHOD_ID");
			}
		}
		sql.append(" WHERE GPL.PRICETYPE = ?");
		values.add(Integer.valueOf(listType));
		addRange(sql, values, allPriceIndexCodes, "GPL.PRICEINDEXCODE", fromPriceIndexCode, toPriceIndexCode);
		addRange(sql, values, allPriceList, "GPL.CODE", fromPriceCode, toPriceCode);
		if (repair) {
			addRange(sql, values, allRepairTypes, "RT.CODE", fromRepairTypeCode, toRepairTypeCode);
		} else if (weight) {
			sql.append(" AND P.INVOICEMETHOD = ?");
			// List type 5 selects invoice method 2; list type 6 selects invoice method 3.
			// newGeneralPrice sets the same values.
			values.add(Integer.valueOf(listType == 5 ? 2 : 3));
			addRange(sql, values, allWeighingCategories, "WC.CODE", fromWeighingCategoryCode, toWeighingCategoryCode);
		} else if (specialCharge) {
			addRange(sql, values, allSpecialCharges, "SC.CODE", fromSpecialChargeCode, toSpecialChargeCode);
		} else {
			addRange(sql, values, allProductGroups, "PG.CODE", fromProductGroupCode, toProductGroupCode);
			addRange(sql, values, allProducts, "PR.CODE", fromProductCode, toProductCode);
			addRange(sql, values, allSizes, "SD.CODE", fromSizeCode, toSizeCode);
			if (fm) {
				addRange(sql, values, allFinishingMethods, "FM.CODE", fromFinishingMethodCode, toFinishingMethodCode);
			}
			// The changes-per-week range is applied only for rent list type 3.
			if (rent && listType == 3) {
				addRange(sql, values, allChanges, "P.CHANGESPERWEEK", Long.valueOf(fromChanges), Long.valueOf(toChanges));
			}
		}
		if (chainID > 0) {
			sql.append(" AND GPL.CHAIN_ID = ?");
			values.add(Long.valueOf(chainID));
		}
		if (applyCurrency && currencyID > 0) {
			sql.append(" AND GPL.CURRENCY_ID = ?");
			values.add(Long.valueOf(currencyID));
		}
		// Sorts by price list id, then key code, size code, finishing method code and changes per
		// week; these are the column positions 1, 9, 11, 13 and 14.
		sql.append(" ORDER BY 1, 9, 11, 13, 14");
		ArrayList result = new ArrayList();
		for (Object[] row : rows(transaction, sql.toString(), values, 14)) {
			GeneralPriceList gpl = new GeneralPriceList(((Number) row[0]).longValue());
			gpl.setCode((String) row[1]);
			gpl.setDescription((String) row[2]);
			gpl.setPriceIndexCode((String) row[3]);
			gpl.setPriceUpdateLockDate(toDate(row[4]));
			gpl.setCurrency(new Currency(row[5] == null ? 0 : ((Number) row[5]).longValue()));
			gpl.setPriceType(row[6] == null ? 0 : ((Number) row[6]).intValue());
			GenericPrice price = newGeneralPrice(listType, row);
			price.setGeneralPriceList(gpl);
			result.add(price);
		}
		return result;
	}

	/**
	 * The prices built here carry no id and no amount; getLastPriceForUpdateGPL fills them in
	 * later. Rent list types fall through to the default branch, because generalPriceTable has
	 * already rejected unknown types.
	 */
	private static GenericPrice newGeneralPrice(int listType, Object[] row) {
		long keyID = ((Number) row[7]).longValue();
		String keyCode = (String) row[8];
		Product product = new Product(keyID);
		product.setCode(keyCode);
		SizeDefinition size = new SizeDefinition(((Number) row[9]).longValue());
		size.setCode((String) row[10]);
		FinishingMethod finishingMethod = new FinishingMethod(((Number) row[11]).longValue());
		finishingMethod.setCode((String) row[12]);
		switch (listType) {
		case 1: case 13: case 15: case 24: {
			GeneralWashPrice price = new GeneralWashPrice();
			price.setProduct(product);
			price.setSizeDefinition(size);
			price.setFinishingMethod(finishingMethod);
			price.setPriceType(listType);
			return price;
		}
		case 7: {
			GeneralSalesPrice price = new GeneralSalesPrice();
			price.setProduct(product);
			price.setSizeDefinition(size);
			return price;
		}
		case 8: {
			GeneralReplacementPrice price = new GeneralReplacementPrice();
			price.setProduct(product);
			price.setSizeDefinition(size);
			return price;
		}
		case 5: case 6: {
			GeneralWeightPrice price = new GeneralWeightPrice();
			WeighingCategory category = new WeighingCategory(keyID);
			category.setCode(keyCode);
			price.setWeighingCategory(category);
			price.setInvoiceMethod(listType == 5 ? 2 : 3);
			return price;
		}
		case 20: {
			GeneralSpecialChargePrice price = new GeneralSpecialChargePrice();
			SpecialCharge specialCharge = new SpecialCharge(keyID);
			specialCharge.setCode(keyCode);
			price.setSpecialCharge(specialCharge);
			return price;
		}
		case 9: {
			GeneralRepairPrice price = new GeneralRepairPrice();
			RepairType repairType = new RepairType(keyID);
			repairType.setCode(keyCode);
			price.setRepairType(repairType);
			return price;
		}
		case 10: {
			GeneralEmblemPrice price = new GeneralEmblemPrice();
			price.setProduct(product);
			price.setSizeDefinition(size);
			return price;
		}
		case 18: case 19: case 26: {
			GeneralInsurancePrice price = new GeneralInsurancePrice();
			price.setProduct(product);
			price.setSizeDefinition(size);
			price.setFinishingMethod(finishingMethod);
			return price;
		}
		default: {
			GeneralRentPrice price = new GeneralRentPrice();
			price.setProduct(product);
			price.setSizeDefinition(size);
			price.setFinishingMethod(finishingMethod);
			price.setChangesPerWeek(((Number) row[13]).intValue());
			price.setTypeOfRent(listType);
			return price;
		}
		}
	}

	/**
	 * Fills the price passed in and returns the PRICE_FOUND or NO_PRICE_FOUND constant. priceType,
	 * applyCurrency and currencyID are ignored. Without isFuture, the newest row is taken whatever
	 * its start date.
	 */
	@Override
	public int getLastPriceForUpdateGPL(Transaction transaction, long generalPriceListID, long keyID, long sizeID, long finishingMethodID, boolean isFuture, GenericPrice price, int priceType, int listType, boolean applyCurrency, long currencyID, Date date) throws ServerArchipelException {
		String table = generalPriceTable(listType);
		boolean repair = table.equals("GENERALREPAIRPRICE");
		ArrayList values = new ArrayList();
		StringBuilder sql = new StringBuilder("SELECT ").append(table).append("_ID, PRICE, STARTDATE, SYSTEMUSER_ID, TIMESTAMP");
		sql.append(repair ? ", PRICEPERMINUTE" : ", 0").append(" FROM ").append(table).append(" WHERE GENERALPRICELIST_ID = ?");
		values.add(Long.valueOf(generalPriceListID));
		if (repair) {
			sql.append(" AND REPAIRTYPE_ID = ?");
			values.add(Long.valueOf(keyID));
		} else {
			sql.append(" AND PRODUCT_ID = ? AND SIZEDEFINITION_ID = ?");
			values.add(Long.valueOf(keyID));
			values.add(Long.valueOf(sizeID));
			if (hasFinishingMethod(table)) {
				sql.append(" AND FINISHINGMETHOD_ID = ?");
				values.add(Long.valueOf(finishingMethodID));
			}
		}
		// A rent price is matched on its own changes per week, so each changes-per-week line keeps
		// its own price history.
		if (price instanceof GeneralRentPrice) {
			sql.append(" AND CHANGESPERWEEK = ?");
			values.add(Integer.valueOf(((GeneralRentPrice) price).getChangesPerWeek()));
		}
		if (isFuture) {
			sql.append(" AND STARTDATE <= ?");
			values.add(date);
		}
		sql.append(" ORDER BY STARTDATE DESC, ").append(table).append("_ID DESC");
		Object[] row = firstRow(transaction, sql.toString(), values, 6);
		if (row == null) {
			return NO_PRICE_FOUND;
		}
		price.setID(((Number) row[0]).longValue());
		fillPrice(price, row);
		if (price instanceof GeneralRepairPrice) {
			((GeneralRepairPrice) price).setPricePerMinute(row[5] == null ? 0 : ((Number) row[5]).doubleValue());
		}
		return PRICE_FOUND;
	}

	/**
	 * One customer per price list per customer of the price type. The fields that a customer does
	 * not otherwise use carry the price list: transferId its id, associationType its price type,
	 * loadingProgram its price index code, lostDate its lock date, and sicCodeId 1 when it follows a
	 * general price list (0 for a customer specific list).
	 */
	@Override
	public ArrayList getCustomersForPriceUpdate(Transaction transaction, long businessUnitID, boolean allMarketSegments, String fromMarketSegmentCode, String toMarketSegmentCode, boolean allChains, String fromChainCode, String toChainCode, boolean allCustomers, long minCustomerNumber, long maxCustomerNumber, boolean applyCurrency, long currencyID, Date startDate, boolean moreListTypes, boolean allPriceIndexCodes, String priceIndexCode, int priceType) throws ServerArchipelException {
		ArrayList values = new ArrayList();
		StringBuilder sql = new StringBuilder("SELECT C.CUSTOMER_ID, C.CUSTOMERNUMBER, C.NAME, C.CURRENCY_ID, PLC.PRICELISTPERCUSTOMER_ID, PLC.PRICETYPE, "
				+ "PLC.PRICEINDEXCODE, PLC.PRICEUPDATELOCKDATE, PLC.GENERALPRICELIST_ID FROM CUSTOMER C "
				+ "JOIN PRICELISTPERCUSTOMER PLC ON PLC.CUSTOMER_ID = C.CUSTOMER_ID "
				+ "LEFT JOIN MARKETSEGMENT MS ON MS.MARKETSEGMENT_ID = C.MARKETSEGMENT_ID "
				+ "LEFT JOIN CHAIN CH ON CH.CHAIN_ID = C.CHAIN_ID WHERE PLC.PRICETYPE = ?");
		values.add(Integer.valueOf(priceType));
		if (businessUnitID > 0) {
			sql.append(" AND C.DEFAULTBUSINESSUNIT_ID = ?");
			values.add(Long.valueOf(businessUnitID));
		}
		addRange(sql, values, allMarketSegments, "MS.CODE", fromMarketSegmentCode, toMarketSegmentCode);
		addRange(sql, values, allChains, "CH.CODE", fromChainCode, toChainCode);
		addRange(sql, values, allCustomers, "C.CUSTOMERNUMBER", Long.valueOf(minCustomerNumber), Long.valueOf(maxCustomerNumber));
		if (applyCurrency && currencyID > 0) {
			sql.append(" AND C.CURRENCY_ID = ?");
			values.add(Long.valueOf(currencyID));
		}
		if (!allPriceIndexCodes && priceIndexCode != null) {
			sql.append(" AND PLC.PRICEINDEXCODE = ?");
			values.add(priceIndexCode);
		}
		sql.append(" ORDER BY C.CUSTOMERNUMBER, PLC.PRICELISTPERCUSTOMER_ID");
		ArrayList result = new ArrayList();
		for (Object[] row : rows(transaction, sql.toString(), values, 9)) {
			Customer customer = new Customer(((Number) row[0]).longValue());
			customer.setNumber(row[1] == null ? 0 : ((Number) row[1]).longValue());
			customer.setName((String) row[2]);
			customer.setCurrency(new Currency(row[3] == null ? 0 : ((Number) row[3]).longValue()));
			customer.setTransferId(((Number) row[4]).longValue());
			customer.setAssociationType(String.valueOf(row[5] == null ? 0 : ((Number) row[5]).intValue()));
			customer.setLoadingProgram((String) row[6]);
			customer.setLostDate(toDate(row[7]));
			customer.setSicCodeId(row[8] == null ? 0 : 1);
			result.add(customer);
		}
		return result;
	}

	/**
	 * The element type of the list depends on listType. Repair, weight, emblem, wearer employment,
	 * wearer inventory, wearer function and special charge lists each have their own query.
	 * priceType, the frequency range and undoPriceUpdateDate are ignored.
	 */
	@Override
	public ArrayList getProductsForPriceUpdatePLPC(Transaction transaction, long customerID, int priceType, int listType, boolean allProductGroups, boolean allProducts, boolean allSizes, boolean allFinishingMethods, boolean allWeighingCategories, boolean allRepairTypes, boolean allSpecialCharges, boolean allWearerFunction, String fromProductGroupCode, String toProductGroupCode, String fromProductCode, String toProductCode, String fromSizeCode, String toSizeCode, String fromFinishingMethodCode, String toFinishingMethodCode, String fromWeighingCategoryCode, String toWeighingCategoryCode, long fromChanges, long toChanges, long fromFrequency, long toFrequency, String fromRepairTypeCode, String toRepairTypeCode, String fromSpecialChargeCode, String toSpecialChargeCode, String fromWearerFunctionCode, String toWearerFunctionCode, Date startDate, boolean includeInactive, Date undoPriceUpdateDate) throws ServerArchipelException {
		if (listType == 9) {
			ArrayList values = new ArrayList();
			values.add(Long.valueOf(customerID));
			StringBuilder sql = new StringBuilder("SELECT DISTINCT RT.REPAIRTYPE_ID, RT.CODE FROM CUSTOMERREPAIRPRICE P "
					+ "JOIN REPAIRTYPE RT ON RT.REPAIRTYPE_ID = P.REPAIRTYPE_ID WHERE P.CUSTOMER_ID = ?");
			addRange(sql, values, allRepairTypes, "RT.CODE", fromRepairTypeCode, toRepairTypeCode);
			ArrayList result = new ArrayList();
			for (Object[] row : rows(transaction, sql.append(" ORDER BY 2").toString(), values, 2)) {
				RepairType repairType = new RepairType(((Number) row[0]).longValue());
				repairType.setCode((String) row[1]);
				result.add(repairType);
			}
			return result;
		}
		if (listType == 5 || listType == 6) {
			ArrayList values = new ArrayList();
			values.add(Long.valueOf(customerID));
			values.add(Integer.valueOf(listType == 5 ? 2 : 3));
			StringBuilder sql = new StringBuilder("SELECT WCPC.WEIGHINGCATEGORYPERCUSTOMER_ID, WC.WEIGHINGCATEGORY_ID, WC.CODE, WCPC.INVOICEMETHOD "
					+ "FROM WEIGHINGCATEGORYPERCUSTOMER WCPC JOIN WEIGHINGCATEGORY WC ON WC.WEIGHINGCATEGORY_ID = WCPC.WEIGHINGCATEGORY_ID "
					+ "WHERE WCPC.CUSTOMER_ID = ? AND WCPC.INVOICEMETHOD = ?");
			addRange(sql, values, allWeighingCategories, "WC.CODE", fromWeighingCategoryCode, toWeighingCategoryCode);
			ArrayList result = new ArrayList();
			for (Object[] row : rows(transaction, sql.append(" ORDER BY 3").toString(), values, 4)) {
				WeighingCategoryPerCustomer wcpc = new WeighingCategoryPerCustomer(((Number) row[0]).longValue());
				WeighingCategory category = new WeighingCategory(((Number) row[1]).longValue());
				category.setCode((String) row[2]);
				wcpc.setWeighingCategory(category);
				wcpc.setInvoiceMethod(((Number) row[3]).intValue());
				result.add(wcpc);
			}
			return result;
		}
		if (listType == 10) {
			ArrayList values = new ArrayList();
			values.add(Long.valueOf(customerID));
			StringBuilder sql = new StringBuilder("SELECT ETL.EMBLEMTEMPLATELINE_ID, PR.PRODUCT_ID, PR.CODE, SD.SIZEDEFINITION_ID, SD.CODE "
					+ "FROM EMBLEMTEMPLATE ET JOIN EMBLEMTEMPLATELINE ETL ON ETL.EMBLEMTEMPLATE_ID = ET.EMBLEMTEMPLATE_ID "
					+ "JOIN PRODUCT PR ON PR.PRODUCT_ID = ETL.PRODUCT_ID JOIN SIZEDEFINITION SD ON SD.SIZEDEFINITION_ID = ETL.SIZEDEFINITION_ID "
					+ "WHERE ET.CUSTOMER_ID = ?");
			addRange(sql, values, allProducts, "PR.CODE", fromProductCode, toProductCode);
			addRange(sql, values, allSizes, "SD.CODE", fromSizeCode, toSizeCode);
			ArrayList result = new ArrayList();
			for (Object[] row : rows(transaction, sql.append(" ORDER BY 3, 5, 1").toString(), values, 5)) {
				EmblemTemplateLine line = new EmblemTemplateLine(((Number) row[0]).longValue());
				Product product = new Product(((Number) row[1]).longValue());
				product.setCode((String) row[2]);
				line.setProduct(product);
				SizeDefinition size = new SizeDefinition(((Number) row[3]).longValue());
				size.setCode((String) row[4]);
				line.setSizeDefinition(size);
				result.add(line);
			}
			return result;
		}
		// This branch applies no code ranges. startDate is bound twice, once for each end of the
		// wearer's active period.
		if (listType == 11) {
			ArrayList values = new ArrayList();
			values.add(Long.valueOf(customerID));
			values.add(startDate);
			values.add(startDate);
			ArrayList result = new ArrayList();
			for (Object[] row : rows(transaction, "SELECT WE.WEAREREMPLOYMENT_ID, WE.SEQUENCENUMBER, W.WEARER_ID, W.WEARERNUMBER, W.FULLNAME "
					+ "FROM WEAREREMPLOYMENT WE JOIN WEARER W ON W.WEARER_ID = WE.WEARER_ID "
					+ "WHERE W.CUSTOMER_ID = ? AND (W.DATEACTIVE IS NULL OR W.DATEACTIVE <= ?) AND (W.DATEINACTIVE IS NULL OR W.DATEINACTIVE > ?) "
					+ "ORDER BY W.WEARERNUMBER, WE.SEQUENCENUMBER", values, 5)) {
				WearerEmployment employment = new WearerEmployment(((Number) row[0]).longValue());
				employment.setSequenceNumber(row[1] == null ? 0 : ((Number) row[1]).shortValue());
				Wearer wearer = new Wearer(((Number) row[2]).longValue());
				wearer.setWearerNumber(row[3] == null ? 0 : ((Number) row[3]).longValue());
				wearer.setFullName((String) row[4]);
				employment.setWearer(wearer);
				result.add(employment);
			}
			return result;
		}
		// startDate is bound four times, for the active periods of both the wearer and the
		// inventory line.
		if (listType == 12) {
			ArrayList values = new ArrayList();
			values.add(Long.valueOf(customerID));
			values.add(startDate);
			values.add(startDate);
			values.add(startDate);
			values.add(startDate);
			StringBuilder sql = new StringBuilder("SELECT WI.WEARERINVENTORY_ID, WE.WEAREREMPLOYMENT_ID, W.WEARER_ID, W.WEARERNUMBER, W.FULLNAME, "
					+ "PR.PRODUCT_ID, PR.CODE, SD.SIZEDEFINITION_ID, SD.CODE, FM.FINISHINGMETHOD_ID, FM.CODE "
					+ "FROM WEARERINVENTORY WI JOIN WEAREREMPLOYMENT WE ON WE.WEAREREMPLOYMENT_ID = WI.WEAREREMPLOYMENT_ID "
					+ "JOIN WEARER W ON W.WEARER_ID = WE.WEARER_ID JOIN PRODUCT PR ON PR.PRODUCT_ID = WI.PRODUCT_ID "
					+ "LEFT JOIN PRODUCTGROUP PG ON PG.PRODUCTGROUP_ID = PR.PRODUCTGROUP_ID "
					+ "JOIN SIZEDEFINITION SD ON SD.SIZEDEFINITION_ID = WI.SIZEDEFINITION_ID "
					+ "LEFT JOIN FINISHINGMETHOD FM ON FM.FINISHINGMETHOD_ID = WI.FINISHINGMETHOD_ID "
					+ "WHERE W.CUSTOMER_ID = ? AND (W.DATEACTIVE IS NULL OR W.DATEACTIVE <= ?) AND (W.DATEINACTIVE IS NULL OR W.DATEINACTIVE > ?) "
					+ "AND (WI.DATEACTIVE IS NULL OR WI.DATEACTIVE <= ?) AND (WI.DATEINACTIVE IS NULL OR WI.DATEINACTIVE > ?)");
			addRange(sql, values, allProductGroups, "PG.CODE", fromProductGroupCode, toProductGroupCode);
			addRange(sql, values, allProducts, "PR.CODE", fromProductCode, toProductCode);
			addRange(sql, values, allSizes, "SD.CODE", fromSizeCode, toSizeCode);
			addRange(sql, values, allFinishingMethods, "FM.CODE", fromFinishingMethodCode, toFinishingMethodCode);
			ArrayList result = new ArrayList();
			for (Object[] row : rows(transaction, sql.append(" ORDER BY 4, 7, 9, 11").toString(), values, 11)) {
				WearerInventory inventory = new WearerInventory(((Number) row[0]).longValue());
				WearerEmployment employment = new WearerEmployment(((Number) row[1]).longValue());
				Wearer wearer = new Wearer(((Number) row[2]).longValue());
				wearer.setWearerNumber(row[3] == null ? 0 : ((Number) row[3]).longValue());
				wearer.setFullName((String) row[4]);
				employment.setWearer(wearer);
				inventory.setWearerEmployment(employment);
				Product product = new Product(((Number) row[5]).longValue());
				product.setCode((String) row[6]);
				inventory.setProduct(product);
				SizeDefinition size = new SizeDefinition(((Number) row[7]).longValue());
				size.setCode((String) row[8]);
				inventory.setSizeDefinition(size);
				FinishingMethod finishingMethod = new FinishingMethod(row[9] == null ? 0 : ((Number) row[9]).longValue());
				finishingMethod.setCode((String) row[10]);
				inventory.setFinishingMethod(finishingMethod);
				result.add(inventory);
			}
			return result;
		}
		if (listType == 25) {
			ArrayList values = new ArrayList();
			values.add(Long.valueOf(customerID));
			StringBuilder sql = new StringBuilder("SELECT DISTINCT WF.WEARERFUNCTION_ID, WF.CODE FROM WEARERFUNCTION WF "
					+ "JOIN WEAREREMPLOYMENT WE ON WE.WEARERFUNCTION_ID = WF.WEARERFUNCTION_ID "
					+ "JOIN WEARER W ON W.WEARER_ID = WE.WEARER_ID WHERE W.CUSTOMER_ID = ?");
			addRange(sql, values, allWearerFunction, "WF.CODE", fromWearerFunctionCode, toWearerFunctionCode);
			ArrayList result = new ArrayList();
			for (Object[] row : rows(transaction, sql.append(" ORDER BY 2").toString(), values, 2)) {
				WearerFunction function = new WearerFunction(((Number) row[0]).longValue());
				function.setCode((String) row[1]);
				result.add(function);
			}
			return result;
		}
		if (listType == 20) {
			ArrayList values = new ArrayList();
			values.add(Long.valueOf(customerID));
			StringBuilder sql = new StringBuilder("SELECT DISTINCT SC.SPECIALCHARGE_ID, SC.CODE FROM CUSTOMERSPECIALCHARGEPRICE P "
					+ "JOIN SPECIALCHARGE SC ON SC.SPECIALCHARGE_ID = P.SPECIALCHARGE_ID WHERE P.CUSTOMER_ID = ?");
			addRange(sql, values, allSpecialCharges, "SC.CODE", fromSpecialChargeCode, toSpecialChargeCode);
			ArrayList result = new ArrayList();
			for (Object[] row : rows(transaction, sql.append(" ORDER BY 2").toString(), values, 2)) {
				SpecialCharge specialCharge = new SpecialCharge(((Number) row[0]).longValue());
				specialCharge.setCode((String) row[1]);
				result.add(specialCharge);
			}
			return result;
		}
		// The remaining list types are either plain product lists or, for the rent types, one
		// CustomerRentPrice for each rent row of the list.
		boolean rent = false;
		switch (listType) {
		case 1: case 13: case 15: case 24: case 7: case 8: case 18: case 26:
			break;
		case 2: case 3: case 4: case 14: case 16: case 17: case 21: case 22: case 23:
			rent = true;
			break;
		default:
			throw new UnsupportedOperationException("price list type " + listType + " is outside the price engine stand-in");
		}
		ArrayList values = new ArrayList();
		StringBuilder sql = new StringBuilder("SELECT DISTINCT PLPC.PRODUCTLISTPERCUSTOMER_ID, PR.PRODUCT_ID, PR.CODE, SD.SIZEDEFINITION_ID, SD.CODE, "
				+ "FM.FINISHINGMETHOD_ID, FM.CODE" + (rent ? ", CRP.CHANGESPERWEEK, CRP.TYPEOFRENT, CRP.INVOICEFREQUENCYNUMBER" : ", 0, 0, 0")
				+ " FROM PRODUCTLISTPERCUSTOMER PLPC "
				+ (rent ? "JOIN CUSTOMERRENTPRICE CRP ON CRP.PRODUCTLISTPERCUSTOMER_ID = PLPC.PRODUCTLISTPERCUSTOMER_ID " : "")
				+ "JOIN PRODUCT PR ON PR.PRODUCT_ID = PLPC.PRODUCT_ID LEFT JOIN PRODUCTGROUP PG ON PG.PRODUCTGROUP_ID = PR.PRODUCTGROUP_ID "
				+ "JOIN SIZEDEFINITION SD ON SD.SIZEDEFINITION_ID = PLPC.SIZEDEFINITION_ID "
				+ "LEFT JOIN FINISHINGMETHOD FM ON FM.FINISHINGMETHOD_ID = PLPC.FINISHINGMETHOD_ID WHERE PLPC.CUSTOMER_ID = ?");
		values.add(Long.valueOf(customerID));
		if (rent) {
			sql.append(" AND CRP.TYPEOFRENT = ?");
			values.add(Integer.valueOf(listType));
			if (listType == 3) {
				// There is no allChanges flag among the parameters, so it is derived from the
				// range. Example: 1 to 50 filters; 0 to 9999 does not.
				addRange(sql, values, allChanges(fromChanges, toChanges), "CRP.CHANGESPERWEEK", Long.valueOf(fromChanges), Long.valueOf(toChanges));
			}
		}
		// Without includeInactive, a list that goes inactive before startDate is left out; a list
		// that goes inactive on startDate is kept.
		if (!includeInactive) {
			sql.append(" AND (PLPC.DATEINACTIVE IS NULL OR PLPC.DATEINACTIVE >= ?)");
			values.add(startDate);
		}
		addRange(sql, values, allProductGroups, "PG.CODE", fromProductGroupCode, toProductGroupCode);
		addRange(sql, values, allProducts, "PR.CODE", fromProductCode, toProductCode);
		addRange(sql, values, allSizes, "SD.CODE", fromSizeCode, toSizeCode);
		// Sales (7) and replacement (8) lists are never filtered on finishing method.
		if (listType != 7 && listType != 8) {
			addRange(sql, values, allFinishingMethods, "FM.CODE", fromFinishingMethodCode, toFinishingMethodCode);
		}
		sql.append(" ORDER BY 3, 5, 7, 8");
		ArrayList result = new ArrayList();
		for (Object[] row : rows(transaction, sql.toString(), values, 10)) {
			ProductListPerCustomer plpc = new ProductListPerCustomer(((Number) row[0]).longValue());
			plpc.setCustomerID(customerID);
			Product product = new Product(((Number) row[1]).longValue());
			product.setCode((String) row[2]);
			plpc.setProduct(product);
			SizeDefinition size = new SizeDefinition(((Number) row[3]).longValue());
			size.setCode((String) row[4]);
			plpc.setSizeDefinition(size);
			FinishingMethod finishingMethod = new FinishingMethod(row[5] == null ? 0 : ((Number) row[5]).longValue());
			finishingMethod.setCode((String) row[6]);
			plpc.setFinishingMethod(finishingMethod);
			if (rent) {
				CustomerRentPrice item = new CustomerRentPrice();
				item.setProductListPerCustomer(plpc);
				item.setChangesPerWeek(((Number) row[7]).intValue());
				item.setTypeOfRent(((Number) row[8]).intValue());
				item.setInvoiceFrequencyNumber(row[9] == null ? 0 : ((Number) row[9]).intValue());
				result.add(item);
			} else {
				result.add(plpc);
			}
		}
		return result;
	}

	/**
	 * The changes-per-week range counts only when it lies within 1 to 9999, as the price update log
	 * shows it.
	 */
	private static boolean allChanges(long fromChanges, long toChanges) {
		return !(fromChanges >= 1 && toChanges <= 9999);
	}

	/**
	 * Expects id, price, start date, user and timestamp in columns 0 to 4. Every single-row query
	 * here selects them in that order. A null price or user becomes 0.
	 */
	private static void fillPrice(GenericPrice price, Object[] row) {
		price.setPrice(row[1] == null ? 0 : ((Number) row[1]).doubleValue());
		price.setStartDate(toDate(row[2]));
		price.setSystemUserID(row[3] == null ? 0 : ((Number) row[3]).longValue());
		price.setTimestamp((Timestamp) row[4]);
	}

	/**
	 * A Timestamp returned by getObject is not a java.sql.Date, so it is copied through getTime
	 * into one.
	 */
	private static Date toDate(Object value) {
		if (value == null) {
			return null;
		}
		return value instanceof Date ? (Date) value : new Date(((java.util.Date) value).getTime());
	}

	/**
	 * Reads all matching rows and keeps the first. The callers sort newest first, so this is the
	 * latest price.
	 */
	private Object[] firstRow(Transaction transaction, String sql, ArrayList values, int columns) throws ServerArchipelException {
		ArrayList<Object[]> all = rows(transaction, sql, values, columns);
		return all.isEmpty() ? null : all.get(0);
	}

	/**
	 * Binds the values in list order with setObject and reads exactly columns values from each
	 * row. A caller must keep both counts in step with its SQL. Errors are passed to
	 * ExceptionHandlerServer.handle.
	 */
	private ArrayList<Object[]> rows(Transaction transaction, String sql, ArrayList values, int columns) throws ServerArchipelException {
		ArrayList<Object[]> result = new ArrayList<Object[]>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = transaction.getConnection().prepareStatement(sql);
			for (int i = 0; i < values.size(); i++) {
				stmt.setObject(i + 1, values.get(i));
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				Object[] row = new Object[columns];
				for (int i = 0; i < columns; i++) {
					row[i] = rs.getObject(i + 1);
				}
				result.add(row);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		return result;
	}

	/**
	 * Only rows with TYPEOFRENT 2 are read. isGPL and checkExpired are ignored.
	 */
	@Override
	public PersistentObject findCustomerRentPriceDiscount(Transaction transaction, ProductListPerCustomer productListPerCustomer, Date priceDate, boolean isGPL, boolean isFuture, boolean checkExpired) throws ServerArchipelException {
		ArrayList values = new ArrayList();
		values.add(Long.valueOf(productListPerCustomer.getID()));
		String sql = "SELECT CUSTOMERRENTPRICE_ID, PRICE, STARTDATE, SYSTEMUSER_ID, TIMESTAMP, CHANGESPERWEEK, TYPEOFRENT, INVOICEFREQUENCYNUMBER "
				+ "FROM CUSTOMERRENTPRICE WHERE PRODUCTLISTPERCUSTOMER_ID = ? AND TYPEOFRENT = 2";
		if (isFuture) {
			sql += " AND STARTDATE <= ?";
			values.add(priceDate);
		}
		return customerRentPrice(firstRow(transaction, sql + " ORDER BY STARTDATE DESC, CUSTOMERRENTPRICE_ID DESC", values, 8), productListPerCustomer);
	}

	private static CustomerRentPrice customerRentPrice(Object[] row, ProductListPerCustomer plpc) {
		if (row == null) {
			return null;
		}
		CustomerRentPrice price = new CustomerRentPrice(((Number) row[0]).longValue());
		fillPrice(price, row);
		price.setChangesPerWeek(row[5] == null ? 0 : ((Number) row[5]).intValue());
		price.setTypeOfRent(row[6] == null ? 0 : ((Number) row[6]).intValue());
		price.setInvoiceFrequencyNumber(row[7] == null ? 0 : ((Number) row[7]).intValue());
		price.setProductListPerCustomer(plpc);
		return price;
	}

	/**
	 * isGPL and checkExpired are ignored. The date filter needs both isFuture and a non-null
	 * priceDate. The returned price links to a product list built from ids only.
	 */
	@Override
	public GenericRentPrice findCustomerCWPrice(Transaction transaction, int typeOfRent, int changesPerWeek, long customerID, long productID, long sizeID, long finishingMethodID, Date priceDate, boolean isFuture, boolean isGPL, boolean checkExpired) throws ServerArchipelException {
		ArrayList values = new ArrayList();
		values.add(Long.valueOf(customerID));
		values.add(Long.valueOf(productID));
		values.add(Long.valueOf(sizeID));
		values.add(Long.valueOf(finishingMethodID));
		values.add(Integer.valueOf(typeOfRent));
		values.add(Integer.valueOf(changesPerWeek));
		String sql = "SELECT CRP.CUSTOMERRENTPRICE_ID, CRP.PRICE, CRP.STARTDATE, CRP.SYSTEMUSER_ID, CRP.TIMESTAMP, CRP.CHANGESPERWEEK, CRP.TYPEOFRENT, "
				+ "CRP.INVOICEFREQUENCYNUMBER, PLPC.PRODUCTLISTPERCUSTOMER_ID FROM CUSTOMERRENTPRICE CRP "
				+ "JOIN PRODUCTLISTPERCUSTOMER PLPC ON PLPC.PRODUCTLISTPERCUSTOMER_ID = CRP.PRODUCTLISTPERCUSTOMER_ID "
				+ "WHERE PLPC.CUSTOMER_ID = ? AND PLPC.PRODUCT_ID = ? AND PLPC.SIZEDEFINITION_ID = ? AND PLPC.FINISHINGMETHOD_ID = ? "
				+ "AND CRP.TYPEOFRENT = ? AND CRP.CHANGESPERWEEK = ?";
		if (isFuture && priceDate != null) {
			sql += " AND CRP.STARTDATE <= ?";
			values.add(priceDate);
		}
		Object[] row = firstRow(transaction, sql + " ORDER BY CRP.STARTDATE DESC, CRP.CUSTOMERRENTPRICE_ID DESC", values, 9);
		if (row == null) {
			return null;
		}
		ProductListPerCustomer plpc = new ProductListPerCustomer(((Number) row[8]).longValue());
		plpc.setCustomerID(customerID);
		plpc.setProduct(new Product(productID));
		plpc.setSizeDefinition(new SizeDefinition(sizeID));
		plpc.setFinishingMethod(new FinishingMethod(finishingMethodID));
		return customerRentPrice(row, plpc);
	}

	@Override
	public GenericWashPrice findWashPrice(Transaction transaction, int priceType, long productId, long businessType, long locType, long size, Date priceDate, long finMethod) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public GenericWashPrice findWashPrice(Transaction transaction, int priceType, long productId, long businessType, long locType, long size, Date priceDate, boolean isFinishMethod, long finMethod) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}


	@Override
	public GenericRepairPrice findCustomerRepairPrice(Transaction transaction, RepairType repType, Customer customer, Date priceDate, boolean isFuture) throws ServerArchipelException {
		ArrayList values = new ArrayList();
		values.add(Long.valueOf(customer.getID()));
		values.add(Long.valueOf(repType.getID()));
		String sql = "SELECT CUSTOMERREPAIRPRICE_ID, PRICE, STARTDATE, SYSTEMUSER_ID, TIMESTAMP, PRICEPERMINUTE FROM CUSTOMERREPAIRPRICE "
				+ "WHERE CUSTOMER_ID = ? AND REPAIRTYPE_ID = ?";
		if (isFuture) {
			sql += " AND STARTDATE <= ?";
			values.add(priceDate);
		}
		Object[] row = firstRow(transaction, sql + " ORDER BY STARTDATE DESC, CUSTOMERREPAIRPRICE_ID DESC", values, 6);
		if (row == null) {
			return null;
		}
		CustomerRepairPrice price = new CustomerRepairPrice(((Number) row[0]).longValue());
		fillPrice(price, row);
		price.setPricePerMinute(row[5] == null ? 0 : ((Number) row[5]).doubleValue());
		price.setCustomerID(customer.getID());
		price.setRepairType(repType);
		return price;
	}

	@Override
	public PersistentObject findCustomerEmblemPrice(Transaction transaction, EmblemTemplateLine emblemTemplLine, Date priceDate, boolean isFuture) throws ServerArchipelException {
		ArrayList values = new ArrayList();
		values.add(Long.valueOf(emblemTemplLine.getID()));
		String sql = "SELECT EMBLEMTEMPLATELINEPRICE_ID, PRICE, STARTDATE, SYSTEMUSER_ID, TIMESTAMP FROM EMBLEMTEMPLATELINEPRICE WHERE EMBLEMTEMPLATELINE_ID = ?";
		if (isFuture) {
			sql += " AND STARTDATE <= ?";
			values.add(priceDate);
		}
		Object[] row = firstRow(transaction, sql + " ORDER BY STARTDATE DESC, EMBLEMTEMPLATELINEPRICE_ID DESC", values, 5);
		if (row == null) {
			return null;
		}
		EmblemTemplateLinePrice price = new EmblemTemplateLinePrice(((Number) row[0]).longValue());
		price.setPrice(row[1] == null ? 0 : ((Number) row[1]).doubleValue());
		price.setStartDate(toDate(row[2]));
		price.setSystemUserID(row[3] == null ? 0 : ((Number) row[3]).longValue());
		price.setTimestamp((Timestamp) row[4]);
		price.setEmblemTemplateLine(emblemTemplLine);
		return price;
	}

	/**
	 * isGPL is ignored. A price list that is not a GeneralPriceList is replaced by a bare
	 * GeneralPriceList with the same id.
	 */
	@Override
	public PersistentObject findGeneralWeightPriceDiscount(Transaction transaction, PersistentObject generalPriceList, WeighingCategoryPerCustomer weighingCategoryPerCustomer, Date priceDate, boolean isGPL, boolean isFuture) throws ServerArchipelException {
		ArrayList values = new ArrayList();
		values.add(Long.valueOf(generalPriceList.getID()));
		values.add(Long.valueOf(weighingCategoryPerCustomer.getWeighingCategory().getID()));
		values.add(Integer.valueOf(weighingCategoryPerCustomer.getInvoiceMethod()));
		String sql = "SELECT GENERALWEIGHTPRICE_ID, PRICE, STARTDATE, SYSTEMUSER_ID, TIMESTAMP FROM GENERALWEIGHTPRICE "
				+ "WHERE GENERALPRICELIST_ID = ? AND WEIGHINGCATEGORY_ID = ? AND INVOICEMETHOD = ?";
		if (isFuture) {
			sql += " AND STARTDATE <= ?";
			values.add(priceDate);
		}
		Object[] row = firstRow(transaction, sql + " ORDER BY STARTDATE DESC, GENERALWEIGHTPRICE_ID DESC", values, 5);
		if (row == null) {
			return null;
		}
		GeneralWeightPrice price = new GeneralWeightPrice(((Number) row[0]).longValue());
		fillPrice(price, row);
		price.setGeneralPriceList(generalPriceList instanceof GeneralPriceList ? (GeneralPriceList) generalPriceList : new GeneralPriceList(generalPriceList.getID()));
		price.setWeighingCategory(weighingCategoryPerCustomer.getWeighingCategory());
		price.setInvoiceMethod(weighingCategoryPerCustomer.getInvoiceMethod());
		return price;
	}

	@Override
	public PersistentObject findCustomerWeightPriceDiscount(Transaction transaction, WeighingCategoryPerCustomer weightPriceDiscount, Date priceDate, boolean isGPL, boolean isFuture) throws ServerArchipelException {
		ArrayList values = new ArrayList();
		values.add(Long.valueOf(weightPriceDiscount.getID()));
		String sql = "SELECT CUSTOMERWEIGHTPRICE_ID, PRICE, STARTDATE, SYSTEMUSER_ID, TIMESTAMP FROM CUSTOMERWEIGHTPRICE WHERE WEIGHINGCATEGORYPERCUSTOMER_ID = ?";
		if (isFuture) {
			sql += " AND STARTDATE <= ?";
			values.add(priceDate);
		}
		Object[] row = firstRow(transaction, sql + " ORDER BY STARTDATE DESC, CUSTOMERWEIGHTPRICE_ID DESC", values, 5);
		if (row == null) {
			return null;
		}
		CustomerWeightPrice price = new CustomerWeightPrice(((Number) row[0]).longValue());
		fillPrice(price, row);
		price.setWeighingCategoryPerCustomer(weightPriceDiscount);
		return price;
	}

	@Override
	public PersistentObject findWearerPrice(Transaction transaction, WearerEmployment wearerEmployment, WearerInventory wearerInventory, Date priceDate, boolean isFuture) throws ServerArchipelException {
		// An employment price is looked up first. The inventory price is used only when no
		// employment is given.
		if (wearerEmployment == null) {
			return findWearerInvPrice(transaction, wearerInventory, priceDate, isFuture);
		}
		ArrayList values = new ArrayList();
		values.add(Long.valueOf(wearerEmployment.getID()));
		String sql = "SELECT WEAREREMPPRICE_ID, PRICE, STARTDATE, SYSTEMUSER_ID, TIMESTAMP FROM WEAREREMPPRICE WHERE WEAREREMPLOYMENT_ID = ?";
		if (isFuture) {
			sql += " AND STARTDATE <= ?";
			values.add(priceDate);
		}
		Object[] row = firstRow(transaction, sql + " ORDER BY STARTDATE DESC, WEAREREMPPRICE_ID DESC", values, 5);
		if (row == null) {
			return null;
		}
		WearerEmpPrice price = new WearerEmpPrice(((Number) row[0]).longValue());
		price.setPrice(row[1] == null ? 0 : ((Number) row[1]).doubleValue());
		price.setStartDate(toDate(row[2]));
		price.setSystemUserID(row[3] == null ? 0 : ((Number) row[3]).longValue());
		price.setTimestamp((Timestamp) row[4]);
		price.setWearerEmployment(wearerEmployment);
		return price;
	}





	private PersistentObject findWearerInvPrice(Transaction transaction, WearerInventory wearerInventory, Date priceDate, boolean isFuture) throws ServerArchipelException {
		ArrayList values = new ArrayList();
		values.add(Long.valueOf(wearerInventory.getID()));
		String sql = "SELECT WEARERINVPRICE_ID, PRICE, STARTDATE, SYSTEMUSER_ID, TIMESTAMP FROM WEARERINVPRICE WHERE WEARERINVENTORY_ID = ?";
		if (isFuture) {
			sql += " AND STARTDATE <= ?";
			values.add(priceDate);
		}
		Object[] row = firstRow(transaction, sql + " ORDER BY STARTDATE DESC, WEARERINVPRICE_ID DESC", values, 5);
		if (row == null) {
			return null;
		}
		WearerInvPrice price = new WearerInvPrice(((Number) row[0]).longValue());
		price.setPrice(row[1] == null ? 0 : ((Number) row[1]).doubleValue());
		price.setStartDate(toDate(row[2]));
		price.setSystemUserID(row[3] == null ? 0 : ((Number) row[3]).longValue());
		price.setTimestamp((Timestamp) row[4]);
		price.setWearerInventory(wearerInventory);
		return price;
	}

	@Override
	public int getNoOfPricesOutsidePLPCLifespan(Transaction transaction, ProductListPerCustomer customerPL, boolean getAllRelatedProducts) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isWashCOGPriceDefined(Transaction transaction) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void setWashCOGPriceSeparate(boolean newVal) {
		washCOGPriceSeparate = newVal;
	}

	@Override
	public ArrayList getAllProductsWithCOGPrice(Transaction tr) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getAllSizesWithCOGPrice(Transaction tr, long productId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getAllFinMethodsWithCOGPrice(Transaction tr, long productId, long sizeId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getAllChangingDaysForPriceLists(Transaction tr, Customer customer, Date dateFrom, Date dateTo, boolean isGPL) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList findInvFreqRelatedPrice(Transaction transaction, ArrayList prices, ProductListPerCustomer customerProductList, Date priceDateFrom, Date priceDateTo, int priceType, boolean isGPL, boolean isLocaleDate, boolean isFuture, boolean checkExpired, Date createDate) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getAllCustomerImageCarePrices(Transaction transaction, ProductListPerCustomer imageCarePortfolio) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public GenericPrice findCustomerImageCarePrice(Transaction transaction, ProductListPerCustomer imageCarePortfolio, Date priceDate, boolean isFuture, boolean checkValidTill) throws ServerArchipelException {
		// checkValidTill is ignored; plpcPrice takes the newest row of the list.
		Object[] row = plpcPrice(transaction, "CUSTOMERIMAGECAREPRICE", imageCarePortfolio, priceDate, isFuture);
		if (row == null) {
			return null;
		}
		CustomerImageCarePrice price = new CustomerImageCarePrice(((Number) row[0]).longValue());
		fillPrice(price, row);
		price.setProductListPerCustomer(imageCarePortfolio);
		return price;
	}

	/**
	 * Shared by the image care and easy care look-ups, which differ only in the table. The table
	 * name must end where an _ID column exists.
	 */
	private Object[] plpcPrice(Transaction transaction, String table, ProductListPerCustomer plpc, Date priceDate, boolean isFuture) throws ServerArchipelException {
		ArrayList values = new ArrayList();
		values.add(Long.valueOf(plpc.getID()));
		String sql = "SELECT " + table + "_ID, PRICE, STARTDATE, SYSTEMUSER_ID, TIMESTAMP FROM " + table + " WHERE PRODUCTLISTPERCUSTOMER_ID = ?";
		if (isFuture) {
			sql += " AND STARTDATE <= ?";
			values.add(priceDate);
		}
		return firstRow(transaction, sql + " ORDER BY STARTDATE DESC, " + table + "_ID DESC", values, 5);
	}

	@Override
	public GenericPrice findInsurancePrice(Transaction transaction, long insuranceType, long businessType, long locType, long size, Date priceDate, boolean invFreq) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public GenericPrice findCustomerPrice(Transaction transaction, int customerPriceType, PersistentObject productOrProductList, Date productionDate) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public GenericPrice findCustomerPrice(Transaction transaction, int customerPriceType, PersistentObject productOrProductList, Date productionDate, boolean ft, boolean ch) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList findCustomerPrice(Transaction transaction, int customerPriceType, PersistentObject productOrProductList, Date productionDateS, boolean ch, Date productionDateE) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public GenericDiscount findCustomerDiscount(Transaction transaction, int discountValue, PersistentObject productOrProductList, Date productionDate) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList findCustomerRentPriceDiscount(Transaction transaction, ProductListPerCustomer productListPerCustomer, Date priceDate, boolean isGPL, boolean isFuture, boolean checkExpired, Date toDate) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList findCustomerWashPriceDiscount(Transaction transaction, ProductListPerCustomer productListPerCustomer, Date priceDate, boolean isGPL, int volume, Date toDate) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public CustomerRentPrice findCustomerChangesPerWeekFrequency(Transaction transaction, ProductListPerCustomer pList, Date priceDate) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public GenericRentPrice findCustomerCWPrice(Transaction transaction, int priceType, int volume, long rentType, long businessType, long locType, long category, Date priceDate, boolean isGPL, boolean isFuture, boolean checkExpired, boolean depositCost) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public GenericRentPrice findCustomerCWPrice(Transaction transaction, int priceType, int volume, long rentType, long businessType, long locType, long category, Date priceDate, boolean isGPL, boolean isFuture, boolean checkExpired, boolean depositCost, boolean alsoInactive) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public GenericPrice findSalesPrice(Transaction transaction, long locType, ProductListPerCustomer productListPerCustomer, Date priceDateS, Date priceDateE) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList findCustomerCWPrice(Transaction transaction, int priceType, int volume, long rentType, long businessType, long locType, long category, Date priceDate, boolean isGPL, boolean isFuture, Date dateTo, int numPrices, boolean onlyActive, boolean depositCost) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList findAllSalesPrices(Transaction transaction, ProductListPerCustomer pList, Date priceDateS) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public GenericSpecialChargePrice findSpecialChargePrice(Transaction transaction, ArrayList prices, SpecialCharge specialCharge, Customer customer, Date priceDate) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public GenericSpecialChargePrice findCustomerSpecialChargePrice(Transaction transaction, SpecialCharge specialCharge, Customer customer, Date priceDate, boolean isFuture) throws ServerArchipelException {
		ArrayList values = new ArrayList();
		values.add(Long.valueOf(customer.getID()));
		values.add(Long.valueOf(specialCharge.getID()));
		String sql = "SELECT CUSTOMERSPECIALCHARGEPRICE_ID, PRICE, STARTDATE, SYSTEMUSER_ID, TIMESTAMP FROM CUSTOMERSPECIALCHARGEPRICE "
				+ "WHERE CUSTOMER_ID = ? AND SPECIALCHARGE_ID = ?";
		if (isFuture) {
			sql += " AND STARTDATE <= ?";
			values.add(priceDate);
		}
		Object[] row = firstRow(transaction, sql + " ORDER BY STARTDATE DESC, CUSTOMERSPECIALCHARGEPRICE_ID DESC", values, 5);
		if (row == null) {
			return null;
		}
		CustomerSpecialChargePrice price = new CustomerSpecialChargePrice(((Number) row[0]).longValue());
		fillPrice(price, row);
		price.setCustomerID(customer.getID());
		price.setSpecialCharge(specialCharge);
		return price;
	}

	@Override
	public GenericSpecialChargePrice findGeneralSpecialChargePrice(Transaction transaction, GeneralPriceList generalPriceList, SpecialCharge specialCharge, Date priceDate) throws ServerArchipelException {
		ArrayList values = new ArrayList();
		values.add(Long.valueOf(generalPriceList.getID()));
		values.add(Long.valueOf(specialCharge.getID()));
		values.add(priceDate);
		// Unlike the customer special charge look-up, this one always limits the rows to
		// priceDate, with no isFuture switch.
		Object[] row = firstRow(transaction, "SELECT GENERALSPECIALCHARGEPRICE_ID, PRICE, STARTDATE, SYSTEMUSER_ID, TIMESTAMP FROM GENERALSPECIALCHARGEPRICE "
				+ "WHERE GENERALPRICELIST_ID = ? AND SPECIALCHARGE_ID = ? AND STARTDATE <= ? ORDER BY STARTDATE DESC, GENERALSPECIALCHARGEPRICE_ID DESC", values, 5);
		if (row == null) {
			return null;
		}
		GeneralSpecialChargePrice price = new GeneralSpecialChargePrice(((Number) row[0]).longValue());
		fillPrice(price, row);
		price.setGeneralPriceList(generalPriceList);
		price.setSpecialCharge(specialCharge);
		return price;
	}

	@Override
	public ArrayList getAllCustomerLoanPrices(Transaction tr, ProductListPerCustomer pList) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public GenericPrice findCustomerResidentialRentPrice(Transaction transaction, ResidentialRent rentType, Date priceDate) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList loadBothPricelists(Transaction transaction, long locType, int category, long size, Date endDate) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getAllCustomerReplacementSalesPrice(Transaction transaction, ProductListPerCustomer pl, boolean alsoInactive) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public GenericPrice findCustomerEasyCarePrice(Transaction transaction, ProductListPerCustomer productListPerCustomer, Date priceDate, boolean isFuture, boolean checkValidityDates) throws ServerArchipelException {
		// checkValidityDates is ignored.
		Object[] row = plpcPrice(transaction, "CUSTOMEREASYCAREPRICE", productListPerCustomer, priceDate, isFuture);
		if (row == null) {
			return null;
		}
		CustomerEasyCarePrice price = new CustomerEasyCarePrice(((Number) row[0]).longValue());
		fillPrice(price, row);
		price.setProductListPerCustomer(productListPerCustomer);
		return price;
	}

	@Override
	public ArrayList getAllCustomerEasyCarePrices(Transaction transaction, ProductListPerCustomer productListPerCustomer) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}
}
