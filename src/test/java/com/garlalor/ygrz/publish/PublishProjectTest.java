/*
 * Robolectric tests of PublishProjectActivity on its debt, equity and asset-transfer paths, plus
 * the file chooser it uses for attachments. Each test picks a category with open, which shows that
 * category's group of fields, then picks a type, which can reveal more rows. The test fills those
 * rows with the Forms helpers and submits. The stored project is then read back with Forms.newest,
 * or counted with Forms.mine, to check which field each input lands in. Refusals are checked in
 * the order the form validates them.
 */
package com.garlalor.ygrz.publish;

import static com.garlalor.ygrz.publish.Forms.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import com.garlalor.ygrz.R;
import com.garlalor.ygrz.TestSupport;
import com.garlalor.ygrz.act.*;
import com.garlalor.ygrz.model.UserBean;

import java.io.File;

import org.json.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;
import org.robolectric.Shadows;

/** Publishing a project (PublishProjectActivity) on each of its paths. */
@RunWith(RobolectricTestRunner.class)
public class PublishProjectTest {
	/**
	 * Set before each test; refusedUploadKeepsTheForm logs in a second user after this one.
	 */
	UserBean user;

	@Before
	public void setUp() {
		TestSupport.start();
		user = TestSupport.registerAndLogin("1");
	}

	/** A new publish form with the category picked. */
	static PublishProjectActivity open(String category) {
		PublishProjectActivity a = Robolectric.buildActivity(PublishProjectActivity.class).setup().get();
		Intent req = pick(a, R.id.rl_lb, DialogSelect.class, category);
		// The project form asks the category picker with type_1 equal to 2.
		assertEquals(2, req.getIntExtra("type_1", 0));
		return a;
	}

	/** The debt terms shared by every debt type. */
	static void debtTerms(PublishProjectActivity a) {
		// Amount, term and rate are required on all three debt types that the tests cover, so they
		// are filled once here.
		type(a, R.id.et_rzje1, "500");
		type(a, R.id.et_qx1, "12");
		type(a, R.id.et_lilv1, "8");
	}

