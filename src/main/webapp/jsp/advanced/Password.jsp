<ui:composition xmlns="http://www.w3.org/1999/xhtml"
                xmlns:h="http://xmlns.jcp.org/jsf/html"
                xmlns:f="http://xmlns.jcp.org/jsf/core"
                xmlns:ui="http://xmlns.jcp.org/jsf/facelets"
                template="/WEB-INF/templates/Layout.xhtml">
  <ui:param name="tab" value="password"/>
  <ui:define name="content">
    <h:form id="passwordForm">
      <h2>#{msg.password_tab_label}</h2>
      <table class="properties">
        <tr><th>#{msg.password_current}</th><td><h:inputSecret id="password" value="#{passwordHandler.password}"/></td></tr>
        <tr><th>#{msg.password_new}</th><td><h:inputSecret id="newPassword" value="#{passwordHandler.newPassword}"/></td></tr>
        <tr><th>#{msg.password_confirm}</th><td><h:inputSecret id="confirmPassword" value="#{passwordHandler.confirmPassword}"/></td></tr>
      </table>
      <div class="buttons"><h:commandButton id="save" value="#{msg.button_save}" action="#{passwordHandler.modify}"
                                            onclick="#{passwordHandler.onClick}"/></div>
    </h:form>
  </ui:define>
</ui:composition>
