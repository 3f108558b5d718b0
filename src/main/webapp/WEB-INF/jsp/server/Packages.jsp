<ui:composition xmlns="http://www.w3.org/1999/xhtml"
                xmlns:h="http://xmlns.jcp.org/jsf/html"
                xmlns:f="http://xmlns.jcp.org/jsf/core"
                xmlns:ui="http://xmlns.jcp.org/jsf/facelets"
                xmlns:c="http://xmlns.jcp.org/jsp/jstl/core"
                xmlns:w="urn:webui">
  <c:if test="#{part == 'content'}">
    <h:form id="packagesForm">
      <h:commandLink id="back" action="success" value="#{packageHandler.backToLabel}">
        <f:setPropertyActionListener target="#{sessionScope.serverDetails}" value="#{null}"/>
      </h:commandLink>
      <w:table id="table" title="#{msg.packages_pageTitle}: #{packageHandler.serverName}">
        <w:tableRowGroup id="rows" binding="#{packageHandler.tableRowGroup}"
                         sourceData="#{packageHandler.packages}" sourceVar="pkg">
          <w:tableColumn id="name" headerText="#{msg.packages_name}"><w:staticText text="#{pkg.value.pkgInst}"/></w:tableColumn>
          <w:tableColumn id="description" headerText="#{msg.packages_description}"><w:staticText text="#{pkg.value.name}"/></w:tableColumn>
          <w:tableColumn id="version" headerText="#{msg.packages_version}"><w:staticText text="#{pkg.value.version}"/></w:tableColumn>
          <w:tableColumn id="pstamp" headerText="#{msg.packages_pstamp}"><w:staticText text="#{pkg.value.pstamp}"/></w:tableColumn>
        </w:tableRowGroup>
      </w:table>
    </h:form>
  </c:if>
</ui:composition>
