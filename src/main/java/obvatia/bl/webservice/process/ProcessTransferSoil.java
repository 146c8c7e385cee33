/*
 * Answers the TRANSFERSOIL function by writing light frame counts into a soil count. execute first
 * checks everything it needs, so a refused request writes nothing: the customer, the distribution
 * point number, a yyyy-MM-dd count date, at least one line, the point among the customer's points
 * (ABS003) and every line's product code (ABS005). Only then does it find or create the SOILCOUNT
 * row for point and date, and per line update or insert a SOILCOUNTLINE row through plain JDBC on
 * the transaction's connection. The answer lists each stored line with its ID, product code,
 * quantity and the soil count ID as parent.
 */
package obvatia.bl.webservice.process;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.bind.JAXBException;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.product.Product;
import obvatia.bl.session.Session;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDDepartment;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.product.IPDProduct;
import obvatia.exceptions.ABSWebServiceException;
import obvatia.spring.DependencyInjector;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;
import obvatia.webservice.generated.xmlbindings.absservicedata.ABSServiceItem;
import obvatia.webservice.generated.xmlbindings.absservicedata.ABSServiceRequest;
import obvatia.webservice.generated.xmlbindings.absservicedata.ABSServiceRequestLine;

/**
 * TRANSFERSOIL: stores the soil counted by the count frame for one distribution point and count
 * date as the light frame count of the soil count lines (the soil count is created when the
 * distribution point has none for that date). Returns the stored lines.
 */
public class ProcessTransferSoil extends WebServiceProcess {

	/**
	 * Takes the first row returned for the point and date; no order is given, so with several rows
	 * any one of them may be used.
	 */
	private static final String FIND_SOILCOUNT = "select SOILCOUNT_ID from SOILCOUNT where DISTRIBUTIONPOINT_LINK_ID = ? and COUNTDATE = ?";
	private static final String CREATE_SOILCOUNT = "insert into SOILCOUNT (SOILCOUNT_ID, COUNTDATE, DISTRIBUTIONPOINT_LINK_ID, PROCESSBUSINESSUNIT_ID, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?, ?, ?)";
	/**
	 * A line is identified by soil count, product, size definition and finishing method, and only
	 * lines with UNRELATEDLOAN 'N' match, which is the value CREATE_LINE writes.
	 */
	private static final String FIND_LINE = "select SOILCOUNTLINE_ID from SOILCOUNTLINE where SOILCOUNT_ID = ? and PRODUCT_LINK_ID = ? and SIZEDEFINITION_LINK_ID = ? and FINISHINGMETHOD_ID = ? and UNRELATEDLOAN = 'N'";
	/**
	 * Only the light frame count, user and timestamp change; every other count already on the line
	 * is kept.
	 */
	private static final String UPDATE_LINE = "update SOILCOUNTLINE set COUNTLIGHTFRAME = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where SOILCOUNTLINE_ID = ?";
	/**
	 * Eight placeholders, filled in storeLine in column order; the other columns get fixed values
	 * (COUNTCONVERTED and COUNTKEYPAD null, UNRELATEDLOAN 'N', the rest 0), and a column added
	 * here must go at the same position in both lists.
	 */
	private static final String CREATE_LINE = "insert into SOILCOUNTLINE (SOILCOUNTLINE_ID, SOILCOUNT_ID, PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID, FINISHINGMETHOD_ID, COUNTCONVERTED, COUNTKEYPAD, COUNTLIGHTFRAME, COUNTABUSED, SOILWEIGHT, DELAYEVENEXCHANGE, UNRELATEDLOAN, COUNTREJECTED, COUNTSHORTAGE, COUNTCUSTOMER, SYSTEMUSER_ID, TIMESTAMP, COUNTHEAVYSOIL, COUNTCLEANRETURN, PROCESSEDSOILCOUNT, PROCESSEDHEAVYSOIL, PROCESSEDCLEANRETURN) values (?, ?, ?, ?, ?, null, null, ?, 0, 0, 0, 'N', 0, 0, 0, ?, ?, 0, 0, 0, 0, 0)";

	private IPDCustomer pdCustomer;
	private IPDDepartment pdDepartment;
	private IPDDistributionPoint pdDistributionPoint;
	private IPDProductListPerCustomer pdProductListPerCustomer;
	private IPDProduct pdProduct;

