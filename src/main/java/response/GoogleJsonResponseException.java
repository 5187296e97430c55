/*
 * Builds an HTTP response exception whose message carries the body's detail. fromResponse reads
 * the body once. For a failed JSON response it takes the "error" field: a string becomes detail
 * text, and an object is parsed into a GoogleJsonError kept on the exception. Any other response
 * is read as plain text. The detail is appended to the standard status message and both are handed
 * to the constructor.
 */
package response;

import com.google.api.client.googleapis.json.GoogleJsonError;
import com.google.api.client.http.HttpMediaType;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpResponseException;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.JsonParser;
import com.google.api.client.json.JsonToken;
import com.google.api.client.util.Preconditions;
import com.google.api.client.util.StringUtils;
import com.google.api.client.util.Strings;

import java.io.IOException;

public class GoogleJsonResponseException extends HttpResponseException {
	private static final long serialVersionUID = 409811126989994864L;

	public GoogleJsonResponseException(HttpResponseException.Builder builder, GoogleJsonError googleJsonError) {
		super(builder);
		this.error = googleJsonError;
	}

	public static GoogleJsonResponseException fromResponse(JsonFactory factory, HttpResponse httpResponse) {
		String detailString = null;
		HttpResponseException.Builder builder = new HttpResponseException.Builder(httpResponse.getStatusCode(), httpResponse.getStatusMessage(), httpResponse.getHeaders());
		Preconditions.checkNotNull(factory);
		GoogleJsonError googleJsonError = null;
		try {
			if (!httpResponse.isSuccessStatusCode()
					&& HttpMediaType.equalsIgnoreParameters("application/json; charset=UTF-8", httpResponse.getContentType())
					&& httpResponse.getContent() != null) {
				JsonParser parser = null;
				try {
					parser = factory.createJsonParser(httpResponse.getContent());
					JsonToken currentToken = parser.getCurrentToken();
					if (currentToken == null) {
						currentToken = parser.nextToken();
					}
					if (currentToken != null) {
						// After the skip, the current token is the error value. Value types other
						// than a string or an object leave both the detail and the error null.
						parser.skipToKey("error");
						if (parser.getCurrentToken() == JsonToken.VALUE_STRING) {
							detailString = parser.getText();
						} else if (parser.getCurrentToken() == JsonToken.START_OBJECT) {
							googleJsonError = parser.parseAndClose(GoogleJsonError.class);
							detailString = googleJsonError.toPrettyString();
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					// parseAndClose has already closed the parser once an error object was read
					if (parser == null) {
						// A null parser means parser creation failed, so the response content is
						// released here instead.
						httpResponse.ignore();
					} else if (googleJsonError == null) {
						parser.close();
					}
				}
			} else {
				// Reached for success codes, other content types or no content. The whole body
				// becomes the detail.
				detailString = httpResponse.parseAsString();
			}
		} catch (IOException e22) {
			e22.printStackTrace();
		}
		StringBuilder messageBuilder = HttpResponseException.computeMessageBuffer(httpResponse);
		// With no detail, the message is only the status text, and no content is set.
		if (!Strings.isNullOrEmpty(detailString)) {
			messageBuilder.append(StringUtils.LINE_SEPARATOR);
			messageBuilder.append(detailString);
			builder.setContent(detailString);
		}
		builder.setMessage(messageBuilder.toString());
		return new GoogleJsonResponseException(builder, googleJsonError);
	}
	/**
	 * Being transient, this is not serialized and reads back as null after deserialization.
	 */
	private final transient GoogleJsonError error;
}
