<ui:composition xmlns="http://www.w3.org/1999/xhtml"
                xmlns:h="http://xmlns.jcp.org/jsf/html"
                xmlns:f="http://xmlns.jcp.org/jsf/core"
                xmlns:ui="http://xmlns.jcp.org/jsf/facelets"
                xmlns:w="urn:webui">
  <!-- The registered or the current tokens of a tokens handler ("handler"), searched on its criteria ("criteria"). -->
  <h:form id="searchForm" styleClass="search">
    <h:outputLabel for="filter" value="#{msg.tokens_filter}"/>
    <h:selectOneMenu id="filter" value="#{criteria.filter}">
      <f:selectItems value="#{criteria.options}"/>
    </h:selectOneMenu>
    <h:inputText id="text" value="#{criteria.searchString}"/>
    <h:commandButton id="search" value="#{msg.button_search}" action="#{handler.search}"/>
  </h:form>
  <h:form id="tokensForm">
    <w:table id="table" title="#{handler.title}">
      <w:tableRowGroup id="rows" binding="#{handler.tableRowGroup}" rendered="#{handler.registered}"
                       sourceData="#{handler.registeredTokens}" sourceVar="tokensRowGroup"
                       selected="#{handler.selectHelper.selectedState}">
        <w:tableColumn id="select">
          <h:selectBooleanCheckbox id="check" styleClass="rowSelect" value="#{handler.selectHelper.selected}"/>
        </w:tableColumn>
        <w:tableColumn id="id" headerText="#{msg.tokens_id}">
          <h:commandLink id="details" action="#{handler.selectToken}" value="#{tokensRowGroup.value.id}">
            <f:param name="selectedTokenId" value="#{tokensRowGroup.value.id}"/>
          </h:commandLink>
        </w:tableColumn>
        <w:tableColumn id="owner" headerText="#{msg.tokens_owner}">
          <w:staticText text="#{tokensRowGroup.value.owner}"/>
        </w:tableColumn>
        <w:tableColumn id="status" headerText="#{msg.tokens_status}">
          <w:image icon="#{tokensRowGroup.value.statusIcon}"/>
          <w:staticText text=" #{tokensRowGroup.value.status}"/>
        </w:tableColumn>
        <w:tableColumn id="type" headerText="#{msg.tokens_session_type}" rendered="#{handler.kioskInstalled}">
          <w:staticText text="#{tokensRowGroup.value.sessionTypeDescription}"/>
        </w:tableColumn>
        <w:tableColumn id="description" headerText="#{msg.tokens_description}">
          <w:staticText text="#{tokensRowGroup.value.description}"/>
        </w:tableColumn>
      </w:tableRowGroup>
      <w:tableRowGroup id="current" rendered="#{handler.current}"
                       sourceData="#{handler.currentTokens}" sourceVar="currentRowGroup">
        <w:tableColumn id="id" headerText="#{msg.tokens_id}">
          <h:commandLink id="details" action="#{handler.selectToken}" value="#{currentRowGroup.value.id}">
            <f:param name="selectedTokenId" value="#{currentRowGroup.value.id}"/>
          </h:commandLink>
        </w:tableColumn>
        <w:tableColumn id="owner" headerText="#{msg.tokens_owner}">
          <w:staticText text="#{currentRowGroup.value.owner}"/>
        </w:tableColumn>
        <w:tableColumn id="server" headerText="#{msg.dtu_server}">
          <w:staticText text="#{currentRowGroup.value.server}"/>
        </w:tableColumn>
        <w:tableColumn id="desktop" headerText="#{msg.dtu_id}">
          <w:staticText text="#{currentRowGroup.value.desktop}"/>
        </w:tableColumn>
      </w:tableRowGroup>
    </w:table>
    <h:panelGroup layout="block" styleClass="buttons" rendered="#{handler.registered}">
      <h:commandButton id="enable" value="#{msg.tokens_enable_button}" action="#{handler.enable}"/>
      <h:commandButton id="disable" value="#{msg.tokens_disable_button}" action="#{handler.disable}"/>
      <h:commandButton id="delete" value="#{msg.tokens_delete_button}" action="#{handler.delete}"
                       onclick="return confirmSelectedRows('#{msg.tokens_delete_button}?')"/>
      <h:selectOneMenu id="sessionType" value="#{handler.sessionType}" rendered="#{handler.kioskInstalled}">
        <f:selectItems value="#{handler.sessionActionsOptions}"/>
      </h:selectOneMenu>
      <h:commandButton id="setType" value="#{msg.button_ok}" action="#{handler.modifySession}"
                       rendered="#{handler.kioskInstalled}"/>
      <h:commandButton id="newUser" value="#{msg.tokens_new_user}" action="success">
        <f:setPropertyActionListener target="#{requestScope.newUser}" value="yes"/>
        <f:setPropertyActionListener target="#{sessionScope.action}" value="newUser"/>
      </h:commandButton>
    </h:panelGroup>
  </h:form>
</ui:composition>