	public ProcessTransferSoil() {
		DependencyInjector.injectDependencies(this);
	}

	@Override
	protected String execute(Session session, Transaction trans, ABSServiceRequest request,
			ProxyCallbackProgressListener proxyPL) throws Exception {
		Customer customer = ProcessCustomer.findCustomer(pdCustomer, trans, request.getCustomerNumber());
		String dpNumber = required(request.getDistributionPointNumber(), "DistributionPointNumber");
		java.sql.Date countDate = parseDate(required(request.getCountDate(), "CountDate"));
		// An empty line list is refused with ABS006, after the customer, point number and date
		// have been checked in that order.
		if (request.getLine().isEmpty()) {
			throw new ABSWebServiceException("ABS006", "", " Line");
		}

		DistributionPoint distributionPoint = null;
		// The point must belong to one of the customer's departments; the first one whose number
		// equals the trimmed request number is taken.
		for (DistributionPoint dp : ProcessDistributionPoint.getDistributionPoints(pdDistributionPoint, trans,
				ProcessDepartment.getDepartments(pdDepartment, trans, customer))) {
			if (dpNumber.equals(String.valueOf(dp.getDistributionPointNumber()))) {
				distributionPoint = dp;
				break;
			}
		}
		if (distributionPoint == null) {
			throw new ABSWebServiceException("ABS003", "", " " + dpNumber);
		}

		HashMap<String, ProductListPerCustomer> productList = getProductListByCode(trans, customer);
		List<ProductListPerCustomer> counted = new ArrayList<ProductListPerCustomer>();
		for (ABSServiceRequestLine line : request.getLine()) {
			// Codes are trimmed before lookup, and counted keeps request order, so index i of
			// counted and of request.getLine() refer to the same line, which the storing loop
			// relies on.
			ProductListPerCustomer plpc = productList.get(line.getProductCode() == null ? "" : line.getProductCode().trim());
			if (plpc == null) {
				throw new ABSWebServiceException("ABS005", "", " " + line.getProductCode());
			}
			counted.add(plpc);
		}

		long sysUserID = trans.getSysUserID();
		Connection conn = trans.getConnection();
		// Reached only after all lines have been validated; a new soil count is stamped with the
		// session's current business unit and the transaction's system user.
		long soilCountID = getOrCreateSoilCount(conn, distributionPoint.getID(), countDate,
				session.getCurrentBusinessUnit().getID(), sysUserID);

		List<ABSServiceItem> items = new ArrayList<ABSServiceItem>();
		// Lines are stored one by one in request order. If two lines carry the same product code,
		// the first inserts the line and the second finds and updates it, so the later quantity
		// stays and both answer items carry the same line ID.
		for (int i = 0; i < counted.size(); i++) {
			ProductListPerCustomer plpc = counted.get(i);
			int quantity = request.getLine().get(i).getQuantity();
			long lineID = storeLine(conn, soilCountID, plpc, quantity, sysUserID);
			ABSServiceItem item = newItem(lineID, plpc.getProduct().getCode(), null, String.valueOf(soilCountID));
			item.setQuantity(Integer.valueOf(quantity));
			items.add(item);
		}
		return convertObjToXML(items);
	}

	private HashMap<String, ProductListPerCustomer> getProductListByCode(Transaction trans, Customer customer)
			throws Exception {
		HashMap<String, ProductListPerCustomer> byCode = new HashMap<String, ProductListPerCustomer>();
		for (Object o : pdProductListPerCustomer.getCollection(trans, new SelectionCriteria())) {
			ProductListPerCustomer plpc = (ProductListPerCustomer) o;
			// Entries lacking a product, size definition or finishing method are skipped, since
			// findLine and storeLine read all three IDs.
			if (plpc.getCustomer() != null && plpc.getCustomer().getID() == customer.getID() && plpc.getProduct() != null
					&& plpc.getSizeDefinition() != null && plpc.getFinishingMethod() != null) {
				Product product = plpc.getProduct();
				if (product.getCode() == null) {
					pdProduct.loadInfo(trans, product);
				}
				// The first entry per code wins: with entries for product A in size S and then
				// size M, every counted A line is stored against size S. Products still without a
				// code after loading are left out, so their lines are refused with ABS005.
				if (product.getCode() != null && !byCode.containsKey(product.getCode())) {
					byCode.put(product.getCode(), plpc);
				}
			}
		}
		return byCode;
	}

