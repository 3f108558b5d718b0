<ui:composition xmlns="http://www.w3.org/1999/xhtml"
                xmlns:h="http://xmlns.jcp.org/jsf/html"
                xmlns:f="http://xmlns.jcp.org/jsf/core"
                xmlns:ui="http://xmlns.jcp.org/jsf/facelets"
                xmlns:c="http://xmlns.jcp.org/jsp/jstl/core"
                xmlns:w="urn:webui">
  <c:if test="#{part == 'prepare'}">
    <c:if test="#{serversHandler.restartInProgress}">
      <meta http-equiv="refresh" content="3"/>
      <div class="alert alert-information">#{msg.servers_restart_in_progress}</div>
    </c:if>
  </c:if>
  <c:if test="#{part == 'content'}">
    <h:form id="serversForm">
      <w:table id="table" title="#{msg.servers_table_title}">
        <w:tableRowGroup id="rows" binding="#{serversHandler.tableRowGroup}"
                         sourceData="#{serversHandler.serverList}" sourceVar="server"
                         selected="#{serversHandler.selectHelper.selectedState}">
          <w:tableColumn id="select">
            <h:selectBooleanCheckbox id="check" styleClass="rowSelect"
                                     value="#{serversHandler.selectHelper.selected}"/>
          </w:tableColumn>
          <w:tableColumn id="name" headerText="#{msg.servers_table_name}">
            <h:commandLink id="details" action="#{serversHandler.viewProperties}" value="#{server.value.name}">
              <f:param name="id" value="#{server.value.name}"/>
            </h:commandLink>
          </w:tableColumn>
          <w:tableColumn id="address" headerText="#{msg.network_address_header}">
            <w:staticText text="#{server.value.primaryAddress}"/>
          </w:tableColumn>
          <w:tableColumn id="status" headerText="#{msg.servers_table_status}">
            <w:staticText text="#{server.value.restartStatus == 'restarting' ? msg.servers_restarting : server.value.restartStatus}"/>
          </w:tableColumn>
        </w:tableRowGroup>
      </w:table>
      <div class="buttons">
        <h:commandButton id="warm" value="#{msg.servers_table_warm_restart_button}"
                         action="#{serversHandler.warmRestart}" onclick="#{serversHandler.warmRestartOnClick}"/>
        <h:commandButton id="cold" value="#{msg.servers_table_cold_restart_button}"
                         action="#{serversHandler.coldRestart}" onclick="#{serversHandler.coldRestartOnClick}"/>
      </div>
    </h:form>
  </c:if>
</ui:composition>
