package obvatia.bl.session;
import obvatia.bl.IABSServer;
import obvatia.bl.Module;
import obvatia.bl.PlantInfo;
import obvatia.bl.ServerMgr;
import obvatia.bl.applicationaccess.Dialogs;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.garment.SoundConfiguration;
import obvatia.dal.Transaction;
import obvatia.dal.applicationaccess.IPDDialogs;
import obvatia.dal.garment.IPDSoundConfiguration;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.license.LicInfo;
import obvatia.proxy.IAppServerMgr;
import obvatia.proxy.IRemoteBridge;
import obvatia.rmi.ABSUnicastRemoteObject;
import obvatia.util.ABSUtil;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

/**
 * AppServer
 * Implementing all ABS remote interfaces.
 */
public class AppServer extends ABSUnicastRemoteObject implements IAppServer, IAppServerCommon, IRemoteBridge, IAppServerMgr {
    
    private transient ArrayList<TaskScheduledProcess> scheduledProcesses = null;
    
    private IABSServer serverManager;
    private final transient Object flagSynchronizedScheduledProcesses = new Object();
    
    private transient IPDSoundConfiguration pdSoundConfiguration;
    
    /**
     * Sets inactive all plants that are not listed in the license info.
     */
    private void setInactivePlants(Transaction trans, LicInfo licInfo) throws Exception {
        // With no licensed plants nothing is deactivated. An empty NOT IN list would also not be
        // valid SQL.
        ArrayList plants = licInfo.getPlants();
        if (plants.size() <= 0)
            return;
        
        StringBuilder strCodes = new StringBuilder();
        // Builds a quoted, comma-separated code list. For example, codes A and B give 'A','B'.
        ABSUtil.concatenateStringsToStringBuilder(strCodes, new String[]{"'" + ((PlantInfo) plants.get(0)).getCode() + "'"});
        
        for (int i = 1; i < plants.size(); i++) {
            ABSUtil.concatenateStringsToStringBuilder(strCodes, new String[]{
                    ",'" + ((PlantInfo) plants.get(i)).getCode() + "'"});
        }
        
        Connection conn = null;
        PreparedStatement stmt = null;
        try {
            // The connection belongs to the transaction and is not closed here; only the statement
            // is.
            conn = trans.getConnection();
            String sqlStatement = "update Plant set Active='N', systemuser_id=?, timestamp=? where CODE not in (" +
                    strCodes.toString() + ")";
            stmt = conn.prepareStatement(sqlStatement);
            stmt.setObject(1, Long.valueOf(trans.getSysUserID()));
            stmt.setObject(2, new Timestamp(System.currentTimeMillis()));
            stmt.executeUpdate();
            
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e, " ", null, Locale.getDefault());
        } finally {
            try {
                if (stmt != null)
                    stmt.close();
            } catch (Exception e1) {
                ExceptionHandlerServer.handle(e1, " ", null, Locale.getDefault());
            }
        }
    }
    
    /**
     * Sets inactive all dialogs that are not listed in the modules of the license info.
     */
    private void setInactiveDialogs(Transaction trans, LicInfo licInfo) throws Exception {
        ArrayList dlgs = new ArrayList();
        // Dialogs are gathered from every module of every licensed plant.
        for (int i = 0; i < licInfo.getPlants().size(); i++) {
            PlantInfo plantInfo = (PlantInfo) licInfo.getPlants().get(i);
            for (int j = 0; j < plantInfo.getModuleList().size(); j++) { // all modules
                Module module = plantInfo.getModule(j);
                dlgs.addAll(module.getDialogList());
            }
        }
        
        // With no licensed dialogs nothing is deactivated. An empty NOT IN list would also not be
        // valid SQL.
        if (dlgs.size() <= 0)
            return;
        
        boolean isDeliveryNote = false;
        
        StringBuilder strCodes = new StringBuilder();
        ABSUtil.concatenateStringsToStringBuilder(strCodes, new String[]{
                "'" + ((Dialogs) dlgs.get(0)).getCode() + "'"});
        
        // Entries at index 0..i-1 are scanned so a dialog code listed by several modules or plants
        // appears only once in the IN list. The first entry is never a duplicate.
        for (int i = 1; i < dlgs.size(); i++) {
            String dlgCode = ((Dialogs) dlgs.get(i)).getCode();
            boolean found = false;
            
            for (int j = 0; j < i; j++)
                if (dlgCode.equals(((Dialogs) dlgs.get(j)).getCode())) {
                    found = true;
                    break;
                }
            
            if (!found) {
                ABSUtil.concatenateStringsToStringBuilder(strCodes, new String[]{",'" + dlgCode + "'"});
                if (!isDeliveryNote)
                    isDeliveryNote = dlgCode.equals("DeliveryNote");
            }
        }
        
        Connection conn = null;
        PreparedStatement stmt = null;
        try {
            conn = trans.getConnection();
            String sqlStatement = "update Dialogs set Active='N', systemuser_id=?, timestamp=? where CODE not in (" +
                    strCodes.toString() + ")";
            
            if (!isDeliveryNote) { //debug
                ExceptionHandlerServer.handleWithLogOnly(new Exception("AppServer.setInactiveDialogs() DeliveryNote is turned to INACTIVE sqlStatement=" +
                        sqlStatement), "sqlStatement=" + sqlStatement);
            }
            
            stmt = conn.prepareStatement(sqlStatement);
            stmt.setObject(1, Long.valueOf(trans.getSysUserID()));
            stmt.setObject(2, new Timestamp(System.currentTimeMillis()));
            stmt.executeUpdate();

            // After dialogs have been set inactive clean up the options related to these dialogs
            if(stmt != null)
                stmt.close();
            // Runs after the update so that dialogs made inactive just now are covered. It removes
            // options for every inactive dialog, including ones that were inactive before.
            stmt =  conn.prepareStatement( "delete from flagoptions where dialog_id in (select Dialog_id from Dialogs where Active='N')" );
            stmt.executeUpdate();

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e, " ", null, Locale.getDefault());
        } finally {
            try {
                if (stmt != null)
                    stmt.close();
            } catch (Exception e1) {
                ExceptionHandlerServer.handle(e1, " ", null, Locale.getDefault());
            }
        }
    }
    
    /**
     * Returns an empty list when loading fails, after logging the exception.
     */
    private ArrayList getAllDialogs(Transaction trans, IPDDialogs pdDlg) {
        ArrayList allDlgs = new ArrayList();
        try {
            allDlgs = pdDlg.getCollection(trans, null);
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "");
        }
        return allDlgs;

    }
    
    /**
     * Returns null when no dialog has the given code.
     */
    private Dialogs findDialogByCode(ArrayList allDlgs, String code) {
        for (int i = 0; i < allDlgs.size(); i++) {
            Dialogs dlg = (Dialogs) allDlgs.get(i);
            if (dlg.getCode().equals(code)) {
                return dlg;
            }
        }
        return null;
    }
    
    public String getDatabaseCode(){
        return ServerMgr.getInstance().getDatabaseCode();
    }

    /**
     * Returns list of Dialog objects for a given plant.
     */
    public ArrayList getDialogsPerPlant(long plantID) throws RemoteException {
        return ServerMgr.getInstance().getDialogsPerPlant( plantID );
    }
    
    /**
     * Returns list of Dialogs objects for all plants
     */
    public ArrayList getDialogsForAllPlants() throws RemoteException {
        return ServerMgr.getInstance().getDialogsForAllPlants();
    }
    
    public ArrayList getModulesPerPlant(long plantID) {
        return ServerMgr.getInstance().getModulesPerPlant(plantID);
    }
    
    /**
     * Synchronizes the internal collection of scheduled processes with the list of server
     * processes stored in the database: processes missing from the database are deleted,
     * changed ones are updated and new ones are inserted.
     */
    public void updateServerScheduledProcessesList() {
        try {
            ArrayList dbServerProcessesList = getAllServerProcesses();
            // A null database list stops every scheduled process. An empty list instead deletes
            // each one through the loop below.
            if (dbServerProcessesList == null) {
                stopScheduledProcesses();
                return;
            }
            boolean[] dbServerProcessesListProcessed = new boolean[dbServerProcessesList.size()];
            for (int i = 0; i < dbServerProcessesList.size(); i++) {
                dbServerProcessesListProcessed[i] = false;//initializing the array
            }
            synchronized (flagSynchronizedScheduledProcesses) {//scheduled process database list synchronization
                if (scheduledProcesses != null) {
                    // Iterates over a snapshot because refreshServerProcess may change
                    // scheduledProcesses while the loop runs.
                    ArrayList<TaskScheduledProcess> copyOfScheduledProcesses = new ArrayList<TaskScheduledProcess>(scheduledProcesses);
                    
                    for (int i = 0; i < copyOfScheduledProcesses.size(); i++) {//iterating over a copy of the actual timer scheduled processes list while modifying actual list (removing scheduled process)
                        TaskScheduledProcess oldTimerScheduledProcess = copyOfScheduledProcesses.get(i);
                        PlantProcess oldPlantProcess = oldTimerScheduledProcess.getPlantProcess();
                        boolean inProgress = oldPlantProcess.getStatus() == 1/*in progress status*/;
                        PlantProcess newPlantProcess = null;
                        boolean isDeletedProcess = true;//assuming that the process has been deleted, then no serverProcessesList element should be found below
                        int j = 0;//will be used to store index of iterating, while declared here as we need to reuse it below
                        for (j = 0; j < dbServerProcessesList.size(); j++) {//finding if the external list element is present in the retrieved list (it is not present if has been deleted)
                            if (!dbServerProcessesListProcessed[j]) {//if this item has not yet been synchronized
                                newPlantProcess = (PlantProcess) dbServerProcessesList.get(j);
                                //newPlantProcess != null if scheduled process has been found in database list, don't need the same process in database list to be compared twice
                                //using unique Id to compare processes
                                if (oldPlantProcess.getID() == newPlantProcess.getID()) {
                                    isDeletedProcess = false;
                                    break;
                                } else
                                    newPlantProcess = null;
                            }
                        }
                        // j still holds the index of the matching database entry from the break
                        // above. An in-progress process that is no longer in the database falls
                        // through and is deleted.
                        if (inProgress && newPlantProcess != null) {//don't want to reset scheduler timer on in progress processes!
                            dbServerProcessesListProcessed[j] = true;//will not be processed below
                            continue;
                        }
                        if (isDeletedProcess) {
                            refreshServerProcess(oldPlantProcess, 'D');
                        } else {
                            dbServerProcessesListProcessed[j] = true;//will not be processed below
                            // Update rules: a frequency change always updates. With both start
                            // times null, only a changed scheduled date/time updates. With both
                            // set, a change in either the scheduled date/time or the start time
                            // updates. With exactly one start time set, it always updates.
                            if (oldPlantProcess.getFrequency() != newPlantProcess.getFrequency() ||
                                    (oldPlantProcess.getStartTime() != null || newPlantProcess.getStartTime() != null ||
                                    ABSUtil.compareTimestamps(oldPlantProcess.getScheduledDateTime(), newPlantProcess.getScheduledDateTime(), false) != 0) &&
                                    (oldPlantProcess.getStartTime() == null || newPlantProcess.getStartTime() == null ||
                                    ABSUtil.compareTimestamps(oldPlantProcess.getScheduledDateTime(), newPlantProcess.getScheduledDateTime(), false) != 0 ||
                                    ABSUtil.compareTimes(oldPlantProcess.getStartTime(), newPlantProcess.getStartTime()) != 0))
                                refreshServerProcess(newPlantProcess, 'U');
                        }
                    }
                    copyOfScheduledProcesses.clear();
                    copyOfScheduledProcesses = null;
                }
                // Created when absent, so the insert pass below always has a list to work with.
                if (scheduledProcesses == null)
                    scheduledProcesses = new ArrayList<TaskScheduledProcess>();
                // Database entries not matched to an existing scheduled process are new and get
                // inserted.
                for (int j = 0; j < dbServerProcessesList.size(); j++) {
                    if (!dbServerProcessesListProcessed[j]) {
                        PlantProcess newPlantProcess = (PlantProcess) dbServerProcessesList.get(j);
                        refreshServerProcess(newPlantProcess, 'I');
                    }
                }
            }
        } catch (ServerArchipelException exc) {
            ExceptionHandlerServer.handleWithLogOnly(exc, "Failed to updateServerScheduledProcessesList.");
        }
    }
    
    /**
     * Collection of module collections.
     */
    public HashMap<String, HashMap<String, String>> retrieveModuleLists() throws ServerArchipelException {
        return serverManager.cacheModuleLists();
    }
    
    /**
     * Checks if the plant of the current business unit has the module and if this module is not expired
     */
    public boolean hasModule(String moduleCode) throws ServerArchipelException {
        // The plant code comes from the current session's business unit.
        return hasModule(getCurrentSession().getCurrentBusinessUnit().
                getPlant().getCode(), moduleCode);
    }
    
    /**
     * Checks if plant has module and if this module is not expired
     */
    public boolean hasModule(String plantCode, String moduleCode) throws ServerArchipelException {
        // 0 means the module is present. 1 means it is expired, and that case is logged. Any other
        // value returns false without a log entry.
        switch (serverManager.hasModule(plantCode, moduleCode)) {
            case 0:
                return true;
            case 1:
                ExceptionHandlerServer.addToLogOnly(
                        "Module " + moduleCode + " for plant " + plantCode + " is expired!");
                break;
        }
        return false;
    }
    
    public boolean hasOneOfModules(String ... modules) {
        String plantCode = getCurrentSession().getCurrentBusinessUnit().
                getPlant().getCode();
        
        // Same mapping as hasModule: 0 is true, 1 is logged as expired, and anything else is
        // false.
        switch (serverManager.hasOneOfModules(plantCode, modules)) {
            case 0:
                return true;
            case 1:
                ExceptionHandlerServer.addToLogOnly(
                        "Modules " + Arrays.toString(modules) + " for plant " + plantCode + " is expired!");
                break;
        }
        return false;
    }
    
    /**
     * Returns the module state of the plant, or -1 for a negative state
     */
    public int isExpiredModule(String plantCode, String moduleCode) throws ServerArchipelException {
        int result = serverManager.hasModule(plantCode, moduleCode);
        // Every negative state collapses to -1, so -3 becomes -1. Zero and positive states are
        // returned unchanged.
        if (result >= 0)
            return result;
        else
            return -1;
    }
    
    public String getModuleValue(String moduleCode) throws ServerArchipelException {
        return serverManager.getModuleValue(getCurrentSession().getCurrentBusinessUnit().
                getPlant().getCode(), moduleCode);
    }
    
    public String getModuleValue(String plantCode, String moduleCode) throws ServerArchipelException {
        return serverManager.getModuleValue(plantCode, moduleCode);
    }
    
    public SoundConfiguration getSoundConfiguration(long id) throws ServerArchipelException {
        // The check runs before the configuration is loaded.
        doCheck();
        // The object is created with only the id, and load fills in the rest.
        SoundConfiguration soundConfiguration = new SoundConfiguration(id);
        pdSoundConfiguration.load(soundConfiguration);
        return soundConfiguration;
    }
    
}
