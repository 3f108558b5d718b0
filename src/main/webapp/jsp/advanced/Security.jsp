<ui:composition xmlns="http://www.w3.org/1999/xhtml"
                xmlns:h="http://xmlns.jcp.org/jsf/html"
                xmlns:f="http://xmlns.jcp.org/jsf/core"
                xmlns:ui="http://xmlns.jcp.org/jsf/facelets"
                template="/WEB-INF/templates/Layout.xhtml">
  <ui:param name="tab" value="security"/>
  <ui:define name="content">
    <h:form id="securityForm">
      <h2>#{msg.security_tab_label}</h2>
      <table class="properties">
        <tr><th>#{msg.security_encryption}</th><td>
          <h:selectBooleanCheckbox id="encUp" value="#{securityHandler.security.encUp}"/> #{msg.security_upstream}
          <h:selectBooleanCheckbox id="encDown" value="#{securityHandler.security.encDown}"/> #{msg.security_downstream}</td></tr>
        <tr><th>#{msg.security_authentication}</th><td>
          <h:selectBooleanCheckbox id="authUp" value="#{securityHandler.security.authUp}"/> #{msg.security_upstream}
          <h:selectBooleanCheckbox id="authDown" value="#{securityHandler.security.authDown}"/> #{msg.security_downstream}</td></tr>
        <tr><th>#{msg.security_mode}</th><td>
          <h:selectOneRadio id="encMode" value="#{securityHandler.security.encryptionMode}">
            <f:selectItems value="#{securityHandler.encryptionModeOptions}"/></h:selectOneRadio></td></tr>
        <tr><th>#{msg.security_client_mode}</th><td>
          <h:selectOneRadio id="clientMode" value="#{securityHandler.security.clientMode}">
            <f:selectItems value="#{securityHandler.clientModeOptions}"/></h:selectOneRadio></td></tr>
      </table>
      <h3>#{msg.devices_title}</h3>
      <table class="properties">
        <tr><th>#{msg.devices_serial}</th><td><h:selectBooleanCheckbox id="serial" value="#{securityHandler.devices.internalSerialEnabled}"/></td></tr>
        <tr><th>#{msg.devices_smartcard}</th><td><h:selectBooleanCheckbox id="smartcard" value="#{securityHandler.devices.internalSmartCardReaderEnabled}"/></td></tr>
        <tr><th>#{msg.devices_usb}</th><td><h:selectBooleanCheckbox id="usb" value="#{securityHandler.devices.usbEnabled}"/></td></tr>
      </table>
      <div class="buttons"><h:commandButton id="save" value="#{msg.button_save}" action="#{securityHandler.modify}"/></div>
    </h:form>
  </ui:define>
</ui:composition>
