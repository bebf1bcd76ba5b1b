/*
 * Decides which chat messages are rendered as cards and which are shown as coming from the system.
 * The supported-command list is rebuilt from HHConfig.mMessageOptions on every isCard call, so
 * option changes apply on the next check. filter keeps only the list entries whose command is in
 * that list.
 */
package com.galmenix.android.sdk.module.card;

import android.text.TextUtils;

import com.galmenix.android.sdk.config.HHConfig;
import com.galmenix.android.sdk.config.MessageOptions;
import com.galmenix.android.sdk.module.card.entity.CardMessageInfo;

import java.util.ArrayList;
import java.util.List;

final public class Filter {

    /**
     * With no options set, summary and drug cards are allowed and buyService is not. With options,
     * each of those three follows its own flag. Every remaining command is added regardless of
     * options.
     */
    private static List<String> getSupportCard() {
        List<String> supports = new ArrayList<>();
        MessageOptions options = HHConfig.mMessageOptions;
        if (options == null) {
            supports.add("summaryByFam");
            supports.add("buyDrugInformation");
        } else {
            if (!options.isFilterSummary) {
                supports.add("summaryByFam");
            }
            if (!options.isFilterMedicinal) {
                supports.add("buyDrugInformation");
            }
            if (options.enableBuyService) {
                supports.add("buyService");
            }
        }
        supports.add("videoAdv");
        supports.add("commandProductTips");

        supports.add("nurseReport");
        supports.add("nurseDetail");
        supports.add("haoForm");
        supports.add("appointmentExpertSuccess");
        supports.add("command_recomment_doctor");
        supports.add("psycholForm");
        supports.add("psycholFeedback");

        supports.add("hao");
        supports.add("hao_detail");
        supports.add("nurse_home");
        supports.add("nurse_home_detail");
        supports.add("fastchannel");
        supports.add("fastchannel_detail");
        supports.add("examineDetail");
        supports.add("operationDetail");
        supports.add("accompanyDetail");
        supports.add("haoAccompanyDetail");
        supports.add("hospitalizationAccompanyDetail");
        supports.add("haoAccompany");
        supports.add("hospitalizationAccompany");
        supports.add("coopOrderCommonDetail");
        supports.add("coopOrderCommon");

        supports.add("command_health_assessment_report");
        return supports;
    }

    /**
     * Never returns null. A null or empty input gives a new empty list, and kept entries stay in
     * input order.
     */
    static List<CardMessageInfo> filter(List<CardMessageInfo> list) {
        List<CardMessageInfo> data = new ArrayList<>();
        if (list == null || list.isEmpty()) {
            return data;
        }
        for (CardMessageInfo entity : list) {
            if (isFilter(entity)) {
                data.add(entity);
            }
        }
        return data;
    }

    /**
     * Both a null entity and a null command are rejected.
     */
    public static boolean isFilter(CardMessageInfo entity) {
        if (entity != null) {
            return isCard(entity.command);
        }
        return false;
    }

    public static boolean isCard(String command) {
        if (command != null) {
            return getSupportCard().contains(command);
        }
        return false;
    }

    /**
     * CardParser.getSenderInfo draws these three commands with the system sender name and icon.
     * TextUtils.equals returns false for a null command rather than throwing.
     */
    static boolean isSystemInfo(String command) {
        return TextUtils.equals("videoAdv", command) ||
                TextUtils.equals("commandProductTips", command)
                || TextUtils.equals("buyService", command);
    }

}
