<ui:composition xmlns="http://www.w3.org/1999/xhtml"
                xmlns:h="http://xmlns.jcp.org/jsf/html"
                xmlns:f="http://xmlns.jcp.org/jsf/core"
                xmlns:ui="http://xmlns.jcp.org/jsf/facelets"
                template="/WEB-INF/templates/Layout.xhtml">
  <ui:param name="tab" value="probe"/>
  <ui:define name="content">
    <h:form id="probeForm">
      <h2>#{msg.probe_tab_label}</h2>
      <p>#{msg.probe_help}</p>
      <h:selectManyListbox id="cards" value="#{smartCardHandler.selected}" size="8">
        <!-- the registered cards first, in their stored probe order, then the other available ones -->
        <f:selectItems value="#{smartCardHandler.selected}"/>
        <f:selectItems value="#{smartCardHandler.items.stream().filter(card -> smartCardHandler.selected.stream().filter(name -> name == card.value).count() == 0).toList()}"/>
      </h:selectManyListbox>
      <button type="button" onclick="return moveOptions('probeForm:cards', -1)">#{msg.probe_up}</button>
      <button type="button" onclick="return moveOptions('probeForm:cards', 1)">#{msg.probe_down}</button>
      <div class="buttons"><h:commandButton id="save" value="#{msg.button_save}" action="#{smartCardHandler.save}"/></div>
    </h:form>
  </ui:define>
</ui:composition>
