package obvatia.bl.session;
import obvatia.bl.HelperService;
import obvatia.bl.ServerMgr;
import obvatia.bl.applicationaccess.AbsLogProcessJob;
import obvatia.bl.applicationaccess.AbsLogProcessJobLine;
import obvatia.bl.applicationaccess.AbsLogProcessJobPart;
import obvatia.bl.applicationaccess.ContextAbsLogProcessJobCreation;
import obvatia.bl.applicationaccess.Dialogs;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.ReportServer;
import obvatia.bl.applicationaccess.ReportServerCluster;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.garment.MobileDevice;
import obvatia.bl.plant.Plant;
import obvatia.dal.Transaction;
import obvatia.dal.TransactionManager;
import obvatia.dal.applicationaccess.IPDAbsLogProcessJob;
import obvatia.dal.applicationaccess.IPDAbsLogProcessJobLine;
import obvatia.dal.applicationaccess.IPDAbsLogProcessJobPart;
import obvatia.dal.applicationaccess.IPDContact;
import obvatia.dal.applicationaccess.IPDDialogs;
import obvatia.dal.applicationaccess.IPDReportServer;
import obvatia.dal.applicationaccess.IPDReportServerCluster;
import obvatia.exceptions.DbConnectionClose;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.proxy.IAppServerMgr;
import obvatia.proxy.IRemoteBridge;
import obvatia.rmi.ABSUnicastRemoteObject;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Random;

public class AppServer extends ABSUnicastRemoteObject implements IAppServer, IAppServerCommon, IRemoteBridge, IAppServerMgr {
	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ServerMessages_Res");
	private static transient Session serverSession = null;
	private String databaseSettingsEnvironment = null;
	private String databaseSettingsTablespaceName = null;
	private String databaseSettingsDataTblspaceName = null;
	private boolean scansLoggingEnabled = false;
	
	private transient IPDContact pdContact;
	private transient IPDAbsLogProcessJobLine pdAbsLogProcessJobLine;
	private transient IPDAbsLogProcessJobPart pdAbsLogProcessJobPart;
	private transient IPDAbsLogProcessJob pdAbsLogProcessJob;
	private transient IPDDialogs pdDialogs;
	private transient IPDReportServer pdReportServer;
	private transient IPDReportServerCluster pdReportServerCluster;	
	private transient Transaction transactionForDBLogging;
	
	@Override
	public void writeAbsProcessLogLineToDB(long absLogProcessJobPartID, 
			String msg, 
			int priority, 
			long systemUser_ID) throws ServerArchipelException {
		// The logging transaction is refreshed before the argument check, so it happens even when
		// nothing gets written.
		recreateTransactionForDBLogging();
		// Nothing is written for a non-positive part ID or a null or empty message.
		if (absLogProcessJobPartID > 0 && msg != null && !msg.equals("")) {
			// A priority of -1 is stored as 1.
			if (priority == -1) {
				priority = 1;
			}
			try {
				AbsLogProcessJobLine absLogProcessJobLine = new AbsLogProcessJobLine();
				absLogProcessJobLine.setPriority(priority);
				absLogProcessJobLine.setAbsLogProcessJobPart(new AbsLogProcessJobPart(absLogProcessJobPartID));
				// One line object carries the priority, part and user for every chunk; only its
				// message changes between inserts.
				absLogProcessJobLine.setSystemUserID(systemUser_ID);
				// messages longer than maxLength are stored as several lines
				String remainingMsg = msg;
				int remainingLength = remainingMsg.length();
				int maxLength = 1000;
				boolean previousSplit = true;
				// Each pass stores the next 1000 characters as its own row. For example, a
				// 2500-character message gives rows of 1000 and 1000, and the last 500 are stored
				// below. A message of exactly 1000 characters skips the loop and is stored as one
				// row.
				while (remainingLength > maxLength) {
					if (remainingLength > maxLength) {
						String chunk = remainingMsg.substring(0, maxLength);
						remainingMsg = remainingMsg.substring(maxLength, remainingMsg.length());
						absLogProcessJobLine.setMessage(chunk);
						previousSplit = true;
					} else {
						if (!previousSplit)
							absLogProcessJobLine.setMessage("");
						previousSplit = false;
					}
					pdAbsLogProcessJobLine.create(transactionForDBLogging, absLogProcessJobLine);
					remainingLength = remainingMsg.length();
				}
				// A remainder that is only whitespace is not stored, but a remainder that has text
				// is stored untrimmed.
				if (remainingMsg != null && remainingMsg.trim().length() > 0) {
					absLogProcessJobLine.setMessage(remainingMsg);
					pdAbsLogProcessJobLine.create(transactionForDBLogging, absLogProcessJobLine);
				}
			} catch (Exception ex) {
				// When the connection is closed, this log line is dropped and the logging
				// transaction is rebuilt so later writes can succeed.
				if (ex instanceof DbConnectionClose) {
					ExceptionHandlerServer.handleWithLogOnly(ex, "connection was found closed/ invalid , this record is not logged in database!");
					closeCreateTransactionForDBLogging();
				} else {
					ExceptionHandlerServer.handle(ex, " ", null, Locale.getDefault());
				}
			}
		}
	}

