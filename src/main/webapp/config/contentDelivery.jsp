<%@ page contentType="text/html" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="b" value="${sessionScope.contentDeliveryBean}"/>
<html>
<head><title><c:out value="${b.title}"/></title></head>
<body>
<h2><c:out value="${b.title}"/></h2>
<p>Database user: <c:out value="${b.databaseUser}"/></p>
<form method="post" action="${b.formAction}">
  <input type="submit" name="contentDeliveryBean.action" value="Home">
  <input type="submit" name="contentDeliveryBean.action" value="Logout">
</form>
<ul>
  <c:if test="${b.databaseUser == 'aldavio'}"><li><a href="?function=/config/user/">Users</a></li></c:if>
  <c:if test="${b.databaseUser == 'aldavio'}"><li><a href="?function=/config/multiple_user/">Multiple Users</a></li></c:if>
  <li><a href="?function=/config/password/">Passwords</a></li>
  <li><a href="?function=/config/customer/customerMain.do">Customer Accounts</a></li>
  <li><a href="?function=/config/config_manager/">Config Manager</a></li>
  <c:if test="${b.databaseUser == 'aldavio'}"><li><a href="?function=/config/export_import/">Export / Import Configuration</a></li></c:if>
  <li><a href="?function=/config/configmanager/configManager.jsp">Config Manager (per user)</a></li>
  <li><a href="?function=/config/edit_properties/">Edit Properties</a></li>
  <li><a href="?function=/config/download_properties/">Download / Delete Properties</a></li>
  <li><a href="?function=/config/duplicate_properties/">Duplicate Properties</a></li>
  <li><a href="?function=/config/upload_properties/">Upload Properties</a></li>
  <li><a href="?function=/config/copy_properties">Copy Properties</a></li>
  <li><a href="?function=/config/download_change_history">Download Change History</a></li>
  <li><a href="?function=/config/smf/">Security Master File</a></li>
  <c:if test="${b.databaseUser == 'aldavio'}"><li><a href="?function=/config/securitymaster/">Security Master Password</a></li></c:if>
  <li><a href="?function=/config/destination/">Destinations</a></li>
  <c:if test="${b.databaseUser == 'aldavio'}"><li><a href="?function=/config/assign_destinations/">Assign Destinations</a></li></c:if>
  <li><a href="?function=/config/createdestination/createDestination.jsp">Create Destination</a></li>
  <li><a href="?function=/config/createdestination/createBatch.jsp">Create Destinations from CSV</a></li>
  <li><a href="?function=/config/editdestination/editDestination.jsp">Edit Destinations</a></li>
  <li><a href="?function=/config/searchdestination/searchDestination.jsp">Search Destinations</a></li>
  <li><a href="?function=/config/assigndestination/assignDestination.jsp">Assign Destinations to Users</a></li>
  <li><a href="?function=/config/unassigndestination/unassignDestination.jsp">Unassign Destinations</a></li>
  <li><a href="?function=/config/createcpversion/createCPVersion.jsp">Classpath Versions</a></li>
  <li><a href="?function=/config/validator/">BasketServer Validator</a></li>
  <li><a href="?function=/config/deployJava/">Deploy Java Files</a></li>
  <c:if test="${b.databaseUser == 'aldavio'}"><li><a href="?function=/config/environment/">Environment</a></li></c:if>
  <c:if test="${b.databaseUser == 'aldavio'}"><li><a href="?function=/config/liveupdate">LiveUpdate</a></li></c:if>
  <li><a href="?function=/config/connections/">FIX Connections</a></li>
  <li><a href="?function=/config/parties/">FIX Parties</a></li>
  <li><a href="?function=/config/deploy_jar/">Deploy Jars</a></li>
  <li><a href="?function=/config/ShowHotFix/%3Fselectedpage%3D0">Hot Fixes</a></li>
  <c:if test="${b.databaseUser == 'aldavio'}"><li><a href="?function=/config/upload_key/">Upload Licence Key</a></li></c:if>
  <li><a href="?function=/config/download_key">Download Licence Key</a></li>
  <c:if test="${b.databaseUser == 'aldavio'}"><li><a href="?function=/config/share_baskets">Share Baskets</a></li></c:if>
  <c:if test="${b.databaseUser == 'aldavio'}"><li><a href="?function=/config/cs_config/">CS Configuration</a></li></c:if>
  <li><a href="?function=/config/flat_filestatus/">Flat File Status</a></li>
  <li><a href="?function=/config/webadmin/">Web Admin</a></li>
  <li><a href="?function=/config/snoop/">Snoop</a></li>
</ul>
<c:if test="${not empty b.showPage}">
  <iframe name="page" src="${pageContext.request.contextPath}${b.showPage}" width="100%" height="700"></iframe>
</c:if>
</body>
</html>
