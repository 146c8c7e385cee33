/*
 * Lists EMPLOYEEFUNCTIONAUTHDEFDET rows joined with their currency, filtered by selection criteria
 * and ordered by currency code. Each row becomes a detail object holding an
 * EmployeeFunctionAuthDef that carries only its ID, a Currency with ID and code, and the maximum
 * amount.
 */
package obvatia.dal.plant;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

import obvatia.bl.customer.Currency;
import obvatia.bl.plant.EmployeeFunctionAuthDef;
import obvatia.bl.plant.EmployeeFunctionAuthDefDet;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import org.springframework.stereotype.Repository;

@Repository
public class PDEmployeeFunctionAuthDefDet extends PersistenceDelegate<EmployeeFunctionAuthDefDet> implements IPDEmployeeFunctionAuthDefDet {

	/**
	 * Ends after the join condition with a space, so criteria are appended with and.
	 */
	private static final String SELECT = "select D.EMPLOYEEFUNCTIONAUTHDEFDET_ID, D.EMPLOYEEFUNCTIONAUTHDEF_ID, D.CURRENCY_ID, C.CODE, D.MAXAMOUNT "
			+ "from EMPLOYEEFUNCTIONAUTHDEFDET D, CURRENCY C where D.CURRENCY_ID = C.CURRENCY_ID ";

	public PDEmployeeFunctionAuthDefDet() {
		TABLENAME = "EMPLOYEEFUNCTIONAUTHDEFDET";
		TABLENAME_ID = "EMPLOYEEFUNCTIONAUTHDEFDET_ID";
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Property names map to columns under alias D, the alias SELECT uses; any other name gives
		// null.
		if (property.equals("employeeFunctionAuthDef")) {
			return "D.EMPLOYEEFUNCTIONAUTHDEF_ID";
		} else if (property.equals("currency")) {
			return "D.CURRENCY_ID";
		}
		return null;
	}

	@Override
	public ArrayList<EmployeeFunctionAuthDefDet> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<EmployeeFunctionAuthDefDet> list = new ArrayList<EmployeeFunctionAuthDefDet>();
		String sqlWhere = getSQLWhere(sc);
		String sql = SELECT + (sqlWhere != null ? "and " + sqlWhere : "") + " order by C.CODE";
		try (PreparedStatement stmt = trans.getConnection().prepareStatement(sql)) {
			// Bound only when a fragment was added, since otherwise the statement has no
			// placeholders.
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			try (ResultSet rs = stmt.executeQuery()) {
				while (rs.next()) {
					EmployeeFunctionAuthDefDet det = new EmployeeFunctionAuthDefDet(rs.getLong(1));
					det.setEmployeeFunctionAuthDef(new EmployeeFunctionAuthDef(rs.getLong(2)));
					Currency currency = new Currency(rs.getLong(3));
					currency.setCode(rs.getString(4));
					det.setCurrency(currency);
					det.setMaxAmount(rs.getDouble(5));
					list.add(det);
				}
			}
		} catch (Exception e) {
			// If the handler returns, the rows read so far are returned.
			ExceptionHandlerServer.handle(e);
		}
		return list;
	}
}
