package com.brirador.web.servlet.config;

import com.brirador.utils.Log;
import com.aldavio.utils.db.connection.ConnectionDetails;
import com.aldavio.utils.db.connection.DirectDBConnectionUtil;
import com.aldavio.utils.db.connection.IDirectDBConnection;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;

/**
 * this class handles operations specific to the security master (smftable).
 */
public class SMFDataObjectSpecialOpsBean extends AbstractConfigBean{
	public static final int STATUS_NO_ACTION = 2, STATUS_DB_ERROR = 3,
			STATUS_BAD_LOGIN = 12, STATUS_GOOD_LOGIN = 13;
	private String schemaName = "aldavio";
	private String schemaPassword;
	private String dbHost;
	private String dbPort;
	private String dbName;
	private String dbURL;
	private boolean showList;
	private boolean showEdit;
	private Connection conn;
	//	arrayList will be used for Quick Search feature.
	private ArrayList allSecuritiesList;

	/**
	 * @param schemaName String
	 */
	public void setSchemaName(String schemaName) {
		this.schemaName = schemaName;
	}
	/**
	 * @return String
	 */
	public String getSchemaName() {
		return schemaName;
	}

	/**
	 * @param schemaPassword String
	 */
	public void setSchemaPassword(String schemaPassword) {
		this.schemaPassword = schemaPassword;
	}
	/**
	 * @return String
	 */
	public String getSchemaPassword() {
		return schemaPassword;
	}

	/**
	 * @param dbHost String
	 */
	public void setDbHost(String dbHost) {
		this.dbHost = dbHost;
	}
	/**
	 * @return String
	 */
	public String getDbHost() {
		return dbHost;
	}

	/**
	 * @param dbPort String
	 */
	public void setDbPort(String dbPort) {
		this.dbPort = dbPort;
	}
	/**
	 * @return String
	 */
	public String getDbPort() {
		return dbPort;
	}

	/**
	 * @param dbName String
	 */
	public void setDbName(String dbName) {
		this.dbName = dbName;
	}
	/**
	 * @return String
	 */
	public String getDbName() {
		return dbName;
	}
	/**
	 * @param dbURL String
	 */
	public void setDbURL(String dbURL) {
		this.dbURL = dbURL;
	}
	/**
	 * builds the Oracle thin URL from host, port and database name.
	 * @return String
	 */
	public String getDbURL() {
		// Rebuilt on every call, so a value passed to setDbURL is overwritten; host "dbhost", port
		// "1521" and name "ORCL" give "jdbc:oracle:thin:@dbhost:1521:ORCL".
		dbURL = "jdbc:oracle:thin:@"+dbHost+":"+dbPort+":"+dbName;
		return dbURL;
	}
	private Connection getConnectionFromOCCI(String dbURL) throws SQLException{
		ConnectionDetails connectionDetails = new ConnectionDetails(dbURL, schemaName, schemaPassword);
		IDirectDBConnection directDBConnection = DirectDBConnectionUtil.getDBConnection(connectionDetails);
		return directDBConnection.getConnection();
	} 
	/**
	 * Method getConnection
	 * @return Connection
	 */
	public Connection getConnection() throws SQLException{
		// Reuses the cached connection while it is open; once it is missing or closed (the CSV export
		// and the import close it), getNewConnection opens a new one.
		if(conn==null || conn.isClosed())
			return getNewConnection();
		else return conn;
	}
	public Connection getNewConnection() throws SQLException
	{
		// Any previous connection is committed and closed first so it is not left open when
		// replaced.
		closeConnection();

		//connect to the database on the remote server using OCCI
		conn = getConnectionFromOCCI(getDbURL());
		return conn;
	}

	public void closeConnection() throws SQLException{
		if(conn!=null)
			if (!conn.isClosed()){
				// Pending work on the shared connection is committed before closing, so it is kept
				// rather than left to the driver; the connection is closed even when the commit fails.
				try {
					conn.commit();
				} finally {
					conn.close();
				}
			}
	}
	public boolean isConnectionClosed() throws SQLException{
		if(conn==null)
			return true;
		else
			return conn.isClosed();
	}

	/**
	 * @param allSecuritiesList ArrayList
	 */
	public void setAllSecuritiesList(ArrayList allSecuritiesList) {
		this.allSecuritiesList = allSecuritiesList;
	}
	/**
	 * @return ArrayList
	 */
	public ArrayList getAllSecuritiesList() {
		return allSecuritiesList;
	}

