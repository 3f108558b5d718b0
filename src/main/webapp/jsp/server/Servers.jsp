<ui:composition xmlns="http://www.w3.org/1999/xhtml"
                xmlns:ui="http://xmlns.jcp.org/jsf/facelets"
                xmlns:c="http://xmlns.jcp.org/jsp/jstl/core"
                xmlns:con="urn:console"
                template="/WEB-INF/templates/Layout.xhtml">
  <ui:param name="tab" value="servers"/>
  <ui:param name="page" value="/WEB-INF/jsp/#{con:serverContent()}"/>
  <ui:define name="prepare">
    <ui:include src="#{page}">
      <ui:param name="part" value="prepare"/>
    </ui:include>
  </ui:define>
  <ui:define name="content">
    <ui:include src="#{page}">
      <ui:param name="part" value="content"/>
    </ui:include>
  </ui:define>
</ui:composition>
