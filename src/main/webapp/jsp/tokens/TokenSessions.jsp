<ui:composition xmlns="http://www.w3.org/1999/xhtml"
                xmlns:ui="http://xmlns.jcp.org/jsf/facelets"
                template="/WEB-INF/templates/Layout.xhtml">
  <ui:param name="tab" value="tokens"/>
  <ui:define name="content">
    <a href="Tokens.jsp">#{tokenHandler.backToLabel}</a>
    <h2>#{msg.sessions_pageTitle}: #{sessionScope.selectedTokenId}</h2>
    <ui:include src="/WEB-INF/jsp/session/SessionTables.xhtml"><ui:param name="handler" value="#{tokenSessionHandler}"/></ui:include>
  </ui:define>
</ui:composition>
