<!DOCTYPE html>
<html xmlns="http://www.w3.org/1999/xhtml"
      xmlns:h="http://xmlns.jcp.org/jsf/html"
      xmlns:f="http://xmlns.jcp.org/jsf/core"
      xmlns:ui="http://xmlns.jcp.org/jsf/facelets"
      xmlns:w="urn:webui"
      xmlns:c="http://xmlns.jcp.org/jsp/jstl/core">
<h:head>
  <title>#{msg.console_title} - #{msg.login_title}</title>
  <link rel="stylesheet" type="text/css" href="#{request.contextPath}/css/console.css"/>
</h:head>
<h:body>
 <div class="page">
  <c:if test="#{loginHandler.currentStep lt 0}"/>
  <div class="masthead"><span class="product">#{msg.console_title}</span>
    <span class="masthead-info">#{msg.masthead_server} <b>#{loginHandler.serverName}</b></span></div>
  <div class="login">
    <h2>#{msg.login_title}</h2>
    <h:form id="loginForm">
      <h:inputHidden id="step" value="#{loginHandler.currentStep}"/>
      <ui:repeat id="steps" value="#{loginHandler.loginChallenges}" var="challenge" offset="#{loginHandler.recentStepStart}">
        <div class="challenge">
          <span class="prompt">#{challenge.challenge}</span>
          <h:panelGroup rendered="#{challenge.number == loginHandler.currentStep}">
            <h:inputText id="answer" value="#{challenge.input}" autocomplete="#{loginHandler.autoComplete ? 'on' : 'off'}"
                         rendered="#{challenge.promptEchoOn}"/>
            <h:inputSecret id="secret" value="#{challenge.input}" rendered="#{challenge.promptEchoOff}"/>
          </h:panelGroup>
          <h:outputText value="#{challenge.obfuscatedInput}"
                        rendered="#{challenge.number != loginHandler.currentStep}"/>
        </div>
      </ui:repeat>
      <h:commandButton id="ok" value="#{msg.login_button}" action="#{loginHandler.proceed}"/>
      <h:commandButton id="abort" value="#{msg.login_start_again}" action="#{loginHandler.abort}"/>
    </h:form>
  </div>
  <w:alert binding="#{statusMessage.alert}"/>
 </div>
</h:body>
</html>
