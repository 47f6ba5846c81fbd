<%@ include file="portalBeans.jspf" %>
<%
    portalBean.clearParams();
    portalBean.setCmd(request.getParameter("cmd"));
    portalBean.setWinId(request.getParameter("winId"));
    portalBean.setWinAction(request.getParameter("winAction"));
    portalBean.setTitle(request.getParameter("title"));
    portalBean.setSubTitle(request.getParameter("subTitle"));
    portalBean.setActionId(request.getParameter("actionId"));
    portalBean.setParams(request.getParameter("params"));
    try { portalBean.setSize(Integer.parseInt(request.getParameter("size"))); } catch (Exception e) { }
    portalBean.performCmd();
    if (portalBean.getCmd() != null) portalBean.dumpCmdScript(out);
%>
