/*
 * Turns chat card messages into view models for a card list. parser hands each message to
 * CardFactory.create, which switches on the message command and calls one private builder. Each
 * builder deserializes the message's JSON content with Gson into one of the nested holder classes
 * and fills a view model from it, adding fallback titles, button labels and click handlers. parser
 * then wraps the model in a CardAdapterEntity with sender, formatted time and id. Filter decides
 * which commands are admitted and which are shown as system messages.
 */
package com.galmenix.android.sdk.module.card;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.galmenix.android.sdk.R;
import com.galmenix.android.sdk.base.utils.HHDateUtils;
import com.galmenix.android.sdk.config.SystemSenderInfo;
import com.galmenix.android.sdk.module.SDKRoute;
import com.galmenix.android.sdk.model.HHDoctorInfo;
import com.galmenix.android.sdk.module.card.entity.CardAdapterEntity;
import com.galmenix.android.sdk.module.card.entity.CardMessageInfo;
import com.galmenix.android.sdk.module.card.entity.CardSenderInfo;
import com.galmenix.android.sdk.module.card.entity.Medication;
import com.galmenix.android.sdk.module.card.viewModel.BuyServiceVM;
import com.galmenix.android.sdk.module.card.viewModel.CommonListVM;
import com.galmenix.android.sdk.module.card.viewModel.DrugCard;
import com.galmenix.android.sdk.module.card.viewModel.ExpertDateVM;
import com.galmenix.android.sdk.module.card.viewModel.ExpertInfoVM;
import com.galmenix.android.sdk.module.card.viewModel.HealthReportCardVM;
import com.galmenix.android.sdk.module.card.viewModel.ICardViewModel;
import com.galmenix.android.sdk.module.card.viewModel.ProductRight;
import com.galmenix.android.sdk.module.card.viewModel.SummaryCard;
import com.galmenix.android.sdk.module.card.viewModel.ThirdService;
import com.galmenix.android.sdk.module.card.viewModel.VideoCard;
import com.galmenix.android.sdk.module.card.viewModel.VipSuccessCard;
import com.galmenix.android.sdk.module.medical.OrderUrls;
import com.galmenix.android.sdk.module.video.player.HHVideoAct;
import com.orhanobut.logger.Logger;

