<ui:composition xmlns="http://www.w3.org/1999/xhtml"
                xmlns:ui="http://xmlns.jcp.org/jsf/facelets"
                xmlns:con="urn:console"
                template="/WEB-INF/templates/Layout.xhtml">
  <ui:param name="tab" value="tokens"/>
  <ui:define name="content">
    <ui:include src="/WEB-INF/jsp/misc/Flags.xhtml"><ui:param name="flags" value="edit,newUser,newToken"/></ui:include>
    <ui:include src="/WEB-INF/jsp/#{con:tokenContent()}">
      <ui:param name="handler" value="#{tokensHandler}"/>
      <ui:param name="criteria" value="#{tokensHandler.searchCriteria}"/>
    </ui:include>
  </ui:define>
</ui:composition>
