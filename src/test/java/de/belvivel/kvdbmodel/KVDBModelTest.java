/*
 * Runs a key-value model under Robolectric to check typed reads and writes, that a persisted list
 * property is read back by a new model connected to the same application, and that removing a
 * child model disconnects it. Each test connects the shared model field itself.
 */
package de.belvivel.kvdbmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import de.belvivel.bindings.properties.collection.ListProperty;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KVDBModelTest {

    /**
     * A minimal JSON-stored element that writes and reads only its name and reports success both
     * ways.
     */
    public static class Item implements IJson {
        public String name;

        @Override
        public boolean toJSON(JSONObject o) throws JSONException {
            o.put("name", name);
            return true;
        }

        @Override
        public boolean updateFrom(JSONObject o) throws JSONException {
            name = o.getString("name");
            return true;
        }
    }

    public static class Model extends KVDBModel {
        /**
         * The items list is stored under the key items, which is how a fresh Model reads back what
         * an earlier one wrote.
         */
        @Persist(key = "items")
        public final ListProperty<Item> items = new ListProperty<>(new ArrayList<>());

        @Override
        protected void onConnected(Context context) {
        }
    }

    private Model model = new Model();

    @After
    public void disconnect() {
        model.disconnect();
    }

    @Test
    public void storesEachTypeAndMismatchReadsDefault() {
        model.connect(RuntimeEnvironment.getApplication());
        model.put("b", true);
        model.put("i", 42);
        model.put("l", 1L << 40);
        model.put("f", 1.5f);
        model.put("s", "text");
        assertEquals(true, model.getBoolean("b", false));
        assertEquals(42, model.getInt("i", 0));
        assertEquals(1L << 40, model.getLong("l", 0));
        assertEquals(1.5f, model.getFloat("f", 0), 0);
        assertEquals("text", model.getString("s", null));
        // Reading a key as a type other than the one it was stored as gives the passed default: a
        // string read as an int returns 7.
        assertEquals(7, model.getInt("s", 7));
        assertEquals("d", model.getString("i", "d"));
        assertEquals(false, model.getBoolean("s", false));
    }

    @Test
    public void persistedListSurvivesReconnect() {
        model.connect(RuntimeEnvironment.getApplication());
        for (String name : new String[] {"a", "b"}) {
            Item item = new Item();
            item.name = name;
            model.items.beginTransaction().add(item).commit();
        }
        model.disconnect();

        // A new instance starts with an empty list, so the two items can only come from storage.
        model = new Model();
        model.connect(RuntimeEnvironment.getApplication());
        assertEquals(2, model.items.size());
        assertEquals("a", model.items.get(0).name);
        assertEquals("b", model.items.get(1).name);
    }

    @Test
    public void removedChildIsDisconnectedForEachParentConnection() {
        boolean[] disconnected = {false};
        Model child = new Model() {
            @Override
            protected void onDisconnected() {
                disconnected[0] = true;
            }
        };
        model.add(child);
        // Connecting twice stacks two connections, and the child is still expected to be
        // disconnected when it is removed.
        model.connect(RuntimeEnvironment.getApplication());
        model.connect(RuntimeEnvironment.getApplication());
        model.remove(child);
        assertTrue(disconnected[0]);
        model.disconnect();
    }

}
