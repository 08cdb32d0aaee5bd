/*
 * Robolectric tests of the fund-publishing screen PublishMoney. Each test starts TestSupport and
 * logs in a fresh user, fills the form with the Forms helpers, and then checks either the message
 * returned by submit or refused. After a successful submit, the test reads the stored fund back
 * through Forms.newest, or counts stored funds through Forms.mine, to check what reached the
 * server. open builds the filled base form that every test but the last one extends.
 */
package com.garlalor.ygrz.publish;

import static com.garlalor.ygrz.publish.Forms.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;

import com.garlalor.ygrz.R;
import com.garlalor.ygrz.TestSupport;
import com.garlalor.ygrz.act.*;
import com.garlalor.ygrz.model.UserBean;

import org.json.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

/** Publishing a fund (PublishMoney). */
@RunWith(RobolectricTestRunner.class)
public class PublishMoneyTest {
	/**
	 * Set before each test and passed to Forms.newest and Forms.mine when a test reads stored
	 * funds back.
	 */
	UserBean user;

	@Before
	public void setUp() {
		TestSupport.start();
		user = TestSupport.registerAndLogin("3");
	}

	/** A new fund form with category, area, range and total filled. */
	static PublishMoney open(String category, String title) {
		// setup() moves the activity through create, start and resume, so its views exist before
		// the first click.
		PublishMoney a = Robolectric.buildActivity(PublishMoney.class).setup().get();
		// The fund form asks the category picker with type_1 equal to 1, while the project form in
		// PublishProjectTest sends 2.
		Intent req = pick(a, R.id.rl_lb, DialogSelect.class, category);
		assertEquals(1, req.getIntExtra("type_1", 0));
		type(a, R.id.et_title, title);
		// The area pick names the result keys "value" and "name", and the request must carry leave
		// equal to 1.
		req = pick(a, R.id.rl_dq, ChoiceAreaActivity.class, "广东 深圳", "value", "name");
		assertEquals(1, req.getIntExtra("leave", 0));
		// The first two amounts make up singlemoney: 100 and 500 are stored as "100-500", and 3000
		// is not part of that value.
		type(a, R.id.et_money1, "100");
		type(a, R.id.et_money2, "500");
		type(a, R.id.et_money3, "3000");
		return a;
	}

	@Test
	public void publishFundWithAttachment() throws Exception {
		PublishMoney a = open("债权", "债权投资基金");
		Intent req = pick(a, R.id.rl_lx, SelectTypeActivity.class, "房地产抵押融资,股票质押融资");
		assertEquals(1, req.getIntExtra("type", 0));
		req = pick(a, R.id.rl_hy, SelectIndustry.class, "房地产,金融");
		assertEquals(1, req.getIntExtra("buxian", 0));
		// Answering true here is stored as search_project "0"; PublishProjectTest answers false
		// and gets "1".
		answer(a, R.id.rl_wt, true);
		type(a, R.id.et_money_desc, "只投一线城市");
		attach(a, Forms.file("fund.pdf", "fund terms"));

		// A successful submit also finishes the activity, which the next assertion checks.
		assertEquals("资金发布成功", submit(a));
		assertTrue(a.isFinishing());
		JSONObject d = Forms.newest(user, true);
		assertEquals("房地产抵押融资,股票质押融资", d.getString("type"));
		assertEquals("房地产,金融", d.getString("industry"));
		assertEquals("100-500", d.getString("singlemoney"));
		assertEquals("0", d.getString("search_project"));
		assertEquals("fund.pdf", d.getJSONArray("files").getJSONObject(0).getString("name"));
	}

	@Test
	public void assetAcquisitionHasNoIndustry() throws Exception {
		PublishMoney a = open("股权", "收购基金");
		// An industry is picked first so the test can show it being dropped after the category
		// changes.
		pick(a, R.id.rl_hy, SelectIndustry.class, "医疗");
		pick(a, R.id.rl_lb, DialogSelect.class, "资产收购");
		// Switching to 资产收购 hides the industry row, and the type picked under the earlier category
		// no longer counts, so the form asks for a type again.
		assertEquals(View.GONE, a.findViewById(R.id.rl_hy).getVisibility());
		assertEquals("请选择投资类型", refused(a));
		pick(a, R.id.rl_lx, SelectTypeActivity.class, "房产物业");
		assertEquals("资金发布成功", submit(a));
		JSONObject d = Forms.newest(user, true);
		assertEquals("3", d.getString("category"));
		// The industry picked earlier is not sent; the stored value is an empty string.
		assertEquals("", d.getString("industry"));
	}

	@Test
	public void missingFieldShowsItsMessageAndSendsNothing() throws Exception {
		PublishMoney a = Robolectric.buildActivity(PublishMoney.class).setup().get();
		// Opening the type picker before a category only shows a toast.
		a.findViewById(R.id.rl_lx).performClick();
		assertEquals("请先选择资金类别", ShadowToast.getTextOfLatestToast());
		assertEquals("请输入标题", refused(a));
		a = open("股权", "缺行业");
		pick(a, R.id.rl_lx, SelectTypeActivity.class, "PE(成长期)");
		assertEquals("请选择投资行业", refused(a));
		pick(a, R.id.rl_hy, SelectIndustry.class, "不限");
		// Clearing the second amount is enough for the range check to refuse the form, although
		// the other two amounts are still filled.
		type(a, R.id.et_money2, "");
		assertEquals("请输入投资区间", refused(a));
		// None of the refused attempts stored a fund for this user.
		assertEquals(0, Forms.mine(user, true).length());
	}
}
