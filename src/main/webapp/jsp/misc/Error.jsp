<ui:composition xmlns="http://www.w3.org/1999/xhtml"
                xmlns:h="http://xmlns.jcp.org/jsf/html"
                xmlns:ui="http://xmlns.jcp.org/jsf/facelets"
                template="/WEB-INF/templates/Layout.xhtml">
  <ui:define name="content">
    <h2>#{msg.error_page_title}</h2>
    <pre class="error">#{empty sessionScope.ConsoleError ? msg.error_page_none : sessionScope.ConsoleError}</pre>
  </ui:define>
</ui:composition>
