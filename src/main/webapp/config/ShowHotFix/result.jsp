<%@ page contentType="text/html" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<form method="post" action="/aldavio/config/ShowHotFix/">
  <input type="hidden" name="action" value="signjar">
  <c:forEach var="list" items="${[['Hotfix jars', sessionScope.HotFixMeta_List], ['Client jars', sessionScope.ClientMeta_List]]}">
    <h3><c:out value="${list[0]}"/></h3>
    <table border="1">
      <tr><th>Sign</th><th>Jar</th><th>Last modified</th><th>Bytes</th><th><c:out value="${empty sessionScope.Show_Hotfix_View ? 'META-INF/hotfix-manifest.xml' : sessionScope.Show_Hotfix_View}"/></th></tr>
      <c:forEach var="j" items="${list[1]}">
        <tr><td><input type="checkbox" name="${j.name}" value="sign_jar"></td>
        <td><c:out value="${j.name}"/></td><td><c:out value="${j.lastModified}"/></td><td><c:out value="${j.length}"/></td>
        <td><pre><c:out value="${j.metaData}"/></pre></td></tr>
      </c:forEach>
    </table>
  </c:forEach>
  <input type="submit" value="Sign chosen jars">
</form>
<form method="post" action="/aldavio/config/ShowHotFix/">
  <input type="hidden" name="action" value="jnlp">
  <input type="submit" value="Regenerate JNLP">
</form>
