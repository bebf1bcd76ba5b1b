/*
 * Checks card message rules without a server: which commands Filter accepts under the
 * MessageOptions held in HHConfig, what CardParser builds for each command, and how the service
 * and drug card view models derive their buttons and state from isSuccess and the content JSON.
 */
package com.galmenix.android.sdk.module.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.galmenix.android.sdk.config.HHConfig;
import com.galmenix.android.sdk.config.MessageOptions;
import com.galmenix.android.sdk.config.SystemSenderInfo;
import com.galmenix.android.sdk.module.card.entity.CardAdapterEntity;
import com.galmenix.android.sdk.module.card.entity.CardMessageInfo;
import com.galmenix.android.sdk.module.card.viewModel.CommonListVM;
import com.galmenix.android.sdk.module.card.viewModel.DrugCard;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CardRulesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds a message as the server sends it; command, isSuccess and content are what the rules
     * read, while sender name and time are fixed filler.
     */
    private static CardMessageInfo card(long id, String command, int isSuccess, String content) {
        CardMessageInfo info = new CardMessageInfo();
        info.id = id;
        info.command = command;
        info.isSuccess = isSuccess;
        info.content = content;
        info.talkName = "医生";
        info.createTime = System.currentTimeMillis();
        return info;
    }

    private CardAdapterEntity parse(CardMessageInfo info) {
        // The id callback gets an empty lambda, since no check here looks at what it receives.
        return CardParser.parser(context, info, id -> {
        });
    }

    @After
    public void resetOptions() {
        // mMessageOptions is static, so it is cleared after each test to keep one test's options
        // from changing another's results.
        HHConfig.mMessageOptions = null;
    }

    @Test
    public void filterFollowsTheMessageOptionsAndKeepsOrder() {
        // With no options, summary and drug cards pass by default, the buy-service card doesn't,
        // and a null command is never a card.
        HHConfig.mMessageOptions = null;
        assertTrue(Filter.isCard("summaryByFam"));
        assertTrue(Filter.isCard("buyDrugInformation"));
        assertFalse(Filter.isCard("buyService"));
        assertFalse(Filter.isCard(null));

        MessageOptions options = new MessageOptions();
        options.isFilterSummary = true;
        options.isFilterMedicinal = true;
        options.enableBuyService = true;
        // Each of the three flags reverses its card's default.
        HHConfig.mMessageOptions = options;
        assertFalse(Filter.isCard("summaryByFam"));
        assertFalse(Filter.isCard("buyDrugInformation"));
        assertTrue(Filter.isCard("buyService"));

        // Filter drops the null entry and the unknown command but keeps order: of four entries,
        // ids 1 and 3 remain.
        List<CardMessageInfo> kept = Filter.filter(Arrays.asList(card(1, "hao", 0, "{}"), card(2, "unknown", 0, "{}"),
                null, card(3, "videoAdv", 0, "{}")));
        assertEquals(2, kept.size());
        assertEquals(1, kept.get(0).id);
        assertEquals(3, kept.get(1).id);
    }

    @Test
    public void parserMakesNoCardForUnknownOrMissingCommandsAndNamesTheSystemSender() {
        assertNull(parse(card(1, "unknown", 0, "{}")));
        assertNull(parse(card(2, null, 0, "{}")));
        // A video advert card is attributed to the system sender with item type 1002, while a
        // summary card keeps the message's own talkName.
        CardAdapterEntity video = parse(card(3, "videoAdv", 0, "{\"thumb\":\"t\",\"title\":\"v\",\"content\":\"c\"}"));
        assertEquals(SystemSenderInfo.NAME, video.getSenderInfo().name);
        assertEquals(1002, video.getItemType());
        assertEquals("医生", parse(card(4, "summaryByFam", 0, "{\"name\":\"n\"}")).getSenderInfo().name);
    }

    @Test
    public void serviceCardIsBookableOnlyWhileOpen() {
        // isSuccess 0 leaves the service card open and bookable with its default button and name;
        // isSuccess 1 disables it and shows the content's buttonAfterName.
        CommonListVM open = (CommonListVM) parse(card(1, "hao", 0, "{\"forwardUrl\":\"u?a=1\"}")).getCardVM();
        assertTrue(open.isEnable);
        assertEquals("立即预约", open.getBottomName());
        assertEquals("挂号绿通", open.getCardName());
        CommonListVM booked = (CommonListVM) parse(card(2, "hao", 1, "{\"title\":\"陪诊\",\"buttonAfterName\":\"已预约陪诊\"}")).getCardVM();
        assertFalse(booked.isEnable);
        assertEquals("已预约陪诊", booked.getBottomName());
    }

    @Test
    public void drugCardIsOrderedOnlyWithAnOrderIdAndAFailedOneOffersTheRealName() {
        // With isSuccess 1 the drug card is buyable only when its content has a drugOrderId.
        DrugCard ordered = (DrugCard) parse(card(1, "buyDrugInformation", 1, "{\"name\":\"a\",\"drugOrderId\":\"D1\"}")).getCardVM();
        assertEquals("查看订单", ordered.mCardBtnTitle);
        assertTrue(ordered.canBuy());
        DrugCard noOrder = (DrugCard) parse(card(2, "buyDrugInformation", 1, "{\"name\":\"a\"}")).getCardVM();
        assertEquals("立即购买", noOrder.mCardBtnTitle);
        assertFalse(noOrder.canBuy());

        // isSuccess -1 with isAuth false: not buyable, an rx item marks the card Rx, the system
        // tip gains a clickable real-name suffix, and the count shows as x, count, unit.
        DrugCard failed = (DrugCard) parse(card(3, "buyDrugInformation", -1,
                "{\"name\":\"a\",\"drugOrderId\":\"D3\",\"systemTips\":\"需要实名\",\"isAuth\":false,"
                        + "\"medicationList\":[{\"name\":\"药\",\"rx\":true,\"count\":2,\"unit\":\"盒\"}]}")).getCardVM();
        assertFalse(failed.canBuy());
        assertTrue(failed.isRx);
        assertEquals("需要实名 去实名", failed.systemTips.toString());
        assertNotNull(failed.mSystemClick);
        assertEquals("x2盒", failed.mDrugList.get(0).getCount());
    }
}
