/*
 * A Swing window that shows and controls a server, running either in the same process with an
 * IServerMgr or as a remote console driven by a MainUI. Server snapshots come in through
 * processCallbackObjectsServerElements, which compares each one with the state saved from the
 * previous snapshot. It then passes the changes on to the status bar, the users tab, the log tab
 * and the processes tab. One button starts and stops the server, or connects and cancels the
 * console when there is no server manager. Closing the window goes through confirmation dialogs
 * and ends the JVM. A static field keeps the most recently initialised frame for getInstance.
 */
package obvatia.forms;

import obvatia.bl.IServerMgr;
import obvatia.callback.server.CallbackObjectServerElements;
import obvatia.callback.server.CallbackThreadFrameServer;
import obvatia.callback.server.ICallbackObjectServerElements;
import obvatia.callback.server.PlantProcessSrv;
import obvatia.callback.server.User;
import obvatia.exceptions.ExceptionHandlerBase;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.proxy.IServerUI;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

public class FrameServer extends javax.swing.JFrame implements IServerUI {
	
  /**
   * Used in window titles and dialog captions; the enterprise variant is chosen wherever
   * enterpriseMode is true.
   */
  private static String APP_NAME = "ABSSolute";		              //$NON-NLS-1$
  private static String APP_NAME_EE = APP_NAME + " " + "Enterprise Edition";		//$NON-NLS-1$ $NON-NLS-2$
  /**
   * Keeps part of the last applied snapshot: GUI state, host, SID, user and the enable-buttons
   * flag. Only the enable flag is read back, to detect when button enabling changes.
   */
  private ICallbackObjectServerElements currentServerState = new CallbackObjectServerElements();
  /**
   * Defaults only; jbInit replaces every entry with text from the resource bundle.
   */
  String buttonTitles[] = {"Start", "Closing","Stop", "Initializing"}; //$NON-NLS-1$   //: $NON-NLS-2$ //$NON-NLS-3$   //$NON-NLS-4$
  String statusBarTitles[] = {"Started", "Closing", "Stopped", "Initializing"}; //$NON-NLS-1$  : $NON-NLS-2$ //$NON-NLS-3$  //$NON-NLS-4$
  /**
   * Set only by the remote-console constructor; the button uses it to connect or cancel while
   * serverManager is null.
   */
  private transient MainUI consoleManager;
  private static final String SP = " ";						  //$NON-NLS-1$
  private String serverVersion;
  private boolean cancelled;
  /**
   * State codes, as given by the comments in showState: 0 started, 2 stopped, 4 connecting, 5 not
   * connected, 6 closing.
   */
  private int guiState;
  private boolean isStarted;
  private String dbSID;
  private String dbUser;
  private String dbPassword;
  private String dbServerName;
  private String dbHostName;

  private JPanel contentPane;
  private ABSServerStatusBar statusBar;
  private JPanel centerPane = new JPanel();
  private JPanel southPane = new JPanel();
  private JPanel rightPane = new JPanel();
  private JButton btnStopStart = new JButton("");
  private JTabbedPane jTabbedPane1 = new JTabbedPane();
  private ServerPage1Users userPage;
  private ServerPage2ViewLog viewLogPage;
  private ServerPage3Processes processesPage;
  /**
   * Static, so it is shared by every instance and reflects whichever constructor ran last;
   * getInstance callers and closeConsoleAndServer read it.
   */
  private static boolean isRemoteServer = false;
  private boolean enterpriseMode;
  
  /**
   * Null in console mode until setServerManager supplies one; several methods switch behaviour on
   * that null.
   */
  private IServerMgr serverManager;
    
