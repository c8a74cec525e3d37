/*
 * Checks that UserLabelView, used as a ListView adapter, gives one row per label and writes each
 * label into the row's tab_name text. Passing the first row back as convertView for position 1
 * returns that same view with the new label, so rows are reused.
 */
package com.rensaren.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.rensaren.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserLabelViewTest {
    @Test
    public void oneRowPerLabel() {
        Context context = RuntimeEnvironment.getApplication();
        ListView list = new ListView(context);
        UserLabelView adapter = new UserLabelView(context, Arrays.asList("快充", "免费停车"));
        list.setAdapter(adapter);
        assertEquals(2, list.getCount());
        View row = adapter.getView(0, null, list);
        assertEquals("快充", ((TextView) row.findViewById(R.id.tab_name)).getText().toString());
        assertSame(row, adapter.getView(1, row, list));
        assertEquals("免费停车", ((TextView) row.findViewById(R.id.tab_name)).getText().toString());
    }
}
