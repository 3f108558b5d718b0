<ui:composition xmlns="http://www.w3.org/1999/xhtml"
                xmlns:ui="http://xmlns.jcp.org/jsf/facelets"
                template="/WEB-INF/templates/Layout.xhtml">
  <ui:param name="tab" value="tokens"/>
  <ui:define name="content">
    <a href="Tokens.jsp">#{msg.back_to_tokens}</a>
    <h2>#{msg.tokens_search_results}: #{tokensSearchCriteria.description}</h2>
    <ui:include src="/WEB-INF/jsp/tokens/Tokens.jsp">
      <ui:param name="handler" value="#{tokensSearchResultsHandler}"/>
      <ui:param name="criteria" value="#{tokensSearchCriteria}"/>
    </ui:include>
  </ui:define>
</ui:composition>
