package obvatia.bl.session;
import obvatia.bl.ServerMgr;
import obvatia.bl.applicationaccess.Dialogs;
import obvatia.bl.applicationaccess.PredefinedReport;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.dal.Transaction;
import obvatia.dal.TransactionManager;
import obvatia.dal.applicationaccess.IPDApplicationServer;
import obvatia.dal.applicationaccess.IPDDialogs;
import obvatia.dal.applicationaccess.IPDPredefinedReport;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.proxy.IAppServerMgr;
import obvatia.proxy.IRemoteBridge;
import obvatia.rmi.ABSUnicastRemoteObject;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Locale;
import javax.xml.ws.Holder;

public class AppServer extends ABSUnicastRemoteObject implements IAppServer, IAppServerCommon, IRemoteBridge, IAppServerMgr {
    private static transient Session serverSession = null;

    private String databaseSettingsCode = null;
    private String databaseSettingsServerLanCode = null;
    private String databaseSettingsMenuLanCode = null;
    private int databaseSettingsReferenceYear = 0;
    private int databaseSettingsReferenceWeek = 0;
    private String databaseSettingsABSHomePage = "www.absll.com";
    private boolean databaseSettingsOverAllUniqueGarmentID = false;
    private String databaseSettingsLocale = null;
    private String databaseSettingsTimeZone = null;
    private boolean databaseSettingsPrintLabelsDirectly = false;
    private String databaseSettingsEnvironment = null;
    private String databaseSettingsTablespaceName = null;
    private String databaseSettingsDataTblspaceName = null;
    private String databaseSettingsNlsTerritory = null;
    private transient IPDApplicationServer pdApplicationServer;
    private transient IPDDialogs pdDlg;
    private transient IPDPredefinedReport pdPredefinedReport;

    // Per-thread stack of the active (nested) sessions
    private static final ThreadLocal<LinkedList<Holder<Session>>> CURRENT_SESSION = new ThreadLocal<LinkedList<Holder<Session>>>() {
        @Override
        protected LinkedList<Holder<Session>> initialValue() {
            return new LinkedList<Holder<Session>>();
        }
    };

    private void storeFixedInfo(Transaction trans, String[] fixedInfo, long systemUserID, Timestamp currentTime) throws ServerArchipelException {
        long dialogID = -1;
        long predefinedReportID = -1;

        ArrayList list = null;
        PredefinedReport predefs = new PredefinedReport();
        predefs.setDialogs(new Dialogs(-1));
        predefs.setSystemUserID(systemUserID);
        predefs.setTimestamp(currentTime);


        SelectionCriteria sc = new SelectionCriteria();
        String msg;
        // fixedInfo holds groups of 5: dialog, report file name, NL, EN and GE description
        for (int i = 0; i < fixedInfo.length / 5; i++) {
            predefs.setRptFileName(fixedInfo[i * 5 + 1]);
            predefs.setNlDescription(fixedInfo[i * 5 + 2]);
            predefs.setEnDescription(fixedInfo[i * 5 + 3]);
            predefs.setGeDescription(fixedInfo[i * 5 + 4]);
            dialogID = pdDlg.getDialogID(trans, fixedInfo[i * 5 + 0]);
            if (dialogID < 0) {
                msg = "Predefined report " + fixedInfo[i * 5 + 1] + " " + "not inserted because dialog" + " " + fixedInfo[i * 5 + 0] + " " + "not found" + ".";
                ExceptionHandlerServer.addToLogOnly(msg, 2);
                continue;
            }

            predefs.getDialogs().setID(dialogID);
            predefs.setID(-1);

            try {
                sc.resetConditions();
                sc.addCondition("dialogs", 1, Long.valueOf(dialogID), 9);
                sc.addCondition("rptFileName", 1, fixedInfo[i * 5 + 1], 9);
                list = pdPredefinedReport.getCollection(trans, sc);
                if (list.size() == 1) {
                    predefinedReportID = ((PredefinedReport)(list.get(0))).getID();
                    predefs.setID(predefinedReportID);
                }
            } catch (NoDataFoundException e) {
            }

            if (predefs.getID() > 0)
                pdPredefinedReport.storeInfo(trans, predefs);
            else
                pdPredefinedReport.createInfo(trans, predefs);

        }
    }