	/**
	 * Each close is tried on its own, so a failing ResultSet close still lets the Statement close;
	 * the connection stays open because it is shared across calls.
	 */
	private void closeDBConnection(Statement st, ResultSet rs) {
		if (rs != null) {
			try {
				rs.close();
			} catch (Exception ec) {
				Log.error(this.getClass().getName(),"closeDBConnection(Connection,Statement,ResultSet) - closing ResultSet", ec);
			}
		}
		if (st != null) {
			try {
				st.close();
			} catch (Exception ec) {
				Log.error(this.getClass().getName(),"closeDBConnection(Connection,Statement,ResultSet) - closing Statement", ec);
			}
		}
	}

	/**
	 * verifies that every custom column name is an existing column of the smftable.
	 */
	private void checkCustomColumns(Connection con, HashMap map) throws SQLException {
		// A null or empty map needs no check and skips the metadata query.
		if (map == null || map.isEmpty())
			return;
		HashSet columns = new HashSet();
		Statement st = null;
		ResultSet rs = null;
		try {
			st = con.createStatement();
			// The false condition returns no rows, so only the column metadata is read.
			rs = st.executeQuery("select * from smftable where 1=0");
			ResultSetMetaData md = rs.getMetaData();
			for (int i = 1; i <= md.getColumnCount(); i++) {
				// Names are compared in upper case with a fixed locale so the match does not
				// change with the server's default locale.
				columns.add(md.getColumnName(i).toUpperCase(Locale.ENGLISH));
			}
		}
		finally {
			closeDBConnection(st, rs);
		}
		Iterator iter = map.keySet().iterator();
		while (iter.hasNext()) {
			String keyName = (String) iter.next();
			// A null key or any unknown name rejects the whole map before any SQL is built from
			// it.
			if (keyName == null || !columns.contains(keyName.toUpperCase(Locale.ENGLISH)))
				throw new SQLException("Unknown column in smftable: " + keyName);
		}
	}
	/**
	 * insert a new record to the smfTable
	 * @throws SQLException
	 */
	public void insertSingleSecurity(SMFDataBean sdb) throws SQLException{
		java.sql.Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			con = getConnection();
			StringBuffer sb = new StringBuffer(); 
			sb.append("insert into smftable (symbol,cusip,ric,exchange,ticker,securitytype,sector,industry,multiplier,exchangerate,currency,ticksize,pricemultiplier,lotsize,displayname");
			
			HashMap map = sdb.getCustomColumns();
			// Custom column names are pasted into the SQL text, so only names that really exist in
			// smftable may reach the statement.
			checkCustomColumns(con, map);
			int counter = 0;
			// The column list comes from keySet() and the bound values from values() of the same
			// unmodified HashMap, so both walk the entries in the same order and each value lands
			// on its own column.
			if(map!=null){
				Iterator iter = map.keySet().iterator();
				while(iter.hasNext()){
					String keyName = (String) iter.next();
					sb.append(',');
					sb.append(keyName);
					counter++;
				}
			}
			sb.append(')');
			// Fifteen placeholders, one for each fixed column named above.
			sb.append("values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?");
			for(int i=0;i<counter;i++){
				sb.append(',');
				sb.append('?');
			}
			sb.append(')');
			ps = con.prepareStatement(sb.toString()); 
			//1 for the symbol name
			ps.setString(1,sdb.getSymbol());
			//2 for the cusip
			ps.setString(2,sdb.getCusip());
			//3 for ric
			ps.setString(3,sdb.getRic());
			//4 for exchange
			ps.setString(4,sdb.getExchange());
			//5 for ticker
			ps.setString(5,sdb.getTicker());
			//6 for the security type
			ps.setInt(6, sdb.getSecurityType());
			//7 for sector
			ps.setString(7, sdb.getSector());
			//8 for industry
			ps.setString(8, sdb.getIndustry());
			//9 for the multiplier 
			ps.setInt(9,sdb.getMultiplier());
			//10 for the exchange rate
			ps.setInt(10,sdb.getExchangeRate());
			//11 for currency
			ps.setString(11,sdb.getCurrency());
			//12 for the ticksize
			ps.setInt(12,sdb.getTickSize());
			//13 for the pricemultiplier
			ps.setInt(13,sdb.getPriceMultiplier());
			//14 for the lotsize
			ps.setInt(14,sdb.getLotSize());
			//15 for the displayname
			ps.setString(15,sdb.getDisplayName());
			
			if(map!=null){
				Iterator iter = map.values().iterator();
				Object keyValue;
				// Custom values follow the 15 fixed parameters.
				counter = 16;
				while(iter.hasNext()){
					keyValue = iter.next();
					ps.setObject(counter,keyValue);
					counter++;
				}
			}
			
			//placing the update to the database
			ps.executeUpdate(); 
		}
		finally{
			closeDBConnection(ps ,rs);
		}
	}

	/**
	 * edit a single securities information; EXCEPT symbol.
	 * @throws SQLException
	 */
	public void editSingleSecurity(SMFDataBean sdb) throws SQLException{
		java.sql.Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			con = getConnection();
			StringBuffer sb = new StringBuffer();
			sb.append("update smftable set cusip=?, ric=?, exchange=?, ticker=?, securitytype=?, sector=?, industry=?, multiplier=?,exchangerate=?,currency=?,ticksize=?,pricemultiplier=?,lotsize=?,displayname=?");
			HashMap map = sdb.getCustomColumns();
			checkCustomColumns(con, map);
			if(map!=null){
				Iterator iter = map.keySet().iterator();
				while(iter.hasNext()){
					String keyName = (String) iter.next();
					sb.append(',');
					sb.append(keyName);
					sb.append('=');
					sb.append('?');
				}
			}
			sb.append(" where symbol = ?");
			ps = con.prepareStatement(sb.toString()); 
			//1 for the cusip
			ps.setString(1,sdb.getCusip());
			//2 for ric
			ps.setString(2,sdb.getRic());
			//3 for exchange
			ps.setString(3,sdb.getExchange());
			//4 for ticker
			ps.setString(4,sdb.getTicker());
			//5 for the security type
			ps.setInt(5, sdb.getSecurityType());
			//6 for sector
			ps.setString(6, sdb.getSector());
			//7 for industry
			ps.setString(7, sdb.getIndustry());
			//8 for the multiplier 
			ps.setInt(8,sdb.getMultiplier());
			//9 for the exchange rate
			ps.setInt(9,sdb.getExchangeRate());
			//10 for currency
			ps.setString(10,sdb.getCurrency());
			//11 for the ticksize
			ps.setInt(11,sdb.getTickSize());
			//12 for the pricemultiplier
			ps.setInt(12,sdb.getPriceMultiplier());
			//13 for the lotsize
			ps.setInt(13,sdb.getLotSize());
			//14 for the displayname
			ps.setString(14,sdb.getDisplayName());
			
			// Symbol is not in the set list, so custom values start at 15 and the symbol binds
			// last for the where clause.
			int counter = 15;
			if(map!=null){
				Iterator iter = map.values().iterator();
				Object keyValue;
				while(iter.hasNext()){
					keyValue = iter.next();
					ps.setObject(counter,keyValue);
					counter++;
				}
			}
			//last parameter is the symbol name
			ps.setString(counter,sdb.getSymbol());
			
			//placing the update to the database
			ps.executeUpdate(); 
		}
		finally{
			closeDBConnection(ps ,rs);
		}
	}
	/**
	 * <p><p>query all the securities in the security master table.<p>
	 * return the ArrayList which contains SMFDataBeans for all the Securities in the SMFTable ordered by Symbol Names.<p>
	 * @throws SQLException
	 */
	public ArrayList queryAllSecurityList() throws SQLException{

		java.sql.Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			con = getConnection();
			// Sorting by symbol keeps the cached list ordered for the binary search in
			// searchInArrayListWithSymbolName.
			ps = con.prepareStatement("select * from smftable order by symbol, ric");
			rs = ps.executeQuery(); 
			ArrayList returnList = processSMFResultSet(rs);

			// Replaces the cached list, so later symbol searches only see this result.
			setAllSecuritiesList(returnList);
			return returnList;
		}
		finally{
			closeDBConnection(ps ,rs);
		}
	}

	/**
	 * <p>query all the securities with a similar symbol in the security master table.<p>
	 * also internally sets the arrayList for this bean to the securities that were just found.<p>
	 * @param symbol: partially known symbol name that could have multiple matches.
	 * @return list all the securities with a similar symbol; e.g. ibm matches ibmq  
	 * @throws SQLException
	 */
	public ArrayList queryPartialSecurityListWithSimilarSymbol(String symbol) throws SQLException{
		java.sql.Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			con = getConnection();
			ps = con.prepareStatement("select * from smftable where symbol like ? order by symbol, ric");
			// Matches any symbol containing the text, e.g. "ibm" becomes "%ibm%"; a '%' or '_'
			// inside the text also acts as a wildcard.
			ps.setString(1, "%"+symbol+"%");
			rs = ps.executeQuery(); 
			ArrayList returnList = processSMFResultSet(rs);

			// Replaces the cached list with only the matches, so later symbol searches are limited
			// to them.
			setAllSecuritiesList(returnList);
			return returnList;
		}
		finally{
			closeDBConnection(ps ,rs);
		}
	}

	/**
	 * process the SQL result. i.e. query the securities from the ResultSet sends back a list of all securities from the smfTable.
	 * @return list containing all the securities in the smfTable
	 */
	private ArrayList processSMFResultSet(ResultSet rs) throws SQLException{
		ArrayList returnList = new ArrayList();
		
		// Columns are read by position, so smftable's first 15 columns must be in the order used
		// below; anything after them is treated as a custom column.
		ResultSetMetaData mdata = rs.getMetaData();
		int columnCount = mdata.getColumnCount();
		HashMap custommap = new HashMap();
		
		while(rs.next()){
			SMFDataBean sdb = new SMFDataBean();
			//1 symbol
			sdb.setSymbol(rs.getString(1));
			//2 cusip
			sdb.setCusip(rs.getString(2));
			//3 ric
			sdb.setRic(rs.getString(3));
			//4 exchangeName
			sdb.setExchange(rs.getString(4));
			//5 ticker
			sdb.setTicker(rs.getString(5));
			//6 Security type
			sdb.setSecurityType(rs.getInt(6));
			//7 sector
			sdb.setSector(rs.getString(7));
			//8 industry
			sdb.setIndustry(rs.getString(8));
			//9 multiplier
			sdb.setMultiplier(rs.getInt(9));
			//10 exchangeRate
			sdb.setExchangeRate(rs.getInt(10));
			//11 Currency
			sdb.setCurrency(rs.getString(11));
			//12 Ticksize
			sdb.setTickSize(rs.getInt(12));
			//13 Price Multiplier
			sdb.setPriceMultiplier(rs.getInt(13));
			//14 lotsize
			sdb.setLotSize(rs.getInt(14));
			//15 displayname
			sdb.setDisplayName(rs.getString(15));
			//16 user defined custom columns
			for(int i=16;i<=columnCount;i++){
				// Each row gets its own map only when custom columns exist; with 15 columns or
				// fewer every bean receives the same empty map created above the loop.
				if(i==16)
					custommap = new HashMap();
				custommap.put(mdata.getColumnName(i),rs.getObject(i));
			}
			sdb.setCustomColumns(custommap);
			//add this smfDataBean into the ArrayList
			returnList.add(sdb);
		}
		return returnList;
	}

	/**
	 * @return 0 if the list isn't created yet; otherwise, the size of the list.
	 */
	public int getListSize(){
		if(allSecuritiesList!=null)
			return allSecuritiesList.size();
		else
			return 0;
	}

	public void resetShowValueAll() {
		showEdit = false;
		showList = false;
	}

	/**
	 * @param showEdit boolean
	 */
	public void setShowEdit(boolean showEdit) {
		this.showEdit = showEdit;
	}
	/**
	 * @return boolean
	 */
	public boolean isShowEdit() {
		return showEdit;
	}

	/**
	 * @param showList boolean
	 */
	public void setShowList(boolean showList) {
		this.showList = showList;
	}
	/**
	 * @return boolean
	 */
	public boolean isShowList() {
		return showList;
	}

	/**
	 * delete every securities in the list from the security master.
	 */
	public void deleteAllSecurityList() throws SQLException {
		java.sql.Connection con = null;
		PreparedStatement ps = null;
		try {
			con = getConnection();
			ps = con.prepareStatement("delete from smftable");
			ps.executeUpdate();
		}
		finally{
			closeDBConnection(ps ,null);
		}
	}

	/**
	 * delete all the selected SMF from the security master.
	 */
	public void deleteSelectedSecurityList(String[] symbols) throws SQLException {
		java.sql.Connection con = null;
		PreparedStatement ps = null;
		try {
			//'symbol = symbol[i] or symbol = symbol[i+1] ...'
			con = getConnection();
			StringBuffer sb = new StringBuffer();
			sb.append("delete from smftable where");
			// Three symbols give "where symbol = ? or symbol = ? or symbol = ?"; an empty array
			// leaves the statement ending in "where", which the database rejects.
			for(int i=0;i<symbols.length;i++){
				sb.append(" symbol = ?");
				if(i != symbols.length-1){
					sb.append(" or");
				}
			}
			//after building String buffer, feed in the data
			ps = con.prepareStatement(sb.toString());
			for(int i=0;i<symbols.length;i++){
				ps.setString(i+1,symbols[i]);
			}
			//placing the update to the database
			ps.executeUpdate(); 
		}
		finally{
			closeDBConnection(ps ,null);
		}
	}
	/**
	 * search for a symbolName in the arrayList and return a <code>SMFDataBean</code> if found.
	 * @param symbol
	 * @return <code>SMFDataBean</code> containing the symbol or null when it can't be found.
	 */
	public SMFDataBean searchInArrayListWithSymbolName(String symbol){
		// Null until one of the query methods has filled the list.
		if(allSecuritiesList==null)
			return null;
		
		int low = 0;
		int high = allSecuritiesList.size()-1;
		while(low<=high){
			//every iteration we look at the mid way point of the remaining range.
			int index = (low+high)>>>1;
			String currentSymbol = ((SMFDataBean)allSecuritiesList.get(index)).getSymbol();
			// The match is exact and case sensitive, and the list must already be sorted by
			// symbol.
			if(currentSymbol.compareTo(symbol) > 0)
				high = index-1;
			else if(currentSymbol.compareTo(symbol) < 0)
				low = index+1;
			else
				return ((SMFDataBean)allSecuritiesList.get(index));
		}
		return null;
	}
	/**
	 * get a CSV file containing result for the SQL call.
	 * @return	CSV as a byte array.
	 */
	public byte[] getCSVSQLResult(String sql, String tableName){
		Connection con = null;
		CSVSQLResult csvSQLResult = null;
		byte[] result = null;
		
		try {
			con = getConnection();
			csvSQLResult = new CSVSQLResult(sql, con, tableName);
			result = csvSQLResult.getByteArray();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		finally{
			if(con!=null){
				// This closes the shared connection stored in conn, not a separate one; on
				// SQLException the method returns null.
				try{con.close();} catch(Throwable tt){tt.printStackTrace();}
			}
		}
		return result;
	}
	/**
	 * IMPORT a securities master file.
	 * @param inputStream Stream from which to import the data
	 * @throws Throwable
	 */
	public String importSMF(InputStream inputStream) throws Throwable{
		int counter = 0;
		Connection con =null;
		Statement s = null;
		ImportSecurityMaster iSM = null;
		StringBuffer sb = new StringBuffer();
		try {
			trace("importSMF","1");
			con=getConnection();
			// The delete is committed together with the inserts once the import has succeeded, so
			// the rollback below puts back the deleted rows when the import fails.
			con.setAutoCommit(false);
			s=con.createStatement();
			counter = s.executeUpdate("DELETE FROM SMFTABLE");
			trace("importSMF","2");
			System.out.println("ConfigUtil deleted "+counter+" records from SMF table");
			sb.append("Deleted "+counter+" records from SMF table<br>");
			trace("importSMF","3");
			iSM = new ImportSecurityMaster(con);
			trace("importSMF","4");
			counter = 0;
			counter = iSM.updateSecurityMaster(inputStream);
			con.commit();
			System.out.println("ConfigUtil inserted "+counter+" records into SMF table");
			sb.append("Inserted "+counter+" records into SMF table");
			trace("importSMF","5");
		} catch (Throwable t) {
			t.printStackTrace();
			// Rollback is sent as a SQL statement on the same connection; its own failure is only
			// printed so the original error is still thrown.
			try{	if(s!= null)    s.execute("ROLLBACK");	}	catch	(Throwable tt){tt.printStackTrace();}
			// The original error is kept as the cause.
			throw new Throwable(t);
		}
		finally{
			try{	if(s!= null)	s.close();	}	catch	(Throwable tt)	{tt.printStackTrace();}
			// Auto-commit is restored before closing the shared connection held in conn.
			try{	if(con!=null){		con.setAutoCommit(true);		con.close();	}	}	catch	(Throwable t)	{		t.printStackTrace();	}
		}
		return sb.toString();
	}
	
	/**
	 * On by default, so importSMF prints its progress steps to standard output.
	 */
	boolean traceIsOn = true;
	private void trace(String text, Object o){
		if(traceIsOn){
			System.out.println(text+"="+o);
		}
	}
}
