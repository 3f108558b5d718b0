<ui:composition xmlns="http://www.w3.org/1999/xhtml"
                xmlns:h="http://xmlns.jcp.org/jsf/html"
                xmlns:f="http://xmlns.jcp.org/jsf/core"
                xmlns:ui="http://xmlns.jcp.org/jsf/facelets"
                xmlns:c="http://xmlns.jcp.org/jsp/jstl/core"
                xmlns:w="urn:webui">
  <c:if test="#{part == 'content'}">
    <h:form id="networkForm">
      <h:commandLink id="back" action="success" value="#{networkStatusHandler.backToLabel}">
        <f:setPropertyActionListener target="#{sessionScope.serverDetails}" value="#{null}"/>
      </h:commandLink>
      <w:table id="table" binding="#{networkStatusHandler.table}"/>
    </h:form>
  </c:if>
</ui:composition>