  private boolean autoStart;
  /**
   * Assigned in init and cleared just before the JVM exits.
   */
  private static FrameServer frameServer;
  
  
  /**
   * Frame per gestione del server.
   * Da utilizzare nell'ambito del server.
   * @param serverManager Server IServerMgr.
   */
  public FrameServer(IServerMgr serverManager, String serverVersion) {
	  this.autoStart = true;
	  this.cancelled = false;
	  // Each frame starts as not connected until a state update or showServerState says otherwise.
	  this.guiState = 5; // non connesso
	  this.isStarted = false;
	  this.userPage = new ServerPage1Users(this);
	  this.viewLogPage = new ServerPage2ViewLog(this);
	  this.processesPage = new ServerPage3Processes();
	  this.isRemoteServer = false;
	  this.serverManager = serverManager;
	  
	  this.enterpriseMode = false;
	  // If the enterprise check throws, the frame carries on as the standard edition instead of
	  // failing construction.
	  try {
		  enterpriseMode = serverManager.isEnterpriseModuleEnabled();
	  }
	  catch (Exception e) {
		  e.printStackTrace();
		  enterpriseMode = false;
	  } 
	  // The users and processes pages call the same manager as the frame, so all three must be
	  // given the same instance.
	  this.userPage.setServerManager(serverManager);
	  this.processesPage.setServerManager(serverManager);
	  
	  // Must come last: jbInit adds the already-created pages as tabs and, when a manager is set,
	  // reads the server state.
	  this.init(serverVersion);
  }
  
  
  /**
   * Frame per gestione del server.
   * Da utilizzare nell'ambito del client (console remota).
   * @param consoleManager Console che gestisce la connessione.
   */
  public FrameServer(MainUI consoleManager, String serverVersion) {
	  this.autoStart = true;
	  this.cancelled = false;
	  this.guiState = 5; // non connesso
	  this.isStarted = false;
	  this.userPage = new ServerPage1Users(this);
	  this.viewLogPage = new ServerPage2ViewLog(this);
	  this.processesPage = new ServerPage3Processes();
	  this.isRemoteServer = true;
	  this.consoleManager = consoleManager;
	  
	  
	  // The console has no manager yet; setServerManager hands it to the pages later.
	  this.userPage.setServerManager(null);
	  this.processesPage.setServerManager(null);
	  
	  this.init(serverVersion);
  }
    
  private void init (String serverVersion) {
	  // Published before the UI is built, so getInstance returns this frame even if jbInit fails.
	  frameServer = this;
	  this.serverVersion = serverVersion;
	  
	  
	  // Makes WINDOW_CLOSING reach processWindowEvent without a registered listener, which the
	  // close confirmation depends on.
	  this.enableEvents(AWTEvent.WINDOW_EVENT_MASK);
	  // Layout errors are only printed, so a frame can exist with a partial UI and a null
	  // statusBar.
	  try {
		  jbInit();
		  // pack runs before centerFrame because centring uses the packed size.
		  this.pack();
		  this.centerFrame();
		  this.repaint();
	  }
	  catch(Exception e) {
		  e.printStackTrace();
	  }
  }
  
  public void enableButtons(boolean enable) {
	  this.userPage.enableButtons(enable);
	  this.processesPage.enableButtons(enable);
  }
  
  public void setServerManager(IServerMgr serverManager) {
	  this.serverManager = serverManager;
	  this.userPage.setServerManager(serverManager);
	  this.processesPage.setServerManager(serverManager);
  }
  
  /**
   * @return the serverManager
   */
  public IServerMgr getServerManager() {
	  return serverManager;
  }
  
  /**
   * Only the processes page uses the callback thread.
   */
  public void setCallbackThreadFrameServer(CallbackThreadFrameServer mainCallbackThreadFrameServer) {
	  this.processesPage.setCallbackThreadFrameServer(mainCallbackThreadFrameServer);
  }
  
 
  public void setGuiState(int guiState) {
	  this.guiState = guiState;
	  // showState stores the code only for 4, 5 and 6, so assigning guiState here is what records
	  // codes 0 and 2.
	  this.showState(guiState);

  }
  
  /**
   * @return the frameServer
   */
  public static FrameServer getInstance() {
  	return frameServer;
  }
  
