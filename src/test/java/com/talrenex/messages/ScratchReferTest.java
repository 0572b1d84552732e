package com.talrenex.messages;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.widget.*;
import android.view.View;

import com.talrenex.R;
import com.talrenex.ui.logs.EmailsDB;
import com.talrenex.ui.referfriend.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScratchReferTest {
	@Test public void flow() {
		EmailsDB db = new EmailsDB(RuntimeEnvironment.getApplication()).open();
		String[][] rows = {{"1","Ann Lee","ann@mail.example"},{"2","Bob Ray","bob@mail.example"},{"2","Bob Ray","bob.ray@work.example"}};
		for (String[] r : rows) { ContentValues cv = new ContentValues(); cv.put("_id", r[0]); cv.put("display_name", r[1]); cv.put("data1", r[2]); db.insertValues("email_ids", cv); }
		db.close();
		TellMyFriendsActivity a = Robolectric.buildActivity(TellMyFriendsActivity.class).setup().visible().get();
		shadowOf(Looper.getMainLooper()).idle();
		ExpandableListView list = a.findViewById(R.id.listview_myemails);
		System.out.println("groups " + list.getExpandableListAdapter().getGroupCount() + " children " + list.getChildCount());
		a.findViewById(R.id.selectall_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("after select all children " + list.getChildCount());
		for (int i = 0; i < list.getChildCount(); i++) { View v = list.getChildAt(i); TextView t = v.findViewById(R.id.email); CheckBox c = v.findViewById(R.id.check_item);
			System.out.println(i + " " + (t != null ? t.getText() + " " + c.isChecked() : ((TextView) v.findViewById(R.id.emailids)).getText())); }
		a.findViewById(R.id.invite_btn).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		System.out.println("next " + next);
		RecommendActivity r = Robolectric.buildActivity(RecommendActivity.class, next).setup().get();
		System.out.println("bcc " + ((EditText) r.findViewById(R.id.bcc_addr)).getText() + " subj " + ((TextView) r.findViewById(R.id.main_subject)).getText());
		r.findViewById(R.id.send_btn).performClick();
		Intent chooser = shadowOf(r).getNextStartedActivity();
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		System.out.println("mail " + java.util.Arrays.toString(mail.getStringArrayExtra(Intent.EXTRA_BCC)));
	}
}
