<ui:composition xmlns="http://www.w3.org/1999/xhtml"
                xmlns:h="http://xmlns.jcp.org/jsf/html"
                xmlns:f="http://xmlns.jcp.org/jsf/core"
                xmlns:ui="http://xmlns.jcp.org/jsf/facelets">
  <h:form id="appForm">
    <h2>#{msg.kiosk_application}: #{kioskHandler.selectedApplication.label}</h2>
    <table class="properties">
      <tr><th>#{msg.kiosk_type_descriptor}</th><td><h:outputText id="application" value="#{kioskHandler.selectedApplication.descriptor.label}" rendered="#{not kioskHandler.pathSpecified}"/></td></tr>
      <tr><th>#{msg.kiosk_type_executable}</th><td>
        <h:selectBooleanCheckbox id="custom" value="#{kioskHandler.selectedApplication.customPath}"/>
        <h:inputText id="path" value="#{kioskHandler.selectedApplication.path}"/>
        <h:commandButton id="browse" value="#{msg.kiosk_browse}" onclick="#{kioskHandler.browseOnClick}" type="button"/></td></tr>
      <tr><th>#{msg.kiosk_type}</th><td><h:selectOneMenu id="type" value="#{kioskHandler.selectedApplication.type}">
        <f:selectItems value="#{kioskHandler.typeOptions}"/></h:selectOneMenu></td></tr>
      <tr><th>#{msg.kiosk_mode}</th><td><h:selectOneMenu id="mode" value="#{kioskHandler.selectedApplication.mode}">
        <f:selectItems value="#{kioskHandler.modeOptions}"/></h:selectOneMenu></td></tr>
      <tr><th>#{msg.kiosk_args}</th><td><h:inputText id="args" value="#{kioskHandler.selectedApplication.args}"/></td></tr>
    </table>
    <div class="buttons">
      <h:commandButton id="save" value="#{msg.button_save}" action="#{kioskHandler.modifyApplication}"/>
      <h:commandButton id="cancel" value="#{msg.button_cancel}" action="kiosk" immediate="true"/>
    </div>
  </h:form>
</ui:composition>
