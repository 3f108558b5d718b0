<ui:composition xmlns="http://www.w3.org/1999/xhtml"
                xmlns:ui="http://xmlns.jcp.org/jsf/facelets"
                template="/WEB-INF/templates/Layout.xhtml">
  <ui:param name="tab" value="kiosk"/>
  <ui:define name="content">
    <ui:include src="/WEB-INF/jsp/advanced/KioskApplicationNew.jsp"/>
  </ui:define>
</ui:composition>
