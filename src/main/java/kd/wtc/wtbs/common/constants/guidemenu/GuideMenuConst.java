package kd.wtc.wtbs.common.constants.guidemenu;

/**
 * 功能导航常量
 */
public interface GuideMenuConst {

    /**
     * The guide-menu tree entity, edited by the menu settings forms and read by the guide page.
     */
    String GUIDE_MENU_ENTITY = "wtbs_guidemenusettingedit";

    /**
     * The separator of the levels in a menu's long number.
     */
    String LONG_NUMBER_SEPARATOR = ".";
}
