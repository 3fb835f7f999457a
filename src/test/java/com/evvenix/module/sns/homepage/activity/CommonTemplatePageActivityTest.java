package com.evvenix.module.sns.homepage.activity;

import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.evvenix.module.sns.R;
import com.evvenix.attention.database.AttentionDao2;
import com.evvenix.testing.Backend;
import com.evvenix.testing.SignIn;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import standin.backend.BackendServer;

import static org.junit.Assert.assertEquals;

/**
 * Job M5: an esports home page, opened with the user_id its callers put in the intent, shows its
 * header and the tabs the server names for the account, each filled; following and unfollowing
 * go through the server and change the button and the count.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonTemplatePageActivityTest {

    private static BackendServer backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Test
    public void showsAnAccountsPageWithItsTabsAndFollowsIt() throws Exception {
        SignIn.as("13800000001", "123456");
        CommonTemplatePageActivity page = open("3002", "常规赛 第4周\n3\nRNG", "Uzi", "EDG 2:1 击败 RNG", "本周五杀合集");
        final View header = page.findViewById(R.id.match_main_app_bar);
        assertEquals("Royal Never Give Up&|4500人关注|LPL 人气战队。|关注|比赛|选手|资讯|视频|简介|",
                Backend.texts(header).replace('\n', '|'));

        page.findViewById(R.id.match_main_focus).performClick();
        shows(header, "4501人关注\nLPL 人气战队。\n已关注");
        page.findViewById(R.id.match_main_focus).performClick();
        shows(header, "4500人关注\nLPL 人气战队。\n关注");
        assertEquals(2, backend.hits("competition.subscribe"));

        // a competition's schedule phases and teams, a player's dynamics; the competition, followed
        // on the server but missing from this phone's records, shows as followed
        AttentionDao2.deleteByUserId("2001");
        CommonTemplatePageActivity competition = open("2001", "常规赛 第5周", "IG\n:\n已结束\nFPX", "IG vs FPX 精彩集锦", "FPX");
        shows(competition.findViewById(R.id.match_main_app_bar), "已关注");
        open("4002", "Uzi 谈伤病", "常规赛 第4周\n3\nRNG", "", "我会好好养伤，尽快回来。");
    }

    /** Opens the page of an account and waits for each tab, in order, to show its text. */
    private static CommonTemplatePageActivity open(String userId, String... filled) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonTemplatePageActivity.class);
        intent.putExtra("user_id", userId);
        CommonTemplatePageActivity page = Robolectric.buildActivity(CommonTemplatePageActivity.class, intent).setup().get();
        final ViewPager pager = (ViewPager) page.findViewById(R.id.match_main_viewpager);
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pager.getAdapter() != null;
            }
        });
        for (int i = 0; i < filled.length; i++) {
            pager.setCurrentItem(i);
            shows(((FragmentPagerAdapter) pager.getAdapter()).getItem(i).getView(), filled[i]);
        }
        return page;
    }

    private static void shows(final View view, final String text) throws Exception {
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return view != null && Backend.texts(view).contains(text);
            }
        });
    }
}
