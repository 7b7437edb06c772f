/*
 * Parses a system message response that may be either a single object or an array; for an array it
 * takes the first element. It stores the message text and uses the local time of parsing as the
 * timestamp.
 */
package com.melriro.telematics.data.systemMessage;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SystemMessage {
	
	private String message;
	private Date timestamp;
	
	public void parse(String jsonResponse) throws JSONException {
		JSONTokener tokener = new JSONTokener(jsonResponse);
		// The tokenizer only peeks at the top-level value to choose the branch; the chosen type
		// then parses the whole string again.
		Object json = tokener.nextValue();
		if(json instanceof JSONObject){
			JSONObject object = new JSONObject(jsonResponse);
			setMessageId(object.getString("messageId"));
			setMessage(object.getString("message"));
			setTimestamp(new Date());
		} else if (json instanceof JSONArray){
			JSONArray array = new JSONArray(jsonResponse);
			// An empty array throws JSONException here.
			JSONObject object = array.getJSONObject(0);
			setMessageId(object.getString("messageId"));
			setMessage(object.getString("message"));
			setTimestamp(new Date());
		} else {
			throw new JSONException("JSON Object not recognized");
		}
	}

	public void setMessageId(String messageId) {
	}
	
	public String getMessage() {
		return message;
	}

	public Date getTimestamp() {
		return timestamp;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setTimestamp(Date timestamp) {
		this.timestamp = timestamp;
	}

}
