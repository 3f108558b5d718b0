<ui:composition xmlns="http://www.w3.org/1999/xhtml"
                xmlns:h="http://xmlns.jcp.org/jsf/html"
                xmlns:f="http://xmlns.jcp.org/jsf/core"
                xmlns:ui="http://xmlns.jcp.org/jsf/facelets">
  <h:form id="addForm">
    <h2>#{msg.button_new}: #{msg.dtu_id}</h2>
    <table class="properties">
      <tr><th><h:outputLabel for="id" value="#{msg.dtu_id}"/></th>
          <td><h:inputText id="id" value="#{newDesktopUnit.id}" required="true"
                           requiredMessage="#{msg.dtu_alert_id_required}"/></td></tr>
      <tr><th><h:outputLabel for="location" value="#{msg.dtu_location}"/></th>
          <td><h:inputText id="location" value="#{newDesktopUnit.location}"/></td></tr>
      <tr><th><h:outputLabel for="description" value="#{msg.dtu_description}"/></th>
          <td><h:inputText id="description" value="#{newDesktopUnit.description}"/></td></tr>
    </table>
    <div class="buttons">
      <h:commandButton id="save" value="#{msg.button_save}" action="#{newDesktopUnit.save}"/>
      <h:commandButton id="cancel" value="#{msg.button_cancel}" action="viewDesktopUnits" immediate="true"/>
    </div>
  </h:form>
</ui:composition>