	public AbsLogProcessJobPart createAbsLogProcessJobPart(AbsLogProcessJobPart absLogProcessJobPart) throws ServerArchipelException {
		return createAbsLogProcessJobPart(absLogProcessJobPart, -1);
	}

	public AbsLogProcessJobPart createAbsLogProcessJobPart(AbsLogProcessJobPart absLogProcessJobPart, long systemUser_ID) throws ServerArchipelException {
		long absLogProcessJobPart_id = -1;
		recreateTransactionForDBLogging();
		try {
			try {
				// If the parent job cannot be loaded, the error is only logged and the part is
				// still created. It then takes whatever system user ID the job object already
				// holds.
				pdAbsLogProcessJob.loadInfo(transactionForDBLogging, absLogProcessJobPart.getAbsLogProcessJob());
			} catch (Exception ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("msgErrorDialogID"));
			}
			// The part takes its system user from the parent job.
			absLogProcessJobPart.setSystemUserID(absLogProcessJobPart.getAbsLogProcessJob().getSystemUserID());
			absLogProcessJobPart_id = pdAbsLogProcessJobPart.create(transactionForDBLogging, absLogProcessJobPart);
			absLogProcessJobPart.setID(absLogProcessJobPart_id);
		} catch (Exception ex) {
			absLogProcessJobPart_id = -1;
			if (ex instanceof DbConnectionClose) {
				ExceptionHandlerServer.handleWithLogOnly(ex, "connection was found closed/ invalid, this record is not logged in database!");
				closeCreateTransactionForDBLogging();
			} else {
				ExceptionHandlerServer.handle(ex, " ", null, Locale.getDefault());
			}
		}
		// The same instance is always returned. Its ID is set only when the insert succeeded, so
		// callers cannot tell a failure from the return value alone.
		return absLogProcessJobPart;
	}

	public void updateAbsLogProcessJobForEndTimestamp(long absLogProcessJobID) {
		recreateTransactionForDBLogging();
		// Non-positive job IDs are ignored, and failures are only logged, never thrown.
		if (absLogProcessJobID <= 0) return;
		try {
			pdAbsLogProcessJob.updateAbsLogProcessJobForEndTimestamp(transactionForDBLogging, absLogProcessJobID);
		} catch (Exception ex) {
			if (ex instanceof DbConnectionClose) {
				ExceptionHandlerServer.handleWithLogOnly(ex, "connection was found closed/ invalid , this record is not logged in database!");
				closeCreateTransactionForDBLogging();
			} else {
				ExceptionHandlerServer.handleWithLogOnly(ex, "Error");
			}
		}
	}

	public AbsLogProcessJob createAbsLogProcessJobObject(String dialogCode, long plant_id, long workstation_id) {
		return createAbsLogProcessJobObject(dialogCode, plant_id, workstation_id, -1, "");
	}

	public AbsLogProcessJob createAbsLogProcessJobObject(ContextAbsLogProcessJobCreation contextAbsLogProcessJob) {
		recreateTransactionForDBLogging();
		AbsLogProcessJob absLogProcessJob = new AbsLogProcessJob();
		try {
			// If the dialog code is not found, the dialog is left unset and the job is still
			// created.
			if (contextAbsLogProcessJob.getDialogCode() != null) {
				long dialog_id = -1;
				try {
					dialog_id = pdDialogs.getDialogID(transactionForDBLogging, contextAbsLogProcessJob.getDialogCode());
				} catch (Exception ex) {
					ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("msgErrorDialogID"));
				}
				if (dialog_id > -1) {
					absLogProcessJob.setDialog(new Dialogs(dialog_id));
				}
			}
			// Without a start date from the context, the current time is used.
			if (contextAbsLogProcessJob.getStartdate() != null) {
				absLogProcessJob.setStartTimestamp(contextAbsLogProcessJob.getStartdate());
			} else {
				absLogProcessJob.setStartTimestamp(new Timestamp(System.currentTimeMillis()));
			}
			absLogProcessJob.setPlant(new Plant(contextAbsLogProcessJob.getPlant_id()));
			// In the context, -999 means no workstation. Any other value, including 0 or negative
			// ones, is linked as given.
			if (contextAbsLogProcessJob.getWorkstation_id() != -999) {
				absLogProcessJob.setWorkstation(new Workstation(contextAbsLogProcessJob.getWorkstation_id()));
			}
			absLogProcessJob.setSystemUserID(contextAbsLogProcessJob.getSystemUser_ID());

			// In the context, -999 means no plant process.
			if (contextAbsLogProcessJob.getPlantprocess_id() != -999) {
				absLogProcessJob.setPlantProcess(new PlantProcess(contextAbsLogProcessJob.getPlantprocess_id()));
			}

			long absLogProcessJob_id = pdAbsLogProcessJob.create(transactionForDBLogging, absLogProcessJob);
			absLogProcessJob.setID(absLogProcessJob_id);
		} catch (Exception ex) {
			// Callers get null on any failure, and a closed connection also rebuilds the logging
			// transaction.
			absLogProcessJob = null;
			if (ex instanceof DbConnectionClose) {
				ExceptionHandlerServer.handleWithLogOnly(ex, "connection was found closed/ invalid , this record is not logged in database!");
				closeCreateTransactionForDBLogging();
			} else {
				ExceptionHandlerServer.handleWithLogOnly(ex, "Error");
			}
		}
		return absLogProcessJob;
	}
	
	public AbsLogProcessJob createAbsLogProcessJobObject(String dialogCode, long plant_id, long workstation_id, long systemUser_ID) {
		// Passes a null mobile device code, so no device lookup is made.
		return createAbsLogProcessJobObject(dialogCode, plant_id, workstation_id, systemUser_ID, null);
	}

	public AbsLogProcessJob createAbsLogProcessJobObject(String dialogCode, long plant_id, long workstation_id, long systemUser_ID, String mobileDeviceCode) {
		// Passes -1 for the plant process, which leaves it unset.
		return createAbsLogProcessJobObject(dialogCode, plant_id, -1, workstation_id, systemUser_ID, mobileDeviceCode);
	}

	public AbsLogProcessJob createAbsLogProcessJobObject(String dialogCode, long plant_id,long plantProcess_id, long workstation_id, long systemUser_ID, String mobileDeviceCode) {
		recreateTransactionForDBLogging();
		AbsLogProcessJob absLogProcessJob = new AbsLogProcessJob();
		try {
			if (dialogCode != null) {
				long dialog_id = -1;
				try {
					dialog_id = pdDialogs.getDialogID(transactionForDBLogging, dialogCode);
				} catch (Exception ex) {
					ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("msgErrorDialogID"));
				}
				if (dialog_id > -1) {
					absLogProcessJob.setDialog(new Dialogs(dialog_id));
				}
			}
			long mobileDeviceID = -1l;
			if (mobileDeviceCode != null) {
				try {
					// If the device code lookup fails, it is only logged and the job is created
					// without a device.
					mobileDeviceID = HelperService.getIDByCode(transactionForDBLogging, "MOBILEDEVICE", "CODE", "MOBILEDEVICE_ID", mobileDeviceCode);
				} catch (Exception ex) {
					ExceptionHandlerServer.handleWithLogOnly(ex, "MOBILE DEVICE CODE not found " + mobileDeviceCode);
				}
			}
			absLogProcessJob.setStartTimestamp(new Timestamp(System.currentTimeMillis()));
			absLogProcessJob.setPlant(new Plant(plant_id));
			// Plant process, workstation and mobile device are linked only for positive IDs.
			if (plantProcess_id >0) {
				absLogProcessJob.setPlantProcess(new PlantProcess(plantProcess_id));
			}
			if (workstation_id > 0) {
				absLogProcessJob.setWorkstation(new Workstation(workstation_id));
			}
			absLogProcessJob.setSystemUserID(systemUser_ID);
			if (mobileDeviceID > 0l) {
				absLogProcessJob.setMobileDevice(new MobileDevice(mobileDeviceID));
			}
			long absLogProcessJob_id = pdAbsLogProcessJob.create(transactionForDBLogging, absLogProcessJob);
			absLogProcessJob.setID(absLogProcessJob_id);
		} catch (Exception ex) {
			absLogProcessJob = null;
			if (ex instanceof DbConnectionClose) {
				ExceptionHandlerServer.handleWithLogOnly(ex, "connection was found closed/ invalid , this record is not logged in database!");
				closeCreateTransactionForDBLogging();
			} else {
				ExceptionHandlerServer.handleWithLogOnly(ex, "Error");
			}
		}
		return absLogProcessJob;
	}

	/**
	 * Checks whether the BU code is one of the fixed LST business unit codes.
	 * @param buCode The code of the BU to check.
	 * @return TRUE if this BU must be managed for LST, FALSE otherwise.
	 */
	public boolean isBUCodeFromLST(String buCode) {
		// Returns true only for the listed codes. A null code throws a NullPointerException.
		if ((!buCode.equals("2430")) && (!buCode.equals("2440")) && (!buCode.equals("3210")) &&
			(!buCode.equals("3610")) && (!buCode.equals("3910")) && 
			(!buCode.equals("8600")) && (!buCode.equals("8700")) &&
			(!buCode.equals("8900")) && (!buCode.equals("8400")) &&
			(!buCode.equals("8300")) && (!buCode.equals("7410"))) {
			return false;
		}
		return true;
	}

