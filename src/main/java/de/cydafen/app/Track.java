/*
 * Builds and sends analytics events through Adobe Analytics. A TrackBuilder obtained from action,
 * state or create collects context data by key. track then logs it and sends it as an action when
 * an action name is set, or as a state otherwise.
 */
package de.cydafen.app;

import com.adobe.mobile.Analytics;

import de.belvivel.log.Ln;
import de.cydafen.app.model.AppModel;
import de.cydafen.app.model.exterior.CarColorPackModel;

import java.util.HashMap;
import java.util.Map;

public class Track {
	public static class TrackBuilder {
		/**
		 * A later put with the same key replaces the earlier value; the whole map is sent as the
		 * event's context data.
		 */
		HashMap<String, Object> contextData = new HashMap<String, Object>();
		
		private String action;

		private String state;

		public TrackBuilder addExtCombo() {
			CarColorPackModel pack = AppModel.instance.currentExterior.get();
			if(pack != null) {
				// Joins the car, body, trim, color and pack names with underscores into one value;
				// nothing is added when no exterior is selected.
				contextData.put("extcombo", String.format("%s_%s_%s_%s_%s", pack.car.getName(), pack.body.getName(), pack.trim.getName(), pack.color.getColor().name, pack.getName()));
			}
			return this;
		}

		public TrackBuilder add(String key,
				Object o) {
			contextData.put(key, o);
			return this;
		}

		public TrackBuilder setAction(String action) {
			this.action = action;
			return this;
		}
		
		public TrackBuilder setState(String state) {
			this.state = state;
			return this;
		}

		public void track() {
			// If both an action and a state were set, the action is sent.
			if(action != null) {
				Ln.d("tracking ACTION " + action + " with context data: " + formatContextData(contextData));
				Analytics.trackAction(action, contextData);
			} else {
				Ln.d("tracking STATE " + state + " with context data: " + formatContextData(contextData));
				Analytics.trackState(state, contextData);
			}
		}
	}
	
	/**
	 * Renders one key:value pair per line inside braces, in the HashMap's iteration order (which
	 * has no fixed sequence), or "-" for null.
	 */
	private static String formatContextData(HashMap<String, Object> stateContextData) {
		StringBuilder data = new StringBuilder();
		if (stateContextData != null) {
			boolean first = true;
			data.append("{\n");
			for(Map.Entry<String, Object> e : stateContextData.entrySet()){
				// The comma goes before every pair except the first, so no trailing separator
				// appears.
				if (!first)
					data.append(",\n");
				data.append(e.getKey());
				data.append(":");
				data.append(e.getValue());
				first = false;
			}
			data.append("\n}");
		} else {
			data.append("-");
		}
		return data.toString();
	}
	
	public static void dealerClick(String located) {
		action("dealerAccessClick").addExtCombo().add("located", located).track();
	}
	
	public static TrackBuilder action(String action) {
		return create().setAction(action);
	}
	
	public static TrackBuilder state(String state) {
		return create().setState(state);
	}

	public static TrackBuilder create() {
		return new TrackBuilder();
	}
}
