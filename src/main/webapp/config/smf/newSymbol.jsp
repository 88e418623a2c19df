<%@ page contentType="text/html" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="b" value="${sessionScope.SMFDataObjectSpecialOpsBean}"/>
<html>
<head><title>New Symbol</title></head>
<body>
<h2>New Symbol</h2>
<form method="post" action="/aldavio/config/smf/">
  <input type="hidden" name="action" value="add">
  <table>
    <tr><td>Symbol</td><td><input type="text" name="symbol"></td></tr>
    <tr><td>CUSIP</td><td><input type="text" name="cusip"></td></tr>
    <tr><td>RIC</td><td><input type="text" name="ric"></td></tr>
    <tr><td>Exchange</td><td><input type="text" name="exchange"></td></tr>
    <tr><td>Ticker</td><td><input type="text" name="ticker"></td></tr>
    <tr><td>Security Type</td><td><input type="text" name="securitytype" value="0"></td></tr>
    <tr><td>Sector</td><td><input type="text" name="sector"></td></tr>
    <tr><td>Industry</td><td><input type="text" name="industry"></td></tr>
    <tr><td>Multiplier</td><td><input type="text" name="multiplier" value="0"></td></tr>
    <tr><td>Exchange Rate</td><td><input type="text" name="exchangerate" value="0"></td></tr>
    <tr><td>Currency</td><td><input type="text" name="currency"></td></tr>
    <tr><td>Tick Size</td><td><input type="text" name="ticksize" value="0"></td></tr>
    <tr><td>Price Multiplier</td><td><input type="text" name="pricemultiplier" value="0"></td></tr>
    <tr><td>Lot Size</td><td><input type="text" name="lotsize" value="0"></td></tr>
    <tr><td>Display Name</td><td><input type="text" name="displayname"></td></tr>
    <c:if test="${b.listSize > 0}">
      <c:forEach var="e" items="${b.allSecuritiesList[0].customColumns}">
        <tr><td><c:out value="${e.key}"/></td><td><input type="text" name="cckey:<c:out value='${e.key}'/>"></td></tr>
      </c:forEach>
    </c:if>
  </table>
  <input type="submit" value="Add">
</form>
<p><a href="/aldavio/config/smf/">Back</a></p>
</body>
</html>
