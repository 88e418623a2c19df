/*
 * Exposes one shared instance that reads and changes stored user configurations, custom blotter
 * columns and destinations by calling database procedures over JDBC. Each database method takes
 * its own connection from CommonDBLayer, calls one procedure, maps any returned cursor rows into
 * beans, and closes everything in a finally block through closeDBConnection. The public batch
 * methods (duplicateConfigs, duplicateCustomColumns, deleteConfigs, deleteCustomColumns) loop over
 * their inputs, call a private single-item method for each, and join the per-item "Success: " or
 * "Fail: " results into one message. That message is logged in full but cut down to about
 * PERCEIVED_COOKIE_SIZE_LIMIT characters before it is returned.
 */
package com.brirador.web.dwr.configmanager;

import com.brirador.neuron.gui.blotter.BlotterType;
import com.brirador.utils.Log;
import com.brirador.utils.StringUtils;
import com.brirador.utils.properties.ConfigUtil;
import com.brirador.utils.properties.IConfigUtil;
import com.brirador.web.dwr.common.CommonDBLayer;
import com.aldavio.config.ConfigInfo;

import oracle.jdbc.OracleTypes;

import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class ConfigDBLayer {
	
	/**
	 * Set once by getInstance; volatile makes the stored reference visible to every thread that
	 * reads it.
	 */
	private volatile static ConfigDBLayer singleton = null;
	
	private ConfigDBLayer() {
	}
	
	/**
	 * Lazy creation; the method is synchronized, so two first calls at the same moment cannot
	 * build two instances.
	 */
	public synchronized static ConfigDBLayer getInstance(){
		if (singleton == null){
			singleton = new ConfigDBLayer();
		}
		return singleton;
	}
	/**
	 * Closes the result set, then the statement, then the connection, each in its own try, so a
	 * failure closing one is logged and the rest are still closed; null arguments are skipped.
	 */
	private void closeDBConnection(Connection con,Statement st,ResultSet rs){		

		try {
			if (rs != null) {
				rs.close();
			}
		} catch (Exception ec) {
			Log.error(
					this.getClass().getName(),
					"closeDBConnection(Connection,Statement,ResultSet) - closing ResultSet",
					ec);
		}
		try {
			if (st != null) {
				st.close();
			}
		} catch (Exception ec) {
			Log.error(
					this.getClass().getName(),
					"closeDBConnection(Connection,Statement,ResultSet) - closing Statement",
					ec);
		}
		try {
			if (con != null) {
				con.close();
			}
		} catch (Exception ec) {
			Log.error(
					this.getClass().getName(),
					"closeDBConnection(Connection,Statement,ResultSet) - closing Connection",
					ec);
		}
	
	}
	
	/**
	 * Length above which the batch messages are truncated before being returned to the caller.
	 */
	public static final int PERCEIVED_COOKIE_SIZE_LIMIT = 3000;

	/**
	 * Copies one configuration to userName and returns either the procedure's own error text,
	 * "Success: ", or "Fail: " plus the SQL message.
	 */
	private String duplicateConfig(String userName, String configID) {
		CallableStatement cs = null;
		Connection conn = null;
		StringBuffer messageConstr = new StringBuffer();
		try {
			conn = CommonDBLayer.getInstance().getConnection();
			cs = conn.prepareCall("begin config_pkg.duplicateconfig(?, ?, ?); end;");
			cs.setString(1, userName);
			// configID must hold an int; a null or non-numeric id throws NumberFormatException,
			// which is not a SQLException, so it leaves this method and ends the whole
			// duplicateConfigs batch.
			cs.setInt(2, Integer.parseInt(configID));
			cs.registerOutParameter(3, Types.VARCHAR);
			cs.execute();			
			// A non-empty out value means the procedure reported a failure itself; that text is
			// returned as-is, without the "Success: " or "Fail: " prefix.
			String error = cs.getString(3);
			if (error != null && error.length() > 0) {
				return error;
			}
			messageConstr.append("Success: ");
		
		} catch (SQLException e) {
			Log.warning(getClass().getName(), "duplicateConfig", e.getMessage());
			e.printStackTrace();
			messageConstr.append("Fail: ");
			messageConstr.append(e.getMessage());
		} finally {

			closeDBConnection(conn, cs, null);
		}
		return messageConstr.toString();
	}
	
	/**
	 * Copies every config to every user, so the number of procedure calls is the number of users
	 * times the number of configs.
	 */
	public String duplicateConfigs(Collection<String> returnUserNames, Collection<ConfigConfigBean> returnConfigs){
		if (returnUserNames == null || returnUserNames.isEmpty() || returnConfigs == null || returnConfigs.isEmpty()) {
			return "Nothing is Copied";
		}
		Iterator<String> useriter = returnUserNames.iterator();
		StringBuffer returnMessages = new StringBuffer();
		while (useriter.hasNext()) {
			String userName = useriter.next();
			Iterator<ConfigConfigBean> configiter = returnConfigs.iterator();
			// Each user's section begins with " Copy ", a list of "(result id name)" groups
			// follows, and the section ends with the target user.
			returnMessages.append(" Copy ");
			while (configiter.hasNext()) {
				ConfigConfigBean configBean = configiter.next();
				String configid = configBean.getId();
				String configName = configBean.getName();
				// A failure on one item is recorded in the message, and the loop goes on to the
				// next item.
				String returnMessage = duplicateConfig(userName, configid);							
				returnMessages.append('(');
				returnMessages.append(returnMessage);
				returnMessages.append(' ');
				returnMessages.append(configid);
				returnMessages.append(' ');
				returnMessages.append(configName);
				returnMessages.append(')');
				returnMessages.append(',');
			}
			// Drops the trailing comma after the last group. Example: one user u1 and config id 7
			// named Grid give " Copy (Success:  7 Grid)\n To u1\n".
			returnMessages.deleteCharAt(returnMessages.length() - 1);
			// "\\n" appends a backslash and the letter n, two literal characters, not a line
			// break.
			returnMessages.append("\\n");
			returnMessages.append(" To ");
			returnMessages.append(userName);
			returnMessages.append("\\n");
		}
		// The full text is logged before truncation, so the log keeps every item even when the
		// returned text is cut.
		String rm = returnMessages.toString();
		Log.warning(this.getClass().getName(), "duplicateConfigs", rm);
		if (rm.length() > PERCEIVED_COOKIE_SIZE_LIMIT) {
			   // Keeps the first 2999 characters (indexes 0 to 2998) and then appends the suffix
			   // pointing to the server log.
			   returnMessages.delete(PERCEIVED_COOKIE_SIZE_LIMIT-1,returnMessages.length());
			   returnMessages.append("...more detail in appserver log");
		   }if(!StringUtils.isNullOrEmpty(rm))
			   return returnMessages.toString();
		else{
			return "Nothing is copied";
		}
	}
	////////////////////Custom Column
	public Set<CCConfigBean> getCustomColumnsWithUser(String username) {
		CallableStatement cs = null;
		Connection conn = null;
		ResultSet rs = null;		
		// A TreeSet orders the beans by their natural ordering and drops any row whose bean
		// compares equal to one already added.
		Set<CCConfigBean> returnSet = new TreeSet<CCConfigBean>();
		try {
			conn = CommonDBLayer.getInstance().getConnection();
			// The function returns a cursor, so out parameter 1 is registered as an Oracle cursor
			// and read back below as a ResultSet.
			cs = conn.prepareCall("begin ? := WEBADMIN_API.getcustomcolumns(?); end;");
			cs.registerOutParameter(1, OracleTypes.CURSOR);
			cs.setString(2, username);
			cs.executeQuery();

			rs = (ResultSet) cs.getObject(1);

			while (rs.next()) {
				CCConfigBean cbean = new CCConfigBean();				
				String subid = rs.getString("SUBID");
				// IPTSDATA must be non-null and fit in an int, because the blotter lookup below
				// converts it back to Integer.
				long iptsdata = rs.getBigDecimal("IPTSDATA").longValue();
				String columnname = rs.getString("COLUMNNAME");
				cbean.setSubid(subid);
				cbean.setIptsdata(iptsdata);
				// The blotter name is looked up from the numeric blotter code in the row.
				cbean.setBlottername(BlotterType.getBlotterName(new Integer(String.valueOf(iptsdata))));
				cbean.setColumnname(columnname);
				returnSet.add(cbean);
			}
		} catch (SQLException e) {
			Log.warning(getClass().getName(), "getCustomColumnsWithUser", e.getMessage());
			e.printStackTrace();
		} finally {

			closeDBConnection(conn, cs, rs);
		}
		// On a SQLException the rows read so far are still returned, so an empty set can mean
		// either no rows or a failure.
		return returnSet;
	}
	
	/**
	 * Loads the user's configurations matching the given criteria.
	 */
	public Set<ConfigConfigBean> getConfigForCriteria(String username, List<ConfigInfo> configInfo) {
		Log.info(getClass().getName(), "getConfigForCriteria", "Entered getConfigForCriteria for user : " + username);
		CallableStatement cs = null;
		Connection conn = null;
		ResultSet rs = null;
		Set<ConfigConfigBean> returnSet = new TreeSet<ConfigConfigBean>();
		try {
			// Unlike the other readers, this method goes through ConfigUtil's loadObjects instead
			// of calling a procedure here.
			IConfigUtil configUtil = ConfigUtil.getDefaultInstance();
			List<ConfigUtil.UserConfigBean> configs = configUtil.loadObjects(configInfo, username);
			for (ConfigUtil.UserConfigBean config : configs) {
				ConfigConfigBean bean = new ConfigConfigBean();
				bean.setId(config.getConfigId());
				bean.setType(config.getType());
				bean.setName(config.getName());
				returnSet.add(bean);
			}
		} catch (SQLException e) {
			Log.warning(getClass().getName(), "getConfigForCriteria", e.getMessage());
			e.printStackTrace();
		} finally {

			closeDBConnection(conn, cs, rs);
		}
		return returnSet;
	}
	
	/**
	 * Returns the user's profiles as id, type and name beans in TreeSet order.
	 */
	public Set<ConfigConfigBean> getProfileWithUser(String username) {
		CallableStatement cs = null;
		Connection conn = null;
		ResultSet rs = null;
		Set<ConfigConfigBean> profiles = new TreeSet<ConfigConfigBean>();
		try {
			conn = CommonDBLayer.getInstance().getConnection();
			cs = conn.prepareCall("begin ? := WEBADMIN_API.getProfileByUser(?); end;");
			cs.registerOutParameter(1, OracleTypes.CURSOR);
			cs.setString(2, username);
			cs.executeQuery();
			rs = (ResultSet) cs.getObject(1);
			while (rs.next()) {
				ConfigConfigBean bean = new ConfigConfigBean();
				BigDecimal idb = rs.getBigDecimal("ID");
				// A null ID leaves the bean's id unset instead of storing the text "null".
				if(idb != null) bean.setId(idb.toString());
				bean.setType(rs.getString("TYPE"));
				bean.setName(rs.getString("NAME"));
				profiles.add(bean);
			}
		} catch (SQLException e) {
			Log.warning(getClass().getName(), "getProfileWithUser", e.getMessage());
			e.printStackTrace();
		} finally {

			closeDBConnection(conn, cs, rs);
		}
		return profiles;
	}
	
	/**
	 * Same mapping as getProfileWithUser, but the rows come from the layout function.
	 */
	public Set<ConfigConfigBean> getLayoutWithUser(String username) {
		CallableStatement cs = null;
		Connection conn = null;
		ResultSet rs = null;
		Set<ConfigConfigBean> layouts = new TreeSet<ConfigConfigBean>();
		try {
			conn = CommonDBLayer.getInstance().getConnection();
			cs = conn.prepareCall("begin ? := WEBADMIN_API.getLayoutByUser(?); end;");
			cs.registerOutParameter(1, OracleTypes.CURSOR);
			cs.setString(2, username);
			cs.executeQuery();
			rs = (ResultSet) cs.getObject(1);
			while (rs.next()) {
				ConfigConfigBean bean = new ConfigConfigBean();
				BigDecimal idb = rs.getBigDecimal("ID");
				if(idb != null) bean.setId(idb.toString());
				bean.setType(rs.getString("TYPE"));
				bean.setName(rs.getString("NAME"));
				layouts.add(bean);
			}
		} catch (SQLException e) {
			Log.warning(getClass().getName(), "getLayoutWithUser", e.getMessage());
			e.printStackTrace();
		} finally {

			closeDBConnection(conn, cs, rs);
		}
		return layouts;
	}
	
	
	public Set<DestinationConfigBean> getDestinationWithUser(String username){
		CallableStatement cs = null;
		Connection conn = null;
		ResultSet rs = null;		
		Set<DestinationConfigBean> returnSet = new TreeSet <DestinationConfigBean>();
		try {
			conn = CommonDBLayer.getInstance().getConnection();
			// Each row gives a remote id and a destination name; the details are read later by
			// getDestinationDetails.
			cs = conn.prepareCall("begin ? := WEBADMIN_API.GETDESTINATIONBYUSERID(?); end;");
			cs.registerOutParameter(1, OracleTypes.CURSOR);
			cs.setString(2, username);
			cs.executeQuery();

			rs = (ResultSet) cs.getObject(1);

			while (rs.next()) {
				DestinationConfigBean dbean = new DestinationConfigBean();
				String remotetableid = rs.getString("REMOTEID");
				String destname = rs.getString("DESTNAME");
				dbean.setRemoteID(remotetableid);
				dbean.setDestinationName(destname);
				returnSet.add(dbean);
			}
		} catch (SQLException e) {
			Log.warning(getClass().getName(), "getCustomColumnsWithUser", e.getMessage());
			e.printStackTrace();
		} finally {

			closeDBConnection(conn, cs, rs);
		}
		return returnSet;
	}
	////////////Custom Column Details//////////////////
	public CCConfigBean getCustomColumnDetails(String subid, int iptsdata, String columnname){
		CallableStatement cs = null;
		Connection conn = null;
		ResultSet rs = null;
		Set<CCConfigBean> returnSet = new TreeSet<CCConfigBean>();
		try {
			conn = CommonDBLayer.getInstance().getConnection();
			// Out parameter 1 is the cursor, and parameters 2 to 4 pick one custom column by
			// subid, blotter code and column name.
			cs = conn.prepareCall("begin ? := WEBADMIN_API.getcustomcolumndetails(?, ? ,?); end;");
			cs.registerOutParameter(1, OracleTypes.CURSOR);
			cs.setString(2, subid);
			cs.setLong(3, iptsdata);
			cs.setString(4, columnname);
			cs.executeQuery();

			rs = (ResultSet) cs.getObject(1);
			// Built before the row check, so when the cursor is empty the caller gets a bean with
			// no fields set and no detail.
			CCConfigBean cBean = new CCConfigBean();
			CCConfigDetailBean cdetailBean = new CCConfigDetailBean();
			// Only the first row is read, even if the cursor holds more.
			if (rs.next()) {			
				cBean.setSubid(rs.getString("SUBID"));
				cBean.setIptsdata(rs.getBigDecimal("IPTSDATA").longValue());
				// Here the blotter name comes from the iptsdata argument, while the stored
				// iptsdata comes from the row.
				cBean.setBlottername(BlotterType.getBlotterName(new Integer(String.valueOf(iptsdata))));
				cBean.setColumnname(rs.getString("COLUMNNAME"));				
				BigDecimal colnum = rs.getBigDecimal("COLUMNNO");
				if(colnum!=null) cdetailBean.setColumnno(colnum.intValue());	
				cdetailBean.setClassname(rs.getString("CLASSNAME"));
				BigDecimal typed = rs.getBigDecimal("TYPE");
				if (typed!=null) cdetailBean.setType(typed.intValue());
				Clob formula = rs.getClob("FORMULA");
				// Reads the whole CLOB as one String; the length is cast to int, so the text must
				// fit in an int-sized string.
				String formulaString = formula.getSubString(1, (int) formula.length());
				cdetailBean.setFormula(formulaString);
				BigDecimal decimalPlace = rs.getBigDecimal("DECIMALPLACES");
				if(decimalPlace!=null) cdetailBean.setDecimal(decimalPlace.intValue());				
				BigDecimal summable = rs.getBigDecimal("SUMMABLE");
				if(summable!=null) cdetailBean.setSummable(summable.intValue());
				cdetailBean.setPrefix(rs.getString("PREFIX"));
				cdetailBean.setToolTip(rs.getString("TOOLTIP"));
				cdetailBean.setSumType(rs.getString("SUMTYPE"));
				cdetailBean.setRefColumn(rs.getString("REFCOLUMN"));
				// ABSVALUE is false only when its first character is 'N'. For example, "N" or "No"
				// gives false, while "Y" or null gives true.
				boolean absValue = true;
				if(rs.getString("ABSVALUE")!=null && rs.getString("ABSVALUE").charAt(0)=='N'){
					absValue = false;
				}
				cdetailBean.setAbsValue(absValue);
				Clob groupFormula = rs.getClob("GROUPFORMULA");
				String groupFormulaString = groupFormula.getSubString(1, (int) groupFormula.length());
				cdetailBean.setGroupFormula(groupFormulaString);
				cBean.setDetail(cdetailBean);
				
			}
			// Returning inside try still runs the finally block, so the resources are closed
			// before the bean reaches the caller.
			return cBean;
		} catch (SQLException e) {
			Log.warning(getClass().getName(), "getCustomColumnDetails", e.getMessage());
			e.printStackTrace();
		} finally {

			closeDBConnection(conn, cs, rs);
		}
		// Reached only after a SQLException, and returns an empty bean.
		return new CCConfigBean();
		
	}
	//////////////////////Destination Details////////////////////
	public DestinationConfigBean getDestinationDetails(String remoteID, String destinationName){
		CallableStatement cs = null;
		Connection conn = null;
		ResultSet rs = null;
		// Created before the call, so an empty cursor or a SQLException still returns this bean,
		// with no detail set.
		DestinationConfigBean bean = new DestinationConfigBean();
		DestinationConfigDetailBean detailbean =new DestinationConfigDetailBean();
		try{
			conn = CommonDBLayer.getInstance().getConnection();
			// The function takes 17 filter arguments after the cursor; only the destination name
			// is bound here, and the rest are passed as SQL NULL.
			cs = conn.prepareCall("begin ? := WEBADMIN_API.GETDESTINATIONS(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?); end;");
			cs.registerOutParameter(1, OracleTypes.CURSOR);
			cs.setString(2,destinationName);
			cs.setString(3,null);
			cs.setString(4,null);
			cs.setString(5,null);
			cs.setObject(6, null);
			cs.setString(7,null);
			cs.setString(8,null);
			cs.setString(9,null);
			cs.setString(10,null);
			cs.setString(11,null);
			cs.setString(12,null);
			cs.setString(13,null);
			cs.setString(14,null);
			cs.setObject(15, null);
			cs.setObject(16, null);
			cs.setString(17,null);
			// A null for a user-defined array type must name that type, so setNull passes the SQL
			// type name along with Types.ARRAY.
			cs.setNull(18, Types.ARRAY, "USERID_VARRAY");
			cs.executeQuery();
			
			rs = (ResultSet) cs.getObject(1);
			// Only the first matching row fills the bean.
			if (rs.next()){
				bean.setDestinationName(rs.getString("DESTNAME"));
				detailbean.setSubId(rs.getString("SUBID"));
				detailbean.setCompid(rs.getString("COMPID"));
				detailbean.setExdestination(rs.getString("EXDESTINATION"));
				detailbean.setTranslator(rs.getString("TRANSLATORCLASS"));
				detailbean.setOnbehalf(rs.getString("ONBEHALFOFCOMPID"));
				detailbean.setDeliverto(rs.getString("DELIVERTOCOMPID"));
				detailbean.setFixaccnt(rs.getString("FIXACCNT"));
				detailbean.setSendercompid(rs.getString("SENDERCOMPID"));
				detailbean.setOrderdir(rs.getString("ORDERDIRECTION"));
				// getInt returns 0 for SQL NULL, so a missing HIDE value counts as not hidden;
				// only exactly 1 sets hide.
				detailbean.setHide(rs.getInt("HIDE") == 1);
				detailbean.setGroup(rs.getString("GROUPNAME"));				
				bean.setDetail(detailbean);
			}
			return bean;
		} catch (SQLException e) {
			Log.warning(getClass().getName(), "getAllDestinations", e.getMessage());
			e.printStackTrace();
	
		} finally {
			
			closeDBConnection(conn, cs, rs);
		}
		return bean;		
	}
	/**
	 * The procedure raises errors instead of using an out parameter, so the result is only
	 * "Success: " or "Fail: " plus the SQL message.
	 */
	private String duplicateCustomColumn(String userName, String compid, String subid, String iptsdata, String columnname){
		CallableStatement cs = null;
		Connection conn = null;
		StringBuffer messageConstr = new StringBuffer();
		try {
			conn = CommonDBLayer.getInstance().getConnection();
			// Arguments are user, comp id, subid, blotter code as text, and column name, in that
			// order.
			cs = conn.prepareCall("begin config_pkg.duplicatecustomcolumn(?, ?, ?, ?, ?); end;");
			cs.setString(1, userName);
			cs.setString(2, null);
			cs.setString(3, subid);
			cs.setString(4, iptsdata);
			cs.setString(5, columnname);
			cs.execute();

			messageConstr.append("Success: ");
		} catch (SQLException e) {
			Log.warning(getClass().getName(), "duplicateCustomColumn", e.getMessage());
			e.printStackTrace();
			messageConstr.append("Fail: ");
			messageConstr.append(e.getMessage());
		} finally {

			closeDBConnection(conn, cs, null);
		}
		return messageConstr.toString();
	}
	/**
	 * Copies every custom column to every user, and returns one "(result subid iptsdata
	 * columnname)" group per copy, grouped under each target user.
	 */
	public String duplicateCustomColumns(Collection<String> returnUserNames, Collection<CCConfigBean> returnCC){
		Iterator<String> useriter = returnUserNames.iterator();
		StringBuffer returnMessages = new StringBuffer();
		while (useriter.hasNext()) {
			String userName = useriter.next();
			Iterator<CCConfigBean> configiter = returnCC.iterator();
			// If returnCC is empty, the deleteCharAt below removes the space of "Copy " instead of
			// a comma.
			returnMessages.append("Copy ");
			while (configiter.hasNext()) {
				CCConfigBean configBean = configiter.next();
				String compid = null;
				String subid = configBean.getSubid();
				// The numeric blotter code is sent as its decimal string, for example 5 becomes
				// "5".
				String iptsdata = Long.toString(configBean.getIptsdata());
				String columnname = configBean.getColumnname();
				String returnMessage = duplicateCustomColumn(userName, compid, subid, iptsdata, columnname);							
				returnMessages.append('(');
				returnMessages.append(returnMessage);
				returnMessages.append(' ');
				returnMessages.append(subid);
				returnMessages.append(' ');
				returnMessages.append(iptsdata);
				returnMessages.append(' ');
				returnMessages.append(columnname);
				returnMessages.append(')');
				returnMessages.append(',');
			}
			returnMessages.deleteCharAt(returnMessages.length() - 1);
			returnMessages.append("\\n");
			returnMessages.append(" To ");
			returnMessages.append(userName);
			returnMessages.append("\\n");
		}
		// When returnUserNames is empty nothing is appended, rm is empty, and "Nothing is copied"
		// is returned.
		String rm = returnMessages.toString();
		Log.warning(this.getClass().getName(), "duplicateCustomColumns", rm);
		if (rm.length() > PERCEIVED_COOKIE_SIZE_LIMIT) {
			   returnMessages.delete(PERCEIVED_COOKIE_SIZE_LIMIT-1,returnMessages.length());
			   returnMessages.append("...more detail in appserver log");
		   }if(!StringUtils.isNullOrEmpty(rm)) 
			   return returnMessages.toString();
		else	{
			Log.warning(this.getClass().getName(), "duplicateCustomColumns", "Nothing is copied");
			return "Nothing is copied";
		}
	}
	///////// delete Configuration////////////////////////////////
	
	private String deleteConfig(String userName, String config_type,String name) {
		// Deletes one configuration, chosen by user, type and name instead of by id, and returns
		// the procedure's error text, "Success: " or "Fail: " with the SQL message.
		CallableStatement cs = null;
		Connection conn = null;
		StringBuffer messageConstr = new StringBuffer();
		try {
			conn = CommonDBLayer.getInstance().getConnection();
			// Out parameter 4 carries any error text that the procedure reports itself.
			cs = conn.prepareCall("begin config_pkg.deleteconfig(?, ?, ?, ?); end;");
			cs.setString(1, userName);
			cs.setString(2, config_type);
			cs.setString(3, name);
			cs.registerOutParameter(4, Types.VARCHAR);
			cs.execute();			
			String error = cs.getString(4);
			// As in duplicateConfig, a failure that the procedure reports in the out parameter is
			// returned as-is.
			if (error != null && error.length() > 0) {
				return error;
			}
			messageConstr.append("Success: ");
		
		} catch (SQLException e) {
			Log.warning(getClass().getName(), "deleteConfig", e.getMessage());
			e.printStackTrace();
			messageConstr.append("Fail: ");
			messageConstr.append(e.getMessage());
		} finally {

			closeDBConnection(conn, cs, null);
		}
		return messageConstr.toString();
	}
	
	/**
	 * Deletes every given config from every given user, and returns one "(result type name)" group
	 * per deletion under "From user".
	 */
	public String deleteConfigs(Collection<String> returnUserNames, Collection<ConfigConfigBean> returnConfigs){
		Iterator<String> useriter = returnUserNames.iterator();
		StringBuffer returnMessages = new StringBuffer();
		// The prefix is written once, before any user, so every user's section follows it in a
		// single message.
		returnMessages.append("Delete Configs: ");
		while (useriter.hasNext()) {
			String userName = useriter.next();
			Iterator<ConfigConfigBean> configiter = returnConfigs.iterator();
			while (configiter.hasNext()) {
				ConfigConfigBean configBean = configiter.next();
				String config_type = configBean.getType();
				String name = configBean.getName();
				String returnMessage = deleteConfig(userName, config_type, name);
				returnMessages.append('(');
				returnMessages.append(returnMessage);
				returnMessages.append(' ');
				returnMessages.append(config_type);
				returnMessages.append(' ');
				returnMessages.append(name);
				returnMessages.append(')');
				returnMessages.append(',');
			}
			// Removes the comma after the last group of the current user.
			returnMessages.deleteCharAt(returnMessages.length() - 1);
			returnMessages.append("\\n");
			returnMessages.append("From ");
			returnMessages.append(userName);
			returnMessages.append("\\n");
		}
		// Logged in full before it is truncated to PERCEIVED_COOKIE_SIZE_LIMIT.
		String rm = returnMessages.toString();
		Log.warning(getClass().getName(), "deleteConfigs", rm);
		if (rm.length() > PERCEIVED_COOKIE_SIZE_LIMIT) {
			   returnMessages.delete(PERCEIVED_COOKIE_SIZE_LIMIT-1,returnMessages.length());
			   returnMessages.append("...more detail in appserver log");
		   }if(!StringUtils.isNullOrEmpty(rm)) 
			   return returnMessages.toString();
		else	{
			Log.warning(getClass().getName(), "deleteConfigs", "Nothing is deleted");
			return "Nothing is deleted";
			}
	}
	
	/////////////////////// delete Custom Columns/////////////////////////////////////
	
	public String deleteCustomColumns(Collection<CCConfigBean> ccConfigs) {
		// Deletes each custom column directly by subid, blotter code and column name, with no user
		// involved.
		StringBuffer returnMessages = new StringBuffer();
		Iterator<CCConfigBean> configiter = ccConfigs.iterator();
		returnMessages.append("Delete Custom Column: ");
		while (configiter.hasNext()) {
			CCConfigBean configBean = configiter.next();
			String subid = configBean.getSubid();
			String columnName = configBean.getColumnname();
			long iptsdata = configBean.getIptsdata();		
			String returnMessage = deleteCustomColumn(subid, columnName, iptsdata);
			returnMessages.append('(');
			returnMessages.append(returnMessage);
			// No separator is added after the result, which already ends in a space. Example:
			// "(Success: s1,5,col)".
			returnMessages.append(subid);
			returnMessages.append(',');
			returnMessages.append(iptsdata);
			returnMessages.append(',');
			returnMessages.append(columnName);
			returnMessages.append(')');
			returnMessages.append(',');
			
		}
		// Removes the comma after the last group; with an empty input it removes the space after
		// "Delete Custom Column:" instead.
		returnMessages.deleteCharAt(returnMessages.length() - 1);
		returnMessages.append("\\n");
		String rm = returnMessages.toString();
		Log.warning(this.getClass().getName(), "deleteCustomColumns", rm);
		if (rm.length() > PERCEIVED_COOKIE_SIZE_LIMIT) {
			   returnMessages.delete(PERCEIVED_COOKIE_SIZE_LIMIT-1,returnMessages.length());
			   returnMessages.append("...more detail in appserver log");
		   }if(!StringUtils.isNullOrEmpty(rm)) 
			   return returnMessages.toString();
		else {
			Log.warning(this.getClass().getName(), "deleteCustomColumns", "Nothing is deleted");
			return "Nothing is deleted";
		}
	}

	/**
	 * Raised SQL errors become "Fail: " plus the message; otherwise the result is "Success: ".
	 */
	private String deleteCustomColumn(String subid, String columnName, long iptsdata){
		CallableStatement cs = null;
		Connection conn = null;
		StringBuffer messageConstr = new StringBuffer();
		try {
			conn = CommonDBLayer.getInstance().getConnection();
			cs = conn.prepareCall("begin config_pkg.deletecustomcolumn(?, ?, ?); end;");
			cs.setString(1, subid);
			// The procedure receives the blotter code as text, matching how duplicateCustomColumn
			// passes it.
			cs.setString(2, Long.toString(iptsdata));
			cs.setString(3, columnName);			
			cs.execute();
			
			messageConstr.append("Success: ");
		} catch (SQLException e) {
			Log.warning(getClass().getName(), "deleteCustomColumn", e.getMessage());
			e.printStackTrace();
			messageConstr.append("Fail: ");
			messageConstr.append(e.getMessage());
		} finally {

			closeDBConnection(conn, cs, null);
		}
		return messageConstr.toString();
	}
}
