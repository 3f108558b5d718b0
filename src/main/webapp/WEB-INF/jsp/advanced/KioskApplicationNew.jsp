<ui:composition xmlns="http://www.w3.org/1999/xhtml"
                xmlns:h="http://xmlns.jcp.org/jsf/html"
                xmlns:f="http://xmlns.jcp.org/jsf/core"
                xmlns:ui="http://xmlns.jcp.org/jsf/facelets">
  <h:form id="appForm">
    <h2>#{msg.kiosk_application}: #{msg.button_new}</h2>
    <table class="properties">
      <tr><th>#{msg.kiosk_type_descriptor}</th><td>
        <h:selectBooleanCheckbox id="predefined" value="#{kioskHandler.predefined}"
                                 onclick="document.getElementById('appForm:custom').checked = !this.checked"/>
        <h:selectOneMenu id="application" value="#{kioskHandler.application}"><f:selectItems value="#{kioskHandler.applicationOptions}"/></h:selectOneMenu></td></tr>
      <tr><th>#{msg.kiosk_type_executable}</th><td>
        <h:selectBooleanCheckbox id="custom" value="#{kioskHandler.custom}"
                                 onclick="document.getElementById('appForm:predefined').checked = !this.checked"/>
        <h:inputText id="path" value="#{kioskHandler.path}"/>
        <h:commandButton id="browse" value="#{msg.kiosk_browse}" onclick="#{kioskHandler.browseOnClick}" type="button"/></td></tr>
      <tr><th>#{msg.kiosk_type}</th><td><h:selectOneMenu id="type" value="#{kioskHandler.type}">
        <f:selectItems value="#{kioskHandler.typeOptions}"/></h:selectOneMenu></td></tr>
      <tr><th>#{msg.kiosk_mode}</th><td><h:selectOneMenu id="mode" value="#{kioskHandler.mode}">
        <f:selectItems value="#{kioskHandler.modeOptions}"/></h:selectOneMenu></td></tr>
      <tr><th>#{msg.kiosk_args}</th><td><h:inputText id="args" value="#{kioskHandler.args}"/></td></tr>
    </table>
    <div class="buttons">
      <h:commandButton id="save" value="#{msg.button_save}" action="#{kioskHandler.addApplication}"/>
      <h:commandButton id="cancel" value="#{msg.button_cancel}" action="kiosk" immediate="true"/>
    </div>
  </h:form>
</ui:composition>
