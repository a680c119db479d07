/*
 * Builds JSON object text from key/value pairs kept in insertion order. Keys are always quoted.
 * Nested JsonUtil, StringBuffer, numbers, booleans and null are written raw through their
 * toString, and any other value is quoted as a string.
 */
package com.solnonix.android.sdk.utils;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 拼装请求用的 JSON 对象：String 按字符串写入，JsonUtil 作为嵌套对象，
 * StringBuffer 为已序列化好的 JSON，原样写入。
 */
public class JsonUtil {

	private final Map<String, Object> values = new LinkedHashMap<String, Object>();

	public void add(String key, Object value) {
		// Adding an existing key replaces its value but keeps its first position, as LinkedHashMap
		// does.
		values.put(key, value);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("{");
		for (Map.Entry<String, Object> entry : values.entrySet()) {
			// A length above 1 means a pair already follows the opening brace, e.g. add("a","x")
			// then add("n",1) gives {"a":"x","n":1}.
			if (sb.length() > 1) {
				sb.append(',');
			}
			sb.append(JSONObject.quote(entry.getKey())).append(':');
			Object value = entry.getValue();
			if (value == null || value instanceof JsonUtil || value instanceof StringBuffer
					|| value instanceof Number || value instanceof Boolean) {
				sb.append(value);
			} else {
				sb.append(JSONObject.quote(value.toString()));
			}
		}
		return sb.append('}').toString();
	}
}