//------------------------------- Report Server Methods----------------------------	
	public HashMap<Long, ReportServerCluster> buildListOfReportServers() throws ServerArchipelException {		
		Transaction trans = null; 
		try{			
			// The nested session is always ended in the finally block, even when getting the
			// transaction fails.
			startNestedSession(serverSession);

			trans = TransactionManager.getInstance().getTransaction(serverSession);
			return buildListOfReportServers(trans);
		}catch(Exception ex){
			ExceptionHandlerServer.handleWithLogOnly(ex, "Error");
			// Every failure, whether in getting the transaction or in loading, reaches the caller
			// as this single exception.
			throw new ServerArchipelException("",res.getString("msgFail_to_load_system"));
		}finally{
			if (trans != null){				
				TransactionManager.getInstance().releaseTransaction(trans); //release transaction
			}			
			endNestedSession();
		}
	}
	
	public HashMap<Long, ReportServerCluster> buildListOfReportServers(Transaction trans) throws ServerArchipelException {
		HashMap<Long, ReportServerCluster> allReportServerClustersByID  = new HashMap<Long, ReportServerCluster>();
		//----------
		//Criteria for the active report servers of active clusters
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("reportserverclusteractive", 1, Boolean.valueOf(true), 9);
		sc.addCondition("active", 1, Boolean.valueOf(true), 9);
		//----------
		//Obtain default Report Server Cluster
		SelectionCriteria sc2 = new SelectionCriteria();
		// Only the first matching default cluster is used. It stays in the result even if it has
		// no active servers.
		sc2.addCondition("defaultservercluster", 1, Boolean.valueOf(true), 9);
		sc2.addCondition("reporttype", 1, Integer.valueOf(0), 9);
		// Some lookups return raw lists, so elements are cast to the expected type.
		ArrayList clusters = pdReportServerCluster.getCollection(trans, sc2);
		if (clusters != null && clusters.size() >= 1) {
			ReportServerCluster def = (ReportServerCluster)clusters.get(0);
			def.setAllReportServers(new ArrayList<ReportServer>());
			allReportServerClustersByID.put(def.getID(), def);
		}

		//----------
		//We obtain all the Report Server objects			
		ArrayList rsList = pdReportServer.getCollection(trans, sc);			
		Iterator it = rsList.iterator();			
		while (it.hasNext()) {				
			ReportServer rs = (ReportServer)it.next();				
			//Check if the cluster with this id already exists				
			ReportServerCluster rsc = rs.getReportServerCluster();				
			// Servers are grouped by cluster ID. A later server is pointed at the cluster instance
			// already in the map, so all servers of one cluster share one object and one server
			// list.
			ReportServerCluster aux = allReportServerClustersByID.get(rsc.getID());				
				
			if (aux == null){						
				rsc.setAllReportServers(new ArrayList<ReportServer>());						
				allReportServerClustersByID.put(rsc.getID(), rsc);	
			}else{						
				rsc = (ReportServerCluster)aux;						
				rs.setReportServerCluster(rsc);					
			}				
	
			//Just add the report server to the cluster								
			rsc.getAllReportServers().add(rs);				
		}			

		//----------
		//Pick a random initial RoundRobin point for each cluster,
		//so it does not always start from the same server
		it = allReportServerClustersByID.values().iterator();			
		Random gen = new Random();
		while (it.hasNext()) {				
			ReportServerCluster rcs = (ReportServerCluster)it.next();				
			// The start index falls in [0, size). For example, a cluster of 3 servers starts at 0,
			// 1 or 2. An empty cluster keeps its existing round-robin value.
			if (rcs.getAllReportServers().size() > 0) {
				rcs.setRoundRobin(gen.nextInt(rcs.getAllReportServers().size()));
			}
			
			//Must populate the rest of the details
			pdReportServerCluster.loadInfo(trans, rcs);			
		}			
		//----------------------------------------
				
		return allReportServerClustersByID;
	}
