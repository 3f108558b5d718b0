<ui:composition xmlns="http://www.w3.org/1999/xhtml"
                xmlns:h="http://xmlns.jcp.org/jsf/html"
                xmlns:f="http://xmlns.jcp.org/jsf/core"
                xmlns:ui="http://xmlns.jcp.org/jsf/facelets"
                xmlns:w="urn:webui">
  <!-- The desktop units of a desktop units handler ("handler"). -->
  <h:form id="searchForm" styleClass="search">
    <h:selectOneMenu id="filter" value="#{handler.searchCriteria.filter}">
      <f:selectItems value="#{handler.searchCriteria.options}"/>
    </h:selectOneMenu>
    <h:inputText id="text" value="#{handler.searchCriteria.searchString}"/>
    <h:commandButton id="search" value="#{msg.button_search}" action="#{handler.search}"/>
    <h:commandButton id="cancel" value="#{msg.button_reset}" action="#{handler.searchCriteria.cancelSearch}"
                     rendered="#{handler.searchCriteria.searchActive}"/>
  </h:form>
  <h:form id="dtusForm">
    <w:table id="table" title="#{handler.title}">
      <w:tableRowGroup id="rows" binding="#{handler.tableRowGroup}"
                       sourceData="#{handler.dtus}" sourceVar="dtuRowGroup"
                       selected="#{handler.selectHelper.selectedState}">
        <w:tableColumn id="select" rendered="#{handler.selectable}">
          <h:selectBooleanCheckbox id="check" styleClass="rowSelect" value="#{handler.selectHelper.selected}"/>
        </w:tableColumn>
        <w:tableColumn id="id" headerText="#{msg.dtu_id}">
          <h:commandLink id="details" action="#{handler.viewProperties}" value="#{dtuRowGroup.value.id}">
            <f:param name="id" value="#{dtuRowGroup.value.id}"/>
          </h:commandLink>
        </w:tableColumn>
        <w:tableColumn id="location" headerText="#{msg.dtu_location}">
          <w:staticText text="#{dtuRowGroup.value.location}"/>
        </w:tableColumn>
        <w:tableColumn id="description" headerText="#{msg.dtu_description}">
          <w:staticText text="#{dtuRowGroup.value.description}"/>
        </w:tableColumn>
        <w:tableColumn id="model" headerText="#{msg.dtu_model}">
          <w:staticText text="#{dtuRowGroup.value.model}"/>
        </w:tableColumn>
        <w:tableColumn id="server" headerText="#{msg.dtu_server}" rendered="#{handler.currentDTUs}">
          <h:commandLink id="serverLink" action="#{handler.viewServer}" value="#{dtuRowGroup.value.server}">
            <f:param name="server_id" value="#{dtuRowGroup.value.server}"/>
          </h:commandLink>
        </w:tableColumn>
        <w:tableColumn id="group" headerText="#{msg.dtu_multihead}" rendered="#{handler.multiheadGroups}">
          <w:staticText text="#{dtuRowGroup.value.multiheadGroup.name}"/>
        </w:tableColumn>
      </w:tableRowGroup>
    </w:table>
    <h:panelGroup layout="block" styleClass="buttons" rendered="#{handler.selectable}">
      <h:commandButton id="new" value="#{msg.button_new}" action="newDesktopUnit"/>
      <h:commandButton id="delete" value="#{msg.dtu_delete_button}" action="#{handler.delete}"
                       onclick="return confirmSelectedRows('#{msg.dtu_delete_button}?')"/>
    </h:panelGroup>
  </h:form>
</ui:composition>