	@Test
	public void debtOfOtherTypeWithAttachment() throws Exception {
		PublishProjectActivity a = open("债权");
		// Choosing 债权 shows the debt group, which contains the type picker clicked next.
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_zq_pt2).getVisibility());
		pick(a, R.id.rl_zq_pt_lx, DialogSelect.class, "股票质押融资");
		type(a, R.id.et_proj_name, "股票质押融资项目");
		pick(a, R.id.rl_hy1, SelectIndustry.class, "房地产");
		// The industry 房地产 on this type reveals the two qualification fields filled next.
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_pt_kfs1).getVisibility());
		type(a, R.id.et_pt_zz, "一级");
		type(a, R.id.et_pt_mgszz, "二级");
		area(a, R.id.rl_szd1, "广东 深圳");
		type(a, R.id.et_rz_name1, "甲公司");
		debtTerms(a);
		answer(a, R.id.rl_wt1, true);
		attach(a, Forms.file("plan.pdf", "business plan"));
		assertEquals("项目发布成功", submit(a));
		assertTrue(a.isFinishing());
		JSONObject d = Forms.newest(user, false);
		assertEquals("1", d.getString("category"));
		// The developer qualification typed into et_pt_zz is stored as aptitude.
		assertEquals("一级", d.getString("aptitude"));
		assertEquals("0", d.getString("search_project"));
		assertEquals("plan.pdf", d.getJSONArray("files").getJSONObject(0).getString("name"));
		// published items are open to everybody's search
		JSONArray all = ((JSONObject) Forms.api("search_project_list", "item", "0", "uid", "")).getJSONArray("item");
		assertEquals(d.getString("id"), all.getJSONObject(0).getString("id"));
	}

	@Test
	public void debtPppPicksItsIndustry() throws Exception {
		PublishProjectActivity a = open("债权");
		pick(a, R.id.rl_zq_pt_lx, DialogSelect.class, "政府平台融资(PPP)");
		// The PPP type swaps in its own group, which has a separate industry, area and name.
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_zq_zf2).getVisibility());
		type(a, R.id.et_proj_name, "PPP项目");
		pick(a, R.id.rl_zf_hy, SelectIndustry.class, "交通");
		type(a, R.id.et_rz_pj, "AA");
		type(a, R.id.et_rz_zszf, "市级");
		area(a, R.id.rl_zf_szd, "湖北 武汉");
		type(a, R.id.et_zf_name, "城投公司");
		debtTerms(a);

		assertEquals("项目发布成功", submit(a));
		JSONObject d = Forms.newest(user, false);
		assertEquals("交通", d.getString("industry"));
		assertEquals("市级", d.getString("belong_gov"));
	}

	@Test
	public void debtMortgageOfRealEstateNeedsQualifications() throws Exception {
		PublishProjectActivity a = open("债权");
		pick(a, R.id.rl_zq_pt_lx, DialogSelect.class, "房地产抵押融资");
		// The mortgage type shows its own group, and picking 房地产 as its industry then reveals the
		// ll_kfs_zz1 qualification fields.
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_zq_kfs2).getVisibility());
		type(a, R.id.et_proj_name, "抵押项目");
		pick(a, R.id.rl_kfs_hy, SelectIndustry.class, "房地产");
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_kfs_zz1).getVisibility());
		area(a, R.id.rl_kfs_szd, "北京");
		type(a, R.id.et_kfs_name, "乙地产");
		debtTerms(a);
		// With everything else filled, validation reaches the two qualifications one at a time:
		// first the borrower's, then the parent company's.
		assertEquals("请输入融资方开发资质", refused(a));
		type(a, R.id.et_kfs_zz, "一级");
		assertEquals("请输入母公司开发资质", refused(a));
		type(a, R.id.et_kfs_mgszz, "一级");

		assertEquals("项目发布成功", submit(a));
		assertEquals("一级", Forms.newest(user, false).getString("parentaptitude"));
	}

	@Test
	public void equityOldSharesAndNewShares() throws Exception {
		PublishProjectActivity a = open("股权");
		Intent req = pick(a, R.id.rl_gq_lx, DialogSelect.class, "PE(成长期)");
		// The equity type picker is asked with type 3; assetTransfer expects 4.
		assertEquals(3, req.getIntExtra("type", 0));
		pick(a, R.id.rl_gq_xz, DialogSelect.class, "老股转让");
		// 老股转让 renames the name label to the transferor and shows the target-company row; 新股增发
		// below relabels it to the borrower and hides that row.
		assertEquals("转让人名称", text(a, R.id.tv_zr_name));
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_gq_bdqy).getVisibility());
		type(a, R.id.et_proj_name, "老股转让项目");
		type(a, R.id.et_zr_name, "张三");
		type(a, R.id.et_gq_zrr, "丙科技");
		pick(a, R.id.rl_gq_hy, SelectIndustry.class, "互联网");
		area(a, R.id.rl_gq_szd, "上海");
		type(a, R.id.et_rzje_gq, "300");
		type(a, R.id.et_gq_crbl, "10");
		answer(a, R.id.rl_wt_gq, false);
		assertEquals("项目发布成功", submit(a));
		JSONObject d = Forms.newest(user, false);
		assertEquals("老股转让", d.getString("character"));
		// On the old-share path the target company from et_gq_zrr is stored as username, while
		// et_zr_name holds the transferor.
		assertEquals("丙科技", d.getString("username"));
		// Answering false is stored as search_project "1".
		assertEquals("1", d.getString("search_project"));

		a = open("股权");
		pick(a, R.id.rl_gq_lx, DialogSelect.class, "VC(初创期)");
		pick(a, R.id.rl_gq_xz, DialogSelect.class, "新股增发");
		assertEquals("融资方名称", text(a, R.id.tv_zr_name));
		assertEquals(View.GONE, a.findViewById(R.id.ll_gq_bdqy).getVisibility());
		type(a, R.id.et_proj_name, "增发项目");
		type(a, R.id.et_zr_name, "丁科技");
		pick(a, R.id.rl_gq_hy, SelectIndustry.class, "医疗");
		area(a, R.id.rl_gq_szd, "杭州");
		type(a, R.id.et_rzje_gq, "800");
		assertEquals("项目发布成功", submit(a));
		// On the new-share path et_zr_name is stored as company.
		assertEquals("丁科技", Forms.newest(user, false).getString("company"));
	}

	@Test
	public void assetTransfer() throws Exception {
		PublishProjectActivity a = open("资产转让");
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_zczr3).getVisibility());
		Intent req = pick(a, R.id.rl_zczr_lx, DialogSelect.class, "房产物业");
		assertEquals(4, req.getIntExtra("type", 0));
		type(a, R.id.et_proj_name, "写字楼转让");
		type(a, R.id.et_zczr_name, "戊公司");
		area(a, R.id.rl_zczr_szd, "广州");
		type(a, R.id.et_zr_money, "2000");
		type(a, R.id.et_zr_value, "2500");
		answer(a, R.id.rl_wt_zr, true);
		assertEquals("项目发布成功", submit(a));
		JSONObject d = Forms.newest(user, false);
		assertEquals("戊公司", d.getString("company"));
		// The value typed into et_zr_value is stored as good_money.
		assertEquals("2500", d.getString("good_money"));
	}

	@Test
	public void fileIsChosenInSystemFileList() throws Exception {
		// The file list reads external storage, so the state is set to mounted and a docs folder
		// with one file is created before the activity is built.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File dir = new File(Environment.getExternalStorageDirectory(), "docs");
		dir.mkdirs();
		File f = new File(dir, "report.doc");
		f.createNewFile();
		SystemFileList s = Robolectric.buildActivity(SystemFileList.class).setup().get();
		ListView lv = (ListView) s.findViewById(R.id.lv_filelist);
		int docs = indexOf(lv, "docs");
		// The first click opens the docs folder, and the second is looked up again because the
		// list now shows that folder's contents.
		lv.performItemClick(null, docs, 0);
		lv.performItemClick(null, indexOf(lv, "report.doc"), 0);
		// Choosing a file ends the list with result code 1 and the absolute path under the extra
		// filePath.
		assertEquals(1, Shadows.shadowOf(s).getResultCode());
		assertEquals(f.getAbsolutePath(), Shadows.shadowOf(s).getResultIntent().getStringExtra("filePath"));
	}

	/**
	 * Finds a row by the fileName key of the adapter's map items, and fails the test if no row
	 * matches.
	 */
	static int indexOf(ListView lv, String name) {
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			if (name.equals(((java.util.Map) lv.getAdapter().getItem(i)).get("fileName")))
				return i;
		throw new AssertionError(name + " not listed");
	}

	@Test
	public void missingFieldShowsItsMessageAndSendsNothing() throws Exception {
		PublishProjectActivity a = open("债权");
		// The title is checked before the type, and the type before the industry.
		assertEquals("请输入标题", refused(a));
		type(a, R.id.et_proj_name, "缺字段");
		assertEquals("请选择项目类型", refused(a));
		pick(a, R.id.rl_zq_pt_lx, DialogSelect.class, "政府平台融资(PPP)");
		assertEquals("请选择行业", refused(a));

		a = open("股权");
		pick(a, R.id.rl_gq_lx, DialogSelect.class, "股票");
		// On the equity path the share nature is checked before the title, so an empty title does
		// not hide this message.
		assertEquals("请选择股权性质", refused(a));
		pick(a, R.id.rl_gq_xz, DialogSelect.class, "老股转让");
		type(a, R.id.et_proj_name, "缺标的企业");
		type(a, R.id.et_zr_name, "张三");
		assertEquals("请输入标的企业", refused(a));

		// No refusal closed the form, and no project was stored for this user.
		assertFalse(a.isFinishing());
		assertEquals(0, Forms.mine(user, false).length());
	}

	@Test
	public void refusedUploadKeepsTheForm() throws Exception {
		// A second user is logged in, and this later login is the one the publish runs under; the
		// upload is refused with 项目发布失败.
		TestSupport.registerAndLogin("3"); // investors publish funds, not projects
		PublishProjectActivity a = open("资产转让");
		pick(a, R.id.rl_zczr_lx, DialogSelect.class, "票据贴现");
		type(a, R.id.et_proj_name, "投资人的项目");
		type(a, R.id.et_zczr_name, "庚");
		area(a, R.id.rl_zczr_szd, "天津");
		type(a, R.id.et_zr_money, "10");
		type(a, R.id.et_zr_value, "12");
		assertEquals("项目发布失败", submit(a));
		// A failed upload leaves the activity open, so the input is kept.
		assertFalse(a.isFinishing());
	}
}