	private static java.sql.Date parseDate(String value) throws ABSWebServiceException {
		// A new format per call avoids sharing a SimpleDateFormat, which is not thread-safe.
		// Non-lenient parsing refuses month 13 or day 32 instead of rolling them over, and the
		// result is midnight in the server's default time zone.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		format.setLenient(false);
		try {
			return new java.sql.Date(format.parse(value).getTime());
		} catch (ParseException e) {
			throw new ABSWebServiceException("ABS006", "", " CountDate " + value);
		}
	}

	private static long getOrCreateSoilCount(Connection conn, long distributionPointID, java.sql.Date countDate,
			long businessUnitID, long sysUserID) throws SQLException {
		try (PreparedStatement stmt = conn.prepareStatement(FIND_SOILCOUNT)) {
			stmt.setLong(1, distributionPointID);
			stmt.setDate(2, countDate);
			try (ResultSet rs = stmt.executeQuery()) {
				if (rs.next()) {
					return rs.getLong(1);
				}
			}
		}
		// A new ID is taken from SEQ_SOILCOUNT only when no soil count exists; an existing one is
		// returned unchanged, without touching its user or timestamp.
		long id = nextVal(conn, "SEQ_SOILCOUNT");
		try (PreparedStatement stmt = conn.prepareStatement(CREATE_SOILCOUNT)) {
			stmt.setLong(1, id);
			stmt.setDate(2, countDate);
			stmt.setLong(3, distributionPointID);
			stmt.setLong(4, businessUnitID);
			stmt.setLong(5, sysUserID);
			stmt.setTimestamp(6, new Timestamp(System.currentTimeMillis()));
			stmt.executeUpdate();
		}
		return id;
	}

	private static long storeLine(Connection conn, long soilCountID, ProductListPerCustomer plpc, int quantity,
			long sysUserID) throws SQLException {
		Timestamp now = new Timestamp(System.currentTimeMillis());
		long id = findLine(conn, soilCountID, plpc);
		// findLine returns -1 when nothing matches, so any positive ID means an existing line to
		// update.
		if (id > 0) {
			try (PreparedStatement stmt = conn.prepareStatement(UPDATE_LINE)) {
				stmt.setInt(1, quantity);
				stmt.setLong(2, sysUserID);
				stmt.setTimestamp(3, now);
				stmt.setLong(4, id);
				stmt.executeUpdate();
			}
			return id;
		}
		id = nextVal(conn, "SEQ_SOILCOUNTLINE");
		try (PreparedStatement stmt = conn.prepareStatement(CREATE_LINE)) {
			int idx = 1;
			stmt.setLong(idx++, id);
			stmt.setLong(idx++, soilCountID);
			stmt.setLong(idx++, plpc.getProduct().getID());
			stmt.setLong(idx++, plpc.getSizeDefinition().getID());
			stmt.setLong(idx++, plpc.getFinishingMethod().getID());
			stmt.setInt(idx++, quantity);
			stmt.setLong(idx++, sysUserID);
			stmt.setTimestamp(idx++, now);
			stmt.executeUpdate();
		}
		return id;
	}

	private static long findLine(Connection conn, long soilCountID, ProductListPerCustomer plpc) throws SQLException {
		try (PreparedStatement stmt = conn.prepareStatement(FIND_LINE)) {
			stmt.setLong(1, soilCountID);
			stmt.setLong(2, plpc.getProduct().getID());
			stmt.setLong(3, plpc.getSizeDefinition().getID());
			stmt.setLong(4, plpc.getFinishingMethod().getID());
			try (ResultSet rs = stmt.executeQuery()) {
				return rs.next() ? rs.getLong(1) : -1L;
			}
		}
	}

	/**
	 * Reads one new value of the named sequence's nextval from DUAL; the name is put straight into
	 * the SQL, and callers pass only the two fixed sequence names.
	 */
	private static long nextVal(Connection conn, String sequence) throws SQLException {
		try (PreparedStatement stmt = conn.prepareStatement("select " + sequence + ".nextval from DUAL");
				ResultSet rs = stmt.executeQuery()) {
			rs.next();
			return rs.getLong(1);
		}
	}

	public static String convertObjToXML(List<ABSServiceItem> storedLines) throws JAXBException {
		return listToXML("TRANSFERSOIL", storedLines, false);
	}
}