    public long getResultSqlCount(String sqlCountStatement) throws ServerArchipelException {
        doCheck();
        Transaction trans = null;
        try {
            trans = TransactionManager.getInstance().getServerTransaction();
            return pdApplicationServer.getResult(trans, sqlCountStatement);
        } finally {
            TransactionManager.getInstance().releaseTransaction(trans);
        }
    }

    private static ABSResourceBundle getBundle(Locale locale) {
        return ABSResourceBundle.getBundle("ServerMessages_Res", locale);
    }

    public ArrayList getDatabaseSettingsLocaleAndTimezone() {
        ArrayList result = new ArrayList(2);
        result.add(databaseSettingsLocale);
        result.add(databaseSettingsTimeZone);
        return result;
    }

    public void fillTimezoneInPlantTable(String timezone) throws ServerArchipelException {
        Transaction trans = null;
        Connection conn = null;
        PreparedStatement stmt = null;
        try {
            trans = TransactionManager.getInstance().getServerTransaction();
            conn = trans.getConnection();
            stmt = conn.prepareStatement("update plant set timezone = ? where nvl(timezone, ' ') = ' '");
            stmt.setString(1, timezone);
            stmt.executeUpdate();
            trans.commit();
        } catch(Exception e) {
            trans.rollback();
            ExceptionHandlerServer.handle(e, " ", null, Locale.getDefault());
        } finally {
            try{
                if(stmt!=null)
                    stmt.close();
            }catch(Exception e)    {
                ExceptionHandlerServer.handle(e, " ", null, Locale.getDefault());
            }
            if(trans!=null)
                TransactionManager.getInstance().releaseTransaction(trans);
        }
    }

