package kd.wtc.wtbs.business.web.pluginmgt;

import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 插件管理服务：接口注册与插件注册信息
 */
public interface PluginManagementService {

    /**
     * The registered interfaces.
     */
    HRBaseServiceHelper interfaceRegisterService = new HRBaseServiceHelper("wtbs_interfaceregister");

    /**
     * The registered plug-ins.
     */
    HRBaseServiceHelper pluginRegisterService = new HRBaseServiceHelper("wtbs_pluginregister");
}
