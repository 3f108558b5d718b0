<!DOCTYPE html>
<html xmlns="http://www.w3.org/1999/xhtml"
      xmlns:h="http://xmlns.jcp.org/jsf/html">
<h:head>
  <title>#{msg.console_title}</title>
  <link rel="stylesheet" type="text/css" href="#{request.contextPath}/css/console.css"/>
</h:head>
<h:body>
  <div class="masthead"><span class="product">#{msg.console_title}</span></div>
  <div class="alert alert-error">
    <strong>#{msg.login_alert_browser_summary}</strong>
    <div class="alert-detail">#{unsupportedBrowserHandler.alertDetails}</div>
  </div>
</h:body>
</html>
