/*
 * Turns a Serializable object into a single line of Base64 text through Java serialization, and
 * reads such text back into an object. NO_WRAP on both sides keeps the text free of line breaks.
 */
package com.quatatec.utils;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Turns Serializable objects into text that fits a SharedPreferences string, and back.
 */
public class ObjectCodec {

	public static String serialize(Serializable object) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(object);
		// Closing flushes the stream's buffered block data into the byte array; reading the bytes
		// before this could return them cut short.
		out.close();
		return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
	}

	/** Returns null for null or empty text. */
	public static Object deserialize(String text) throws IOException, ClassNotFoundException {
		if (text == null || text.length() == 0) return null;
		ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP)));
		try {
			return in.readObject();
		} finally {
			in.close();
		}
	}
}
