<ui:composition xmlns="http://www.w3.org/1999/xhtml"
                xmlns:h="http://xmlns.jcp.org/jsf/html"
                xmlns:f="http://xmlns.jcp.org/jsf/core"
                xmlns:ui="http://xmlns.jcp.org/jsf/facelets"
                xmlns:w="urn:webui">
  <!-- ids f1:t1:a1:s1:p2:i1 (reader) and :i2_editable_required (token) are the ones the handler's read action looks up -->
  <h:form id="f1">
    <h2>#{msg.tokens_new_user}</h2>
    <f:subview id="t1"><f:subview id="a1"><f:subview id="s1"><f:subview id="p2">
    <table class="properties">
      <tr><th><h:outputLabel for="user" value="#{msg.tokens_owner}"/></th>
          <td><h:inputText id="user" value="#{newTokenHandler.userName}"/></td></tr>
      <tr><th><h:outputLabel for="description" value="#{msg.tokens_description}"/></th>
          <td><h:inputText id="description" value="#{newTokenHandler.description}"/></td></tr>
      <tr><th><h:outputLabel for="i2_editable_required" value="#{msg.tokens_id}"/></th>
          <td><h:inputText id="i2_editable_required" value="#{newTokenHandler.tokenId}" required="true"
                           requiredMessage="#{msg.tokens_alert_token_required}"/></td></tr>
      <tr><th><h:outputLabel for="fromReader" value="#{msg.tokens_token_from_reader}"/></th>
          <td><h:selectBooleanCheckbox id="fromReader" value="#{newTokenHandler.isReadFromReader}"/>
              <w:dropDown id="i1" value="#{newTokenHandler.tokenReader}" rendered="#{newTokenHandler.tokenReaders}">
                <f:selectItems value="#{newTokenHandler.availableTokenReaders}"/>
              </w:dropDown>
              <h:commandButton id="read" value="#{msg.tokens_read}" immediate="true" rendered="#{newTokenHandler.tokenReaders}"
                               actionListener="#{newTokenHandler.getToken}"/></td></tr>
      <h:panelGroup rendered="#{newTokenHandler.kioskInstalled}">
        <tr><th><h:outputLabel for="sessionType" value="#{msg.tokens_session_type}"/></th>
            <td><h:selectOneMenu id="sessionType" value="#{newTokenHandler.sessionType}">
                  <f:selectItems value="#{newTokenHandler.sessionTypeOptions}"/>
                </h:selectOneMenu></td></tr>
      </h:panelGroup>
    </table>
    </f:subview></f:subview></f:subview></f:subview>
    <div class="buttons">
      <h:commandButton id="ok" value="#{msg.button_ok}" action="#{newTokenHandler.addUser}"/>
      <h:commandButton id="cancel" value="#{msg.button_cancel}" action="viewTokens" immediate="true"/>
    </div>
  </h:form>
</ui:composition>
