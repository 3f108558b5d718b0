<ui:composition xmlns="http://www.w3.org/1999/xhtml"
                xmlns:ui="http://xmlns.jcp.org/jsf/facelets"
                xmlns:c="http://xmlns.jcp.org/jsp/jstl/core"
                template="/WEB-INF/templates/Layout.xhtml">
  <ui:param name="tab" value="sessions"/>
  <ui:define name="content">
    <h2>#{msg.sessions_pageTitle}</h2>
    <ui:include src="/WEB-INF/jsp/session/SearchForm.xhtml"><ui:param name="handler" value="#{sessionHandler}"/><ui:param name="criteria" value="#{sessionHandler.searchCriteria}"/></ui:include>
    <ui:include src="/WEB-INF/jsp/session/SessionTables.xhtml"><ui:param name="handler" value="#{sessionHandler}"/></ui:include>
  </ui:define>
</ui:composition>