  public void setSIDUserNamePassword(String dbSID, String dbUser, String dbPassword, String dbServerName) {
	  this.dbSID = dbSID;
	  this.dbUser = dbUser;
	  this.dbPassword = dbPassword;
	  this.dbServerName = dbServerName;
  }
  
  
  /**
   * Updates the status bar and button text for codes 0, 2, 4 and 5. Code 6 only records the state,
   * and any other code is ignored.
   */
  public void showState(int state) {
	  
	  switch (state) {
	  case 0: // avviato
		  showStartedState();
		  break;
	  case 2: // fermato
		  showStoppedState();
		  break;
	  case 4: // connessione in corso
		  guiState = state;
		  showStateConnecting();
		  break;
		  
	  case 5: // non connesso
		  guiState = state;
		  showStateNotConnected();
		  break;
		  
	  case 6: // in chiusura
		  guiState = state;
		  break;
	  }
  }
  
  
  /**
   * Fa vedere il cursore di attesa.
   */
  public void beginWaitCursor() {
	  try {
		  ABSUtil.executeOnEventDispatchThread(new Runnable() {

			  @Override
			  public void run() {
				  // contentPane is assigned in jbInit, so a call made before layout changes
				  // nothing.
				  if ( null !=FrameServer.this.contentPane ) {
					  FrameServer.this.contentPane.getRootPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				  }
			  }
		  });
	  }
	  catch(InvocationTargetException ite) {
		  ite.printStackTrace();
	  }
	  catch(InterruptedException ie) {
		  ie.printStackTrace();
	  }
  }
  
  /**
   * Fa vedere la freccetta.
   */
  public void endWaitCursor() {
	  try {
		  ABSUtil.executeOnEventDispatchThread(new Runnable() {

			  @Override
			  public void run() {
				  // Same guard as in beginWaitCursor: a call made before jbInit sets no cursor.
				  if ( null !=FrameServer.this.contentPane ) {
					  FrameServer.this.contentPane.getRootPane().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				  }
			  }
		  });
	  }
	  catch(InvocationTargetException ite) {
		  ite.printStackTrace();
	  }
	  catch(InterruptedException ie) {
		  ie.printStackTrace();
	  }
  }
  
  
  
  
  /**
   * These four setters need statusBar, which exists only after jbInit has run successfully.
   */
  public void setConnectionsSingleOpened(long openedConnections) {
	  statusBar.setConnectionsSingleOpened(openedConnections);
  }

  public void setConnectionsFullOpened(long openedConnections) {
	  statusBar.setConnectionsFullOpened(openedConnections);
  }

  public void setMaxConnectionsSingle(long maxConnections) {
	  statusBar.setMaxConnectionsSingle(maxConnections);
  }

  public void setMaxConnectionsFull(long maxConnections) {
	  statusBar.setMaxConnectionsFull(maxConnections);
  }
   
  
  /**
   * Add a new user.
   * @param userName
   * @param sessionID
   * @param isSingleTask
   * @param stationName
   */
  public void addUser(String userName, long sessionID, boolean isSingleTask, String stationName) {
	  userPage.addUser(userName, sessionID, isSingleTask, stationName);
  }
  
  /**
   * Update a user.
   * @param sessionID
   * @param stationName
   */
  public void updateUser(long sessionID, String stationName) {
	  userPage.updateUser(sessionID, stationName);  
  }

  /**
   * Remove a user.
   * @param sessionID
   */
  public void removeUser(long sessionID) {
	  userPage.removeUser(sessionID);
  }
  
  /**
   * add a new plant process.
   * @param executionId
   */
  public void addPlantProcess(long executionId, String plant, String plantProcessDescription, Timestamp startTimestamp, Timestamp endTimestamp, int status) {
	  processesPage.addPlantProcess(executionId, plant, plantProcessDescription, startTimestamp, endTimestamp, status);
  }
  
  /**
   * update a plant process.
   * @param executionId
   */
  public void updatePlantProcess(long executionId, Timestamp endTimestamp, int status) {
	  processesPage.updatePlantProcess(executionId, endTimestamp, status);
  }
  