import java.io.Serializable;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class CardParser {

    /**
     * Returns null in two cases: the command has no case in CardFactory.create, or any exception
     * is thrown while building, such as from malformed content JSON or a null command reaching the
     * string switch. The exception is only logged and never rethrown. The message id is copied
     * onto both the view model and the entity, and the delete listener is attached to the view
     * model.
     */
    public static CardAdapterEntity parser(Context context, CardMessageInfo info, ICardViewModel.CardDelListener listener) {
        try {
            ICardViewModel vm = CardFactory.create(context, info);
            if (vm != null) {
                vm.setMegId(info.id);
                vm.setDelListener(listener);
                CardAdapterEntity entity = new CardAdapterEntity(vm);
                CardSenderInfo senderInfo = getSenderInfo(info);
                entity.setSenderInfo(senderInfo);
                entity.setTime(TimeUtils.getTimeShowString(info.createTime, false));
                entity.setId(info.id);
                return entity;
            }
        } catch (Exception e) {
            Logger.e("CardParser error:" + e.getLocalizedMessage());
        }
        return null;
    }

    /**
     * Commands that Filter.isSystemInfo accepts get the fixed system name and icon, and every
     * other command shows the talk name and picture carried by the message itself.
     */
    private static CardSenderInfo getSenderInfo(CardMessageInfo info) {
        boolean isSystem = Filter.isSystemInfo(info.command);
        if (isSystem) {
            return new CardSenderInfo(SystemSenderInfo.NAME, SystemSenderInfo.ICON);
        }
        return new CardSenderInfo(info.talkName, info.talkUserPic);
    }

    private static HealthReportCardVM createHealthReportCard(CardMessageInfo info) {
        HealthReportJson json = new Gson().fromJson(info.content, HealthReportJson.class);
        return new HealthReportCardVM(json);
    }

    /**
     * Builds the booking-style card shared by six commands. The card is enabled only while
     * isSuccess is 0, and any other value shows the after-booking label. An empty title or button
     * name falls back to a fixed default string.
     */
    private static CommonListVM createNewServiceCard(Context context, CardMessageInfo entity) {
        NewServiceJson json = new Gson().fromJson(entity.content, NewServiceJson.class);
        String title = json.title;
        title = TextUtils.isEmpty(title) ? "挂号绿通" : title;
        CommonListVM vm = new CommonListVM(context, title);
        vm.addAllContent(json.contentList);
        vm.patientUserToken = json.realPatientUserToken;
        // getRequestUrl appends the patient token and the URL-encoded title to forwardUrl before
        // the listener is attached.
        vm.addClickListener(json.getRequestUrl(), false);
        vm.isEnable = entity.isSuccess == 0;
        vm.setIsLinkServer(json.isLinkServer);
        if (vm.isEnable) {
            String name = !TextUtils.isEmpty(json.buttonBeforeName) ? json.buttonBeforeName : "立即预约";
            vm.setBottomName(name);
        } else {
            String name = !TextUtils.isEmpty(json.buttonAfterName) ? json.buttonAfterName : "已预约";
            vm.setBottomName(name);
        }
        return vm;
    }

    /**
     * When textList is present and non-empty, its lines are shown as they are. Otherwise two lines
     * are built from name and createTime. Unlike thirdService, the title is taken from the JSON
     * rather than from the caller.
     */
    private static ThirdService createServiceResultCard(Context context, CardMessageInfo entity) {
        ThirdServiceJson json = new Gson().fromJson(entity.content, ThirdServiceJson.class);
        ThirdService service = new ThirdService(json.title);
        service.setMegId(entity.id);
        service.setIsLinkServer(json.isLinkServer);
        if(json.textList != null && !json.textList.isEmpty()){
            service.addAllContent(json.textList);
        }else {
            service.addContent("预约人   " + json.name);
            service.addContent("提交时间   " + json.createTime);
        }
        service.addClickListener(context, json.forwardUrl, false);
        return service;
    }

    private static BuyServiceVM getBuyServiceInfo(Context context, CardMessageInfo entity) {
        BuyService info = new Gson().fromJson(entity.content, BuyService.class);
        return new BuyServiceVM(context, info.title, info.price);
    }

    private static ExpertInfoVM getExpertInfo(Context context, CardMessageInfo entity) {
        RecommendExpert expert = new Gson().fromJson(entity.content, RecommendExpert.class);
        return new ExpertInfoVM(context, expert.doctor);
    }

    /**
     * Formats the appointment time and the doctor's name into resource strings, and keeps orderId
     * for the card.
     */
    private static ExpertDateVM getExpertDate(Context context, CardMessageInfo entity) {
        ExpertDateJson json = new Gson().fromJson(entity.content, ExpertDateJson.class);
        String date = context.getString(R.string.hh_card_expert_date_time, HHDateUtils.formatTime(json.time));
        String expertStr = context.getString(R.string.hh_card_expert_date_name, json.doctor.name);
        return new ExpertDateVM(date, expertStr, json.orderId);
    }

    /**
     * Shared by haoForm and the two nurse commands. The caller supplies the title, and isDrop is
     * passed unchanged to the click listener: the nurse cards pass true and haoForm passes false.
     */
    private static ThirdService thirdService(Context context, CardMessageInfo entity, String title, boolean isDrop) {
        ThirdServiceJson json = new Gson().fromJson(entity.content, ThirdServiceJson.class);
        ThirdService service = new ThirdService(title);
        service.addContent("患者姓名   " + json.name);
        service.addContent("服务提供   " + json.factory);
        service.addClickListener(context, json.forwardUrl, isDrop);
        return service;
    }

    /**
     * The counselor name is doctor.name when a doctor object is present, and otherwise falls back
     * to expertName. The button label comes from the caller.
     */
    private static ThirdService psycholService(Context context, CardMessageInfo entity, String title, String name) {
        PsycholService json = new Gson().fromJson(entity.content, PsycholService.class);
        ThirdService service = new ThirdService(title);
        service.setBottomName(name);
        String exName = json.doctor != null ? json.doctor.name : json.expertName;
        service.addContent("咨询人   " + json.userName);
        service.addContent("咨询师   " + exName);
        service.addClickListener(context, json.url, false);
        return service;
    }

    /**
     * An empty orderId marks the summary as a doctor video consult and a non-empty one as an
     * expert consult. That choice only matters for the fallback title, used when json.title is
     * empty. The click opens the medical record detail page in the SDK browser, built from the
     * patient UUID and the record id.
     */
    private static SummaryCard summaryVM(Context context, CardMessageInfo entity) {
        SummaryJson json = new Gson().fromJson(entity.content, SummaryJson.class);
        boolean isVideo = TextUtils.isEmpty(json.orderId);
        SummaryCard vm = new SummaryCard();
        vm.mName = json.name;
        vm.mOrderId = json.orderId;
        vm.mTime = HHDateUtils.formatTime(entity.createTime);
        if (TextUtils.isEmpty(json.title)) {
            vm.mTitle = isVideo ? "医生视频咨询总结" : "专家视频咨询总结";
        } else {
            vm.mTitle = json.title;
        }
        vm.mMedicId = json.medicRecordId;
        vm.mPatientUUID = entity.patientUuid;
        vm.mClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = OrderUrls.getMedicDetailUrl(entity.patientUuid, json.medicRecordId);
                SDKRoute.browser(context, url);
            }
        };
        return vm;
    }

    /**
     * Builds the medication card. isRx becomes true if any listed medication has rx set, and a
     * null medicationList leaves the list empty. The card counts as ordered only when isSuccess is
     * 1 and drugOrderId is non-empty. For example, isSuccess 1 with an empty drugOrderId still
     * shows the buy button.
     */
    private static DrugCard drugVM(Context context, CardMessageInfo entity) {
        DrugJson json = new Gson().fromJson(entity.content, DrugJson.class);
        List<DrugCard.DrugInfo> list = new ArrayList<>();
        boolean isRx = false;
        if (json.medicationList != null) {
            for (Medication medication : json.medicationList) {
                if (medication.rx) isRx = true;
                DrugCard.DrugInfo i = new DrugCard.DrugInfo(
                        medication.namePro(),
                        medication.getCountStr(),
                        medication.getRemark(),
                        medication.rx
                );
                list.add(i);
            }
        }
        String drugOrderId = json.drugOrderId;
        boolean isOrder = entity.isSuccess == 1;
        if (TextUtils.isEmpty(drugOrderId)) {
            isOrder = false;
        }
        DrugCard vm = new DrugCard(context, json.name, list, isOrder, drugOrderId);
        vm.tips = json.tips;
        vm.isRx = isRx;
        vm.mJson = json;
        vm.messageId = entity.id;
        vm.isO20 = json.isO2O();
        // Ordered cards replace both the button title and the tips with fixed resource strings, so
        // the json.tips set above is overwritten.
        if (isOrder) {
            vm.mCardBtnTitle = context.getString(R.string.hp_card_drug_but_btn_order);
            vm.tips = context.getString(R.string.hp_drug_buy_success_tips);
        } else {
            if (TextUtils.isEmpty(json.buttonName)) {
                vm.mCardBtnTitle = context.getString(R.string.hp_card_drug_buy_btn);
            } else {
                vm.mCardBtnTitle = json.buttonName;
            }
            // A negative isSuccess marks the card as failed. Bottom tips show only when systemTips
            // is non-empty. A missing real-name auth is checked before a missing examination
            // upload, so at most one clickable suffix is added. When both checks pass, the tips
            // stay plain text with no click handler.
            if (entity.isSuccess < 0) {
                vm.isFail = true;
                if (!TextUtils.isEmpty(json.systemTips)) {
                    vm.showBottomTips = true;
                    vm.systemTips = new SpannableString(json.systemTips);
                    if (!json.isAuth) {
                        String tips = context.getString(R.string.hh_drug_card_real_name_tips);
                        vm.systemTips = createClickTipsStr(context, json.systemTips, tips);
                        vm.mSystemClick = new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                vm.doRealName();
                            }
                        };
                    } else if (!json.isUploadExamination) {
                        String sampleStr = context.getString(R.string.hh_card_drug_rx_sample);
                        vm.systemTips = createClickTipsStr(context, json.systemTips, sampleStr);
                        vm.mSystemClick = new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                vm.sample();
                            }
                        };
                    }
                }
            }
        }
        // initContentClick receives the raw isSuccess value, not the derived isOrder.
        vm.mPatientUUID = entity.patientUuid;
        vm.initContentClick(context, json, entity.isSuccess);
        return vm;
    }

    /**
     * Joins the tips and the action text with one space, then colors everything from that space to
     * the end in blue. For tips "abc" and action "xy", the text is "abc xy" with length 6, and the
     * span covers indices 3 to 6, which is " xy". The start offset is tipsLen, so the tips text
     * itself never takes the color.
     */
    private static SpannableString createClickTipsStr(Context context, String tips, String sampleStr) {
        String msg = tips + " " + sampleStr;
        int tipsLen = tips.length();
        int end = msg.length();
        SpannableString span = new SpannableString(msg);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.hp_sdk_blue));
        span.setSpan(colorSpan, tipsLen + 0, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return span;
    }

    /**
     * json.content is used both as the card's text and as the source handed to the player when the
     * card is clicked.
     */
    private static VideoCard cardVideoVM(Context context, CardMessageInfo entity) {
        VideoJson json = new Gson().fromJson(entity.content, VideoJson.class);
        VideoCard card = new VideoCard(json.thumb, json.title, json.content);
        card.mOnClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HHVideoAct.startPlay(context, json.content, true);
            }
        };
        return card;
    }

    /**
     * Passes the content lines, expiry tips and rights list straight through to VipSuccessCard.
     */
    private static VipSuccessCard productSuccess(CardMessageInfo entity) {
        ProductSuccess s = new Gson().fromJson(entity.content, ProductSuccess.class);
        return new VipSuccessCard(s.content, s.expireTips, s.productRightsList);
    }

    /**
     * Maps a command to its builder. Any command not listed in the switch returns null, and parser
     * turns that null into no entity. Every command that Filter can admit has a case here.
     */
    public static class CardFactory {
        static ICardViewModel create(Context context, CardMessageInfo entity) {
            String command = entity.command;
            switch (command) {
                case "hao":
                case "fastchannel":
                case "haoAccompany":
                case "nurse_home":
                case "hospitalizationAccompany":
                case "coopOrderCommon": {
                    return CardParser.createNewServiceCard(context, entity);
                }
                case "haoForm":
                    return CardParser.thirdService(context, entity, "挂号", false);
                case "command_recomment_doctor": {
                    return CardParser.getExpertInfo(context, entity);
                }
                case "videoAdv": {
                    return CardParser.cardVideoVM(context, entity);
                }
                case "appointmentExpertSuccess": {
                    return CardParser.getExpertDate(context, entity);
                }
                case "examineDetail":
                case "operationDetail":
                case "coopOrderCommonDetail":
                case "hospitalizationAccompanyDetail":
                case "hao_detail":
                case "nurse_home_detail":
                case "fastchannel_detail":
                case "haoAccompanyDetail":
                case "accompanyDetail": {
                    return CardParser.createServiceResultCard(context, entity);
                }
                case "buyService": {
                    return CardParser.getBuyServiceInfo(context, entity);
                }
                case "nurseReport":
                    return CardParser.thirdService(context, entity, "护理报告", true);
                case "nurseDetail":
                    return CardParser.thirdService(context, entity, "护理详情", true);
                case "buyDrugInformation": {
                    return CardParser.drugVM(context, entity);
                }
                case "psycholForm": {
                    return CardParser.psycholService(context, entity, "心理咨询申请", "立即申请");
                }
                case "psycholFeedback": {
                    return CardParser.psycholService(context, entity, "心理咨询评价", "评价");
                }
                case "summaryByFam": {
                    return CardParser.summaryVM(context, entity);
                }
                case "command_health_assessment_report": {
                    return CardParser.createHealthReportCard(entity);
                }
                case "commandProductTips": {
                    return CardParser.productSuccess(entity);
                }
                default:
                    return null;
            }
        }
    }

    private static class VideoJson implements Serializable {
        // 图片链接
        String thumb;
        String content;
        // 标题
        String title;
    }

    /**
     * getExpertDate reads only doctor, time and orderId from this holder.
     */
    private static class ExpertDateJson implements Serializable {
        long medicRecordId;
        float price;
        HHDoctorInfo doctor;
        long time;
        String orderId;
    }


    /**
     * Stored on the drug card as mJson. Fields absent from the JSON keep the defaults set here, so
     * isAuth stays true and drugSourceType stays -1 unless the content sets them.
     */
    public static class DrugJson implements Serializable {
        public String medicRecordId;
        public int drugCount;
        public boolean isTempUser;
        public String source;

        String name;
        public boolean isHaveRx;
        public List<Medication> medicationList;
        public String cartUrl;
        public String drugOrderId;
        String systemTips;
        String tips;
        String buttonName;
        public boolean isUploadExamination;
        //是否实名
        public boolean isAuth = true;
        // 当前购药方式，默认-1
        public int drugSourceType = -1;

        /**
         * Only drugSourceType 1 counts as O2O. The default -1 and every other value return false.
         */
        public boolean isO2O() {
            return drugSourceType == 1;
        }
    }

    private static class RecommendExpert implements Serializable {
        HHDoctorInfo doctor;
        String orderId;
    }

    private static class ProductSuccess implements Serializable {
        List<String> content;
        String expireTips;
        List<ProductRight> productRightsList;
    }

    /**
     * medicRecordId feeds the detail URL, while orderId only chooses the fallback title.
     */
    private static class SummaryJson implements Serializable {
        long medicRecordId;
        String title;
        String orderId;
        String name;
    }

    private static class BuyService implements Serializable {
        String title;
        String price;
    }

    private static class NewServiceJson implements Serializable {
        List<String> contentList;
        String title;
        String buttonBeforeName;
        String buttonAfterName;
        String realPatientUserToken;
        String forwardUrl;
        boolean isLinkServer = false;

        /**
         * Appends realPatientUserToken and the UTF-8 URL-encoded title to forwardUrl, always using
         * '&' as the separator. An empty or null title is first replaced by an empty string, which
         * also rewrites the title field. If encoding throws, the title parameter is dropped and
         * only the token is appended.
         */
        String getRequestUrl() {
            try {
                if (TextUtils.isEmpty(title)) {
                    title = "";
                }
                String s = forwardUrl + "&realPatientUserToken=" + realPatientUserToken + "&title="
                        + URLEncoder.encode(title, "UTF-8") ;
                return s;
            } catch (Exception e) {
                Logger.e("getRequestUrl error:" + e.getMessage());
                String s = forwardUrl + "&realPatientUserToken=" + realPatientUserToken;
                return s;
            }
        }
    }

    private static class PsycholService implements Serializable {
        String url;
        HHDoctorInfo doctor;
        String userName;
        String title;
        String expertName;
    }

    /**
     * Read by both createServiceResultCard and thirdService. The first uses title, textList, name,
     * createTime, forwardUrl and isLinkServer; the second uses only name, factory and forwardUrl.
     */
    private static class ThirdServiceJson implements Serializable {
        String name;
        String createTime;
        String factory;
        String title;
        List<String> textList;
        String forwardUrl;
        boolean isLinkServer = false;
    }

    /**
     * Handed whole to HealthReportCardVM without any field being read here.
     */
    public static class HealthReportJson implements Serializable {
        public String patientName;
        public String title;
        public String url;
        public String createTime;
    }
}
