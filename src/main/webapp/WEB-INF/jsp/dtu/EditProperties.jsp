<ui:composition xmlns="http://www.w3.org/1999/xhtml"
                xmlns:h="http://xmlns.jcp.org/jsf/html"
                xmlns:f="http://xmlns.jcp.org/jsf/core"
                xmlns:ui="http://xmlns.jcp.org/jsf/facelets">
  <h:form id="editForm">
    <h2>#{msg.dtu_id}: #{desktopUnitHandler.id}</h2>
    <table class="properties">
      <tr><th><h:outputLabel for="location" value="#{msg.dtu_location}"/></th>
          <td><h:inputText id="location" value="#{desktopUnitHandler.location}"/></td></tr>
      <tr><th><h:outputLabel for="description" value="#{msg.dtu_description}"/></th>
          <td><h:inputText id="description" value="#{desktopUnitHandler.description}"/></td></tr>
      <tr><th><h:outputLabel for="reader" value="#{msg.dtu_token_reader}"/></th>
          <td><h:selectBooleanCheckbox id="reader" value="#{desktopUnitHandler.configuredTokenReader}"/></td></tr>
    </table>
    <div class="buttons">
      <h:commandButton id="save" value="#{msg.button_save}" action="#{desktopUnitHandler.save}"/>
      <h:commandButton id="cancel" value="#{msg.button_cancel}" action="viewDesktopUnitDetails" immediate="true"/>
    </div>
  </h:form>
</ui:composition>