    public void loadDatabaseSettings() throws ServerArchipelException {
        Transaction trans = null;
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try{
            trans = TransactionManager.getInstance().getServerTransaction();
            conn = trans.getConnection();

            try {
                stmt = conn.prepareStatement("select code, lancode, menubaselanguage, referenceyear, referenceweek, " +
                        "       abshomepage, overalluniquegarmentid, locale, timezone, PRINTLABELSDIRECTLY, " +
                        "      environment, tablespacename, datatblspacename, nls_territory " +
                        "\tfrom databasesettings ");


                rs = stmt.executeQuery();

                if (!rs.next()) {
                    throw new ExhaustedResultSetException("No databasesettings found!");
                }

                int i = 1;
                databaseSettingsCode = rs.getString(i++);
                databaseSettingsServerLanCode = rs.getString(i++);
                databaseSettingsMenuLanCode = rs.getString(i++);
                databaseSettingsReferenceYear = rs.getInt(i++);
                databaseSettingsReferenceWeek = rs.getInt(i++);
                databaseSettingsABSHomePage = rs.getString(i++);
                String str = rs.getString(i++);
                if (rs.wasNull()) {
                    databaseSettingsOverAllUniqueGarmentID = false;
                } else {
                    databaseSettingsOverAllUniqueGarmentID = str.equals("Y");
                }
                databaseSettingsLocale = rs.getString(i++);
                databaseSettingsTimeZone = rs.getString(i++);
                str = rs.getString(i++);
                if (rs.wasNull()) {
                    databaseSettingsPrintLabelsDirectly = false;
                } else {
                    databaseSettingsPrintLabelsDirectly = str.equals("Y");
                }
                databaseSettingsEnvironment = rs.getString(i++);

                databaseSettingsTablespaceName = rs.getString(i++);
                databaseSettingsDataTblspaceName = rs.getString(i++);

                databaseSettingsNlsTerritory = rs.getString(i++);
            } catch(SQLException sqle) {
                // 904: invalid identifier, i.e. an older table without the newer columns
                if (sqle.getErrorCode() == 904) {
                    if (stmt != null)
                        stmt.close();
                    if (rs != null)
                        rs.close();

                    boolean environmentMissing = false;
                    stmt = conn.prepareStatement("select code, lancode, menubaselanguage, referenceyear, referenceweek, " +
                            "       abshomepage, overalluniquegarmentid, locale, timezone, PRINTLABELSDIRECTLY " +
                            "from databasesettings ");
                    rs = stmt.executeQuery();

                    if (!rs.next()) {
                        throw new ExhaustedResultSetException("No databasesettings found!");
                    }

                    int i = 1;
                    databaseSettingsCode = rs.getString(i++);
                    databaseSettingsServerLanCode = rs.getString(i++);
                    databaseSettingsMenuLanCode = rs.getString(i++);
                    databaseSettingsReferenceYear = rs.getInt(i++);
                    databaseSettingsReferenceWeek = rs.getInt(i++);
                    databaseSettingsABSHomePage = rs.getString(i++);
                    String str = rs.getString(i++);
                    if (rs.wasNull()) {
                        databaseSettingsOverAllUniqueGarmentID = false;
                    } else {
                        databaseSettingsOverAllUniqueGarmentID = str.equals("Y");
                    }
                    databaseSettingsLocale = rs.getString(i++);
                    databaseSettingsTimeZone = rs.getString(i++);
                    str = rs.getString(i++);
                    if (rs.wasNull()) {
                        databaseSettingsPrintLabelsDirectly = false;
                    } else {
                        databaseSettingsPrintLabelsDirectly = str.equals("Y");
                    }

                    try {
                        if (stmt != null)
                            stmt.close();
                        stmt = conn.prepareStatement("select environment from databasesettings ");
                        rs = stmt.executeQuery();
                        rs.next();
                        databaseSettingsEnvironment = rs.getString(1);
                    } catch (SQLException sqle2) {
                        if (sqle.getErrorCode() == 904) {
                            databaseSettingsEnvironment = null;
                        }
                    }

                    try {
                        if (stmt != null)
                            stmt.close();
                        stmt = conn.prepareStatement("select tablespacename from databasesettings ");
                        rs = stmt.executeQuery();
                        rs.next();
                        databaseSettingsTablespaceName = rs.getString(1);
                    } catch (SQLException sqle2) {
                        if (sqle.getErrorCode() == 904) {
                            databaseSettingsTablespaceName = null;
                        }
                    }

                    try {
                        if (stmt != null)
                            stmt.close();
                        stmt = conn.prepareStatement("select datatblspacename from databasesettings ");
                        rs = stmt.executeQuery();
                        rs.next();
                        databaseSettingsDataTblspaceName = rs.getString(1);
                    } catch (SQLException sqle2) {
                        if (sqle.getErrorCode() == 904) {
                            databaseSettingsDataTblspaceName = null;
                        }
                    }

                    try {
                        if (stmt != null)
                            stmt.close();
                        stmt = conn.prepareStatement("select nls_territory from databasesettings ");
                        rs = stmt.executeQuery();
                        rs.next();
                        databaseSettingsNlsTerritory = rs.getString(1);
                    } catch (SQLException sqle2) {
                        if (sqle.getErrorCode() == 904) {
                            databaseSettingsNlsTerritory = null;
                        }

                        try {
                            stmt.close();
                            stmt = conn.prepareStatement("ALTER TABLE DATABASESETTINGS ADD (NLS_TERRITORY VARCHAR2(160) NULL)");
                            stmt.execute();
                        } catch (Exception e) {
                            ExceptionHandlerServer.handleWithLogOnly(e,
                                    "Error creating DatabaseSettings.nls_territory!");
                        }
                    }

                }
            }



        } catch(SQLException sqle) {
            ExceptionHandlerServer.handle(sqle, " ", null, Locale.getDefault());
        } catch(ServerArchipelException e) {
            ExceptionHandlerServer.handle(e, " ", null, Locale.getDefault());
        } finally {
            try{
                if(rs!=null)
                    rs.close();
                if(stmt!=null)
                    stmt.close();
            }catch(SQLException e)    {
            }
            if(trans!=null)
                TransactionManager.getInstance().releaseTransaction(trans);
        }
    }

