<ui:composition xmlns="http://www.w3.org/1999/xhtml"
                xmlns:h="http://xmlns.jcp.org/jsf/html"
                xmlns:f="http://xmlns.jcp.org/jsf/core"
                xmlns:ui="http://xmlns.jcp.org/jsf/facelets"
                xmlns:w="urn:webui">
  <h:form id="tokenForm">
    <h:commandLink id="back" action="viewTokens" value="#{msg.back_to_tokens}">
      <f:setPropertyActionListener target="#{sessionScope.selectedTokenId}" value="#{null}"/>
      <f:setPropertyActionListener target="#{sessionScope.selectedUserId}" value="#{null}"/>
    </h:commandLink>
    <h2>#{msg.tokens_id}: #{tokenHandler.selectedToken.id}</h2>
    <table class="properties">
      <tr><th>#{msg.tokens_owner}</th><td>#{tokenHandler.selectedUser.userName}</td></tr>
      <tr><th>#{msg.tokens_description}</th><td>#{tokenHandler.selectedUser.description}</td></tr>
      <tr><th>#{msg.tokens_status}</th><td>#{tokenHandler.selectedToken.status}</td></tr>
      <h:panelGroup rendered="#{tokenHandler.kioskInstalled}">
        <tr><th>#{msg.tokens_session_type}</th><td>#{tokenHandler.sessionTypeDescription}</td></tr>
      </h:panelGroup>
      <tr><th>#{msg.tokens_sessions}</th><td>#{tokenHandler.totalTokenSessions}
        <h:commandLink id="sessions" action="#{tokenHandler.sessions}" value="#{msg.tokens_sessions}"/></td></tr>
    </table>
    <div class="buttons">
      <h:commandButton id="edit" value="#{tokenHandler.unregistered ? msg.tokens_register : msg.tokens_edit}"
                       action="#{tokenHandler.edit}">
        <f:setPropertyActionListener target="#{requestScope.edit}" value="yes"/>
      </h:commandButton>
      <h:commandButton id="addToken" value="#{msg.tokens_add_token}" action="success"
                       rendered="#{not tokenHandler.unregistered}">
        <f:setPropertyActionListener target="#{requestScope.newToken}" value="yes"/>
        <f:setPropertyActionListener target="#{sessionScope.action}" value="newToken"/>
      </h:commandButton>
    </div>
    <w:table id="others" title="#{msg.tokens_other_tokens}" rendered="#{not tokenHandler.unregistered}">
      <w:tableRowGroup id="rows" binding="#{tokenHandler.tableRowGroup}"
                       sourceData="#{tokenHandler.rawTokens}" sourceVar="tokenRowGroup"
                       selected="#{tokenHandler.selectHelper.selectedState}">
        <w:tableColumn id="select">
          <h:selectBooleanCheckbox id="check" styleClass="rowSelect" value="#{tokenHandler.selectHelper.selected}"/>
        </w:tableColumn>
        <w:tableColumn id="id" headerText="#{msg.tokens_id}">
          <w:staticText text="#{tokenRowGroup.value.id}"/>
        </w:tableColumn>
        <w:tableColumn id="status" headerText="#{msg.tokens_status}">
          <w:staticText text="#{tokenRowGroup.value.status}"/>
        </w:tableColumn>
      </w:tableRowGroup>
    </w:table>
    <h:panelGroup layout="block" styleClass="buttons" rendered="#{not tokenHandler.unregistered}">
      <h:commandButton id="enable" value="#{msg.tokens_enable_button}" action="#{tokenHandler.enable}"/>
      <h:commandButton id="disable" value="#{msg.tokens_disable_button}" action="#{tokenHandler.disable}"/>
      <h:commandButton id="delete" value="#{msg.tokens_delete_button}" action="#{tokenHandler.delete}"/>
    </h:panelGroup>
  </h:form>
</ui:composition>
