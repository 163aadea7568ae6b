/*
 * Calls AssignmentsCustomAdapter's getView directly on a ListView and checks the row text, the
 * slide-in animation each row gets, and reuse of a passed-in row. Row numbers come from the
 * position, not from the model's first value, so 7 and 9 still show as 1 and 2. Moving down the
 * list slides rows in from below; moving back up slides them from above.
 */
package brabeza.assignments;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import in.co.msbv.www.brabeza.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class AssignmentsCustomAdapterTest {

    @Test
    public void showsNumberedRowsThatSlideInByScrollDirectionAndReusesRecycledRows() {
        Context context = RuntimeEnvironment.getApplication();
        ListView list = new ListView(context);
        AssignmentsCustomAdapter adapter = new AssignmentsCustomAdapter(new ArrayList<>(Arrays.asList(
                new AssignmentsModel("7", "Algebra", "", ""), new AssignmentsModel("9", "Essay", "", ""))), context);
        list.setAdapter(adapter);

        View first = adapter.getView(0, null, list);
        assertRow("1. Algebra", 1f, first);
        View second = adapter.getView(1, null, list);
        assertRow("2. Essay", 1f, second);
        // Scrolling back up: the recycled row shows the first item and drops from the top.
        assertSame(second, adapter.getView(0, second, list));
        assertRow("1. Algebra", -1f, second);
    }

    /** fromY is the start of the row's slide, in row heights: 1 from the bottom, -1 from the top. */
    static void assertRow(String text, float fromY, View row) {
        assertEquals(text, ((TextView) row.findViewById(R.id.tvVideoHeader)).getText().toString());
        // The slide's start offset is read by reflection from the animation's private field, and a
        // delta of 0 demands an exact match.
        assertEquals(fromY, (float) ReflectionHelpers.getField(row.getAnimation(), "mFromYValue"), 0f);
    }
}
