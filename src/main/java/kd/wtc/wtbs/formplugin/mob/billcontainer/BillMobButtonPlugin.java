/*
 * Hides or hands over action buttons on mobile bill detail forms. A static table maps each
 * supported form id to a map from BillButtonNameEnum to that form's button keys. afterBindData
 * looks up the current form id and acts only when isNotEmpty accepts the found map. When
 * isFromTeam is true, every mapped button is hidden. Otherwise BillButtonHiddenService.showButton
 * receives false, the view and the map.
 */
package kd.wtc.wtbs.formplugin.mob.billcontainer;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.wtc.wtbs.business.mobile.BillButtonHiddenService;
import kd.wtc.wtbs.common.util.WTCMaps;
import kd.wtc.wtbs.common.util.third.collect.ImmutableMap;

/**
 * 移动端打开单据容器移动端单据详情插件
 *
 */
public final class BillMobButtonPlugin extends AbstractMobFormPlugin {

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // Forms missing from MD_BUTTON_KEY get null here.
        Map<BillButtonHiddenService.BillButtonNameEnum, String> buttonKeyMap =
                MD_BUTTON_KEY.get(this.getView().getFormShowParameter().getFormId());
        if (WTCMaps.isNotEmpty(buttonKeyMap)) {
            Object fromTeam = this.getView().getFormShowParameter().getCustomParam("isFromTeam");
            // Accepts Boolean.TRUE or any value whose text parses as true. Parsing ignores case,
            // so "TRUE" counts. A missing value becomes "null" and gives false.
            if (Boolean.TRUE.equals(fromTeam) ||
                    Boolean.parseBoolean(String.valueOf(fromTeam))) {
                // All values of the map are hidden: five buttons for most forms, four for the
                // shift-swap forms.
                this.getView().setVisible(Boolean.FALSE, buttonKeyMap.values().toArray(new String[0]));
            } else {
                // Outside the team case, the same enum-to-key map is passed on, so the service can
                // reach each button through its enum role.
                BillButtonHiddenService.getInstance().showButton(false, this.getView(), buttonKeyMap);
            }
        }
    }

    /**
     * 表单名称与按钮映射
     */
    private static final Map<String, Map<BillButtonHiddenService.BillButtonNameEnum, String>> MD_BUTTON_KEY;

    static {
        // Filled once during class initialization with 18 form ids that share seven inner maps.
        // Nothing in this class writes to it afterwards.
        MD_BUTTON_KEY = new HashMap<>(16);
        //出差
        Map<BillButtonHiddenService.BillButtonNameEnum, String> tripKeyMap = ImmutableMap.of(BillButtonHiddenService.BillButtonNameEnum.SUBMIT,
                "tblsubmit", BillButtonHiddenService.BillButtonNameEnum.MODIFY, "tblmodity",
                BillButtonHiddenService.BillButtonNameEnum.UNSUBMIT, "tblchange1",
                BillButtonHiddenService.BillButtonNameEnum.CHANGE,
                "tblchange",
                BillButtonHiddenService.BillButtonNameEnum.DELETE, "tbldelete");
        // The self-service and general trip detail forms share one map object.
        MD_BUTTON_KEY.put("wtam_busitripselfdetail", tripKeyMap);
        MD_BUTTON_KEY.put("wtam_busitripdetail", tripKeyMap);
        //变更
        Map<BillButtonHiddenService.BillButtonNameEnum, String> busKeyMap =
                ImmutableMap.of(BillButtonHiddenService.BillButtonNameEnum.SUBMIT, "tblsubmit",
                        BillButtonHiddenService.BillButtonNameEnum.MODIFY, "tblmodity",
                        BillButtonHiddenService.BillButtonNameEnum.UNSUBMIT, "tblunsubmit",
                        BillButtonHiddenService.BillButtonNameEnum.CHANGE, "tblchange",
                        BillButtonHiddenService.BillButtonNameEnum.DELETE, "tbldelete");
        MD_BUTTON_KEY.put("wtam_buchangeselfdetail", busKeyMap);
        MD_BUTTON_KEY.put("wtam_busibillchangdeta", tripKeyMap);
        //加班
        Map<BillButtonHiddenService.BillButtonNameEnum, String> otKeyMap =
                ImmutableMap.of(BillButtonHiddenService.BillButtonNameEnum.SUBMIT, "tblsubmit",
                        BillButtonHiddenService.BillButtonNameEnum.MODIFY, "tblmodity",
                        BillButtonHiddenService.BillButtonNameEnum.UNSUBMIT, "tblchange1",
                        BillButtonHiddenService.BillButtonNameEnum.CHANGE, "btnchange",
                        BillButtonHiddenService.BillButtonNameEnum.DELETE, "tbldelete");
        MD_BUTTON_KEY.put("wtom_overtimeselapply", otKeyMap);
        MD_BUTTON_KEY.put("wtom_otapplyotherdetail", otKeyMap);
        MD_BUTTON_KEY.put("wtom_otselfbillchange_md", otKeyMap);
        MD_BUTTON_KEY.put("wtom_otbillchange_md", otKeyMap);

        // 补签
        Map<BillButtonHiddenService.BillButtonNameEnum, String> supSignKeyMap =
                ImmutableMap.of(BillButtonHiddenService.BillButtonNameEnum.SUBMIT, "btnsubmit",
                        BillButtonHiddenService.BillButtonNameEnum.MODIFY, "btnmodify",
                        BillButtonHiddenService.BillButtonNameEnum.UNSUBMIT, "tblchange1",
                        BillButtonHiddenService.BillButtonNameEnum.DELETE, "btndelete",
                        BillButtonHiddenService.BillButtonNameEnum.CHANGE, "btnchange");
        MD_BUTTON_KEY.put("wtpm_supsignself_tempm", supSignKeyMap);
        MD_BUTTON_KEY.put("wtpm_supsignpc_tempm", supSignKeyMap);
        MD_BUTTON_KEY.put("wtpm_supsignselfch_tempm", supSignKeyMap);
        MD_BUTTON_KEY.put("wtpm_supsignpcchan_tempm", supSignKeyMap);

        //休假申请
        Map<BillButtonHiddenService.BillButtonNameEnum, String> vaKeyMap =
                ImmutableMap.of(BillButtonHiddenService.BillButtonNameEnum.SUBMIT, "tblsubmit",
                        BillButtonHiddenService.BillButtonNameEnum.MODIFY, "tblmodity",
                        BillButtonHiddenService.BillButtonNameEnum.UNSUBMIT, "tblchange1",
                        BillButtonHiddenService.BillButtonNameEnum.CHANGE, "tblchange",
                        BillButtonHiddenService.BillButtonNameEnum.DELETE, "tbldelete");
        Map<BillButtonHiddenService.BillButtonNameEnum, String> vaKeyMap2 =
                ImmutableMap.of(BillButtonHiddenService.BillButtonNameEnum.SUBMIT, "tblsubmit",
                        BillButtonHiddenService.BillButtonNameEnum.MODIFY, "tblmodity",
                        BillButtonHiddenService.BillButtonNameEnum.UNSUBMIT, "tblunsubmit",
                        BillButtonHiddenService.BillButtonNameEnum.CHANGE, "tblchange",
                        BillButtonHiddenService.BillButtonNameEnum.DELETE, "tbldelete");
        // Only the self-service leave apply form uses vaKeyMap; the other three leave forms use
        // vaKeyMap2.
        MD_BUTTON_KEY.put("wtabm_vaapplyappro_self", vaKeyMap);
        MD_BUTTON_KEY.put("wtabm_vaapplyappro", vaKeyMap2);
        MD_BUTTON_KEY.put("wtabm_vaupdateappro_self", vaKeyMap2);
        MD_BUTTON_KEY.put("wtabm_vaupdateappro", vaKeyMap2);

        //调班
        Map<BillButtonHiddenService.BillButtonNameEnum, String> swsKeyMap =
                ImmutableMap.of(BillButtonHiddenService.BillButtonNameEnum.SUBMIT, "tblsubmit",
                                BillButtonHiddenService.BillButtonNameEnum.MODIFY, "tblmodity",
                                BillButtonHiddenService.BillButtonNameEnum.UNSUBMIT, "tblunsubmit",
                                BillButtonHiddenService.BillButtonNameEnum.DELETE, "tbldelete");
        MD_BUTTON_KEY.put("wts_swshiftbill_mv", swsKeyMap);
        MD_BUTTON_KEY.put("wts_swshiftselfbil_mv", swsKeyMap);
    }
}
