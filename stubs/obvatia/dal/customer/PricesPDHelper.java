// Stand-in for the price engine (general and customer price lists, discounts, price updates): its real
// rules would outgrow every caller. It answers the sales price look-up of work order approval from the
// customer's sales prices (CUSTOMERSALESPRICE: the latest price of the product and size that starts on or
// before the date) and logs the scheduled anniversary price update; every other member is not reached by
// the running code and refuses.
package obvatia.dal.customer;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Hashtable;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerRentPrice;
import obvatia.bl.customer.CustomerSalesPrice;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.customer.GenericDiscount;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.GenericRentPrice;
import obvatia.bl.customer.GenericRepairPrice;
import obvatia.bl.customer.GenericSpecialChargePrice;
import obvatia.bl.customer.GenericWashPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.WeighingCategoryPerCustomer;
import obvatia.bl.garment.EmblemTemplateLine;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.pwb.ResidentialRent;
import obvatia.bl.scan.RepairType;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import org.apache.log4j.Logger;

public class PricesPDHelper implements IPricesPDHelper {

	private static final Logger logger = Logger.getLogger(PricesPDHelper.class);

	private static final int SALES_PRICE_TYPE = 4;

	private boolean washCOGPriceSeparate;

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
			if (found == null || found.getStartDate() == null
					|| (price.getStartDate() != null && !price.getStartDate().before(found.getStartDate()))) {
				found = price;
			}
		}
		return found;
	}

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

	@Override
	public void priceUpdateAtAnniversaryDate(Transaction transaction, PersistentObject pObject) throws ServerArchipelException {
		logger.info("Price update at anniversary date requested by " + pObject);
	}

	@Override
	public PersistentObject findCustomerWashPriceDiscount(Transaction transaction, ProductListPerCustomer productListPerCustomer, Date priceDate, boolean isGPL, boolean isFuture, boolean checkExpired, int volume) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public PersistentObject findCustomerRentPriceDiscount(Transaction transaction, ProductListPerCustomer productListPerCustomer, Date priceDate, boolean isGPL, boolean isFuture, boolean checkExpired) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public GenericRentPrice findCustomerCWPrice(Transaction transaction, int priceType, int volume, long rentType, long businessType, long locType, long category, Date priceDate, boolean isGPL, boolean isFuture, boolean checkExpired) throws ServerArchipelException {
		throw new UnsupportedOperationException();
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
	public GenericPrice findCustomerReplacementSalesPrice(Transaction transaction, ProductListPerCustomer productList, Date date, boolean isFuture, boolean isLocaleDate, boolean checkExpired) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public GenericRepairPrice findCustomerRepairPrice(Transaction transaction, RepairType repType, Customer customer, Date priceDate, boolean isLocalizeDate) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public PersistentObject findCustomerEmblemPrice(Transaction transaction, EmblemTemplateLine emblemTemplLine, Date priceDate, boolean isLocalizedDate) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public PersistentObject findGeneralWeightPriceDiscount(Transaction transaction, PersistentObject pObject, WeighingCategoryPerCustomer weightPriceDiscount, Date priceDate, boolean isFuture, boolean checkExpired) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public PersistentObject findCustomerWeightPriceDiscount(Transaction transaction, WeighingCategoryPerCustomer weightPriceDiscount, Date priceDate, boolean isFuture, boolean checkExpired) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public PersistentObject findWearerPrice(Transaction transaction, WearerEmployment wearerEmployment, WearerInventory wearerInventory, Date priceDate, boolean isLocalizedDate) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getProductsForPriceUpdateGPL(Transaction transaction, int priceType, int priceStatus, boolean isPriceList, String priceListName, String date, boolean isSameDate, String changesDate, String differVolumeType, boolean isDifferPriceType, boolean isSizeType, boolean isRentType, boolean isBusinessType, boolean isVolume, boolean isCategory, boolean isFinMethod, boolean isLocationType, String tempDate, String fromDate, String cofDate, String noOfChangesType, String noOfChanges, String changesType, String percentType, String percent, String volumeDateFrom, String volumeDateTo, long locationType, long category, long businessType, long fromID, String createdByFrom, String createdByTo, String createdDateFrom, String createdDateTo, boolean noUIUpdate, long noOfPrices, long system, Date vfDate2, Date vtDate2) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public int getLastPriceForUpdateGPL(Transaction transaction, long locationType, long category, long businessType, long volume, boolean isVolumeNull, GenericPrice price, int priceType, int fromInt, boolean isFinMethod, long finMethod, Date lastChangedDate) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getCustomersForPriceUpdate(Transaction transaction, long cofSearchId, boolean cofEnabled, String cofSalesType, String cofInvoiceStatus, boolean cofLocalCurrency, String cofPriceType, String cofCreatedBy, boolean cofLastChanges, long lastModifyDaysType, long lastModifyDaysVal, boolean cofLastChanged, long lastChangedType, Date lastChangedVal, boolean cofLastPriceList, boolean cofDefaultPriceList, String cofSamePriceLists, int priceType) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getProductsForPriceUpdatePLPC(Transaction transaction, long customerId, int priceType, int priceStatus, boolean isDifferPriceType, boolean isSizeType, boolean isRentType, boolean isBusinessType, boolean isVolume, boolean isCategory, boolean isFinMethod, boolean isLocationType, String tempDate, String fromDate, String cofDate, String noOfChangesType, String noOfChanges, String changesType, String percentType, String percent, String volumeDateFrom, String volumeDateTo, long locationType, long category, long businessType, long fromID, String volume, String createdByFrom, String createdByTo, String createdByVal, String createdDateFrom, String createdDateTo, Date vfDate2, boolean isCreatedByNull, Date vtDate2) throws ServerArchipelException {
		throw new UnsupportedOperationException();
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
	public GenericPrice findCustomerImageCarePrice(Transaction transaction, ProductListPerCustomer imageCarePortfolio, Date priceDate, boolean checkValidFrom, boolean checkValidTill) throws ServerArchipelException {
		throw new UnsupportedOperationException();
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
	public GenericSpecialChargePrice findCustomerSpecialChargePrice(Transaction transaction, SpecialCharge specialCharge, Customer customer, Date priceDate, boolean alsoInactive) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public GenericSpecialChargePrice findGeneralSpecialChargePrice(Transaction transaction, GeneralPriceList generalPriceList, SpecialCharge specialCharge, Date priceDate) throws ServerArchipelException {
		throw new UnsupportedOperationException();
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
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getAllCustomerEasyCarePrices(Transaction transaction, ProductListPerCustomer productListPerCustomer) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}
}
