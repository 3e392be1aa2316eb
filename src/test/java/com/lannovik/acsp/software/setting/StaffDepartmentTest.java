/*
 * Adds a department through the staff screen's add menu, picking its parent in the two-level
 * organization tree. It then checks the stored row and the department's place in the department
 * list. Finally, it checks that a repeat name under the same parent is refused with the server's
 * message.
 */
package com.lannovik.acsp.software.setting;

import android.widget.EditText;
import android.widget.ListView;

import com.lannovik.acsp.software.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StaffDepartmentTest extends StaffRunner {
	@Test
	public void addsDepartmentUnderAPickedParentAndListsTheTree() throws Exception {
		ActivityController<AddDepartmentActivity> c = Robolectric.buildActivity(AddDepartmentActivity.class,
				next(UserAddTest.menu(R.id.ll_menu_adddep))).setup();
		final AddDepartmentActivity a = c.get();
		assertTrue(texts(a).contains("示例单位"));
		// the parent: 研发部, picked in the tree
		a.findViewById(R.id.rl_depadd_superiorname).performClick();
		final UserOrganActivity organ = Robolectric.buildActivity(UserOrganActivity.class, next(a)).setup().get();
		final ListView l = (ListView) organ.findViewById(R.id.list_userorgan);
		assertTrue(settle(() -> row(l, "text", "示例单位") >= 0));
		// The top row's view holds a nested list of that organization's departments; a parent is
		// chosen by tapping the name area of its row there.
		ListView sub = (ListView) l.getAdapter().getView(row(l, "text", "示例单位"), null, l).findViewById(R.id.listview_useroragn);
		sub.getAdapter().getView(row(sub, "text", "研发部"), null, sub).findViewById(R.id.rl_userorgan_name).performClick();
		// Pausing and resuming the form lets it show the picked parent, which is checked next.
		c.pause().resume();
		assertTrue(texts(a).contains("研发部"));
		// The suffix of at most five digits keeps the name from clashing with rows left by earlier
		// runs.
		final String name = "测试组" + System.nanoTime() % 100000;
		((EditText) a.findViewById(R.id.text_depadd_name)).setText(name);
		((EditText) a.findViewById(R.id.text_depadd_enname)).setText("qa");
		a.findViewById(R.id.img_depadd_ok).performClick();
		assertTrue(settle(() -> a.isFinishing()));
		assertEquals("恭喜你,添加部门成功", lastToast());
		Map<String, Object> d = server().store().find("departments", "name", name);
		// 研发部 has id 2 in the seed data, so this is the picked parent.
		assertEquals("2", d.get("parentId"));
		// the department list opens and shows the new one inside 研发部
		final DepartmentListActivity list = Robolectric.buildActivity(DepartmentListActivity.class, next(a)).setup().get();
		assertTrue(settle(() -> texts(list).contains(name)));
		List<String> shown = texts(list);
		// The new department is listed after its parent 研发部 and before 销售部, the next department in
		// the same tree.
		assertTrue(shown.indexOf("研发部") < shown.indexOf(name) && shown.indexOf(name) < shown.indexOf("销售部"));
		// the same name twice under one parent is refused with the server's word
		AddDepartmentActivity again = Robolectric.buildActivity(AddDepartmentActivity.class).setup().get();
		// The form is built without an intent, so the parent id is set on its field directly.
		again.orgId = "2";
		((EditText) again.findViewById(R.id.text_depadd_name)).setText(name);
		again.findViewById(R.id.img_depadd_ok).performClick();
		assertTrue(settle(() -> "部门已存在".equals(lastToast())));
	}
}
