<ui:composition xmlns="http://www.w3.org/1999/xhtml"
                xmlns:h="http://xmlns.jcp.org/jsf/html"
                xmlns:f="http://xmlns.jcp.org/jsf/core"
                xmlns:ui="http://xmlns.jcp.org/jsf/facelets">
  <h:form id="kioskEditForm">
    <h:inputHidden id="hiddenKiosk" value="#{kioskHandler.hiddenKiosk}"/>
    <h2>#{msg.kiosk_tab_label}</h2>
    <table class="properties">
      <tr><th>#{msg.kiosk_session}</th><td><h:selectOneMenu id="session" value="#{kioskHandler.session}">
        <f:selectItems value="#{kioskHandler.sessionOptions}"/></h:selectOneMenu></td></tr>
      <tr><th>#{msg.kiosk_timeoutLabel}</th><td><h:inputText id="timeout" value="#{kioskHandler.kiosk.timeout}"/></td></tr>
      <tr><th>#{msg.kiosk_maxCPULabel}</th><td><h:inputText id="maxCPU" value="#{kioskHandler.kiosk.maxCPU}"/></td></tr>
      <tr><th>#{msg.kiosk_maxVMLabel}</th><td><h:inputText id="maxVM" value="#{kioskHandler.kiosk.maxVM}"/></td></tr>
      <tr><th>#{msg.kiosk_maxFilesLabel}</th><td><h:inputText id="maxFiles" value="#{kioskHandler.kiosk.maxFiles}"/></td></tr>
      <tr><th>#{msg.kiosk_maxFileSizeLabel}</th><td><h:inputText id="maxFileSize" value="#{kioskHandler.kiosk.maxFileSize}"/></td></tr>
      <tr><th>#{msg.kiosk_locale}</th><td><h:inputText id="locale" value="#{kioskHandler.kiosk.locale}"/></td></tr>
      <tr><th>#{msg.kiosk_args}</th><td><h:inputText id="args" value="#{kioskHandler.kiosk.args}"/></td></tr>
    </table>
    <div class="buttons">
      <h:commandButton id="save" value="#{msg.button_save}" action="#{kioskHandler.modify}"/>
      <h:commandButton id="cancel" value="#{msg.button_cancel}" action="kiosk" immediate="true"/>
    </div>
  </h:form>
</ui:composition>
