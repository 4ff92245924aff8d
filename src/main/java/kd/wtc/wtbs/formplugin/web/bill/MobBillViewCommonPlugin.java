package kd.wtc.wtbs.formplugin.web.bill;

import kd.bos.bill.AbstractMobBillPlugIn;

/**
 * @Description 移动查看页面
 */
public final class MobBillViewCommonPlugin extends AbstractMobBillPlugIn {


}
