<ui:composition xmlns="http://www.w3.org/1999/xhtml"
                xmlns:h="http://xmlns.jcp.org/jsf/html"
                xmlns:ui="http://xmlns.jcp.org/jsf/facelets"
                template="/WEB-INF/templates/Layout.xhtml">
  <ui:param name="tab" value="sessions"/>
  <ui:define name="content">
    <a href="Sessions.jsp">#{msg.back_to_sessions}</a>
    <h2>#{sessionSearchResultsHandler.title}</h2>
    <h3>#{msg.sessions_search_results}: #{sessionSearchCriteria.description}</h3>
    <ui:include src="/WEB-INF/jsp/session/SearchForm.xhtml"><ui:param name="handler" value="#{sessionSearchResultsHandler}"/><ui:param name="criteria" value="#{sessionSearchCriteria}"/></ui:include>
    <ui:include src="/WEB-INF/jsp/session/SessionTables.xhtml"><ui:param name="handler" value="#{sessionSearchResultsHandler}"/></ui:include>
  </ui:define>
</ui:composition>
