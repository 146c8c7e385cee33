package obvatia.dal.pwb;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

import obvatia.bl.pwb.LTXSortingStation;
import obvatia.bl.pwb.URIScanInfo;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import org.springframework.stereotype.Repository;

/**
 * The LTX sorting stations (LTXSORTINGSTATION) of the residential sort device. A sort session
 * (LTXSORTSESSION) runs on one station; the station's positions (LTXSORTINGPOSITION), each a
 * position code in a row, take the items of one department of the residential customer.
 */
@Repository
public class PDLTXSortingStation extends PersistenceDelegate<LTXSortingStation> implements IPDLTXSortingStation {

	private final String POSITION_FOR_CLIENT;

	public PDLTXSortingStation() {
		POSITION_FOR_CLIENT = "select P.ROWCODE, P.POSITIONCODE from LTXSORTSESSION S, LTXSORTINGPOSITION P, CLIENT C "
				+ "where S.LTXSORTSESSION_ID = ? and P.LTXSORTINGSTATION_ID = S.LTXSORTINGSTATION_ID and C.CLIENT_ID = ? "
				+ "and P.DEPARTMENT_ID = C.DEPARTMENT_ID order by P.ROWCODE, P.POSITIONCODE";
	}

	@Override
	public ArrayList<LTXSortingStation> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	/**
	 * Refuses the client when the station of the sort session has no position for the client's
	 * department.
	 */
	@Override
	public void checkSortSessionLocationForClient(Transaction trans, long sortSessionID, long clientID) throws ServerArchipelException {
		if (getPositionForClient(trans, sortSessionID, clientID) == null) {
			ABSResourceBundle res = ABSResourceBundle.getBundle("TSPWB_Res", getSession().getLocale());
			throw new ServerArchipelException(res.getString("SortSessionNoPositionForClient") + " " + clientID);
		}
	}

	/**
	 * Puts the row code and position code of the client's position at the sort session's station
	 * into the scan info; both stay empty when there is none.
	 */
	@Override
	public void loadRowCodeAndPositionCode(Transaction trans, URIScanInfo uriScanInfo, long sortSessionID) throws ServerArchipelException {
		String[] position = getPositionForClient(trans, sortSessionID, uriScanInfo.getClientID());
		uriScanInfo.setRowCode(position == null ? null : position[0]);
		uriScanInfo.setPositionCode(position == null ? null : position[1]);
	}

	private String[] getPositionForClient(Transaction trans, long sortSessionID, long clientID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = trans.getConnection().prepareStatement(POSITION_FOR_CLIENT);
			stmt.setLong(1, sortSessionID);
			stmt.setLong(2, clientID);
			rs = stmt.executeQuery();
			if (rs.next()) {
				return new String[] { rs.getString(1), rs.getString(2) };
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
		return null;
	}
}
