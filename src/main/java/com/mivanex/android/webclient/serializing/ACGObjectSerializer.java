package com.mivanex.android.webclient.serializing;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mivanex.android.ACGConfig;
import com.mivanex.android.utils.ACGLogger;
import com.mivanex.android.webclient.ParseType;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;

public class ACGObjectSerializer {
	private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

	/**
	 * One shared instance: dates use DATE_FORMAT, and private fields are skipped by
	 * ACGSerializerExclusionStrategy.
	 */
	private static Gson sGson = new GsonBuilder().setDateFormat(DATE_FORMAT)
			.setExclusionStrategies(new ACGSerializerExclusionStrategy()).create();

	/**
	 * Return whether or not the ParseType can be serialized to.
	 */
	public static boolean canSerializeType (ParseType _parseFormat) {
		// FormEncoded and None fall through to false. A null format throws a NullPointerException
		// at the switch.
		switch (_parseFormat) {
			case JSON:
				return true;
			case XML:
				return false;
			case InputStream:
				return false;
			case Binary:
				return false;
			case String:
				return false;
		}
		return false;
	}

	/**
	 * Return whether or not the ParseType can be de-serialized to.
	 */
	public static boolean canDeserializeType (ParseType _parseFormat) {
		switch (_parseFormat) {
			case JSON:
				return true;
			case XML:
				return false;
			case InputStream:
				return false;
			case Binary:
				return false;
			case String:
				return false;
		}
		return false;
	}

	/**
	 * Returns a serialized Object into the parse format type. <br>The return type should be cast into a string or input stream as needed for placing into an HTTPRequest.
	 * @param _object The Object to be serialized into the ParseFormat needed.
	 * @param _parseFormat The ParseFormat to serialize the Object to.
	 * @return The Serialized Object as the ParseType needed for an HTTPRequest.
	 */
	public static Object serializeObject (Object _object, ParseType _parseFormat) {
		switch (_parseFormat) {
			case JSON:
				// Only JSON is converted to a string; every other format returns the object
				// unchanged.
				_object = sGson.toJson(_object);
				break;
		}
		return _object;
	}

	/**
	 * Returns a de-serialized HttpResponse into the parse format type. The result type should be key checked that it is of the Class Type passed in as well.
	 * @param _response The HttpResponse to be deserialized into the given result type.
	 * @param _parseFormat The ParseFormat to deserialize the Object to.
	 * @param _deserializeIntoType The result type to de-serialize into. This should be key checked at return of the method after it is finished executing.
	 * @return The de-serialized JSON into a class with the given ParseFormat.
	 * @throws ParseException if the response entity cannot be parsed.
	 * @throws IOException if the response entity cannot be read.
	 */
	public static Object deserializeHttpResponse (HttpResponse _response, ParseType _parseFormat, Class<?> _deserializeIntoType) throws ParseException, IOException {
		Object toReturn = null;
		switch (_parseFormat) {
			case Binary:
				// Binary returns the whole body as bytes.
				toReturn = EntityUtils.toByteArray(_response.getEntity());
				break;
			case XML:
			case JSON:
			case String:
			case FormEncoded:
				// Text formats are decoded with the configured encoding; only JSON is parsed
				// further in deserializeObject.
				String toDeserialize = EntityUtils.toString(_response.getEntity(), ACGConfig.WebConfig.getEncodingType());
				// _deserializeIntoType must be non-null here, even for non-JSON formats. The full
				// body is logged.
				ACGLogger.Log(ACGLogger.LOG_LEVEL.INFO, "Creating " + _deserializeIntoType.getName() + " from: " + toDeserialize);
				toReturn = deserializeObject(toDeserialize, _parseFormat, _deserializeIntoType);
				break;
			case InputStream:
				// Returns the raw content stream, so the caller must read and close it.
				toReturn = _response.getEntity().getContent();
				break;
			case None:
			default:
				toReturn = _response.getEntity();
				break;
		}

		return toReturn;
	}

	/**
	 * Returns a de-serialized string into the parse format type. The result type should be key checked that it is of the Class Type passed in as well.
	 * @param _serialized The Serialized Object as a string to be deserialized into the result, and needs to be of the ParseType passed in as well.
	 * @param _parseFormat The ParseFormat to deserialize the Object from.
	 * @param _deserializeIntoType The result type to de-serialize into. This should be key checked at return of the method after it is finished executing.
	 * @return The de-serialized JSON into a class with the given ParseFormat.
	 */
	public static Object deserializeObject (String _serialized, ParseType _parseFormat, Class<?> _deserializeIntoType) {
		// Non-JSON formats return the input string as-is, whatever type was requested.
		Object toReturn = _serialized;
		switch (_parseFormat) {
			case JSON:
				// Throws Gson's JsonSyntaxException on malformed JSON.
				toReturn = sGson.fromJson(_serialized, _deserializeIntoType);
				break;
		}
		return toReturn;
	}
}
