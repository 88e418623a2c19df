<%@ page contentType="text/html" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="b" value="${sessionScope.SMFDataObjectSpecialOpsBean}"/>
<html>
<head><title>Security Master File</title></head>
<body>
<h2>Security Master File</h2>
<p>Schema <c:out value="${b.schemaName}"/> on <c:out value="${b.dbURL}"/></p>
<c:if test="${b.status == 3}"><p><c:out value="${b.statusString}"/></p></c:if>
<form method="post" action="/aldavio/config/smf/">
  <input type="hidden" name="action" value="searchSMF">
  Symbol <input type="text" name="SearchSymbol"> <input type="submit" value="Search">
</form>
<form method="post" action="/aldavio/config/smf/">
  <input type="hidden" name="action" value="viewAll">
  <input type="submit" value="View All">
</form>
<form method="post" action="/aldavio/config/smf/">
  <input type="hidden" name="action" value="new">
  <input type="submit" value="New Symbol">
</form>
<form method="post" action="/aldavio/config/smf/">
  <input type="hidden" name="action" value="deleteAll">
  <input type="submit" value="Delete All">
</form>
<form method="post" action="/aldavio/config/smf/">
  <input type="hidden" name="action" value="select schema">
  Schema <input type="text" name="schema" value="<c:out value='${b.schemaName}'/>"> <input type="submit" value="Select Schema">
</form>
<p><a href="/aldavio/config/smf/?selectedPage=1&amp;action=export">Export smf.csv</a></p>
<form method="post" enctype="multipart/form-data" action="/aldavio/config/smf/?selectedPage=1">
  Import a CSV file (replaces the table) <input type="file" name="smf_file"> <input type="submit" value="Import">
</form>
<c:if test="${b.showList}">
  <c:set var="begin" value="${requestScope.beginpage + 0}"/>
  <c:set var="end" value="${requestScope.endpage + 0}"/>
  <p>Securities <c:out value="${begin}"/> to <c:out value="${end}"/> of <c:out value="${b.listSize}"/></p>
  <c:if test="${end > begin}">
  <form method="post" action="/aldavio/config/smf/">
    <input type="hidden" name="action" value="delete">
    <table border="1">
      <tr><th></th><th>Symbol</th><th>CUSIP</th><th>RIC</th><th>Exchange</th><th>Ticker</th><th>Security Type</th>
        <th>Sector</th><th>Industry</th><th>Multiplier</th><th>Exchange Rate</th><th>Currency</th><th>Tick Size</th>
        <th>Price Multiplier</th><th>Lot Size</th><th>Display Name</th>
        <c:forEach var="e" items="${b.allSecuritiesList[0].customColumns}"><th><c:out value="${e.key}"/></th></c:forEach></tr>
      <c:forEach var="s" items="${b.allSecuritiesList}" begin="${begin}" end="${end - 1}">
        <c:url var="editURL" value="/config/smf/"><c:param name="action" value="update"/><c:param name="symbol" value="${s.symbol}"/></c:url>
        <tr><td><input type="checkbox" name="delete_item" value="<c:out value='${s.symbol}'/>"></td>
          <td><a href="${editURL}"><c:out value="${s.symbol}"/></a></td><td><c:out value="${s.cusip}"/></td>
          <td><c:out value="${s.ric}"/></td><td><c:out value="${s.exchange}"/></td><td><c:out value="${s.ticker}"/></td>
          <td>${s.securityType}</td><td><c:out value="${s.sector}"/></td><td><c:out value="${s.industry}"/></td>
          <td>${s.multiplier}</td><td>${s.exchangeRate}</td><td><c:out value="${s.currency}"/></td><td>${s.tickSize}</td>
          <td>${s.priceMultiplier}</td><td>${s.lotSize}</td><td><c:out value="${s.displayName}"/></td>
          <c:forEach var="e" items="${s.customColumns}"><td><c:out value="${e.value}"/></td></c:forEach></tr>
      </c:forEach>
    </table>
    <input type="submit" value="Delete Selected">
  </form>
  </c:if>
  <c:if test="${begin > 0}">
  <form method="post" action="/aldavio/config/smf/">
    <input type="hidden" name="action" value="viewOldBackward">
    <input type="hidden" name="beginpage" value="${begin}"><input type="hidden" name="endpage" value="${end}">
    <input type="submit" value="Previous">
  </form>
  </c:if>
  <c:if test="${end < b.listSize}">
  <form method="post" action="/aldavio/config/smf/">
    <input type="hidden" name="action" value="viewOldForward">
    <input type="hidden" name="beginpage" value="${begin}"><input type="hidden" name="endpage" value="${end}">
    <input type="submit" value="Next">
  </form>
  </c:if>
</c:if>
</body>
</html>
