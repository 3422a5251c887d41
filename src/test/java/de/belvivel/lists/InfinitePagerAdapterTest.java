package de.belvivel.lists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InfinitePagerAdapterTest {

    public static class TextRenderer extends AItemRenderer<String> {
        public TextRenderer(View itemView) {
            super(itemView);
        }

        @Override
        protected void modelChanged(String model) {
            ((TextView) itemView.findViewById(android.R.id.text1)).setText(model);
        }
    }

    private static InfinitePagerAdapter<String, TextRenderer> adapter(List<String> data) {
        return new InfinitePagerAdapter<>(RuntimeEnvironment.getApplication(),
                android.R.layout.simple_list_item_1, data, TextRenderer.class);
    }

    @Test
    public void countWrapsOnlyWithMoreThanOneItem() {
        assertEquals(0, adapter(List.of()).getCount());
        assertEquals(1, adapter(List.of("a")).getCount());
        assertTrue(adapter(List.of("a", "b", "c")).getCount() > 3 * 501);
    }

    @Test
    public void pageShowsAndReportsDataIndex() {
        InfinitePagerAdapter<String, TextRenderer> adapter = adapter(List.of("a", "b", "c"));
        List<Object> clicks = new ArrayList<>();
        adapter.onPageClickListener = (item, index) -> {
            clicks.add(item);
            clicks.add(index);
        };
        FrameLayout container = new FrameLayout(RuntimeEnvironment.getApplication());
        View page = (View) adapter.instantiateItem(container, 3 * 500 + 2);

        assertEquals("c", ((TextView) page.findViewById(android.R.id.text1)).getText().toString());
        page.performClick();
        assertEquals(List.of("c", 2), clicks);
    }

}
