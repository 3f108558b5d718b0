<ui:composition xmlns="http://www.w3.org/1999/xhtml"
                xmlns:ui="http://xmlns.jcp.org/jsf/facelets"
                template="/WEB-INF/templates/Layout.xhtml">
  <ui:param name="tab" value="dtus"/>
  <ui:define name="content">
    <a href="#{empty dtuSearchResultsHandler.serverName ? '../dtu/DesktopUnits.jsp' : '../server/Servers.jsp'}">#{empty dtuSearchResultsHandler.serverName ? msg.back_to_dtus : dtuSearchResultsHandler.backToLabel}</a>
    <h2>#{dtuSearchResultsHandler.tableTooltip}</h2>
    <ui:include src="/WEB-INF/jsp/dtu/DesktopUnits.jsp">
      <ui:param name="handler" value="#{dtuSearchResultsHandler}"/>
    </ui:include>
  </ui:define>
</ui:composition>