  /**
   * remove a plant process.
   * @param executionId
   */
  public void removePlantProcess(long executionId) {
	  processesPage.removePlantProcess(executionId);
  }
  
  
  
  public void addMessage(final String msg ) {
	  // Posted with invokeLater so callback threads can log without touching Swing directly.
	  // Messages run on the event thread in the order they were posted.
	  Runnable runnable = new Runnable() {
		  public void run() {
			  viewLogPage.addMessage(msg);
		  }
	  };
	  
	  SwingUtilities.invokeLater(runnable);
	  
  }
  
  
  
  public void processCallbackObjectsServerElements (ICallbackObjectServerElements newServerState) {
	  // Version and connection counts are applied from every snapshot without comparison and are
	  // not saved in currentServerState.
	  this.setServerVersion(newServerState.getServerVersion());
	  this.setConnectionsSingleOpened(newServerState.getConnectionsSingleOpened());
	  this.setConnectionsFullOpened(newServerState.getConnectionsFullOpened()); 
	  this.setMaxConnectionsSingle(newServerState.getMaxConnectionsSingle());
	  this.setMaxConnectionsFull(newServerState.getMaxConnectionsFull()); 
	  // Updated before setTitle further down, so the title picks up an edition change from the
	  // same snapshot.
	  this.enterpriseMode = newServerState.isEnterpriseMode();

	  
	  /*
	   * STATO GUI
	   */
	  int currentState = this.guiState;
	  boolean currentEnabledButtons = this.currentServerState.getEnableButtons();
	  
	  //verifico il nuovo stato del server!
	  if (newServerState.getGuiState() != currentState) {
		  // Stored before calling showState because showState does not record codes 0 and 2
		  // itself.
		  this.guiState = newServerState.getGuiState();
		  showState(newServerState.getGuiState());
	  }
	  
	  //Modifico il titolo delle info connessione.
	  this.setTitle(newServerState.getHostName(), newServerState.getPortNumber(), newServerState.getDbSID(), newServerState.getUser());
	  
	  // The flag only triggers the change. Buttons are then enabled exactly when the new state is
	  // 0, whatever the flag's value.
	  if (newServerState.getEnableButtons() != currentEnabledButtons) {
		  boolean isStarted = newServerState.getGuiState() == 0;
		  this.enableButtons(isStarted);
	  }
	  
	  /*
	   * RESETTO ROBA! SE IL SERVER E' STOPPATO O non connesso
	   */
	  if (newServerState.getGuiState() == 2 || newServerState.getGuiState() == 5) {
		  //Rimuovo gli utenti Gui!
		  ArrayList currentUsers = this.userPage.getUsers();
		  if (currentUsers != null) {
			  Iterator it = currentUsers.iterator();
			  while (it.hasNext()) {
				  UserUI user = (UserUI) it.next();
				  this.removeUser(user.getSessionID());
			  }
		  }
		  //Rimuovo i plantProcess!
		  this.processesPage.removeAllProcesses();
	  }
	  
	  /*
	   * UTENTI
	   */
	  ArrayList updatedUsers = newServerState.getUsers();
	  // Each entry is checked as added, then updated, then removed, so an entry marked added is
	  // never also updated or removed in one pass.
	  if (updatedUsers != null) {
		  Iterator it = updatedUsers.iterator();
		  while (it.hasNext()) {
			  User user = (User) it.next();
			  if (user.isAdded()) {
				  this.addUser(user.getUserUI().getName(), user.getUserUI().getSessionID(), user.getUserUI().isSingleTaskUser(), user.getUserUI().getWorkstation()); 
			  }
			  else if (user.isUpdated()) {
				  this.updateUser(user.getUserUI().getSessionID(), user.getUserUI().getWorkstation());
			  }
			  else if (user.isRemoved()) {
				  this.removeUser(user.getUserUI().getSessionID());
			  }
		  }
	  }
	  
	  /*
	   * MESSAGGI LOG
	   */
	  ArrayList updatedLogEntries = newServerState.getLogs();
	  // Log lines reach the log page asynchronously, through addMessage.
	  if (updatedLogEntries != null) {
		  Iterator it = updatedLogEntries.iterator();
		  while (it.hasNext()) {
			  String logEntry = (String) it.next();
			  this.addMessage(logEntry);
		  }
	  }
	  
	  /*
	   * PLANTPROCESS
	   */
	  ArrayList<PlantProcessSrv> updatedProcesses = newServerState.getProcesses();
	  // Processes follow the same add, update, remove precedence as users, keyed by execution id.
	  if (updatedProcesses != null) {
		  Iterator<PlantProcessSrv> it = updatedProcesses.iterator();
		  while (it.hasNext()) {
			  PlantProcessSrv pps = it.next();
			  PlantProcessUI pp = pps.getPlantProcessUI();
			  if (pps.isAdded()) {
				  this.addPlantProcess(pp.getExecutionId(), pp.getPlant(), pp.getPlantProcessDescription(), pp.getStartTimestamp(), pp.getEndTimestamp(), pp.getStatus()); 
			  }
			  else if (pps.isUpdated()) {
				  this.updatePlantProcess(pp.getExecutionId(), pp.getEndTimestamp(), pp.getStatus());
			  }
			  else if (pps.isRemoved()) {
				  this.removePlantProcess(pp.getExecutionId());
			  }
		  }
	  }
	  
	  //Salvo il nuovo stato.
	  this.currentServerState.setGuiState(newServerState.getGuiState());
	  this.currentServerState.setHostName(newServerState.getHostName());
	  this.currentServerState.setDbSID(newServerState.getDbSID());
	  this.currentServerState.setUser(newServerState.getUser());  
	  this.currentServerState.setEnableButtons(newServerState.getEnableButtons());  
  }
  
  
  
