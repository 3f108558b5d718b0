<ui:composition xmlns="http://www.w3.org/1999/xhtml"
                xmlns:h="http://xmlns.jcp.org/jsf/html"
                xmlns:f="http://xmlns.jcp.org/jsf/core"
                xmlns:ui="http://xmlns.jcp.org/jsf/facelets">
  <h:form id="editForm">
    <h2>#{msg.tokens_id}: #{tokenHandler.selectedToken.id}</h2>
    <table class="properties">
      <tr><th><h:outputLabel for="owner" value="#{msg.tokens_owner}"/></th>
          <td><h:inputText id="owner" value="#{tokenHandler.selectedUser.userName}"/></td></tr>
      <tr><th><h:outputLabel for="description" value="#{msg.tokens_description}"/></th>
          <td><h:inputText id="description" value="#{tokenHandler.selectedUser.description}"/></td></tr>
      <tr><th><h:outputLabel for="enabled" value="#{msg.tokens_enabled_label}"/></th>
          <td><h:selectBooleanCheckbox id="enabled" value="#{tokenHandler.selectedToken.enabled}"/></td></tr>
      <h:panelGroup rendered="#{tokenHandler.kioskInstalled}">
        <tr><th><h:outputLabel for="sessionType" value="#{msg.tokens_session_type}"/></th>
            <td><h:selectOneMenu id="sessionType" value="#{tokenHandler.sessionType}">
                  <f:selectItems value="#{tokenHandler.sessionTypeOptions}"/>
                </h:selectOneMenu></td></tr>
      </h:panelGroup>
    </table>
    <div class="buttons">
      <h:commandButton id="save" value="#{msg.button_save}" action="#{tokenHandler.modify}"/>
      <h:commandButton id="cancel" value="#{msg.button_cancel}" action="viewTokenDetails" immediate="true"/>
    </div>
  </h:form>
</ui:composition>