    public void updateDBLoggingSettings() {
        DatabaseSettingsLoggingInfo dsli = retrieveDatabaseLoggingSettings();
        DatabaseLoggingInfo dli = DatabaseLoggingInfo.getInstance();
        dli.setDatabaseSettingsLoggingInfo(dsli);
    }

    public DatabaseSettingsLoggingInfo retrieveDatabaseLoggingSettings() {
        Transaction trans = null;
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        DatabaseSettingsLoggingInfo dsli = new DatabaseSettingsLoggingInfo();

        try {
            trans = TransactionManager.getInstance().getServerTransaction();
            conn = trans.getConnection();
            stmt = conn.prepareStatement(" SELECT LOGDBSESSIONAPPSERV, LOGDBSESSIONREPSERV, LOGSTACKTRACEAPPSERV, LOGSTACKTRACEREPSERV " +
                    " FROM DATABASESETTINGS ");
            rs = stmt.executeQuery();

            if (!rs.next())
                return dsli;

            int idx = 1;
            dsli.setLogDBSessionAppServer("Y".equalsIgnoreCase(rs.getString(idx++)));
            dsli.setLogDBSessionRepServer("Y".equalsIgnoreCase(rs.getString(idx++)));
            dsli.setLogStackTraceAppServer("Y".equalsIgnoreCase(rs.getString(idx++)));
            dsli.setLogStackTraceRepServer("Y".equalsIgnoreCase(rs.getString(idx++)));
        } catch (Exception ex) {
            // 904: logging columns missing, add them with their defaults
            if (ex instanceof SQLException && ((SQLException)ex).getErrorCode() == 904) {
                try {
                    stmt.close();
                    stmt = conn.prepareStatement("ALTER TABLE DATABASESETTINGS ADD (LOGDBSESSIONAPPSERV  VARCHAR2(1) DEFAULT 'Y' NOT NULL\n" +
                            "                                   CONSTRAINT YN_ValidationNew188 CHECK (LOGDBSESSIONAPPSERV IN ('Y', 'N')),\n" +
                            "LOGDBSESSIONREPSERV  VARCHAR2(1) DEFAULT 'Y' NOT NULL\n" +
                            "                                   CONSTRAINT YN_ValidationNew189 CHECK (LOGDBSESSIONREPSERV IN ('Y', 'N')),\n" +
                            "LOGSTACKTRACEAPPSERV VARCHAR2(1) DEFAULT 'N' NOT NULL\n" +
                            "                                   CONSTRAINT YN_ValidationNew190 CHECK (LOGSTACKTRACEAPPSERV IN ('Y', 'N')),\n" +
                            "LOGSTACKTRACEREPSERV VARCHAR2(1) DEFAULT 'N' NOT NULL\n" +
                            "                                   CONSTRAINT YN_ValidationNew191 CHECK (LOGSTACKTRACEREPSERV IN ('Y', 'N')))");
                    stmt.execute();
                } catch (Exception ex2) {
                    ExceptionHandlerServer.handleWithLogOnly(ex2, "Error reading Database(Logging)Settings!");
                }
            } else {
                ExceptionHandlerServer.handleWithLogOnly(ex, "Error reading Database(Logging)Settings!");
            }
        } finally {
            try {
                if (rs != null)
                    rs.close();
                if (stmt != null)
                    stmt.close();
            } catch (Exception ex) {
                ExceptionHandlerServer.handleWithLogOnly(ex, " ");
            }
            if (trans != null)
                TransactionManager.getInstance().releaseTransaction(trans);
            DatabaseLoggingInfo.getInstance().setDatabaseSettingsLoggingInfo(dsli);
        }
        return dsli;
    }

