<ui:composition xmlns="http://www.w3.org/1999/xhtml"
                xmlns:h="http://xmlns.jcp.org/jsf/html"
                xmlns:f="http://xmlns.jcp.org/jsf/core"
                xmlns:ui="http://xmlns.jcp.org/jsf/facelets"
                xmlns:w="urn:webui">
  <h:form id="f1">
    <h:commandLink id="back" action="viewDesktopUnits" value="#{msg.back_to_dtus}">
      <f:setPropertyActionListener target="#{sessionScope.selectedDtu}" value="#{null}"/>
    </h:commandLink>
    <h2>#{msg.dtu_id}: #{desktopUnitHandler.id}</h2>
    <table class="properties">
      <tr><th>#{msg.dtu_location}</th><td>#{desktopUnitHandler.location}</td></tr>
      <tr><th>#{msg.dtu_description}</th><td>#{desktopUnitHandler.description}</td></tr>
      <tr><th>#{msg.dtu_model}</th><td>#{desktopUnitHandler.model}</td></tr>
      <tr><th>#{msg.dtu_firmware}</th><td>#{desktopUnitHandler.firmware}</td></tr>
      <tr><th>#{msg.dtu_server}</th><td>
        <h:commandLink id="server" action="#{desktopUnitHandler.viewServerDetails}" value="#{desktopUnitHandler.server}"/></td></tr>
      <tr><th>#{msg.dtu_token}</th><td>
        <h:commandLink id="token" action="#{desktopUnitHandler.viewTokenDetails}" value="#{desktopUnitHandler.token}"
                       rendered="#{not empty desktopUnitHandler.token}"/></td></tr>
      <tr><th>#{msg.sessions_user}</th><td>#{desktopUnitHandler.user} #{desktopUnitHandler.userComment}</td></tr>
      <tr><th>#{msg.dtu_token_reader}</th><td>#{desktopUnitHandler.configuredTokenReader ? msg.yes : msg.no}</td></tr>
      <tr><th>#{msg.dtu_token_reader_active}</th><td>#{desktopUnitHandler.getTokenReader()}
        #{desktopUnitHandler.readerToken}</td></tr>
      <tr><th>#{msg.dtu_first_connection}</th><td>#{desktopUnitHandler.firstConnection}</td></tr>
      <tr><th>#{msg.dtu_last_update}</th><td>#{desktopUnitHandler.lastStatusUpdate}</td></tr>
      <h:panelGroup rendered="#{desktopUnitHandler.multiheadGroupMember}">
        <tr><th>#{msg.dtu_multihead}</th><td>#{desktopUnitHandler.multiheadGroupName}
          <h:outputText value="#{desktopUnitHandler.multiheadGroupGeometry}" escape="false"/>
          <h:outputText value="#{desktopUnitHandler.multiheadGroupMembers}" escape="false"/></td></tr>
      </h:panelGroup>
    </table>
    <div class="buttons">
      <h:commandButton id="edit" value="#{msg.button_edit}" action="success">
        <f:setPropertyActionListener target="#{requestScope.edit}" value="yes"/>
      </h:commandButton>
      <h:commandButton id="terminate" value="#{desktopUnitHandler.terminateLabel}" title="#{desktopUnitHandler.terminateTooltip}"
                       action="#{desktopUnitHandler.terminate}" onclick="#{desktopUnitHandler.terminateOnClick}"
                       rendered="#{desktopUnitHandler.connected}"/>
    </div>
    <w:table id="keys" title="#{msg.dtu_client_keys}">
      <w:tableRowGroup id="rows" binding="#{desktopUnitHandler.tableRowGroup}"
                       sourceData="#{desktopUnitHandler.keys}" sourceVar="keysRowGroup"
                       selected="#{desktopUnitHandler.selectHelper.selectedState}">
        <w:tableColumn id="select">
          <h:selectBooleanCheckbox id="check" styleClass="rowSelect" value="#{desktopUnitHandler.selectHelper.selected}"/>
        </w:tableColumn>
        <w:tableColumn id="id" headerText="#{msg.dtu_key_id}">
          <w:staticText text="#{keysRowGroup.value.id}"/>
        </w:tableColumn>
        <w:tableColumn id="fingerprint" headerText="#{msg.dtu_key_fingerprint}">
          <w:staticText text="#{keysRowGroup.value.fingerprint}"/>
        </w:tableColumn>
        <w:tableColumn id="status" headerText="#{msg.tokens_status}">
          <w:staticText text="#{keysRowGroup.value.confirmed ? msg.dtu_key_confirmed : (keysRowGroup.value.invalid ? msg.dtu_key_invalid : msg.dtu_key_unconfirmed)}"/>
        </w:tableColumn>
      </w:tableRowGroup>
    </w:table>
    <div class="buttons">
      <h:commandButton id="confirmKey" value="#{msg.dtu_key_confirm_button}" action="#{desktopUnitHandler.confirmKey}"/>
      <h:commandButton id="deleteKey" value="#{msg.dtu_keys_delete_button}" action="#{desktopUnitHandler.deleteKey}"/>
    </div>
  </h:form>
</ui:composition>
