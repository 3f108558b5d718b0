<ui:composition xmlns="http://www.w3.org/1999/xhtml"
                xmlns:h="http://xmlns.jcp.org/jsf/html"
                xmlns:f="http://xmlns.jcp.org/jsf/core"
                xmlns:ui="http://xmlns.jcp.org/jsf/facelets"
                xmlns:c="http://xmlns.jcp.org/jsp/jstl/core"
                xmlns:w="urn:webui">
  <c:if test="#{part == 'prepare'}">
    <c:if test="#{serverDetailsHandler.restartInProgress}">
      <meta http-equiv="refresh" content="3"/>
      <div class="alert alert-information">#{msg.servers_restart_in_progress}
        #{msg.serverDetails_elapsed} #{serverDetailsHandler.elapsedTime}</div>
    </c:if>
  </c:if>
  <c:if test="#{part == 'content'}">
    <h:form id="detailsForm">
      <h:commandLink id="back" action="success" value="#{msg.back_to_servers}">
        <f:setPropertyActionListener target="#{sessionScope.selectedServer}" value="#{null}"/>
      </h:commandLink>
      <h2>#{msg.serverDetails_pageTitle}: #{serverDetailsHandler.name}</h2>
      <table class="properties">
        <tr><th>#{msg.serverDetails_type}</th><td>#{serverDetailsHandler.host.type}</td></tr>
        <h:panelGroup rendered="#{serverDetailsHandler.localHost}">
        <tr><th>#{msg.serverDetails_version}</th><td>#{serverDetailsHandler.softwareVersion}</td></tr>
        <tr><th>#{msg.serverDetails_os}</th><td>#{serverDetailsHandler.operatingSystem}</td></tr>
        </h:panelGroup>
        <tr><th>#{msg.serverDetails_uptime}</th><td>#{serverDetailsHandler.host.startTime}</td></tr>
        <tr><th>#{msg.serverDetails_sessions}</th>
            <td>#{serverDetailsHandler.userSessions} / #{serverDetailsHandler.totalUserSessions}
              <a id="sessionsLink" href="../session/ServerSessions.jsp">#{msg.sessions_pageTitle}</a></td></tr>
        <tr><th>#{msg.serverDetails_idle_sessions}</th><td>#{serverDetailsHandler.totalGreeterSessions}</td></tr>
        <tr><th>#{msg.serverDetails_dtus}</th><td>#{serverDetailsHandler.totalDtus}
            <h:commandLink id="showDtus" action="#{serverDetailsHandler.showDTUs}" value="#{msg.serverDetails_show_dtus}"/></td></tr>
      </table>
      <w:table id="disk" title="#{msg.serverDetails_disk}" rendered="#{serverDetailsHandler.localHost}">
        <w:tableRowGroup id="rows" sourceData="#{serverDetailsHandler.diskSpaceInfo}" sourceVar="disk">
          <w:tableColumn id="description" headerText="#{msg.serverDetails_disk}">
            <w:staticText text="#{disk.value.description}"/>
          </w:tableColumn>
          <w:tableColumn id="chart" headerText="#{msg.serverDetails_graph_tooltip}">
            <w:staticText text="#{disk.value.chart}" escape="false"/>
          </w:tableColumn>
          <w:tableColumn id="used" headerText="#{msg.serverDetails_disk_used}">
            <w:staticText text="#{disk.value.used}"/>
          </w:tableColumn>
          <w:tableColumn id="available" headerText="#{msg.serverDetails_disk_available}">
            <w:staticText text="#{disk.value.available}"/>
          </w:tableColumn>
          <w:tableColumn id="total" headerText="#{msg.serverDetails_disk_total}">
            <w:staticText text="#{disk.value.total}"/>
          </w:tableColumn>
        </w:tableRowGroup>
      </w:table>
      <div class="buttons">
        <h:commandButton id="warm" value="#{msg.servers_table_warm_restart_button}"
                         action="#{serverDetailsHandler.warmRestart}" onclick="#{serverDetailsHandler.warmRestartOnClick}"/>
        <h:commandButton id="cold" value="#{msg.servers_table_cold_restart_button}"
                         action="#{serverDetailsHandler.coldRestart}" onclick="#{serverDetailsHandler.coldRestartOnClick}"/>
        <h:commandLink id="packages" action="success" value="#{msg.serverDetails_packages}"
                       rendered="#{serverDetailsHandler.localHost}">
          <f:setPropertyActionListener target="#{sessionScope.serverDetails}" value="packages"/>
        </h:commandLink>
        <h:commandLink id="network" action="success" value="#{msg.serverDetails_network}">
          <f:setPropertyActionListener target="#{sessionScope.serverDetails}" value="network"/>
        </h:commandLink>
      </div>
    </h:form>
  </c:if>
</ui:composition>