  public void updateUI() {
	  this.statusBar.setDateFormatted();
  }
  
  /**
   * Instance initialisers run before the constructor body, so res is ready when init calls jbInit.
   */
  transient ABSResourceBundle res = ABSResourceBundle.getBundle("FrameServer_Res");
  private void btnAction_actionServer() {
	  //Senza serverManager il pulsante gestisce la connessione della console.
	  if ( null == this.serverManager ) {
		  // With no manager the button acts only in state 4, where it cancels, and state 5, where
		  // it connects. In other states it does nothing.
		  if (this.guiState == 4) {
			  consoleManager.cancel();
		  }
		  else if (this.guiState == 5) {
			  consoleManager.connect();
		  }
		  
		  return;
	  }
	  
	  this.cancelled = false;
	  try {
		  // The state is read from the server on every press instead of trusting the cached flag.
		  this.isStarted = this.serverManager.getServerState() == 0;
		  
		  if (isStarted) {
			  // Stopping needs confirmCloseServer to return true; a declined dialog skips
			  // stopServer.
			  if (this.confirmCloseServer()) {
				  this.serverManager.stopServer();
			  }
		  }
		  else {
			  this.serverManager.startServer();
		  }
					
		  this.isStarted = !this.isStarted;
	  }
	  catch (Exception ex) {
		  // The message uses the stop text if the server was running when the press happened, and
		  // the start text otherwise.
		  ExceptionHandlerServer.handleWithDialog(this, ex, res.getString("msgError1") + " " + (isStarted?res.getString("msgStop"):res.getString("msgStart")) + " " + res.getString("msgError2") + "!");
	  }
  }
  
  
  
  /**
   * Setta l'autoStart del server.
   * @param autoStart
   */
  public void setAutoStart(boolean autoStart) {
	  this.autoStart = autoStart;
  }
  
  /**
   * Restituisce l'autoStart del server.
   */
  public boolean getAutoStart() {
	  return this.autoStart;
  }
  
  /**
   * Setta la str descrizione della versione del server.
   * @param serverVersion
   */
  public void setServerVersion(String serverVersion) {
	  // For example, version "2.1" in debug mode becomes "2.1 - DEBUG". init stores the version
	  // without this suffix.
	  String dbg = ExceptionHandlerBase.isDebugWorkingMode()?" - DEBUG":"";//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	  this.serverVersion = serverVersion + dbg;
  }
  
  
  
