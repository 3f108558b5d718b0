<ui:composition xmlns="http://www.w3.org/1999/xhtml"
                xmlns:h="http://xmlns.jcp.org/jsf/html"
                xmlns:f="http://xmlns.jcp.org/jsf/core"
                xmlns:ui="http://xmlns.jcp.org/jsf/facelets"
                xmlns:w="urn:webui">
  <h:form id="kioskForm">
    <h2>#{msg.kiosk_tab_label}</h2>
    <h:panelGroup layout="block" styleClass="alert alert-warning" rendered="#{kioskHandler.alertRendered}">
      <strong><h:outputText value="#{kioskHandler.alertSummary}" escape="false"/></strong> <div><h:outputText value="#{kioskHandler.alert}" escape="false"/></div>
    </h:panelGroup>
    <h:panelGroup rendered="#{kioskHandler.installed}">
    <table class="properties">
      <tr><th>#{msg.kiosk_session}</th><td>#{kioskHandler.kiosk.descriptor.label}</td></tr>
      <tr><th>#{msg.kiosk_timeoutLabel}</th><td>#{kioskHandler.kiosk.timeout}</td></tr>
      <tr><th>#{msg.kiosk_maxCPULabel}</th><td>#{kioskHandler.kiosk.maxCPU}</td></tr>
      <tr><th>#{msg.kiosk_maxVMLabel}</th><td>#{kioskHandler.kiosk.maxVM}</td></tr>
      <tr><th>#{msg.kiosk_maxFilesLabel}</th><td>#{kioskHandler.kiosk.maxFiles}</td></tr>
      <tr><th>#{msg.kiosk_maxFileSizeLabel}</th><td>#{kioskHandler.kiosk.maxFileSize}</td></tr>
      <tr><th>#{msg.kiosk_locale}</th><td>#{kioskHandler.kiosk.locale}</td></tr>
      <tr><th>#{msg.kiosk_args}</th><td>#{kioskHandler.kiosk.args}</td></tr>
    </table>
    <div class="buttons">
      <h:commandButton id="edit" value="#{msg.button_edit}" action="edit" rendered="#{kioskHandler.editButtonRendered}"/>
      <h:commandButton id="delete" value="#{msg.kiosk_delete_button}" action="#{kioskHandler.delete}"
                       onclick="#{kioskHandler.deleteOnClick}" rendered="#{not kioskHandler.notSaved}"/>
    </div>
    </h:panelGroup>
    <h:panelGroup rendered="#{kioskHandler.configured and not kioskHandler.kioskBroken}">
    <w:table id="apps" title="#{msg.kiosk_applications}">
      <w:tableRowGroup id="rows" binding="#{kioskHandler.tableRowGroup}"
                       sourceData="#{kioskHandler.applications}" sourceVar="kioskRowGroup"
                       selected="#{kioskHandler.selectHelper.selectedState}">
        <w:tableColumn id="select">
          <h:selectBooleanCheckbox id="check" styleClass="rowSelect" value="#{kioskHandler.selectHelper.selected}"/>
        </w:tableColumn>
        <w:tableColumn id="label" headerText="#{msg.kiosk_application}">
          <h:commandLink id="editApp" action="#{kioskHandler.selectApplication}" value="#{kioskRowGroup.value.label}">
            <f:param name="selectedId" value="#{kioskRowGroup.value.id}"/>
          </h:commandLink>
        </w:tableColumn>
        <w:tableColumn id="type" headerText="#{msg.kiosk_type}"><w:staticText text="#{kioskRowGroup.value.typeLabel}"/></w:tableColumn>
        <w:tableColumn id="mode" headerText="#{msg.kiosk_mode}"><w:staticText text="#{kioskRowGroup.value.modeLabel}"/></w:tableColumn>
        <w:tableColumn id="args" headerText="#{msg.kiosk_args}"><w:staticText text="#{kioskRowGroup.value.args}"/></w:tableColumn>
      </w:tableRowGroup>
    </w:table>
    <div class="buttons">
      <h:commandButton id="addApp" value="#{msg.button_new}" action="kioskApplicationNew"/>
      <h:commandButton id="deleteApp" value="#{msg.button_delete}" action="#{kioskHandler.deleteApplication}"/>
    </div>
    </h:panelGroup>
  </h:form>
</ui:composition>
