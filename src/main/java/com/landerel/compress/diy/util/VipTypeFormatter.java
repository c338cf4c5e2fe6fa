/*
 * Converts between the VipGoodsModel product names and the codes "0", "1" and "2". For those three
 * names the two methods undo each other.
 */
package com.landerel.compress.diy.util;

import com.landerel.compress.diy.loginAndVip.model.VipGoodsModel;

/**
 * Maps VIP product names to the vipType codes the server stores, and back.
 */
public final class VipTypeFormatter {

    private VipTypeFormatter() {
    }

    public static String getVipTypeCode(String vipTypeName) {
        if (VipGoodsModel.FOREVER_VIP.equals(vipTypeName)) {
            return "0";
        } else if (VipGoodsModel.YEAR_VIP.equals(vipTypeName)) {
            return "1";
        } else if (VipGoodsModel.MONTH_VIP.equals(vipTypeName)) {
            return "2";
        }
        // Unknown names, null included, give an empty code.
        return "";
    }

    public static String format(String code) {
        if ("0".equals(code)) {
            return VipGoodsModel.FOREVER_VIP;
        } else if ("1".equals(code)) {
            return VipGoodsModel.YEAR_VIP;
        } else if ("2".equals(code)) {
            return VipGoodsModel.MONTH_VIP;
        }
        // Any other code, null included, is shown as the plain-user label.
        return "普通用户";
    }
}
