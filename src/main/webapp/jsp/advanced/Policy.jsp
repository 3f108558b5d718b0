<ui:composition xmlns="http://www.w3.org/1999/xhtml"
                xmlns:h="http://xmlns.jcp.org/jsf/html"
                xmlns:f="http://xmlns.jcp.org/jsf/core"
                xmlns:ui="http://xmlns.jcp.org/jsf/facelets"
                template="/WEB-INF/templates/Layout.xhtml">
  <ui:param name="tab" value="policy"/>
  <ui:define name="content">
    <h:form id="policyForm">
      <h2>#{msg.policy_tab_label}</h2>
      <table class="properties">
        <tr><th>#{msg.policy_card_users}</th><td>
          <h:selectOneRadio id="cardAccess" value="#{policyHandler.smartCardAccess}"><f:selectItems value="#{policyHandler.accessOptions}"/></h:selectOneRadio>
          <h:selectBooleanCheckbox id="cardSelfReg" value="#{policyHandler.smartCardSelfRegistration}"/> #{msg.policy_self_registration}
          <h:selectBooleanCheckbox id="cardUnix" value="#{policyHandler.cardUnixAuthentication}"/> #{msg.policy_unix_authentication}
          <h:panelGroup rendered="#{policyHandler.kioskConfigured}"><h:selectBooleanCheckbox id="cardKiosk" value="#{policyHandler.smartCardKiosk}"/> #{msg.policy_kiosk}</h:panelGroup>
          <h:selectBooleanCheckbox id="cardSoft" value="#{policyHandler.smartCardSoftclientEnabled}"/> #{msg.policy_softclient}</td></tr>
        <tr><th>#{msg.policy_non_card_users}</th><td>
          <h:selectOneRadio id="nonCardAccess" value="#{policyHandler.nonSmartCardAccess}"><f:selectItems value="#{policyHandler.accessOptions}"/></h:selectOneRadio>
          <h:selectBooleanCheckbox id="nonCardSelfReg" value="#{policyHandler.nonSmartCardSelfRegistration}"/> #{msg.policy_self_registration}
          <h:selectBooleanCheckbox id="nonCardUnix" value="#{policyHandler.nonCardUnixAuthentication}"/> #{msg.policy_unix_authentication}
          <h:panelGroup rendered="#{policyHandler.kioskConfigured}"><h:selectBooleanCheckbox id="nonCardKiosk" value="#{policyHandler.nonSmartCardKiosk}"/> #{msg.policy_kiosk}</h:panelGroup>
          <h:selectBooleanCheckbox id="nonCardSoft" value="#{policyHandler.nonSmartCardSoftclientEnabled}"/> #{msg.policy_softclient}</td></tr>
        <h:panelGroup rendered="#{policyHandler.nscmSupported}"><tr><th>#{msg.policy_nscm}</th><td>
          <h:selectBooleanCheckbox id="nscm" value="#{policyHandler.nscmEnabled}"/> #{msg.policy_enabled}
          <h:selectBooleanCheckbox id="nscmExit" value="#{policyHandler.nscmExitAllowed}"/> #{msg.policy_nscm_exit}</td></tr></h:panelGroup>
        <tr><th>#{msg.policy_other}</th><td>
          <h:selectBooleanCheckbox id="confirm" value="#{policyHandler.clientAuthConfirmRequired}"/> #{msg.policy_confirm_keys}
          <h:selectBooleanCheckbox id="multihead" value="#{policyHandler.multiheadEnabled}"/> #{msg.policy_multihead}
          <h:selectBooleanCheckbox id="direct" value="#{policyHandler.directSessionAccessEnabled}"/> #{msg.policy_direct_access}</td></tr>
      </table>
      <div class="buttons"><h:commandButton id="save" value="#{msg.button_save}" action="#{policyHandler.modify}"/></div>
    </h:form>
  </ui:define>
</ui:composition>
