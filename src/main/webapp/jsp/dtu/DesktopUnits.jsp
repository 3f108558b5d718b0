<ui:composition xmlns="http://www.w3.org/1999/xhtml"
                xmlns:ui="http://xmlns.jcp.org/jsf/facelets"
                xmlns:con="urn:console"
                template="/WEB-INF/templates/Layout.xhtml">
  <ui:param name="tab" value="dtus"/>
  <ui:define name="content">
    <ui:include src="/WEB-INF/jsp/misc/Flags.xhtml"><ui:param name="flags" value="edit"/></ui:include>
    <ui:include src="/WEB-INF/jsp/#{con:dtuContent()}">
      <ui:param name="handler" value="#{desktopUnitsHandler}"/>
    </ui:include>
  </ui:define>
</ui:composition>