    public void updateDatabaseLoggingSettings(DatabaseSettingsLoggingInfo dsli) {
        Transaction trans = null;
        Connection conn = null;
        PreparedStatement stmt = null;
        try {
            trans = TransactionManager.getInstance().getServerTransaction();
            conn = trans.getConnection();
            stmt = conn.prepareStatement(" UPDATE DATABASESETTINGS  " +
                                         "SET LOGDBSESSIONAPPSERV = ?, LOGDBSESSIONREPSERV = ?,      " +
                                         "LOGSTACKTRACEAPPSERV = ?, LOGSTACKTRACEREPSERV = ? ");
            int idx = 1;
            stmt.setString(idx++, dsli.isLogDBSessionAppServer() ? "Y" : "N");
            stmt.setString(idx++, dsli.isLogDBSessionRepServer() ? "Y" : "N");
            stmt.setString(idx++, dsli.isLogStackTraceAppServer() ? "Y" : "N");
            stmt.setString(idx++, dsli.isLogStackTraceRepServer() ? "Y" : "N");
            stmt.executeUpdate();
            trans.commit();
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "Error updating Database(Logging)Settings!");
        } finally {
            try {
                if (stmt != null)
                    stmt.close();
            } catch (Exception ex) {
                ExceptionHandlerServer.handleWithLogOnly(ex, " ");
            }
            if (trans != null)
                TransactionManager.getInstance().releaseTransaction(trans);
        }
        DatabaseLoggingInfo.getInstance().setDatabaseSettingsLoggingInfo(dsli);
    }

    public int getServerSelfTestStatus() throws Exception {
        return ServerMgr.getInstance().getSelfTestStatus();
    }

    public void testDatabaseConnection() throws Exception {
        try {
            startNestedSession(serverSession);
            Transaction trans = null;
            Connection conn = null;
            PreparedStatement stmt = null;
            ResultSet rs = null;
            try {
                trans = TransactionManager.getInstance().getServerTransaction();
                conn = trans.getConnection();
                stmt = conn.prepareStatement(
                        " SELECT CODE FROM DATABASESETTINGS ");
                rs = stmt.executeQuery();
                if (rs.next()) {
                    rs.getString(1);
                }
            } finally {
                if (rs != null)
                    rs.close();
                if (stmt != null)
                    stmt.close();
                if (trans != null)
                    TransactionManager.getInstance().releaseTransaction(trans);
            }
        } finally {
            endNestedSession();
        }
    }

    public String getCompanyShortName() {
        return databaseSettingsCode;
    }

    public String getCompanyCodeAndLanguage() throws ServerArchipelException {
        return databaseSettingsCode + databaseSettingsMenuLanCode;
    }

    public void refreshSessions() throws RemoteException {
        cleanUpSessions();
    }

    private Session createServerSession() throws ServerArchipelException {
        SysUserProfile serverSysUserProfile = new SysUserProfile();
        serverSysUserProfile.fillDefaultValues();
        serverSysUserProfile.setSingleTaskSysUser(false);
        serverSysUserProfile.setID(0);
        serverSysUserProfile.setName("Server");
        serverSysUserProfile.setServerSession(true);
        // 10001 is the session number used for the server's own session
        Session session = new Session(10001L, serverSysUserProfile, false, new Workstation(), "127.0.0.1", 0);
        if (CURRENT_SESSION.get().size() == 0) {
            startSession(session);
        }
        Transaction trans = null;
        try {
            trans = TransactionManager.getInstance().getTransaction(session);
            serverSysUserProfile.setID(getFirstSysUserID(trans).getID());
            session.setCurrentLanguage(getLanguageFromHiddenTable(trans));
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex, " ", null, Locale.getDefault());
            return session;
        } finally {
            if (trans != null)
                TransactionManager.getInstance().releaseTransaction(trans);
        }
        return session;
    }

}
