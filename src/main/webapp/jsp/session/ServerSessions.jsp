<ui:composition xmlns="http://www.w3.org/1999/xhtml"
                xmlns:ui="http://xmlns.jcp.org/jsf/facelets"
                template="/WEB-INF/templates/Layout.xhtml">
  <ui:param name="tab" value="servers"/>
  <ui:define name="content">
    <a href="../server/Servers.jsp">#{serverSessionHandler.backToLabel}</a>
    <h2>#{msg.sessions_pageTitle}: #{serverSessionHandler.serverName}</h2>
    <ui:include src="/WEB-INF/jsp/session/SessionTables.xhtml"><ui:param name="handler" value="#{serverSessionHandler}"/></ui:include>
  </ui:define>
</ui:composition>