//------------------------------- Report Server Method end ----------------		
	
	public long testOverhead(){
		// Measures only the gap between two clock reads, so the result is usually 0 milliseconds.
		long startTime = System.currentTimeMillis();
		long endTime = System.currentTimeMillis();
		return (endTime - startTime);		
	}
	
	public boolean isSnmpAgentEnabled() {
		boolean result = false;
		try {
			result = ServerMgr.getInstance().isSnmpAgentEnabled();
		} catch(Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "Error");
			result = false;
		}
		return result;
	}
	
	public boolean isEnterpriseModeEnabled() {
		boolean result = false;
		try {
			result = ServerMgr.getInstance().isEnterpriseModuleEnabled();
		} catch(Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "Error");
			result = false;
		}
		return result;
	}
	
	public boolean isUserGroupDialogAccessModuleEnabled() {
		boolean result = false;
		try {
			result = ServerMgr.getInstance().isUserGroupDialogAccessModuleEnabled();
		} catch(Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "Error");
			result = false;
		}
		return result;
	}
	
	public String getEnvironment() {
		return databaseSettingsEnvironment;
	}
	
	public String getTablespaceName() {
		return databaseSettingsTablespaceName;
	}
	
	public void setTablespaceName(String indxTS) {
		databaseSettingsTablespaceName = indxTS;
	}
	
	public String getDataTblspaceName() {
		return databaseSettingsDataTblspaceName;
	}
	
	public void setDataTblspaceName(String dataTS) {
		databaseSettingsDataTblspaceName = dataTS;
	}
	
	public ArrayList getCounterPendingContacts() throws ServerArchipelException  {
		Transaction trans = null; 
		try{
			trans = TransactionManager.getInstance().getTransaction(serverSession);
			return pdContact.getCountersPendingContacts(trans);
		}finally{
			// The transaction is released on every path, because this method does not catch
			// errors.
			TransactionManager.getInstance().releaseTransaction(trans);
		}
	}

	public void updateDatabaseEnvironmentSetting(String environment)
	{
		Transaction trans = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		try {
			trans = TransactionManager.getInstance().getServerTransaction();
			conn = trans.getConnection();
			// There is no WHERE clause, so every row of DATABASESETTINGS gets the new environment
			// value.
			stmt = conn.prepareStatement(" UPDATE DATABASESETTINGS  SET ENVIRONMENT = ? ");
			int idx = 1;
			stmt.setString(idx++, environment);
			stmt.executeUpdate();
			trans.commit();
		} catch(Exception ex)  {
			 // On failure the error is only logged and the caller is not told.
			 ExceptionHandlerServer.handleWithLogOnly(ex,"Error updating DatabaseSettings!");
			 return;
		} finally {
			try {
				// The statement is closed before the transaction is released. A close failure is
				// only logged and does not stop the release.
				if (stmt != null)
					stmt.close();
			} catch (Exception ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex," ");
			}
			if (trans!= null) TransactionManager.getInstance().releaseTransaction(trans);
		}
	}
	
	public void enableScansExtralogging(boolean enable) {
		scansLoggingEnabled = enable;
	}

	public boolean isScansExtraloggingEnabled() {
		return scansLoggingEnabled;
	}
	
}
