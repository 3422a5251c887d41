/*
 * Base class for models whose public @Persist fields are kept in a shared SQLite key-value store,
 * with typed get and put helpers for subclasses. connect and disconnect are reference counted. The
 * first connect loads each persisted property and binds a callback that writes it back, and the
 * last disconnect unbinds them all through the single persistables token. Every connect also
 * retains the KVStore database and every disconnect releases it, so the calls must be paired.
 * Children registered with add follow the parent's count. Single values are stored as typed
 * strings in STORE, and collections as one JSON string or as indexed rows in STORECOLLECTION.
 */
package de.belvivel.kvdbmodel;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import de.belvivel.bindings.Binder;
import de.belvivel.bindings.properties.Property;
import de.belvivel.bindings.properties.collection.CollectionProperty;
import de.belvivel.bindings.properties.collection.ListProperty;
import de.belvivel.log.Ln;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class KVDBModel {
	/**
	 * Number of outstanding connect calls; fields are loaded when it leaves 0 and unbound when it
	 * returns to 0.
	 */
	private final AtomicInteger connections = new AtomicInteger(0);
	/**
	 * Application context from the latest connect; null until the first connect and still set
	 * after the last disconnect.
	 */
	protected Context context;
	/**
	 * Owner token under which every persisted property is bound, so one unbind call in
	 * disconnectPersisted detaches them all.
	 */
	private final Object persistables = new Object();
	/**
	 * Children whose connections follow this model; null until the first add or remove.
	 */
	private List<KVDBModel> _childs;
	/**
	 * connect to resources, connect & initialize persisted
	 */
	public synchronized void connect(Context context) {
		// Only the application context is kept, but connectPersisted and onConnected below receive
		// the caller's context as passed.
		this.context = context.getApplicationContext();
		KVStore.setContext(this.context);
		// Retained on every connect, not only the first, so each release in disconnect balances
		// one of these.
		KVStore.retain();
		// The check runs before the increment, so only the first of nested connects loads fields;
		// e.g. connect twice leaves the count at 2 after one load.
		if (connections.get() == 0) {
			connectPersisted(context);
			onConnected(context);
		}
		connections.incrementAndGet();
		// Children are connected on every call, so each child's count matches the number of parent
		// connects since it was added.
		if(_childs!=null)
		{			
			for(KVDBModel m:_childs)
				m.connect(context);
		}
	}

	/**
	 * disconnect from resources, disconnect & dispose persisted
	 */
	public synchronized void disconnect() {		
		// Because release runs first, the database is already closed when onDisconnected runs if
		// no other model retains the store.
		KVStore.release();
		int conn = connections.decrementAndGet();
		if(_childs!=null)
		{			
			for(KVDBModel m:_childs)
				m.disconnect();
		}
		// Only the call that brings the count back to 0 acts here; e.g. after two connects the
		// first disconnect leaves 1 and skips this block.
		if (conn == 0) {
			onDisconnected();
			disconnectPersisted();
		}
	}

	/**
	 * on connect event
	 * 
	 * @param context
	 *            activity context
	 */
	abstract protected void onConnected(Context context);

	/**
	 * on late disconnect event
	 */
	protected void onDisconnected() {
	}


	/**
	 * connect persisted values
	 */
	private void connectPersisted(Context context) {
		// getFields returns only public fields, inherited ones included, so a @Persist field must
		// be public to be loaded and bound.
		Field[] fields = getClass().getFields();
		for (Field field : fields) {
			// Each field has its own try, so a failure on one field skips it and the loop
			// continues with the next.
			try {
				if (field.isAnnotationPresent(Persist.class)) {
					Persist p = field.getAnnotation(Persist.class);
					final String dbkey = p.key();
					// collection support
					if (field.getType().isAssignableFrom(CollectionProperty.class)) {
						final Type genericFieldType = field.getGenericType();
						// The element class is the field's type argument, e.g. Foo for
						// CollectionProperty<Foo>. A raw declaration skips the field, and a
						// non-class argument makes the cast below throw, which the per-field try
						// catches.
						if (genericFieldType instanceof ParameterizedType) {
							ParameterizedType aType = (ParameterizedType) genericFieldType;
					        @SuppressWarnings("unchecked")
							final Class<? extends IJson> clazz = (Class<? extends IJson>) aType.getActualTypeArguments()[0];
							final CollectionProperty<? extends IJson> prop = (CollectionProperty<? extends IJson>) field.get(this);
							// The whole collection is one STRING value: a JSON object whose arr
							// member holds one object per element.
							String json = getString(dbkey, null);
							// Loading runs before bind, so the storing callback is not yet
							// attached while the stored elements are added back.
							prop.clear();
							Ln.d("initializing collection %s", dbkey);
							if (json != null) {
								// Elements for which create returns null are skipped. A JSON error
								// ends the loop, and the elements added before it are kept.
								try {
									JSONObject jj = new JSONObject(json);
									JSONArray arr = jj.getJSONArray("arr");
									int count = arr.length();
									for (int ii = 0; ii < count; ii++) {
										JSONObject o = arr.getJSONObject(ii);
										IJson j = create(clazz, o);
										if (j != null) {
											prop.addUnchecked(j);
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							
							// The callback rewrites the whole collection on each call. A null
							// collection stores SQL NULL, which getString reports as absent, so
							// the next load yields an empty collection.
							prop.bind(persistables, (collection) -> {
								Ln.d("storing collection %s", dbkey);
								if (collection == null) {
									put(dbkey, Marker.STRING, null);
								} else {
									try {
										JSONArray arr = new JSONArray();
										for (IJson j : collection) {
											// Errors are caught per element, so one element that
											// fails to serialize is left out while the rest are
											// still written.
											try {
												JSONObject o = tojson(j); 
												if (o != null) {
													arr.put(o);
												}
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
										JSONObject jj = new JSONObject();
										jj.put("arr", arr);
										put(dbkey, Marker.STRING, jj.toString());
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							});	
						}
					}
					
					// Uses the same load and store scheme as the collection branch, for fields
					// declared as ListProperty or a type it is assignable to; JSONArray keeps
					// element order across a round trip.
					if (field.getType().isAssignableFrom(ListProperty.class)) {
						final Type genericFieldType = field.getGenericType();
						if (genericFieldType instanceof ParameterizedType) {
							ParameterizedType aType = (ParameterizedType) genericFieldType;
					        @SuppressWarnings("unchecked")
							final Class<? extends IJson> clazz = (Class<? extends IJson>) aType.getActualTypeArguments()[0];
							final ListProperty<? extends IJson> prop = (ListProperty<? extends IJson>) field.get(this);
							String json = getString(dbkey, null);
							prop.clear();
							Ln.d("initializing list %s", dbkey);
							if (json != null) {
								try {
									JSONObject jj = new JSONObject(json);
									JSONArray arr = jj.getJSONArray("arr");
									int count = arr.length();
									for (int ii = 0; ii < count; ii++) {
										JSONObject o = arr.getJSONObject(ii);
										IJson j = create(clazz, o);
										if (j != null) {
											prop.addUnchecked(j);
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							
							prop.bind(persistables, (value) -> {
								// The bound value is cast to a List and serialized in its
								// iteration order.
								List<? extends IJson> list = (List<? extends IJson>) value;
								Ln.d("storing list %s", dbkey);
								if (list == null) {
									put(dbkey, Marker.STRING, null);
								} else {
									try {
										JSONArray arr = new JSONArray();
										for (IJson j : list) {
											try {
												JSONObject o = tojson(j);
												if (o != null) {
													arr.put(o);
												}
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
										JSONObject jj = new JSONObject();
										jj.put("arr", arr);
										put(dbkey, Marker.STRING, jj.toString());
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							});	
						}
					}

					// A single object is stored as one JSON string under the key, read through
					// get(String, Class) and written through put(String, T).
					if (field.getType().isAssignableFrom(Property.class)) {
						final Type genericFieldType = field.getGenericType();
						if (genericFieldType instanceof ParameterizedType) {
							ParameterizedType aType = (ParameterizedType) genericFieldType;
					        @SuppressWarnings("unchecked")
							final Class<? extends IJson> clazz = (Class<? extends IJson>) aType.getActualTypeArguments()[0];
							final Property<? extends IJson> prop = (Property<? extends IJson>) field.get(this);
							IJson o = get(dbkey, clazz);
							// With nonNull, a missing or unreadable stored value leaves the
							// property's current value; otherwise the property takes whatever was
							// read, null included.
							if (p.nonNull()) {
								if (o != null) {
									prop.setUnchecked(o);
								}
							} else {
								prop.setUnchecked(o);
							}
							Ln.d("bound %s", dbkey);
							// A null model reaching put(String, T) deletes the key's row.
							prop.bind(persistables, (model) -> {
								Ln.d("storing %s", dbkey);
								put(dbkey, model);
							});
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
	
	/**
	 * Serializes with the runtime class's Creator builder if present, else with the model's own
	 * toJSON. Returns null when the builder cannot be instantiated or toJSON reports false. j must
	 * not be null, since getClass is called first. A new builder is created on every call, so the
	 * builder class needs an accessible no-arg constructor.
	 */
	private <T extends IJson> JSONObject tojson(T j) throws JSONException {
		JSONObject object = null;
		if(j.getClass().isAnnotationPresent(Creator.class))
		{
			try {
				@SuppressWarnings("unchecked")
				ICreator<T> builder = (ICreator<T>) j.getClass().getAnnotation(Creator.class).builder().newInstance();
				object = builder.toJSON(j);
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
			
		}
		else
		{
			object = ModelUtils.toJSON(j);
		}
		return object;
	}

	/**
	 * With a Creator, the builder's fromJSON result is returned as is, null included. Otherwise a
	 * no-arg instance is returned only if updateFrom reports true; any exception or a false result
	 * gives null.
	 */
	private <T extends IJson> T create(Class<T> clazz, JSONObject o) {
		T json = null;
		if(clazz.isAnnotationPresent(Creator.class))
		{
			try {
				@SuppressWarnings("unchecked")
				ICreator<T> builder = (ICreator<T>) clazz.getAnnotation(Creator.class).builder().newInstance();
				return builder.fromJSON(o);
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		else
		{
			try {
				json = clazz.newInstance();
				if (json.updateFrom(o)){
					return json;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}	
			json = null;
		}			
		return json;
	}

	/**
	 * disconnect persisted values, disposing connected properties
	 */
	private void disconnectPersisted() {
		// Detaches every property that connectPersisted bound under persistables.
		Binder.i.unbind(persistables);
	}


	/**
	 * A child added while this model is connected is connected once per connection of this model,
	 * so its count follows the parent's; duplicates are ignored.
	 */
	protected void add(KVDBModel model) {
		if(_childs==null)
			_childs = new ArrayList<KVDBModel>();
		if(!_childs.contains(model))
		{			
			_childs.add(model);
			// context is null before the first connect, and a child added then is connected later
			// by the loop in connect. After the last disconnect the count is 0, so this loop does
			// nothing.
			if(context!=null)
				for(int i=connections.get();i>0;i--)
					model.connect(context);
		}
	}

	/**
	 * Only a known child is disconnected, once per connection of this model.
	 */
	protected void remove(KVDBModel model) {
		if(_childs==null)
			_childs = new ArrayList<KVDBModel>();
		// Models not in the list are ignored.
		if(_childs.contains(model))
		{			
			_childs.remove(model);
			// Disconnects the child once per current connection of this model, undoing what
			// connect and add did; e.g. with a count of 2 the child is disconnected twice.
			for(int i=connections.get();i>0;i--)
				model.disconnect();
		}
	}

	/**
	 * Type tags written to the _TYPE column. Lookups match both key and tag, so put("a", 1)
	 * followed by getString("a", "x") returns "x". JSONLIST and JSONSET tag rows in
	 * STORECOLLECTION.
	 */
	private static class Marker {
		private static final String BOOLEAN = "boolean";
		private static final String INT = "int";
		private static final String LONG = "long";
		private static final String FLOAT = "float";
		private static final String STRING = "string";
		private static final String JSONLIST = "jsonlist";
		private static final String JSONSET = "jsonset";
	}

	protected void put(String key, String value) {
		put(key, Marker.STRING, value);
	}

	protected void put(String key, boolean value) {
		put(key, Marker.BOOLEAN, String.valueOf(value));
	}

	protected void put(String key, int value) {
		put(key, Marker.INT, String.valueOf(value));
	}

	protected void put(String key, long value) {
		put(key, Marker.LONG, String.valueOf(value));
	}

	protected void put(String key, float value) {
		put(key, Marker.FLOAT, String.valueOf(value));
	}

	/**
	 * STORECOLLECTION has no primary key or unique index, so replace always inserts; the list and
	 * set writers delete old rows first. Nothing is written, only logged, when no database is
	 * retained.
	 */
	protected synchronized void put(String key, String type, String value, int idx, String mapId) {
		ContentValues values = new ContentValues();
		values.put(KVStoreOpenHelper._KEY, key);
		values.put(KVStoreOpenHelper._TYPE, type);
		values.put(KVStoreOpenHelper._VALUE, value);
		values.put(KVStoreOpenHelper._IDX, idx);
		values.put(KVStoreOpenHelper._MAPID, mapId);
		SQLiteDatabase db = KVStore.get();
		if (db != null) {
			db.replace(KVStoreOpenHelper.STORECOLLECTION, null, values);
		} else {
			Ln.e("DB IS NULL");
		}
	}

	/**
	 * STORE's primary key is _KEY alone, so replace overwrites an earlier row for the key even if
	 * it has another type tag. A null value stores SQL NULL, which get reports as null.
	 */
	protected synchronized void put(String key, String type, String value) {
		ContentValues values = new ContentValues();
		values.put(KVStoreOpenHelper._KEY, key);
		values.put(KVStoreOpenHelper._TYPE, type);
		values.put(KVStoreOpenHelper._VALUE, value);
		SQLiteDatabase db = KVStore.get();
		if (db != null) {
			db.replace(KVStoreOpenHelper.STORE, null, values);
		} else {
			Ln.e("DB IS NULL");
		}
	}

	/**
	 * Boolean.parseBoolean yields false for any text other than true, ignoring case.
	 */
	protected boolean getBoolean(String key, boolean defaultValue) {
		String v = get(key, Marker.BOOLEAN);
		return (v != null) ? Boolean.parseBoolean(v) : defaultValue;
	}

	protected String getString(String key, String defaultValue) {
		String v = get(key, Marker.STRING);
		return (v != null) ? v : defaultValue;
	}

	/**
	 * Integer.parseInt throws NumberFormatException if a stored INT value is malformed; the long
	 * and float getters behave the same way.
	 */
	protected int getInt(String key, int defaultValue) {
		String v = get(key, Marker.INT);
		return (v != null) ? Integer.parseInt(v) : defaultValue;
	}

	protected long getLong(String key, long defaultValue) {
		String v = get(key, Marker.LONG);
		return (v != null) ? Long.parseLong(v) : defaultValue;
	}

	protected float getFloat(String key, float defaultValue) {
		String v = get(key, Marker.FLOAT);
		return (v != null) ? Float.parseFloat(v) : defaultValue;
	}

	/**
	 * Returns null when no row matches, when the stored value is NULL, or when no database is
	 * retained, and callers cannot tell these cases apart.
	 */
	protected synchronized String get(String key, String type) {
		SQLiteDatabase db = KVStore.get();
		String s = null;
		if (db == null) {
			Ln.e("DB IS NULL");
		} else {
			Cursor cursor = db.rawQuery("SELECT " + KVStoreOpenHelper._VALUE + " FROM " + KVStoreOpenHelper.STORE
					+ " WHERE " + KVStoreOpenHelper._KEY + "=? AND " + KVStoreOpenHelper._TYPE + "=?", new String[] {
							key, type });
			if (cursor.moveToFirst()) {
				s = cursor.getString(0);
			}
			cursor.close();
		}
		return s;
	}

	/**
	 * Returns null when the key is absent, the text is not valid JSON, or create yields null.
	 */
	protected <T extends IJson> T get(String key, Class<T> clazz) {
		String json = getString(key, null);
		T m = null;
		if (json != null) {
			try {
				m = create(clazz, new JSONObject(json));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return m;
	}

	/**
	 * Fills the given model in place. It is returned only when updateFrom reports true, otherwise
	 * null, even though updateFrom has already run on it.
	 */
	protected <T extends IJson> T get(String key, T model) {
		String json = getString(key, null);
		T m = null;
		if (json == null) {
			return null;
		} else {
			try {
				JSONObject o = new JSONObject(json);
				if (o != null) {
					if (model.updateFrom(o)) {
						m = model;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return m;
	}

	/**
	 * A null value deletes the key's row whatever its tag. A value that serializes to null writes
	 * nothing, so the old row stays.
	 */
	protected <T extends IJson> void put(String key, T value) {
		try {
			if (value == null) {
				SQLiteDatabase db = KVStore.get();
				if (db != null) {
					db.delete(KVStoreOpenHelper.STORE, KVStoreOpenHelper._KEY + "=?", new String[] { key });
				}
			} else {
				JSONObject json = tojson(value);
				if (json != null) {
					put(key, json.toString());
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replaces the list stored under the key: earlier JSONLIST rows are deleted, then each element
	 * is inserted with its position in idx.
	 */
	protected <T extends IJson> void put(String key, List<T> value) {
		SQLiteDatabase db = KVStore.get();
		if (db != null) {
			db.delete(KVStoreOpenHelper.STORECOLLECTION, KVStoreOpenHelper._KEY + "=? AND "
					+ KVStoreOpenHelper._TYPE + "=?", new String[] { key, Marker.JSONLIST });
		}
		int ii = 0;
		for (T o : value) {
			try {
				JSONObject json = tojson(o);
				if (json != null) {
					put(key, Marker.JSONLIST, json.toString(), ii, null);
				}
				// idx advances after an element that serializes to null but not after one that
				// throws. For three elements, a null second gives idx 0 and 2; a throwing second
				// gives 0 and 1.
				ii++;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Works like the list writer but tags rows JSONSET, and idx follows the set's iteration order.
	 */
	protected <T extends IJson> void put(String key, Set<T> value) {
		SQLiteDatabase db = KVStore.get();
		if (db != null) {
			db.delete(KVStoreOpenHelper.STORECOLLECTION, KVStoreOpenHelper._KEY + "=? AND "
					+ KVStoreOpenHelper._TYPE + "=?", new String[] { key, Marker.JSONSET });
		}
		int ii = 0;
		for (T o : value) {
			try {
				JSONObject json = tojson(o);
				if (json != null) {
					put(key, Marker.JSONSET, json.toString(), ii, null);
				}
				ii++;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns a new list that is never null: it is empty when no database is retained. Rows come
	 * back in idx order, gaps included, and rows that fail to parse or to create are skipped.
	 */
	protected <T extends IJson> List<T> listGet(String key, Class<T> listType) {
		SQLiteDatabase db = KVStore.get();
		List<T> ret = new ArrayList<T>();
		if (db == null) {
			Ln.e("DB IS NULL");
		} else {
			Cursor cursor = db.rawQuery("SELECT " + KVStoreOpenHelper._VALUE + " FROM "
					+ KVStoreOpenHelper.STORECOLLECTION + " WHERE " + KVStoreOpenHelper._KEY + "=? AND "
					+ KVStoreOpenHelper._TYPE + "=? ORDER BY " + KVStoreOpenHelper._IDX + " ASC", new String[] { key,
					Marker.JSONLIST });
			while (cursor.moveToNext()) {
				String json = cursor.getString(0);
				try {
					JSONObject j = new JSONObject(json);
					T o = create(listType, j);
					if (o != null) {
						ret.add(o);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			cursor.close();
		}
		return ret;
	}

	/**
	 * The HashSet discards the idx order, and elements that are equal by equals and hashCode
	 * collapse into one.
	 */
	protected <T extends IJson> Set<T> setGet(String key, Class<T> listType) {
		SQLiteDatabase db = KVStore.get();
		Set<T> ret = new HashSet<T>();
		if (db == null) {
			Ln.e("DB IS NULL");
		} else {
			Cursor cursor = db.rawQuery("SELECT " + KVStoreOpenHelper._VALUE + " FROM "
					+ KVStoreOpenHelper.STORECOLLECTION + " WHERE " + KVStoreOpenHelper._KEY + "=? AND "
					+ KVStoreOpenHelper._TYPE + "=? ORDER BY " + KVStoreOpenHelper._IDX + " ASC", new String[] { key,
					Marker.JSONSET });
			while (cursor.moveToNext()) {
				String json = cursor.getString(0);
				try {
					JSONObject j = new JSONObject(json);
					T o = create(listType, j);
					if (o != null) {
						ret.add(o);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			cursor.close();
		}
		return ret;
	}
}