  /**
   * Titolo del server senza info di connessione.
   */
  private void setTitle() {
	  try {
		  // Any exception is ignored here, so a missing resource key during jbInit does not stop
		  // the layout.
		  this.setTitle(null,-1,null,null);
	  }
	  catch(Exception e) {
		  
	  }
  }
  
  @Override
  public void setTitle(String hostName, int portNumber, String dbSID, String dbUser) {
	  String appName = this.enterpriseMode?APP_NAME_EE:APP_NAME;
	  // Example: host "h", port 1099, SID "X" and user "u" give the base title followed by
	  // ":h:1099:X:u".
	  String title = appName + SP + res.getString("titleServerVersion") + SP + "-" + SP + this.serverVersion;//$NON-NLS-1$			  //$NON-NLS-2$
	  
	  if ( null != hostName ) {
		  title = title + ":" + hostName + ":" + portNumber + ":" + dbSID + ":" + dbUser; //$NON-NLS-1$           //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
	  }
	  super.setTitle(title);
  }
  
  public static boolean isRemoteServer() {
	  return isRemoteServer;
  }
  
  /**
   * Returns true without asking unless the server reports state 0. If the in-progress check
   * throws, the error is logged and the processes question is skipped.
   */
  private boolean confirmCloseServer() {
	  boolean closeServer = true;
	  int serverState = this.serverManager.getServerState();
	
	  if (serverState == 0) {
		  boolean hasInProgressProcesses = false;
		  boolean hasConnectedUsers = false;
		  boolean hasErrors = false;
		  try {
			  //Controllo se esistono processi in corso sul server.
			  hasInProgressProcesses = this.serverManager.hasInProgressProcesses();
		  } catch (Exception ex) {
			  //Loggo senza visualizzare dialog.
			  ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("msgFailedRetrieveProces"));
			  hasErrors = true;
		  }
		
		  if (hasInProgressProcesses && !hasErrors) {
			  //Controllo con l'utente se può spegnere il server.
			  String appName = this.enterpriseMode?APP_NAME_EE:APP_NAME;
			  // 0 is JOptionPane.YES_OPTION; answering No to the processes question returns false
			  // straight away.
			  closeServer = 0 == JOptionPane.showConfirmDialog(this, res.getString("msgAskCloseServer2"), appName, JOptionPane.YES_NO_OPTION); //$NON-NLS-1$
			  if (!closeServer) {
				  return false;
			  }
		  }
			
		  //Controllo se ci sono utenti connessi.
		  hasConnectedUsers = this.serverManager.hasConnectedUsers();
		
		  if (hasConnectedUsers) {
			  //Controllo con l'utente se può spegnere il server.
			  String appName = this.enterpriseMode?APP_NAME_EE:APP_NAME;
			  // The final result is the answer to this question, or true if no users are
			  // connected.
			  closeServer = 0 == JOptionPane.showConfirmDialog(this, res.getString("msgAskCloseServer1") + "\n" + res.getString("msgAskCloseServer12"), appName, JOptionPane.YES_NO_OPTION); //$NON-NLS-1$ //$NON-NLS-2$
		  }
	  }
	  return closeServer;
  }
  
  
  /**
   * Returns false to veto the window close. If it does not veto, it may stop the server and then
   * always ends the JVM.
   */
  private boolean closeConsoleAndServer() {
	  boolean closeServer = false;
	  boolean closeConsole = false;
		  
	  if (FrameServer.isRemoteServer) {
		  closeConsole = true;
		  
		  // While connecting or not connected there is no server to stop, so only the console
		  // closes.
		  if (this.guiState == 4 || this.guiState == 5) {
			  closeServer = false;
		  }
		  else {
			  int serverState = -1;
			  try {
				  // If there is no manager or the call throws, serverState stays -1 and the server
				  // is left running.
				  serverState = this.serverManager.getServerState();
			  }
			  catch(Exception e) {
				  //dummyserver.
			  }
			  if (serverState == 0) {
				  //Chiedo all'operatore !
				  Object[] options = {res.getString("btnYes"),
						  res.getString("btnNo"),
                          res.getString("btnCancel")};
				  String appName = this.enterpriseMode?APP_NAME_EE:APP_NAME;
				  // Closing the dialog returns CLOSED_OPTION (-1), which matches no case, so
				  // closeServer stays false and only the console exits.
				  switch (JOptionPane.showOptionDialog(this,
						  res.getString("msgAskCloseAlsoServer"),
						  appName, JOptionPane.YES_NO_CANCEL_OPTION,
						  JOptionPane.QUESTION_MESSAGE,
						  null,
						  options,
						  options[1])) {
				  case JOptionPane.YES_OPTION:
					  // Yes still goes through confirmCloseServer. If that is declined, the
					  // console exits and the server keeps running.
					  closeServer = this.confirmCloseServer();
					  break;
					  
				  case JOptionPane.NO_OPTION:
					  closeServer = false;
					  break;
					  
				  case JOptionPane.CANCEL_OPTION:
					  return false;
				  }
				
			  }
			  else {
				  closeServer = false;
			  }
		  }
	  }
	  else {
		  closeConsole = true;
		  // Locally, refusing to stop the server also vetoes closing the window, because the
		  // console and the server share the process.
		  closeServer = this.confirmCloseServer();
		  if (!closeServer) {
			  return false;
		  }
	  }
		  
	  if (closeServer) {
		  this.serverManager.stopServer();
	  }
	  if (closeConsole) {
		  //Rilascio i riferimenti prima di uscire.
		  frameServer = null;
		  serverManager = null;
		  userPage = null;
		  viewLogPage = null;
		  processesPage = null;
		  ABSUtil.tryToRunGc();
		  System.exit(0);
	  }
	  
	  return true;
  }
  
  
 
  
  @Override
  protected void processWindowEvent(WindowEvent e) {
	  // Every event except WINDOW_CLOSING gets the default handling unchanged.
	  if (e.getID() != WindowEvent.WINDOW_CLOSING) {
		  super.processWindowEvent(e);
		  return;
	  }
	  if (e.getID() == WindowEvent.WINDOW_CLOSING) {
		  boolean keyCheck = true;
		  try {
			  // In the console the manager may be null; the exception then falls back to true, but
			  // the remote flag skips the dialog anyway.
			  keyCheck = serverManager.isKeyCheck();
		  }
		  catch (Exception ex) {
			  keyCheck = true;
		  }
		  // The extra "are you sure" prompt appears only locally, outside debug mode, and when the
		  // key check holds.
		  if (!ExceptionHandlerBase.isDebugWorkingMode() && !FrameServer.isRemoteServer && keyCheck) {
			  int op = JOptionPane.showConfirmDialog(this, res.getString("msgAre_you_sure_to_close"), res.getString("msgQuestion"),  JOptionPane.YES_NO_OPTION);
			  if (op != 0) {
				  return;
			  }
		  }
	  }
	  // A veto returns before the default handling, so the window stays open.
	  if (!this.closeConsoleAndServer()) {
		  return;
	  }
	  super.processWindowEvent(e);
  }
  
  
  /**
   * Init delle componenti grafiche del server.
   * @throws Exception
   */
  private void jbInit() throws Exception {
	  setTitle();
	  // Labels come from the bundle, which replaces the defaults in the field initialisers.
	  buttonTitles[0] = res.getString("lblStart");
	  buttonTitles[1] = res.getString("lblClosing");
	  buttonTitles[2] = res.getString("lblStop");
	  buttonTitles[3] = res.getString("lblInitializing");
	  
	  statusBarTitles[0] = res.getString("lblStopped");
	  statusBarTitles[1] = res.getString("lblClosing");
	  statusBarTitles[2] = res.getString("lblStarted");
	  statusBarTitles[3] = res.getString("lblInitializing");

	  Image image = ABSIconProvider.getInstance().getImage("/obvatia/icons/abslogo.png");
	  this.setIconImage(image);
	  this.contentPane = (JPanel) this.getContentPane();
	  this.contentPane.setLayout(new BorderLayout());
	  
	  centerPane.setLayout(new BorderLayout());
	  centerPane.add(jTabbedPane1, BorderLayout.CENTER);
	  
	  southPane.setLayout(new BorderLayout());
	  rightPane.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 5));
	  
	  //Action listener.
	  btnStopStart.addActionListener(new ActionListener() {
		  public void actionPerformed(ActionEvent e) {
			  FrameServer.this.btnAction_actionServer();
		  }
	  });
	  rightPane.add(btnStopStart);
	  
	  // The status bar is created here, so every status-bar setter depends on jbInit having
	  // finished.
	  this.statusBar = new ABSServerStatusBar(this);
	  southPane.add(statusBar, BorderLayout.CENTER);
	  southPane.add(rightPane, BorderLayout.EAST);
	  
	  jTabbedPane1.addTab(this.userPage.getPageName(), this.userPage);
	  jTabbedPane1.addTab(this.viewLogPage.getPageName(), this.viewLogPage);
	  // The processes tab is added only when the new scheduling mechanism is on; the page still
	  // receives updates either way.
	  if (ABSUtil.newSchedulingMechanism) {
		  jTabbedPane1.addTab(this.processesPage.getPageName(), this.processesPage);
	  }
	  
	  this.contentPane.add(centerPane, BorderLayout.CENTER);
	  this.contentPane.add(southPane, BorderLayout.SOUTH);
	  
	  // Buttons start disabled; a later state update or showServerState enables them when the
	  // state is 0.
	  this.enableButtons(false);
	  
	  // Only the local constructor has a manager at this point, so the console skips this until it
	  // connects.
	  if (this.serverManager != null) {
		  this.showServerState();
	  }
  }
  
  public void showServerState() {
	  if (this.serverManager == null) {
		  return;
	  }
	  // In remote mode the server's state code is passed straight to showState as a GUI code.
	  // Locally the frame is marked started without changing the display.
	  if (FrameServer.isRemoteServer) {
		  this.isStarted = this.serverManager.getServerState() == 0;
		  this.showState(this.serverManager.getServerState());
		  this.enableButtons(isStarted);
	  }
	  else {
		  this.isStarted = true;
	  }
  }
  
  
  public void showStartedState() {
	  this.statusBar.showStateStart();
	  this.btnStopStart.setText("Stop");
  }
  
  public void showStoppedState() {
	  if (this.serverManager != null) {
	  }
	  
	  this.statusBar.showStateStop();
	  // The start label comes from the bundle, while the other three states set fixed texts.
	  this.btnStopStart.setText(res.getString("btnStart"));
  }
  
  public void showStateConnecting() {
	  this.statusBar.showStateConnecting();
	  this.btnStopStart.setText("Cancel");
  }

  public void showStateNotConnected() {
	  this.statusBar.showStateNotConnected();
	  this.btnStopStart.setText("Connect");
  }
  
  public void refreshFrameAfterAppServerCreation() {
	  
  }
  
  /**
   * Centres the packed frame, clamping its size to the screen first. Example: on a 1920x1080
   * screen an 800x600 frame is placed at (560, 240), and a 2000-wide frame is treated as 1920
   * wide, giving x = 0.
   */
  private void centerFrame(){
    Toolkit  tlk = Toolkit.getDefaultToolkit();
    Dimension dim = tlk.getScreenSize();
    Dimension frm = getSize();
    if (frm.height > dim.height) {
    	frm.height = dim.height;
    }
    if (frm.width > dim.width) {
    	frm.width = dim.width;
    }
    this.setLocation((dim.width -frm.width)/2,(dim.height -frm.height)/2);
  }
  
 
}//end of class.
