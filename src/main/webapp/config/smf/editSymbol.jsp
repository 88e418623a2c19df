<%@ page contentType="text/html" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="b" value="${sessionScope.SMFDataObjectSpecialOpsBean}"/>
<c:set var="s" value="${sessionScope.selectedDataBean}"/>
<html>
<head><title>Edit Symbol</title></head>
<body>
<h2>Edit Symbol <c:out value="${s.symbol}"/></h2>
<c:if test="${b.status == 3}"><p><c:out value="${b.statusString}"/></p></c:if>
<c:choose>
<c:when test="${empty s}"><p>No such symbol in the list.</p></c:when>
<c:otherwise>
<form method="post" action="/aldavio/config/smf/">
  <input type="hidden" name="action" value="edit">
  <table>
    <tr><td>CUSIP</td><td><input type="text" name="cusip" value="<c:out value='${s.cusip}'/>"></td></tr>
    <tr><td>RIC</td><td><input type="text" name="ric" value="<c:out value='${s.ric}'/>"></td></tr>
    <tr><td>Exchange</td><td><input type="text" name="exchange" value="<c:out value='${s.exchange}'/>"></td></tr>
    <tr><td>Ticker</td><td><input type="text" name="ticker" value="<c:out value='${s.ticker}'/>"></td></tr>
    <tr><td>Security Type</td><td><input type="text" name="securitytype" value="${s.securityType}"></td></tr>
    <tr><td>Sector</td><td><input type="text" name="sector" value="<c:out value='${s.sector}'/>"></td></tr>
    <tr><td>Industry</td><td><input type="text" name="industry" value="<c:out value='${s.industry}'/>"></td></tr>
    <tr><td>Multiplier</td><td><input type="text" name="multiplier" value="${s.multiplier}"></td></tr>
    <tr><td>Exchange Rate</td><td><input type="text" name="exchangerate" value="${s.exchangeRate}"></td></tr>
    <tr><td>Currency</td><td><input type="text" name="currency" value="<c:out value='${s.currency}'/>"></td></tr>
    <tr><td>Tick Size</td><td><input type="text" name="ticksize" value="${s.tickSize}"></td></tr>
    <tr><td>Price Multiplier</td><td><input type="text" name="pricemultiplier" value="${s.priceMultiplier}"></td></tr>
    <tr><td>Lot Size</td><td><input type="text" name="lotsize" value="${s.lotSize}"></td></tr>
    <tr><td>Display Name</td><td><input type="text" name="displayname" value="<c:out value='${s.displayName}'/>"></td></tr>
    <c:forEach var="e" items="${s.customColumns}">
      <tr><td><c:out value="${e.key}"/></td><td><input type="text" name="cckey:<c:out value='${e.key}'/>" value="<c:out value='${e.value}'/>"></td></tr>
    </c:forEach>
  </table>
  <input type="submit" value="Save">
</form>
</c:otherwise>
</c:choose>
<p><a href="/aldavio/config/smf/">Back</a></p>
</body>
</html>
